/*
 * Drives the storage-system actions route through one lifecycle on vc-east-0001: create, edit, a
 * rejected edit of a name that was never added, read-back, delete, and a read that then fails.
 * `act` chooses the route from its json argument, and the summary test also calls it to seed its
 * storage systems. Everything logged during the two edits is captured and searched for
 * credentials.
 */
package com.soltevo.scv.storagesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.soltevo.scv.Plugin;
import com.soltevo.scv.backup.BackupRecoveryDataAdapterTest;

import java.util.Map;

import org.junit.Test;

public class StorageSystemsActionsControllerTest {

    /** Adds (create) or edits the storage system given as JSON, or with json null deletes the one named. */
    static Map<String, Object> act(Plugin plugin, String action, String vcenter, String name, String json) throws Exception {
        // The target is the twice-encoded URN of vcenter/name, the same shape that
        // StorageSystemSummaryControllerTest.one reads.
        String target = BackupRecoveryDataAdapterTest.enc2("urn:scv:scvmUI:StorageVirtualMachine:" + vcenter + "/" + name);
        // A null json selects the delete route with a fixed action id and leaves action unused.
        // Otherwise the action id is built from action, so "create" gives
        // "...storageSystem.createStorageSystem" and "edit" gives "...editStorageSystem".
        return Plugin.map(json == null ? plugin.post("/storageSystemActions/delete", "actionUid",
                "com.soltevo.scvmUI.storageSystem.deleteStorageSystem", "targets", target)
                : plugin.post("/storageSystemActions", "actionUid", "com.soltevo.scvmUI.storageSystem." + action
                        + "StorageSystem", "targets", target, "json", json));
    }

    @Test
    public void addsEditsAndDeletesAStorageSystem() throws Exception {
        Plugin plugin = Plugin.session();
        String name = "j10-svm" + System.nanoTime();
        // The target name is "new" on creation, and the answered result URN carries only the new
        // system's name, with no vCenter part.
        assertEquals("urn:scv:scvmUI:StorageVirtualMachine:" + name,
                act(plugin, "create", "vc-east-0001", "new", "{'name':'" + name + "','userName':'vsadmin'}").get("result"));
        // Plugin.log runs the block and returns the text logged while it ran; the assertion after
        // it searches that text.
        String log = Plugin.log(() -> {
            assertEquals("editStorage", act(plugin, "edit", "vc-east-0001", name,
                    "{'userName':'admin','password':'pw-j10','name':'" + name + "'}").get("operation"));
            // The harmless mistake: an edit of a storage system that was never added.
            assertEquals("The storage system " + name + "x is not added to SCV",
                    act(plugin, "edit", "vc-east-0001", name, "{'name':'" + name + "x'}").get("errorMessage"));
        });
        // Neither the storage system's login nor the vCenter session cookie reaches the log.
        assertFalse(log, log.contains("admin'") || log.contains("pw-j10") || log.contains("52e1c0de"));
        // The read-back after the edits still reports the system as a cluster SVM.
        assertEquals(true, StorageSystemSummaryControllerTest.one(plugin, "vc-east-0001", name).get("clusterSVM"));
        // Passing null for both action and json takes the delete branch; the delete answers result
        // true.
        assertEquals(true, act(plugin, null, "vc-east-0001", name, null).get("result"));
        assertEquals("No Storage System found for selected vCenter",
                StorageSystemSummaryControllerTest.one(plugin, "vc-east-0001", name).get("errorMessage"));
    }
}
