package com.soltevo.nvpf.api.model.backup.configuration;

/** Stand-in for the SCV server API library type of the same name: the members the plug-in calls. */
public class SnapManagerConfiguration implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private String ipAddress;
    private int port;
    private String userName;
    private String password;
    private Boolean vscHostMigration;

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Boolean getVSCHostMigration() {
        return vscHostMigration;
    }

    public void setVSCHostMigration(Boolean vscHostMigration) {
        this.vscHostMigration = vscHostMigration;
    }
}
