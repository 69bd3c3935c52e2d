package com.soltevo.nvpf.api.model.backup;

/** Stand-in for the SCV server API library type of the same name: the members the plug-in calls. */
public class VmProtectionReport implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String uuid;  // instance uuid of a VM, moref of a datastore
    private String resourceType;  // VM or Datastore
    private String protectionStatus;  // Protected or Unprotected
    private String resourceGroupNames;  // comma separated
    private String policyNames;  // comma separated
    private int backupCount;
    private String lastBackupName;
    private String lastBackupStatus;
    /** Text of the form yyyy-MM-ddTHH:mm:ss. */
    private String lastBackupTime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getProtectionStatus() {
        return protectionStatus;
    }

    public void setProtectionStatus(String protectionStatus) {
        this.protectionStatus = protectionStatus;
    }

    public String getResourceGroupNames() {
        return resourceGroupNames;
    }

    public void setResourceGroupNames(String resourceGroupNames) {
        this.resourceGroupNames = resourceGroupNames;
    }

    public String getPolicyNames() {
        return policyNames;
    }

    public void setPolicyNames(String policyNames) {
        this.policyNames = policyNames;
    }

    public int getBackupCount() {
        return backupCount;
    }

    public void setBackupCount(int backupCount) {
        this.backupCount = backupCount;
    }

    public String getLastBackupName() {
        return lastBackupName;
    }

    public void setLastBackupName(String lastBackupName) {
        this.lastBackupName = lastBackupName;
    }

    public String getLastBackupStatus() {
        return lastBackupStatus;
    }

    public void setLastBackupStatus(String lastBackupStatus) {
        this.lastBackupStatus = lastBackupStatus;
    }

    public String getLastBackupTime() {
        return lastBackupTime;
    }

    public void setLastBackupTime(String lastBackupTime) {
        this.lastBackupTime = lastBackupTime;
    }
}
