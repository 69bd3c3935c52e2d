package com.vmware.vise.security;

/** Stand-in for the vSphere Client SDK type of the same name: the members the plug-in calls. */
public interface ClientSessionEndListener {
    void sessionEnded(String clientId);
}
