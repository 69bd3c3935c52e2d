/*
 * Implements the resource group service by turning each request into a server UUID, and a group id
 * where one is needed. It then hands the call to a backup fetcher (for reads) or a backup updater
 * (for changes). URIs are split by a VscUriResolver into server GUID and object id. A
 * VSCPluginURLResolver is shared state: many methods first call setCurrentServerGUID on it, and
 * some also take a session id from it for calls that receive no server UUID. Results that carry a
 * server field get the request's UUID set on them before they are returned.
 */
package com.soltevo.scv.resourcegroup.services;

import com.soltevo.nvpf.api.model.ApiException;
import com.soltevo.nvpf.api.model.PrivilegeException;
import com.soltevo.nvpf.api.model.RequestQuery;
import com.soltevo.nvpf.api.model.ResourceDetails;
import com.soltevo.nvpf.api.model.backup.BackupJob;
import com.soltevo.nvpf.api.model.backup.BackupJobSummaryListResult;
import com.soltevo.nvpf.api.model.backup.BackupPolicy;
import com.soltevo.nvpf.api.model.backup.Entity;
import com.soltevo.nvpf.api.model.backup.ProtectionGroup;
import com.soltevo.nvpf.api.model.datacenter.Datacenter;
import com.soltevo.nvpf.api.model.datastore.Datastore;
import com.soltevo.nvpf.api.model.host.Host;
import com.soltevo.nvpf.api.model.privilege.PrivilegeValidationResponse;
import com.soltevo.nvpf.api.model.virtualmachine.VirtualMachine;
import com.soltevo.scv.backup.BackupRecoveryFetcher;
import com.soltevo.scv.backup.BackupRecoveryUpdater;
import com.soltevo.scv.util.RestUtil;
import com.soltevo.scv.util.VCenterToVscAssociation;
import com.soltevo.scv.util.VSCPluginURLResolver;
import com.soltevo.scv.util.VscUriResolver;
import com.vmware.vise.vim.data.VimObjectReferenceService;

import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ResourceGroupServiceImpl implements ResourceGroupService {
	private static final Log _logger = LogFactory.getLog(ResourceGroupServiceImpl.class);
	public static final String VERSION_ID_OR_NAME_SEPARATOR = "&";
	/**
	 * Splits resource group URIs into the vCenter server GUID and the object id.
	 */
	private VscUriResolver _vscUriResolver;
	/**
	 * Holds the current server GUID set by many methods below, and also gives session ids, the
	 * plugin URL map and vCenter associations.
	 */
	private VSCPluginURLResolver _vscPluginURLResolver;

	private BackupRecoveryUpdater _backupRecoveryUpdater;
	private BackupRecoveryFetcher _backupRecoveryFetcher;

	/**
	 * Relative paths given to RestUtil.invokeGet together with the plugin URL resolver and the
	 * server UUID.
	 */
	private final String VM_FOLDERS_API = "/api/4.1/vm/folders";
	private final String TAGS_API = "/api/4.1/vcenter/tags";

    

	/**
	 * The collaborators are only stored here; none of them is called during construction.
	 */
	public ResourceGroupServiceImpl(VimObjectReferenceService _objectRefService, VscUriResolver _vscUriResolver,
			VSCPluginURLResolver _vscPluginURLResolver, BackupRecoveryUpdater backupRecoveryUpdater,
			BackupRecoveryFetcher backupRecoveryFetcher) {
		this._vscUriResolver = _vscUriResolver;
		this._vscPluginURLResolver = _vscPluginURLResolver;
		this._backupRecoveryUpdater = backupRecoveryUpdater;
		this._backupRecoveryFetcher = backupRecoveryFetcher;

	}

	@Override
	public void deleteResourceGroup(URI resourceGroupUri) throws ApiException {
		_logger.info("Delete request for Resource Groups is " + resourceGroupUri.toString());
		String vCenterServerUuid = _vscUriResolver.getServerGuid(resourceGroupUri);
		// The helper also sets the current server GUID on the plugin resolver before the delete.
		String resourceGroupId = getResourceGroupObjectId(resourceGroupUri);
		_logger.info("Delete Resource Group with id " + resourceGroupId);
		List<String> jobs = new ArrayList<String>();
		// The updater deletes a list of job ids, so the single id is wrapped in a one-element
		// list.
		jobs.add(resourceGroupId);
		_backupRecoveryUpdater.deleteBackupJobs(vCenterServerUuid, jobs);
	}

	/**
	 * Gets the object id from the URI. As a side effect, it first points the shared plugin
	 * resolver at the URI's server. Callers rely on this so that their later fetcher or updater
	 * call runs against that server.
	 */
	private String getResourceGroupObjectId(URI resourceGroupUri) throws ApiException {
		_logger.info("Resource Group URI is " + resourceGroupUri.toString());
		String vcenterServerUuid = _vscUriResolver.getServerGuid(resourceGroupUri);
		_vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
		return _vscUriResolver.getObjectId(resourceGroupUri);
	}

	@Override
	public BackupJob getResourceGroupById(URI resourceGroupUri) throws ApiException {
		_logger.info("get Resource Group by id request " + resourceGroupUri.toString());
		String vCenterServerUuid = _vscUriResolver.getServerGuid(resourceGroupUri);
		// This must run before the fetch: getBackupJobById gets only the id and no server UUID,
		// and the helper has just set the resolver's current server GUID.
		String resourceGroupId = getResourceGroupObjectId(resourceGroupUri);
		BackupJob resourceGroup = _backupRecoveryFetcher.getBackupJobById(resourceGroupId);
		// The server UUID is set on the returned job so callers know which vCenter it belongs to.
		resourceGroup.setVcenterServerUuid(vCenterServerUuid);
		return resourceGroup;
	}

	@Override
	public BackupJobSummaryListResult getResourceGroupSummaryListById(URI resourceGroupUri, Date startDate, Date endDate,
			int startIndex, int pageSize) throws ApiException {
		_logger.info("Get ResourceGroupSummaryList ");
		String vCenterServerUuid = _vscUriResolver.getServerGuid(resourceGroupUri);
		String resourceGroupId = getResourceGroupObjectId(resourceGroupUri);
		_logger.info("resourceGroupIdStr " + resourceGroupId);
		// Builds the query window from the clock: called at noon on the 31st, cal moves back 30
		// days to noon on the 1st, and endDate is the current time.
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		cal.add(Calendar.DATE, -30);
		startDate = cal.getTime();
		endDate = new Date();
		_logger.info("StratDate " + startDate);
		_logger.info("EndDate " + endDate);
		return _backupRecoveryFetcher.getBackupJobSummary(vCenterServerUuid, resourceGroupId, startDate, endDate,
				startIndex, pageSize);
	}

	@Override
	public void createBackupNow(URI resourceGroupUri, String configName, String policyName) throws ApiException {
		_logger.info("createBackupNow request " + resourceGroupUri.toString());
		String vCenterServerUuid = _vscUriResolver.getServerGuid(resourceGroupUri);
		_logger.info("createBackupNow with resourceGroup " + configName + " and policy " + policyName);
		// Only the server UUID is taken from the URI; the group and policy are named by configName
		// and policyName.
		_backupRecoveryUpdater.createBackupNow(vCenterServerUuid, configName, policyName);
	}

	@Override
	public void resumeBackupJob(URI resourceGroupUri) throws ApiException {
		_logger.info("resumeBakcupJob request " + resourceGroupUri.toString());
		String vCenterServerUuid = _vscUriResolver.getServerGuid(resourceGroupUri);
		// Loads the full ProtectionGroup, which also sets the resolver's current server GUID,
		// because the updater takes group objects and not ids.
		ProtectionGroup bj = getProtectionGroupById(resourceGroupUri);
		// The updater works on arrays of groups, so the single group is wrapped in one.
		ProtectionGroup backupJobArray[] = { bj };
		_backupRecoveryUpdater.resumeBackupJobs(vCenterServerUuid, backupJobArray);
	}

	@Override
	public void suspendBackupJob(URI resourceGroupUri) throws ApiException {
		_logger.info("suspendBackupJob request " + resourceGroupUri.toString());
		String vCenterServerUuid = _vscUriResolver.getServerGuid(resourceGroupUri);
		// Same steps as resumeBackupJob: fetch the group by URI, wrap it in a one-element array,
		// and hand it to the updater.
		ProtectionGroup[] protectionGroupArray = { getProtectionGroupById(resourceGroupUri) };
		_backupRecoveryUpdater.suspendBackupJobs(vCenterServerUuid, protectionGroupArray);
	}

	@Override
	public Boolean isSnapStarCompatible(String vcenterServerUuid, String[] managedObjectReferenceList) throws Exception {
		_logger.info("Inside isSnapCenterCompatible");

		// Points the shared resolver at this server before asking the fetcher about the selected
		// morefs.
		_vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
		return _backupRecoveryFetcher.isSnapStarCompatible(vcenterServerUuid, managedObjectReferenceList);
	}

	@Override
	public List<ResourceDetails> isEachSnapStarCompatible(String vcenterServerUuid,
			String[] managedObjectReferenceList) throws Exception {
		_logger.info("Inside isEachSnapCenterCompatible");

		_vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
		return _backupRecoveryFetcher.isEachSnapStarCompatible(vcenterServerUuid, managedObjectReferenceList);
	}

	@Override
	public Entity getEntityByMoref(String moref, String vcenterServerUuid) throws Exception {
		_logger.info("Inside GetEntityByMoref moref value is " + moref);
		// The fetcher gets this session id instead of the server UUID, so the session must belong
		// to the same vCenter whose GUID is set next.
		String sessionId = _vscPluginURLResolver.getSessionId(vcenterServerUuid);
		_vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
		return _backupRecoveryFetcher.getEntityByMoref(moref, sessionId);
	}

	@Override
	public List<Entity> getEntitiesByMorefs(List<String> morefs, String vcenterServerUuid) throws Exception {
		_logger.info("Inside GetEntitiesByMorefs, morefs are " + morefs.toString());
		// Same pattern as getEntityByMoref, for many morefs in one call.
		String sessionId = _vscPluginURLResolver.getSessionId(vcenterServerUuid);
		_vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
		return _backupRecoveryFetcher.getEntitiesByMorefs(morefs, sessionId);
	}

	@Override
	public List<ProtectionGroup> getResourceGroupsByMoref(String vcenterServerUuid, boolean includeEntities, String moref,
			RequestQuery requestQuery) throws Exception {
		_logger.info("Inside GetProtectionGroupByMoref" + moref);
		_vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
		List<ProtectionGroup> protectionGroups = _backupRecoveryFetcher.getProtectionGroupsByMoref(vcenterServerUuid,
				moref, includeEntities, requestQuery);
		// A null list is returned as null; otherwise each group gets the request's server UUID set
		// on it.
		if (protectionGroups != null) {
			for (ProtectionGroup protectionGroup : protectionGroups) {
				protectionGroup.setVcenterServerUuid(vcenterServerUuid);
			}
		}
		return protectionGroups;
	}

	/**
	 * Joins, with ", ", the names of every vCenter association whose UUID matches the given one,
	 * ignoring case. For example, two matching associations named A and B give "A, B". The result
	 * is "" when the plugin URL map is empty or nothing matches. The else belongs to the inner
	 * isEmpty check, so it only adds a separator before the second and later names.
	 */
	public String getVcentersByid(String vCenterServerUuid) throws ApiException {
		Map<String, URL> vscPluginUrlMap = this._vscPluginURLResolver.getVscPluginUrlMap();
		String vcenterName = "";

		if (!vscPluginUrlMap.isEmpty()) {
			List<VCenterToVscAssociation> associations = this._vscPluginURLResolver.getVCenterToVscAssociations();
			for (VCenterToVscAssociation association : associations) {
				// getVcenterUuid() is the argument of equalsIgnoreCase, so a null association UUID
				// does not match, but a null vCenterServerUuid would throw.
				if (vCenterServerUuid.equalsIgnoreCase(association.getVcenterUuid()))
					if (vcenterName.isEmpty())
						vcenterName = association.getVcenterName();
					else
						vcenterName = vcenterName + ", " + association.getVcenterName();
			}
		}
		return vcenterName;
	}

	@Override
	public BackupPolicy[] getPolicies(String serverGuid, RequestQuery requestQuery) throws Exception {
		_logger.info("Inside GetPolicies " + serverGuid);
		// Sets the current server GUID before the fetcher reads policies for serverGuid.
		_vscPluginURLResolver.setCurrentServerGUID(serverGuid);
		return _backupRecoveryFetcher.getPolicies(serverGuid, requestQuery);
	}

	@Override
	public void addEntityToProtectionGroup(String protectionGroupId, List<String> morefs, String vcenterServerUuid)
			throws ApiException {

		_logger.info("Inside addEntityToProtectionGroup  entityMorefList size is " + morefs.size());

		// Here the GUID is set before the session id is read, and the updater gets only the
		// session id, with no server UUID.
		_vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
		String sessionId = _vscPluginURLResolver.getSessionId(vcenterServerUuid);
		_backupRecoveryUpdater.addEntityToProtectionGroup(protectionGroupId, morefs, sessionId);
	}

	@Override
	public Object createProtectionGroup(String vcenterServerUuid, ProtectionGroup protectionGroup) throws ApiException {
		_logger.info("Inside createProtectionGroup ");
		// The server UUID is passed to the updater directly; the resolver's current GUID is not
		// changed here.
		return _backupRecoveryUpdater.createProtectionGroup(vcenterServerUuid, protectionGroup);
	}

	@Override
	public List<Datastore> getSpanningDatastoreList(String vcenterServerUuid, String[] vmMORs, boolean includeIndependentDisks)
			throws ApiException {
		_logger.info("Inside getSpanningDatastoreList vcenterServerUuid is " + vcenterServerUuid + " selectedEntities is "
				+ vmMORs);
		// The selected VM morefs and the independent disk flag are forwarded together with a fixed
		// true as the second argument.
		return _backupRecoveryFetcher.getSpanningDatastoreList(vcenterServerUuid, true, vmMORs, includeIndependentDisks);
	}

	@Override
	public List<Datacenter> getDatacenterList(String vcenterServerUuid) throws ApiException {
		_logger.info("Inside getDatacenterList vcenterServerUuid is " + vcenterServerUuid);
		// This and the VM lookups below pass the UUID straight to the fetcher without setting the
		// resolver's current GUID.
		return _backupRecoveryFetcher.getDatacenterList(vcenterServerUuid);
	}

	@Override
	public List<VirtualMachine> getVirtualMachineList(String vcenterServerUuid, Datastore datastore)
			throws ApiException {
		_logger.info("Inside getVirtualMachineList ");
		return _backupRecoveryFetcher.getVirtualMachineList(vcenterServerUuid, datastore);
	}

	@Override
	public List<VirtualMachine> getVirtualMachineListFromHost(String vcenterServerUuid, Host host) throws ApiException {
		_logger.info("Inside getVirtualMachineListFromhost ");
		return _backupRecoveryFetcher.getVirtualMachineListFromHost(vcenterServerUuid, host);
	}

	@Override
	public List<VirtualMachine> searchVirtualMachinesByName(String vcenterServerUuid, String virtualMachineName)
			throws ApiException {
		_logger.info("Inside searchVirtualMachinesByName ");
		return _backupRecoveryFetcher.searchVirtualMachinesByName(vcenterServerUuid, virtualMachineName);
	}

	@Override
	public ProtectionGroup getProtectionGroupById(URI resourceGroupUri) throws ApiException {
		_logger.info("Inside GetProtectionGroupById resourceGroupUri is" + resourceGroupUri);
		// The UUID is read here as well as inside getResourceGroupObjectId, so it can be logged
		// and later set on the result.
		String vCenterServerUuid = _vscUriResolver.getServerGuid(resourceGroupUri);
		_logger.info("Inside GetProtectionGroupById vCenterServerUuid is" + vCenterServerUuid);
		String resourceGroupId = getResourceGroupObjectId(resourceGroupUri);
		ProtectionGroup protectionGroup = _backupRecoveryFetcher.getProtecionGroupById(vCenterServerUuid,
				resourceGroupId);
		// A missing group gives null to the caller instead of an exception; resume and suspend
		// then wrap that null in their arrays.
		if (protectionGroup != null)
			protectionGroup.setVcenterServerUuid(vCenterServerUuid);
		return protectionGroup;
	}

	@Override
	public void updateProtectionGroup(String vcenterServerUuid, ProtectionGroup protectionGroup) throws ApiException {
		_logger.info("Inside updateProtectionGroup ");
		_backupRecoveryUpdater.updateProtectionGroup(vcenterServerUuid, protectionGroup);

	}

	@Override
	public PrivilegeValidationResponse hasPrivilegeOnEntities(String vcenterServerUuid, List<String> morefs,
			String privilegeId) throws PrivilegeException, ApiException {
		// Logged at debug level, unlike the info-level logging in the other methods.
		_logger.debug("Inside hasPrivileges privilegeId is " + privilegeId);
		return _backupRecoveryFetcher.hasPrivilegeOnEntities(vcenterServerUuid, morefs, privilegeId);
	}

	@Override
	public Boolean checkIfRGNameExists(String vcenterServerUuid, String id, String name)
			throws Exception {
		_logger.info("Inside checkIfRGNameExists");

		// Points the resolver at the server before checking whether the name is already in use.
		// The id is forwarded along with the name.
		_vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
		return _backupRecoveryFetcher.checkIfRGNameExists(vcenterServerUuid, id, name);
	}

	@Override
	public void setRecentSnapshotNaming(String vcenterServerUuid, boolean confirmed) throws ApiException {

		// Sets the current server GUID before saving the recent snapshot naming choice for this
		// vCenter.
		_vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
		_backupRecoveryUpdater.setRecentSnapshotNaming(vcenterServerUuid, confirmed);

	}
	
	@Override
	public String getVMFolders(String vcenterServerUuid) {
        _logger.info("Retrieving VM Folders data from " + VM_FOLDERS_API);
        // RestUtil builds and sends the GET from the fixed path, the plugin URL resolver and the
        // server UUID; the response String is returned unchanged.
        return RestUtil.invokeGet(VM_FOLDERS_API, _vscPluginURLResolver, vcenterServerUuid);
	}

	@Override
	public String getTags(String vcenterServerUuid) {
        _logger.info("Retrieving Tags data from " + TAGS_API);
        // Same REST GET pattern as getVMFolders, using the tags path.
        return RestUtil.invokeGet(TAGS_API, _vscPluginURLResolver, vcenterServerUuid);
	}

}
