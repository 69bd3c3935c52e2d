package com.soltevo.nvpf.api.model.backup;

import com.soltevo.nvpf.api.model.ModelObject;

/** Stand-in for the SCV server API library type of the same name: the members the plug-in calls. */
public class BackupJob extends ModelObject {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    /** Name of the vCenter the job belongs to. */
    private String vscServer;
    /** E.g. "ACTIVE", "PRODUCTION", "SUSPEND" or "UNDER_MAINTENANCE". */
    private String jobStatus;
    /** "1" for policy-based jobs. */
    private String version;
    private String[] policyNames;
    private String description;
    /** Status of the latest backup of the group, e.g. "Completed" or "Failed"; null before any run. */
    private String lastRunStatus;
    /** Start of the latest backup, formatted MM/dd/yyyy hh:mm:ss a. */
    private String lastRunTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVscServer() {
        return vscServer;
    }

    public void setVscServer(String vscServer) {
        this.vscServer = vscServer;
    }

    public String getJobStatus() {
        return jobStatus;
    }

    public void setJobStatus(String jobStatus) {
        this.jobStatus = jobStatus;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String[] getPolicyNames() {
        return policyNames;
    }

    public void setPolicyNames(String[] policyNames) {
        this.policyNames = policyNames;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLastRunStatus() {
        return lastRunStatus;
    }

    public void setLastRunStatus(String lastRunStatus) {
        this.lastRunStatus = lastRunStatus;
    }

    public String getLastRunTime() {
        return lastRunTime;
    }

    public void setLastRunTime(String lastRunTime) {
        this.lastRunTime = lastRunTime;
    }
}
