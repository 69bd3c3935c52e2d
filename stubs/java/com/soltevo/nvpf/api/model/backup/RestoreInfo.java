package com.soltevo.nvpf.api.model.backup;

import java.util.Date;
import java.util.List;

/** Stand-in for the SCV server API library type of the same name: the members the plug-in calls. */
public class RestoreInfo implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private String backupId;
    private String backupName;
    private Date backupTime;
    /** Instance uuid of the virtual machine. */
    private String entityUuid;
    private String entityName;
    /** Null when the virtual machine is no longer in the inventory. */
    private String entityMoref;
    /** Host the virtual machine is on now. */
    private String hostMoref;
    private String hostName;
    /** Names of the datastores of the virtual machine in the backup. */
    private List<String> datastores;
    /** Disks of the virtual machine in the backup, "[datastore] path". */
    private List<String> diskPaths;

    public String getBackupId() {
        return backupId;
    }

    public void setBackupId(String backupId) {
        this.backupId = backupId;
    }

    public String getBackupName() {
        return backupName;
    }

    public void setBackupName(String backupName) {
        this.backupName = backupName;
    }

    public Date getBackupTime() {
        return backupTime;
    }

    public void setBackupTime(Date backupTime) {
        this.backupTime = backupTime;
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

    public String getEntityMoref() {
        return entityMoref;
    }

    public void setEntityMoref(String entityMoref) {
        this.entityMoref = entityMoref;
    }

    public String getHostMoref() {
        return hostMoref;
    }

    public void setHostMoref(String hostMoref) {
        this.hostMoref = hostMoref;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public List<String> getDatastores() {
        return datastores;
    }

    public void setDatastores(List<String> datastores) {
        this.datastores = datastores;
    }

    public List<String> getDiskPaths() {
        return diskPaths;
    }

    public void setDiskPaths(List<String> diskPaths) {
        this.diskPaths = diskPaths;
    }
}
