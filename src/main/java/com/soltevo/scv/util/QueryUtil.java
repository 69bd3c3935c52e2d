package com.soltevo.scv.util;

import com.vmware.vise.data.query.ObjectReferenceService;

/**
 * Holds the host's object reference service for code that has no injected copy. It is static and
 * shared: every controller that sets it replaces the value.
 */
public class QueryUtil {

    private static volatile ObjectReferenceService objectReferenceService;

    public static void setObjectReferenceService(ObjectReferenceService service) {
        objectReferenceService = service;
    }
}
