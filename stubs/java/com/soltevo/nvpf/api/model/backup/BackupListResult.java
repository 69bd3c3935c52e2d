package com.soltevo.nvpf.api.model.backup;

import java.util.List;

/** Stand-in for the SCV server API library type of the same name: the members the plug-in calls. */
public class BackupListResult implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private List<Backup> backupList;
    /** All matching backups, not just this page. */
    private int totalCount;

    public List<Backup> getBackupList() {
        return backupList;
    }

    public void setBackupList(List<Backup> backupList) {
        this.backupList = backupList;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
