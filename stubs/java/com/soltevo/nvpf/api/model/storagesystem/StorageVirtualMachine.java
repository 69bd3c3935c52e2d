package com.soltevo.nvpf.api.model.storagesystem;

import com.soltevo.nvpf.api.model.ModelObject;

/** Stand-in for the SCV server API library type of the same name: the members the plug-in calls. */
public class StorageVirtualMachine extends ModelObject {
    private static final long serialVersionUID = 1L;

    /** The bean properties that the storage system summary returns, by name. */
    public static final String[] STORAGESYSTEM_PROPERTIES_ARRAY = { "name", "displayName", "userName",
            "vCenterServer", "clusterSVM", "mccSVM", "hasAdminIP" };

    /** Null, or the name: objects are named (URI, look-up, delete) by their name. */
    private String id;
    private String name;
    private String displayName;
    private String userName;
    /** Name of the vCenter, or names joined by ", " when linked vCenters share the storage VM. */
    private String vCenterServer;
    private boolean clusterSVM;
    private boolean mccSVM;
    private boolean hasAdminIP;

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

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getvCenterServer() {
        return vCenterServer;
    }

    public void setvCenterServer(String vCenterServer) {
        this.vCenterServer = vCenterServer;
    }

    public boolean isClusterSVM() {
        return clusterSVM;
    }

    public void setClusterSVM(boolean clusterSVM) {
        this.clusterSVM = clusterSVM;
    }

    public boolean isMccSVM() {
        return mccSVM;
    }

    public void setMccSVM(boolean mccSVM) {
        this.mccSVM = mccSVM;
    }

    public boolean isHasAdminIP() {
        return hasAdminIP;
    }

    public void setHasAdminIP(boolean hasAdminIP) {
        this.hasAdminIP = hasAdminIP;
    }
}
