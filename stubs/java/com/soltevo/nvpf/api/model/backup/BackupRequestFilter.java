package com.soltevo.nvpf.api.model.backup;

/** Stand-in for the SCV server API library type of the same name: the members the plug-in calls. */
public class BackupRequestFilter implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    /** Offset of the first backup of the page. */
    private int displayStart;
    /** Page size. */
    private int displayLength;

    public int getDisplayStart() {
        return displayStart;
    }

    public void setDisplayStart(int displayStart) {
        this.displayStart = displayStart;
    }

    public int getDisplayLength() {
        return displayLength;
    }

    public void setDisplayLength(int displayLength) {
        this.displayLength = displayLength;
    }
}
