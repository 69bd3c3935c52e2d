/*
 * Exposes resource group operations as Spring MVC endpoints under /resourceGroupActions. Each
 * endpoint reads request parameters, sometimes parses a JSON parameter with Gson into a model
 * object, and hands the work to the injected ResourceGroupService. Most endpoints wrap the outcome
 * in an ActionResult built from the caller's actionUid and the shared bundle name, and store
 * either the service result or the exception message in it. They return its JSON map, so a service
 * failure reaches the client as an error entry rather than an HTTP error. The rest return the
 * service value directly and let exceptions propagate to Spring. The untargeted POST handler,
 * invoke, routes delete, run-now, resume and suspend by comparing actionUid with fixed
 * identifiers.
 */
package com.soltevo.scv.resourcegroup.controllers;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.soltevo.nvpf.api.model.PrivilegeException;
import com.soltevo.nvpf.api.model.RequestQuery;
import com.soltevo.nvpf.api.model.ResourceDetails;
import com.soltevo.nvpf.api.model.backup.BackupPolicy;
import com.soltevo.nvpf.api.model.backup.Entity;
import com.soltevo.nvpf.api.model.backup.ProtectionGroup;
import com.soltevo.nvpf.api.model.backup.Schedule;
import com.soltevo.nvpf.api.model.datacenter.Datacenter;
import com.soltevo.nvpf.api.model.datastore.Datastore;
import com.soltevo.nvpf.api.model.host.Host;
import com.soltevo.nvpf.api.model.privilege.PrivilegeValidationResponse;
import com.soltevo.nvpf.api.model.virtualmachine.VirtualMachine;
import com.soltevo.scv.resourcegroup.services.ResourceGroupService;
import com.soltevo.scv.util.ActionResult;
import com.soltevo.scv.util.ObjectIdUtil;
import com.soltevo.scv.util.QueryUtil;
import com.vmware.vise.data.query.ObjectReferenceService;

import java.lang.reflect.Type;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * One controller instance serves every request, and its only instance state is the two
 * collaborators set in the constructor, so the handlers keep no per-request data in fields.
 */
@Controller
@RequestMapping("/resourceGroupActions")
public class ResourceGroupActionsController {

   private static final Log                  _logger                    = LogFactory.getLog(ResourceGroupActionsController.class);

   /**
    * Bundle name passed to every ActionResult built here, so localized messages for all endpoints
    * come from the same bundle.
    */
   private final String                      RESOURCE_BUNDLE            = "com_soltevo_scvmUI";

   /**
    * Every endpoint delegates its real work to this service; the controller only adapts
    * parameters, parses JSON and shapes the response.
    */
   private final ResourceGroupService        _resourceGroupService;
   private final ObjectReferenceService      _objectReferenceService;

   /**
    * Spring injects both collaborators, taking the ObjectReferenceService bean named
    * objectReferenceService when several candidates exist.
    */
   @Autowired
   public ResourceGroupActionsController(ResourceGroupService resourceGroupService, @Qualifier("objectReferenceService") ObjectReferenceService objectReferenceService) {
      _resourceGroupService = resourceGroupService;

      _objectReferenceService = objectReferenceService;
      // QueryUtil receives the reference service through a static setter, so the reference is held
      // at class level rather than only by this controller instance.
      QueryUtil.setObjectReferenceService(_objectReferenceService);
   }

   /**
    * Returns the service's Entity as the response body without an ActionResult wrapper, so any
    * exception from the service propagates to Spring instead of becoming an error entry.
    */
   @RequestMapping(value = "/getEntityByMoref", method = RequestMethod.GET)
   public @ResponseBody Entity getEntityByMoref(
         @RequestParam(value = "moref", required = true) String entityMoref,
         @RequestParam(value = "vcenterServerUuid", required = true) String vcenterServerUuid
         ) throws Exception {
      _logger.info("Inside getEntityByMoref moref value is  " + entityMoref);
      return _resourceGroupService.getEntityByMoref(entityMoref, vcenterServerUuid);
   }

   /**
    * POST variant for several morefs, sent as repeated morefs[] parameters; Spring binds them in
    * order into the list, and the service result is returned directly without a wrapper.
    */
   @RequestMapping(value = "/getEntitiesByMorefs", method = RequestMethod.POST)
   public @ResponseBody List<Entity> getEntitiesByMorefs(
         @RequestParam(value = "morefs[]", required = true) List<String> entityMorefs,
         @RequestParam(value = "vcenterServerUuid", required = true) String vcenterServerUuid
         ) throws Exception {
      _logger.info("Inside getEntityByMoref morefs are " + entityMorefs.toString());
      return _resourceGroupService.getEntitiesByMorefs(entityMorefs, vcenterServerUuid);
   }

   /**
    * Returns a single Boolean for the whole set of morefs, as computed by the service; the vcenter
    * uuid is passed first, unlike the parameter order of the request.
    */
   @RequestMapping(value = "/isSnapStarCompatible", method = RequestMethod.GET)
   public @ResponseBody Boolean isSnapStarCompatible(
         @RequestParam(value = "morefs[]", required = true) String[] entityMorefs,
         @RequestParam(value = "vcenterServerUuid", required = true) String vcenterServerUuid
         ) throws Exception {
      _logger.info("Inside isSnapCenterCompatible ");
      // Logs only the first moref of the array as a sample of the request.
      _logger.info("Inside isSnapCenterCompatible morefs " + entityMorefs[0]);
      Boolean isSnapStarCompatiable = _resourceGroupService.isSnapStarCompatible( vcenterServerUuid, entityMorefs);
      _logger.info("Inside isSnapCenterCompatible result " + isSnapStarCompatiable);
      return isSnapStarCompatiable;
   }

   /**
    * Asks the service for one ResourceDetails entry per moref instead of the single combined
    * answer returned by isSnapStarCompatible.
    */
   @RequestMapping(value = "/isEachSnapCenterCompatible", method = RequestMethod.POST)
   public @ResponseBody List<ResourceDetails> isEachSnapStarCompatible(
         @RequestParam(value = "morefs[]", required = true) String[] entityMorefs,
         @RequestParam(value = "vcenterServerUuid", required = true) String vcenterServerUuid
         ) throws Exception {
      _logger.info("Inside isEachSnapCenterCompatible ");
      _logger.info("Inside isEachSnapCenterCompatible morefs " + entityMorefs.toString());
      List<ResourceDetails> resourceDetailsList = _resourceGroupService.isEachSnapStarCompatible(vcenterServerUuid, entityMorefs);
      // A null service result is replaced by an empty list, so the response body serializes as an
      // empty JSON array instead of being empty.
      if (resourceDetailsList == null)
         resourceDetailsList = new ArrayList<ResourceDetails>();
      _logger.info("Inside isEachSnapCenterCompatible result " + resourceDetailsList);
      return resourceDetailsList;
   }

   /**
    * Lists the protection groups tied to one moref, with optional search text and sort settings
    * forwarded to the service in a RequestQuery; the outcome goes into an ActionResult under the
    * caller's actionUid.
    */
   @RequestMapping(value = "/getProtectionGroupsByMoref", method = RequestMethod.GET)
   public @ResponseBody Map<String, Object> getProtectionGroupsByMoref(
         @RequestParam(value = "actionUid", required = true) String actionUid,
         @RequestParam(value = "moref", required = true) String moref,
         @RequestParam(value = "vcenterServerUuid", required = true) String vcenterServerUuid,
         @RequestParam(value = "searchText", required = false) String searchText,
         @RequestParam(value = "isAscending", required = false) boolean isAscending,
         @RequestParam(value = "sortedColumn", required = false) String sortedColumn
         ) throws Exception {
      _logger.info("Inside get Protection Group + moref is " + moref);
      _logger.info("Inside get Protection Group + searchText is " + searchText);
      _logger.info("Inside get Protection Group + isAscending is " + isAscending);
      _logger.info("Inside get Protection Group + sortedColumn is " + sortedColumn);
      ActionResult actionResult = new ActionResult(actionUid, RESOURCE_BUNDLE);

      try {
         _logger.info("Inside getPolicies " + vcenterServerUuid);
         RequestQuery requestQuery = new RequestQuery();
         requestQuery.setSearchText(searchText);
         requestQuery.setAscending(isAscending);
         requestQuery.setSortedColumn(sortedColumn);
         // Search text is matched only against the name field of each group.
         requestQuery.setFilterFields(new String[] { "name" });
         // The second argument is true here, while getProtectionGroupsExceptForMoref passes false
         // for both of its lookups.
         List<ProtectionGroup> resourceGroups = _resourceGroupService.getResourceGroupsByMoref(vcenterServerUuid, true, moref, requestQuery);
         actionResult.setResult(resourceGroups, null);
      } catch (Exception e) {
         actionResult.setErrorLocalizedMessage(e.getMessage());
      }

      return actionResult.getJsonMap();
   }

   /**
    * Builds the complement of getProtectionGroupsByMoref: every protection group on the vcenter
    * minus those returned for the given moref, with the two lists matched by group name.
    */
   @RequestMapping(value = "/getProtectionGroupsExceptForMoref", method = RequestMethod.GET)
   public @ResponseBody Map<String, Object> getProtectionGroupsExceptForMoref(
         @RequestParam(value = "actionUid", required = true) String actionUid,
         @RequestParam(value = "moref", required = true) String moref,
         @RequestParam(value = "vcenterServerUuid", required = true) String vcenterServerUuid
         ) throws Exception {
      _logger.info("Inside getProtectionGroupsExceptForMoref + actionUid is " + actionUid);
      _logger.info("Inside getProtectionGroupsExceptForMoref + moref is " + moref);
      _logger.info("Inside getProtectionGroupsExceptForMoref + vcenterServerUuid is " + vcenterServerUuid);
      ActionResult actionResult = new ActionResult(actionUid, RESOURCE_BUNDLE);

      try {
         _logger.info("Inside getPolicies " + vcenterServerUuid);
         RequestQuery requestQuery = new RequestQuery();
         List<ProtectionGroup> resourceGroups = new ArrayList<ProtectionGroup>();
         // A null moref asks the service for every group; the empty list created on the line above
         // is replaced by this result at once.
         resourceGroups = _resourceGroupService.getResourceGroupsByMoref(vcenterServerUuid, false, null, requestQuery);
         _logger.info("All RG list Size: "+resourceGroups.size());

         // Second lookup with the same empty query but restricted to the moref; only the names of
         // these groups are kept, for the filter below.
         List<ProtectionGroup> morefRGs = _resourceGroupService.getResourceGroupsByMoref(vcenterServerUuid, false, moref, requestQuery);
         Set<String> morefRGNames = new HashSet<String>();
         for(ProtectionGroup rg : morefRGs) {
            morefRGNames.add(rg.getName());
         }

         // Any group whose name is in the moref set is removed, so several groups sharing one name
         // are all dropped together.
         for(int i=0; i<resourceGroups.size(); i++) {
            if (morefRGNames.contains(resourceGroups.get(i).getName())) {
               resourceGroups.remove(i);
               // Stepping back keeps the element that shifted into slot i from being skipped: with
               // [A, B, C] and names {A, B}, A is removed at i=0, i returns to 0, B is removed the
               // same way, and C is kept.
               i--;
            }
         }
         _logger.info("Filtering VM rgs from global list size: "+resourceGroups.size());
         actionResult.setResult(resourceGroups, null);
      } catch (Exception e) {
         actionResult.setErrorLocalizedMessage(e.getMessage());
      }

      return actionResult.getJsonMap();
   }

   /**
    * Uses the fixed action id "getPolicies" rather than a caller-supplied actionUid, and passes
    * null as the service's second argument.
    */
   @RequestMapping(value = "/getPolicies", method = RequestMethod.GET)
   public @ResponseBody Map<String, Object> getPolicies(@RequestParam(value = "vcenterServerUuid", required = true) String vcenterServerUuid) throws Exception {
      _logger.info("Inside getPolicies " + vcenterServerUuid);
      ActionResult actionResult = new ActionResult("getPolicies", RESOURCE_BUNDLE);

      try {
         BackupPolicy[] policies = _resourceGroupService.getPolicies(vcenterServerUuid, null);
         actionResult.setResult(policies, null);
      } catch (Exception e) {
         actionResult.setErrorLocalizedMessage(e.getMessage());
      }
      return actionResult.getJsonMap();
   }

   /**
    * Wraps the single entityMoref in a list because the service accepts a list of morefs, then
    * records true on success or the exception message on failure.
    */
   @RequestMapping(value = "/addEntityToProtectionGroup", method = RequestMethod.POST)
   public @ResponseBody Map<String, Object> addEntityToProtectionGroup(
         @RequestParam(value = "actionUid", required = true) String actionUid,
         @RequestParam(value = "vcenterServerUuid", required = true) String vcenterServerUuid,
         @RequestParam(value = "entityMoref", required = true) String entityMoref,
         @RequestParam(value = "protectionGroupId", required = true) String protectionGroupId) throws Exception {
      _logger.info("Inside addEntityToProtectionGroup " + vcenterServerUuid);
      List<String> entityMorefList = new ArrayList<String>();
      entityMorefList.add(entityMoref);
      ActionResult actionResult = new ActionResult(actionUid, RESOURCE_BUNDLE);

      try {
         _resourceGroupService.addEntityToProtectionGroup(protectionGroupId, entityMorefList, vcenterServerUuid);
         actionResult.setResult(true, null);
      } catch (Exception e) {
         _logger.info("exception during addEntitiy to resource group " + e.getLocalizedMessage());
         // Logs the full stack trace at info level in addition to the message logged above.
         _logger.info(e.getLocalizedMessage(), e);
         actionResult.setErrorLocalizedMessage(e.getMessage());
      }
      return actionResult.getJsonMap();
   }


   /**
    * Parses the json parameter into a ProtectionGroup and asks the service to create it. Parsing
    * and creation have separate try blocks, so a malformed body returns at once with the Gson
    * error and the service is never called.
    */
   @RequestMapping(value = "/createProtectionGroup", method = RequestMethod.POST)
   public @ResponseBody Map<String, Object> createProtectionGroup(
         @RequestParam(value = "actionUid", required = true) String actionUid,
         @RequestParam(value = "vcenterServerUuid", required = true) String vcenterServerUuid,
         @RequestParam(value = "json", required = true) String json) throws Exception {
      _logger.info("Inside createProtectionGroup " + vcenterServerUuid);
      ProtectionGroup protectionGroup = null;
      ActionResult actionResult = new ActionResult(actionUid, RESOURCE_BUNDLE);

      if (json != null) {
         _logger.info("json received: " + json);
         try {
             GsonBuilder gsonBilder = new GsonBuilder();
             // Schedule values in the json are read through the GsonIntefaceAdapter registered for
             // Schedule instead of Gson's default reflective handling.
             gsonBilder.registerTypeAdapter(Schedule.class, new GsonIntefaceAdapter<Schedule>());

             //create Gson instance
             gsonBilder.setPrettyPrinting();
             // Date fields in the json must follow the month/day/year pattern MM/dd/yyyy,
             // otherwise fromJson throws and the early return below reports the parse error.
             Gson gson = gsonBilder.setDateFormat("MM/dd/yyyy").create();
             protectionGroup = gson.fromJson(json, ProtectionGroup.class);
         } catch (Exception e) {
            e.printStackTrace();
            _logger.error("Create a ProtectionGroup java object from the json" + e.getMessage());
            actionResult.setErrorLocalizedMessage(e.getMessage());
            return actionResult.getJsonMap();
         }

         try {
            Object resourceGroupRef = _resourceGroupService.createProtectionGroup(vcenterServerUuid, protectionGroup);
            // The service returns an Object that is cast to URI and recorded as an added object
            // under the type name addProtectionGroup; any other return type throws
            // ClassCastException, which lands in the catch below.
            actionResult.setObjectAddedResult((URI)resourceGroupRef, "addProtectionGroup", null);
         } catch (Exception e) {
             actionResult.setErrorLocalizedMessage(e.getMessage());
         }
         return actionResult.getJsonMap();
      } else {
         String errMsg = "Missing json data for " + actionUid;
         _logger.error(errMsg);
         actionResult.setErrorLocalizedMessage(errMsg);
         return actionResult.getJsonMap();
      }
   }


   /**
    * Decodes the encoded objectId into a URI and returns the matching group inside an
    * ActionResult.
    */
   @RequestMapping(value = "/getProtectionGroupById", method = RequestMethod.GET)
   public @ResponseBody Map<String, Object> getProtectionGroupById(
         @RequestParam(value = "actionUid", required = true) String actionUid,
         @RequestParam(value = "objectId", required = true) String objectId
                              ) throws Exception {
      _logger.info("Inside getProtectionGroupById actionid is " + actionUid);
      ActionResult actionResult = new ActionResult(actionUid, RESOURCE_BUNDLE);
      URI resourceGroupUri = null;
      try {
         String protectionGroupId = ObjectIdUtil.decodeParameter(objectId);
         // URI.create throws IllegalArgumentException for a string that is not a valid URI; the
         // catch below turns it into an error entry.
         resourceGroupUri = URI.create(protectionGroupId);
         ProtectionGroup protectionGroup = _resourceGroupService.getProtectionGroupById(resourceGroupUri);
         actionResult.setResult(protectionGroup, null);

      } catch (Exception e) {
         actionResult.setErrorLocalizedMessage(e.getMessage());
         _logger.error("Error in getDatacenterList " + e.getLocalizedMessage());
      }
      return actionResult.getJsonMap();
   }


   /**
    * Forwards the selected entity ids and the includeIndependentDisks flag to the service and
    * returns the resulting datastores in an ActionResult.
    */
   @RequestMapping(value = "/getSpanningDatastoreList", method = RequestMethod.POST)
   public @ResponseBody Map<String, Object> getSpanningDatastoreList(
         @RequestParam(value = "actionUid", required = true) String actionUid,
         @RequestParam(value = "vcenterServerUuid", required = true) String vcenterServerUuid,
         @RequestParam(value = "selectedEntities[]", required = true) String[] selectedEntities,
         @RequestParam(value = "includeIndependentDisks", required = true) boolean includeIndependentDisks) throws Exception {
      _logger.info("Inside getSpanningDatastoreList " + vcenterServerUuid + " actionid is " + actionUid);
      ActionResult actionResult = new ActionResult(actionUid, RESOURCE_BUNDLE);
      try {
         List<Datastore> datastoreList =  _resourceGroupService.getSpanningDatastoreList(vcenterServerUuid, selectedEntities, includeIndependentDisks);
         actionResult.setResult(datastoreList, null);
      } catch (Exception e) {
         actionResult.setErrorLocalizedMessage(e.getMessage());
         _logger.error("Error in getSpanningDatastoreList " + e.getLocalizedMessage());
      }
      return actionResult.getJsonMap();
   }


   /**
    * Lists the datacenters of the given vcenter, with a service failure recorded as an error entry
    * and logged.
    */
   @RequestMapping(value = "/getDatacenterList", method = RequestMethod.GET)
   public @ResponseBody Map<String, Object> getDatacenterList(
         @RequestParam(value = "actionUid", required = true) String actionUid,
         @RequestParam(value = "vcenterServerUuid", required = true) String vcenterServerUuid) throws Exception {
      _logger.info("Inside getDatacenterList " + vcenterServerUuid + " actionid is " + actionUid);
      ActionResult actionResult = new ActionResult(actionUid, RESOURCE_BUNDLE);


      try {
         List<Datacenter> datacenterList =  _resourceGroupService.getDatacenterList(vcenterServerUuid);
         actionResult.setResult(datacenterList, null);
      } catch (Exception e) {
         actionResult.setErrorLocalizedMessage(e.getMessage());
         _logger.error("Error in getDatacenterList " + e.getLocalizedMessage());
      }
      return actionResult.getJsonMap();
   }

   /**
    * Parses dsJson into a Datastore with a default Gson instance and asks the service for its
    * virtual machines. A parse failure returns early with the Gson message, so the service call
    * runs only with a parsed Datastore.
    */
   @RequestMapping(value = "/getVirtualMachineList", method = RequestMethod.GET)
   public @ResponseBody Map<String, Object> getVirtualMachineList(
         @RequestParam(value = "actionUid", required = true) String actionUid,
         @RequestParam(value = "vcenterServerUuid", required = true) String vcenterServerUuid,
         @RequestParam(value = "dsJson", required = true) String dsJson) throws Exception {
      _logger.info("Inside getVirtualMachineList " + vcenterServerUuid + " actionid is " + actionUid);
      _logger.info("json passed from UI to Plugin Service Layer " + dsJson);
      ActionResult actionResult = new ActionResult(actionUid, RESOURCE_BUNDLE);


      Datastore datastore = null;
      // The else branch returns a "Missing json" error for a null dsJson value.
      if (dsJson != null) {
         try {
              GsonBuilder gsonBilder = new GsonBuilder();

              //create Gson instance
              Gson gson = gsonBilder.create();
              // The default Gson instance here has no date pattern or Schedule adapter, unlike the
              // ProtectionGroup parsers.
              datastore = gson.fromJson(dsJson, Datastore.class);
         } catch (Exception e) {
            e.printStackTrace();
            _logger.error("getVirtualMachineList java object from the json" + e.getMessage());
            actionResult.setErrorLocalizedMessage(e.getMessage());
            return actionResult.getJsonMap();
        }

         try {
            List<VirtualMachine> virtualMachineList =  _resourceGroupService.getVirtualMachineList(vcenterServerUuid,datastore);
            actionResult.setResult(virtualMachineList, null);
         } catch (Exception e) {
            actionResult.setErrorLocalizedMessage(e.getMessage());
            _logger.error("Error in getVirtualMachineList " + e.getLocalizedMessage());
         }
         return actionResult.getJsonMap();
      } else {
         String errMsg = "Missing json data for " + actionUid;
         _logger.error(errMsg);
         actionResult.setErrorLocalizedMessage(errMsg);
         return actionResult.getJsonMap();
      }
   }


   /**
    * Same flow as getVirtualMachineList, with hostJson parsed into a Host and the service's
    * host-based lookup called.
    */
   @RequestMapping(value = "/getVirtualMachineListFromHost", method = RequestMethod.GET)
   public @ResponseBody Map<String, Object> getVirtualMachineListFromHost(
         @RequestParam(value = "actionUid", required = true) String actionUid,
         @RequestParam(value = "vcenterServerUuid", required = true) String vcenterServerUuid,
         @RequestParam(value = "hostJson", required = true) String hostJson) throws Exception {
      _logger.info("Inside getVirtualMachineListFromHost " + vcenterServerUuid + " actionid is " + actionUid);
      _logger.info("json passed from UI to Plugin Service Layer " + hostJson);
      ActionResult actionResult = new ActionResult(actionUid, RESOURCE_BUNDLE);


      Host host = null;
      if (hostJson != null) {
         try {
              GsonBuilder gsonBilder = new GsonBuilder();

              //create Gson instance
              Gson gson = gsonBilder.create();
              // Default Gson with no custom adapters or date format; a body that does not fit Host
              // throws and returns at once.
              host = gson.fromJson(hostJson, Host.class);
         } catch (Exception e) {
            e.printStackTrace();
            _logger.error("getVirtualMachineList java object from the json" + e.getMessage());
            actionResult.setErrorLocalizedMessage(e.getMessage());
            return actionResult.getJsonMap();
        }

         try {
            List<VirtualMachine> virtualMachineList =  _resourceGroupService.getVirtualMachineListFromHost(vcenterServerUuid, host);
            actionResult.setResult(virtualMachineList, null);
         } catch (Exception e) {
            actionResult.setErrorLocalizedMessage(e.getMessage());
            _logger.error("Error in getVirtualMachineList " + e.getLocalizedMessage());
         }
         return actionResult.getJsonMap();
      } else {
         String errMsg = "Missing json data for " + actionUid;
         _logger.error(errMsg);
         actionResult.setErrorLocalizedMessage(errMsg);
         return actionResult.getJsonMap();
      }
   }

   /**
    * Forwards the name to the service's search and returns the matches in an ActionResult.
    */
   @RequestMapping(value = "/searchVirtualMachinesByName", method = RequestMethod.GET)
   public @ResponseBody Map<String, Object> searchVirtualMachinesByName(
         @RequestParam(value = "actionUid", required = true) String actionUid,
         @RequestParam(value = "vcenterServerUuid", required = true) String vcenterServerUuid,
         @RequestParam(value = "virtualMachineName", required = true) String virtualMachineName) throws Exception {
      _logger.info("Inside searchVirtualMachinesByName " + vcenterServerUuid + " actionid is " + actionUid);
      ActionResult actionResult = new ActionResult(actionUid, RESOURCE_BUNDLE);

      try {
         List<VirtualMachine> virtualMachineList =  _resourceGroupService.searchVirtualMachinesByName(vcenterServerUuid, virtualMachineName);
         actionResult.setResult(virtualMachineList, null);
      } catch (Exception e) {
         actionResult.setErrorLocalizedMessage(e.getMessage());
         _logger.error("Error in searchVirtualMachinesByName " + e.getLocalizedMessage());
      }
      return actionResult.getJsonMap();
   }

   /**
    * Same parsing as createProtectionGroup, with the same Schedule adapter and MM/dd/yyyy dates,
    * so bodies accepted by create are parsed the same way here. Success is recorded as a
    * changed-object result with no returned reference.
    */
   @RequestMapping(value = "/updateProtectionGroup", method = RequestMethod.POST)
   public @ResponseBody Map<String, Object> updateProtectionGroup(
         @RequestParam(value = "actionUid", required = true) String actionUid,
         @RequestParam(value = "vcenterServerUuid", required = true) String vcenterServerUuid,
         @RequestParam(value = "json", required = true) String json) throws Exception {
      _logger.info("Inside updateProtectionGroup " + vcenterServerUuid);
      ProtectionGroup protectionGroup = null;
      ActionResult actionResult = new ActionResult(actionUid, RESOURCE_BUNDLE);

      if (json != null) {
         try {
             GsonBuilder gsonBilder = new GsonBuilder();
             gsonBilder.registerTypeAdapter(Schedule.class, new GsonIntefaceAdapter<Schedule>());

             //create Gson instance
             gsonBilder.setPrettyPrinting();
             Gson gson = gsonBilder.setDateFormat("MM/dd/yyyy").create();
             // The parse step returns early on failure, so updateProtectionGroup runs only with a
             // successfully parsed object.
             protectionGroup = gson.fromJson(json, ProtectionGroup.class);
         } catch (Exception e) {
            e.printStackTrace();
            _logger.error("Create a ProtectionGroup java object from the json" + e.getMessage());
            actionResult.setErrorLocalizedMessage(e.getMessage());
            return actionResult.getJsonMap();
         }

         try {
            _resourceGroupService.updateProtectionGroup(vcenterServerUuid, protectionGroup);
            actionResult.setObjectChangedResult(true, null);
         } catch (Exception e) {
             actionResult.setErrorLocalizedMessage(e.getMessage());
             _logger.error("Inside updateProtectionGroup " + e.getLocalizedMessage());
         }
         return actionResult.getJsonMap();
      } else {
         String errMsg = "Missing json data for " + actionUid;
         _logger.error(errMsg);
         actionResult.setErrorLocalizedMessage(errMsg);
         return actionResult.getJsonMap();
      }
   }

   /**
    * Checks whether the given privilege holds on the listed morefs and returns the service's
    * PrivilegeValidationResponse inside an ActionResult.
    */
   @RequestMapping(value = "/hasPrivilegeOnEntities", method = RequestMethod.POST)
   public @ResponseBody Map<String, Object> hasPrivilegeOnEntities(
         @RequestParam(value = "actionUid", required = true) String actionUid,
         @RequestParam(value = "vcenterServerUuid", required = true) String vcenterServerUuid,
         @RequestParam(value = "morefs[]", required = true) String[] morefs,
         @RequestParam(value = "privilegeId", required = true) String privilegeId) throws Exception {
      _logger.info("Inside hasPrivileges " + vcenterServerUuid + " actionid is " + actionUid);
      ActionResult actionResult = new ActionResult(actionUid, RESOURCE_BUNDLE);

      try {
         List<String> morefList = null;
         // A null or empty array leaves morefList null, so the service receives null rather than
         // an empty list.
         if (morefs != null &&  morefs.length > 0){
            morefList = Arrays.asList(morefs);
         }
         PrivilegeValidationResponse privilegeValidationResponse = _resourceGroupService.hasPrivilegeOnEntities(vcenterServerUuid,morefList, privilegeId);
         actionResult.setResult(privilegeValidationResponse, null);
      } catch (PrivilegeException pe ) {
         // A PrivilegeException whose message contains this exact text counts as success with a
         // default PrivilegeValidationResponse; the check is a substring match, so any change to
         // the wording breaks it.
         if (pe.getMessage().contains("Did not find any of the datastores or virtual machines to backup")) {
            actionResult.setResult(new PrivilegeValidationResponse(), null);
         } else {
            _logger.error("Error in hasPrivileges ", pe);
            actionResult.setErrorLocalizedMessage(pe.getMessage());
         }
      } catch (Exception e) {
         _logger.error("Error in hasPrivileges ", e);
         _logger.warn("e.getMessage()" + e.getMessage());
         actionResult.setErrorLocalizedMessage(e.getMessage());
      }

      return actionResult.getJsonMap();
   }

   /**
    * Returns the service's Boolean directly, with no ActionResult; id and name go to the service
    * together with the vcenter uuid.
    */
   @RequestMapping(value = "/checkIfRGNameExists", method = RequestMethod.GET)
   public @ResponseBody Boolean checkIfRGNameExists(
         @RequestParam(value = "id", required = true) String id,
         @RequestParam(value = "name", required = true) String name,
         @RequestParam(value = "vcenterServerUuid", required = true) String vcenterServerUuid
         ) throws Exception {
      _logger.info("Inside checkIfRGNameExists ");
      _logger.info("Inside checkIfRGNameExists id " + id);
      _logger.info("Inside checkIfRGNameExists name " + name);
      Boolean result = _resourceGroupService.checkIfRGNameExists(vcenterServerUuid, id, name);
      _logger.info("Inside checkIfRGNameExists result " + result);
      return result;
   }

   // For delete, resume and suspend operations the json value may be null
   @RequestMapping(method = RequestMethod.POST)
   public @ResponseBody Map<String, Object> invoke(
         @RequestParam(value = "actionUid", required = true) String actionUid,
         @RequestParam(value = "targets", required = false) String targets,
         @RequestParam(value = "json", required = false) String json) throws Exception {

      _logger.info("targets passed from UI to Plugin Service Layer " + targets);
      _logger.info("json passed from UI to Plugin Service Layer " + json);

      ActionResult actionResult = new ActionResult(actionUid, RESOURCE_BUNDLE);
      URI objectRef = null;

      if (targets != null) {
         // Targets arrive as a comma-separated list: "a,b" gives two ids, a warning is logged, and
         // only "a" is acted on.
         String[] objectIds = targets.split(",");
         if (objectIds.length > 1) {
            _logger.warn("Action " + actionUid + " called with " + objectIds.length + " target objects, will use only the first one");
         }

         // Decode the first target id as a request parameter, then as a path variable.
         String objectId = ObjectIdUtil.decodeParameter(objectIds[0]);
         objectId = ObjectIdUtil.decodePathVariable(objectId);

         _logger.info("invoke objectId " + objectId);
         // The decoded id is used as a URI; an id that is not a valid URI makes URI.create throw,
         // and that exception leaves invoke, since no catch surrounds this line.
         objectRef = URI.create(objectId);
         if (objectRef == null) {
            String errMsg = "Object not found with id: " + objectId;
            _logger.error(errMsg);
            actionResult.setErrorLocalizedMessage(errMsg);
            return actionResult.getJsonMap();
         }

         // Stays null when no json is sent, which the branches below permit only for the three
         // actions that do not read it.
         ProtectionGroup backupJob = null;
         //convert the json string back to object
         if (json != null) {
               Type protectionGroupType = new TypeToken<ProtectionGroup>() {}.getType();
               try {
                  // The exclusion strategy returns false for every class and field, so no class or
                  // field is excluded from parsing.
                  Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
                     public boolean shouldSkipClass(Class<?> arg0) {
                        return false;
                     }
                     public boolean shouldSkipField(FieldAttributes f) {
                        return false;
                     }
                  }).create();
                  backupJob = gson.fromJson(json, protectionGroupType);
               } catch (Exception e) {
                  e.printStackTrace();
                  actionResult.setErrorLocalizedMessage(e.getMessage());
                  return actionResult.getJsonMap();
               }
         } else {
               // Only delete, resume and suspend may come without json; any other actionUid with
               // no json ends here with an error.
               if (!actionUid.equals("com.soltevo.scvmUI.resourceGroups.deleteResourceGroup") &&
                                 !actionUid.equals("com.soltevo.scvmUI.resourceGroups.resumeResourceGroup") &&  !actionUid.equals("com.soltevo.scvmUI.resourceGroups.suspendResourceGroup")) {
                  String errMsg = "Missing json data for " + actionUid;
                  _logger.error(errMsg);
                  actionResult.setErrorLocalizedMessage(errMsg);
                  return actionResult.getJsonMap();
               }
         }

         // Exact string comparison on actionUid chooses the operation; an actionUid that matches
         // none of the four branches returns the map with only what the constructor set.
         if (actionUid.equals("com.soltevo.scvmUI.resourceGroups.deleteResourceGroup")) {
            try {
               _resourceGroupService.deleteResourceGroup(objectRef);
               actionResult.setObjectDeletedResult(true, null);
            } catch (Exception e) {
               actionResult.setErrorLocalizedMessage(e.getMessage());
            }

         } else if (actionUid.equals("com.soltevo.scvmUI.resourceGroups.resourceGroupRunNow")) {
            try {
               // Run-now backs up under the first policy listed in the parsed group, together with
               // the group name from the json.
               String policyName = backupJob.getPolicies()[0].getName();
               _resourceGroupService.createBackupNow(objectRef, backupJob.getName(), policyName);
               actionResult.setObjectChangedResult(true, null);
            } catch (Exception e) {
               actionResult.setErrorLocalizedMessage(e.getMessage());
            }
         } else if (actionUid.equals("com.soltevo.scvmUI.resourceGroups.resumeResourceGroup")) {
            try {
               // Resume and suspend act only on the target URI; the json is not read.
               _resourceGroupService.resumeBackupJob(objectRef);
               actionResult.setObjectChangedResult(true, null);
            } catch (Exception e) {
               actionResult.setErrorLocalizedMessage(e.getMessage());
            }

         } else if (actionUid.equals("com.soltevo.scvmUI.resourceGroups.suspendResourceGroup")) {
            try {
               _resourceGroupService.suspendBackupJob(objectRef);
               actionResult.setObjectChangedResult(true, null);
            } catch (Exception e) {
               actionResult.setErrorLocalizedMessage(e.getMessage());
            }
         }
         return actionResult.getJsonMap();
      } else {
         // Reached when the targets parameter is absent; an empty string still goes down the
         // branch above, because splitting it yields one empty id.
         String errMsg = "Resource Group targets passed down from the ui were null/empty";
         _logger.error(errMsg);
         actionResult.setErrorLocalizedMessage(errMsg);
         return actionResult.getJsonMap();
      }
   }

   /**
    * Stores the recent-snapshot naming flag for the vcenter through the service and reports a
    * changed-object result on success.
    */
   @RequestMapping(value = "/recentsnapshotnaming", method = RequestMethod.POST)
   public @ResponseBody Map<String, Object> setRecentSnapshotNaming(
         @RequestParam(value = "actionUid", required = true) String actionUid,
         @RequestParam(value = "vcenterServerUuid", required = true) String vcenterServerUuid,
         @RequestParam(value = "recent", required = true) boolean recent) throws Exception {
      _logger.info("Inside recent snapshot naming called by UI");
      ActionResult actionResult = new ActionResult(actionUid, RESOURCE_BUNDLE);

      try {
         _resourceGroupService.setRecentSnapshotNaming(vcenterServerUuid, recent);
         actionResult.setObjectChangedResult(true, null);
      } catch (Exception e) {
         actionResult.setErrorLocalizedMessage(e.getMessage());
      }

      return actionResult.getJsonMap();
   }

   /**
    * Returns the service's String result as the raw response body, with no ActionResult wrapper,
    * so exceptions propagate to Spring.
    */
   @RequestMapping(value = "/vm/folders", method = RequestMethod.GET)
   public @ResponseBody String getVMFolders(
         @RequestParam(value = "vcenterServerUuid", required = true) String vcenterServerUuid
      ) throws Exception {
      _logger.info("Retrieving VM Folders data from SCV registered with vCenter: " + vcenterServerUuid);
      return _resourceGroupService.getVMFolders(vcenterServerUuid);
   }

   /**
    * Same pattern as getVMFolders: the service's tag data goes straight into the response body.
    */
   @RequestMapping(value = "/tags", method = RequestMethod.GET)
   public @ResponseBody String getTags(
         @RequestParam(value = "vcenterServerUuid", required = true) String vcenterServerUuid
   ) throws Exception {
      _logger.info("Retrieving Tags data from SCV registered with vCenter: " + vcenterServerUuid);
      return _resourceGroupService.getTags(vcenterServerUuid);
   }
}
