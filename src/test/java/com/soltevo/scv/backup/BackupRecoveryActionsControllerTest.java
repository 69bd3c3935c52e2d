/*
 * Tests the backup recovery actions through the host's HTTP endpoints, using the single running
 * program from Plugin.session. Each test first makes its own policy and resource group with a
 * random name and runs it to produce backups of one VM, then lists, renames, deletes, restores or
 * inspects those backups. Because every test shares one host and data, assertions filter by the
 * test's own group name. twice builds target URIs the way the UI sends them, and list wraps
 * getBackupList with its filter and sort parameters.
 */
package com.soltevo.scv.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.soltevo.scv.Plugin;
import com.soltevo.scv.backup.controllers.BackupRecoveryActionsController;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;

/**
 * Gson hands back untyped maps and lists, so answers are cast throughout.
 */
@SuppressWarnings("unchecked")
public class BackupRecoveryActionsControllerTest {
    /**
     * APP is the entity UUID getRestoreInfo is expected to give for app-01, the VM behind VM.
     */
    static final String VC = "vc-east-0001", APP = "5001a1b2-0000-4000-8000-000000000103", VM = "VirtualMachine:vm-103";
    private static final String BRA = "/backupRecoveryActions/", DELETE = "com.soltevo.scvmUI.backup.actions.deleteAction";

    /** The UI's form of an object URI: url-encoded twice. */
    static String twice(String uri) {
        // Example: "urn:scv:x" becomes "urn%3Ascv%3Ax" and then "urn%253Ascv%253Ax"; call() adds a
        // third level as a form value, which the server's form decoding removes again.
        return URLEncoder.encode(URLEncoder.encode(uri, StandardCharsets.UTF_8), StandardCharsets.UTF_8);
    }

    /** Backups of app-01 made by running a new resource group `runs` times, oldest first. */
    static List<Map<String, Object>> backups(Plugin p, int runs) throws Exception {
        // Six characters of a random UUID keep group and policy names apart between tests that
        // share one host. json is left unclosed so it can be reused.
        String id = "j7-" + UUID.randomUUID().toString().substring(0, 6), json = "{\"name\":\"" + id + "\"";
        p.post("/policyActions.html", "actionUid", "com.soltevo.scvmUI.policies.createPolicy",
                "targets", twice("urn:scv:scvmUI:BackupPolicy:" + VC + "/x"), "json", json + "}");
        // With id "j7-abc123", json becomes
        // {"name":"j7-abc123","entities":["VirtualMachine:vm-103"],"policies":[{"name":"j7-abc123"}]},
        // so the group uses the policy of the same name made above.
        json += ",\"entities\":[\"" + VM + "\"],\"policies\":[" + json + "}]}";
        p.post("/resourceGroupActions/createProtectionGroup", "actionUid", "c", "vcenterServerUuid", VC, "json", json);
        for (int i = 0; i < runs; i++) {
            // Each run must answer result true, or later counts of backups would be off.
            assertEquals(true, Plugin.map(p.post("/resourceGroupActions", "actionUid", "com.soltevo.scvmUI.resourceGroups.resourceGroupRunNow",
                    "targets", twice("urn:scv:scvmUI:ProtectionGroup:" + VC + "/" + id), "json", json)).get("result"));
        }
        // Searching by the unique id and sorting by startTime ascending gives only this group's
        // backups, oldest first.
        return list(p, VM, "{\"searchText\":\"" + id + "\"}", "startTime", "true");
    }

    /**
     * column and ascending are sent as sortedColumn and isAscending; the answer's "result" list is
     * returned.
     */
    static List<Map<String, Object>> list(Plugin p, String target, String filterJson, String column, String ascending)
            throws Exception {
        return (List<Map<String, Object>>) Plugin.map(p.get(BRA + "getBackupList", "actionUid", "l", "vcenterServerUuid", VC,
                "target", target, "filterJson", filterJson, "isAscending", ascending, "sortedColumn", column)).get("result");
    }

    private static List<Object> names(List<Map<String, Object>> backups) {
        List<Object> names = new ArrayList<>();
        backups.forEach(b -> names.add(b.get("name")));
        return names;
    }

    /**
     * The filter matches the group name, status Completed and any start after 2000, so both
     * backups pass. Sorted by name ascending they must be in creation order, and the datastore
     * holding the VM must list the same two in reverse order.
     */
    @Test
    public void listsTheBackupsOfAVmAndOfADatastoreFilteredAndSortedBothWays() throws Exception {
        Plugin p = Plugin.session();
        List<Map<String, Object>> made = backups(p, 2);
        String filter = "{\"searchText\":\"" + made.get(0).get("resourceGroupName") + "\",\"status\":\"Completed\","
                + "\"startTime\":\"01/01/2000T00:00:00.000\"}";
        List<Object> ascending = names(list(p, VM, filter, "name", "true"));
        assertEquals(names(made), ascending);
        assertEquals(List.of(ascending.get(1), ascending.get(0)), names(list(p, "Datastore:datastore-12", filter, "name", "false")));
    }

    /**
     * The backup is read back through /backup_summary/ with the same twice-encoded URI used to
     * rename it; after the second backup is deleted only the renamed one is left under the group's
     * name.
     */
    @Test
    public void renamesOneBackupAndDeletesAnother() throws Exception {
        Plugin p = Plugin.session();
        List<Map<String, Object>> made = backups(p, 2);
        String first = twice((String) made.get(0).get("uri")), group = (String) made.get(0).get("resourceGroupName");
        assertEquals(true, Plugin.map(p.post(BRA + "rename", "actionUid", "com.soltevo.scvmUI.backup.actions.renameAction",
                "targets", first, "name", group + "-renamed")).get("result"));
        assertEquals(group + "-renamed", ((Map<String, Object>) Plugin.map(p.get("/backup_summary/" + first)).get("result")).get("name"));
        assertEquals(true, Plugin.map(p.post(BRA + "delete", "actionUid", DELETE, "targets", twice((String) made.get(1).get("uri")))).get("result"));
        assertEquals(List.of(group + "-renamed"), names(list(p, VM, "{\"searchText\":\"" + group + "\"}", "name", "true")));
    }

    /**
     * The restore model is built from what getRestoreInfo answers (disk path and entity UUID), and
     * the locator list from getBackupLocation is passed back unchanged. Both restore actions must
     * succeed, leaving two restore jobs.
     */
    @Test
    public void restoresTheVmAndOneDiskEachLeavingARestoreJob() throws Exception {
        Plugin p = Plugin.session();
        Map<String, Object> backup = backups(p, 1).get(0);
        String id = (String) backup.get("id");
        Map<String, Object> info = (Map<String, Object>) Plugin.map(p.get(BRA + "getRestoreInfo", "actionUid", "i",
                "vcenterServerUuid", VC, "entityMoref", VM, "entityName", "app-01", "backupId", id)).get("result");
        assertEquals(List.of("[nfs-silver] app-01/app-01.vmdk"), info.get("diskPaths"));
        assertEquals(APP, info.get("entityUuid"));
        String model = "{\"backupId\":\"" + id + "\",\"entityUuid\":\"" + APP + "\",\"diskPaths\":[\"[nfs-silver] app-01/app-01.vmdk\"]}";
        List<Object> locations = (List<Object>) Plugin.map(p.get(BRA + "getBackupLocation", "actionUid", "b",
                "vcenterServerUuid", VC, "backupId", id, "json", model)).get("result");
        assertEquals("nfs-silver", ((Map<String, Object>) locations.get(0)).get("datastoreString"));
        for (String action : List.of("restoreEntity", "restoreVirtualDisk")) {
            assertEquals(true, Plugin.map(p.post(BRA + action, "actionUid", "r", "vcenterServerUuid", VC,
                    "restoreModelJson", model, "backupLocatorJson", new Gson().toJson(locations))).get("result"));
        }
        assertEquals(2.0, restoreJobs(p, backup));
    }

    /**
     * Asks for the first page of up to 9 Restore jobs whose keyword is the backup's name;
     * totalCount counts every match, not only the page.
     */
    private static Object restoreJobs(Plugin p, Map<String, Object> backup) throws Exception {
        return Plugin.map(p.get("/summary/job", "vcenterServerUuid", VC, "displayStart", "0", "displayCount", "9",
                "keyword", (String) backup.get("name"), "typeValue", "Restore")).get("totalCount");
    }

    /**
     * The backup's entities are expected with the datastore first, then the VM.
     */
    @Test
    public void listsTheEntitiesOfBackups() throws Exception {
        Plugin p = Plugin.session();
        List<Map<String, Object>> entities = (List<Map<String, Object>>) Plugin.map(p.get(BRA + "getListOfEntityMorefsFromBackup",
                "actionUid", "e", "vcenterServerUuid", VC, "backupNames[]", (String) backups(p, 1).get(0).get("name"))).get("result");
        assertEquals(List.of("Datastore:datastore-12", VM), List.of(entities.get(0).get("moref"), entities.get(1).get("moref")));
    }

    /**
     * vcenterServerUuid names the east server while the host name and port point at vc-west.lab,
     * and the answers are expected to hold that server's host, datastore and network.
     */
    @Test
    public void listsHostsDatastoresAndNetworksOfAnAlternateVCenter() throws Exception {
        Plugin p = Plugin.session();
        String[] west = { "actionUid", "a", "vcenterServerUuid", VC, "vcenterHostName", "vc-west.lab", "vcenterPort", "8443",
                "esxHostMoref", "HostSystem:host-30" };
        assertTrue(p.get(BRA + "getHostListFromVcenterServer", west).contains("{\"moref\":\"HostSystem:host-30\",\"name\":\"esx-w1.lab.local\"}"));
        assertTrue(p.get(BRA + "getDataStoresFromSelectedVcenterAndEsxHost", west).contains("\"name\":\"nfs-west\""));
        assertEquals(List.of("VM Network West"), Plugin.map(p.get(BRA + "getNetworkFromSelectedVcenterAndEsxHost", west)).get("result"));
    }

    /**
     * Rename with two targets changes only the first. Delete with no targets, with only a comma,
     * or with a wrong actionUid answers an error, and all three backups must still be there before
     * the real delete removes the two targets.
     */
    @Test
    public void renameActsOnTheFirstTargetAndDeleteOnEveryTargetOfTheRightAction() throws Exception {
        Plugin p = Plugin.session();
        List<Map<String, Object>> made = backups(p, 3);
        String group = (String) made.get(0).get("resourceGroupName"), filter = "{\"searchText\":\"" + group + "\"}";
        // Targets are joined with a comma, each still twice-encoded.
        String both = twice((String) made.get(0).get("uri")) + "," + twice((String) made.get(1).get("uri"));
        p.post(BRA + "rename", "actionUid", "com.soltevo.scvmUI.backup.actions.renameAction", "targets", both, "name", group + "-a");
        assertEquals(List.of(group + "-a", made.get(1).get("name"), made.get(2).get("name")), names(list(p, VM, filter, "startTime", "true")));
        assertEquals("Delete Backup targets passed down from the ui were null/empty",
                Plugin.map(p.post(BRA + "delete", "actionUid", DELETE)).get("errorMessage"));
        assertEquals("No objectId present in targetIds", Plugin.map(p.post(BRA + "delete", "actionUid", DELETE, "targets", ",")).get("errorMessage"));
        assertEquals("actionUid: x is not handled here", Plugin.map(p.post(BRA + "delete", "actionUid", "x", "targets", both)).get("errorMessage"));
        assertEquals(3, list(p, VM, filter, "name", "true").size());
        assertEquals(true, Plugin.map(p.post(BRA + "delete", "actionUid", DELETE, "targets", both)).get("result"));
        assertEquals(List.of(made.get(2).get("name")), names(list(p, VM, filter, "name", "true")));
    }

    /**
     * A truncated model ("{\"backupId\":") must fail with an EOFException text and an object where
     * a list is expected with "Expected BEGIN_ARRAY", for both actions, and no restore job may be
     * left. The bean calls then cover null JSON parts, which the form cannot send.
     */
    @Test
    public void restoreStopsBeforeTheServiceWhenAJsonPartIsMissingOrBad() throws Exception {
        Plugin p = Plugin.session();
        Map<String, Object> backup = backups(p, 1).get(0);
        String model = "{\"backupId\":\"" + backup.get("id") + "\",\"entityUuid\":\"" + APP + "\"}";
        for (String action : List.of("restoreEntity", "restoreVirtualDisk")) {
            String error = (String) Plugin.map(p.post(BRA + action, "actionUid", "r", "vcenterServerUuid", VC,
                    "restoreModelJson", "{\"backupId\":", "backupLocatorJson", "[]")).get("errorMessage");
            assertTrue(error, error.contains("EOFException"));
            error = (String) Plugin.map(p.post(BRA + action, "actionUid", "r", "vcenterServerUuid", VC,
                    "restoreModelJson", model, "backupLocatorJson", "{}")).get("errorMessage");
            assertTrue(error, error.contains("Expected BEGIN_ARRAY"));
        }
        // Gson gives the count as a Double, hence 0.0.
        assertEquals(0.0, restoreJobs(p, backup));
        // A missing restore model stops only restoreVirtualDisk; a missing locator list stops both.
        BackupRecoveryActionsController controller = Plugin.bean(BackupRecoveryActionsController.class);
        assertEquals("Missing json data for restoreVirtualDisk restoreModelJson", controller.restoreVirtualDisk("r", VC, null, "[]").get("errorMessage"));
        assertEquals("Missing json data for restoreVirtualDisk backupLocatorJson", controller.restoreVirtualDisk("r", VC, model, null).get("errorMessage"));
        assertEquals("Missing json data for r", controller.restoreEntity("r", VC, model, null).get("errorMessage"));
    }

    /**
     * A startTime of "yesterday" makes the filter unusable, so the search text is dropped too and
     * the VM's backups from a second group appear. The result must equal a call with no filterJson
     * at all, whose echoed "request" has no searchText.
     */
    @Test
    public void aFilterThatDoesNotParseListsEveryBackupOfTheTarget() throws Exception {
        Plugin p = Plugin.session();
        String group = (String) backups(p, 1).get(0).get("resourceGroupName");
        // A second group on the same VM, outside the first group's search text.
        Object other = backups(p, 1).get(0).get("name");
        List<Object> all = names(list(p, VM, "{\"searchText\":\"" + group + "\",\"startTime\":\"yesterday\"}", "name", "true"));
        assertTrue(all.contains(other));
        Map<String, Object> answer = Plugin.map(p.get(BRA + "getBackupList", "actionUid", "l", "vcenterServerUuid", VC, "target", VM));
        assertEquals(names((List<Map<String, Object>>) answer.get("result")), all);
        assertEquals(null, ((Map<String, Object>) answer.get("request")).get("searchText"));
    }
}
