package com.vmware.vise.vim.data;

/** Stand-in for the vSphere Client SDK type of the same name: the members the plug-in calls. */
public interface VimObjectReferenceService extends com.vmware.vise.data.query.ObjectReferenceService {
    /** The managed object id part of a vSphere object's reference, e.g. "datastore-12". */
    String getValue(Object reference);
}
