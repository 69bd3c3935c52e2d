/*
 * Drives the backup mount, attach, host and location routes of a live plugin session end to end.
 * The static helpers here are also imported by the detach and unmount tests. backup creates a
 * policy and a resource group under one unique name, runs the group and finds the id of the backup
 * it made. locations, mount, attach and mounted then all work on that id. Each test makes its own
 * backup with a nanoTime suffix, so runs never share names, and tests that mount or attach finish
 * by unmounting or detaching.
 */
package com.soltevo.scv.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.soltevo.scv.Plugin;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

public class MountActionsControllerTest {
    /**
     * vCenter uuid every helper sends.
     */
    static final String VC = "vc-east-0001";
    /**
     * Shared Gson that turns Java lists and arrays into the JSON strings sent as request
     * parameters.
     */
    static final Gson GSON = new Gson();

    /** An object id as the UI sends it: url-encoded twice. */
    static String enc2(String id) {
        // Each pass also encodes the percent signs of the one before, e.g. ':' becomes "%3A" and
        // then "%253A", since '%' encodes to "%25".
        return URLEncoder.encode(URLEncoder.encode(id, StandardCharsets.UTF_8), StandardCharsets.UTF_8);
    }

    @SuppressWarnings("unchecked")
    static <T> T result(String body) {
        // Unchecked cast: the caller's declared type decides how the result node is read, and a
        // wrong type only fails with ClassCastException when the value is used.
        return (T) Plugin.map(body).get("result");
    }

    /** Id of a new backup of the entities, taken by running a new resource group (and policy) of that name. */
    static String backup(Plugin p, String name, String... entities) throws Exception {
        // The name is spliced into the JSON without escaping, so it must hold no quote or
        // backslash; the entities become a JSON array.
        String group = "{\"name\":\"" + name + "\",\"policies\":[{\"name\":\"" + name + "\"}],\"entities\":" + GSON.toJson(entities) + "}";
        // The group refers to the policy by name, so the policy is created first, then the group,
        // then the group is run to produce the backup.
        p.post("/policyActions.html", "actionUid", "com.soltevo.scvmUI.policies.createPolicy", "targets",
                enc2("urn:scv:scvmUI:policy:" + VC + "/new"), "json", "{\"name\":\"" + name + "\",\"count\":2,\"frequency\":\"daily\"}");
        p.post("/resourceGroupActions/createProtectionGroup", "actionUid", "c", "vcenterServerUuid", VC, "json", group);
        p.post("/resourceGroupActions", "actionUid", "com.soltevo.scvmUI.resourceGroups.resourceGroupRunNow",
                "targets", enc2("urn:scv:scvmUI:ProtectionGroup:" + VC + "/" + name), "json", group);
        // Backups are listed for the first entity only, so at least one entity must be passed;
        // entities[0] throws on none.
        Map<String, List<Map<String, Object>>> list = result(p.post("/backup/retrieveBackups", "actionUid", "b",
                "vcenterServerUuid", VC, "moref", entities[0]));
        // Picks the backup whose resourceGroupName is the unique name; findFirst().get() throws
        // NoSuchElementException if the run made none.
        return (String) list.get("backupList").stream().filter(b -> name.equals(b.get("resourceGroupName"))).findFirst().get().get("id");
    }

    /** Datastore name to location to mount, for the entity (all with ""). */
    static Map<String, String> locations(Plugin p, String id, String moref) throws Exception {
        List<Map<String, String>> list = result(p.post("/backup/retrieveBackupLocations", "actionUid", "l",
                "vcenterServerUuid", VC, "backupId", id, "moref", moref));
        // LinkedHashMap keeps the server's order, which the tests compare as lists; on a repeated
        // datastore name the first location is kept.
        return list.stream().collect(Collectors.toMap(l -> l.get("datastoreString"), l -> l.get("locationToMount"), (a, b) -> a, LinkedHashMap::new));
    }

    static String mount(Plugin p, String id, String host, String... datastoreMorefs) throws Exception {
        // locationsToMount carries every location of the backup, whatever datastores are chosen,
        // and snapshotLocations is always an empty array; the raw body is returned for callers to
        // parse.
        return p.post("/backup/mountBackups", "actionUid", "m", "vcenterServerUuid", VC, "backupId", id, "hostName", host,
                "datastoreMorefs", GSON.toJson(datastoreMorefs), "snapshotLocations", "[]",
                "locationsToMount", GSON.toJson(locations(p, id, "").values()));
    }

    /** Names (with key "mor": morefs) of the datastores mounted from the backup. */
    static List<String> mounted(Plugin p, String id, String... key) throws Exception {
        List<Map<String, String>> list = result(p.get("/unmount/mounted/datastores", "actionUid", "u", "moref", "x",
                "objectId", enc2("urn:scv:scvmUI:Backup:" + VC + "/" + id)));
        // With no key, each datastore's "name" is read; only the first extra key is used, others
        // are ignored.
        return list.stream().map(d -> d.get(key.length > 0 ? key[0] : "name")).collect(Collectors.toList());
    }

    /** Attaches the disks, each with the location of its datastore (locations pair with disks one to one). */
    static String attach(Plugin p, String id, String vmMoref, List<String> disks) throws Exception {
        Map<String, String> all = locations(p, id, "");
        // A disk's datastore is the text between the leading '[' and the first ']', e.g.
        // "[nfs-gold] db-01/db-01.vmdk" gives nfs-gold; a disk on a datastore the backup lacks
        // maps to null.
        List<String> locations = disks.stream().map(d -> all.get(d.substring(1, d.indexOf(']')))).collect(Collectors.toList());
        return p.post("/backup/attachVmdksToVM", "actionUid", "a", "vcenterServerUuid", VC, "backupId", id, "moref", vmMoref,
                "vdisks", GSON.toJson(disks), "snapshotLocations", "[]", "locationsToMount", GSON.toJson(locations));
    }

    @Test
    public void mountsTheSelectedBackupOnAHostOfItsDatastore() throws Exception {
        Plugin p = Plugin.session();
        String id = backup(p, "j8-mount-" + System.nanoTime(), "VirtualMachine:vm-102");
        List<Map<String, Object>> hosts = result(p.get("/backup/retrieveHostList", "actionUid", "h",
                "vcenterServerUuid", VC, "datastoreMoref", "Datastore:datastore-13", "vmInfoRequired", "false"));
        // Of the hosts that see datastore-13, esx-e2.lab.local is expected first.
        assertEquals("esx-e2.lab.local", hosts.get(0).get("name"));
        Map<String, Object> backup = result(p.post("/backup/retrieveSelectedBackup", "actionUid", "s",
                "targets", enc2("urn:scv:scvmUI:Backup:" + VC + "/" + id)));
        assertEquals(id, backup.get("id"));
        Map<String, Object> none = result(p.post("/backup/retrieveBackups", "actionUid", "b", "vcenterServerUuid", VC,
                "moref", "VirtualMachine:vm-102", "searchText", "no-backup-" + id)); // the posted filter holds
        // JSON numbers come back as Double, hence 0.0 rather than 0.
        assertEquals(0.0, none.get("totalCount"));
        assertEquals(List.of("nfs-silver"), List.copyOf(locations(p, id, "Datastore:datastore-12").keySet()));
        assertEquals("success", result(mount(p, id, "esx-e2.lab.local", "Datastore:datastore-12")));
        // A mounted datastore is named after its source plus "_scv-" and 17 digits; the list
        // itself is the failure message.
        assertTrue(mounted(p, id).toString(), mounted(p, id).get(0).matches("nfs-silver_scv-[0-9]{17}"));
        // An empty datastoresUuid unmounts everything mounted from the backup, so no mount
        // outlives the test.
        assertEquals(true, UnmountActionsControllerTest.unmount(p, id, "").get("result"));
    }

    @Test
    public void backupLocationsAreThoseOfTheEntitysDatastoresInTheBackup() throws Exception {
        Plugin p = Plugin.session();
        String id = backup(p, "j8-loc-" + System.nanoTime(), "Datastore:datastore-11");
        // web-01 lies on nfs-gold only, db-01 also on nfs-silver (taken with it)
        assertEquals(List.of("nfs-gold"), List.copyOf(locations(p, id, "VirtualMachine:vm-101").keySet()));
        // vm-102 spans both datastores, so its locations keep the order nfs-gold, nfs-silver.
        assertEquals(List.of("nfs-gold", "nfs-silver"), List.copyOf(locations(p, id, "VirtualMachine:vm-102").keySet()));
        assertEquals(List.of("nfs-silver"), List.copyOf(locations(p, id, "Datastore:datastore-12").keySet()));
        // datastore-13 holds nothing of the backup, so no location is given.
        assertEquals(List.of(), List.copyOf(locations(p, id, "Datastore:datastore-13").keySet()));
    }

    @Test
    public void mountReadsQuotedListsAndSkipsDatastoresOutsideTheBackup() throws Exception {
        Plugin p = Plugin.session();
        String id = backup(p, "j8-list-" + System.nanoTime(), "VirtualMachine:vm-102");
        // datastore-13 is outside the backup and is skipped while datastore-12 still mounts, so
        // the call as a whole succeeds.
        assertEquals("success", result(mount(p, id, "esx-e1.lab.local", "Datastore:datastore-13", "Datastore:datastore-12")));
        assertTrue(mounted(p, id).toString(), mounted(p, id).get(0).startsWith("nfs-silver_scv-"));
        // With only datastore-13 chosen nothing is left to mount, which is answered as an error.
        assertTrue(Plugin.map(mount(p, id, "esx-e1.lab.local", "Datastore:datastore-13")).get("errorMessage")
                .toString().startsWith("No datastore of backup"));
        UnmountActionsControllerTest.unmount(p, id, "");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void attachesTheDisksOfAVmInABackupToAnotherVm() throws Exception {
        Plugin p = Plugin.session();
        String id = backup(p, "j8-attach-" + System.nanoTime(), "VirtualMachine:vm-102");
        Map<String, Object> vm = result(p.get("/backup/retrieveVmdksInBackup", "actionUid", "v",
                "vcenterServerUuid", VC, "backupId", id, "moref", "VirtualMachine:vm-102"));
        List<String> disks = (List<String>) vm.get("vDisks");
        assertEquals(List.of("[nfs-gold] db-01/db-01.vmdk", "[nfs-silver] db-01/db-01_data.vmdk"), disks);
        assertEquals("[nfs-gold] db-01/db-01.vmx", ((List<Map<String, Object>>) vm.get("vmFiles")).get(0).get("path"));
        // A disk path the backup does not hold is refused with errorMessage and no result.
        Map<String, Object> refused = Plugin.map(attach(p, id, "VirtualMachine:vm-103", List.of("[nfs-gold] db-01/none.vmdk")));
        assertEquals(List.of(true, false), List.of(refused.containsKey("errorMessage"), refused.containsKey("result")));
        assertEquals("success", result(attach(p, id, "VirtualMachine:vm-103", disks)));
        List<String> attached = DetachDisksControllerTest.detachable(p, "vm-103", id);
        // Both disks of vm-102 now sit on vm-103 on datastores mounted from the backup.
        assertEquals(2, attached.size());
        // Detaches both as an escaped list, so vm-103 is left without them for later tests.
        DetachDisksControllerTest.detach(p, "vm-103", DetachDisksControllerTest.escaped(attached));
    }
}
