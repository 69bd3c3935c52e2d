package com.soltevo.nvpf.api.model.guestsystem;

/** Stand-in for the SCV server API library type of the same name: the members the plug-in calls. */
public class GuestFile implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    /** "File" or "Directory". */
    private String type;
    private String path;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
