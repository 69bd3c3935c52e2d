package com.soltevo.nvpf.api.model.backup.configuration;

import java.util.List;

/** Stand-in for the SCV server API library type of the same name: the members the plug-in calls. */
public class JobListContainer implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private List<Job> jobsList;
    private int totalCount;  // jobs matching the filter, before paging

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<Job> getJobsList() {
        return jobsList;
    }

    public void setJobsList(List<Job> jobsList) {
        this.jobsList = jobsList;
    }
}
