package com.soltevo.nvpf.api.model.backup.configuration;

/** Stand-in for the SCV server API library type of the same name: the members the plug-in calls. */
public class Auth implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private String name;  // run-as account name, the key deleteRunAsAccount and attachVmdksToGuestSystem use
    private String userName;
    private String password;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
}
