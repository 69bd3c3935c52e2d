package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the vSphere web services (vim25) type of the same name: the members the plug-in calls. */
public class Extension {
    private List<ExtensionServerInfo> server;

    /** The live list of the extension's servers (callers add to it). */
    public List<ExtensionServerInfo> getServer() {
        if (server == null) {
            server = new ArrayList<>();
        }
        return server;
    }
}
