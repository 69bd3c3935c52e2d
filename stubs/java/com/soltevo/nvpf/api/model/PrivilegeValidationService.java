package com.soltevo.nvpf.api.model;

import com.soltevo.nvpf.api.model.privilege.PrivilegeValidationRequest;
import com.soltevo.nvpf.api.model.privilege.PrivilegeValidationResponse;
import com.soltevo.nvpf.api.model.privilege.VSpherePrivilegeValidationResult;

import java.util.Set;

/** Stand-in for the SCV server API library type of the same name: the members the plug-in calls. */
public interface PrivilegeValidationService {

    boolean hasPrivilege(String objMoref, String privilege, String sessionId) throws ApiException;

    VSpherePrivilegeValidationResult hasPrivileges(String objMoref, Set<String> privileges, String sessionId)
            throws ApiException;

    boolean hasPrivilegeOnRootFolder(String privilege, String sessionId) throws ApiException;

    VSpherePrivilegeValidationResult hasPrivilegesOnRootFolder(Set<String> privileges, String sessionId)
            throws ApiException;

    PrivilegeValidationResponse hasPrivilegeOnEntities(PrivilegeValidationRequest validationRequest, String sessionId)
            throws ApiException;
}
