package com.vmware.vise.data.query;

/** Stand-in for the vSphere Client SDK type of the same name: the members the plug-in calls. */
public class ResultSet {
    public String queryName;
    public ResultItem[] items;
    public int totalMatchedObjectCount;
}
