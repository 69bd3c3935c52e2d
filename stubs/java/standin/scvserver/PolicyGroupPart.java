// Stand-in for the SCV server (see the class comment).
package standin.scvserver;

import com.soltevo.nvpf.api.model.ApiException;
import com.soltevo.nvpf.api.model.ModelObject;
import com.soltevo.nvpf.api.model.RequestQuery;
import com.soltevo.nvpf.api.model.ResourceDetails;
import com.soltevo.nvpf.api.model.backup.Backup;
import com.soltevo.nvpf.api.model.backup.BackupJob;
import com.soltevo.nvpf.api.model.backup.BackupJobSummary;
import com.soltevo.nvpf.api.model.backup.BackupJobSummaryListResult;
import com.soltevo.nvpf.api.model.backup.BackupPolicy;
import com.soltevo.nvpf.api.model.backup.Entity;
import com.soltevo.nvpf.api.model.backup.ProtectionGroup;
import com.soltevo.nvpf.api.model.backup.RecurringSchedule;
import com.soltevo.nvpf.api.model.datacenter.Datacenter;
import com.soltevo.nvpf.api.model.datastore.Datastore;
import com.soltevo.nvpf.api.model.host.Host;
import com.soltevo.nvpf.api.model.virtualmachine.VirtualMachine;
import com.soltevo.nvpf.api.model.virtualmachine.VirtualMachineFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import standin.scvserver.ScvState.BackupRecord;
import standin.scvserver.ScvState.Group;
import standin.scvserver.ScvState.InventoryObject;

/**
 * Stand-in for the SCV server: the policies, resource groups (also seen as backup jobs), run-now
 * backups and the inventory lookups of the resource group wizard, on the server's state.
 * Policies and resource groups belong to the vCenter of the session that made them.
 */
public class PolicyGroupPart {
    private static final List<String> FREQUENCIES = Arrays.asList("HOURLY", "DAILY", "WEEKLY", "MONTHLY");
    /** Time part of backup names, as in "rg1_05-14-2025_09.30.12.0042". */
    private static final String BACKUP_NAME_TIME = "MM-dd-yyyy_HH.mm.ss.SSSS";
    private static final String RECENT_SUFFIX = "_recent";

    private final ScvState state;
    /** Per vCenter: whether the latest backup of a resource group is named "<group>_recent". */
    private final Map<String, Boolean> recentSnapshotNaming = new ConcurrentHashMap<>();

    public PolicyGroupPart(ScvState state) {
        this.state = state;
    }

    // Policies

    public BackupPolicy[] getPolicies(RequestQuery requestQuery) throws ApiException {
        String vcenter = state.requestVcenter();
        List<BackupPolicy> policies = new ArrayList<>();
        for (BackupPolicy policy : state.policies) {
            if (vcenter.equals(policy.getVcenterServerUuid())) {
                policies.add(policy);
            }
        }
        return query(policies, requestQuery).toArray(new BackupPolicy[0]);
    }

    public BackupPolicy getPolicyById(String policyId) throws ApiException {
        return policy(state.requestVcenter(), policyId);
    }

    public void addPolicy(BackupPolicy backupPolicy, String sessionId) throws ApiException {
        String vcenter = state.vcenterOf(sessionId).guid;
        if (backupPolicy == null || blank(backupPolicy.getName())) {
            throw new ApiException("A policy needs a name");
        }
        String name = backupPolicy.getName().trim();
        if (findPolicy(vcenter, name) != null) {
            throw new ApiException("A policy named " + name + " already exists");
        }
        checkPolicy(backupPolicy);
        BackupPolicy policy = new BackupPolicy();
        policy.setId(state.nextId());
        policy.setName(name);
        policy.setVcenterServerUuid(vcenter);
        copyPolicyFields(backupPolicy, policy);
        state.policies.add(policy);
    }

    public void updatePolicy(BackupPolicy backupPolicy, String sessionId) throws ApiException {
        String vcenter = state.vcenterOf(sessionId).guid;
        if (backupPolicy == null) {
            throw new ApiException("No policy given");
        }
        BackupPolicy policy = policy(vcenter, backupPolicy.getId());
        checkPolicy(backupPolicy);
        if (backupPolicy.getName() != null) {
            String name = backupPolicy.getName().trim();
            BackupPolicy other = findPolicy(vcenter, name);
            if (name.isEmpty() || other != null && other != policy) {
                throw new ApiException(name.isEmpty() ? "A policy needs a name" : "A policy named " + name + " already exists");
            }
            policy.setName(name);
        }
        copyPolicyFields(backupPolicy, policy);
        // The resource groups hold copies of their policies (each with its schedule there).
        for (Group group : groups(vcenter)) {
            for (BackupPolicy attached : group.group.getPolicies()) {
                if (attached.getId().equals(policy.getId())) {
                    attached.setName(policy.getName());
                    copyPolicyFields(policy, attached);
                }
            }
        }
    }

    public void deletePolicy(String policyId, String policyName, String sessionId) throws ApiException {
        String vcenter = state.vcenterOf(sessionId).guid;
        BackupPolicy policy = findPolicy(vcenter, policyId);
        if (policy == null) {
            policy = policy(vcenter, policyName);
        }
        List<String> users = new ArrayList<>();
        for (Group group : groups(vcenter)) {
            for (BackupPolicy attached : group.group.getPolicies()) {
                if (attached.getId().equals(policy.getId())) {
                    users.add(group.group.getName());
                }
            }
        }
        if (!users.isEmpty()) {
            throw new ApiException("Policy " + policy.getName() + " is used by resource group(s) " + String.join(", ", users)
                    + "; remove it from them first");
        }
        state.policies.remove(policy);
    }

    // Resource groups

    public void createProtectionGroup(ProtectionGroup protectionGroup, String sessionId) throws ApiException {
        String vcenter = state.vcenterOf(sessionId).guid;
        if (protectionGroup == null || blank(protectionGroup.getName())) {
            throw new ApiException("A resource group needs a name");
        }
        String name = protectionGroup.getName().trim();
        if (nameTaken(vcenter, null, name)) {
            throw new ApiException("A resource group named " + name + " already exists");
        }
        List<String> entities = checkEntities(vcenter, protectionGroup.getEntities());
        BackupPolicy[] policies = attachPolicies(vcenter, protectionGroup.getPolicies());
        ProtectionGroup group = new ProtectionGroup();
        group.setId(state.nextId());
        group.setName(name);
        group.setDescription(protectionGroup.getDescription());
        group.setMaintenanceStatus("ACTIVE");
        group.setPolicies(policies);
        group.setVcenterServerUuid(vcenter);
        Group record = new Group();
        record.group = group;
        record.vcenter = vcenter;
        record.entities = new ArrayList<>(entities);
        // One list for both, so they stay the same.
        group.setEntities(record.entities);
        state.groups.add(record);
    }

    public void updateProtectionGroup(ProtectionGroup protectionGroup, String sessionId) throws ApiException {
        String vcenter = state.vcenterOf(sessionId).guid;
        if (protectionGroup == null) {
            throw new ApiException("No resource group given");
        }
        Group record = group(vcenter, protectionGroup.getId() != null ? protectionGroup.getId() : protectionGroup.getName());
        ProtectionGroup group = record.group;
        // Check everything first, then change.
        String name = protectionGroup.getName() == null ? group.getName() : protectionGroup.getName().trim();
        if (name.isEmpty()) {
            throw new ApiException("A resource group needs a name");
        }
        if (nameTaken(vcenter, group.getId(), name)) {
            throw new ApiException("A resource group named " + name + " already exists");
        }
        List<String> entities = protectionGroup.getEntities() == null ? null : checkEntities(vcenter, protectionGroup.getEntities());
        BackupPolicy[] policies = protectionGroup.getPolicies() == null ? null : attachPolicies(vcenter, protectionGroup.getPolicies());
        String status = protectionGroup.getMaintenanceStatus();
        if (status != null && !status.equals("ACTIVE") && !status.equals("SUSPEND")) {
            throw new ApiException("Unknown resource group status " + status);
        }
        if (!name.equals(group.getName())) {
            for (BackupRecord backup : state.backups) {
                if (vcenter.equals(backup.vcenter) && group.getName().equals(backup.groupName)) {
                    backup.groupName = name;
                }
            }
            group.setName(name);
        }
        if (protectionGroup.getDescription() != null) {
            group.setDescription(protectionGroup.getDescription());
        }
        if (entities != null) {
            record.entities.clear();
            record.entities.addAll(entities);
        }
        if (policies != null) {
            group.setPolicies(policies);
        }
        if (status != null) {
            group.setMaintenanceStatus(status);
        }
    }

    public List<ProtectionGroup> getProtectionGroupsByMoref(String moref, boolean includeEntities,
            RequestQuery requestQuery, String sessionId) throws ApiException {
        String vcenter = state.vcenterOf(sessionId).guid;
        List<ProtectionGroup> result = new ArrayList<>();
        for (Group group : groups(vcenter)) {
            if (moref == null || covers(group, moref)) {
                ProtectionGroup copy = copy(group.group);
                if (!includeEntities) {
                    copy.setEntities(null);
                }
                result.add(copy);
            }
        }
        return query(result, requestQuery);
    }

    public ProtectionGroup getProtectionGroupById(String protectionGroupId, String sessionId) throws ApiException {
        return copy(group(state.vcenterOf(sessionId).guid, protectionGroupId).group);
    }

    public void resumeProtectionGroups(List<String> protectionGroupIds, String sessionId) throws ApiException {
        setStatus(protectionGroupIds, "ACTIVE", sessionId);
    }

    public void suspendProtectionGroups(List<String> protectionGroupIds, String sessionId) throws ApiException {
        setStatus(protectionGroupIds, "SUSPEND", sessionId);
    }

    public boolean checkIfRGNameExists(String id, String name, String sessionId) throws ApiException {
        String vcenter = state.vcenterOf(sessionId).guid;
        return name != null && nameTaken(vcenter, id, name.trim());
    }

    public void addEntityToProtectionGroup(String protectionGroupId, List<String> entityMorefList, String sessionId)
            throws ApiException {
        String vcenter = state.vcenterOf(sessionId).guid;
        Group group = group(vcenter, protectionGroupId);
        List<String> added = new ArrayList<>();
        for (String moref : checkEntities(vcenter, entityMorefList)) {
            if (!group.entities.contains(moref)) {
                added.add(moref);
            }
        }
        if (added.isEmpty()) {
            throw new ApiException(String.join(", ", entityMorefList) + " already in resource group " + group.group.getName());
        }
        group.entities.addAll(added);
    }

    public boolean isResourceGroupCreated() throws ApiException {
        return !groups(state.requestVcenter()).isEmpty();
    }

    /** A run of the resource group named configName with one of its policies: a backup and a Backup job. */
    public void createBackupNow(String configName, String policyName, String sessionId) throws ApiException {
        String vcenter = state.vcenterOf(sessionId).guid;
        Group group = group(vcenter, configName);
        BackupPolicy policy = null;
        for (BackupPolicy attached : group.group.getPolicies()) {
            if (attached.getName().equals(policyName) || attached.getId().equals(policyName)) {
                policy = attached;
            }
        }
        if (policy == null) {
            throw new ApiException("Policy " + policyName + " is not attached to resource group " + group.group.getName());
        }
        // The VMs of the group and those on its datastores, with all the datastores they use.
        Set<String> vms = new LinkedHashSet<>();
        Set<String> datastores = new LinkedHashSet<>();
        for (String moref : group.entities) {
            InventoryObject object = inventory(vcenter, moref);
            if (isVm(object)) {
                vms.add(object.moref);
            } else {
                datastores.add(object.moref);
                for (InventoryObject vm : of(state.vms, vcenter)) {
                    if (vm.datastores.contains(object.moref)) {
                        vms.add(vm.moref);
                    }
                }
            }
        }
        for (String vm : vms) {
            datastores.addAll(inventory(vcenter, vm).datastores);
        }
        List<String> unsupported = new ArrayList<>();
        List<Datastore> models = new ArrayList<>();
        for (String moref : datastores) {
            InventoryObject datastore = inventory(vcenter, moref);
            String reason = compatibility(state, datastore);
            if (reason != null) {
                unsupported.add(reason);
            }
            Datastore model = toDatastore(datastore);
            List<VirtualMachine> onIt = new ArrayList<>();
            for (String vm : vms) {
                InventoryObject object = inventory(vcenter, vm);
                if (object.datastores.contains(moref)) {
                    VirtualMachine vmModel = toVm(object);
                    List<String> disks = new ArrayList<>();
                    for (String disk : object.disks) {
                        if (disk.startsWith("[" + datastore.name + "]")) {
                            disks.add(disk);
                        }
                    }
                    vmModel.setvDisks(disks.toArray(new String[0]));
                    if (!object.disks.isEmpty() && object.disks.get(0).startsWith("[" + datastore.name + "]")) {
                        // The VM's configuration file, on the datastore of its first disk.
                        VirtualMachineFile vmx = new VirtualMachineFile();
                        vmx.setPath("[" + datastore.name + "] " + object.name + "/" + object.name + ".vmx");
                        vmx.setType("vmx");
                        vmModel.setVmFiles(new VirtualMachineFile[] { vmx });
                    }
                    onIt.add(vmModel);
                }
            }
            model.setVirtualMachines(onIt.toArray(new VirtualMachine[0]));
            models.add(model);
        }
        String status = unsupported.isEmpty() ? "Completed" : "Failed";
        String error = unsupported.isEmpty() ? null : String.join("; ", unsupported);
        if (datastores.isEmpty()) {
            status = "Failed";
            error = "Resource group " + group.group.getName() + " has no virtual machines or datastores to back up";
        }
        Date now = new Date();
        Backup backup = new Backup();
        backup.setId(state.nextId());
        backup.setStartTime(now);
        backup.setStatus(status);
        // Not "1": version 1 backups count as never mounted.
        backup.setVersion("2");
        backup.setMounted(false);
        backup.setDatastores(models.toArray(new Datastore[0]));
        backup.setVcenterServerUuid(vcenter);
        String groupName = group.group.getName();
        if ("Completed".equals(status) && recentSnapshotNaming.getOrDefault(vcenter, false)) {
            // The former "<group>_recent" backup gets back its time-stamped name.
            for (BackupRecord former : state.backups) {
                if (vcenter.equals(former.vcenter) && (groupName + RECENT_SUFFIX).equals(former.backup.getName())) {
                    former.backup.setName(backupName(groupName, former.backup.getStartTime()));
                }
            }
            backup.setName(groupName + RECENT_SUFFIX);
        } else {
            backup.setName(backupName(groupName, now));
        }
        BackupRecord record = new BackupRecord();
        record.backup = backup;
        record.vcenter = vcenter;
        record.groupName = groupName;
        record.policyName = policy.getName();
        record.vms.addAll(vms);
        record.datastores.addAll(datastores);
        state.backups.add(record);
        state.addJob("Backup", "Backup of Resource Group '" + groupName + "' with Policy '" + policy.getName() + "'",
                vcenter, status, error);
    }

    public void setRecentSnapshotNaming(String sessionId, boolean recent) throws ApiException {
        recentSnapshotNaming.put(state.vcenterOf(sessionId).guid, recent);
    }

    // Resource groups seen as backup jobs

    /** All resource groups are policy based; there are no jobs of the former kind (includeAegisJobs). */
    public List<BackupJob> getBackupJobList(RequestQuery requestQuery, boolean includeAegisJobs, boolean nextGenBased,
            String sessionId) throws ApiException {
        String vcenter = state.vcenterOf(sessionId).guid;
        List<BackupJob> jobs = new ArrayList<>();
        for (Group group : groups(vcenter)) {
            jobs.add(toJob(group));
        }
        return query(jobs, requestQuery);
    }

    public List<BackupJob> getBackupJobListByMoref(String moref, RequestQuery requestQuery, String sessionId)
            throws ApiException {
        String vcenter = state.vcenterOf(sessionId).guid;
        List<BackupJob> jobs = new ArrayList<>();
        for (Group group : groups(vcenter)) {
            if (moref == null || covers(group, moref)) {
                jobs.add(toJob(group));
            }
        }
        return query(jobs, requestQuery);
    }

    public BackupJob getBackupJobById(String backupJobId) throws ApiException {
        return toJob(group(state.requestVcenter(), backupJobId));
    }

    public int getBackupJobCount(String moref, String sessionId) throws ApiException {
        return getBackupJobListByMoref(moref, null, sessionId).size();
    }

    public void deleteBackupJobs(List<String> jobIds, String sessionId) throws ApiException {
        String vcenter = state.vcenterOf(sessionId).guid;
        List<Group> doomed = new ArrayList<>();
        for (String id : jobIds) {
            doomed.add(group(vcenter, id));
        }
        // The backups the groups took stay.
        state.groups.removeAll(doomed);
    }

    /** The runs (backups) of a resource group that started in the time window, newest first. */
    public List<BackupJobSummary> getBackupJobSummary(String backupJobId, Date startTime, Date endTime)
            throws ApiException {
        String vcenter = state.requestVcenter();
        Group group = group(vcenter, backupJobId);
        List<BackupRecord> runs = new ArrayList<>();
        for (BackupRecord record : state.backups) {
            Date start = record.backup.getStartTime();
            if (vcenter.equals(record.vcenter) && group.group.getName().equals(record.groupName)
                    && (startTime == null || !start.before(startTime)) && (endTime == null || !start.after(endTime))) {
                runs.add(record);
            }
        }
        runs.sort(Comparator.comparing((BackupRecord record) -> record.backup.getStartTime()).reversed());
        SimpleDateFormat format = new SimpleDateFormat(ScvState.TIME_FORMAT, Locale.US);
        List<BackupJobSummary> summaries = new ArrayList<>();
        for (BackupRecord record : runs) {
            BackupJobSummary summary = new BackupJobSummary();
            summary.setBackupId(record.backup.getId());
            summary.setBackupName(record.backup.getName());
            summary.setPolicyName(record.policyName);
            summary.setFrequency(frequency(group, record.policyName));
            summary.setStartTime(format.format(record.backup.getStartTime()));
            summary.setStatus(record.backup.getStatus());
            summaries.add(summary);
        }
        return summaries;
    }

    public BackupJobSummaryListResult getBackupJobSummary(String backupJobId, Date startTime, Date endTime,
            int displayStart, int displayLength) throws ApiException {
        List<BackupJobSummary> all = getBackupJobSummary(backupJobId, startTime, endTime);
        BackupJobSummaryListResult result = new BackupJobSummaryListResult();
        result.setTotalCount(all.size());
        result.setBackupJobSummaryList(ScvState.page(all, displayStart, displayLength));
        return result;
    }

    // Inventory for the resource group wizard

    public List<Datacenter> getDatacenterList(String sessionId) throws ApiException {
        String vcenter = state.vcenterOf(sessionId).guid;
        List<Datacenter> result = new ArrayList<>();
        for (InventoryObject object : of(state.datacenters, vcenter)) {
            Datacenter datacenter = new Datacenter();
            datacenter.setName(object.name);
            datacenter.setMor(object.moref);
            List<Datastore> datastores = new ArrayList<>();
            for (InventoryObject datastore : of(state.datastores, vcenter)) {
                datastores.add(toDatastore(datastore));
            }
            List<Host> hosts = new ArrayList<>();
            for (InventoryObject host : of(state.hosts, vcenter)) {
                Host model = new Host();
                model.setName(host.name);
                hosts.add(model);
            }
            datacenter.setDatastores(datastores.toArray(new Datastore[0]));
            datacenter.setHosts(hosts.toArray(new Host[0]));
            result.add(datacenter);
        }
        return result;
    }

    public List<VirtualMachine> getVirtualMachineList(Datastore datastore, String sessionId) throws ApiException {
        String vcenter = state.vcenterOf(sessionId).guid;
        if (datastore == null) {
            throw new ApiException("No datastore given");
        }
        InventoryObject object = byMorOrName(of(state.datastores, vcenter), datastore.getMor(), datastore.getName());
        List<VirtualMachine> result = new ArrayList<>();
        for (InventoryObject vm : of(state.vms, vcenter)) {
            if (vm.datastores.contains(object.moref)) {
                result.add(toVm(vm));
            }
        }
        return result;
    }

    public List<VirtualMachine> getVirtualMachineListFromHost(Host host, String sessionId) throws ApiException {
        String vcenter = state.vcenterOf(sessionId).guid;
        if (host == null) {
            throw new ApiException("No host given");
        }
        InventoryObject object = byMorOrName(of(state.hosts, vcenter), host.getName(), host.getName());
        List<VirtualMachine> result = new ArrayList<>();
        for (InventoryObject vm : of(state.vms, vcenter)) {
            if (object.moref.equals(vm.host)) {
                result.add(toVm(vm));
            }
        }
        return result;
    }

    public List<VirtualMachine> searchVirtualMachinesByName(String sessionId, String virtualMachineName)
            throws ApiException {
        String vcenter = state.vcenterOf(sessionId).guid;
        String text = virtualMachineName == null ? "" : virtualMachineName.trim().toLowerCase(Locale.ROOT);
        List<VirtualMachine> result = new ArrayList<>();
        for (InventoryObject vm : of(state.vms, vcenter)) {
            if (vm.name.toLowerCase(Locale.ROOT).contains(text)) {
                result.add(toVm(vm));
            }
        }
        return result;
    }

    /**
     * The datastores that the selected VMs and datastores span: those of the selected VMs, and for
     * a selected datastore itself and those of the VMs on it; each with the VMs that use it. The
     * inventory has no independent disks, so includeIndependentDisks changes nothing.
     */
    public List<Datastore> getSpanningDatastoreList(boolean nextGenBased, List<String> selectedEntities,
            boolean includeIndependentDisks, String sessionId) throws ApiException {
        String vcenter = state.vcenterOf(sessionId).guid;
        if (selectedEntities == null || selectedEntities.isEmpty()) {
            throw new ApiException("No virtual machines or datastores selected");
        }
        Set<String> vms = new LinkedHashSet<>();
        Set<String> datastores = new LinkedHashSet<>();
        for (String moref : selectedEntities) {
            InventoryObject object = inventory(vcenter, moref);
            if (isVm(object)) {
                vms.add(object.moref);
            } else if (isDatastore(object)) {
                datastores.add(object.moref);
                for (InventoryObject vm : of(state.vms, vcenter)) {
                    if (vm.datastores.contains(object.moref)) {
                        vms.add(vm.moref);
                    }
                }
            } else {
                throw new ApiException(object.name + " is neither a virtual machine nor a datastore");
            }
        }
        for (String vm : vms) {
            datastores.addAll(inventory(vcenter, vm).datastores);
        }
        List<Datastore> result = new ArrayList<>();
        for (String moref : datastores) {
            Datastore model = toDatastore(inventory(vcenter, moref));
            List<VirtualMachine> using = new ArrayList<>();
            for (String vm : vms) {
                InventoryObject object = inventory(vcenter, vm);
                if (object.datastores.contains(moref)) {
                    using.add(toVm(object));
                }
            }
            model.setVirtualMachines(using.toArray(new VirtualMachine[0]));
            result.add(model);
        }
        return result;
    }

    public Entity getEntityByMoref(String entityMoref, String sessionId) throws ApiException {
        return toEntity(inventory(state.vcenterOf(sessionId).guid, entityMoref));
    }

    public List<Entity> getEntitiesByMorefs(List<String> entityMorefs, String sessionId) throws ApiException {
        String vcenter = state.vcenterOf(sessionId).guid;
        List<Entity> result = new ArrayList<>();
        for (String moref : entityMorefs) {
            result.add(toEntity(inventory(vcenter, moref)));
        }
        return result;
    }

    public boolean isSnapStarCompatible(List<String> morefs, String sessionId) throws ApiException {
        for (ResourceDetails details : isEachSnapStarCompatible(morefs, sessionId)) {
            if (!details.isCompatible()) {
                return false;
            }
        }
        return true;
    }

    public List<ResourceDetails> isEachSnapStarCompatible(List<String> morefs, String sessionId) throws ApiException {
        String vcenter = state.vcenterOf(sessionId).guid;
        if (morefs == null || morefs.isEmpty()) {
            throw new ApiException("No virtual machines or datastores given");
        }
        List<ResourceDetails> result = new ArrayList<>();
        for (String moref : morefs) {
            InventoryObject object = inventory(vcenter, moref);
            String problem;
            if (isDatastore(object)) {
                problem = compatibility(state, object);
            } else if (isVm(object)) {
                List<String> bad = new ArrayList<>();
                for (String datastore : object.datastores) {
                    if (compatibility(state, inventory(vcenter, datastore)) != null) {
                        bad.add(inventory(vcenter, datastore).name);
                    }
                }
                problem = object.datastores.isEmpty() ? "Virtual machine " + object.name + " has no datastore"
                        : bad.isEmpty() ? null
                        : "Virtual machine " + object.name + " uses datastore(s) " + String.join(", ", bad)
                                + " that the SnapCenter Plug-in cannot back up";
            } else {
                problem = object.name + " is neither a virtual machine nor a datastore";
            }
            ResourceDetails details = new ResourceDetails();
            details.setMoref(object.moref);
            details.setName(object.name);
            details.setCompatible(problem == null);
            details.setMessage(problem);
            result.add(details);
        }
        return result;
    }

    // Helpers

    /**
     * Null when the datastore can be backed up: NFS or VMFS on a storage VM known for its vCenter; else
     * the reason. The one rule of the server, also of RestRoutes.checkCompatibility.
     */
    static String compatibility(ScvState state, InventoryObject datastore) {
        if (!"NFS".equals(datastore.type) && !"VMFS".equals(datastore.type)) {
            return "Datastore " + datastore.name + " is of type " + datastore.type + ", not NFS or VMFS";
        }
        if (datastore.storageVm != null) {
            for (ScvState.StorageVm storageVm : state.storageVms) {
                if (storageVm.name.equals(datastore.storageVm) && storageVm.vcenters.contains(datastore.vcenter)) {
                    return null;
                }
            }
        }
        return "Datastore " + datastore.name + " is not on a storage VM added to the SnapCenter Plug-in";
    }

    private static boolean isVm(InventoryObject object) {
        return object.moref.startsWith("VirtualMachine:");
    }

    private static boolean isDatastore(InventoryObject object) {
        return object.moref.startsWith("Datastore:");
    }

    private static boolean blank(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static List<InventoryObject> of(List<InventoryObject> objects, String vcenter) {
        List<InventoryObject> result = new ArrayList<>();
        for (InventoryObject object : objects) {
            if (vcenter.equals(object.vcenter)) {
                result.add(object);
            }
        }
        return result;
    }

    /** A VM, datastore, host or datacenter of the vCenter, by moref (or a VM's uuid). */
    private InventoryObject inventory(String vcenter, String moref) throws ApiException {
        if (moref != null) {
            for (List<InventoryObject> objects : List.of(state.vms, state.datastores, state.mountedDatastores, state.hosts, state.datacenters)) {
                for (InventoryObject object : objects) {
                    if (vcenter.equals(object.vcenter) && (object.moref.equals(moref) || moref.equals(object.uuid))) {
                        return object;
                    }
                }
            }
        }
        throw new ApiException("No object " + moref + " in vCenter " + vcenter);
    }

    private static InventoryObject byMorOrName(List<InventoryObject> objects, String mor, String name) throws ApiException {
        for (InventoryObject object : objects) {
            if (object.moref.equals(mor) || object.name.equals(name)) {
                return object;
            }
        }
        throw new ApiException("No object " + (mor != null ? mor : name) + " in the inventory");
    }

    private static Datastore toDatastore(InventoryObject object) {
        Datastore datastore = new Datastore();
        datastore.setName(object.name);
        datastore.setMor(object.moref);
        return datastore;
    }

    private static VirtualMachine toVm(InventoryObject object) {
        VirtualMachine vm = new VirtualMachine();
        vm.setName(object.name);
        vm.setUuid(object.uuid);
        vm.setMor(object.moref);
        vm.setvDisks(object.disks.toArray(new String[0]));
        return vm;
    }

    private static Entity toEntity(InventoryObject object) {
        Entity entity = new Entity();
        entity.setName(object.name);
        entity.setMoref(object.moref);
        entity.setUuid(object.uuid != null ? object.uuid : object.moref);
        entity.setEntityType(isVm(object) ? "VM" : object.moref.substring(0, object.moref.indexOf(':')));
        return entity;
    }

    /** The morefs, each a VM or datastore of the vCenter, without repeats; at least one. */
    private List<String> checkEntities(String vcenter, List<String> morefs) throws ApiException {
        if (morefs == null || morefs.isEmpty()) {
            throw new ApiException("A resource group needs at least one virtual machine or datastore");
        }
        Set<String> result = new LinkedHashSet<>();
        for (String moref : morefs) {
            InventoryObject object = inventory(vcenter, moref);
            if (!isVm(object) && !isDatastore(object)) {
                throw new ApiException(object.name + " is neither a virtual machine nor a datastore");
            }
            result.add(object.moref);
        }
        return new ArrayList<>(result);
    }

    /** Copies of the vCenter's policies named (by id or name) in the JSON, each with the schedule given there. */
    private BackupPolicy[] attachPolicies(String vcenter, BackupPolicy[] requested) throws ApiException {
        if (requested == null || requested.length == 0) {
            throw new ApiException("A resource group needs at least one policy");
        }
        List<BackupPolicy> result = new ArrayList<>();
        Set<String> ids = new LinkedHashSet<>();
        for (BackupPolicy wanted : requested) {
            if (wanted == null) {
                continue;
            }
            BackupPolicy policy = findPolicy(vcenter, wanted.getId());
            if (policy == null) {
                policy = policy(vcenter, wanted.getName());
            }
            if (wanted.getSchedule() instanceof RecurringSchedule) {
                String frequency = ((RecurringSchedule) wanted.getSchedule()).getFrequency();
                if (frequency != null && !FREQUENCIES.contains(frequency.toUpperCase(Locale.ROOT))) {
                    throw new ApiException("Unknown schedule frequency " + frequency + " for policy " + policy.getName());
                }
            }
            if (ids.add(policy.getId())) {
                BackupPolicy attached = copy(policy);
                attached.setSchedule(wanted.getSchedule());
                result.add(attached);
            }
        }
        if (result.isEmpty()) {
            throw new ApiException("A resource group needs at least one policy");
        }
        return result.toArray(new BackupPolicy[0]);
    }

    private static void checkPolicy(BackupPolicy policy) throws ApiException {
        if (policy.getAge() < 0 || policy.getCount() < 0) {
            throw new ApiException("Retention cannot be negative");
        }
        if (policy.getFrequency() != null && !FREQUENCIES.contains(policy.getFrequency().toUpperCase(Locale.ROOT))) {
            throw new ApiException("Unknown frequency " + policy.getFrequency() + "; one of " + FREQUENCIES);
        }
    }

    private static void copyPolicyFields(BackupPolicy from, BackupPolicy to) {
        if (from.getDescription() != null) {
            to.setDescription(from.getDescription());
        }
        if (from.getFrequency() != null) {
            to.setFrequency(from.getFrequency().toUpperCase(Locale.ROOT));
        }
        to.setAge(from.getAge());
        to.setCount(from.getCount());
        to.setVmConsistent(from.isVmConsistent());
        to.setIncludeIndependentDisks(from.isIncludeIndependentDisks());
        to.setScriptTimeOut(from.getScriptTimeOut());
    }

    private BackupPolicy findPolicy(String vcenter, String idOrName) {
        for (BackupPolicy policy : state.policies) {
            if (vcenter.equals(policy.getVcenterServerUuid()) && idOrName != null
                    && (idOrName.equals(policy.getId()) || idOrName.equals(policy.getName()))) {
                return policy;
            }
        }
        return null;
    }

    private BackupPolicy policy(String vcenter, String idOrName) throws ApiException {
        BackupPolicy policy = findPolicy(vcenter, idOrName);
        if (policy == null) {
            throw new ApiException("No policy " + idOrName);
        }
        return policy;
    }

    private List<Group> groups(String vcenter) {
        List<Group> result = new ArrayList<>();
        for (Group group : state.groups) {
            if (vcenter.equals(group.vcenter)) {
                result.add(group);
            }
        }
        return result;
    }

    private Group group(String vcenter, String idOrName) throws ApiException {
        for (Group group : groups(vcenter)) {
            if (idOrName != null && (idOrName.equals(group.group.getId()) || idOrName.equals(group.group.getName()))) {
                return group;
            }
        }
        throw new ApiException("No resource group " + idOrName);
    }

    private boolean nameTaken(String vcenter, String exceptId, String name) {
        for (Group group : groups(vcenter)) {
            if (group.group.getName().equalsIgnoreCase(name) && !group.group.getId().equals(exceptId)) {
                return true;
            }
        }
        return false;
    }

    private void setStatus(List<String> ids, String status, String sessionId) throws ApiException {
        String vcenter = state.vcenterOf(sessionId).guid;
        List<Group> found = new ArrayList<>();
        for (String id : ids) {
            found.add(group(vcenter, id));
        }
        for (Group group : found) {
            group.group.setMaintenanceStatus(status);
        }
    }

    /**
     * Whether the group protects the object: it holds it, or (for a VM) a datastore it is on, or
     * (for a datastore) a VM on it, or (for a host) a VM on it or one of its datastores; a
     * datacenter holds every group of its vCenter.
     */
    private boolean covers(Group group, String moref) throws ApiException {
        InventoryObject object = inventory(group.vcenter, moref);
        if (group.entities.contains(object.moref) || moref.startsWith("Datacenter:")) {
            return true;
        }
        for (String entity : group.entities) {
            InventoryObject member = inventory(group.vcenter, entity);
            if (isVm(object) && object.datastores.contains(member.moref)
                    || isDatastore(object) && member.datastores.contains(object.moref)
                    || object.moref.startsWith("HostSystem:")
                            && (object.moref.equals(member.host) || object.datastores.contains(member.moref))) {
                return true;
            }
        }
        return false;
    }

    private BackupJob toJob(Group group) {
        ProtectionGroup protectionGroup = group.group;
        BackupJob job = new BackupJob();
        job.setId(protectionGroup.getId());
        job.setName(protectionGroup.getName());
        job.setDescription(protectionGroup.getDescription());
        job.setJobStatus(protectionGroup.getMaintenanceStatus());
        job.setVersion("1");
        List<String> names = new ArrayList<>();
        for (BackupPolicy policy : protectionGroup.getPolicies()) {
            names.add(policy.getName());
        }
        job.setPolicyNames(names.toArray(new String[0]));
        BackupRecord latest = null;
        for (BackupRecord record : state.backups) {
            if (group.vcenter.equals(record.vcenter) && protectionGroup.getName().equals(record.groupName)
                    && (latest == null || record.backup.getStartTime().after(latest.backup.getStartTime()))) {
                latest = record;
            }
        }
        if (latest != null) {
            job.setLastRunStatus(latest.backup.getStatus());
            job.setLastRunTime(new SimpleDateFormat(ScvState.TIME_FORMAT, Locale.US).format(latest.backup.getStartTime()));
        }
        job.setVcenterServerUuid(group.vcenter);
        return job;
    }

    private static String frequency(Group group, String policyName) {
        for (BackupPolicy policy : group.group.getPolicies()) {
            if (policy.getName().equals(policyName)) {
                if (policy.getSchedule() instanceof RecurringSchedule) {
                    return ((RecurringSchedule) policy.getSchedule()).getFrequency();
                }
                return policy.getFrequency();
            }
        }
        return null;
    }

    /** "<group>_<MM-dd-yyyy_HH.mm.ss.SSSS>", a millisecond later while that name is taken. */
    private String backupName(String groupName, Date time) {
        Date at = time;
        while (true) {
            String name = groupName + "_" + new SimpleDateFormat(BACKUP_NAME_TIME, Locale.US).format(at);
            boolean taken = false;
            for (BackupRecord record : state.backups) {
                taken |= record.backup.getName().equals(name);
            }
            if (!taken) {
                return name;
            }
            at = new Date(at.getTime() + 1);
        }
    }

    /** Search text on the filter fields (name by default), sort on the sorted column, then the page. */
    private static <T extends ModelObject> List<T> query(List<T> objects, RequestQuery requestQuery) {
        List<T> result = new ArrayList<>(objects);
        if (requestQuery == null) {
            return result;
        }
        String text = requestQuery.getSearchText();
        if (text != null && !text.trim().isEmpty()) {
            String wanted = text.trim().toLowerCase(Locale.ROOT);
            String[] fields = requestQuery.getFilterFields() != null && requestQuery.getFilterFields().length > 0
                    ? requestQuery.getFilterFields() : new String[] { "name" };
            result.removeIf(object -> {
                for (String field : fields) {
                    if (text(object.getProperty(field)).toLowerCase(Locale.ROOT).contains(wanted)) {
                        return false;
                    }
                }
                return true;
            });
        }
        String column = requestQuery.getSortedColumn();
        if (column != null && !column.isEmpty()) {
            Comparator<T> order = (a, b) -> compare(a.getProperty(column), b.getProperty(column));
            result.sort(requestQuery.isAscending() ? order : order.reversed());
        }
        return ScvState.page(result, requestQuery.getOffset(), requestQuery.getMaxResultCount());
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Comparable && !(a instanceof String) && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return text(a).compareToIgnoreCase(text(b));
    }

    private static String text(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof Object[]) {
            return String.join(", ", Arrays.stream((Object[]) value).map(String::valueOf).toArray(String[]::new));
        }
        if (value instanceof Collection) {
            return String.join(", ", ((Collection<?>) value).stream().map(String::valueOf).toArray(String[]::new));
        }
        return String.valueOf(value);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Serializable> T copy(T object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(object);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                return (T) in.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot copy " + object, e);
        }
    }
}
