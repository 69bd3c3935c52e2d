package com.soltevo.nvpf.api.model.backup.configuration;

/** Stand-in for the SCV server API library type of the same name: the members the plug-in calls. */
public class Job implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String status;  // Completed, Failed, Warning, Running
    private String startTime;  // formatted time text
    private String endTime;  // formatted time text
    private String errorMessage;
    private String type;  // Backup, Restore, Mount, Unmount, Attach, Detach, Guest File Restore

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
