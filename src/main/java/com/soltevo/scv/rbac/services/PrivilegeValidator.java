/*
 * Declares checks of vSphere privileges on a vCenter server chosen by GUID: against one managed
 * object, the root folder, or several entities in one request. Single-privilege checks return a
 * boolean, and set checks return a result object.
 */
package com.soltevo.scv.rbac.services;

import com.soltevo.nvpf.api.model.ApiException;
import com.soltevo.nvpf.api.model.privilege.PrivilegeValidationRequest;
import com.soltevo.nvpf.api.model.privilege.PrivilegeValidationResponse;
import com.soltevo.nvpf.api.model.privilege.VSpherePrivilegeValidationResult;

import java.util.Set;

public interface PrivilegeValidator {

	public boolean hasPrivilege(String vcServerGuid, String objMoref, String privilege)
         throws  ApiException;
	
	public VSpherePrivilegeValidationResult hasPrivileges(String vcServerGuid, String objMoref, Set<String> privileges)
	         throws  ApiException;
	
	public boolean hasPrivilegeOnRootFolder(String vcServerGuid, String privilege)
	         throws ApiException;
	
	public VSpherePrivilegeValidationResult hasPrivilegesOnRootFolder(String vcServerGuid, Set<String> privileges)
	         throws ApiException;
	
	public PrivilegeValidationResponse hasPrivilegeOnEntities(
			final String vcServerGuid,
			final PrivilegeValidationRequest validationRequest) throws ApiException;
	
	/**
	 * Here the server GUID is not passed in but derived from the context object.
	 */
	public VSpherePrivilegeValidationResult hasPrivilegesOnRootFolderForContext(Object contextObj, Set<String> privileges)
	         throws ApiException;
}
