package com.soltevo.nvpf.api.model.backup.configuration;

/** Stand-in for the SCV server API library type of the same name: the members the plug-in calls. */
public class ProtectionSummary implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private int protectedCount;
    private int unprotectedCount;

    public int getProtectedCount() {
        return protectedCount;
    }

    public void setProtectedCount(int protectedCount) {
        this.protectedCount = protectedCount;
    }

    public int getUnprotectedCount() {
        return unprotectedCount;
    }

    public void setUnprotectedCount(int unprotectedCount) {
        this.unprotectedCount = unprotectedCount;
    }
}
