/*
 * Answers privilege checks by forwarding them to a remote PrivilegeValidationService. Every method
 * takes or derives the vCenter server GUID, marks it as current on the shared plugin URL resolver,
 * and obtains that server's session id from the resolver. It then passes the request plus session
 * id to the remote service and returns its answer unchanged. Nothing is cached, so each check is a
 * fresh remote call.
 */
package com.soltevo.scv.rbac.services;

import com.soltevo.nvpf.api.model.ApiException;
import com.soltevo.nvpf.api.model.PrivilegeValidationService;
import com.soltevo.nvpf.api.model.privilege.PrivilegeValidationRequest;
import com.soltevo.nvpf.api.model.privilege.PrivilegeValidationResponse;
import com.soltevo.nvpf.api.model.privilege.VSpherePrivilegeValidationResult;
import com.soltevo.scv.util.VSCPluginURLResolver;
import com.vmware.vise.vim.data.VimObjectReferenceService;

import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RemotePrivilegeValidator implements PrivilegeValidator {
		
	private static final Log _logger = LogFactory
	.getLog(RemotePrivilegeValidator.class);

	private PrivilegeValidationService privilegeValidationService;
	private VimObjectReferenceService objRefService;
	/**
	 * Shared resolver whose current server GUID each method overwrites before asking it for a
	 * session id.
	 */
	private VSCPluginURLResolver vscPluginURLResolver;
			
	public RemotePrivilegeValidator(PrivilegeValidationService privilegeValidationService, VimObjectReferenceService objRefService, VSCPluginURLResolver vscPluginURLResolver) {
		
		this.privilegeValidationService = privilegeValidationService;
		this.objRefService = objRefService;
		this.vscPluginURLResolver = vscPluginURLResolver;
	}

	public boolean hasPrivilege(String vcServerGuid, String objMoref, String privilege)
	throws ApiException
	{
		_logger.info("In hasPrivilege, vcenterServerUuid is : " + vcServerGuid);
		// The current server is set before the session id is requested; every method here keeps
		// this order.
		vscPluginURLResolver.setCurrentServerGUID(vcServerGuid);
		return privilegeValidationService.hasPrivilege(objMoref, privilege, vscPluginURLResolver.getSessionId(vcServerGuid));
	}

	public VSpherePrivilegeValidationResult hasPrivileges(String vcServerGuid, String objMoref, Set<String> privileges)
	throws ApiException
	{
		vscPluginURLResolver.setCurrentServerGUID(vcServerGuid);
		return privilegeValidationService.hasPrivileges(objMoref, privileges, vscPluginURLResolver.getSessionId(vcServerGuid));
	} 

	public boolean hasPrivilegeOnRootFolder(String vcServerGuid, String privilege)
	throws ApiException
	{
		_logger.info("In hasPrivilegeOnRootFolder, vcenterServerUuid is : " + vcServerGuid);
		vscPluginURLResolver.setCurrentServerGUID(vcServerGuid);
		return privilegeValidationService.hasPrivilegeOnRootFolder(privilege, vscPluginURLResolver.getSessionId(vcServerGuid));
	}	

	public VSpherePrivilegeValidationResult hasPrivilegesOnRootFolder(String vcServerGuid,Set<String> privileges)
	throws ApiException
	{	
		_logger.info("In hasPrivilegesOnRootFolder, vcenterServerUuid is : " + vcServerGuid);
		vscPluginURLResolver.setCurrentServerGUID(vcServerGuid);
		return privilegeValidationService.hasPrivilegesOnRootFolder(privileges, vscPluginURLResolver.getSessionId(vcServerGuid));
	}
	
	public VSpherePrivilegeValidationResult hasPrivilegesOnRootFolderForContext(Object contextObj,Set<String> privileges)
	throws ApiException
	{	
		// The only use of the object reference service: the server GUID comes from the context
		// object instead of a parameter.
		String vcServerGuid = objRefService.getServerGuid(contextObj);
		vscPluginURLResolver.setCurrentServerGUID(vcServerGuid);
		// From here on this matches hasPrivilegesOnRootFolder called with the derived GUID.
		return privilegeValidationService.hasPrivilegesOnRootFolder(privileges, vscPluginURLResolver.getSessionId(vcServerGuid));
	}
	
	public PrivilegeValidationResponse hasPrivilegeOnEntities(String vcServerGuid,PrivilegeValidationRequest validationRequest)
	         throws ApiException
	{
		_logger.info("In hasPrivilegeOnEntities, vcenterServerUuid is : " + vcServerGuid);
		vscPluginURLResolver.setCurrentServerGUID(vcServerGuid);
		// The validation request goes to the remote service unchanged, so all entities it lists
		// are checked in this one call.
		return privilegeValidationService.hasPrivilegeOnEntities(validationRequest, vscPluginURLResolver.getSessionId(vcServerGuid));
	}
}
