package com.vmware.vise.usersession;

/** Stand-in for the vSphere Client SDK type of the same name: the members the plug-in calls. */
public class UserSession {
    public String clientId;
    public String locale;
    public ServerInfo[] serversInfo;
}
