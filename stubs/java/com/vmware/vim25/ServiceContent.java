package com.vmware.vim25;

/** Stand-in for the vSphere web services (vim25) type of the same name: the members the plug-in calls. */
public class ServiceContent {
    private ManagedObjectReference extensionManager;

    public ManagedObjectReference getExtensionManager() {
        return extensionManager;
    }

    public void setExtensionManager(ManagedObjectReference extensionManager) {
        this.extensionManager = extensionManager;
    }
}
