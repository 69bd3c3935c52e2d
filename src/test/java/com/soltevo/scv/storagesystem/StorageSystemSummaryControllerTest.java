/*
 * Exercises the storage-system summary routes on two vCenters. Two storage systems with a shared
 * unique tag are created first. The test then checks the search, sort and single read through
 * encoded targets, the create, update and delete privilege answers, and a list fetched straight
 * from StorageSystemService. The static helper `one` is shared with the actions test, which uses
 * it to read one storage system back.
 */
package com.soltevo.scv.storagesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.soltevo.scv.Plugin;
import com.soltevo.scv.backup.BackupRecoveryDataAdapterTest;
import com.soltevo.scv.storagesystem.model.StorageSystem;
import com.soltevo.scv.storagesystem.services.StorageSystemService;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import standin.Settings;

public class StorageSystemSummaryControllerTest {
    /**
     * Route prefix used by every summary call in this class and by `one`, so a change of mount
     * point is made once here.
     */
    static final String S = "/storage_system_summary/";

    /**
     * Reads one storage system: the target URN
     * "urn:scv:scvmUI:StorageVirtualMachine:<vcenter>/<name>" is passed through enc2 and appended
     * to the route, the same form `act` builds for its targets, and the answer is parsed into a
     * map.
     */
    static Map<String, Object> one(Plugin plugin, String vcenter, String name) throws Exception {
        return Plugin.map(plugin.get(S + BackupRecoveryDataAdapterTest.enc2("urn:scv:scvmUI:StorageVirtualMachine:" + vcenter + "/" + name)));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void listsSearchesSortsAndReadsStorageSystems() throws Exception {
        Plugin plugin = Plugin.session();
        // The nanoTime suffix keeps the names unique across runs, so a search by this tag finds
        // exactly the two systems made here.
        String tag = "j10-ss" + System.nanoTime();
        StorageSystemsActionsControllerTest.act(plugin, "create", "vc-west-0002", "new", "{'name':'" + tag + "a'}");
        StorageSystemsActionsControllerTest.act(plugin, "create", "vc-west-0002", "new", "{'name':'" + tag + "b'}");
        // The search text is upper-cased while the names are lower-case, so the match must ignore
        // case; descending order by name puts the "b" system before the "a" one.
        assertEquals(List.of(tag + "b", tag + "a"), ((List<Map<String, Object>>) Plugin.map(plugin.get(S + "getStorageSystems",
                "vCenterServerUuid", "vc-west-0002", "searchText", tag.toUpperCase(), "isAscending", "false", "sortedColumn", "name"))
                .get("result")).stream().map(svm -> svm.get("name")).toList());
        assertEquals("vc-west", one(plugin, "vc-west-0002", tag + "a").get("vCenterServer"));
        for (String check : new String[] { "Create", "Update", "Delete" }) { // vc-west-0002 has none of these privileges
            // Each check expects "true" for vc-east-0001 and "false" for vc-west-0002, in that
            // order, so one list comparison covers both vCenters.
            assertEquals(List.of("true", "false"), List.of(plugin.post(S + "has" + check + "StorageSystemPrivilegeCheck",
                    "vcenterServerUuid", "vc-east-0001"), plugin.post(S + "has" + check + "StorageSystemPrivilegeCheck",
                    "vcenterServerUuid", "vc-west-0002")));
        }
        // Index 1 of the configured vCenters is the west one; its session cookie, with quote
        // characters removed, becomes the sessionId of the direct service call below.
        Settings.VCenter west = Settings.get().vcenters.get(1);
        StorageSystem b = Plugin.bean(StorageSystemService.class).getStorageSystemList(Settings.get().extensionUrl(west)
                + "/scbr/smcoreplugin/svm?sessionId=" + west.sessionCookie.replace("\"", "")).stream()
                .filter(system -> system.getName().equals(tag + "b")).findFirst().get();
        // The system found in that direct list must carry the protocol, port and vCenter name
        // shown here, not only its name.
        assertEquals(List.of("HTTPS", 443, "vc-west"), List.of(b.getProtocol(), b.getPort(), b.getvCenterServer()));
        // An ended vCenter session: the server answers 401 with its reason, and no list comes back.
        assertNull(Plugin.bean(StorageSystemService.class).getStorageSystemList(Settings.get().extensionUrl(west)
                + "/scbr/smcoreplugin/svm?sessionId=ended"));
    }
}
