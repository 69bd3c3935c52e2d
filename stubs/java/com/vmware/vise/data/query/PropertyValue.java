package com.vmware.vise.data.query;

/** Stand-in for the vSphere Client SDK type of the same name: the members the plug-in calls. */
public class PropertyValue {
    public Object resourceObject;
    public String propertyName;
    public Object value;
}
