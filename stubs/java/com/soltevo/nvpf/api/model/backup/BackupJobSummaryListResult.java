package com.soltevo.nvpf.api.model.backup;

/** Stand-in for the SCV server API library type of the same name: the members the plug-in calls. */
public class BackupJobSummaryListResult implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private int totalCount;

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
