package com.soltevo.nvpf.api.model.backup;

import java.util.Date;

/** Stand-in for the SCV server API library type of the same name: the members the plug-in calls. */
public class BackupRequestFilter implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    /** Offset of the first backup of the page. */
    private int displayStart;
    /** Page size. */
    private int displayLength;
    /** Text the backup name must contain (case ignored); empty for any. */
    private String searchText;
    /** E.g. "Completed" or "Failed"; empty for any. */
    private String status;
    /** True for mounted backups only, false for unmounted ones only, null for both. */
    private Boolean mounted;
    /** Backups taken at or after this time; null for any. */
    private Date startTime;
    /** Backups taken at or before this time; null for any. */
    private Date endTime;

    public int getDisplayStart() {
        return displayStart;
    }

    public void setDisplayStart(int displayStart) {
        this.displayStart = displayStart;
    }

    public int getDisplayLength() {
        return displayLength;
    }

    public void setDisplayLength(int displayLength) {
        this.displayLength = displayLength;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Boolean getMounted() {
        return mounted;
    }

    public void setMounted(Boolean mounted) {
        this.mounted = mounted;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }
}
