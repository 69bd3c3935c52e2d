package com.soltevo.nvpf.api.model;

/** Stand-in for the SCV server API library type of the same name: the members the plug-in calls. */
public class PrivilegeException extends ApiException {
    private static final long serialVersionUID = 1L;

    public PrivilegeException(String message) {
        super(message);
    }
}
