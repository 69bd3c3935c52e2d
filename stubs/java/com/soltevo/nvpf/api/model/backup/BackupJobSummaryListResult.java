package com.soltevo.nvpf.api.model.backup;

import java.util.List;

/** Stand-in for the SCV server API library type of the same name: the members the plug-in calls. */
public class BackupJobSummaryListResult implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    /** All runs in the time window. */
    private int totalCount;
    /** The page of runs asked for. */
    private List<BackupJobSummary> backupJobSummaryList;

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<BackupJobSummary> getBackupJobSummaryList() {
        return backupJobSummaryList;
    }

    public void setBackupJobSummaryList(List<BackupJobSummary> backupJobSummaryList) {
        this.backupJobSummaryList = backupJobSummaryList;
    }
}
