package com.soltevo.nvpf.api.model.backup.configuration;

/** Stand-in for the SCV server API library type of the same name: the members the plug-in calls. */
public class ProxyVM implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private String vmUuid;  // instance uuid of the proxy VM, the key deleteProxyVM uses
    private String name;

    public String getVmUuid() {
        return vmUuid;
    }

    public void setVmUuid(String vmUuid) {
        this.vmUuid = vmUuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
