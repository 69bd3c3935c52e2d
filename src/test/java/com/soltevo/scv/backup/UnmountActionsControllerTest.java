/*
 * Covers the unmount routes for datastores mounted from a backup. They list the hosts of a mounted
 * datastore, refuse a regular or unknown datastore, and unmount either a chosen JSON list or,
 * given an empty string, everything. The test mounts three datastores over two hosts and removes
 * them step by step, checking the mounted list after each step.
 */
package com.soltevo.scv.backup;

import static com.soltevo.scv.backup.MountActionsControllerTest.VC;
import static com.soltevo.scv.backup.MountActionsControllerTest.backup;
import static com.soltevo.scv.backup.MountActionsControllerTest.enc2;
import static com.soltevo.scv.backup.MountActionsControllerTest.mount;
import static com.soltevo.scv.backup.MountActionsControllerTest.mounted;
import static com.soltevo.scv.backup.MountActionsControllerTest.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soltevo.scv.Plugin;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

public class UnmountActionsControllerTest {

    /**
     * datastoresUuid is a JSON array of morefs sent as a string, or "" to unmount every datastore
     * mounted from the backup.
     */
    static Map<String, Object> unmount(Plugin p, String id, String datastoresUuid) throws Exception {
        return Plugin.map(p.post("/unmount/backup/datastores", "actionUid", "ub", "moref", "x",
                "objectId", enc2("urn:scv:scvmUI:Backup:" + VC + "/" + id), "datastoresUuid", datastoresUuid));
    }

    static Map<String, Object> clone(Plugin p, String moref) throws Exception {
        // The objectId uses the moref's part after the first ':', e.g. "Datastore:datastore-12"
        // gives "urn:vmomi:Datastore:datastore-12:vc-east-0001".
        return Plugin.map(p.get("/unmount/clone", "actionUid", "c", "moref", moref,
                "objectId", "urn:vmomi:Datastore:" + moref.substring(moref.indexOf(':') + 1) + ":" + VC));
    }

    @Test
    public void unmountsTheDatastoresMountedFromABackupByQuotedListOrAll() throws Exception {
        Plugin p = Plugin.session();
        String id = backup(p, "j8-unmount-" + System.nanoTime(), "VirtualMachine:vm-102");
        mount(p, id, "esx-e1.lab.local", "Datastore:datastore-11", "Datastore:datastore-12");
        mount(p, id, "esx-e2.lab.local", "Datastore:datastore-12");
        List<String> mounts = mounted(p, id, "mor");
        // Two datastores mounted on esx-e1 and one on esx-e2 make three mounts.
        assertEquals(3, mounts.size());
        List<Map<String, Object>> hosts = result(p.post("/unmount/getListOfHostMorefsFromDataStores", "actionUid", "h",
                "vcenterServerUuid", VC, "datastoreMorefs", mounts.get(2)));
        // The third mount is expected on host-20 alone.
        assertEquals("[HostSystem:host-20]", hosts.stream().map(h -> h.get("moref")).collect(Collectors.toList()).toString());
        // datastore-12 is a source datastore, not one mounted from a backup, so clone refuses it.
        assertEquals("Cannot unmount a regular datastore.", clone(p, "Datastore:datastore-12").get("errorMessage"));
        assertEquals("Entity with the selected moref was not found", Plugin.map(p.get("/unmount/clone", "actionUid", "c",
                "moref", mounts.get(1), "objectId", "urn:vmomi:Datastore:x:vc-of-no-scv")).get("errorMessage")); // nothing unmounted
        assertTrue(Plugin.map(p.get("/unmount/mounted/datastores", "actionUid", "u", "moref", "x", "objectId",
                enc2("urn:scv:scvmUI:Backup:vc-of-no-scv/" + id))).containsKey("errorMessage")); // not "No Mounted Datastores"
        // Unmounts the first and third by quoted list, leaving the second, which is then unmounted
        // through clone.
        assertEquals(true, unmount(p, id, "[\"" + mounts.get(0) + "\",\"" + mounts.get(2) + "\"]").get("result"));
        assertEquals(List.of(mounts.get(1)), mounted(p, id, "mor"));
        assertEquals("Unmount operation triggered successfully", clone(p, mounts.get(1)).get("result"));
        assertEquals(List.of(), mounted(p, id, "mor"));
        mount(p, id, "esx-e1.lab.local", "Datastore:datastore-11", "Datastore:datastore-12");
        // After remounting two, the empty list unmounts them all at once.
        assertEquals(true, unmount(p, id, "").get("result"));
        assertEquals(List.of(), mounted(p, id, "mor"));
        // A further empty unmount finds nothing and is answered as an error.
        assertTrue(unmount(p, id, "").get("errorMessage").toString().endsWith(" is not mounted."));
    }
}
