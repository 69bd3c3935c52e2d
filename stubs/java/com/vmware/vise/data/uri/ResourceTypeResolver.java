package com.vmware.vise.data.uri;

/** Stand-in for the vSphere Client SDK type of the same name: the members the plug-in calls. */
public interface ResourceTypeResolver {
    String getResourceType(java.net.URI uri);

    String getServerGuid(java.net.URI uri);
}
