package com.vmware.vise.data.query;

/** Stand-in for the vSphere Client SDK type of the same name: the members the plug-in calls. */
public class PropertyConstraint extends com.vmware.vise.data.Constraint {
    public String propertyName;
    public Object comparableValue;
    public Comparator comparator;
}
