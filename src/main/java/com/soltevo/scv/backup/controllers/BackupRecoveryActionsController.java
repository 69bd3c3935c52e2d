/*
 * Spring MVC controller that serves the backup and restore actions of the UI as HTTP endpoints
 * under /backupRecoveryActions. Each handler builds an ActionResult from its actionUid and the
 * shared resource bundle. It passes the request values, after any JSON parsing with Gson, to
 * BackupRecoveryService and returns the ActionResult's JSON map as the response body. Exceptions
 * from the service calls are caught and stored as error messages in that map instead of being
 * thrown on. The constructor also hands the ObjectReferenceService to QueryUtil, which keeps it in
 * static state.
 */
package com.soltevo.scv.backup.controllers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.soltevo.nvpf.api.model.RequestQuery;
import com.soltevo.nvpf.api.model.backup.BackupListResult;
import com.soltevo.nvpf.api.model.backup.BackupLocations;
import com.soltevo.nvpf.api.model.backup.BackupRequestFilter;
import com.soltevo.nvpf.api.model.backup.DatastoreInfo;
import com.soltevo.nvpf.api.model.backup.Entity;
import com.soltevo.nvpf.api.model.backup.HostInfo;
import com.soltevo.nvpf.api.model.backup.RestoreInfo;
import com.soltevo.nvpf.api.model.backup.RestoreModel;
import com.soltevo.nvpf.api.model.backup.Schedule;
import com.soltevo.scv.backup.services.BackupRecoveryService;
import com.soltevo.scv.resourcegroup.controllers.GsonIntefaceAdapter;
import com.soltevo.scv.util.ActionResult;
import com.soltevo.scv.util.ObjectIdUtil;
import com.soltevo.scv.util.QueryUtil;
import com.vmware.vise.data.query.ObjectReferenceService;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/backupRecoveryActions")
public class BackupRecoveryActionsController {
	private static final Log _logger = LogFactory.getLog(BackupRecoveryActionsController.class);
	/**
	 * Every ActionResult is built with this bundle name, so all handlers resolve their messages
	 * against the same bundle.
	 */
	private final String RESOURCE_BUNDLE = "com_soltevo_scvmUI";
	private final ObjectReferenceService _objectReferenceService;
	/**
	 * The one service that every endpoint delegates to; the controller itself holds no per-request
	 * state.
	 */
	private final BackupRecoveryService _backupRecoveryService;

	/**
	 * Constructor injection; the qualifier picks the bean named objectReferenceService when more
	 * than one ObjectReferenceService bean exists.
	 */
	@Autowired
	public BackupRecoveryActionsController(BackupRecoveryService backupRecoveryService,
			@Qualifier("objectReferenceService") ObjectReferenceService objectReferenceService) {
		this._backupRecoveryService = backupRecoveryService;
		this._objectReferenceService = objectReferenceService;
		// QueryUtil is set through a static setter, so the reference is shared by all its callers
		// and each new controller instance replaces it.
		QueryUtil.setObjectReferenceService(objectReferenceService);
	}

	/**
	 * Returns the backups for one target, filtered by the optional filter JSON and sorted by the
	 * optional column and direction.
	 */
	@RequestMapping(value = "/getBackupList", method = RequestMethod.GET)
	@ResponseBody
	public Map<String, Object> getBackupList(
			@RequestParam(value = "actionUid", required = true) String actionUid,
			@RequestParam(value = "vcenterServerUuid", required = true) String vcenterServerUuid,
			@RequestParam(value = "target", required = true) String target,
			@RequestParam(value = "filterJson", required = false) String filterJson,
			@RequestParam(value = "isAscending", required = false) boolean isAscending,
			@RequestParam(value = "sortedColumn", required = false) String sortedColumn) throws Exception {
		_logger.info("Inside getBackupList " + vcenterServerUuid);
		_logger.info("Inside getBackupList + isAscending is "+ isAscending);
		_logger.info("Inside getBackupList + sortedColumn is "+ sortedColumn);
		// The ActionResult is made before any parsing so that every path, including failures,
		// returns a map tagged with the caller's actionUid.
		ActionResult actionResult = new ActionResult(actionUid, RESOURCE_BUNDLE);
		
		BackupRequestFilter filter = null;
		RequestQuery requestQuery = null;
		// A RequestQuery with sort settings is built only when filter JSON is supplied; without it
		// the service gets a default filter and no query.
		if (filterJson != null) {
			try {
				_logger.info("Inside getBackupList json value is "+ filterJson);
				GsonBuilder gsonBilder = new GsonBuilder();
				// Fields of type Schedule in the filter JSON are read through GsonIntefaceAdapter
				// rather than Gson's default reflective handling.
				gsonBilder.registerTypeAdapter(Schedule.class, new GsonIntefaceAdapter<Schedule>());
				gsonBilder.setPrettyPrinting();
				// Dates in the filter JSON must match this pattern: two-digit month, day and
				// four-digit year separated by slashes, a literal T, then hours, minutes, seconds
				// and milliseconds.
				Gson gson = gsonBilder.setDateFormat("MM/dd/yyyy'T'HH:mm:ss.SSS").create();
				filter = gson.fromJson(filterJson, BackupRequestFilter.class);
				requestQuery = new RequestQuery();
				requestQuery.setAscending(isAscending);
				requestQuery.setSortedColumn(sortedColumn);
				// The sort column doubles as the only filter field; if sortedColumn is absent the
				// array holds a single null element.
				requestQuery.setFilterFields(new String[]{sortedColumn});
			} catch(Exception e){
				e.printStackTrace();
				_logger.error("BackupRequestFilter java object from the json" + e.getMessage());
			}
		} else {
			_logger.error("Missing json data for "+actionUid);
			// With no filter JSON an empty BackupRequestFilter is passed on and requestQuery stays
			// null, so no sort order reaches the service.
			filter = new BackupRequestFilter();
		}
		
		try {
			BackupListResult backupListResult = _backupRecoveryService.getBackupList(vcenterServerUuid, target, filter, requestQuery);
			// A result is set only when both the result object and its list are non-null;
			// otherwise the map carries neither a result nor an error.
			if (backupListResult != null && backupListResult.getBackupList() != null) {
				actionResult.setResult(backupListResult.getBackupList(), null);
				// Besides the list itself, the map echoes the filter used under "request" and the
				// whole BackupListResult under "resultList", so the caller receives both the rows
				// and the surrounding result data.
				actionResult.getJsonMap().put("request", filter);
				actionResult.getJsonMap().put("resultList", backupListResult);
			}
			
		} catch (Exception e) {
			_logger.error("Error while get backup list from backupRecovery action controller"+e.getMessage());
			actionResult.setErrorLocalizedMessage(e.getLocalizedMessage());
		}
		
		return actionResult.getJsonMap();
	}
	
	/**
	 * Looks up what is needed to restore one entity from one backup; the four identifiers are
	 * passed to the service unchanged.
	 */
	@RequestMapping(value = "/getRestoreInfo", method = RequestMethod.GET)
	@ResponseBody
	public Map<String, Object> getRestoreInfo(
			@RequestParam(value = "actionUid", required = true) String actionUid,
			@RequestParam(value = "vcenterServerUuid", required = true) String vcenterServerUuid,
			@RequestParam(value = "entityMoref", required = true) String entityMoref,
			@RequestParam(value = "entityName", required = true) String entityName,
			@RequestParam(value = "backupId", required = true) String backupId) throws Exception {
		_logger.info("Inside getRestoreInfo " + vcenterServerUuid);
		ActionResult actionResult = new ActionResult(actionUid, RESOURCE_BUNDLE);
		
		try {
			RestoreInfo restoreInfo = _backupRecoveryService.getRestoreInfo(vcenterServerUuid, entityMoref, entityName, backupId);
			actionResult.setResult(restoreInfo, null);
		} catch (Exception e) {
			_logger.error("Error while getRestoreInfo "+  e.getLocalizedMessage());
			actionResult.setErrorLocalizedMessage(e.getLocalizedMessage());
		}
		
		return actionResult.getJsonMap();
	}
	
	
	
	/**
	 * Lists the entities contained in the named backups.
	 */
	@RequestMapping(value = "/getListOfEntityMorefsFromBackup", method = RequestMethod.GET)
	@ResponseBody
	public Map<String, Object> getListOfEntityMorefsFromBackup(
			@RequestParam(value = "actionUid", required = true) String actionUid,
			@RequestParam(value = "vcenterServerUuid", required = true) String vcenterServerUuid,
			@RequestParam(value = "backupNames[]", required = true) String[] backupNames) throws Exception {
		_logger.info("Inside getListOfEntityMorefsFromBackup " + vcenterServerUuid);
		ActionResult actionResult = new ActionResult(actionUid, RESOURCE_BUNDLE);
		
		try {
			// Spring binds the repeated "backupNames[]" parameters into the array; Arrays.asList
			// wraps it as a fixed-size list view without copying.
			List<Entity> entityList = _backupRecoveryService.getListOfEntityMorefsFromBackup(vcenterServerUuid, Arrays.asList(backupNames));
			actionResult.setResult(entityList, null);
		} catch (Exception e) {
			_logger.error("Error while getListOfEntityMorefsFromBackup "+  e.getLocalizedMessage());
			actionResult.setErrorLocalizedMessage(e.getLocalizedMessage());
		}
		
		return actionResult.getJsonMap();
	}
	
	/**
	 * Resolves the datastore locations from which the given backup can be restored for the restore
	 * model described in the JSON.
	 */
	@RequestMapping(value = "/getBackupLocation", method = RequestMethod.GET)
	@ResponseBody
	public Map<String, Object> getDatastoreBackupLocationForRestore(
			@RequestParam(value = "actionUid", required = true) String actionUid,
			@RequestParam(value = "vcenterServerUuid", required = true) String vcenterServerUuid,
			@RequestParam(value = "backupId", required = true) String backupId,
			@RequestParam(value = "json", required = true) String json) throws Exception {
		_logger.info("Inside getBackupLocation " + vcenterServerUuid);
		ActionResult actionResult = new ActionResult(actionUid, RESOURCE_BUNDLE);
		
		RestoreModel restoreModel = null;
		if (json != null) {
			try {
				// Plain Gson with no adapters or date format, unlike the filter parsing in
				// getBackupList.
				GsonBuilder gsonBilder = new GsonBuilder();
				Gson gson = gsonBilder.create();
				restoreModel = gson.fromJson(json, RestoreModel.class);
			} catch(Exception e){
				e.printStackTrace();
				_logger.error("getBackupLocation java object from the json" + e.getMessage());
				actionResult.setErrorLocalizedMessage(e.getMessage());
				// A parse failure ends the request here with the parser's message, so the service
				// is never called with a null model.
				return actionResult.getJsonMap() ;
			}
		} else {
			String errMsg = "Missing json data for "+actionUid;
			_logger.error(errMsg);
			actionResult.setErrorLocalizedMessage(errMsg);
			return actionResult.getJsonMap();
		}
		
		try {
			// The parsed RestoreModel and the backupId together select the locations returned to
			// the UI.
			List<BackupLocations> backupLocationList = _backupRecoveryService.getDatastoreBackupLocationForRestore(vcenterServerUuid, backupId, restoreModel);
			actionResult.setResult(backupLocationList, null);
		} catch (Exception e) {
			_logger.error("Error while getDatastoreBackupLocationForRestore");
			actionResult.setErrorLocalizedMessage(e.getLocalizedMessage());
		}
		
		return actionResult.getJsonMap();
	}
	
	/**
	 * Restores an entity from a backup, given a restore model and the backup locations chosen for
	 * it, both sent as JSON.
	 */
	@RequestMapping(value = "/restoreEntity", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> restoreEntity(
			@RequestParam(value = "actionUid", required = true) String actionUid,
			@RequestParam(value = "vcenterServerUuid", required = true) String vcenterServerUuid,
			@RequestParam(value = "restoreModelJson", required = true) String restoreModelJson,
			@RequestParam(value = "backupLocatorJson", required = true) String backupLocatorJson) throws Exception {
		_logger.info("Inside restoreEntity " + vcenterServerUuid);
		GsonBuilder gsonBilder = new GsonBuilder();
		// One Gson instance parses both JSON parameters of this request.
		Gson gson = gsonBilder.create();
		RestoreModel restoreModel = null;
		ActionResult actionResult = new ActionResult(actionUid, RESOURCE_BUNDLE);
		if (restoreModelJson != null) {
			try {
				restoreModel = gson.fromJson(restoreModelJson, RestoreModel.class);
			} catch (Exception e) {
				e.printStackTrace();
				_logger.error("getRestoreModel java object from the json" + e.getMessage());
				actionResult.setErrorLocalizedMessage(e.getMessage());
				return actionResult.getJsonMap();
			}
		} else {
			_logger.error("Missing json data for restoreModelJson");
		}
		
		// backupLocatorJson is expected to be a JSON array, parsed directly into a BackupLocations
		// array.
		BackupLocations[] backupLocators = null;
		if (backupLocatorJson != null) {
			try {
				backupLocators = gson.fromJson(backupLocatorJson, BackupLocations[].class);
			} catch (Exception e) {
				e.printStackTrace();
				_logger.error("getBackupLocation java object from the json" + e.getMessage());
				actionResult.setErrorLocalizedMessage(e.getMessage());
				return actionResult.getJsonMap();
			}

			
				try {
					// On success the result is marked as an object change, which tells the UI the
					// target object was modified.
					_backupRecoveryService.restore(vcenterServerUuid, restoreModel, backupLocators);
					actionResult.setObjectChangedResult(true, null);
				} catch (Exception e) {
					_logger.error("Error while Restore is called");
					actionResult.setErrorLocalizedMessage(e.getMessage());
				}
				
				return actionResult.getJsonMap();
			} else {
				String errMsg = "Missing json data for "+actionUid;
				_logger.error(errMsg);
				actionResult.setErrorLocalizedMessage(errMsg);
				return actionResult.getJsonMap();
			}
	}
	
	/**
	 * Restores a virtual disk from a backup, with the same inputs as restoreEntity.
	 */
	@RequestMapping(value = "/restoreVirtualDisk", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> restoreVirtualDisk(
			@RequestParam(value = "actionUid", required = true) String actionUid,
			@RequestParam(value = "vcenterServerUuid", required = true) String vcenterServerUuid,
			@RequestParam(value = "restoreModelJson", required = true) String restoreModelJson,
			@RequestParam(value = "backupLocatorJson", required = true) String backupLocatorJson) throws Exception {
		_logger.info("Inside restoreVirtualDisk " + vcenterServerUuid);
		GsonBuilder gsonBilder = new GsonBuilder();
		Gson gson = gsonBilder.create();
		RestoreModel restoreModel = null;
		ActionResult actionResult = new ActionResult(actionUid, RESOURCE_BUNDLE);
		// Unlike restoreEntity, a missing restore model ends the request here with an error
		// instead of continuing.
		if (restoreModelJson != null) {
			try {
				restoreModel = gson.fromJson(restoreModelJson, RestoreModel.class);
			} catch (Exception e) {
				e.printStackTrace();
				_logger.error("getRestoreModel java object from the json" + e.getMessage());
				actionResult.setErrorLocalizedMessage(e.getMessage());
				return actionResult.getJsonMap();
			}
		} else {
			String errMsg = "Missing json data for restoreVirtualDisk restoreModelJson";
			_logger.error(errMsg);
			actionResult.setErrorLocalizedMessage(errMsg);
			return actionResult.getJsonMap();
		}
		
		BackupLocations[] backupLocators = null;
		if (backupLocatorJson != null) {
			try {
				// As in restoreEntity, the locators arrive as a JSON array of BackupLocations.
				backupLocators = gson.fromJson(backupLocatorJson, BackupLocations[].class);
			} catch (Exception e) {
				e.printStackTrace();
				_logger.error("getBackupLocation java object from the json" + e.getMessage());
				actionResult.setErrorLocalizedMessage(e.getMessage());
				return actionResult.getJsonMap();
			}


			try {
				// The service call runs only after both JSON inputs parsed; any failure becomes
				// the exception's message in the result.
				_backupRecoveryService.restoreVirtualDisk(vcenterServerUuid, restoreModel, backupLocators);
				actionResult.setObjectChangedResult(true, null);
			} catch (Exception e) {
				_logger.error("Error while restoreVirtualDisk is called");
				actionResult.setErrorLocalizedMessage(e.getMessage());
			}

			return actionResult.getJsonMap();
		} else {
			// The error message names which of the two JSON parameters was missing, so the two
			// early-return paths can be told apart.
			String errMsg = "Missing json data for restoreVirtualDisk backupLocatorJson";
			_logger.error(errMsg);
			actionResult.setErrorLocalizedMessage(errMsg);
			return actionResult.getJsonMap();
		}

	}
	
	
	/**
	 * The action method corresponding to the "Delete" action on the Backup objects
	 * 
	 * @param actionUid the Backup deleteAction uid
	 * @param targets the comma-separated encoded list of target Backup object references
	 * @param json unused
	 * @return a map containing the result status and, depending on the status, other expected data.
	 *                        See the ActionResult javadoc for details.
	 * @throws Exception
	 */
	@RequestMapping(value = "/delete", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> invoke(
			@RequestParam(value = "actionUid", required = true) String actionUid,
			@RequestParam(value = "targets", required = false) String targets,
			@RequestParam(value = "json", required = false) String json) throws Exception {

		// Deletes every backup named in the comma-separated targets in a single service call.
		_logger.info("targets passed from UI to Plugin Service Layer " + targets);
		ActionResult actionResult = new ActionResult(actionUid, RESOURCE_BUNDLE);
		// Only the backup delete action uid is handled; any other uid gets an error result and
		// nothing is deleted.
		if (actionUid.equals("com.soltevo.scvmUI.backup.actions.deleteAction")) {
			List<URI> backupURIs= new ArrayList<URI>();
			if (targets != null) {
				// String.split on an empty targets value yields one empty element, so an empty
				// string still enters the loop below rather than the else branch.
				String[] objectIds = targets.split(",");
				if (objectIds.length >= 1) {
					_logger.warn("Action " + actionUid + " called with " + objectIds.length
							+ " target objects, will use only the first one");

					for (int i = 0; i < objectIds.length; i++) {
						URI objectRef = null;
						_logger.info("Decoding objectId "+objectIds[i]);
						/*
						 * objectIds[i] is of the form:
						 * URI%253A%252F%252F0%252Fh5%252Fdata%252Forgs%252Fa2f088e1-4e85-41a3-b9e5-d5c29a170190%252Fcom.netapp.scvm%252Fbackups%252Fbackup-122
						 * So need to decode it to:
						 * URI://0/h5/data/orgs/a2f088e1-4e85-41a3-b9e5-d5c29a170190/com.soltevo.scvm/backups/backup-122
						 */
						String objectId = ObjectIdUtil.decodeParameter(objectIds[i]);
						// Each id is decoded twice, undoing the two layers of encoding shown in
						// the sample above; the order matters because the second step works on the
						// output of the first.
						objectId = ObjectIdUtil.decodePathVariable(objectId);
						_logger.info("invoke objectId "+objectId);
						// URI.create throws IllegalArgumentException for a malformed id; it is not
						// caught here, so it leaves the handler before any backup is deleted.
						objectRef = URI.create(objectId);

						if (objectRef == null) {
							_logger.error("Object not found with id: " + objectId);
						} else {
							backupURIs.add(objectRef);
						}
					}
					try {
						// All collected URIs go to the service together; on success the result is
						// marked as a deletion so the UI can drop the objects.
						_backupRecoveryService.deleteBackups(backupURIs);
						actionResult.setObjectDeletedResult(true, null);
					} catch (Exception e) {
						actionResult.setErrorLocalizedMessage(e.getMessage());
					}
				} else {
					String errMsg = "No objectId present in targetIds";
					_logger.error(errMsg);
					actionResult.setErrorMessage(errMsg);
				}
			} else {
				String errMsg = "Delete Backup targets passed down from the ui were null/empty";
				_logger.error(errMsg);
				actionResult.setErrorMessage(errMsg);
			}

		} else {
			// The unknown uid is echoed back in the error so the caller can see which action was
			// sent to the wrong endpoint.
			actionResult.setErrorLocalizedMessage("actionUid: " + actionUid
					+ " is not handled here");
		}

		return actionResult.getJsonMap();
	}
	
	/**
	 * The action method corresponding to the "Rename" action on the Backup
	 * 
	 * @param actionUid the Backup renameAction uid
	 * @param targets the comma-separated encoded list of target Backup object references
	 * @param newBackupName the user specified name
	 * @param json unused
	 * @return a map containing the result status and, depending on the status, other expected data.
	 *                        See the ActionResult javadoc for details.
	 * @throws Exception
	 */
	@RequestMapping(value = "/rename", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> invoke(
			@RequestParam(value = "actionUid", required = true) String actionUid,
			@RequestParam(value = "targets", required = false) String targets,
			@RequestParam(value = "name", required = true) String newBackupName,
			@RequestParam(value = "json", required = false) String json) throws Exception {

		// Renames one backup: only the first id in targets is decoded and used, and any further
		// ids are ignored.
		_logger.info("targets passed from UI to Plugin Service Layer " + targets);
		ActionResult actionResult = new ActionResult(actionUid, RESOURCE_BUNDLE);
		// Only the backup rename action uid is handled; any other uid returns an error and no
		// rename happens.
		if (actionUid.equals("com.soltevo.scvmUI.backup.actions.renameAction")) {
			URI backupURI = null;
			if (targets != null) {
				String[] objectIds = targets.split(",");
				if (objectIds.length >= 1) {
					_logger.warn("Action " + actionUid + " called with " + objectIds.length
							+ " target objects, will use only the first one");

					/*
					 * objectIds[0] is of the form:
					 * URI%253A%252F%252F0%252Fh5%252Fdata%252Forgs%252Fa2f088e1-4e85-41a3-b9e5-d5c29a170190%252Fcom.netapp.scvm%252Fbackups%252Fbackup-122
					 * So need to decode it to:
					 * URI://0/h5/data/orgs/a2f088e1-4e85-41a3-b9e5-d5c29a170190/com.soltevo.scvm/backups/backup-122
					 */
					String objectId = ObjectIdUtil.decodeParameter(objectIds[0]);
					// Same two-step decoding as in delete, applied to the first id only.
					objectId = ObjectIdUtil.decodePathVariable(objectId);
					_logger.info("invoke objectId "+objectId);
					// A malformed id makes URI.create throw outside the try block below, so it
					// propagates instead of becoming an error result.
					backupURI = URI.create(objectId);
					
					try {
						// The new name is passed as given; a service failure is reported through
						// the exception's message.
						_backupRecoveryService.renameBackup(backupURI, newBackupName);
						actionResult.setObjectChangedResult(true, null);
					} catch (Exception e) {
						actionResult.setErrorLocalizedMessage(e.getMessage());
					}
				} else {
					String errMsg = "No objectId present in targetIds";
					_logger.error(errMsg);
					actionResult.setErrorMessage(errMsg);
				}
			} else {
				String errMsg = "Rename Backup target passed down from the ui was null/empty";
				_logger.error(errMsg);
				actionResult.setErrorMessage(errMsg);
			}

		} else {
			actionResult.setErrorLocalizedMessage("actionUid: " + actionUid
					+ " is not handled here");
		}

		return actionResult.getJsonMap();
	}
	
	/**
	 * Lists the hosts of the vCenter server reached through the given host name and port.
	 */
	@RequestMapping(value = "/getHostListFromVcenterServer", method = RequestMethod.GET)
	@ResponseBody
	public Map<String, Object> getHostListFromVcenterServer(
			@RequestParam(value = "actionUid", required = true) String actionUid,
			@RequestParam(value = "vcenterServerUuid", required = true) String vcenterServerUuid,
			@RequestParam(value = "vcenterHostName", required = true) String vcenterHostName,
			@RequestParam(value = "vcenterPort", required = true) String vcenterPort) throws Exception {
		_logger.info("Inside getHostListFromVcenterServer " + vcenterHostName);
		ActionResult actionResult = new ActionResult(actionUid, RESOURCE_BUNDLE);
		
		try {
			// The uuid, host name and port go to the service unchanged; the returned list is
			// logged and then set as the result.
			List<HostInfo> hostList = _backupRecoveryService.getHostListFromVcenterServer(vcenterServerUuid, vcenterHostName, vcenterPort);
			_logger.info("HostLIST: "+hostList);
			actionResult.setResult(hostList, null);
		} catch (Exception e) {
			_logger.error("Error while getHostListFromVcenterServer");
			actionResult.setErrorLocalizedMessage(e.getLocalizedMessage());
		}
		
		return actionResult.getJsonMap();
	}
	
	/**
	 * Lists the datastores available on one ESX host of the chosen vCenter server.
	 */
	@RequestMapping(value = "/getDataStoresFromSelectedVcenterAndEsxHost", method = RequestMethod.GET)
	@ResponseBody
	public Map<String, Object> getDataStoresFromSelectedVcenterAndEsxHost(
			@RequestParam(value = "actionUid", required = true) String actionUid,
			@RequestParam(value = "vcenterServerUuid", required = true) String vcenterServerUuid,
			@RequestParam(value = "vcenterHostName", required = true) String vcenterHostName,
			@RequestParam(value = "vcenterPort", required = true) String vcenterPort,
			@RequestParam(value = "esxHostMoref", required = true) String esxHostMoref) throws Exception {
		_logger.info("Inside getDataStoresFromSelectedVcenterAndEsxHost vcenterServerUuid: " + vcenterServerUuid);
		_logger.info("Inside getDataStoresFromSelectedVcenterAndEsxHost vcenterServiceUrl: " + vcenterHostName);
		_logger.info("Inside getDataStoresFromSelectedVcenterAndEsxHost esxHostMoref: " + esxHostMoref);
		ActionResult actionResult = new ActionResult(actionUid, RESOURCE_BUNDLE);
		
		try {
			// Throwing inside the try turns a null host into an ordinary error result with the
			// message "host is null" instead of an unhandled exception.
			if(esxHostMoref == null) {
				_logger.info("host is null");
				throw new Exception("host is null");
			}
			// The host moref narrows the lookup to one ESX host; the vCenter host name and port
			// locate the server.
			List<DatastoreInfo> datastoreList = _backupRecoveryService.getDataStoresFromSelectedVcenterAndEsxHost(vcenterServerUuid, vcenterHostName, vcenterPort, esxHostMoref);
			_logger.info("datastoreList: "+datastoreList);
			actionResult.setResult(datastoreList, null);
		} catch (Exception e) {
			_logger.error("Error while getDataStoresFromSelectedVcenterAndEsxHost: "+e);
			actionResult.setErrorLocalizedMessage(e.getLocalizedMessage());
		}
		
		return actionResult.getJsonMap();
	}
	
	/**
	 * Lists the networks visible to one ESX host of the chosen vCenter server, returned as plain
	 * strings.
	 */
	@RequestMapping(value = "/getNetworkFromSelectedVcenterAndEsxHost", method = RequestMethod.GET)
	@ResponseBody
	public Map<String, Object> getNetworkFromSelectedVcenterAndEsxHost(
			@RequestParam(value = "actionUid", required = true) String actionUid,
			@RequestParam(value = "vcenterServerUuid", required = true) String vcenterServerUuid,
			@RequestParam(value = "vcenterHostName", required = true) String vcenterHostName,
			@RequestParam(value = "vcenterPort", required = true) String vcenterPort,
			@RequestParam(value = "esxHostMoref", required = true) String esxHostMoref) throws Exception {
		_logger.info("Inside getNetworkFromSelectedVcenterAndEsxHost vcenterServerUuid: " + vcenterServerUuid);
		_logger.info("Inside getNetworkFromSelectedVcenterAndEsxHost vcenterHostName: " + vcenterHostName);
		_logger.info("Inside getNetworkFromSelectedVcenterAndEsxHost esxHostMoref: " + esxHostMoref);
		ActionResult actionResult = new ActionResult(actionUid, RESOURCE_BUNDLE);
		
		try {
			// As in the datastore lookup, a null host becomes an error result through the catch
			// block below.
			if(esxHostMoref == null) {
				_logger.info("host is null");
				throw new Exception("host is null");
			}
			// The same four values as the datastore lookup select the server and host whose
			// network names are returned.
			List<String> networkList = _backupRecoveryService.getNetworkFromSelectedVcenterAndEsxHost(vcenterServerUuid, vcenterHostName, vcenterPort, esxHostMoref);
			_logger.info("datastoreList: "+networkList);
			actionResult.setResult(networkList, null);
		} catch (Exception e) {
			_logger.error("Error while getNetworkFromSelectedVcenterAndEsxHost: "+e);
			actionResult.setErrorLocalizedMessage(e.getLocalizedMessage());
		}
		
		return actionResult.getJsonMap();
	}
}
