package com.soltevo.nvpf.api.model.virtualmachine;

/** Stand-in for the SCV server API library type of the same name: the members the plug-in calls. */
public class VirtualMachineFile implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    /** Of the form "[datastore] path". */
    private String path;
    /** E.g. "vmx". */
    private String type;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
