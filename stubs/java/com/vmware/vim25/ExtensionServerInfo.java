package com.vmware.vim25;

/** Stand-in for the vSphere web services (vim25) type of the same name: the members the plug-in calls. */
public class ExtensionServerInfo {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
