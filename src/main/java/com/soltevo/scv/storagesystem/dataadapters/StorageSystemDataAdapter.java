/*
 * Serves storage virtual machine (SVM) data to vSphere client data queries by collecting the SVMs
 * that each associated vCenter reports through the backup fetcher. processSimpleConstraint sends
 * StorageVirtualMachine constraints to getStorageSystemList. That method queries every vCenter
 * association in turn and optionally sorts each array. When more than one vCenter returned SVMs,
 * it also collapses duplicates and records which vCenter names share each one.
 * createResultItemsForStorageSystem then stamps each SVM with its vCenter name or names and its
 * UUID, and turns it into a ResultItem. createObjectIdentityResultItem resolves a single SVM from
 * a URI, and the resolver's current server GUID is set before each per-vCenter fetch.
 */
package com.soltevo.scv.storagesystem.dataadapters;

import com.soltevo.nvpf.api.model.ApiException;
import com.soltevo.nvpf.api.model.RequestQuery;
import com.soltevo.nvpf.api.model.backup.configuration.SnapManagerConfiguration;
import com.soltevo.nvpf.api.model.storagesystem.StorageSystemComparator;
import com.soltevo.nvpf.api.model.storagesystem.StorageVirtualMachine;
import com.soltevo.scv.backup.BackupRecoveryFetcher;
import com.soltevo.scv.util.ConstraintResult;
import com.soltevo.scv.util.VCenterToVscAssociation;
import com.soltevo.scv.util.VSCPluginURLResolver;
import com.soltevo.scv.util.VscDataAdapter;
import com.soltevo.scv.util.VscUriResolver;
import com.vmware.vise.data.Constraint;
import com.vmware.vise.data.PropertySpec;
import com.vmware.vise.data.query.PropertyConstraint;
import com.vmware.vise.data.query.RelationalConstraint;
import com.vmware.vise.data.query.ResultItem;
import com.vmware.vise.data.query.type;
import com.vmware.vise.usersession.UserSessionService;
import com.vmware.vise.vim.data.VimObjectReferenceService;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * DataAdapter is used to implement data services for a type.
 */
@type("scvmUI:StorageVirtualMachine")
public class StorageSystemDataAdapter extends VscDataAdapter {
	
	private final VimObjectReferenceService _objectRefService;
	/**
	 * Supplies the vCenter-to-plugin URL map and the associations, and holds the current server
	 * GUID, which this adapter changes before each per-vCenter fetch.
	 */
	private VSCPluginURLResolver _vscPluginURLResolver;
	private VscUriResolver _vscUriResolver;
	private UserSessionService _userSessionService;
	private final BackupRecoveryFetcher _backupRecoveryFetcherService;
   
    private final static Log _logger = LogFactory.getLog(StorageSystemDataAdapter.class);
   
   public StorageSystemDataAdapter(
         VimObjectReferenceService objectReferenceService, VSCPluginURLResolver vscPluginURLResolver, VscUriResolver vscUriResolver, UserSessionService userSessionService, BackupRecoveryFetcher backupRecoveryFetcher) {
      
      _objectRefService = objectReferenceService;
      _vscPluginURLResolver = vscPluginURLResolver;
      _vscUriResolver = vscUriResolver;
      _userSessionService = userSessionService;
      _backupRecoveryFetcherService = backupRecoveryFetcher;
	  
   }
   
   @Override
   protected ConstraintResult processSimpleConstraint(
         Constraint constraint, PropertySpec[] propertySpecs, RequestQuery requestQuery)
         throws ApiException {
      ConstraintResult result = new ConstraintResult();

      try {
		// The check is a substring match, so any target type containing "StorageVirtualMachine"
		// passes. Other types get an empty ConstraintResult with no result set.
		if (constraint.targetType.contains("StorageVirtualMachine")) {
			result.setResult(getStorageSystemList(propertySpecs, requestQuery));
		}
		return result;
	 } catch (ApiException e) {
		// Only ApiException is logged before it is rethrown; other exceptions propagate without a
		// log entry.
		_logger.info("An exception occurred with getting the StorageSystem count : " + e);
        throw e;
	}
   }
   
   		/**
   		 * If the plugin URL map is empty, no vCenter is queried, and the empty storageSystemMap
   		 * yields an empty list through the non-linked path at the end.
   		 */
   		public List<ResultItem> getStorageSystemList(PropertySpec[] propertySpecs, RequestQuery requestQuery)
   				throws ApiException {
   			
   			// Map of all StorageVirtualMachine from all vCenter
			Map<String, StorageVirtualMachine[]> storageSystemMap = new HashMap<>();
   			
			//Get vscPluginUrlMap
			Map<String, URL> vscPluginUrlMap = _vscPluginURLResolver.getVscPluginUrlMap();
			if (!vscPluginUrlMap.isEmpty()) {
				_logger.info("vscurls size: " + vscPluginUrlMap.size());
				_logger.info("Multi vscurls are : " + vscPluginUrlMap.entrySet());
				
				// Get vScServer list for all vCenter server
				List<VCenterToVscAssociation> associations = _vscPluginURLResolver.getVCenterToVscAssociations();
				
				// For each vCenter Server
				for (VCenterToVscAssociation association : associations) {
					
					//set vcenter guid
					_vscPluginURLResolver.setCurrentServerGUID(association.getVcenterUuid());
					
					StorageVirtualMachine[] storageVirtualMachineArray = _backupRecoveryFetcherService
							.getStorageSystems(association.getVcenterUuid(), requestQuery);
					
					// Sorting of the storage systems before sending
					if (requestQuery != null && requestQuery.getSortedColumn() != null && storageVirtualMachineArray != null) {
						// Arrays.asList is backed by the array, so Collections.sort reorders the
						// fetched array in place, and toArray returns a copy in that sorted order.
						List<StorageVirtualMachine> storageVirtualMachines = Arrays.asList(storageVirtualMachineArray);
						
						StorageSystemComparator storageSystemComparator =
								new StorageSystemComparator(requestQuery);
						Collections.sort(storageVirtualMachines, storageSystemComparator);
						
						_logger.debug("Sorted " + storageVirtualMachines.size() + " StorageVirtualMachine from SnapCenter Server.");

						storageVirtualMachineArray = storageVirtualMachines.toArray(new StorageVirtualMachine[0]);
					}

					// vCenters that return null or no SVMs are left out, so they do not count
					// toward the linked-mode check below.
					if (storageVirtualMachineArray != null && storageVirtualMachineArray.length != 0) {
						storageSystemMap.put(association.getVcenterUuid(), storageVirtualMachineArray);
					}
				}// end for loop
				
				//Check for linked mode and same storageSystem added to multiple vCenter
				if (storageSystemMap.size() > 1) {
					_logger.info("Inside Linked mode check, size of storageSystemMap is " + storageSystemMap.size());

					Map<String, StorageVirtualMachine[]> uniqueStorageSystemMap = new HashMap<>();
					// Maps each dedup key to a comma-joined list of the vCenter names that
					// reported it.
					HashMap<String, String> svmMultiVcenterMap = new HashMap<>();

					// setup unique svm list for all vCenterUuid
					for (Map.Entry<String, StorageVirtualMachine[]> entry: storageSystemMap.entrySet()) {
						String vCenterUuid = entry.getKey();
						StorageVirtualMachine[] svmArray = entry.getValue();
						String vCenterServer = _vscPluginURLResolver.getVCenterToVscAssociationWithGuid(vCenterUuid).getVcenterName();
						// The registered host's user name and IP are part of the key, so the same
						// SVM reached through different registered hosts stays separate.
						SnapManagerConfiguration smc = _backupRecoveryFetcherService.getRegisteredHost(vCenterUuid);

						//create unique svm list
						ArrayList<StorageVirtualMachine> uniqueSvmList = new ArrayList<>();
						// j mirrors the index of the last added element, so the log call can read
						// back the SVM just added.
						int j = 0;
						for (int i = 0; i < svmArray.length; i++) {
							// The dedup key joins SVM name, SVM user, registered host user and
							// host IP, then lowercases it. createResultItemsForStorageSystem must build
							// the key the same way, or the lookup in svmMultiVcenterMap misses.
							String svmKey = (svmArray[i].getName() + svmArray[i].getUserName() + smc.getUserName() + smc.getIpAddress()).toLowerCase();
							_logger.info("created new key for hashmap as " + svmKey);
							if (!svmMultiVcenterMap.containsKey(svmKey)) {
								_logger.info("svmMultiVcenterMap doesn't contain this entry, hence adding ");
								svmMultiVcenterMap.put(svmKey, vCenterServer);
								uniqueSvmList.add(svmArray[i]);
								_logger.info("adding to uniqueSvmList " + uniqueSvmList.get(j));
								j++;
							} else {
								_logger.info("Adding one more vCenter to svmMultiVcenterMap ");
								// Example: an SVM first seen under "vc-a" and then under "vc-b"
								// maps to "vc-a, vc-b". A key repeated within one vCenter's array
								// appends that vCenter's name again.
								svmMultiVcenterMap.put(svmKey, svmMultiVcenterMap.get(svmKey) + ", " + vCenterServer);
							}
						}

						_logger.info("Adding to uniqueStorageSystemMap key: " + vCenterUuid + " uniqueSvmList size is " + uniqueSvmList.size());
						//Add to unique storageSystemMap with same vCenterUuid
						uniqueStorageSystemMap.put(vCenterUuid, uniqueSvmList.toArray(new StorageVirtualMachine[uniqueSvmList.size()]));
					}

					_logger.info("For Linked Mode: Returning uniqueStorageSystemMap size as " + uniqueStorageSystemMap.size());
					// Passing true makes each SVM take its vCenter list from svmMultiVcenterMap
					// instead of a single name.
					return createResultItemsForStorageSystem(uniqueStorageSystemMap, propertySpecs, true, svmMultiVcenterMap);
				}//end - for linked mode
			}//end - if vscMap is not empty

			// Add each storage system object to list if not linked mode
			return createResultItemsForStorageSystem(storageSystemMap, propertySpecs, false, null);
   		}
   		
   		/**
   		 * Items follow the map's key order and then array order. In linked mode,
   		 * svmMultiVcenterMap must hold a key for every SVM in the map, built the same way.
   		 */
   		public List<ResultItem> createResultItemsForStorageSystem(Map<String, StorageVirtualMachine[]> storageSystemMap, PropertySpec[] propertySpecs, boolean linkedMode, HashMap<String, String> svmMultiVcenterMap)
   				throws ApiException {
   			
   			// Result items for all storage systems from all vCenter
			List<ResultItem> items = new ArrayList<>();
   			
   			// Add each storage system object to list
   			for (String vCentersUuid: storageSystemMap.keySet()) {
   				
   				StorageVirtualMachine[] storageSystemArray = storageSystemMap.get(vCentersUuid);
   				
   				if (storageSystemArray != null && storageSystemArray.length != 0) {
   					//get registered host object 
					SnapManagerConfiguration smc = _backupRecoveryFetcherService.getRegisteredHost(vCentersUuid);
					//get vCenterServer name
					String vCenterServer = _vscPluginURLResolver.getVCenterToVscAssociationWithGuid(vCentersUuid).getVcenterName();
					
					// For each storage system
					for (StorageVirtualMachine storageSystem : storageSystemArray) {
						
						if(linkedMode) {
							_logger.info("Inside linked mode setting vCenterServer");
							//create key for hashmap
							String svmKey =  (storageSystem.getName() + storageSystem.getUserName() + smc.getUserName() + smc.getIpAddress()).toLowerCase();
							_logger.info("checkHashSetEntry is " + svmKey);
							//set vCenterServer list
							storageSystem.setvCenterServer(svmMultiVcenterMap.get(svmKey));
						} else {//set vCenterServer 
							_logger.info("Setting vCenterServer");
							storageSystem.setvCenterServer(vCenterServer);
						}
						
						//set current vCenterUuid
						storageSystem.setVcenterServerUuid(vCentersUuid);
						
						// The URI is only logged. A failure to build it is logged, and the item is
						// still created.
						try {
							_logger.info("createResultItemsForBackupJob backupJob.getURI(): " + storageSystem.getURI());
						} catch (URISyntaxException e) {
							_logger.error(e.toString(), e);
						} catch (UnsupportedEncodingException e) {
							_logger.error(e.toString(), e);
						}
						// Built from the SVM with the requested property specs, after the vCenter
						// fields above are set.
						ResultItem item = createResultItem(storageSystem, propertySpecs);
						items.add(item);
					}
				}
   			}
   			
   			return items;
   		}
	

   /**
    * Relational constraints return null instead of a ConstraintResult.
    */
   @Override
   protected ConstraintResult processRelationalConstraint(RelationalConstraint rc,
         PropertySpec[] propertySpecs, RequestQuery requestQuery) throws ApiException {
	   _logger.info("processRelationalConstraint");
	   return null;
   }
   
   /**
    * Parses the SVM name and vCenter GUID from the reference URI and sets that vCenter as current.
    * It then builds or fetches that one SVM and returns its ResultItem through the non-linked
    * path.
    */
   @Override
   protected ResultItem createObjectIdentityResultItem(Object refObject,
         PropertySpec[] propertySpecs, RequestQuery requestQuery) throws ApiException {
      
      Map<String, StorageVirtualMachine[]> storageSystemMap = new HashMap<>();
	  URI refURI = toURI(refObject);
	  String storageSystemName = this.getVscUriResolver().getObjectId(refURI);
	  String vCenterUuid = this.getVscUriResolver().getServerGuid(refURI);
	  _logger.info("createObjectIdentityResultItem refURI " + refURI);
	  _logger.info("createObjectIdentityResultItem storageSystemName " + storageSystemName);
	  _logger.info("createObjectIdentityResultItem vCenterUuid " + vCenterUuid);
	  
	  //set current vcenter guid
      _vscPluginURLResolver.setCurrentServerGUID(vCenterUuid);
      //get vCenter server object
      VCenterToVscAssociation association = _vscPluginURLResolver.getVCenterToVscAssociationWithGuid(vCenterUuid);
      _logger.info("createObjectIdentityResultItem association.getVcenterUuid() " + association.getVcenterUuid());
      
      String endString="";	
      // Only names longer than three characters can end in "-mc"; a shorter name is fetched.
      if (storageSystemName.length() > 3) {
    	  endString = storageSystemName.substring(storageSystemName.length()-3);
      }
      // Example: "svm1-mc" has length 7, substring(4) is "-mc", so the SVM is built locally
      // without a fetch. It is flagged as MCC and as a cluster SVM, has no admin IP, and uses its
      // name as its id.
      if(endString.equals("-mc")) {
    	  _logger.info("storageSystem is MCC: " + storageSystemName);
    	  StorageVirtualMachine svm = new StorageVirtualMachine();
    	  svm.setName(storageSystemName);
    	  svm.setDisplayName(storageSystemName);
    	  svm.setMccSVM(true);
    	  svm.setClusterSVM(true);
    	  svm.setHasAdminIP(false);
    	  svm.setId(storageSystemName);
    	  storageSystemMap.put(association.getVcenterUuid(), new StorageVirtualMachine[]{svm});
      } else {
    	  StorageVirtualMachine storageSystem = 
		          _backupRecoveryFetcherService.getStorageSystemById(vCenterUuid, storageSystemName);
          // Through the non-linked path, this SVM's vCenterServer is the single name of this
          // association.
          storageSystemMap.put(association.getVcenterUuid(), new StorageVirtualMachine[]{storageSystem});
      }
      List<ResultItem> resultItems= createResultItemsForStorageSystem(storageSystemMap, propertySpecs, false, null);
      
      // The map holds one vCenter with a one-element array, so the list holds the single SVM
      // placed above.
      return resultItems.get(0);
   }
   
   /**
    * Property constraints return null instead of a list.
    */
   @Override
   protected List<ResultItem> processPropertyConstraint(PropertyConstraint pc,
         PropertySpec[] propertySpecs, RequestQuery requestQuery) throws ApiException {
	   _logger.info("processPropertyConstraint");
	   return null;
   }

   /**
    * Each call logs and returns the injected resolver, which createObjectIdentityResultItem uses
    * to parse reference URIs.
    */
   @Override
   public VscUriResolver getVscUriResolver() {
	   _logger.info("getVscUriResolver");
	   return _vscUriResolver;
   }
   
   @Override
   protected URI toURI(Object target) {
	   // Only URI instances pass through unchanged; any other reference, including null, yields
	   // null.
	   if (!(target instanceof URI)) {
		   return null;
	   }
			  
	   return (URI) target;
   }
}
