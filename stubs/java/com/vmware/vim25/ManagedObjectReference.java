package com.vmware.vim25;

/** Stand-in for the vSphere web services (vim25) type of the same name: the members the plug-in calls. */
public class ManagedObjectReference {
    private String type;
    private String value;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
