package com.vmware.vise.data.query;

/** Stand-in for the vSphere Client SDK type of the same name: the members the plug-in calls. */
public class RequestSpec {
    public QuerySpec[] querySpec;
}
