package com.soltevo.nvpf.api.model;

import java.util.Date;

/** Stand-in for the SCV server API library type of the same name: the members the plug-in calls. */
public class JobQueryFilter implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private String jobId;
    private String keyword;
    private String status;
    private String type;
    private Date startTime;
    private Date endTime;
    private int displayStart;
    private int displayCount;
    private String excludeKeyword;

    public JobQueryFilter(String jobId, String keyword, String status, String type, Date startTime, Date endTime,
            int displayStart, int displayCount, String excludeKeyword) {
        this.jobId = jobId;
        this.keyword = keyword;
        this.status = status;
        this.type = type;
        this.startTime = startTime;
        this.endTime = endTime;
        this.displayStart = displayStart;
        this.displayCount = displayCount;
        this.excludeKeyword = excludeKeyword;
    }

    public String getJobId() {
        return jobId;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public int getDisplayStart() {
        return displayStart;
    }

    public int getDisplayCount() {
        return displayCount;
    }

    public String getExcludeKeyword() {
        return excludeKeyword;
    }
}
