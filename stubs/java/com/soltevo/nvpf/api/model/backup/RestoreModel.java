package com.soltevo.nvpf.api.model.backup;

import java.util.List;

/** Stand-in for the SCV server API library type of the same name: the members the plug-in calls. */
public class RestoreModel implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    /** Id or name of the backup. */
    private String backupId;
    /** Instance uuid (or moref) of the virtual machine in the backup. */
    private String entityUuid;
    /** Name of the virtual machine, used when the uuid is not given. */
    private String entityName;
    private boolean restartVM;
    /** Alternate location: vCenter host name; empty for the same vCenter. */
    private String destinationVcenter;
    /** Alternate location: ESXi host moref or name; empty for the original location. */
    private String destinationHost;
    /** Alternate location or disk restore: datastore moref or name. */
    private String destinationDatastore;
    /** Alternate location: network name. */
    private String destinationNetwork;
    /** Alternate location: name of the restored virtual machine. */
    private String destinationVmName;
    /** Virtual disk restore: disks of the backup, "[datastore] path". */
    private List<String> diskPaths;

    public String getBackupId() {
        return backupId;
    }

    public void setBackupId(String backupId) {
        this.backupId = backupId;
    }

    public String getEntityUuid() {
        return entityUuid;
    }

    public void setEntityUuid(String entityUuid) {
        this.entityUuid = entityUuid;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public boolean isRestartVM() {
        return restartVM;
    }

    public void setRestartVM(boolean restartVM) {
        this.restartVM = restartVM;
    }

    public String getDestinationVcenter() {
        return destinationVcenter;
    }

    public void setDestinationVcenter(String destinationVcenter) {
        this.destinationVcenter = destinationVcenter;
    }

    public String getDestinationHost() {
        return destinationHost;
    }

    public void setDestinationHost(String destinationHost) {
        this.destinationHost = destinationHost;
    }

    public String getDestinationDatastore() {
        return destinationDatastore;
    }

    public void setDestinationDatastore(String destinationDatastore) {
        this.destinationDatastore = destinationDatastore;
    }

    public String getDestinationNetwork() {
        return destinationNetwork;
    }

    public void setDestinationNetwork(String destinationNetwork) {
        this.destinationNetwork = destinationNetwork;
    }

    public String getDestinationVmName() {
        return destinationVmName;
    }

    public void setDestinationVmName(String destinationVmName) {
        this.destinationVmName = destinationVmName;
    }

    public List<String> getDiskPaths() {
        return diskPaths;
    }

    public void setDiskPaths(List<String> diskPaths) {
        this.diskPaths = diskPaths;
    }
}
