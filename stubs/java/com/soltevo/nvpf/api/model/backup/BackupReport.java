package com.soltevo.nvpf.api.model.backup;

/** Stand-in for the SCV server API library type of the same name: the members the plug-in calls. */
public class BackupReport implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private String backupName;
    private String status;
    /** Text of the form yyyy-MM-ddTHH:mm:ss. */
    private String startTime;
    /** Text of the form yyyy-MM-ddTHH:mm:ss. */
    private String endTime;
    private String jobError;
    private String resourceGroupName;
    private String policyName;

    public String getBackupName() {
        return backupName;
    }

    public void setBackupName(String backupName) {
        this.backupName = backupName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getJobError() {
        return jobError;
    }

    public void setJobError(String jobError) {
        this.jobError = jobError;
    }

    public String getResourceGroupName() {
        return resourceGroupName;
    }

    public void setResourceGroupName(String resourceGroupName) {
        this.resourceGroupName = resourceGroupName;
    }

    public String getPolicyName() {
        return policyName;
    }

    public void setPolicyName(String policyName) {
        this.policyName = policyName;
    }
}
