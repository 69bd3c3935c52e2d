package com.soltevo.nvpf.api.model.backup;

/** Stand-in for the SCV server API library type of the same name: the members the plug-in calls. */
public class DatastoreInfo implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
}
