package com.soltevo.nvpf.api.model.backup.configuration;

/** Stand-in for the SCV server API library type of the same name: the members the plug-in calls. */
public class DashboardConfiguration implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private String protectedVMCountInterval;
    private String storageGraphInterval;

    public String getProtectedVMCountInterval() {
        return protectedVMCountInterval;
    }

    public void setProtectedVMCountInterval(String protectedVMCountInterval) {
        this.protectedVMCountInterval = protectedVMCountInterval;
    }

    public String getStorageGraphInterval() {
        return storageGraphInterval;
    }

    public void setStorageGraphInterval(String storageGraphInterval) {
        this.storageGraphInterval = storageGraphInterval;
    }
}
