package com.vmware.vise.usersession;

/** Stand-in for the vSphere Client SDK type of the same name: the members the plug-in calls. */
public interface UserSessionService {
    UserSession getUserSession();
}
