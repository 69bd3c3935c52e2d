// Stand-in for the SCV server (see the class comment).
package standin.scvserver;

import com.soltevo.nvpf.api.model.ApiException;
import com.soltevo.nvpf.api.model.backup.BackupLocations;
import com.soltevo.nvpf.api.model.backup.configuration.Auth;
import com.soltevo.nvpf.api.model.backup.configuration.EmailConfiguration;
import com.soltevo.nvpf.api.model.backup.configuration.ProxyVM;
import com.soltevo.nvpf.api.model.guestsystem.GuestFile;
import com.soltevo.nvpf.api.model.guestsystem.SFRSession;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Stand-in for the SCV server: part of its API services, on the server's state. Guest file restore:
 * run-as accounts (ScvState.runAsAccounts), proxy VMs, SFR sessions (disks of a backup attached to a
 * guest, each disk with a small file tree derived from its VM and index), restores of files out of
 * them, and the guest checks.
 */
public class GuestPart {
    private static final String RESTORE_PRIVILEGE = "netappSCV.Guest.RestoreFile";
    private static final String CONFIGURE_PRIVILEGE = "netappSCV.Guest.Configure";
    private static final long SESSION_MILLIS = 24L * 60 * 60 * 1000;
    /** Entries per browse page; startIndex pages through them. */
    private static final int PAGE = 10;

    private final ScvState state;
    private final List<Proxy> proxies = new CopyOnWriteArrayList<>();
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    /** Paths restored so far per guest VM uuid ("unc" for shares); lower case for Windows. */
    private final Map<String, Set<String>> restored = new ConcurrentHashMap<>();

    private static class Proxy {
        ProxyVM vm;
        String vcenter;
    }

    private static class Session {
        SFRSession model;
        String vcenter;
        Date expiry;
        /** Every file and directory on the attached drives. */
        List<GuestFile> files = new ArrayList<>();
    }

    public GuestPart(ScvState state) {
        this.state = state;
    }

    // Run-as accounts

    public List<Auth> getRunAsAccount(String runAsName) throws ApiException {
        state.requestVcenter();
        List<Auth> result = new ArrayList<>();
        for (ScvState.Account account : state.runAsAccounts) {
            if (blank(runAsName) || account.name.equals(runAsName)) {
                Auth auth = new Auth();  // the password stays on the server
                auth.setName(account.name);
                auth.setUserName(account.userName);
                result.add(auth);
            }
        }
        if (!blank(runAsName) && result.isEmpty()) {
            throw new ApiException("No run-as account " + runAsName);
        }
        return result;
    }

    public void createRunAsAccount(Auth auth) throws ApiException {
        privilege(state.requestVcenter(), CONFIGURE_PRIVILEGE);
        if (auth == null || blank(auth.getName()) || blank(auth.getUserName()) || blank(auth.getPassword())) {
            throw new ApiException("A run-as account needs a name, a user name and a password");
        }
        synchronized (state.runAsAccounts) {
            if (findAccount(auth.getName()) != null) {
                throw new ApiException("A run-as account named " + auth.getName() + " exists already");
            }
            ScvState.Account account = new ScvState.Account();
            account.name = auth.getName();
            account.userName = auth.getUserName();
            account.password = auth.getPassword();
            state.runAsAccounts.add(account);
        }
    }

    public void modifyRunAsAccount(Auth auth) throws ApiException {
        privilege(state.requestVcenter(), CONFIGURE_PRIVILEGE);
        if (auth == null) {
            throw new ApiException("No run-as account given");
        }
        ScvState.Account account = account(auth.getName());
        if (!blank(auth.getUserName())) {
            account.userName = auth.getUserName();
        }
        if (!blank(auth.getPassword())) {  // an empty password keeps the old one
            account.password = auth.getPassword();
        }
    }

    public void deleteRunAsAccount(String runAsName) throws ApiException {
        privilege(state.requestVcenter(), CONFIGURE_PRIVILEGE);
        ScvState.Account account = account(runAsName);
        for (Proxy proxy : proxies) {
            if (account.name.equals(proxy.vm.getRunAsName())) {
                throw new ApiException("Run-as account " + runAsName + " is used by proxy VM " + proxy.vm.getName());
            }
        }
        for (Session session : sessions) {
            if (account.name.equals(session.model.getRunAsName())) {
                throw new ApiException("Run-as account " + runAsName + " is used by SFR session " + session.model.getId());
            }
        }
        synchronized (state.runAsAccounts) {
            state.runAsAccounts.remove(account);
        }
    }

    // Proxy VMs

    public List<ProxyVM> getProxyVM(String vmUuid, String sessionId) throws ApiException {
        String vcenter = state.vcenterOf(sessionId).guid;
        List<ProxyVM> result = new ArrayList<>();
        for (Proxy proxy : proxies) {
            if (proxy.vcenter.equals(vcenter) && (blank(vmUuid) || proxy.vm.getVmUuid().equals(vmUuid))) {
                result.add(proxy.vm);
            }
        }
        return result;
    }

    public void createProxyVM(ProxyVM proxyVM, String sessionId) throws ApiException {
        String vcenter = state.vcenterOf(sessionId).guid;
        privilege(vcenter, CONFIGURE_PRIVILEGE);
        if (proxyVM == null || blank(proxyVM.getVmUuid())) {
            throw new ApiException("A proxy VM needs the uuid of its VM");
        }
        ScvState.InventoryObject vm = vm(proxyVM.getVmUuid(), vcenter);
        for (Proxy proxy : proxies) {
            if (proxy.vm.getVmUuid().equals(vm.uuid)) {
                throw new ApiException("VM " + vm.name + " is a proxy VM already");
            }
        }
        Proxy proxy = new Proxy();
        proxy.vcenter = vcenter;
        proxy.vm = new ProxyVM();
        proxy.vm.setVmUuid(vm.uuid);
        proxy.vm.setGuestOs(vm.guestOs);
        proxy.vm.setName(blank(proxyVM.getName()) ? vm.name : proxyVM.getName());
        setProxyRunAs(proxy.vm, proxyVM.getRunAsName(), vm);
        proxies.add(proxy);
    }

    public void modifyProxyVM(ProxyVM proxyVM, String sessionId) throws ApiException {
        String vcenter = state.vcenterOf(sessionId).guid;
        privilege(vcenter, CONFIGURE_PRIVILEGE);
        if (proxyVM == null) {
            throw new ApiException("No proxy VM given");
        }
        Proxy proxy = proxy(proxyVM.getVmUuid(), vcenter);
        if (!blank(proxyVM.getName())) {
            proxy.vm.setName(proxyVM.getName());
        }
        setProxyRunAs(proxy.vm, proxyVM.getRunAsName(), vm(proxy.vm.getVmUuid(), vcenter));
    }

    public void deleteProxyVM(String vmUuid) throws ApiException {
        String vcenter = state.requestVcenter();
        privilege(vcenter, CONFIGURE_PRIVILEGE);
        Proxy proxy = proxy(vmUuid, vcenter);
        for (Session session : sessions) {
            if (proxy.vm.getVmUuid().equals(session.model.getGuestVmUuid())) {
                throw new ApiException("Proxy VM " + proxy.vm.getName() + " is the guest of SFR session "
                        + session.model.getId());
            }
        }
        proxies.remove(proxy);
    }

    // Guest checks

    public String checkGuestOS(String sessionId, String moref) throws ApiException {
        return vm(moref, state.vcenterOf(sessionId).guid).guestOs;
    }

    public void validateGuestCredentials(String runAsName, String vmInstanceUuid, String sessionId)
            throws ApiException {
        ScvState.InventoryObject vm = vm(vmInstanceUuid, state.vcenterOf(sessionId).guid);
        checkLogon(account(runAsName).userName, vm);
    }

    public void validateGuestCredential(String userName, String password, String vmInstanceUuid, String sessionId)
            throws ApiException {
        logon(userName, password, vm(vmInstanceUuid, state.vcenterOf(sessionId).guid));
    }

    // SFR sessions

    public String createSfrSession() throws ApiException {
        Session session = newSession(state.requestVcenter());
        session.model.setStatus("Created");
        sessions.add(session);
        return session.model.getId();
    }

    /** Attaches the disk (all disks when diskPath is empty) to the guest; answers the new drive(s). */
    public String attachVmdksToGuestSystem(String sessionId, String backupId, String sourceVMInstanceUuid,
            String proxyVMInstanceUuid, String runAs, String diskPath, BackupLocations backupLocator,
            EmailConfiguration emailConfiguration, boolean manualFileSelection) throws ApiException {
        String vcenter = state.vcenterOf(sessionId).guid;
        privilege(vcenter, RESTORE_PRIVILEGE);
        ScvState.BackupRecord backup = state.backup(backupId);
        if (!vcenter.equals(backup.vcenter)) {
            throw new ApiException("No backup " + backupId + " in vCenter " + vcenter);
        }
        if ("Failed".equals(backup.backup.getStatus())) {
            throw new ApiException("Backup " + backup.backup.getName() + " failed and holds no disks");
        }
        ScvState.InventoryObject source = vm(sourceVMInstanceUuid, vcenter);
        if (!backup.vms.contains(source.moref) && !backup.vms.contains(source.uuid)) {
            throw new ApiException("Backup " + backup.backup.getName() + " holds no VM " + source.name);
        }
        ScvState.InventoryObject guest = blank(proxyVMInstanceUuid) ? source : vm(proxyVMInstanceUuid, vcenter);
        if (guest.guestOs == null || !guest.guestOs.equals(source.guestOs)) {
            throw new ApiException("The " + guest.guestOs + " guest " + guest.name + " cannot read the disks of the "
                    + source.guestOs + " VM " + source.name);
        }
        String runAsName = runAs;
        if (blank(runAsName)) {
            for (Proxy proxy : proxies) {
                if (proxy.vm.getVmUuid().equals(guest.uuid)) {
                    runAsName = proxy.vm.getRunAsName();
                }
            }
        }
        if (blank(runAsName)) {
            throw new ApiException("A run-as account is needed to log on to guest " + guest.name);
        }
        checkLogon(account(runAsName).userName, guest);

        List<Integer> disks = new ArrayList<>();
        for (int i = 0; i < source.disks.size(); i++) {
            String disk = source.disks.get(i);
            if (blank(diskPath) ? inBackup(disk, backup) : disk.equals(diskPath) || disk.endsWith("] " + diskPath)
                    || disk.endsWith("/" + diskPath)) {
                disks.add(i);
            }
        }
        if (disks.isEmpty()) {
            throw new ApiException("Backup " + backup.backup.getName() + " holds no disk "
                    + (blank(diskPath) ? "" : diskPath + " ") + "of VM " + source.name);
        }
        for (int i : disks) {
            if (!inBackup(source.disks.get(i), backup)) {
                throw new ApiException("Disk " + source.disks.get(i) + " is not on a datastore of backup "
                        + backup.backup.getName());
            }
            for (Session other : sessions) {
                if (guest.uuid.equals(other.model.getGuestVmUuid()) && backup.backup.getId().equals(other.model.getBackupId())
                        && other.model.getDiskPaths().contains(source.disks.get(i))) {
                    throw new ApiException("Disk " + source.disks.get(i) + " of backup " + backup.backup.getName()
                            + " is attached to " + guest.name + " already, in SFR session " + other.model.getId());
                }
            }
        }

        Session session = newSession(vcenter);
        SFRSession model = session.model;
        model.setStatus("Attached");
        model.setBackupId(backup.backup.getId());
        model.setBackupName(backup.backup.getName());
        model.setSourceVmUuid(source.uuid);
        model.setSourceVmName(source.name);
        model.setGuestVmUuid(guest.uuid);
        model.setGuestVmName(guest.name);
        model.setGuestOs(guest.guestOs);
        model.setRunAsName(runAsName);
        model.setManualFileSelection(manualFileSelection);
        if (emailConfiguration != null && emailConfiguration.getAddresses() != null) {
            model.setEmailTo(String.join(",", emailConfiguration.getAddresses()));
        }
        Date taken = backup.backup.getStartTime() != null ? backup.backup.getStartTime() : new Date();
        for (int i : disks) {
            String drive = nextDrive(guest, model);
            model.getDiskPaths().add(source.disks.get(i));
            model.getDrives().add(drive);
            session.files.addAll(tree(source, i, drive, taken));
        }
        sessions.add(session);
        state.addJob("Attach", "Attach " + disks.size() + " disk(s) of " + source.name + " from backup "
                + backup.backup.getName() + " to guest " + guest.name + " (SFR session " + model.getId() + ")",
                vcenter, "Completed", null);
        return String.join(",", model.getDrives());
    }

    public List<SFRSession> getSFRSessionList(String sessionId) throws ApiException {
        String vcenter = state.vcenterOf(sessionId).guid;
        expire();
        List<SFRSession> result = new ArrayList<>();
        for (Session session : sessions) {
            if (session.vcenter.equals(vcenter)) {
                result.add(session.model);
            }
        }
        return result;
    }

    /** Changes what the user may change: the run-as account, manual file selection, notified addresses. */
    public void updateSFRSession(SFRSession sfrSession) throws ApiException {
        String vcenter = state.requestVcenter();
        if (sfrSession == null) {
            throw new ApiException("No SFR session given");
        }
        Session session = session(sfrSession.getId(), vcenter);
        if (!blank(sfrSession.getRunAsName()) && session.model.getGuestVmUuid() != null) {
            checkLogon(account(sfrSession.getRunAsName()).userName, vm(session.model.getGuestVmUuid(), vcenter));
            session.model.setRunAsName(sfrSession.getRunAsName());
        }
        session.model.setManualFileSelection(sfrSession.isManualFileSelection());
        if (sfrSession.getEmailTo() != null) {
            session.model.setEmailTo(sfrSession.getEmailTo());
        }
    }

    public void extendSfrSession(String sessionId, String sfrSessionId) throws ApiException {
        Session session = session(sfrSessionId, state.vcenterOf(sessionId).guid);
        session.expiry = new Date(session.expiry.getTime() + SESSION_MILLIS);
        session.model.setExpiryTime(format(session.expiry));
    }

    public void endSfrSession(String sessionId, String sfrSessionId) throws ApiException {
        end(session(sfrSessionId, state.vcenterOf(sessionId).guid), "ended");
    }

    // Browse and restore

    /** One page of the entries of parentDirectory (the drive's root when empty) whose names match pattern. */
    public List<GuestFile> browseFiles(String sfrSession, String diskPath, String parentDirectory, String sessionId,
            int startIndex, String pattern) throws ApiException {
        Session session = session(sfrSession, state.vcenterOf(sessionId).guid);
        if (session.model.getDrives().isEmpty()) {
            throw new ApiException("SFR session " + sfrSession + " has no disk attached");
        }
        String root = trim(drive(session, diskPath, parentDirectory));
        String parent = blank(parentDirectory) ? root : trim(parentDirectory);
        if (!same(session, parent, root)) {
            GuestFile directory = entry(session, parent);
            if (directory == null || !"Directory".equals(directory.getType()) || !startsWith(session, parent, root)) {
                throw new ApiException("No directory " + parentDirectory + " on " + root);
            }
        }
        Pattern regex = pattern(pattern);
        String sep = sep(session);
        List<GuestFile> children = new ArrayList<>();
        for (GuestFile file : session.files) {
            String path = file.getPath();
            if (same(session, path.substring(0, path.lastIndexOf(sep)), parent) && regex.matcher(file.getName()).find()) {
                children.add(file);
            }
        }
        children.sort(Comparator.comparing((GuestFile file) -> "File".equals(file.getType()))
                .thenComparing(file -> file.getName().toLowerCase()));
        if (startIndex < 0) {
            throw new ApiException("Invalid start index " + startIndex);
        }
        int from = Math.min(startIndex, children.size());
        return new ArrayList<>(children.subList(from, Math.min(from + PAGE, children.size())));
    }

    public void validateRestoreLocation(String sessionId, String sfrSession, String restoreLocation, String username,
            String password) throws ApiException {
        checkLocation(session(sfrSession, state.vcenterOf(sessionId).guid), restoreLocation, username, password);
    }

    public void restoreFiles(String sessionId, String sfrSession, List<GuestFile> sourceFiles, String restoreLocation,
            String username, String password, Boolean forceWrite, Boolean disconnectSessionOnRestore)
            throws ApiException {
        String vcenter = state.vcenterOf(sessionId).guid;
        privilege(vcenter, RESTORE_PRIVILEGE);
        Session session = session(sfrSession, vcenter);
        checkLocation(session, restoreLocation, username, password);
        if (sourceFiles == null || sourceFiles.isEmpty()) {
            throw new ApiException("No file or folder to restore");
        }
        String sep = sep(session);
        String target = trim(restoreLocation);
        Map<String, String> targets = new LinkedHashMap<>();  // restored path -> source path
        for (GuestFile source : sourceFiles) {
            GuestFile entry = source == null ? null : entry(session, trim(source.getPath()));
            if (entry == null) {
                throw new ApiException("No file " + (source == null ? null : source.getPath()) + " in SFR session "
                        + sfrSession);
            }
            if (source.getType() != null && !source.getType().equals(entry.getType())) {
                throw new ApiException(entry.getPath() + " is a " + entry.getType() + ", not a " + source.getType());
            }
            int base = entry.getPath().lastIndexOf(sep);
            for (GuestFile file : session.files) {
                if ("File".equals(file.getType()) && (file == entry || startsWith(session, file.getPath(), entry.getPath()))) {
                    targets.put(target + sep + file.getPath().substring(base + 1), file.getPath());
                }
            }
        }
        boolean windows = "windows".equals(session.model.getGuestOs());
        Set<String> done = restored.computeIfAbsent(restoreLocation.startsWith("\\\\") ? "unc"
                : session.model.getGuestVmUuid(), key -> ConcurrentHashMap.newKeySet());
        List<String> existing = new ArrayList<>();
        for (String path : targets.keySet()) {
            if (done.contains(windows ? path.toLowerCase() : path)) {
                existing.add(path);
            }
        }
        String name = "Guest File Restore of " + targets.size() + " file(s) of " + session.model.getSourceVmName()
                + " from backup " + session.model.getBackupName() + " to " + restoreLocation + " on "
                + session.model.getGuestVmName();
        if (!existing.isEmpty() && !Boolean.TRUE.equals(forceWrite)) {
            String error = existing.size() + " file(s) exist already, such as " + existing.get(0)
                    + "; restore with overwrite to replace them";
            state.addJob("Guest File Restore", name, vcenter, "Failed", error);
            throw new ApiException(error);
        }
        // No file is written to the guest here, unlike the real server, which copies the files to
        // the location: the restore only records the target paths in restored, so that a later
        // restore to the same paths finds them existing.
        for (String path : targets.keySet()) {
            done.add(windows ? path.toLowerCase() : path);
        }
        state.addJob("Guest File Restore", name, vcenter, "Completed", null);
        if (Boolean.TRUE.equals(disconnectSessionOnRestore)) {
            end(session, "ended after the restore");
        }
    }

    // Helpers

    private void checkLocation(Session session, String location, String userName, String password)
            throws ApiException {
        if (session.model.getGuestVmUuid() == null) {
            throw new ApiException("SFR session " + session.model.getId() + " has no disk attached");
        }
        ScvState.InventoryObject guest = vm(session.model.getGuestVmUuid(), session.vcenter);
        if (blank(location)) {
            throw new ApiException("A restore location is needed");
        }
        String name = "[^\\\\/:*?\"<>|]+";
        if ("windows".equals(guest.guestOs)) {
            if (location.startsWith("\\\\")) {
                if (!location.matches("\\\\\\\\" + name + "(\\\\" + name + ")+\\\\?")) {
                    throw new ApiException(location + " is not a UNC path \\\\server\\share[\\folder]");
                }
                if (blank(userName) || blank(password)) {
                    throw new ApiException("The UNC location " + location + " needs the user name and password of the share");
                }
                return;
            }
            if (!location.matches("[A-Za-z]:\\\\(" + name + "\\\\?)*")) {
                throw new ApiException(location + " is neither a UNC path nor a local path (such as C:\\Restore) of the"
                        + " Windows guest " + guest.name);
            }
            char letter = Character.toUpperCase(location.charAt(0));
            for (Session other : sessions) {
                if (guest.uuid.equals(other.model.getGuestVmUuid())) {
                    for (String drive : other.model.getDrives()) {
                        if (drive.charAt(0) == letter) {
                            throw new ApiException(location + " is on drive " + letter + ": of an attached backup, which is"
                                    + " read-only");
                        }
                    }
                }
            }
            if (letter < 'C' || letter >= 'C' + guest.disks.size()) {
                throw new ApiException("The Windows guest " + guest.name + " has no drive " + letter + ":");
            }
        } else {
            if (!location.startsWith("/") || location.contains("\\") || location.contains("//")) {
                throw new ApiException(location + " is not an absolute path of the Linux guest " + guest.name);
            }
            for (Session other : sessions) {
                if (guest.uuid.equals(other.model.getGuestVmUuid())) {
                    for (String drive : other.model.getDrives()) {
                        if ((location + "/").startsWith(drive + "/")) {
                            throw new ApiException(location + " is on " + drive + " of an attached backup, which is read-only");
                        }
                    }
                }
            }
        }
        if (!blank(userName)) {
            logon(userName, password, guest);
        }
    }

    /** The next free drive of the guest: a letter after its own disks' on Windows, a mount point on Linux. */
    private String nextDrive(ScvState.InventoryObject guest, SFRSession model) {
        if (!"windows".equals(guest.guestOs)) {
            return "/mnt/scv_sfr_" + model.getId() + "_" + model.getDrives().size();
        }
        List<String> used = new ArrayList<>(model.getDrives());
        for (Session other : sessions) {
            if (guest.uuid.equals(other.model.getGuestVmUuid())) {
                used.addAll(other.model.getDrives());
            }
        }
        char letter = (char) ('C' + guest.disks.size());
        while (used.contains(letter + ":\\")) {
            letter++;
        }
        return letter + ":\\";
    }

    /** The files of a backed-up disk: a few by the VM's guest OS and the disk's index, below the drive. */
    private static List<GuestFile> tree(ScvState.InventoryObject vm, int disk, String drive, Date taken) {
        // Unlike the real server, which lists the files actually on the attached disk, this stub
        // makes up a fixed set of paths chosen only by the guest OS and the disk's index, and it
        // sets sizes and modified times from a hash of the VM uuid, the disk index and the path;
        // modified times fall within 43200 minutes before the backup's start time.
        boolean windows = "windows".equals(vm.guestOs);
        List<String> files = new ArrayList<>();
        if (windows && disk == 0) {
            files.addAll(List.of("Windows/System32/drivers/etc/hosts", "Windows/System32/drivers/etc/services",
                    "Windows/win.ini", "Users/Administrator/Documents/" + vm.name + "-notes.txt",
                    "Users/Administrator/Documents/budget.xlsx", "Users/Administrator/Desktop/readme.txt",
                    "Users/Public/Documents/shared.docx"));
            for (int i = 1; i <= 12; i++) {
                files.add(String.format("inetpub/logs/LogFiles/W3SVC1/u_ex%02d.log", i));
            }
        } else if (windows) {
            files.add("Data/" + vm.name + "_" + disk + "/config.xml");
            for (int i = 1; i <= 12; i++) {
                files.add(String.format("Data/%s_%d/archive/part-%02d.zip", vm.name, disk, i));
            }
        } else if (disk == 0) {
            files.addAll(List.of("etc/hosts", "etc/fstab", "etc/hostname", "etc/ssh/sshd_config", "home/admin/.bashrc",
                    "home/admin/notes-" + vm.name + ".txt", "var/log/messages"));
            for (int i = 1; i <= 12; i++) {
                files.add(String.format("var/log/app/%s-%02d.log", vm.name, i));
            }
        } else {
            files.add("data/" + vm.name + "_" + disk + "/README");
            for (int i = 1; i <= 12; i++) {
                files.add(String.format("data/%s_%d/db/table-%02d.dat", vm.name, disk, i));
            }
        }
        String sep = windows ? "\\" : "/";
        String root = trim(drive);
        Map<String, GuestFile> entries = new TreeMap<>();
        for (String file : files) {
            String[] parts = file.split("/");
            StringBuilder path = new StringBuilder(root);
            StringBuilder relative = new StringBuilder(vm.uuid + "/" + disk);
            for (int i = 0; i < parts.length; i++) {
                path.append(sep).append(parts[i]);
                relative.append('/').append(parts[i]);
                if (!entries.containsKey(path.toString())) {
                    int hash = relative.toString().hashCode();
                    GuestFile entry = new GuestFile();
                    entry.setPath(path.toString());
                    entry.setName(parts[i]);
                    entry.setType(i < parts.length - 1 ? "Directory" : "File");
                    entry.setSize(i < parts.length - 1 ? 0 : 512 + Math.floorMod(hash, 100000));
                    entry.setModifiedTime(format(new Date(taken.getTime() - Math.floorMod(hash, 43200) * 60000L)));
                    entries.put(path.toString(), entry);
                }
            }
        }
        return new ArrayList<>(entries.values());
    }

    private Session newSession(String vcenter) {
        Session session = new Session();
        session.vcenter = vcenter;
        session.expiry = new Date(System.currentTimeMillis() + SESSION_MILLIS);
        session.model = new SFRSession();
        session.model.setId(state.nextId());
        session.model.setCreatedTime(format(new Date()));
        session.model.setExpiryTime(format(session.expiry));
        return session;
    }

    private Session session(String id, String vcenter) throws ApiException {
        expire();
        for (Session session : sessions) {
            if (session.model.getId().equals(id) && session.vcenter.equals(vcenter)) {
                return session;
            }
        }
        throw new ApiException("No SFR session " + id + " in vCenter " + vcenter);
    }

    private void expire() {
        for (Session session : sessions) {
            if (session.expiry.before(new Date())) {
                end(session, "expired");
            }
        }
    }

    /** Detaches the session's disks from its guest, as a Detach job. */
    private void end(Session session, String how) {
        sessions.remove(session);
        if (!session.model.getDrives().isEmpty()) {
            state.addJob("Detach", "Detach " + String.join(",", session.model.getDrives()) + " of backup "
                    + session.model.getBackupName() + " from guest " + session.model.getGuestVmName() + " (SFR session "
                    + session.model.getId() + " " + how + ")", session.vcenter, "Completed", null);
        }
    }

    /** The drive diskPath names (a drive or a backed-up disk), else the one holding parent, else the first. */
    private static String drive(Session session, String diskPath, String parent) throws ApiException {
        List<String> drives = session.model.getDrives();
        for (int i = 0; i < drives.size(); i++) {
            if (blank(diskPath) ? !blank(parent) && startsWith(session, trim(parent), trim(drives.get(i)))
                    : same(session, trim(diskPath), trim(drives.get(i))) || diskPath.equals(session.model.getDiskPaths().get(i))) {
                return drives.get(i);
            }
        }
        if (blank(diskPath)) {
            return drives.get(0);
        }
        throw new ApiException("No disk " + diskPath + " in SFR session " + session.model.getId());
    }

    private static GuestFile entry(Session session, String path) {
        for (GuestFile file : session.files) {
            if (same(session, file.getPath(), path)) {
                return file;
            }
        }
        return null;
    }

    /** A regular expression (the plug-in's default is .*), or a glob such as *.log when it is none. */
    private static Pattern pattern(String pattern) {
        if (blank(pattern)) {
            return Pattern.compile(".*");
        }
        try {
            return Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        } catch (PatternSyntaxException e) {
            StringBuilder regex = new StringBuilder("^");
            for (char c : pattern.toCharArray()) {
                regex.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
            }
            return Pattern.compile(regex.append('$').toString(), Pattern.CASE_INSENSITIVE);
        }
    }

    private static String sep(Session session) {
        return "windows".equals(session.model.getGuestOs()) ? "\\" : "/";
    }

    private static boolean same(Session session, String a, String b) {
        return "windows".equals(session.model.getGuestOs()) ? a.equalsIgnoreCase(b) : a.equals(b);
    }

    /** Whether path is below (not at) directory. */
    private static boolean startsWith(Session session, String path, String directory) {
        String prefix = directory + sep(session);
        return path.length() > prefix.length() && same(session, path.substring(0, prefix.length()), prefix);
    }

    /** A path without its trailing separator ("E:\" gives "E:", "/" gives ""). */
    private static String trim(String path) {
        return path.endsWith("\\") || path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    /** Whether the disk ("[datastore] folder/file.vmdk") lies on a datastore of the backup (all when none listed). */
    private boolean inBackup(String disk, ScvState.BackupRecord backup) {
        if (backup.datastores.isEmpty()) {
            return true;
        }
        for (ScvState.InventoryObject datastore : state.datastores) {
            if (disk.startsWith("[" + datastore.name + "]") && backup.datastores.contains(datastore.moref)) {
                return true;
            }
        }
        return false;
    }

    private ScvState.InventoryObject vm(String uuidOrMoref, String vcenter) throws ApiException {
        if (blank(uuidOrMoref)) {
            throw new ApiException("No VM given");
        }
        ScvState.InventoryObject vm = state.find(state.vms, uuidOrMoref);
        if (!vm.vcenter.equals(vcenter)) {
            throw new ApiException("No VM " + uuidOrMoref + " in vCenter " + vcenter);
        }
        return vm;
    }

    private Proxy proxy(String vmUuid, String vcenter) throws ApiException {
        for (Proxy proxy : proxies) {
            if (proxy.vcenter.equals(vcenter) && proxy.vm.getVmUuid().equals(vmUuid)) {
                return proxy;
            }
        }
        throw new ApiException("No proxy VM " + vmUuid + " in vCenter " + vcenter);
    }

    private void setProxyRunAs(ProxyVM proxy, String runAsName, ScvState.InventoryObject vm) throws ApiException {
        if (!blank(runAsName)) {
            checkLogon(account(runAsName).userName, vm);
            proxy.setRunAsName(runAsName);
        }
    }

    private ScvState.Account findAccount(String name) {
        for (ScvState.Account account : state.runAsAccounts) {
            if (account.name.equals(name)) {
                return account;
            }
        }
        return null;
    }

    private ScvState.Account account(String name) throws ApiException {
        ScvState.Account account = findAccount(name);
        if (account == null) {
            throw new ApiException("No run-as account " + name);
        }
        return account;
    }

    /** The guest knows the user/password of a run-as account, if the account suits its OS. */
    private void logon(String userName, String password, ScvState.InventoryObject vm) throws ApiException {
        // No logon to the guest is tried, unlike the real server, which gives the credentials to
        // the guest: any user name and password pair of a stored run-as account passes, and the
        // user name is matched ignoring case.
        for (ScvState.Account account : state.runAsAccounts) {
            if (account.userName.equalsIgnoreCase(userName) && account.password.equals(password)) {
                checkLogon(userName, vm);
                return;
            }
        }
        throw new ApiException("Logon failure on " + vm.name + ": unknown user name or bad password");
    }

    /** Windows guests take Windows users (DOMAIN\\user, user@domain, administrator), Linux guests the others. */
    private static void checkLogon(String userName, ScvState.InventoryObject vm) throws ApiException {
        // The user's OS is guessed only from the form of the user name and then compared with the
        // guest's OS; no account on the guest is checked.
        String user = userName.toLowerCase();
        String os = user.contains("\\") || user.contains("@") || user.equals("administrator") ? "windows" : "linux";
        if (!os.equals(vm.guestOs)) {
            throw new ApiException("The " + os + " user " + userName + " cannot log on to the " + vm.guestOs + " guest "
                    + vm.name);
        }
    }

    private void privilege(String vcenter, String privilege) throws ApiException {
        if (!state.hasPrivilege(vcenter, privilege)) {
            throw new ApiException("The user has no privilege " + privilege + " on vCenter " + vcenter);
        }
    }

    private static String format(Date date) {
        return new SimpleDateFormat(ScvState.TIME_FORMAT).format(date);
    }

    private static boolean blank(String text) {
        return text == null || text.isEmpty();
    }
}
