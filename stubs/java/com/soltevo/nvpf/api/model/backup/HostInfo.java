package com.soltevo.nvpf.api.model.backup;

/** Stand-in for the SCV server API library type of the same name: the members the plug-in calls. */
public class HostInfo implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    /** E.g. "HostSystem:host-10". */
    private String moref;
    private String name;

    public String getMoref() {
        return moref;
    }

    public void setMoref(String moref) {
        this.moref = moref;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
