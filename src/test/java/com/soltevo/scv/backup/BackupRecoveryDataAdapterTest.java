/*
 * Checks the host data service's answers for backup jobs, policies and backups, including paging,
 * sorting, text search, relation and identity constraints. data() builds the test data once per
 * JVM: three groups named with a per-run TAG, on two servers, each run twice. query() posts a data
 * query written with single quotes, flattens the first result set into rows of uri and properties,
 * and stores the matched count in the static total. Each read of total must therefore come right
 * after the query it belongs to, before the next one.
 */
package com.soltevo.scv.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soltevo.scv.Plugin;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class BackupRecoveryDataAdapterTest {
    /**
     * nanoTime makes the tag differ between JVM runs, so names from earlier data on the same
     * server do not match.
     */
    static final String TAG = "j10b" + System.nanoTime();
    /**
     * A single CONTAINS test on name; %s is filled with the text to look for.
     */
    static final String OR = "{'conjoiner':'OR','nested':[{'property':'name','comparator':'CONTAINS','value':'%s'}]}";
    static int total;
    private static Plugin plugin;

    /** Groups e (vm-101; policies p1, p2), vmfs (a VMFS datastore; p3) of vc-east, w (vm-301; pw) of vc-west, run twice. */
    static synchronized Plugin data() throws Exception {
        // Built once and reused by every test of the class.
        if (plugin == null) {
            plugin = Plugin.session();
            for (String g : new String[] { "vc-east-0001 e VirtualMachine:vm-101 p1 p2",
                    "vc-east-0001 vmfs Datastore:datastore-13 p3", "vc-west-0002 w VirtualMachine:vm-301 pw" }) {
                // a[0] is the server, a[1] the group suffix, a[2] the entity and a[3] onward the
                // policy suffixes; "vc-east-0001 e VirtualMachine:vm-101 p1 p2" gives policies
                // "{'name':'TAGp1'},{'name':'TAGp2'}".
                String[] a = g.split(" ");
                String policies = "";
                for (int i = 3; i < a.length; i++) {
                    policies += (i > 3 ? "," : "") + "{'name':'" + TAG + a[i] + "'}";
                    // One policy is created per suffix, on the group's server, before the group
                    // that uses it.
                    plugin.post("/policyActions.html", "actionUid", "com.soltevo.scvmUI.policies.createPolicy", "targets",
                            enc2("urn:scv:scvmUI:BackupPolicy:" + a[0] + "/new"), "json", "{'name':'" + TAG + a[i] + "'}");
                }
                String group = "{'name':'" + TAG + a[1] + "','entities':['" + a[2] + "'],'policies':[" + policies + "]}";
                plugin.post("/resourceGroupActions/createProtectionGroup", "actionUid", "x", "vcenterServerUuid", a[0], "json", group);
                for (int run = 0; run < 2; run++) {
                    plugin.post("/resourceGroupActions", "actionUid", "com.soltevo.scvmUI.resourceGroups.resourceGroupRunNow",
                            "targets", enc2("urn:scv:scvmUI:ProtectionGroup:" + a[0] + "/" + TAG + a[1]), "json", group);
                }
            }
        }
        return plugin;
    }

    public static String enc2(String uri) {
        return URLEncoder.encode(URLEncoder.encode(uri, StandardCharsets.UTF_8), StandardCharsets.UTF_8);
    }

    /** The rows (uri, properties by name) of a data query; its totalMatchedObjectCount goes to total. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> query(Plugin plugin, String type, String extra) throws Exception {
        // Single quotes are replaced with double ones after the query is built, so no name or
        // value may contain a quote; only the first result set is read.
        Map<String, Object> set = ((List<Map<String, Object>>) Plugin.map(plugin.data(("{'type':'scvmUI:" + type + "','"
                + "properties':['name','vCenterServer','mccSVM','clusterSVM','policyNames','resume','suspended','policyBased',"
                + "'startTime','unmounted','DeleteBackup','FailedBackup']" + extra + "}").replace('\'', '"'))).get("resultSet")).get(0);
        total = ((Number) set.get("totalMatchedObjectCount")).intValue();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> item : (List<Map<String, Object>>) set.get("items")) {
            // Each row keys every propertyName to its value, beside the object's URI.
            Map<String, Object> row = new HashMap<>(Map.of("uri", item.get("resourceObject")));
            for (Map<String, Object> value : (List<Map<String, Object>>) item.get("properties")) {
                row.put((String) value.get("propertyName"), value.get("value"));
            }
            rows.add(row);
        }
        return rows;
    }

    static Map<String, Object> named(List<Map<String, Object>> rows, String prefix) {
        // The first row whose name starts with prefix; get() throws if there is none.
        return rows.stream().filter(row -> ((String) row.get("name")).startsWith(prefix)).findFirst().get();
    }

    /**
     * The search uses the tag in upper case and still expects all three groups. ANDing two OR
     * blocks must leave only the group whose name holds both texts, and the relation to vm-101
     * must find group e. For backups it checks counting, paging and sorting on one datastore, then
     * that each URI found resolves back to itself.
     */
    @Test
    public void backupObjectsBySearchRelationAndIdentity() throws Exception {
        Plugin plugin = data();
        String rows = ",'maxResultCount':50,'constraint':";
        List<Map<String, Object>> jobs = query(plugin, "BackupJob", rows + String.format(OR, TAG.toUpperCase()));
        assertEquals(List.of(3, 3), List.of(jobs.size(), total));
        Map<String, Object> e = named(jobs, TAG + "e");
        assertEquals(List.of(TAG + "p1 , " + TAG + "p2 ", false, true, true),
                List.of(e.get("policyNames"), e.get("resume"), e.get("suspended"), e.get("policyBased")));
        assertEquals(List.of(named(jobs, TAG + "vmfs")), query(plugin, "BackupJob", rows + "{'conjoiner':'AND','nested':["
                + String.format(OR, TAG) + "," + String.format(OR, "MFS") + "]}"));
        // The related target is "urn:vmomi:" plus a moref plus ":vc-east-0001", for example
        // urn:vmomi:VirtualMachine:vm-101:vc-east-0001.
        String on = "{'relation':'netapp%s','related':{'target':'urn:vmomi:%s:vc-east-0001'}}";
        assertEquals(e, named(query(plugin, "BackupJob", rows + String.format(on, "BackupJobsForVirtualMachine",
                "VirtualMachine:vm-101")), TAG + "e"));

        String ds = ",'constraint':" + String.format(on, "BackupsForDatastore", "Datastore:datastore-13");
        query(plugin, "Backup", ds); // a count only
        // Saved now, since the next query overwrites total.
        int count = total;
        // A page at offset 1 holds one row but must report the same total as the unpaged count.
        assertEquals(List.of(1, count), List.of(query(plugin, "Backup", ",'maxResultCount':1,'offset':1" + ds).size(), total));
        List<Map<String, Object>> backups = query(plugin, "Backup", ",'maxResultCount':50,'sort':'name','descending':true" + ds);
        assertEquals(backups.stream().sorted(Comparator.comparing(row -> (String) row.get("name"), Comparator.reverseOrder()))
                .toList(), backups);
        // a page of a sorted list is a page of all the backups in that order
        assertEquals(backups.subList(backups.size() - 1, backups.size()), query(plugin, "Backup", ",'maxResultCount':1,'sort':'name'" + ds));
        // Backups of group vmfs have names starting with the group name plus "_". startTime must
        // look like "2024-01-02 03:04:05.678 +0100".
        Map<String, Object> failed = named(backups, TAG + "vmfs_");
        assertEquals(List.of(true, true, true, false), List.of(((String) failed.get("startTime")).matches("\\d{4}-\\d\\d-\\d\\d "
                + "[\\d:]{8}\\.\\d{3} [+-]\\d{4}"), failed.get("unmounted"), failed.get("DeleteBackup"), failed.get("FailedBackup")));

        Object policy = query(plugin, "BackupPolicy", rows + String.format(OR, TAG + "pw")).get(0).get("uri");
        // The type is the fourth field of the URI: "urn:scv:scvmUI:BackupJob:..." splits to
        // "BackupJob". Swapping BackupJob for ProtectionGroup must give a URI that resolves as
        // well.
        for (Object uri : List.of(e.get("uri"), failed.get("uri"), policy, ((String) e.get("uri")).replace("BackupJob", "ProtectionGroup"))) {
            assertEquals(uri, query(plugin, ((String) uri).split(":")[3], ",'constraint':{'target':'" + uri + "'}").get(0).get("uri"));
        }
    }

    /**
     * With no maxResultCount a query returns no rows but still a total, which must equal the row
     * count of a full query. Every URI must carry the queried type, so Backup rows are never
     * BackupJob or BackupPolicy rows, and rows of both servers must appear.
     */
    @Test
    public void countsAgreeWithRowsOfAllVCentersAndTypeNamesAreNotConfused() throws Exception {
        Plugin plugin = data();
        for (String type : new String[] { "BackupJob", "BackupPolicy", "Backup" }) {
            assertEquals(type, 0, query(plugin, type, "").size());
            int count = total;
            List<Map<String, Object>> rows = query(plugin, type, ",'maxResultCount':100000");
            assertEquals(type, count, rows.size());
            assertTrue(type, rows.stream().allMatch(row -> ((String) row.get("uri")).startsWith("urn:scv:scvmUI:" + type + ":")));
            assertTrue(type, rows.toString().contains(":vc-east-0001/") && rows.toString().contains(":vc-west-0002/"));
        }
    }
}
