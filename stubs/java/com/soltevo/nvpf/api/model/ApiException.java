package com.soltevo.nvpf.api.model;

/** Stand-in for the SCV server API library type of the same name: the members the plug-in calls. */
public class ApiException extends Exception {
    private static final long serialVersionUID = 1L;

    /** True when the server finished the request and only reports a warning, not a failure. */
    private final boolean warning;

    public ApiException(String message) {
        this(message, false);
    }

    public ApiException(String message, boolean warning) {
        super(message);
        this.warning = warning;
    }

    public boolean isWarning() {
        return warning;
    }
}
