/*
 * Serves the backup-mount screens as Spring endpoints under /backup, each returning a JSON map.
 * Every handler builds an ActionResult from the caller's actionUid and the shared resource bundle,
 * delegates to the injected MountService, and stores either the service result or the ApiException
 * message before returning getJsonMap. The location, VMDK and attach handlers match a VM's UUID or
 * a datastore name against the datastores and virtual machines recorded in a Backup. The mount and
 * attach handlers first turn quote-delimited string arrays from the request into lists, then pair
 * those lists by position into BackupLocations objects for the service.
 */
package com.soltevo.scv.backup.mount.controllers;

import com.soltevo.nvpf.api.model.ApiException;
import com.soltevo.nvpf.api.model.backup.Backup;
import com.soltevo.nvpf.api.model.backup.BackupListResult;
import com.soltevo.nvpf.api.model.backup.BackupLocations;
import com.soltevo.nvpf.api.model.backup.BackupRequestFilter;
import com.soltevo.nvpf.api.model.backup.Entity;
import com.soltevo.nvpf.api.model.datastore.Datastore;
import com.soltevo.nvpf.api.model.host.Host;
import com.soltevo.nvpf.api.model.virtualmachine.VirtualMachine;
import com.soltevo.nvpf.api.model.virtualmachine.VirtualMachineFile;
import com.soltevo.scv.backup.mount.services.MountService;
import com.soltevo.scv.util.ActionResult;
import com.soltevo.scv.util.ObjectIdUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
*  This is a controller class for mount backup operation.It provides all the details for mount backup.
 **/

@Controller
@RequestMapping("/backup")
public class MountActionsController {
	/**
	 * Shared by all handlers; most messages go out at info level, including caught ApiException
	 * messages.
	 */
	private static final Log logger = LogFactory
			.getLog(MountActionsController.class);
	/**
	 * Passed to every ActionResult constructed here, so result and error messages of all handlers
	 * resolve against the same bundle.
	 */
	private final String RESOURCE_BUNDLE = "com_soltevo_scvmUI";
	/**
	 * Set once by the constructor and used by every handler; the controller keeps no other
	 * per-request state.
	 */
	private final MountService _mountService;

	/**
	 * Constructor for MountActionsController.
	 * 
	 * @param mountService
	 *            Mount Service.
	 */
	@Autowired
	public MountActionsController(MountService mountService) {
		_mountService = mountService;
		logger.info("Inside Mount Controller");
	}

	/**
	 * Gets the list of hosts.
	 * 
	 * @param actionUid
	 *            action Id.
	 * @param vcenterServerUuid
	 *            VcenterServerUuid.
	 * @param datastoreMoref
	 *            datastoreMoref.
	 * @param vmInfoRequired
	 *            vmInfoRequired.
	 * @return the hosts list.
	 */
	@RequestMapping(value = "/retrieveHostList", method = RequestMethod.GET)
	public @ResponseBody
	Map<String, Object> retrieveHostList(String actionUid,
			String vcenterServerUuid, String datastoreMoref,
			boolean vmInfoRequired) throws ApiException {

		logger.info("Inside retrieveHostList vcenterServerUuid: "
				+ vcenterServerUuid);
		logger.info("Inside retrieveHostList vmInfoRequired: "
				+ vmInfoRequired);
		logger.info("Inside retrieveHostList datastoreMoref: "
				+ datastoreMoref);
		// Created before the service call so both the success path and the ApiException path
		// return through the same getJsonMap.
		ActionResult actionResult = new ActionResult(actionUid,
				RESOURCE_BUNDLE);
		List<Host> hostList = null;
		try {
			// A null list is handed to setResult unchanged; only the size logging is guarded
			// against null.
			hostList = _mountService.getHostList(vcenterServerUuid,
					datastoreMoref, vmInfoRequired);
			if (hostList != null) {
				logger.info("hostListsize() " + hostList.size());
			}

			actionResult.setResult(hostList, actionUid);
		} catch (ApiException e) {
			// Only ApiException is turned into an error result; any other runtime exception from
			// the service leaves the handler.
			logger.info("exception in controller " + e.getLocalizedMessage());
			actionResult.setErrorLocalizedMessage(e.getMessage());
		}
		return actionResult.getJsonMap();
	}

	/**
	 * Gets the backup data.
	 * 
	 * @param actionUid
	 *            action Id.
	 * @param vcenterServerUuid
	 *            VcenterServerUuid.
	 * @param moref
	 *            moref.
	 * @param filter
	 *            BackupFilter.
	 * @return the backup details.
	 */
	@RequestMapping(value = "/retrieveBackups", method = RequestMethod.POST)
	public @ResponseBody
	Map<String, Object> retrieveBackups(String actionUid,
			String vcenterServerUuid, String moref,
			BackupRequestFilter filter) throws ApiException {

		// Same pattern as retrieveHostList: the filter goes to the service untouched and the
		// BackupListResult becomes the result.
		ActionResult actionResult = new ActionResult(actionUid,
				RESOURCE_BUNDLE);

		BackupListResult backupListResult = null;
		try {
			backupListResult = _mountService.getBackupList(
					vcenterServerUuid, moref, filter);

			actionResult.setResult(backupListResult, actionUid);
		} catch (ApiException e) {
			logger.info("exception in controller " + e.getLocalizedMessage());
			actionResult.setErrorLocalizedMessage(e.getMessage());
		}
		return actionResult.getJsonMap();
	}

	/**
	* Retrieve the backup data of selected backup.
	* 
	* @param actionUid
	*                  action Id
	* @param targets
	*                 comma separated ids of the target objects, only the first is used
	* @return Backupobject.
	*/
	@RequestMapping(value = "/retrieveSelectedBackup", method = RequestMethod.POST)
	public @ResponseBody
	Map<String, Object> retrieveSelectedBackup(String actionUid,
			String targets) throws ApiException {
		logger.info("Inside retrieveBackupLocations with ActionUid"
				+ actionUid);
		logger.info("retrieving backuplocations with ObjectId: "
				+ targets);
		ActionResult actionResult = new ActionResult(actionUid,
				RESOURCE_BUNDLE);
		// Stays null when targets is null, in which case a null URI is passed to
		// getBackupObjectByUri.
		URI objectRef = null;
		String objectId = null;
		if (targets != null) {
			// Only the first comma-separated id is used; for "a,b" the warning reports 2 targets
			// and "a" is kept.
			String[] objectIds = targets.split(",");					
			if (objectIds.length > 1) {
				logger.warn("Action " + actionUid
						+ " called with " + objectIds.length
						+ " target objects, will use only the first one");
			}
			objectId = objectIds[0];

			// The id passes through both ObjectIdUtil decoders, parameter decoding first and then
			// path-variable decoding, before it is parsed as a URI.
			objectId = ObjectIdUtil.decodeParameter(objectId);
			objectId = ObjectIdUtil.decodePathVariable(objectId);
			logger.info("invoke objectId " + objectId);

			// URI.create throws IllegalArgumentException for a malformed string, and that
			// exception is not caught here.
			objectRef = URI.create(objectId);

			if (objectRef == null) {
				String errMsg = "Object not found with id: "
						+ objectId;
				logger.error(errMsg);
				actionResult.setErrorLocalizedMessage(errMsg);
				return actionResult.getJsonMap();
			}
		}

		try {
			// Exceptions from the lookup are reported through the error message instead of a
			// Backup result.
			Backup backup = _mountService
					.getBackupObjectByUri(objectRef);
			actionResult.setResult(backup, actionUid);
		} catch (ApiException e) {
			logger.info("Exception in retrieveSelectedBackup in MountActionsController: "
					+ e.getLocalizedMessage());
			actionResult.setErrorLocalizedMessage(e.getMessage());
		}
		return actionResult.getJsonMap();
	}

	/**
	 * This method is used to retrieve the backupLocations.
	 * 
	 * @param actionUid
	 *            action Id.
	 * @param vcenterServerUuid
	 *            vcenter server uuid.
	 * @param backupId
	 *            backup identifier.
	 * @param moref
	 *            moref of selected VM or datastore.
	 * @return details of backup locations.
	 */
	@RequestMapping(value = "/retrieveBackupLocations", method = RequestMethod.POST)
	public @ResponseBody
	Map<String, Object> retrieveBackupLocations(String actionUid,
			String vcenterServerUuid, String backupId,
			String moref) throws ApiException {
		logger.info("Inside retrieveBackupLocations with backupId"
				+ backupId);
		logger.info("Inside retrieveBackupLocations with VCenterGuuid: "
				+ vcenterServerUuid);
		logger.info("Inside retrieveBackupLocations with Moref: "
				+ moref);
		// The three locals carry the filter state: backupLocations is the service result,
		// datastoreNames the names kept in the response, and vmUuid decides which locator query
		// runs.
		List<BackupLocations> backupLocations = null;
		Set<String> datastoreNames = new HashSet<String>();
		String vmUuid = null;
		ActionResult actionResult = new ActionResult(actionUid,
				RESOURCE_BUNDLE);
		// With an empty moref no entity is looked up, the name set stays empty and the unfiltered
		// location list is returned later.
		if (moref.length() != 0) {
			Entity entity = _mountService.getEntityByMoref(moref,
					vcenterServerUuid);
			if (entity != null) {
				logger.info("Entity Type: " + entity.getEntityType());

				// The backup is fetched only once an entity is found; it is read only in the VM
				// branch.
				Backup backup = _mountService.getBackupById(
						vcenterServerUuid, backupId);

				// For a VM the filter becomes every backup datastore that lists a VM with the same
				// UUID; a VM spread over ds1 and ds2 yields {ds1, ds2}.
				if (entity.getEntityType().equals("VM")) {
					logger.info("VirtualMachine UUID: "
							+ entity.getUuid());
					vmUuid = entity.getUuid();
					Datastore[] dsArr = backup.getDatastores();
					logger.info("Datatsores found in vm " + dsArr.length);
					for (int i = 0; i < dsArr.length; i++) {

						VirtualMachine[] vmArr = dsArr[i]
								.getVirtualMachines();
						for (int j = 0; j < vmArr.length; j++) {
							if (vmArr[j].getUuid().equals(entity.getUuid())) {
								// The HashSet would ignore duplicates anyway; the contains check
								// only keeps each datastore name from being logged twice.
								if (!datastoreNames.contains(dsArr[i]
										.getName())) {
									datastoreNames.add(dsArr[i]
											.getName());
									logger.info("DatastoreName: "
											+ dsArr[i].getName());

								}
							}
						}
					}
					logger.info("Datatsores added to set "
							+ datastoreNames.size());
				} else {
					// Any entity type other than "VM" is treated as a datastore, and its own name
					// is the only filter value.
					logger.info("Entity is datastore " + entity.getName());
					datastoreNames.add(entity.getName());
				}
				logger.info("datastoreNames Set Size : "
						+ datastoreNames.size());

			}
		}

		try {
			// Both branches call the same service method; they differ only in passing the VM UUID
			// or null as the third argument.
			if (vmUuid != null) {
				backupLocations = _mountService
						.getDatastoreBackupLocators(vcenterServerUuid,
								backupId, vmUuid);
			} else {
				backupLocations = _mountService
						.getDatastoreBackupLocators(vcenterServerUuid,
								backupId, null);
			}
			logger.info("Total retrieved backup locations: "
					+ backupLocations.size());
			List<BackupLocations> selectedBackupLocations = new ArrayList<BackupLocations>();
			// Filtering is by exact string equality between getDatastoreString and the collected
			// names. If a moref was given but no entity was found, the set is empty and the result
			// is an empty list.
			if (moref.length() != 0) {
				for (int i = 0; i < backupLocations.size(); i++) {
					logger.info("Backup Location DatastoreName: "
							+ backupLocations.get(i)
									.getDatastoreString());
					if (datastoreNames.contains(backupLocations.get(i)
							.getDatastoreString())) {
						logger.info("Datastore Match found: "
								+ backupLocations.get(i)
										.getDatastoreString());
						selectedBackupLocations
								.add(backupLocations.get(i));
					}
				}
				logger.info("Total Selected backup locations for entity: "
						+ moref + " is " + selectedBackupLocations.size());
				// The filtered list is returned for a non-empty moref; the full list is returned
				// otherwise.
				actionResult.setResult(selectedBackupLocations, actionUid);
			} else {
				logger.info("All locations selected: "
						+ backupLocations.size());
				actionResult.setResult(backupLocations, actionUid);
			}

		} catch (ApiException e) {
			logger.info("Exception in retrieveBackupLocations in MountActionsController: "
					+ e.getLocalizedMessage());
			actionResult.setErrorLocalizedMessage(e.getMessage());
		}
		return actionResult.getJsonMap();

	}

	/**
	 * This method is used to mount the backup.
	 * 
	 * @param actionUid
	 *            action Id.
	 * @param vcenterServerUuid
	 *            vcenter server uuid.
	 * @param backupId
	 *            backup identifier.
	 * @param datastoreMorefs
	 *            morefs of the datastores to mount.
	 * @param hostName
	 *            selected host.
	 * @param snapshotLocations
	 *            snapshot locations.
	 * @param locationsToMount
	 *            all locations to mount.
	 * @return result success or failure.
	 */
	@RequestMapping(value = "/mountBackups", method = RequestMethod.POST)
	public @ResponseBody
	Map<String, Object> mountBackups(String actionUid,
			String vcenterServerUuid, String backupId,
			String[] datastoreMorefs, String hostName,
			String[] snapshotLocations, String[] locationsToMount)
			throws ApiException {

		logger.info("Inside mountBackup vcenterServerUuid: "
				+ vcenterServerUuid);
		logger.info("Inside mountBackup backupId: " + backupId);
		logger.info("Inside mountBackup hostname: " + hostName);
		ActionResult actionResult = new ActionResult(actionUid,
				RESOURCE_BUNDLE);
		List<String> snapshotLocationsList = new ArrayList<String>();
		// The backup is read outside the try block, so an ApiException here propagates instead of
		// becoming an error result.
		Backup backup = _mountService.getBackupById(vcenterServerUuid,
				backupId);
		Datastore[] backupDatastoresList = backup.getDatastores();
		List<String> datastoreNameList = new ArrayList<String>();
		List<String> datastoreMorefsList = new ArrayList<String>();
		BackupLocations[] backupLocators = new BackupLocations[datastoreMorefs.length];

		// Decoding datastormoref
		for (int i = 0; i < datastoreMorefs.length; i++) {
			String[] morefParts = datastoreMorefs[i].split("\"");
			for (int j = 0; j < morefParts.length; j++) {
				if (morefParts[j].length() > 1) {
					datastoreMorefsList.add(morefParts[j]);
				}
			}
		}
		// Decoding snapshotLocators
		for (int i = 0; i < snapshotLocations.length; i++) {
			String[] snapshotLocationParts = snapshotLocations[i].split("\"");
			for (int j = 0; j < snapshotLocationParts.length; j++) {
				if (snapshotLocationParts[j].length() > 1) {
					snapshotLocationsList.add(snapshotLocationParts[j]);
				}
			}
		}
		// Decoding locationsToMount
		List<String> locationsToMountList = new ArrayList<String>();
		// Decoded the same way; the resulting list is read by position, entry i going with decoded
		// datastore moref i.
		for (int i = 0; i < locationsToMount.length; i++) {
			String[] locationParts = locationsToMount[i].split("\"");
			for (int j = 0; j < locationParts.length; j++) {
				if (locationParts[j].length() > 1) {
					locationsToMountList.add(locationParts[j]);
				}
			}
		}

		// Each decoded moref is compared with getMor of every datastore in the backup; a match
		// records the datastore name and builds the locator stored at index i of backupLocators.
		for (int i = 0; i < datastoreMorefsList.size(); i++) {
			String dsMoref = datastoreMorefsList.get(i);
			logger.info("Inside mountBackup datastoremoref: " + dsMoref);
			for (int m = 0; m < backupDatastoresList.length; m++) {
				logger.info("Inside mountBackup datastoreMor from backup is "
						+ backupDatastoresList[m].getMor());
				if (dsMoref.equals(backupDatastoresList[m].getMor())) {
					String datastoreName = backupDatastoresList[m].getName();
					datastoreNameList.add(datastoreName);
					logger.info("Inside mountBackupdatastoreName: "
							+ datastoreName);

					BackupLocations backupLoc = new BackupLocations();
					backupLoc.setDatastoreString(datastoreName);
					// Pairs the datastore at position i with the mount location at the same
					// position, so both request arrays must list entries in the same order.
					backupLoc.setLocationToMount(locationsToMountList.get(i));
					// Snapshot locations are sent as null, not as the decoded snapshot list.
					backupLoc.setSnapshotLocations(null);		
					backupLocators[i] = backupLoc;
				}
			}
		}

		// Names come out in match order, which follows the order of the decoded morefs.
		String[] datastoreNames = datastoreNameList
				.toArray(new String[0]);

		try {
			// The service receives the names and the locator array as two parallel arguments.
			_mountService.mountBackups(vcenterServerUuid, backupId,
					datastoreNames, hostName, backupLocators);

			actionResult.setResult("success", actionUid);

		} catch (ApiException e) {
			logger.info("Exception in mountBackups in MountActionsController: "
					+ e.getLocalizedMessage());
			actionResult.setErrorLocalizedMessage(e.getMessage());
		}
		return actionResult.getJsonMap();
	}

	/**
	 * This method is used to retrieve Vmdks in Backup.
	 * 
	 * @param actionUid
	 *            action Id.
	 * @param vcenterServerUuid
	 *            vcenter server uuid.
	 * @param backupId
	 *            backup identifier.
	 * @param moref
	 *            moref of selected VM.
	 * @return all the details of VMDKs in a backup.
	 */
	@RequestMapping(value = "/retrieveVmdksInBackup", method = RequestMethod.GET)
	public @ResponseBody
	Map<String, Object> retrieveVmdksInBackup(String actionUid,
			String vcenterServerUuid, String backupId,
			String moref) throws ApiException {

		logger.info("Inside retrieveVmdksInBackup vcenterServerUuid: "
				+ vcenterServerUuid);
		logger.info("Inside retrieveVmdksInBackup backupId: " + backupId);
		logger.info("Inside retrieveVmdksInBackup backupId: " + moref);
		ActionResult actionResult = new ActionResult(actionUid,
				RESOURCE_BUNDLE);
		try {
			// The returned VM is a fresh VirtualMachine carrying only the collected disks and,
			// when present, the collected VM files.
			List<VirtualMachineFile> virtualMachineFileList = new ArrayList<VirtualMachineFile>();
			Backup backup = _mountService.getBackupById(
					vcenterServerUuid, backupId);
			// The entity's UUID is the only value used to pick the VM out of the backup.
			Entity vm = _mountService.getEntityByMoref(moref,
					vcenterServerUuid);
			Datastore[] dsArr = backup.getDatastores();
			logger.info("Datastores Found: " + dsArr.length);
			VirtualMachine selectedVM = new VirtualMachine();

			List<String> vdisksList = new ArrayList<String>();
			for (int i = 0; i < dsArr.length; i++) {

				VirtualMachine[] vmArr = dsArr[i].getVirtualMachines();
				logger.info("Virtual Machines Found: " + vmArr.length);
				for (int j = 0; j < vmArr.length; j++) {
					// Every datastore is scanned, so a VM recorded under several datastores
					// contributes disks and files from each of them, in datastore order.
					if (vmArr[j].getUuid().equals(vm.getUuid())) {
						logger.info("Found VM");
						for (int k = 0; k < vmArr[j].getvDisks().length; k++) {
							String disk = vmArr[j].getvDisks()[k];
							logger.info(disk);
							vdisksList.add(disk);
						}
						// VM files are copied only when the array is non-null, so a VM without
						// files adds only disks.
						if (vmArr[j].getVmFiles() != null) {
							for (int m = 0; m < vmArr[j].getVmFiles().length; m++) {
								virtualMachineFileList.add(vmArr[j]
										.getVmFiles()[m]);
							}
						}
					} else {
						logger.info("NOT found VM");
					}
				}
			}
			// An array of exactly the list size is passed to toArray, which fills and returns that
			// same array.
			String[] diskArr = new String[vdisksList.size()];
			logger.info("VMDisksLength: " + diskArr.length);
			selectedVM.setvDisks(vdisksList.toArray(diskArr));
			// setVmFiles is skipped when no files were found, leaving selectedVM's vmFiles at
			// whatever a new VirtualMachine holds.
			if (virtualMachineFileList.size() != 0) {
				VirtualMachineFile[] fileArray = new VirtualMachineFile[virtualMachineFileList
						.size()];
				logger.info("virtualMachineFile length: "
						+ fileArray.length);
				selectedVM.setVmFiles(virtualMachineFileList
						.toArray(fileArray));
			}
			actionResult.setResult(selectedVM, actionUid);
		} catch (ApiException e) {
			logger.info("Exception in retrieveVmdksInBackup in MountActionsController: "
					+ e.getLocalizedMessage());
			actionResult.setErrorLocalizedMessage(e.getMessage());
		}
		return actionResult.getJsonMap();
	}

	/**
	 * This method is used to attach VMDKs to a VM.
	 * 
	 * @param actionUid
	 *            action Id.
	 * @param vcenterServerUuid
	 *            vcenter server uuid.
	 * @param backupId
	 *            backup identifier.
	 * @param moref
	 *            moref of selected VM.
	 * @param vdisks
	 *            vdisks to be attached to the VM.
	 * @param snapshotLocations
	 *            details of snapshot locations.
	 * @param locationsToMount
	 *            details of all locations to mount.
	 * @return result success or failure.
	 */
	@RequestMapping(value = "/attachVmdksToVM", method = RequestMethod.POST)
	public @ResponseBody
	Map<String, Object> attachVmdksToVM(String actionUid,
			String vcenterServerUuid, String backupId,
			String moref, String[] vdisks, String[] snapshotLocations,
			String[] locationsToMount) throws ApiException {
		logger.info("Inside attachVmdksToVM vcenterServerUuid: "
				+ vcenterServerUuid);
		logger.info("Inside attachVmdksToVM backupId: " + backupId);
		ActionResult actionResult = new ActionResult(actionUid,
				RESOURCE_BUNDLE);
		logger.info("Inside attachVmdksToVM VMmoref: " + moref);
		// The lookup runs before the try block, so an ApiException here propagates from the
		// handler.
		Entity vm = _mountService.getEntityByMoref(moref,
				vcenterServerUuid);
		// The name is only logged; the UUID is what identifies the VM to the service.
		String vmName = vm.getName();
		String vmInstanceUuid = vm.getUuid();
		logger.info("Inside attachVmdksToVM entityName: " + vmName);
		logger.info("Inside attachVmdksToVM vmInstanceUuid: "
				+ vmInstanceUuid);

		List<String> datastoreNameList = new ArrayList<String>();
		List<String> diskPathList = new ArrayList<String>();

		// Converting string to list
		for (int i = 0; i < vdisks.length; i++) {
			String[] disks = vdisks[i].split("\"");
			for (int j = 0; j < disks.length; j++) {
				if (disks[j].length() > 1) {
					diskPathList.add(disks[j]);
				}
			}
		}

		// One datastore name is derived per disk path, so diskPathList and datastoreNameList stay
		// the same length and in the same order.
		for (int i = 0; i < diskPathList.size(); i++) {
			String diskPath = diskPathList.get(i);
			logger.info("DISK: " + diskPathList.get(i));
			String datastoreName = getDatastoreNameFromDiskPath(diskPath);
			datastoreNameList.add(datastoreName);
		}

		List<BackupLocations> backupLocators = new ArrayList<BackupLocations>();

		// Decoding snapshotLocators
		List<String> snapshotLocationsList = new ArrayList<String>();
		for (int i = 0; i < snapshotLocations.length; i++) {
			String[] snapshotLocationParts = snapshotLocations[i].split("\"");
			for (int j = 0; j < snapshotLocationParts.length; j++) {
				if (snapshotLocationParts[j].length() > 1) {
					snapshotLocationsList.add(snapshotLocationParts[j]);
				}
			}
		}
		// Decoding locationsToMount

		List<String> locationsToMountList = new ArrayList<String>();
		for (int i = 0; i < locationsToMount.length; i++) {
			String[] locationParts = locationsToMount[i].split("\"");
			for (int j = 0; j < locationParts.length; j++) {
				if (locationParts[j].length() > 1) {
					locationsToMountList.add(locationParts[j]);
				}
			}
		}

		// Builds one locator per disk, not per datastore, so two disks on ds1 produce two ds1
		// locators with the mount locations at their positions.
		for (int m = 0; m < datastoreNameList.size(); m++) {
			logger.info("Inside mountBackup datastoremoref: "
					+ datastoreNameList.get(m));

			BackupLocations backupLoc = new BackupLocations();
			backupLoc.setDatastoreString(datastoreNameList.get(m));
			backupLoc.setLocationToMount(locationsToMountList.get(m));
			backupLoc.setSnapshotLocations(null);
			backupLocators.add(backupLoc);

		}
		logger.info("Inside attachVmdksToVM disksPaths: "
				+ diskPathList.size() + " ad BackupLocators: "
				+ backupLocators.size());
		try {
			// The argument order differs from mountBackups: the backup id comes first and the
			// vCenter UUID last.
			_mountService.attachVmdksToVM(backupId, vmInstanceUuid,
					diskPathList, backupLocators, vcenterServerUuid);
			actionResult.setResult("success", actionUid);

		} catch (ApiException e) {
			logger.info("Exception in attachVmdksToVM in MountActionsController: "
					+ e.getLocalizedMessage());
			actionResult.setErrorLocalizedMessage(e.getMessage());
		}
		return actionResult.getJsonMap();
	}

	// Extracts the datastore name from a disk path of the form "[datastore] path"
	private String getDatastoreNameFromDiskPath(String diskPath) {
		String[] dsName = diskPath.split("]", 0);
		logger.debug("Datastore name from DiskPath: "
				+ dsName[0].substring(1));
		return dsName[0].substring(1);
	}
}
