package com.soltevo.nvpf.api.model.backup;

/** Stand-in for the SCV server API library type of the same name: the members the plug-in calls. */
public class BackupJobSummary implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    /** A run of a resource group: the backup it took, its policy and schedule. */
    private String backupId;
    private String backupName;
    private String policyName;
    /** Frequency of the policy's schedule in the group, e.g. "DAILY"; null when it has none. */
    private String frequency;
    /** Formatted MM/dd/yyyy hh:mm:ss a. */
    private String startTime;
    /** E.g. "Completed" or "Failed". */
    private String status;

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

    public String getPolicyName() {
        return policyName;
    }

    public void setPolicyName(String policyName) {
        this.policyName = policyName;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
