package com.soltevo.nvpf.api.model.configuration;

/** Stand-in for the SCV server API library type of the same name: the members the plug-in calls. */
public class Configuration implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
