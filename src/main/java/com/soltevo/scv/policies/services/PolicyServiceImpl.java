/*
 * Carries out backup policy operations by resolving the vCenter server GUID and policy object id
 * from a policy URI, then sending reads to the fetcher and writes to the updater. Listing and
 * fetch by id stamp each returned policy with the server UUID and a display name taken from the
 * plugin URL resolver's vCenter associations. Edit, delete and fetch by id go through
 * getPolicyObjectId, which also sets the resolver's current server GUID; create and listing leave
 * that shared state alone.
 */
package com.soltevo.scv.policies.services;

import com.soltevo.nvpf.api.model.ApiException;
import com.soltevo.nvpf.api.model.RequestQuery;
import com.soltevo.nvpf.api.model.backup.BackupPolicy;
import com.soltevo.scv.backup.BackupRecoveryFetcher;
import com.soltevo.scv.backup.BackupRecoveryUpdater;
import com.soltevo.scv.util.VCenterToVscAssociation;
import com.soltevo.scv.util.VSCPluginURLResolver;
import com.soltevo.scv.util.VscUriResolver;
import com.vmware.vise.vim.data.VimObjectReferenceService;

import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PolicyServiceImpl implements PolicyService{
	private static final Log _logger = LogFactory
			.getLog(PolicyServiceImpl.class);
    private final VimObjectReferenceService _objectRefService;
	private VscUriResolver _vscUriResolver;
	private VSCPluginURLResolver _vscPluginURLResolver;
    private BackupRecoveryUpdater _backupRecoveryUpdater;
    private BackupRecoveryFetcher _backupRecoveryFetcher;
	
	public PolicyServiceImpl(VimObjectReferenceService _objectRefService, VscUriResolver _vscUriResolver, VSCPluginURLResolver _vscPluginURLResolver, BackupRecoveryUpdater backupRecoveryUpdater, BackupRecoveryFetcher backupRecoveryFetcher) {
		super();
		this._objectRefService = _objectRefService;
		this._vscUriResolver =  _vscUriResolver;
		this._vscPluginURLResolver = _vscPluginURLResolver;
		_backupRecoveryUpdater = backupRecoveryUpdater;
		_backupRecoveryFetcher = backupRecoveryFetcher;
	}

	/**
	 * Fetches the backup policies matching the given filter.
	 * @param requestQuery : input filter.
	 * @return : BackupPolicy[]
	 * @throws ApiException
	 */
	@Override
	public BackupPolicy[] getPoliciesWithFilter(String vCenterServerUuid, RequestQuery requestQuery) throws ApiException {
		// The fetcher may return null; the null is then passed straight back and no name lookup is
		// made.
		BackupPolicy[] backupPolicies = _backupRecoveryFetcher.getPolicies(vCenterServerUuid, requestQuery);
		if(backupPolicies != null){
			// The name is resolved once per call and shared by every policy in the array; it is an
			// empty string when no association matches.
			String vCenterName = getVcentersByid(vCenterServerUuid);
			for(BackupPolicy backupPolicy : backupPolicies){
				backupPolicy.setVcenterServerUuid(vCenterServerUuid);
				backupPolicy.setVcenterServerName(vCenterName);
			}
		}
		return backupPolicies;
		
	}
	
	/**
	 * Creates a new backup policy.
	 * @param policy object
	 * @return : Object
	 * @throws ApiException
	 */
	@Override
	public Object createPolicy(URI policyReference,BackupPolicy policy) throws ApiException {
		// Only the server GUID is taken from the URI; unlike edit and delete, the resolver's
		// current server GUID is not set here.
		String vCenterServerUuid = _vscUriResolver.getServerGuid(policyReference);
		return _backupRecoveryUpdater.addPolicy(vCenterServerUuid, policy);
	}
	
	/**
	 * Resolves the server GUID from the URI, records it as current on the shared plugin URL
	 * resolver, then returns the object id, so the resolver's current server stays changed after
	 * this returns.
	 */
	private String getPolicyObjectId(final URI policyReference) throws ApiException{
		_logger.info("Policy URI is "+policyReference.toString());
		String vcenterServerUuid = _vscUriResolver.getServerGuid(policyReference);
		_vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
		return  _vscUriResolver.getObjectId(policyReference);
	}
	
	/**
	 * Edits the backup policy for the given policy object.
	 * @param policyReference : URI
	 * @param policy : object
	 * @return : Object
	 * @throws ApiException
	 */
	@Override
	public Object editPolicy(URI policyReference, BackupPolicy policy) throws ApiException {
		_logger.info("Edit request is "+policyReference);
		String vCenterServerUuid = _vscUriResolver.getServerGuid(policyReference);
		String policyId = getPolicyObjectId(policyReference);
		// The id from the URI overwrites any id in the request body, so the URI alone decides
		// which policy is updated; the caller's policy object is changed in place.
		policy.setId(policyId);
		return this._backupRecoveryUpdater.updatePolicy(vCenterServerUuid, policy);
		
	}
	
	/**
	 * Deletes the given backup policy.
	 * @param policyReference : URI
	 * @throws ApiException
	 */
	@Override
	public void deletePolicy(URI policyReference) throws ApiException{
		_logger.info("Delete request is "+policyReference.toString());
		String vCenterServerUuid = _vscUriResolver.getServerGuid(policyReference);
		String policyId = getPolicyObjectId(policyReference);
		// The policy is read only for its name, and the lookup uses the id alone, not the server
		// GUID.
		BackupPolicy policy = _backupRecoveryFetcher.getPolicyById(policyId);
		String policyName = null;
		// A missing policy does not stop the delete; the updater then receives a null name.
		if(policy != null)
		policyName = policy.getName();
		_backupRecoveryUpdater.deletePolicy(vCenterServerUuid, policyId, policyName);
	}
	
	/**
	 * Fetches the policy details for the given policy object.
	 * @param policyReference : URI
	 * @return : BackupPolicy, or null when no policy has that id
	 * @throws ApiException
	 */
	@Override
	public BackupPolicy getPolicyById(URI policyReference) throws ApiException {
		_logger.info("get policy by id request is "+policyReference.toString());
		String vCenterServerUuid = _vscUriResolver.getServerGuid(policyReference);
		String policyId = getPolicyObjectId(policyReference);
		// The name is looked up before the fetch, so the lookup runs even when no policy has this
		// id.
		String vCenterName = getVcentersByid(vCenterServerUuid);
		BackupPolicy policy =_backupRecoveryFetcher.getPolicyById(policyId);
		if(policy != null) {
			policy.setVcenterServerUuid(vCenterServerUuid);
			policy.setVcenterServerName(vCenterName);
		}
		return policy;
	}
	
	/**
	 * Fetches the name of the vcenter for the given vCenter ID.
	 * @param vCenterServerUuid
	 * @return : String
	 * @throws ApiException
	 */
	public String getVcentersByid(String vCenterServerUuid) throws ApiException{
		Map<String, URL> vscPluginUrlMap = _vscPluginURLResolver.getVscPluginUrlMap();
		String vcenterName = "";
		// An empty plugin URL map skips the association list entirely; a null UUID throws
		// NullPointerException only when there is an association to compare.
		if( !vscPluginUrlMap.isEmpty()){
			List<VCenterToVscAssociation> associations =_vscPluginURLResolver.getVCenterToVscAssociations();
			for(VCenterToVscAssociation association: associations){
				if(vCenterServerUuid.equalsIgnoreCase(association.getVcenterUuid())){
					if(vcenterName.isEmpty()){
						vcenterName = association.getVcenterName();
					}else{
						vcenterName = vcenterName + ", " + association.getVcenterName();
					}
				}
			}
		}
		return vcenterName;
	}
}
