package com.soltevo.nvpf.api.model;

/** Stand-in for the SCV server API library type of the same name: the members the plug-in calls. */
public class ResourceDetails implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private String moref;
    private String name;
    private boolean compatible;
    private String message;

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

    public boolean isCompatible() {
        return compatible;
    }

    public void setCompatible(boolean compatible) {
        this.compatible = compatible;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
