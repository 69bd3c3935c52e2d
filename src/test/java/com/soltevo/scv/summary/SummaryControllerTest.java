/*
 * Exercises the summary controller routes end to end through a plugin session: versions,
 * SnapCenter and email settings, the job monitor, dashboard counts, reports and their CSV, HTML
 * and PDF downloads. Shared helpers create real activity. runGroup makes a policy and a resource
 * group for web-01 and runs it twice. restoreAndMount restores and mounts one of those backups,
 * and at walks a JSON answer key by key. Dashboard counts are compared with a snapshot taken
 * before the activity, so jobs already present do not affect the result. The last two tests check
 * controller rules directly, one on a controller built with a proxy fetcher that answers a fixed
 * job list.
 */
package com.soltevo.scv.summary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soltevo.nvpf.api.model.backup.configuration.Job;
import com.soltevo.nvpf.api.model.backup.configuration.JobListContainer;
import com.soltevo.scv.Plugin;
import com.soltevo.scv.backup.BackupRecoveryFetcher;
import com.soltevo.scv.summary.controllers.SummaryController;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class SummaryControllerTest {

    @Test
    public void versionComesFromTheScvServerOfTheVCenter() throws Exception {
        // The version route takes the vCenter id in the "message" parameter; the logged invoker
        // URL must show a masked sessionId and never the cookie value.
        String log = Plugin.log(() -> assertEquals("4.1.0.standin", Plugin.session().post("/summary/version", "message", "vc-east-0001")));
        assertTrue(log, log.contains("sessionId=***") && !log.contains("52e1c0de")); // the invoker URL is logged without the cookie
    }

    @Test
    public void aRegisteredSnapCenterIsReadBack() throws Exception {
        Plugin plugin = Plugin.session();
        // The SnapCenter registration is stored per vCenter, so the retrieve call below must use
        // the same vcenterServerUuid to find it.
        plugin.post("/summary/registerSnapCenter", "vcenterServerUuid", "vc-west-0002", "server", "sc02.lab.local",
                "port", "8146", "username", "scadmin", "password", "Pa55");
        Map<String, Object> registered = Plugin.map(plugin.post("/summary/retrieveRegisteredSnapCenter",
                "vcenterServerUuid", "vc-west-0002"));
        assertEquals("sc02.lab.local", registered.get("server"));
        assertEquals("8146", registered.get("port"));
        assertEquals(null, registered.get("password")); // the password stays on the server
    }

    // Jobs of the summary, on groups, backups, restores and mounts of unique names
    private static final String EAST = "vc-east-0001", VC = "vcenterServerUuid", WEB01 = "5001a1b2-0000-4000-8000-000000000101",
            S = "/summary/", D = S + "reportsDownloadRequestHandler";

    /** A policy and a group of web-01, both named prefix + a unique number, run twice; answers the name. */
    private static String runGroup(Plugin p, String prefix) throws Exception {
        // The name is unique through nanoTime, and it serves as both policy and group name; pol is
        // the JSON fragment naming that policy, reused by the group creation and by each run.
        String name = prefix + System.nanoTime(), pol = "\"policies\":[{\"name\":\"" + name + "\"}]";
        // The target URNs are written already percent-encoded twice, as the routes expect.
        p.post("/policyActions.html", "actionUid", "com.soltevo.scvmUI.policies.createPolicy", "targets",
                "urn%253Ascv%253AscvmUI%253ABackupPolicy%253A" + EAST + "%252Fx", "json", "{\"name\":\"" + name + "\"}");
        p.post("/resourceGroupActions/createProtectionGroup", "actionUid", "c", VC, EAST, "json",
                "{\"name\":\"" + name + "\",\"entities\":[\"VirtualMachine:vm-101\"]," + pol + "}");
        // Two runs give two completed backup jobs, which the job monitor, dashboard and reports
        // tests count as 2.
        for (int i = 0; i < 2; i++) {
            p.post("/resourceGroupActions", "actionUid", "com.soltevo.scvmUI.resourceGroups.resourceGroupRunNow", "targets",
                    "urn%253Ascv%253AscvmUI%253AProtectionGroup%253A" + EAST + "%252Fx", "json", "{\"name\":\"" + name + "\"," + pol + "}");
        }
        return name;
    }

    /** Restores web-01 from a backup of the group, then mounts that backup on esx-e2. */
    @SuppressWarnings("unchecked")
    private static void restoreAndMount(Plugin p, String group) throws Exception {
        // id ends as the id of the last listed backup whose name starts with the group name; it
        // stays null if none matches, and the restore assertion then fails.
        String id = null;
        for (Map<String, Object> backup : (List<Map<String, Object>>) at(p.get("/backupRecoveryActions/getBackupList",
                "actionUid", "l", VC, EAST, "target", "VirtualMachine:vm-101"), "result")) {
            id = ((String) backup.get("name")).startsWith(group) ? (String) backup.get("id") : id;
        }
        // A successful restore answers JSON containing "result":true; the backup locator list is
        // empty.
        assertTrue(p.post("/backupRecoveryActions/restoreEntity", "actionUid", "r", VC, EAST, "restoreModelJson", "{\"backupId\":\"" + id
                + "\",\"entityUuid\":\"" + WEB01 + "\"}", "backupLocatorJson", "[]").contains("\"result\":true"));
        // The mount uses the same backup id; its answer must contain "success".
        assertTrue(p.post("/backup/mountBackups", "actionUid", "m", VC, EAST, "backupId", id, "datastoreMorefs", "\"Datastore:datastore-11\"",
                "hostName", "HostSystem:host-20", "snapshotLocations", "", "locationsToMount", "\"loc\"").contains("success"));
    }

    @SuppressWarnings("unchecked")
    private static <T> T at(String body, String... keys) {
        Object json = Plugin.json(body);
        for (String key : keys) {
            json = ((Map<String, Object>) json).get(key);
        }
        return (T) json;
    }

    @Test
    public void registeringAnotherSnapCenterWarnsAndABadOneIsRefused() throws Exception {
        Plugin p = Plugin.session();
        // Name/value pairs; index 3 holds the server value, changed in place for each later
        // registration.
        String[] sc = { VC, EAST, "server", "j11-a.lab", "port", "8146", "username", "u", "password", "p" };
        p.post(S + "registerSnapCenter", sc);
        sc[3] = "j11-b.lab";
        // Registering a second server answers a warning that names the server it replaces, both
        // with the port.
        assertEquals("The SnapCenter server j11-b.lab:8146 is registered; it replaces j11-a.lab:8146",
                at(p.post(S + "registerSnapCenter", sc), "warningMessage"));
        sc[3] = "bad host!";
        // An address with a space and '!' is refused with an error message instead of being
        // stored.
        assertEquals("Invalid SnapCenter server address: bad host!", at(p.post(S + "registerSnapCenter", sc), "errorMessage"));
    }

    @Test
    public void emailSettingsAreSetWithAddressesJoinedReadBackAndTested() throws Exception {
        Plugin p = Plugin.session();
        // Index 7 is the emailTo value; "a@j11, b@j11" comes back joined as "a@j11,b@j11", without
        // the space.
        String[] mail = { VC, EAST, "emailServer", "smtp.j11", "emailFrom", "j11@lab", "emailTo", "a@j11, b@j11", "smtpPort", "2525" };
        p.post(S + "setEmailConfiguration", mail);
        Map<String, Object> email = Plugin.map(p.post(S + "getEmailConfiguration", VC, EAST));
        assertEquals("smtp.j11:2525 a@j11,b@j11", email.get("emailServer") + ":" + email.get("smtpPort") + " " + email.get("emailTo"));
        mail[7] = "c@j11";
        // copyOf(mail, 8) drops the smtpPort pair, and the read-back then reports port 25.
        p.post(S + "setEmailConfiguration", Arrays.copyOf(mail, 8)); // no port
        email = Plugin.map(p.post(S + "getEmailConfiguration", VC, EAST));
        assertEquals("25 c@j11", email.get("smtpPort") + " " + email.get("emailTo"));
        // A passing test of the settings answers an empty JSON object; an address without '@'
        // below answers an error message instead.
        assertEquals("{}", p.post(S + "testEmailConfiguration", mail));
        mail[7] = "nobody";
        assertEquals("Invalid email address: nobody", at(p.post(S + "testEmailConfiguration", mail), "errorMessage"));
    }

    @Test
    public void versionsRegistrationGroupsProductAndConfiguration() throws Exception {
        Plugin p = Plugin.session();
        // the route names no vCenter: the first call of a new session goes to the SCV server of one of its vCenters
        Map<?, ?> configuration = at(p.get(S + "getConfiguration", "key", "dashboard.storageGraphInterval"), "result");
        // The configuration value for dashboard.storageGraphInterval must equal what the dedicated
        // storageGraphInterval route answers.
        assertEquals(at(p.get(S + "storageGraphInterval", VC, EAST), "result"), configuration.get("value"));
        assertEquals("4.1.0.standin-sms", p.post(S + "getSMSVersion", "message", EAST));
        assertEquals("localhost", at(p.post(S + "isVSCRegistered", VC, EAST), "vscHostName"));
        // Running a group here makes sure at least one resource group exists before
        // isResourceGroupCreated is asked.
        runGroup(p, "j11-state-");
        assertEquals("true", p.post(S + "isResourceGroupCreated", VC, EAST));
        assertEquals("4.1.0.standin", at(p.get(S + "productDetails", VC, EAST), "result", "version"));
    }

    @Test
    public void addressesAndPrivilegeChecks() throws Exception {
        Plugin p = Plugin.session();
        assertTrue(p.post(S + "getHelpURL", VC, EAST).startsWith("https://support.example/"));
        // The SCV export-logs URL carries the east vCenter's session cookie as sessionId; \d+
        // allows any local port.
        assertTrue(p.post(S + "getSCVExportLogsURL", VC, EAST).matches("https://localhost:\\d+/export-scv-logs\\?sessionId=52e1c0de-east"));
        assertTrue(p.post(S + "getSMSExportLogsURL", VC, "vc-west-0002", "jobId", "7")
                .matches("https://localhost:\\d+/export-sms-job-logs\\?jobId=7&sessionId=52e1c0de-west"));
        for (String check : new String[] { "hasPrivilegeCheck", "hasGuestConfigurePrivilegeCheck", "hasGuestFileRestorePrivilegeCheck" }) {
            // Each privilege check must answer "true" for east and "false" for west, joined with a
            // space; the check name is the assertion message.
            assertEquals(check, "true false", p.post(S + check, VC, EAST) + " " + p.post(S + check, VC, "vc-west-0002"));
        }
    }

    @Test
    public void jobMonitorFiltersAndPagesTheJobsAndDetailsOne() throws Exception {
        Plugin p = Plugin.session();
        String name = runGroup(p, "j11-jobs-");
        // with the keyword: status and type, status, a later start, a start that does not parse (ignored)
        String[][] filters = { { "statusValue", "Completed", "typeValue", "Backup" }, { "statusValue", "Failed", "x", "" },
                { "startTime", "12/31/2099T00:00:00", "x", "" }, { "startTime", "yesterday", "x", "" } };
        List<Object> counts = new ArrayList<>();
        for (String[] f : filters) {
            counts.add(at(p.get(S + "job", VC, EAST, "keyword", name, "displayStart", "0", "displayCount", "9", f[0], f[1], f[2], f[3]), "totalCount"));
        }
        // Numbers parsed from the JSON answers are doubles, hence 2.0 and 0.0.
        assertEquals(Arrays.asList(2.0, 0.0, 0.0, 2.0), counts);
        // displayStart 1 with displayCount 1 returns only the second of the two jobs, whose id is
        // then used for the details call.
        List<Map<String, Object>> page = at(p.get(S + "job", VC, EAST, "keyword", name, "displayStart", "1", "displayCount", "1"), "jobsList");
        Map<String, Object> job = Plugin.map(p.get(S + "jobDetails", VC, EAST, "jobId", (String) page.get(0).get("id")));
        assertEquals(Arrays.asList(1, "Backup of Resource Group '" + name + "' with Policy '" + name + "'", "Completed"),
                Arrays.asList(page.size(), job.get("name"), job.get("status")));
    }

    private static double[] completed(Plugin p) throws Exception {
        // The counts hold completedCount for the resource-group, restore and mount charts, then
        // for an empty selector, in that order.
        double[] counts = new double[4];
        String[] selectors = { "Resource-Group-chart-area", "Restore-chart-area", "MountBackup-chart-area", "" };
        for (int i = 0; i < 4; i++) {
            counts[i] = at(p.get(S + "dashboardChartsData", "numberOfDays", "0", "timeZoneOffset", "0", "forceUpdate", "true",
                    VC, EAST, "selector", selectors[i]), "result", "completedCount");
        }
        return counts;
    }

    @Test
    public void dashboardAfterBackupsRestoresAndMounts() throws Exception {
        Plugin p = Plugin.session();
        double[] before = completed(p);
        restoreAndMount(p, runGroup(p, "j11-dash-"));
        // One group run, restore and mount add 2 backups, 1 restore and 1 mount, and the empty
        // selector rises by 4, their total.
        assertArrayEquals(new double[] { before[0] + 2, before[1] + 1, before[2] + 1, before[3] + 4 }, completed(p), 0);
        Map<String, Double> space = at(p.get(S + "storageGraph", VC, EAST, "days", "1"), "result", "usedSpaceByDate");
        assertTrue(space.values().iterator().next() >= 2 * 2 * 2147483648.0); // today: 2 GiB per disk of each backup
        Map<String, Object> intervals = at(p.get(S + "dashboardConfigurationData", VC, EAST), "result");
        // The two intervals in the dashboard configuration must equal the answers of their own
        // routes.
        assertEquals(intervals.get("protectedVMCountInterval") + " " + intervals.get("storageGraphInterval"), p.get(S
                + "getDashboardProtectedVMCountInterval", VC, EAST) + " " + at(p.get(S + "storageGraphInterval", VC, EAST), "result"));
        // At least one VM is protected over the last seven days once web-01 has backups.
        assertTrue((double) at(p.get(S + "protectionSummary", VC, EAST, "numberOfDays", "7", "resourceType", "VM"), "result", "protectedCount") > 0);
    }

    @Test
    public void reportsOfBackupsRestoresAndProtectionAndTheirDownloads() throws Exception {
        Plugin p = Plugin.session();
        String name = runGroup(p, "j11-rep-");
        restoreAndMount(p, name);
        String backups = p.get(S + "reportsTabChartData", VC, EAST, "type", "backup", "resourceGroupName", name,
                "displayStart", "0", "displayCount", "9");
        // The report counts exactly the two completed backups of this group's two runs.
        assertEquals(2.0, (double) at(backups, "completedBackupJobsCount"), 0);
        // a job shows the start of its backup in 12-hour form with AM or PM
        List<Map<String, String>> reports = at(backups, "backupReportList"), jobs = at(backups, "jobsList");
        // The report's start time and the job list's 12-hour start time with AM or PM must parse
        // to the same instant.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(reports.get(0).get("startTime")),
                new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a").parse(jobs.get(0).get("startTime")));
        for (String type : new String[] { "Restore", "Mount" }) {
            // restoreAndMount made one restore and one mount, and a search by the group name finds
            // each of them.
            assertEquals(type, 1.0, (double) at(p.get(S + "reportsTabChartData", VC, EAST, "type", type, "keyword", name,
                    "displayStart", "0", "displayCount", "9"), "jobListContainer", "totalCount"), 0);
        }
        List<Map<String, Object>> rows = at(p.get(S + "protectionReport", VC, EAST, "vmUuid", WEB01), "result", "vmReportList");
        assertTrue(((String) rows.get(0).get("resourceGroupNames")).contains(name));
        // Index 1 is the reportType value; it is swapped to HTML and then PDF while the rest of
        // the query stays the same.
        String[] download = { "reportType", "CSV", "headers", "Job ID,Status,Name", VC, EAST, "type", "Restore", "keyword", name,
                "displayStart", "0", "displayCount", "9" };
        String[] csv = p.post(D, download).split("\n");
        String id = csv[1].split(",")[0];
        assertTrue(csv[1], csv.length == 2 && csv[1].startsWith(id + ",Completed,\"Restore web-01 from " + name));
        download[1] = "HTML";
        assertTrue(p.post(D, download).contains("<td>Restore web-01 from " + name));
        download[1] = "PDF";
        // A PDF body starts with the "%PDF-" signature.
        assertTrue(p.post(D, download).startsWith("%PDF-"));
    }

    // Rules of the controller

    private static Job job(String status, String start) {
        // The time gets " AM" added, so each start matches the 12-hour form that the controller's
        // date grouping reads.
        Job job = new Job();
        job.setStatus(status);
        job.setStartTime(start + " AM");
        return job;
    }

    @Test
    public void reportsTabChartDataCountsEachStatusAndEachStatusPerStartDate() throws Exception {
        JobListContainer jobs = new JobListContainer();
        // Six entries, one of them null: the expected counts are 2 completed, 1 failed, 1 warning
        // and 1 running, so the null entry is skipped and not counted.
        jobs.setJobsList(Arrays.asList(job("Completed", "12/01/2026 10:00:00"), job("Failed", "12/01/2026 11:00:00"), null,
                job("Completed", "12/02/2026 09:00:00"), job("Warning", "12/02/2026 01:00:00"), job("Running", "12/03/2026 08:00:00")));
        // The proxy answers the same JobListContainer for every method called on the fetcher; the
        // other three constructor arguments are null, so this call must not use them.
        Map<String, Object> report = new SummaryController(null, null, (BackupRecoveryFetcher) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] { BackupRecoveryFetcher.class }, (o, m, args) -> jobs), null)
                .getReportsTabChartData(EAST, null, "Restore", null, null, null, 0, 9, "", "", "");
        assertEquals(Arrays.asList(2, 1, 1, 1), Arrays.asList(report.get("completedBackupJobsCount"), report.get("failedBackupJobsCount"),
                report.get("warningBackupJobsCount"), report.get("runningBackupJobsCount")));
        // every status has every start date, counting only its own jobs
        assertEquals(Map.of("Completed", Map.of("12-01-2026", 1, "12-02-2026", 1, "12-03-2026", 0),
                "Failed", Map.of("12-01-2026", 1, "12-02-2026", 0, "12-03-2026", 0),
                "Warning", Map.of("12-01-2026", 0, "12-02-2026", 1, "12-03-2026", 0),
                "Running", Map.of("12-01-2026", 0, "12-02-2026", 0, "12-03-2026", 1)), report.get("countAsperDate"));
    }

    @Test
    public void downloadedReportsEscapeHtmlAndAnEmptyOneHasItsHeaders() throws Exception {
        Plugin p = Plugin.session();
        // Data rows are separated by "<>" and use CSV quoting with doubled quotes. The expected
        // HTML escapes <, > and &, and turns each doubled quote into a single quote written as
        // &#39;.
        String html = p.post(D, "reportType", "HTML", "headers", "\"Name\",\"<Status>\"",
                "data", "\"x<y\",\"say \"\"hi\"\" & go\"<>\"r2\",\"b\"");
        assertTrue(html, html.endsWith("<tr><th>Name</th><th>&lt;Status&gt;</th></tr><tr><td>x&lt;y</td><td>say &#39;hi&#39; &amp; go"
                + "</td></tr><tr><td>r2</td><td>b</td></tr></table></body></html>"));
        // A keyword that matches no job still yields a table with the header row.
        assertTrue(p.post(D, "reportType", "HTML", "headers", "Job ID,Status", VC, EAST, "type",
                "Restore", "keyword", "j11-no-job", "displayStart", "0", "displayCount", "9").contains("<tr><th>Job ID</th><th>Status</th></tr>"));
    }
}
