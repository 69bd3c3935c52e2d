// Stand-in for the SCV server (see the class comment).
package standin.scvserver;

import com.google.gson.Gson;
import com.soltevo.nvpf.api.model.ApiException;
import com.soltevo.nvpf.api.model.backup.Backup;
import com.soltevo.nvpf.api.model.backup.BackupPolicy;
import com.soltevo.nvpf.api.model.backup.ProtectionGroup;
import com.soltevo.nvpf.api.model.backup.configuration.EmailConfiguration;
import com.soltevo.nvpf.api.model.backup.configuration.Job;
import com.soltevo.nvpf.api.model.backup.configuration.SnapManagerConfiguration;
import com.soltevo.nvpf.api.model.storagesystem.StorageVirtualMachine;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import standin.Settings;

/**
 * Stand-in for the SCV server's data: the state of the server stand-in, in memory, seeded from the
 * inventory file (system property scv.inventory, by default stubs/inventory.json). Every call of
 * the server reads or changes it.
 */
public class ScvState {
    /** Job times as the report code reads them back. */
    public static final String TIME_FORMAT = "MM/dd/yyyy hh:mm:ss a";
    private static final ThreadLocal<String> REQUEST_SESSION = new ThreadLocal<>();

    // The inventory file's content; vCenter objects are named by "Type:value" morefs.
    public String version;
    public String smsVersion;
    public SnapManagerConfiguration registeredHost;
    public EmailConfiguration email;
    public List<Account> runAsAccounts;
    public Map<String, List<String>> privileges;
    public List<InventoryObject> datacenters;
    public List<InventoryObject> hosts;
    public List<InventoryObject> datastores;
    public List<InventoryObject> vms;
    public List<StorageVm> storageVms;
    public Map<String, List<String>> folders;
    public Map<String, List<String>> tags;

    // What the calls create.
    public final List<BackupPolicy> policies = new CopyOnWriteArrayList<>();
    public final List<Group> groups = new CopyOnWriteArrayList<>();
    public final List<BackupRecord> backups = new CopyOnWriteArrayList<>();
    public final List<JobRecord> jobs = new CopyOnWriteArrayList<>();
    public final List<InventoryObject> mountedDatastores = new CopyOnWriteArrayList<>();
    private final AtomicInteger ids = new AtomicInteger(1000);

    public static class InventoryObject {
        public String vcenter;
        public String moref;
        public String name;
        // hosts: datastores, networks; VMs: host, guestOs, uuid, datastores, disks;
        // datastores: type ("NFS", "VMFS"), storageVm, and for a mounted backup its backupId
        public String host;
        public String guestOs;
        public String uuid;
        public String type;
        public String storageVm;
        public String backupId;
        public List<String> datastores = new ArrayList<>();
        public List<String> networks = new ArrayList<>();
        public List<String> disks = new ArrayList<>();
    }

    public static class StorageVm {
        public String name;
        public String userName;
        public String password;
        public String protocol;
        public int port;
        public List<String> vcenters = new ArrayList<>();
    }

    public static class Account {
        public String name;
        public String userName;
        public String password;
    }

    /** A resource group: the model object, its vCenter and the morefs of its entities. */
    public static class Group {
        public ProtectionGroup group;
        public String vcenter;
        public List<String> entities = new ArrayList<>();
    }

    /** A backup taken by a run of a resource group, with the VMs and datastores it holds. */
    public static class BackupRecord {
        public Backup backup;
        public String vcenter;
        public String groupName;
        public String policyName;
        public List<String> vms = new ArrayList<>();
        public List<String> datastores = new ArrayList<>();
    }

    /** A job of any operation: Backup, Restore, Mount, Unmount, Attach, Detach, Guest File Restore ... */
    public static class JobRecord {
        public Job job;
        public String type;
        public String vcenter;
        public Date start;
        public Date end;
    }

    public static ScvState load() {
        String path = System.getProperty("scv.inventory", "stubs/inventory.json");
        try (Reader reader = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, ScvState.class);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read inventory " + path, e);
        }
    }

    public String nextId() {
        return String.valueOf(ids.incrementAndGet());
    }

    /** The vCenter whose session this is (quotes aside), or an ApiException. */
    public Settings.VCenter vcenterOf(String sessionId) throws ApiException {
        if (sessionId != null) {
            for (Settings.VCenter vcenter : Settings.get().vcenters) {
                if (vcenter.sessionCookie.replace("\"", "").equals(sessionId.replace("\"", ""))) {
                    return vcenter;
                }
            }
        }
        throw new ApiException("Invalid or expired vCenter session: " + sessionId);
    }

    /** The guid of the vCenter of the session of the current invoker request. */
    public String requestVcenter() throws ApiException {
        return vcenterOf(REQUEST_SESSION.get()).guid;
    }

    static void setRequestSession(String sessionId) {
        REQUEST_SESSION.set(sessionId);
    }

    /** The part of the list from offset (clamped to it) holding at most count items; all of the rest when count is 0 or less. */
    public static <T> List<T> page(List<T> list, int offset, int count) {
        int from = Math.min(Math.max(offset, 0), list.size());
        int to = count > 0 ? Math.min(from + count, list.size()) : list.size();
        return new ArrayList<>(list.subList(from, to));
    }

    public boolean hasPrivilege(String vcenter, String privilege) {
        List<String> granted = privileges.get(vcenter);
        return granted != null && granted.contains(privilege);
    }

    public InventoryObject find(List<InventoryObject> objects, String moref) throws ApiException {
        for (InventoryObject object : objects) {
            if (object.moref.equals(moref) || object.uuid != null && object.uuid.equals(moref)) {
                return object;
            }
        }
        throw new ApiException("No object " + moref + " in the inventory");
    }

    /** Any inventory object (VM, datastore, host, datacenter, mounted datastore) by moref or uuid. */
    public InventoryObject findAny(String moref) throws ApiException {
        for (List<InventoryObject> objects : List.of(vms, datastores, mountedDatastores, hosts, datacenters)) {
            for (InventoryObject object : objects) {
                if (object.moref.equals(moref) || moref.equals(object.uuid)) {
                    return object;
                }
            }
        }
        throw new ApiException("No object " + moref + " in the inventory");
    }

    public BackupRecord backup(String idOrName) throws ApiException {
        for (BackupRecord record : backups) {
            if (record.backup.getId().equals(idOrName) || record.backup.getName().equals(idOrName)) {
                return record;
            }
        }
        throw new ApiException("No backup " + idOrName);
    }

    /** Records a finished job of an operation and returns it. */
    public JobRecord addJob(String type, String name, String vcenter, String status, String errorMessage) {
        JobRecord record = new JobRecord();
        record.type = type;
        record.vcenter = vcenter;
        record.start = new Date();
        record.end = new Date();
        record.job = new Job();
        record.job.setId(nextId());
        record.job.setName(name);
        record.job.setStatus(status);
        record.job.setErrorMessage(errorMessage);
        SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT);
        record.job.setStartTime(format.format(record.start));
        record.job.setEndTime(format.format(record.end));
        jobs.add(record);
        return record;
    }

    public StorageVirtualMachine toModel(StorageVm storageVm, String vcenter) {
        StorageVirtualMachine model = new StorageVirtualMachine();
        model.setName(storageVm.name);
        model.setUserName(storageVm.userName);
        model.setvCenterServer(vcenter);
        model.setVcenterServerUuid(vcenter);
        return model;
    }
}
