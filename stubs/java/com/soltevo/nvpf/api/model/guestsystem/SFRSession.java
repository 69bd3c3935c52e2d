package com.soltevo.nvpf.api.model.guestsystem;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the SCV server API library type of the same name: the members the plug-in calls. */
public class SFRSession implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    /** "Created" (no disk yet) or "Attached". */
    private String status;
    private String backupId;
    private String backupName;
    private String sourceVmUuid;
    private String sourceVmName;
    /** The guest the disks are attached to: the source VM itself or a proxy VM. */
    private String guestVmUuid;
    private String guestVmName;
    /** "windows" or "linux", of the guest. */
    private String guestOs;
    private String runAsName;
    /** The backed-up disks attached, and at the same index the drive each is in the guest. */
    private List<String> diskPaths = new ArrayList<>();
    private List<String> drives = new ArrayList<>();
    private boolean manualFileSelection;
    /** Comma-separated addresses notified of the session, if any. */
    private String emailTo;
    /** Formatted time texts. */
    private String createdTime;
    private String expiryTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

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

    public String getSourceVmUuid() {
        return sourceVmUuid;
    }

    public void setSourceVmUuid(String sourceVmUuid) {
        this.sourceVmUuid = sourceVmUuid;
    }

    public String getSourceVmName() {
        return sourceVmName;
    }

    public void setSourceVmName(String sourceVmName) {
        this.sourceVmName = sourceVmName;
    }

    public String getGuestVmUuid() {
        return guestVmUuid;
    }

    public void setGuestVmUuid(String guestVmUuid) {
        this.guestVmUuid = guestVmUuid;
    }

    public String getGuestVmName() {
        return guestVmName;
    }

    public void setGuestVmName(String guestVmName) {
        this.guestVmName = guestVmName;
    }

    public String getGuestOs() {
        return guestOs;
    }

    public void setGuestOs(String guestOs) {
        this.guestOs = guestOs;
    }

    public String getRunAsName() {
        return runAsName;
    }

    public void setRunAsName(String runAsName) {
        this.runAsName = runAsName;
    }

    public List<String> getDiskPaths() {
        return diskPaths;
    }

    public void setDiskPaths(List<String> diskPaths) {
        this.diskPaths = diskPaths;
    }

    public List<String> getDrives() {
        return drives;
    }

    public void setDrives(List<String> drives) {
        this.drives = drives;
    }

    public boolean isManualFileSelection() {
        return manualFileSelection;
    }

    public void setManualFileSelection(boolean manualFileSelection) {
        this.manualFileSelection = manualFileSelection;
    }

    public String getEmailTo() {
        return emailTo;
    }

    public void setEmailTo(String emailTo) {
        this.emailTo = emailTo;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getExpiryTime() {
        return expiryTime;
    }

    public void setExpiryTime(String expiryTime) {
        this.expiryTime = expiryTime;
    }
}
