/*
 * Covers the guest file restore endpoints: run-as accounts, proxy VMs, attaching backup disks to a
 * guest, session update, extend and end, browsing, location checks, restores and guest credential
 * checks. The first call to backup() makes one backup of web-01 and db-01 by creating a policy and
 * a group and running it once. Its id is cached in a static field that every attach reuses, and a
 * Linux session on db-01 is cached the same way. Each call goes through with, which adds the
 * action id and vCenter, and attach finds the new session by matching its drive list against the
 * attach answer.
 */
package com.soltevo.scv.sfr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.soltevo.scv.Plugin;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import org.junit.Test;

@SuppressWarnings("unchecked")
public class SingleFileRestoreActionsControllerTest {
    private static final String SFR = "/singleFileRestoreActions/";
    private static final String VC = "vc-east-0001";
    /**
     * Instance UUIDs of four test VMs, sharing one prefix and differing only in their last three
     * digits.
     */
    private static final String UUID_ = "5001a1b2-0000-4000-8000-000000000", WEB = UUID_ + "101", DB = UUID_ + "102",
            APP = UUID_ + "103", PROXY = UUID_ + "104";
    /**
     * A random six-character tag keeps the names made by this class apart across runs.
     */
    private static final String ID = UUID.randomUUID().toString().substring(0, 6);
    /**
     * Filled by backup() on first use and then reused by every test. Being static, the backup is
     * made once per class load.
     */
    private static String backupId;
    /**
     * Id of the Linux session cached by linuxSession().
     */
    private static String linuxSession;

    private static Map<String, Object> post(Plugin p, String action, String... params) throws Exception {
        return Plugin.map(p.post(SFR + action, with(params)));
    }

    private static Map<String, Object> get(Plugin p, String action, String... params) throws Exception {
        return Plugin.map(p.get(SFR + action, with(params)));
    }

    /**
     * Puts actionUid and vcenterServerUuid before the caller's pairs, so every request names the
     * same vCenter.
     */
    private static String[] with(String... params) {
        List<String> all = new ArrayList<>(List.of("actionUid", "j9", "vcenterServerUuid", VC));
        all.addAll(List.of(params));
        return all.toArray(new String[0]);
    }

    /** A backup of web-01 and db-01, made by running a new resource group once. */
    private static synchronized String backup() throws Exception {
        if (backupId == null) {
            Plugin p = Plugin.session();
            String group = "j9-rg-" + ID, policies = "\"policies\":[{\"name\":\"j9-pol-" + ID + "\"}]}";
            p.post("/policyActions.html", "actionUid", "com.soltevo.scvmUI.policies.createPolicy",
                    "targets", "urn:scv:scvmUI:BackupPolicy:" + VC + "/x", "json", "{\"name\":\"j9-pol-" + ID + "\",\"count\":2}");
            p.post("/resourceGroupActions/createProtectionGroup", "actionUid", "c", "vcenterServerUuid", VC, "json",
                    "{\"name\":\"" + group + "\",\"entities\":[\"VirtualMachine:vm-101\",\"VirtualMachine:vm-102\"]," + policies);
            // The group URN is encoded twice before it goes out as the target.
            String target = URLEncoder.encode(URLEncoder.encode("urn:scv:scvmUI:ProtectionGroup:" + VC + "/" + group,
                    StandardCharsets.UTF_8), StandardCharsets.UTF_8);
            p.post("/resourceGroupActions", "actionUid", "com.soltevo.scvmUI.resourceGroups.resourceGroupRunNow",
                    "targets", target, "json", "{\"name\":\"" + group + "\"," + policies);
            // Scans vm-101's backups for one whose group name matches. If several match, the last
            // one listed wins.
            for (Object b : (List<?>) Plugin.map(p.get("/backupRecoveryActions/getBackupList", "actionUid", "l",
                    "vcenterServerUuid", VC, "target", "VirtualMachine:vm-101")).get("result")) {
                if (group.equals(((Map<?, ?>) b).get("resourceGroupName"))) {
                    backupId = (String) ((Map<?, ?>) b).get("id");
                }
            }
        }
        return backupId;
    }

    /** Attaches, then answers the session whose drives are the answered ones. */
    private static Map<String, Object> attach(Plugin p, String source, String guest, String runAs, String disk)
            throws Exception {
        // The result is the attached drives as one comma-joined string, and the lookup below uses
        // it to find the matching session.
        String drives = (String) post(p, "attachVmdksToGuestSystem", "backupId", backup(), "sourceVMInstanceUuid", source,
                "proxyVMInstanceUuid", guest, "runAs", runAs, "diskPath", disk, "jsonBackupLocator", "{}",
                "emailFrom", "scv@lab.local", "emailTo", "a@lab.local, b@lab.local", "emailServer", "smtp",
                "emailSubject", "sfr", "manualFileSelection", "true").get("result");
        // Each session's drive list is joined with commas, so drives d1 and d2 give d1,d2, and
        // compared with the attach answer. Null comes back if none matches.
        return session(p, s -> String.join(",", (List<String>) s.get("drives")).equals(drives));
    }

    /**
     * Walks the session list and answers the first match or null; the tests use null to check that
     * a session has ended.
     */
    private static Map<String, Object> session(Plugin p, Predicate<Map<String, Object>> which) throws Exception {
        for (Object s : (List<?>) get(p, "getSFRSessionList").get("result")) {
            if (which.test((Map<String, Object>) s)) {
                return (Map<String, Object>) s;
            }
        }
        return null;
    }

    private static Map<String, Object> session(Plugin p, String id) throws Exception {
        return session(p, s -> id.equals(s.get("id")));
    }

    private static Map<String, Object> restore(Plugin p, String id, String files, String dirs, String location,
            String detach) throws Exception {
        // Sends an empty guest user and password and forceWrite false. The detach argument decides
        // whether the session ends with the restore.
        return post(p, "restoreFiles", "sfrSession", id, "sourceFiles", files, "sourceDirectories", dirs,
                "restoreLocation", location, "userName", "", "password", "", "forceWrite", "false", "detachDisk", detach);
    }

    private static String account(Plugin p, String name, String user) throws Exception {
        // Backslashes in the user name are doubled so the JSON string keeps them: LAB\j9ws is sent
        // as LAB\\j9ws. The create answer is not checked.
        post(p, "createRunAsAccount", "authJson", "{\"name\":\"" + name + "\",\"userName\":\"" + user.replace("\\", "\\\\")
                + "\",\"password\":\"pw\"}");
        return name;
    }

    /** A session of db-01's disks attached to db-01 itself. */
    private static synchronized String linuxSession(Plugin p) throws Exception {
        if (linuxSession == null) {
            // An empty proxy and disk path attach db-01's disks to db-01, with a fresh Linux
            // account as run-as.
            linuxSession = (String) attach(p, DB, "", account(p, "j9-lx-" + ID, "j9lx" + ID), "").get("id");
        }
        return linuxSession;
    }

    /**
     * Lists up to ten jobs from the job summary that match the keyword; tests use it to find a
     * restore's job by its location.
     */
    private static List<Map<String, Object>> jobs(Plugin p, String keyword) throws Exception {
        return (List<Map<String, Object>>) Plugin.map(p.get("/summary/job", "vcenterServerUuid", VC, "displayStart", "0",
                "displayCount", "10", "keyword", keyword)).get("jobsList");
    }

    @Test
    public void runAsAccountIsCreatedModifiedListedAndDeleted() throws Exception {
        Plugin p = Plugin.session();
        String name = "j9-ra-" + ID;
        // The account is made, then changed to user u2 with an empty password.
        assertEquals(true, post(p, "createRunAsAccount", "authJson",
                "{\"name\":\"" + name + "\",\"userName\":\"u1\",\"password\":\"p1\"}").get("result"));
        assertEquals(true, post(p, "modifyRunAsAccount", "authJson",
                "{\"name\":\"" + name + "\",\"userName\":\"u2\",\"password\":\"\"}").get("result"));
        // The listing shows the new user and a null password.
        assertTrue(p.get(SFR + "getAllRunAsAccount", "vcenterServerUuid", VC)
                .contains("{\"name\":\"" + name + "\",\"userName\":\"u2\",\"password\":null}"));
        assertEquals(true, post(p, "deleteRunAsAccount", "runAsName", name).get("result"));
        // A second delete of the same name fails with a message that names it.
        assertEquals("No run-as account " + name, post(p, "deleteRunAsAccount", "runAsName", name).get("errorMessage"));
    }

    @Test
    public void proxyVmIsCreatedModifiedListedAndDeleted() throws Exception {
        Plugin p = Plugin.session();
        String runAs = account(p, "j9-px-" + ID, "j9px" + ID);
        assertEquals(true, post(p, "createProxyVM", "proxyVMJson", "{\"vmUuid\":\"" + APP + "\",\"name\":\"j9-p\"}").get("result"));
        assertEquals(true, post(p, "modifyProxyVM", "proxyVMJson",
                "{\"vmUuid\":\"" + APP + "\",\"name\":\"j9-p2\",\"runAsName\":\"" + runAs + "\"}").get("result"));
        // The listing holds the new name, the run-as account and guestOs linux for the app VM.
        assertTrue(p.get(SFR + "getProxyVM", "vcenterServerUuid", VC).contains("{\"vmUuid\":\"" + APP
                + "\",\"name\":\"j9-p2\",\"runAsName\":\"" + runAs + "\",\"guestOs\":\"linux\"}"));
        assertEquals(true, post(p, "deleteProxyVM", "vmUuid", APP).get("result"));
        // After the delete, the VM's UUID is gone from the listing.
        assertFalse(p.get(SFR + "getProxyVM", "vcenterServerUuid", VC).contains(APP));
    }

    @Test
    public void backupDiskIsAttachedAndItsSessionUpdatedExtendedAndEnded() throws Exception {
        Plugin p = Plugin.session();
        String runAs = account(p, "j9-ws-" + ID, "LAB\\j9ws");
        // Attaches web-01's second disk through the proxy VM, running as win-admin.
        Map<String, Object> s = attach(p, WEB, PROXY, "win-admin", "web-01/web-01_1.vmdk");
        // The recipient list is stored without the space after the comma.
        assertEquals("a@lab.local,b@lab.local", s.get("emailTo"));
        String id = (String) s.get("id");
        // The update swaps the run-as account and turns manual file selection off.
        assertEquals(true, post(p, "updateSFRSession", "sfrSessionJson", "{\"id\":\"" + id + "\",\"runAsName\":\"" + runAs
                + "\",\"manualFileSelection\":false}").get("result"));
        assertEquals(true, post(p, "extendSfrSession", "sfrSessionID", id).get("result"));
        Map<String, Object> updated = session(p, id);
        assertEquals(runAs, updated.get("runAsName"));
        assertEquals(false, updated.get("manualFileSelection"));
        // Extending the session changes its expiry time.
        assertFalse(s.get("expiryTime").equals(updated.get("expiryTime")));
        assertEquals(true, post(p, "endSfrSession", "sfrSessionID", id).get("result"));
        // An ended session is no longer listed.
        assertNull(session(p, id));
    }

    @Test
    public void filesAreBrowsedAndRestoredToAValidatedLocation() throws Exception {
        Plugin p = Plugin.session();
        Map<String, Object> s = attach(p, WEB, PROXY, "win-admin", "web-01/web-01.vmdk");
        String id = (String) s.get("id"), drive = ((List<String>) s.get("drives")).get(0);
        String logs = drive + "inetpub\\logs\\LogFiles\\W3SVC1";
        // The parent path is URL-encoded because it carries backslashes. Browsing starts at index
        // 1 under the pattern ex0[1-4], and the expected page runs from u_ex02 to u_ex04.
        List<Map<String, Object>> page = (List<Map<String, Object>>) get(p, "browseFiles", "sfrSession", id, "diskPath", drive,
                "parentDirectory", URLEncoder.encode(logs, StandardCharsets.UTF_8), "startIndex", "1",
                "patternfilter", "ex0[1-4]").get("result");
        assertEquals(List.of("u_ex02.log", "u_ex03.log", "u_ex04.log"), page.stream().map(f -> f.get("name")).toList());
        String location = "C:\\j9-" + ID;
        // The location check is given an empty user and password.
        assertEquals(true, get(p, "validateRestoreLocation", "sfrSession", id, "restoreLocation", location,
                "userName", "", "password", "").get("result"));
        // A location on the attached, read-only drive is refused and nothing is restored.
        String refused = drive + "j9-" + ID;
        // The refusal mentions read-only.
        assertTrue(((String) restore(p, id, drive + "Windows\\win.ini", "", refused, "false").get("errorMessage"))
                .contains("read-only"));
        // No job is logged for the refused location.
        assertTrue(jobs(p, refused).isEmpty());
        // Restores one file plus the logs folder with detach true. The job then counts 13 files,
        // the one file and what the folder holds, and the session is gone afterwards.
        assertEquals(true, restore(p, id, drive + "Windows\\win.ini", logs, location, "true").get("result"));
        List<Map<String, Object>> jobs = jobs(p, location);
        assertEquals("Completed", jobs.get(0).get("status"));
        assertTrue(((String) jobs.get(0).get("name")).startsWith("Guest File Restore of 13 file(s) of web-01"));
        assertNull(session(p, id));
    }

    @Test
    public void guestCredentialsAndOsAreChecked() throws Exception {
        Plugin p = Plugin.session();
        String lx = account(p, "j9-gc-" + ID, "j9gc" + ID);
        // The Linux account passes on db-01 and is refused on web-01.
        assertEquals(true, post(p, "validateGuestCredentials", "runAsName", lx, "vmInstanceUuid", DB).get("result"));
        assertTrue(post(p, "validateGuestCredentials", "runAsName", lx, "vmInstanceUuid", WEB).containsKey("errorMessage"));
        assertEquals(true, post(p, "validateGuestCredentialsUsingUserName", "userName", "j9gc" + ID, "password", "pw",
                "vmInstanceUuid", DB).get("result"));
        // A wrong password answers an error starting with Logon failure.
        assertTrue(((String) post(p, "validateGuestCredentialsUsingUserName", "userName", "j9gc" + ID, "password", "bad",
                "vmInstanceUuid", DB).get("errorMessage")).startsWith("Logon failure"));
        assertEquals("windows", get(p, "checkGuestOS", "moref", "VirtualMachine:vm-101").get("result"));
        assertEquals("linux", get(p, "checkGuestOS", "moref", "VirtualMachine:vm-102").get("result"));
    }

    @Test
    public void restoreSplitsFilesAndFoldersOnTheSeparator() throws Exception {
        Plugin p = Plugin.session();
        String id = linuxSession(p);
        String root = ((List<String>) session(p, id).get("drives")).get(0);
        String location = "/tmp/j9-" + ID;
        // Each list joins its paths with <>. Two files and two folders give a job of 5 files.
        assertEquals(true, restore(p, id, root + "/etc/hosts<>" + root + "/etc/fstab",
                root + "/home/admin<>" + root + "/etc/ssh", location, "false").get("result"));
        assertTrue(((String) jobs(p, location).get(0).get("name")).startsWith("Guest File Restore of 5 file(s)"));
        // Paths in sourceFiles go as files, so a folder there is refused.
        assertEquals(root + "/etc is a Directory, not a File",
                restore(p, id, root + "/etc", "", location + "b", "false").get("errorMessage"));
    }

    @Test
    public void browseDefaultsToAllEntriesOfTheRootAndRejectsABadStartIndex() throws Exception {
        Plugin p = Plugin.session();
        String id = linuxSession(p);
        String root = ((List<String>) session(p, id).get("drives")).get(0);
        // An empty parent and pattern with index 0 list the whole root: etc, home and var.
        List<Map<String, Object>> top = (List<Map<String, Object>>) get(p, "browseFiles", "sfrSession", id, "diskPath", root,
                "parentDirectory", "", "startIndex", "0", "patternfilter", "").get("result");
        assertEquals(List.of("etc", "home", "var"), top.stream().map(f -> f.get("name")).toList());
        // A non-numeric startIndex answers the number parse message for the text x.
        assertEquals("For input string: \"x\"", get(p, "browseFiles", "sfrSession", id, "diskPath", root,
                "parentDirectory", "", "startIndex", "x", "patternfilter", "").get("errorMessage"));
    }
}
