package com.vmware.vise.usersession;

/** Stand-in for the vSphere Client SDK type of the same name: the members the plug-in calls. */
public class ServerInfo {
    public String serviceGuid;
    public String name;
    public String serviceUrl;
    public String sessionCookie;
}
