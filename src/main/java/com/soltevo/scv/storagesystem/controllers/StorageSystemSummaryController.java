package com.soltevo.scv.storagesystem.controllers;

import com.soltevo.nvpf.api.model.ApiException;
import com.soltevo.nvpf.api.model.RequestQuery;
import com.soltevo.nvpf.api.model.storagesystem.StorageVirtualMachine;
import com.soltevo.scv.backup.BackupRecoveryFetcher;
import com.soltevo.scv.util.ActionResult;
import com.soltevo.scv.util.ObjectIdUtil;
import com.soltevo.scv.util.VCenterToVscAssociation;
import com.soltevo.scv.util.VSCPluginURLResolver;
import com.soltevo.scv.util.VscUriResolver;
import com.vmware.vise.usersession.UserSessionService;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * The controller responsible for Storage System Summary.
 * Gets the Storage System details by calling the methods in {@link BackupRecoveryFetcher}.
 * And returns the details map which describes the Storage System.
 *
 */

@Controller
@RequestMapping(value = "/storage_system_summary", method = RequestMethod.GET)
public class StorageSystemSummaryController {
	private static final Log _logger = LogFactory.getLog(StorageSystemSummaryController.class);
	private final BackupRecoveryFetcher _backupRecoveryFetcherService;
	private VSCPluginURLResolver _vscPluginURLResolver;
	private VscUriResolver _vscUriResolver = new VscUriResolver();
	private UserSessionService _userSessionService;
	/**
	 * These privilege ids are checked against the vCenter root folder by the hasXxxPrivilegeCheck
	 * endpoints. Add and update share one id.
	 */
	public static final String NETAPP_SCV_CONFIGURE_STORAGE_SYSTEMS_PRIVILEGE = "netappSCV.Configure.ConfigureStorageSystems";
	public static final String NETAPP_SCV_ADD_UPDATE_STORAGE_SYSTEMS_PRIVILEGE = "netappSCV.Configure.ConfigureStorageSystems.AddUpdate";
	public static final String NETAPP_SCV_DELETE_STORAGE_SYSTEMS_PRIVILEGE = "netappSCV.Configure.ConfigureStorageSystems.Delete";
	private final String RESOURCE_BUNDLE = "com_soltevo_scvmUI";
	@Autowired
	public StorageSystemSummaryController(UserSessionService userSessionService,
			BackupRecoveryFetcher backupRecoveryFetcherService) {
		this._backupRecoveryFetcherService = backupRecoveryFetcherService;
		this._userSessionService = userSessionService;
		// The resolver is held by this controller and keeps the current server GUID that
		// getProperties sets on it.
		this._vscPluginURLResolver = new VSCPluginURLResolver(userSessionService);
	}
	/**
	 * Returns the storage systems of a vCenter, filtered by name and sorted.
	 *
	 * @param vCenterServerUuid
	 *            is the unique ID of vCenter
	 * @param searchText
	 *            is the text to be searched in Storage Systems list
	 * @param isAscending
	 *            whether the list is sorted in ascending order
	 * @param sortedColumn
	 *            the column the list is sorted by
	 * @return the JSON map of the action result
	 * @throws ApiException
	 */
	@RequestMapping("/getStorageSystems")
	@ResponseBody
	public Map<String, Object> getStorageSystems(String vCenterServerUuid, final String searchText, boolean isAscending,
			String sortedColumn) throws ApiException {
		_logger.info("Inside getStorageSystems " + vCenterServerUuid);

		//Prepare request query object
		RequestQuery requestQuery = new RequestQuery();
		requestQuery.setSearchText(searchText);
		requestQuery.setAscending(isAscending);
		requestQuery.setSortedColumn(sortedColumn);
		// The search text is matched only against the name field.
		requestQuery.setFilterFields(new String[]{"name"});

		_logger.info("Search text is: " + searchText);
		// Create a result object that will be used to either set the return value,
		// or to create an exception
		ActionResult actionResult = new ActionResult("getStorageSystems", RESOURCE_BUNDLE);

		// Any exception becomes a localized error message inside the JSON map rather than an HTTP
		// error. Callers must inspect the map, not the status code.
		try {
			//Calling getStorageSystems to get Storage Systems for given vCenter Server Id.

			StorageVirtualMachine[] storageSystems = _backupRecoveryFetcherService.getStorageSystems
					(vCenterServerUuid, requestQuery);

			// Set the result object with the object references
			actionResult.setResult(storageSystems, null);

		} catch (Exception e) {
			actionResult.setErrorLocalizedMessage(e.getMessage());
		}
		return actionResult.getJsonMap();
	}


	/**
	 * Gets the properties of the storage system identified by the encoded object id.
	 * @param objectId the encoded object reference
	 * @return map of property names to values, or an error message
	 * @throws Exception
	 */

	@RequestMapping("/{objectId:.+}")
	@ResponseBody
	public Map<String,Object> getProperties(@PathVariable("objectId") String objectId) throws Exception{

		// The :.+ pattern on the mapping keeps dots inside objectId, which Spring would otherwise
		// cut off as a file extension.
		_logger.info("In getProperties");
		Map<String,Object> resultMap = new HashMap<String,Object>();
		// The path variable arrives encoded and is decoded before it is parsed. A malformed result
		// makes new URI throw URISyntaxException out of this method.
		objectId = ObjectIdUtil.decodePathVariable(objectId);
		URI refURI = new URI(objectId);
		String storageSystemName =  _vscUriResolver.getObjectId(refURI);

		//setting the current serverGuid in URI for creating new URI's
		String vCenterGuid =  _vscUriResolver.getServerGuid(refURI);
		// This GUID stays set on the shared resolver after the request and is used for URIs it
		// builds later.
		_vscPluginURLResolver.setCurrentServerGUID(vCenterGuid);

		VCenterToVscAssociation vCenterToVscAssociation = _vscPluginURLResolver.getVCenterToVscAssociationWithGuid(vCenterGuid);
		String vCenterServerName = vCenterToVscAssociation.getVcenterName();

		//Calling getStorageSystemById to get StorageSystem Properties
		StorageVirtualMachine storageSystem = _backupRecoveryFetcherService.
				getStorageSystemById(vCenterGuid, storageSystemName);

		// When nothing is found, the map holds only errorMessage and none of the property keys.
		// Callers tell the two cases apart by that key.
		if(storageSystem == null){
			resultMap.put("errorMessage", "No Storage System found for selected vCenter");
			return resultMap;
		}
		//Set the value for property vCenterServer as vCenterName
		//Set vCenter ID for the selected Storage System to support Multi vCenter.
		storageSystem.setvCenterServer(vCenterServerName);
		storageSystem.setVcenterServerUuid(vCenterGuid);

		// Only names listed in STORAGESYSTEM_PROPERTIES_ARRAY are returned. A new property must be
		// added there to reach the UI.
		for(String propertyName : StorageVirtualMachine.STORAGESYSTEM_PROPERTIES_ARRAY){
			_logger.info("propertyName" + propertyName);
			resultMap.put(propertyName, storageSystem.getProperty(propertyName));
		}
		return resultMap;
	}

	@RequestMapping(value = "/hasCreateStorageSystemPrivilegeCheck", method = RequestMethod.POST)
	@ResponseBody
	public boolean hasCreateStorageSystemPrivilegeCheck(String vcenterServerUuid) throws ApiException {
		_logger.info("In StorageSystemSummary Controller : hasCreateStorageSystemPrivilegeCheck");
		return _backupRecoveryFetcherService
				.hasPrivilegeCheckOnRootFolder(vcenterServerUuid, NETAPP_SCV_ADD_UPDATE_STORAGE_SYSTEMS_PRIVILEGE);

	}

	@RequestMapping(value = "/hasDeleteStorageSystemPrivilegeCheck", method = RequestMethod.POST)
	@ResponseBody
	public boolean hasDeleteStorageSystemPrivilegeCheck(String vcenterServerUuid) throws ApiException {
		_logger.info("In StorageSystemSummary Controller : hasDeleteStorageSystemPrivilegeCheck");
		return _backupRecoveryFetcherService
				.hasPrivilegeCheckOnRootFolder(vcenterServerUuid, NETAPP_SCV_DELETE_STORAGE_SYSTEMS_PRIVILEGE);

	}

	/**
	 * Update is checked against the same privilege as create, not a separate one.
	 */
	@RequestMapping(value = "/hasUpdateStorageSystemPrivilegeCheck", method = RequestMethod.POST)
	@ResponseBody
	public boolean hasUpdateStorageSystemPrivilegeCheck(String vcenterServerUuid) throws ApiException {
		_logger.info("In StorageSystemSummary Controller : hasUpdateStorageSystemPrivilegeCheck");
		return _backupRecoveryFetcherService
				.hasPrivilegeCheckOnRootFolder(vcenterServerUuid, NETAPP_SCV_ADD_UPDATE_STORAGE_SYSTEMS_PRIVILEGE);

	}

	/**
	 * Returns null for any non-URI value, including null.
	 */
	protected URI toURI(Object target) {
		if (!(target instanceof URI)) {
			return null;
		}
		return (URI) target;
	}

}
