package com.vmware.vim25;

/** Stand-in for the vSphere web services (vim25) type of the same name: the members the plug-in calls. */
public interface VimPortType {
    ServiceContent retrieveServiceContent(ManagedObjectReference serviceInstance);

    Extension findExtension(ManagedObjectReference extensionManager, String extensionKey);
}
