package com.vmware.vise.data;

/** Stand-in for the vSphere Client SDK type of the same name: the members the plug-in calls. */
public class Constraint {
    public String targetType;
}
