package com.soltevo.nvpf.api.model.guestsystem;

/** Stand-in for the SCV server API library type of the same name: the members the plug-in calls. */
public class GuestFile implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    /** "File" or "Directory". */
    private String type;
    /** Full path in the guest, on the drive the backup disk is attached as. */
    private String path;
    private String name;
    /** Bytes; 0 for a directory. */
    private long size;
    /** Formatted time text. */
    private String modifiedTime;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(String modifiedTime) {
        this.modifiedTime = modifiedTime;
    }
}
