package com.soltevo.nvpf.api.model.backup.configuration;

/** Stand-in for the SCV server API library type of the same name: the members the plug-in calls. */
public class ProxyVM implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private String vmUuid;  // instance uuid of the proxy VM, the key deleteProxyVM uses
    private String name;
    /** The run-as account used to log on to the proxy. */
    private String runAsName;
    /** "windows" or "linux", answered by the server from the VM. */
    private String guestOs;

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

    public String getRunAsName() {
        return runAsName;
    }

    public void setRunAsName(String runAsName) {
        this.runAsName = runAsName;
    }

    public String getGuestOs() {
        return guestOs;
    }

    public void setGuestOs(String guestOs) {
        this.guestOs = guestOs;
    }
}
