// Stand-in for the SCV server (see the class comment).
package standin.scvserver;

import com.soltevo.nvpf.api.model.ApiException;
import com.soltevo.nvpf.api.model.RequestQuery;
import com.soltevo.nvpf.api.model.backup.Backup;
import com.soltevo.nvpf.api.model.backup.BackupComparator;
import com.soltevo.nvpf.api.model.backup.BackupListResult;
import com.soltevo.nvpf.api.model.backup.BackupLocations;
import com.soltevo.nvpf.api.model.backup.BackupRequestFilter;
import com.soltevo.nvpf.api.model.backup.DatastoreInfo;
import com.soltevo.nvpf.api.model.backup.Entity;
import com.soltevo.nvpf.api.model.backup.HostInfo;
import com.soltevo.nvpf.api.model.backup.RestoreInfo;
import com.soltevo.nvpf.api.model.backup.RestoreModel;
import com.soltevo.nvpf.api.model.datastore.Datastore;
import com.soltevo.nvpf.api.model.host.Host;
import com.soltevo.nvpf.api.model.virtualmachine.VirtualMachine;
import com.soltevo.nvpf.api.model.virtualmachine.VirtualMachineFile;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

import standin.Settings;
import standin.scvserver.ScvState.BackupRecord;
import standin.scvserver.ScvState.InventoryObject;

/**
 * Stand-in for the SCV server: its backup, restore, mount, unmount, attach and detach calls, on the
 * server's state. A mounted backup datastore is named "&lt;datastore&gt;_scv-&lt;17 digits&gt;", the
 * marker the plug-in's unmount code looks for; disks attached from a backup are VM disks on such a
 * datastore.
 */
public class BackupPart {
    private static final String MOUNT_MARKER = "_scv-";
    private final ScvState state;
    /** Morefs of the datastores mounted by attachVmdksToVM, unmounted again when their disks are detached. */
    private final Set<String> attachMounts = new CopyOnWriteArraySet<>();

    public BackupPart(ScvState state) {
        this.state = state;
    }

    // Backup lists and lookups

    public List<Backup> getBackupList(String moref, RequestQuery requestQuery, String sessionId) throws ApiException {
        List<Backup> backups = matching(state.vcenterOf(sessionId).guid, moref);
        if (requestQuery == null) {
            return backups;
        }
        String text = requestQuery.getSearchText();
        if (text != null && !text.isEmpty()) {
            String[] fields = requestQuery.getFilterFields() != null ? requestQuery.getFilterFields() : new String[] { "name" };
            backups.removeIf(backup -> !containsText(backup, fields, text));
        }
        sort(backups, requestQuery);
        return ScvState.page(backups, requestQuery.getOffset(), requestQuery.getMaxResultCount());
    }

    public BackupListResult getBackupList(String moref, BackupRequestFilter filter, boolean nextGenBased, String sessionId,
            RequestQuery requestQuery) throws ApiException {
        List<Backup> backups = matching(state.vcenterOf(sessionId).guid, moref);
        if (filter != null) {
            backups.removeIf(backup -> !passes(backup, filter));
        }
        if (requestQuery != null) {
            sort(backups, requestQuery);
        }
        BackupListResult result = new BackupListResult();
        result.setTotalCount(backups.size());
        result.setBackupList(filter == null ? backups : ScvState.page(backups, filter.getDisplayStart(), filter.getDisplayLength()));
        return result;
    }

    public Backup getBackupById(String backupId) throws ApiException {
        return model(record(backupId, state.requestVcenter()));
    }

    public int getBackupCount(String moref) throws ApiException {
        return matching(state.requestVcenter(), moref).size();
    }

    public List<Entity> getListOfEntityMorefsFromBackup(List<String> backupNames, String sessionId) throws ApiException {
        String vcenter = state.vcenterOf(sessionId).guid;
        List<Entity> entities = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        for (String backupName : backupNames) {
            for (Datastore datastore : model(record(backupName, vcenter)).getDatastores()) {
                if (seen.add(datastore.getMor())) {
                    entities.add(entity(state.findAny(datastore.getMor()), "Datastore"));
                }
                for (VirtualMachine vm : vmsOf(datastore)) {
                    InventoryObject object = inventoryVm(vm.getUuid(), vcenter);
                    if (object != null && seen.add(object.moref)) {
                        entities.add(entity(object, "VM"));
                    }
                }
            }
        }
        return entities;
    }

    /** Hosts that see a datastore of the given backups, where those backups could be mounted. */
    public List<Entity> getListOfHostMorefsFromBackups(List<String> backupNames) throws ApiException {
        String vcenter = state.requestVcenter();
        List<String> datastores = new ArrayList<>();
        for (String backupName : backupNames) {
            for (Datastore datastore : model(record(backupName, vcenter)).getDatastores()) {
                datastores.add(datastore.getMor());
            }
        }
        return hostsSeeing(datastores, vcenter);
    }

    public List<Entity> getMorefForEntities(List<Entity> entities, boolean isSnapstarEntity, String sessionId)
            throws ApiException {
        String vcenter = state.vcenterOf(sessionId).guid;
        List<Entity> resolved = new ArrayList<>();
        for (Entity given : entities) {
            boolean vm = "VM".equals(given.getEntityType());
            InventoryObject found = null;
            for (InventoryObject object : vm ? state.vms : datastoresWithMounts()) {
                if (object.vcenter.equals(vcenter) && (sameMoref(object.moref, given.getMoref())
                        || given.getUuid() != null && (given.getUuid().equals(object.uuid) || sameMoref(object.moref, given.getUuid()))
                        || given.getUuid() == null && object.name.equals(given.getName()))) {
                    found = object;
                }
            }
            if (found == null) {
                throw new ApiException("No " + (vm ? "virtual machine " : "datastore ") + given.getName() + " ("
                        + given.getUuid() + ") in vCenter " + vcenter);
            }
            resolved.add(entity(found, vm ? "VM" : "Datastore"));
        }
        return resolved;
    }

    // Rename and delete

    public void deleteBackups(List<String> backupNames, String sessionId) throws ApiException {
        String vcenter = state.vcenterOf(sessionId).guid;
        List<BackupRecord> records = new ArrayList<>();
        for (String backupName : backupNames) {
            BackupRecord record = record(backupName, vcenter);
            if (!mountsOf(record).isEmpty()) {
                throw new ApiException("Backup " + record.backup.getName() + " is mounted; unmount it before deleting it.");
            }
            records.add(record);
        }
        state.backups.removeAll(records);
    }

    public void renameBackup(String backupName, String newBackupName, String sessionId) throws ApiException {
        String vcenter = state.vcenterOf(sessionId).guid;
        BackupRecord record = record(backupName, vcenter);
        if (newBackupName == null || newBackupName.trim().isEmpty()) {
            throw new ApiException("The new backup name is empty.");
        }
        for (BackupRecord other : state.backups) {
            if (other != record && other.vcenter.equals(vcenter) && other.backup.getName().equals(newBackupName.trim())) {
                throw new ApiException("A backup named " + newBackupName.trim() + " already exists.");
            }
        }
        record.backup.setName(newBackupName.trim());
    }

    // Restore

    public RestoreInfo getRestoreInfo(String entityUuid, String entityName, String backupId, String sessionId)
            throws ApiException {
        String vcenter = state.vcenterOf(sessionId).guid;
        BackupRecord record = record(backupId, vcenter);
        VirtualMachine vm = vmInBackup(record, entityUuid, entityName);
        RestoreInfo info = new RestoreInfo();
        info.setBackupId(record.backup.getId());
        info.setBackupName(record.backup.getName());
        info.setBackupTime(record.backup.getStartTime());
        info.setEntityUuid(vm.getUuid());
        info.setEntityName(vm.getName());
        InventoryObject object = inventoryVm(vm.getUuid(), vcenter);
        if (object != null) {
            info.setEntityMoref(object.moref);
            info.setHostMoref(object.host);
            info.setHostName(state.find(state.hosts, object.host).name);
        }
        info.setDatastores(datastoresOf(record, vm.getUuid()));
        info.setDiskPaths(disksOf(record, vm.getUuid()));
        return info;
    }

    public List<BackupLocations> getDatastoreBackupLocators(String backupId, String vmUuid, String sessionId)
            throws ApiException {
        BackupRecord record = record(backupId, state.vcenterOf(sessionId).guid);
        List<String> names = vmUuid == null ? datastoresOf(record, null) : datastoresOf(record, vmInBackup(record, vmUuid, null).getUuid());
        return locators(record, names);
    }

    public List<BackupLocations> getDatastoreBackupLocatorsForRestore(String backupId, RestoreModel restoreModel,
            String sessionId) throws ApiException {
        BackupRecord record = record(backupId, state.vcenterOf(sessionId).guid);
        if (restoreModel == null || restoreModel.getEntityUuid() == null && restoreModel.getEntityName() == null) {
            return locators(record, datastoresOf(record, null));
        }
        VirtualMachine vm = vmInBackup(record, restoreModel.getEntityUuid(), restoreModel.getEntityName());
        if (restoreModel.getDiskPaths() == null || restoreModel.getDiskPaths().isEmpty()) {
            return locators(record, datastoresOf(record, vm.getUuid()));
        }
        Set<String> names = new LinkedHashSet<>();
        for (String disk : restoreModel.getDiskPaths()) {
            names.add(datastoreOfPath(diskOf(record, vm, disk)));
        }
        return locators(record, new ArrayList<>(names));
    }

    public void restore(RestoreModel restoreModel, List<BackupLocations> backupLocators, String sessionId)
            throws ApiException {
        String vcenter = state.vcenterOf(sessionId).guid;
        if (restoreModel == null) {
            throw new ApiException("No restore details given.");
        }
        BackupRecord record = record(restoreModel.getBackupId(), vcenter);
        VirtualMachine vm = vmInBackup(record, restoreModel.getEntityUuid(), restoreModel.getEntityName());
        String job = "Restore " + vm.getName() + " from " + record.backup.getName();
        List<String> disks = disksOf(record, vm.getUuid());
        checkLocators(record, backupLocators, datastoresOf(record, vm.getUuid()), "Restore", job, vcenter);
        if (empty(restoreModel.getDestinationHost())) {
            InventoryObject object = inventoryVm(vm.getUuid(), vcenter);
            if (object == null) {
                throw failed("Restore", job, vcenter, "Virtual machine " + vm.getName()
                        + " is no longer in the inventory; restore it to an alternate location.");
            }
            List<String> kept = new ArrayList<>();
            for (String disk : object.disks) {
                if (mountedByName(datastoreOfPath(disk), vcenter) != null) {
                    kept.add(disk);
                }
            }
            kept.addAll(0, disks);
            object.disks = kept;
            for (Datastore datastore : model(record).getDatastores()) {
                if (holdsVm(datastore, vm.getUuid()) && !object.datastores.contains(datastore.getMor())) {
                    object.datastores.add(datastore.getMor());
                }
            }
        } else {
            String target = empty(restoreModel.getDestinationVcenter()) ? vcenter
                    : vcenterByHostName(restoreModel.getDestinationVcenter(), null).guid;
            InventoryObject host = host(restoreModel.getDestinationHost(), target);
            InventoryObject datastore = empty(restoreModel.getDestinationDatastore()) ? null
                    : datastore(restoreModel.getDestinationDatastore(), target);
            if (datastore == null || !host.datastores.contains(datastore.moref)) {
                throw failed("Restore", job, vcenter, "Datastore " + restoreModel.getDestinationDatastore()
                        + " is not available on host " + host.name + ".");
            }
            if (!empty(restoreModel.getDestinationNetwork()) && !host.networks.contains(restoreModel.getDestinationNetwork())) {
                throw failed("Restore", job, vcenter, "Network " + restoreModel.getDestinationNetwork()
                        + " is not available on host " + host.name + ".");
            }
            String name = empty(restoreModel.getDestinationVmName()) ? vm.getName() : restoreModel.getDestinationVmName().trim();
            for (InventoryObject other : state.vms) {
                if (other.vcenter.equals(target) && other.name.equals(name)) {
                    throw failed("Restore", job, vcenter, "A virtual machine named " + name + " already exists in vCenter " + target + ".");
                }
            }
            InventoryObject original = inventoryVm(vm.getUuid(), vcenter);
            InventoryObject restored = new InventoryObject();
            restored.vcenter = target;
            restored.moref = "VirtualMachine:vm-" + state.nextId();
            restored.name = name;
            restored.uuid = UUID.randomUUID().toString();
            restored.host = host.moref;
            restored.guestOs = original != null ? original.guestOs : null;
            restored.datastores.add(datastore.moref);
            for (String disk : disks) {
                restored.disks.add(onDatastore(disk, datastore.name));
            }
            state.vms.add(restored);
            job += " to " + name + " on " + host.name;
        }
        state.addJob("Restore", job, vcenter, "Completed", null);
    }

    public void restoreVirtualDisk(RestoreModel restoreModel, List<BackupLocations> backupLocators, String sessionId)
            throws ApiException {
        String vcenter = state.vcenterOf(sessionId).guid;
        if (restoreModel == null) {
            throw new ApiException("No restore details given.");
        }
        BackupRecord record = record(restoreModel.getBackupId(), vcenter);
        VirtualMachine vm = vmInBackup(record, restoreModel.getEntityUuid(), restoreModel.getEntityName());
        String job = "Restore virtual disks of " + vm.getName() + " from " + record.backup.getName();
        if (restoreModel.getDiskPaths() == null || restoreModel.getDiskPaths().isEmpty()) {
            throw new ApiException("No virtual disk selected to restore.");
        }
        List<String> disks = new ArrayList<>();
        Set<String> datastores = new LinkedHashSet<>();
        for (String disk : restoreModel.getDiskPaths()) {
            disks.add(diskOf(record, vm, disk));
            datastores.add(datastoreOfPath(disk));
        }
        checkLocators(record, backupLocators, new ArrayList<>(datastores), "Restore", job, vcenter);
        InventoryObject object = inventoryVm(vm.getUuid(), vcenter);
        if (object == null) {
            throw failed("Restore", job, vcenter, "Virtual machine " + vm.getName() + " is no longer in the inventory.");
        }
        InventoryObject target = null;
        if (!empty(restoreModel.getDestinationDatastore())) {
            target = datastore(restoreModel.getDestinationDatastore(), vcenter);
            if (!state.find(state.hosts, object.host).datastores.contains(target.moref)) {
                throw failed("Restore", job, vcenter, "Datastore " + target.name + " is not available on the host of "
                        + object.name + ".");
            }
        }
        for (String disk : disks) {
            String restored = target == null ? disk : onDatastore(disk, target.name);
            int index = object.disks.indexOf(disk);
            if (index >= 0) {
                object.disks.set(index, restored);
            } else if (!object.disks.contains(restored)) {
                object.disks.add(restored);
            }
            InventoryObject datastore = datastore(datastoreOfPath(restored), vcenter);
            if (!object.datastores.contains(datastore.moref)) {
                object.datastores.add(datastore.moref);
            }
        }
        state.addJob("Restore", job + (target == null ? "" : " to " + target.name), vcenter, "Completed", null);
    }

    // Mount and unmount

    public void mountBackup(String backupId, List<String> datastoreNames, String hostName,
            List<BackupLocations> backupLocators, String sessionId) throws ApiException {
        String vcenter = state.vcenterOf(sessionId).guid;
        BackupRecord record = record(backupId, vcenter);
        InventoryObject host = host(hostName, vcenter);
        String job = "Mount " + record.backup.getName() + " on " + host.name;
        if (datastoreNames == null || datastoreNames.isEmpty()) {
            throw new ApiException("No datastore of backup " + record.backup.getName() + " selected to mount.");
        }
        checkLocators(record, backupLocators, datastoreNames, "Mount", job, vcenter);
        List<String> mounted = new ArrayList<>();
        for (String name : datastoreNames) {
            if (!datastoresOf(record, null).contains(name)) {
                throw failed("Mount", job, vcenter, "Datastore " + name + " is not in backup " + record.backup.getName() + ".");
            }
            for (InventoryObject mount : mountsOf(record)) {
                if (host.moref.equals(mount.host) && mount.name.startsWith(name + MOUNT_MARKER)) {
                    throw failed("Mount", job, vcenter, "Datastore " + name + " of backup " + record.backup.getName()
                            + " is already mounted on " + host.name + " as " + mount.name + ".");
                }
            }
        }
        for (String name : datastoreNames) {
            mounted.add(mount(record, name, host).name);
        }
        state.addJob("Mount", job + " as " + String.join(", ", mounted), vcenter, "Completed", null);
    }

    public List<Datastore> getMountedDatastores(String backupId, String sessionId) throws ApiException {
        BackupRecord record = record(backupId, state.vcenterOf(sessionId).guid);
        List<Datastore> datastores = new ArrayList<>();
        for (InventoryObject mount : mountsOf(record)) {
            Datastore datastore = new Datastore();
            datastore.setName(mount.name);
            datastore.setMor(mount.moref);
            List<VirtualMachine> vms = new ArrayList<>();
            for (InventoryObject vm : usersOf(mount)) {
                vms.add(vmModel(vm, mount.name));
            }
            datastore.setVirtualMachines(vms.toArray(new VirtualMachine[0]));
            datastores.add(datastore);
        }
        return datastores;
    }

    public void unmountClone(String datastoreUuid, String sessionId) throws ApiException {
        String vcenter = state.vcenterOf(sessionId).guid;
        if (empty(datastoreUuid)) {
            throw new ApiException("No datastore given to unmount.");
        }
        InventoryObject mount = mountedById(datastoreUuid, vcenter);
        if (mount == null) {
            for (InventoryObject datastore : state.datastores) {
                if (datastore.vcenter.equals(vcenter) && (datastore.moref.equals(datastoreUuid)
                        || datastoreUuid.equals(datastore.uuid) || datastore.name.equals(datastoreUuid))) {
                    throw new ApiException("Cannot unmount a regular datastore.");
                }
            }
            throw new ApiException("No mounted backup datastore " + datastoreUuid + " in vCenter " + vcenter);
        }
        unmount(mount, vcenter);
    }

    public void unmountBackups(String[] backupIds, String[] datastoreUuids, String sessionId) throws ApiException {
        String vcenter = state.vcenterOf(sessionId).guid;
        List<InventoryObject> selected = new ArrayList<>();
        for (String backupId : backupIds) {
            BackupRecord record = record(backupId, vcenter);
            List<InventoryObject> mounts = mountsOf(record);
            if (mounts.isEmpty()) {
                throw new ApiException("Backup " + record.backup.getName() + " is not mounted.");
            }
            for (InventoryObject mount : mounts) {
                if (datastoreUuids == null || datastoreUuids.length == 0 || List.of(datastoreUuids).contains(mount.uuid)
                        || List.of(datastoreUuids).contains(mount.moref) || List.of(datastoreUuids).contains(mount.name)) {
                    selected.add(mount);
                }
            }
        }
        if (selected.isEmpty()) {
            throw new ApiException("None of the datastores " + String.join(", ", datastoreUuids)
                    + " is mounted from the given backups.");
        }
        for (InventoryObject mount : selected) {
            unmount(mount, vcenter);
        }
    }

    public List<Entity> getListOfHostMorefsFromDataStores(List<String> datastoreMorefs, String sessionId)
            throws ApiException {
        String vcenter = state.vcenterOf(sessionId).guid;
        List<String> morefs = new ArrayList<>();
        for (String moref : datastoreMorefs) {
            morefs.add(datastore(moref, vcenter).moref);
        }
        return hostsSeeing(morefs, vcenter);
    }

    /** Hosts of the vCenter, or those that see the given datastore; with their VMs when asked. */
    public List<Host> getHostList(String sessionId, String datastoreMoref, boolean vmInfoRequired) throws ApiException {
        String vcenter = state.vcenterOf(sessionId).guid;
        String datastore = empty(datastoreMoref) ? null : datastore(datastoreMoref, vcenter).moref;
        List<Host> hosts = new ArrayList<>();
        for (InventoryObject object : state.hosts) {
            if (object.vcenter.equals(vcenter) && (datastore == null || object.datastores.contains(datastore))) {
                Host host = new Host();
                host.setName(object.name);
                if (vmInfoRequired) {
                    List<VirtualMachine> vms = new ArrayList<>();
                    for (InventoryObject vm : state.vms) {
                        if (object.moref.equals(vm.host)) {
                            vms.add(vmModel(vm, null));
                        }
                    }
                    host.setVirtualMachines(vms);
                }
                hosts.add(host);
            }
        }
        return hosts;
    }

    // Attach and detach

    public void attachVmdksToVM(String backupId, String vmInstanceUuid, List<String> diskPathList,
            List<BackupLocations> backupLocators, String sessionId) throws ApiException {
        String vcenter = state.vcenterOf(sessionId).guid;
        BackupRecord record = record(backupId, vcenter);
        InventoryObject vm = inventoryVm(vmInstanceUuid, vcenter);
        if (vm == null) {
            throw new ApiException("No virtual machine " + vmInstanceUuid + " in vCenter " + vcenter);
        }
        String job = "Attach disks of " + record.backup.getName() + " to " + vm.name;
        if (diskPathList == null || diskPathList.isEmpty()) {
            throw new ApiException("No virtual disk selected to attach.");
        }
        List<String> backupDisks = disksOf(record, null);
        for (String disk : diskPathList) {
            if (!backupDisks.contains(disk)) {
                throw failed("Attach", job, vcenter, "Disk " + disk + " is not in backup " + record.backup.getName() + ".");
            }
        }
        Set<String> needed = new LinkedHashSet<>();
        for (String disk : diskPathList) {
            needed.add(datastoreOfPath(disk));
        }
        checkLocators(record, backupLocators, new ArrayList<>(needed), "Attach", job, vcenter);
        InventoryObject host = state.find(state.hosts, vm.host);
        List<String> attached = new ArrayList<>();
        for (String disk : diskPathList) {
            String name = datastoreOfPath(disk);
            InventoryObject mount = null;
            for (InventoryObject candidate : mountsOf(record)) {
                if (host.moref.equals(candidate.host) && candidate.name.startsWith(name + MOUNT_MARKER)) {
                    mount = candidate;
                }
            }
            if (mount == null) {
                mount = mount(record, name, host);
                attachMounts.add(mount.moref);
            }
            String path = onDatastore(disk, mount.name);
            if (vm.disks.contains(path)) {
                throw failed("Attach", job, vcenter, "Disk " + path + " is already attached to " + vm.name + ".");
            }
            vm.disks.add(path);
            attached.add(path);
        }
        state.addJob("Attach", job + ": " + String.join(", ", attached), vcenter, "Completed", null);
    }

    public List<String> getDetachableVmdksForVM(String vmInstanceUuid, String sessionId) throws ApiException {
        String vcenter = state.vcenterOf(sessionId).guid;
        InventoryObject vm = inventoryVm(vmInstanceUuid, vcenter);
        if (vm == null) {
            throw new ApiException("No virtual machine " + vmInstanceUuid + " in vCenter " + vcenter);
        }
        List<String> disks = new ArrayList<>();
        for (String disk : vm.disks) {
            if (mountedByName(datastoreOfPath(disk), vcenter) != null) {
                disks.add(disk);
            }
        }
        return disks;
    }

    public void detachVmdksFromVM(String vmInstanceUuid, List<String> diskUuidList, String sessionId) throws ApiException {
        String vcenter = state.vcenterOf(sessionId).guid;
        InventoryObject vm = inventoryVm(vmInstanceUuid, vcenter);
        if (vm == null) {
            throw new ApiException("No virtual machine " + vmInstanceUuid + " in vCenter " + vcenter);
        }
        List<String> detachable = getDetachableVmdksForVM(vmInstanceUuid, sessionId);
        List<String> disks = new ArrayList<>();
        for (String disk : diskUuidList != null ? diskUuidList : List.<String>of()) {
            if (disk != null) {
                if (!detachable.contains(disk)) {
                    throw new ApiException("Disk " + disk + " is not a disk attached from a backup to " + vm.name + ".");
                }
                disks.add(disk);
            }
        }
        if (disks.isEmpty()) {
            throw new ApiException("No disk selected to detach from " + vm.name + ".");
        }
        Set<InventoryObject> mounts = new LinkedHashSet<>();
        for (String disk : disks) {
            vm.disks.remove(disk);
            mounts.add(mountedByName(datastoreOfPath(disk), vcenter));
        }
        for (InventoryObject mount : mounts) {
            if (usersOf(mount).isEmpty() && attachMounts.remove(mount.moref)) {
                drop(mount);
            }
        }
        state.addJob("Detach", "Detach " + String.join(", ", disks) + " from " + vm.name, vcenter, "Completed", null);
    }

    // Alternate locations

    public List<HostInfo> getHostListFromVcenterServer(String vcenterHostName, String vcenterPort) throws ApiException {
        state.requestVcenter();
        String vcenter = vcenterByHostName(vcenterHostName, vcenterPort).guid;
        List<HostInfo> hosts = new ArrayList<>();
        for (InventoryObject object : state.hosts) {
            if (object.vcenter.equals(vcenter)) {
                HostInfo host = new HostInfo();
                host.setMoref(object.moref);
                host.setName(object.name);
                hosts.add(host);
            }
        }
        return hosts;
    }

    public List<DatastoreInfo> getDataStoresFromSelectedVcenterAndEsxHost(String vcenterHostName, String vcenterPort,
            String hostMoref) throws ApiException {
        state.requestVcenter();
        InventoryObject host = host(hostMoref, vcenterByHostName(vcenterHostName, vcenterPort).guid);
        List<DatastoreInfo> datastores = new ArrayList<>();
        for (String moref : host.datastores) {
            for (InventoryObject object : state.datastores) {
                if (object.moref.equals(moref) && object.vcenter.equals(host.vcenter)) {
                    DatastoreInfo datastore = new DatastoreInfo();
                    datastore.setMoref(object.moref);
                    datastore.setName(object.name);
                    datastore.setType(object.type);
                    datastores.add(datastore);
                }
            }
        }
        return datastores;
    }

    public List<String> getNetworkFromSelectedVcenterAndEsxHost(String vcenterHostName, String vcenterPort,
            String hostMoref) throws ApiException {
        state.requestVcenter();
        return new ArrayList<>(host(hostMoref, vcenterByHostName(vcenterHostName, vcenterPort).guid).networks);
    }

    // Helpers: backups

    private BackupRecord record(String idOrName, String vcenter) throws ApiException {
        if (idOrName == null) {
            throw new ApiException("No backup given");
        }
        BackupRecord record = state.backup(idOrName);
        if (!record.vcenter.equals(vcenter)) {
            throw new ApiException("No backup " + idOrName + " in vCenter " + vcenter);
        }
        return record;
    }

    /** The backups of the vCenter that hold the VM or datastore (all when moref is empty), newest first. */
    private List<Backup> matching(String vcenter, String moref) throws ApiException {
        List<Backup> backups = new ArrayList<>();
        for (BackupRecord record : state.backups) {
            if (record.vcenter.equals(vcenter) && (empty(moref) || holds(record, moref))) {
                backups.add(model(record));
            }
        }
        backups.sort(Comparator.comparing(Backup::getStartTime, Comparator.nullsLast(Comparator.reverseOrder())));
        return backups;
    }

    private boolean holds(BackupRecord record, String moref) throws ApiException {
        for (Datastore datastore : model(record).getDatastores()) {
            if (sameMoref(datastore.getMor(), moref)) {
                return true;
            }
            for (VirtualMachine vm : vmsOf(datastore)) {
                InventoryObject object = inventoryVm(vm.getUuid(), record.vcenter);
                if (moref.equals(vm.getUuid()) || object != null && sameMoref(object.moref, moref)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The record's backup with its names and mounted flag filled in. */
    private Backup model(BackupRecord record) throws ApiException {
        Backup backup = record.backup;
        if (backup.getVersion() == null) {
            backup.setVersion("2");
        }
        backup.setPolicyName(record.policyName);
        backup.setResourceGroupName(record.groupName);
        backup.setMounted(!mountsOf(record).isEmpty());
        backup.setVcenterServerUuid(record.vcenter);
        return backup;
    }

    /** A VM as the model has it, with its disks on the named datastore (all when null) and its vmx file there. */
    private VirtualMachine vmModel(InventoryObject vm, String datastoreName) {
        VirtualMachine model = new VirtualMachine();
        model.setName(vm.name);
        model.setUuid(vm.uuid);
        List<String> disks = new ArrayList<>();
        for (String disk : vm.disks) {
            if (datastoreName == null || datastoreName.equals(datastoreOfPath(disk))) {
                disks.add(disk);
            }
        }
        model.setvDisks(disks.toArray(new String[0]));
        if (!vm.disks.isEmpty() && (datastoreName == null || datastoreName.equals(datastoreOfPath(vm.disks.get(0))))) {
            VirtualMachineFile vmx = new VirtualMachineFile();
            vmx.setPath("[" + datastoreOfPath(vm.disks.get(0)) + "] " + vm.name + "/" + vm.name + ".vmx");
            vmx.setType("vmx");
            model.setVmFiles(new VirtualMachineFile[] { vmx });
        }
        return model;
    }

    private VirtualMachine vmInBackup(BackupRecord record, String uuid, String name) throws ApiException {
        for (Datastore datastore : model(record).getDatastores()) {
            for (VirtualMachine vm : vmsOf(datastore)) {
                InventoryObject object = inventoryVm(vm.getUuid(), record.vcenter);
                if (uuid != null ? uuid.equals(vm.getUuid()) || object != null && sameMoref(object.moref, uuid)
                        : vm.getName().equals(name)) {
                    return vm;
                }
            }
        }
        throw new ApiException("Virtual machine " + (uuid != null ? uuid : name) + " is not in backup " + record.backup.getName());
    }

    /** Names of the backup's datastores that hold the VM (all when vmUuid is null). */
    private List<String> datastoresOf(BackupRecord record, String vmUuid) throws ApiException {
        List<String> names = new ArrayList<>();
        for (Datastore datastore : model(record).getDatastores()) {
            if (vmUuid == null || holdsVm(datastore, vmUuid)) {
                names.add(datastore.getName());
            }
        }
        return names;
    }

    /** Disks in the backup of the VM (of all VMs when vmUuid is null). */
    private List<String> disksOf(BackupRecord record, String vmUuid) throws ApiException {
        List<String> disks = new ArrayList<>();
        for (Datastore datastore : model(record).getDatastores()) {
            for (VirtualMachine vm : vmsOf(datastore)) {
                if (vmUuid == null || vmUuid.equals(vm.getUuid())) {
                    if (vm.getvDisks() != null) {
                        disks.addAll(List.of(vm.getvDisks()));
                    }
                }
            }
        }
        return disks;
    }

    private String diskOf(BackupRecord record, VirtualMachine vm, String disk) throws ApiException {
        if (!disksOf(record, vm.getUuid()).contains(disk)) {
            throw new ApiException("Disk " + disk + " of " + vm.getName() + " is not in backup " + record.backup.getName());
        }
        return disk;
    }

    private static VirtualMachine[] vmsOf(Datastore datastore) {
        return datastore.getVirtualMachines() != null ? datastore.getVirtualMachines() : new VirtualMachine[0];
    }

    private static boolean holdsVm(Datastore datastore, String vmUuid) {
        for (VirtualMachine vm : vmsOf(datastore)) {
            if (vmUuid.equals(vm.getUuid())) {
                return true;
            }
        }
        return false;
    }

    /** Where the snapshot of each named datastore of the backup is, on its storage VM. */
    private List<BackupLocations> locators(BackupRecord record, List<String> datastoreNames) throws ApiException {
        List<BackupLocations> locators = new ArrayList<>();
        for (String name : datastoreNames) {
            InventoryObject datastore = datastore(name, record.vcenter);
            String storageVm = datastore.storageVm != null ? datastore.storageVm : "local";
            String volume = "vol_" + name.replace('-', '_');
            BackupLocations locator = new BackupLocations();
            locator.setDatastoreString(name);
            locator.setLocationToMount(storageVm + ":/" + volume + "/.snapshot/" + record.backup.getName());
            locator.setSnapshotLocations(List.of(storageVm + ":" + volume + ":" + record.backup.getName()));
            locators.add(locator);
        }
        return locators;
    }

    /** Given locators (null ones skipped) must name datastores of the backup, and some the needed ones. */
    private void checkLocators(BackupRecord record, List<BackupLocations> locators, List<String> needed, String type,
            String job, String vcenter) throws ApiException {
        if (locators == null) {
            return;
        }
        boolean covers = false;
        for (BackupLocations locator : locators) {
            if (locator != null) {
                if (!datastoresOf(record, null).contains(locator.getDatastoreString())) {
                    throw failed(type, job, vcenter, "Location of datastore " + locator.getDatastoreString()
                            + " is not in backup " + record.backup.getName() + ".");
                }
                covers |= needed.contains(locator.getDatastoreString());
            }
        }
        if (!covers && !locators.isEmpty()) {
            throw failed(type, job, vcenter, "No backup location given for datastores " + needed + ".");
        }
    }

    private boolean passes(Backup backup, BackupRequestFilter filter) {
        return (empty(filter.getSearchText()) || backup.getName().toLowerCase().contains(filter.getSearchText().toLowerCase()))
                && (empty(filter.getStatus()) || filter.getStatus().equalsIgnoreCase(backup.getStatus()))
                && (filter.getMounted() == null || filter.getMounted() == backup.isMounted())
                && (filter.getStartTime() == null || backup.getStartTime() != null && !backup.getStartTime().before(filter.getStartTime()))
                && (filter.getEndTime() == null || backup.getStartTime() != null && !backup.getStartTime().after(filter.getEndTime()));
    }

    private static boolean containsText(Backup backup, String[] fields, String text) {
        for (String field : fields) {
            Object value = field == null ? null : backup.getProperty(field);
            if (value != null && String.valueOf(value).toLowerCase().contains(text.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    private static void sort(List<Backup> backups, RequestQuery requestQuery) {
        if (requestQuery.getSortedColumn() != null) {
            backups.sort(new BackupComparator(requestQuery));
        }
    }

    // Helpers: mounts

    private List<InventoryObject> mountsOf(BackupRecord record) {
        List<InventoryObject> mounts = new ArrayList<>();
        for (InventoryObject mount : state.mountedDatastores) {
            if (record.backup.getId().equals(mount.backupId) && record.vcenter.equals(mount.vcenter)) {
                mounts.add(mount);
            }
        }
        return mounts;
    }

    /** Mounts the backup's datastore on the host under a name with the "_scv-" marker. */
    private InventoryObject mount(BackupRecord record, String datastoreName, InventoryObject host) throws ApiException {
        InventoryObject original = datastore(datastoreName, record.vcenter);
        String stamp = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
        String name = datastoreName + MOUNT_MARKER + stamp;
        for (int i = 1; mountedByName(name, record.vcenter) != null; i++) {
            name = datastoreName + MOUNT_MARKER + stamp.substring(0, 17 - String.valueOf(i).length()) + i;
        }
        InventoryObject mount = new InventoryObject();
        mount.vcenter = record.vcenter;
        mount.moref = "Datastore:datastore-" + state.nextId();
        mount.name = name;
        mount.uuid = UUID.randomUUID().toString();
        mount.type = original.type;
        mount.storageVm = original.storageVm;
        mount.backupId = record.backup.getId();
        mount.host = host.moref;
        state.mountedDatastores.add(mount);
        host.datastores.add(mount.moref);
        return mount;
    }

    private void unmount(InventoryObject mount, String vcenter) throws ApiException {
        String job = "Unmount " + mount.name;
        List<InventoryObject> users = usersOf(mount);
        if (!users.isEmpty()) {
            throw failed("Unmount", job, vcenter, "Datastore " + mount.name + " is in use by " + users.get(0).name
                    + "; detach its disks first.");
        }
        drop(mount);
        attachMounts.remove(mount.moref);
        state.addJob("Unmount", job, vcenter, "Completed", null);
    }

    private void drop(InventoryObject mount) {
        state.mountedDatastores.remove(mount);
        for (InventoryObject host : state.hosts) {
            host.datastores.remove(mount.moref);
        }
    }

    /** VMs with a disk on the mounted datastore. */
    private List<InventoryObject> usersOf(InventoryObject mount) {
        List<InventoryObject> users = new ArrayList<>();
        for (InventoryObject vm : state.vms) {
            for (String disk : vm.disks) {
                if (mount.name.equals(datastoreOfPath(disk)) && !users.contains(vm)) {
                    users.add(vm);
                }
            }
        }
        return users;
    }

    private InventoryObject mountedById(String id, String vcenter) {
        for (InventoryObject mount : state.mountedDatastores) {
            if (mount.vcenter.equals(vcenter) && (mount.moref.equals(id) || mount.uuid.equals(id) || mount.name.equals(id))) {
                return mount;
            }
        }
        return null;
    }

    private InventoryObject mountedByName(String name, String vcenter) {
        for (InventoryObject mount : state.mountedDatastores) {
            if (mount.vcenter.equals(vcenter) && mount.name.equals(name)) {
                return mount;
            }
        }
        return null;
    }

    private ApiException failed(String type, String job, String vcenter, String message) {
        state.addJob(type, job, vcenter, "Failed", message);
        return new ApiException(message);
    }

    // Helpers: inventory

    private List<InventoryObject> datastoresWithMounts() {
        List<InventoryObject> all = new ArrayList<>(state.datastores);
        all.addAll(state.mountedDatastores);
        return all;
    }

    /** The VM of the vCenter with that instance uuid or moref, or null. */
    private InventoryObject inventoryVm(String uuidOrMoref, String vcenter) {
        for (InventoryObject vm : state.vms) {
            if (vm.vcenter.equals(vcenter) && (uuidOrMoref != null && uuidOrMoref.equals(vm.uuid) || sameMoref(vm.moref, uuidOrMoref))) {
                return vm;
            }
        }
        return null;
    }

    /** A datastore (regular or mounted) of the vCenter by moref, uuid or name. */
    private InventoryObject datastore(String id, String vcenter) throws ApiException {
        for (InventoryObject datastore : datastoresWithMounts()) {
            if (datastore.vcenter.equals(vcenter) && (sameMoref(datastore.moref, id) || id.equals(datastore.uuid)
                    || datastore.name.equals(id))) {
                return datastore;
            }
        }
        throw new ApiException("No datastore " + id + " in vCenter " + vcenter);
    }

    /** A host of the vCenter by moref or name. */
    private InventoryObject host(String id, String vcenter) throws ApiException {
        for (InventoryObject host : state.hosts) {
            if (host.vcenter.equals(vcenter) && (sameMoref(host.moref, id) || host.name.equals(id))) {
                return host;
            }
        }
        throw new ApiException("No host " + id + " in vCenter " + vcenter);
    }

    private List<Entity> hostsSeeing(List<String> datastoreMorefs, String vcenter) {
        List<Entity> hosts = new ArrayList<>();
        for (InventoryObject host : state.hosts) {
            if (host.vcenter.equals(vcenter) && host.datastores.stream().anyMatch(datastoreMorefs::contains)) {
                hosts.add(entity(host, "HostSystem"));
            }
        }
        return hosts;
    }

    private static Entity entity(InventoryObject object, String type) {
        Entity entity = new Entity();
        entity.setName(object.name);
        entity.setUuid(object.uuid != null ? object.uuid : object.moref);
        entity.setMoref(object.moref);
        entity.setEntityType(type);
        return entity;
    }

    /** The vCenter of the settings with that name, guid or service URL host (and port, when given). */
    private static Settings.VCenter vcenterByHostName(String hostName, String port) throws ApiException {
        for (Settings.VCenter vcenter : Settings.get().vcenters) {
            URI url = URI.create(vcenter.serviceUrl);
            if ((vcenter.name.equalsIgnoreCase(hostName) || vcenter.guid.equals(hostName) || url.getHost().equalsIgnoreCase(hostName))
                    && (empty(port) || port.trim().equals(String.valueOf(url.getPort() < 0 ? 443 : url.getPort())))) {
                return vcenter;
            }
        }
        throw new ApiException("No vCenter " + hostName + (empty(port) ? "" : ":" + port));
    }

    /** "Type:value" morefs compare equal to their bare value too. */
    private static boolean sameMoref(String moref, String other) {
        if (moref == null || other == null) {
            return false;
        }
        return moref.equals(other) || moref.substring(moref.indexOf(':') + 1).equals(other.substring(other.indexOf(':') + 1))
                && (other.indexOf(':') < 0 || moref.indexOf(':') < 0);
    }

    /** "nfs-gold" of "[nfs-gold] web-01/web-01.vmdk". */
    private static String datastoreOfPath(String path) {
        int end = path.indexOf(']');
        return path.startsWith("[") && end > 0 ? path.substring(1, end) : path;
    }

    private static String onDatastore(String path, String datastoreName) {
        return "[" + datastoreName + "]" + path.substring(path.indexOf(']') + 1);
    }

    private static boolean empty(String text) {
        return text == null || text.trim().isEmpty();
    }
}
