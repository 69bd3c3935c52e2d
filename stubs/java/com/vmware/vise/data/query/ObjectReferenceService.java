package com.vmware.vise.data.query;

/** Stand-in for the vSphere Client SDK type of the same name: the members the plug-in calls. */
public interface ObjectReferenceService {
    /** The reference of the object of this type and id (on the given server, or the default one when null). */
    Object getReference(String type, String id, String serverGuid);

    String getUid(Object reference);

    String getResourceObjectType(Object reference);

    String getServerGuid(Object reference);
}
