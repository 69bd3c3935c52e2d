package com.soltevo.nvpf.api.model.backup.configuration;

/** Stand-in for the SCV server API library type of the same name: the members the plug-in calls. */
public class GlobalConfiguration implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    /** Server settings by key, e.g. dashboard.protectedVMCountInterval (days). */
    private java.util.Map<String, String> properties;

    public java.util.Map<String, String> getProperties() {
        return properties;
    }

    public void setProperties(java.util.Map<String, String> properties) {
        this.properties = properties;
    }
}
