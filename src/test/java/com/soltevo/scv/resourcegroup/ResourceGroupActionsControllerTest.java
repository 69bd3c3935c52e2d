/*
 * Drives the resource group HTTP endpoints through a test session. Groups are made, read, updated,
 * run, suspended, resumed and deleted, and the wizard's inventory, compatibility, privilege, tag
 * and naming endpoints are checked. The group helper first creates a policy, then a group that
 * uses it, and reads the group back by its first entity; most tests build on that answer's id or
 * uri. Each group name carries System.nanoTime so repeated runs against the same server keep their
 * groups apart, and backupsOf keeps only backups prefixed with that name.
 */
package com.soltevo.scv.resourcegroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.soltevo.scv.Plugin;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ResourceGroupActionsControllerTest {

    @Test
    public void vmFoldersComeFromTheScvServerOfTheVCenter() throws Exception {
        assertEquals(List.of("West"), Plugin.json(Plugin.session().get("/resourceGroupActions/vm/folders",
                "vcenterServerUuid", "vc-west-0002")));
    }

    /**
     * These fragments are the two vCenter ids, the controller root, the action id prefix that act
     * completes, the moref prefix for virtual machines and the vCenter query parameter name.
     */
    private static final String EAST = "vc-east-0001", WEST = "vc-west-0002", RG = "/resourceGroupActions",
            ACT = "com.soltevo.scvmUI.resourceGroups.", VM = "VirtualMachine:vm-", VC = "vcenterServerUuid";

    private static String enc(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    @SuppressWarnings("unchecked")
    private static <T> T result(String body) {
        return (T) Plugin.map(body).get("result");
    }

    /**
     * Collects display names in order and takes backupName where an object has no name key, so the
     * same helper reads groups, entities and backup runs.
     */
    private static List<Object> names(List<Map<String, Object>> objects) {
        List<Object> names = new ArrayList<>();
        objects.forEach(o -> names.add(o.getOrDefault("name", o.get("backupName"))));
        return names;
    }

    /** A new policy NAME-p, and a group NAME of the entities with it and a DAILY schedule; answers the group as listed. */
    private static Map<String, Object> group(Plugin p, String vc, String name, String... entities) throws Exception {
        // The policy comes first because the group JSON refers to it by name, NAME-p.
        p.post("/policyActions.html", "actionUid", "com.soltevo.scvmUI.policies.createPolicy",
                "targets", enc("urn:scv:scvmUI:Policy:" + vc + "/new"), "json", "{\"name\":\"" + name + "-p\",\"count\":3}");
        assertNull(Plugin.map(p.post(RG + "/createProtectionGroup", "actionUid", "c", VC, vc, "json",
                "{\"name\":\"" + name + "\",\"entities\":[\"" + String.join("\",\"", entities) + "\"],\"policies\":[{\"name\":\""
                        + name + "-p\",\"schedule\":{\"type\":\"com.soltevo.nvpf.api.model.backup.RecurringSchedule\","
                        + "\"data\":{\"frequency\":\"DAILY\",\"interval\":2}}}]}")).get("errorMessage"));
        // The lookup passes the group's name as search text. The nanoTime suffix makes that name
        // unique, so the first hit is the new group.
        return groups(p, "getProtectionGroupsByMoref", vc, entities[0], name).get(0);
    }

    private static List<Map<String, Object>> groups(Plugin p, String how, String vc, String moref, String search) throws Exception {
        return result(p.get(RG + "/" + how, "actionUid", "g", "moref", moref, VC, vc, "searchText", search));
    }

    /**
     * With a null group the post carries no json field at all. Suspend, resume and delete are sent
     * that way, and RunNow refuses it.
     */
    private static Map<String, Object> act(Plugin p, String action, String uri, String group) throws Exception {
        return Plugin.map(group == null ? p.post(RG, "actionUid", ACT + action, "targets", enc(uri)) : p.post(RG, "actionUid",
                ACT + action, "targets", enc(uri), "json", "{\"name\":\"" + group + "\",\"policies\":[{\"name\":\"" + group + "-p\"}]}"));
    }

    /**
     * Only backup names with the prefix NAME_ are kept, so backups other groups left on the same
     * VM are not counted.
     */
    private static List<Object> backupsOf(Plugin p, String vc, String vm, String group) throws Exception {
        List<Object> names = names(result(p.get("/backupRecoveryActions/getBackupList", "actionUid", "b", VC, vc, "target", vm)));
        names.removeIf(n -> !((String) n).startsWith(group + "_"));
        return names;
    }

    /**
     * Answers the error message when the lookup fails, as after deletion, and otherwise the
     * group's maintenanceStatus, so one helper checks both states.
     */
    private static Object status(Plugin p, String uri) throws Exception {
        Map<String, Object> answer = Plugin.map(p.get(RG + "/getProtectionGroupById", "actionUid", "r", "objectId", enc(uri)));
        return answer.containsKey("errorMessage") ? answer.get("errorMessage") : ((Map<?, ?>) answer.get("result")).get("maintenanceStatus");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void createsReadsAndUpdatesAGroupWithASchedule() throws Exception {
        Plugin p = Plugin.session();
        String name = "j6-" + System.nanoTime(), uri = (String) group(p, EAST, name, VM + "101",
                VM + "103", "Datastore:datastore-12").get("uri");
        Map<String, Object> byId = result(p.get(RG + "/getProtectionGroupById", "actionUid", "r", "objectId", enc(uri)));
        assertEquals(List.of(VM + "101", VM + "103", "Datastore:datastore-12"), byId.get("entities"));
        Map<String, Object> schedule = (Map<String, Object>) ((List<Map<String, Object>>) byId.get("policies")).get(0).get("schedule");
        // The parsed JSON gives the interval back as the double 2.0.
        assertEquals(List.of("DAILY", 2.0), List.of(schedule.get("frequency"), schedule.get("interval")));
        assertEquals(true, result(p.post(RG + "/updateProtectionGroup", "actionUid", "u", VC, EAST,
                "json", "{\"id\":\"" + byId.get("id") + "\",\"description\":\"d2\"}")));
        // The summary endpoint takes the group URI as a path segment, encoded twice.
        Map<String, Object> summary = result(p.get("/resourcegroup_summary/" + enc(enc(uri))));
        assertEquals(List.of(name, "d2"), List.of(summary.get("name"), summary.get("description")));
    }

    @Test
    public void groupsOfAnEntityNameCheckPoliciesAndAddingAnEntity() throws Exception {
        Plugin p = Plugin.session();
        String a = "j6-" + System.nanoTime(), idA = (String) group(p, EAST, a, VM + "102").get("id");
        assertEquals(List.of(a), names(groups(p, "getProtectionGroupsByMoref", EAST, VM + "102", a)));
        // A new group (id new) clashes with the name in any letter case. The same name under the
        // group's own id does not count as a clash.
        assertEquals("true", p.get(RG + "/checkIfRGNameExists", "id", "new", "name", a.toUpperCase(), VC, EAST));
        assertEquals("false", p.get(RG + "/checkIfRGNameExists", "id", idA, "name", a, VC, EAST));
        assertTrue(names(result(p.get(RG + "/getPolicies", VC, EAST))).contains(a + "-p"));
        // After the add, vm-105 finds the group by its moref too.
        assertEquals(true, result(p.post(RG + "/addEntityToProtectionGroup", "actionUid", "a", VC, EAST,
                "entityMoref", VM + "105", "protectionGroupId", idA)));
        assertEquals(List.of(a), names(groups(p, "getProtectionGroupsByMoref", EAST, VM + "105", a)));
    }

    @Test
    public void runsNowSuspendsResumesAndDeletesAGroup() throws Exception {
        Plugin p = Plugin.session();
        String name = "j6-" + System.nanoTime(), uri = (String) group(p, EAST, name, VM + "101", VM + "103").get("uri");
        // Without json the action fails with a message that names the full action id.
        assertEquals("Missing json data for " + ACT + "resourceGroupRunNow", act(p, "resourceGroupRunNow", uri, null).get("errorMessage"));
        assertEquals(true, act(p, "resourceGroupRunNow", uri, name).get("result"));
        // One run makes one backup for vm-101, and vm-103 lists the same backup names because both
        // VMs are in the group.
        assertEquals(1, backupsOf(p, EAST, VM + "101", name).size());
        assertEquals(backupsOf(p, EAST, VM + "101", name), backupsOf(p, EAST, VM + "103", name));
        assertEquals(true, act(p, "suspendResourceGroup", uri, null).get("result"));
        assertEquals("SUSPEND", status(p, uri));
        assertEquals(true, act(p, "resumeResourceGroup", uri, null).get("result"));
        assertEquals("ACTIVE", status(p, uri));
        assertEquals(true, act(p, "deleteResourceGroup", uri, null).get("result"));
        // After deletion the error names the part of the URI after its first slash. For a URI
        // ending in :vc-east-0001/j6-42 the message is No resource group j6-42.
        assertEquals("No resource group " + uri.substring(uri.indexOf('/') + 1), status(p, uri));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void schedulesSummaryPagesTheRunsNewestFirst() throws Exception {
        Plugin p = Plugin.session();
        String name = "j6-" + System.nanoTime(), uri = (String) group(p, EAST, name, "Datastore:datastore-11").get("uri");
        // Three runs give three entries to page through.
        for (int i = 0; i < 3; i++) {
            act(p, "resourceGroupRunNow", uri, name);
        }
        String path = "/resourcegroup_summary/resourcegroupSchedulesSummary/" + enc(enc(uri));
        // Two pages of size two are read from offsets 0 and 2. The first holds two runs and the
        // second holds the one left, while totalCount counts all three.
        Map<String, Object> first = result(p.get(path, "displayStart", "0", "displayLength", "2"));
        Map<String, Object> rest = result(p.get(path, "displayStart", "2", "displayLength", "2"));
        assertEquals(3.0, first.get("totalCount"));
        List<Map<String, Object>> runs = new ArrayList<>((List<Map<String, Object>>) first.get("backupJobSummaryList"));
        assertEquals(2, runs.size());
        runs.addAll((List<Map<String, Object>>) rest.get("backupJobSummaryList"));
        List<Object> newestFirst = names(runs);
        // Sorting the names descending as strings and comparing the result with the received order
        // checks that the joined pages arrive in descending name order.
        newestFirst.sort(Collections.reverseOrder((x, y) -> ((String) x).compareTo((String) y)));
        assertEquals(newestFirst, names(runs));
        // The third run, taken from the second page, carries the group's DAILY frequency.
        assertEquals("DAILY", runs.get(2).get("frequency"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void inventoryForTheWizard() throws Exception {
        Plugin p = Plugin.session();
        assertEquals("db-01", Plugin.map(p.get(RG + "/getEntityByMoref", "moref", VM + "102", VC, EAST)).get("name"));
        // An unknown moref comes back as HTTP 500 rather than as an error entry in the body.
        assertEquals(500, p.call("GET", RG + "/getEntityByMoref", "moref", VM + "999", VC, EAST).statusCode());
        // Repeating morefs[] sends a list, and the names come back in the order asked.
        assertEquals(List.of("web-w1", "nfs-west"), names((List<Map<String, Object>>) Plugin.json(p.post(RG + "/getEntitiesByMorefs",
                "morefs[]", VM + "301", "morefs[]", "Datastore:datastore-31", VC, WEST))));
        assertEquals(List.of("DC-West"), names(result(p.get(RG + "/getDatacenterList", "actionUid", "i", VC, WEST))));
        // dsJson picks the datastore whose VMs are listed.
        assertEquals(List.of("db-01", "app-01"), names(result(p.get(RG + "/getVirtualMachineList", "actionUid", "i",
                VC, EAST, "dsJson", "{\"mor\":\"Datastore:datastore-12\"}"))));
        assertEquals(List.of("app-01", "proxy-01", "vvol-01"), names(result(p.get(RG + "/getVirtualMachineListFromHost", "actionUid", "i",
                VC, EAST, "hostJson", "{\"name\":\"esx-e2.lab.local\"}"))));
        // The search text DB- finds db-01, so the name match ignores case.
        assertTrue(names(result(p.get(RG + "/searchVirtualMachinesByName", "actionUid", "i", VC, EAST,
                "virtualMachineName", "DB-"))).contains("db-01"));
        // Lists the datastores spanned by vm-102 with independent disks left out.
        assertEquals(List.of("nfs-gold", "nfs-silver"), names(result(p.post(RG + "/getSpanningDatastoreList", "actionUid", "i", VC, EAST,
                "selectedEntities[]", VM + "102", "includeIndependentDisks", "false"))));
    }

    private static Map<String, Object> privilege(Plugin p, String vc, String moref, String privilege) throws Exception {
        return Plugin.map(p.post(RG + "/hasPrivilegeOnEntities", "actionUid", "h", VC, vc, "morefs[]", moref, "privilegeId", privilege));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void compatibilityAndPrivilegeChecks() throws Exception {
        Plugin p = Plugin.session();
        String vm101 = VM + "101";
        // The check covers the whole set. vm-101 with datastore-12 passes, but vm-101 with vm-105
        // makes the answer false.
        assertEquals("true", p.get(RG + "/isSnapStarCompatible", "morefs[]", vm101, "morefs[]", "Datastore:datastore-12", VC, EAST));
        assertEquals("false", p.get(RG + "/isSnapStarCompatible", "morefs[]", vm101, "morefs[]", VM + "105", VC, EAST));
        // Gives one entry per moref in the order asked, so vm-101 and vm-104 can differ.
        List<Map<String, Object>> each = (List<Map<String, Object>>) Plugin.json(p.post(RG + "/isEachSnapCenterCompatible",
                "morefs[]", vm101, "morefs[]", VM + "104", VC, EAST));
        assertEquals(List.of(true, false), List.of(each.get(0).get("compatible"), each.get(1).get("compatible")));
        assertEquals(true, ((Map<String, Object>) privilege(p, EAST, vm101, "netappSCV.Backup.BackupScheduled").get("result")).get("allowed"));
    }

    /** Only the "nothing to back up" PrivilegeException gives an (empty) result; other ones and other errors are errors. */
    @Test
    public void privilegeCheckErrorBranches() throws Exception {
        Plugin p = Plugin.session();
        // host-10 gives allowed false with no error entry.
        Map<String, Object> nothing = privilege(p, EAST, "HostSystem:host-10", "netappSCV.Backup.BackupScheduled");
        assertEquals(false, ((Map<?, ?>) nothing.get("result")).get("allowed"));
        assertFalse(nothing.containsKey("errorMessage"));
        // A refusal on vc-west-0002 comes back as an error that names the privilege, with no
        // result.
        Map<String, Object> denied = privilege(p, WEST, VM + "301", "netappSCV.Guest.RestoreFile");
        assertTrue(((String) denied.get("errorMessage")).contains("netappSCV.Guest.RestoreFile") && !denied.containsKey("result"));
        // An empty privilege id is refused with its own message.
        assertEquals("No privilege to check", privilege(p, EAST, VM + "101", "").get("errorMessage"));
    }

    /** Two groups next to each other that both hold the moref are both dropped (remove(i), then i--). */
    @Test
    public void exceptForMorefDropsAdjacentGroupsHoldingIt() throws Exception {
        Plugin p = Plugin.session();
        // b lists only datastore-13, yet the test expects it to be dropped along with a. c holds
        // vm-101 and must stay.
        String a = "j6-" + System.nanoTime(), b = a + "-b", c = a + "-c";
        group(p, EAST, a, VM + "104");
        group(p, EAST, b, "Datastore:datastore-13");
        group(p, EAST, c, VM + "101");
        List<Object> others = names(groups(p, "getProtectionGroupsExceptForMoref", EAST, VM + "104", ""));
        assertEquals(List.of(false, false, true), List.of(others.contains(a), others.contains(b), others.contains(c)));
    }

    @Test
    public void tagsAndRecentSnapshotNaming() throws Exception {
        Plugin p = Plugin.session();
        String name = "j6-" + System.nanoTime(), uri = (String) group(p, WEST, name, VM + "301").get("uri");
        assertEquals(List.of("gold", "silver"), Plugin.json(p.get(RG + "/tags", VC, EAST)));
        try {
            // The recent-naming switch is set for vc-west-0002, and the finally block turns it off
            // again so later groups there get normal backup names.
            assertEquals(true, result(p.post(RG + "/recentsnapshotnaming", "actionUid", "n", VC, WEST, "recent", "true")));
            act(p, "resourceGroupRunNow", uri, name);
            act(p, "resourceGroupRunNow", uri, name);
            List<Object> backups = backupsOf(p, WEST, VM + "301", name);
            // After two runs the first listed backup is named NAME_recent, and the group has two
            // backups.
            assertEquals(List.of(name + "_recent", 2), List.of(backups.get(0), backups.size()));
        } finally {
            p.post(RG + "/recentsnapshotnaming", "actionUid", "n", VC, WEST, "recent", "false");
        }
    }
}
