/*
 * Serves the unmount endpoints under /unmount, all delegated to UnmountService: unmounting a
 * cloned datastore, listing mounted datastores, unmounting a set of backups, and mapping datastore
 * morefs to host entities. Each handler builds an ActionResult from the caller's actionUid, stores
 * the service outcome in it and returns its JSON map as the response body. Only ApiException is
 * turned into an error message; any other exception propagates to Spring. The handlers identify
 * the vCenter differently: the clone unmount extracts a guid from objectId, the mounted and backup
 * calls pass objectId whole, and the host lookup takes vcenterServerUuid directly.
 */
package com.soltevo.scv.backup.controllers;

import com.soltevo.nvpf.api.model.ApiException;
import com.soltevo.nvpf.api.model.backup.Entity;
import com.soltevo.nvpf.api.model.datastore.Datastore;
import com.soltevo.scv.backup.services.UnmountService;
import com.soltevo.scv.util.ActionResult;
import com.soltevo.scv.util.QueryUtil;
import com.vmware.vise.data.query.ObjectReferenceService;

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

/**
 * This class handles requests from plugin ui to unmount datastores and backups
 * 
 *
 */
@Controller
@RequestMapping("/unmount")
public class UnmountActionsController {
   private static final Log _logger = LogFactory
         .getLog(UnmountActionsController.class);
   private final String RESOURCE_BUNDLE = "com_soltevo_scvmUI"; // i18n
   private final UnmountService _unmountService;
   private final ObjectReferenceService _objectReferenceService;
   
   @Autowired
   public UnmountActionsController(UnmountService unmountService,
           @Qualifier("objectReferenceService") ObjectReferenceService objectReferenceService){
      _unmountService = unmountService;
      _objectReferenceService = objectReferenceService;
      // Stores the injected service in QueryUtil's static state for its static helpers, matching
      // the other controllers in this package.
      QueryUtil.setObjectReferenceService(objectReferenceService);
   }
   
   @RequestMapping(value = "/clone", method = RequestMethod.GET)
   public @ResponseBody Map<String, Object> invoke(
           @RequestParam(value = "actionUid", required = true) String actionUid,
           @RequestParam(value = "moref", required = true) String moref,
           @RequestParam(value = "objectId", required = true) String objectId) throws Exception {
      _logger.info("moref passed from UI to Plugin Service Layer " + moref);
      _logger.info("actionuid passed from UI to Plugin Service Layer "
              + actionUid);
      _logger.info("objectId passed from UI to Plugin Service Layer "
              + objectId);

      ActionResult actionResult = new ActionResult(actionUid, RESOURCE_BUNDLE);
      // This runs outside the try, so an objectId with fewer than five colon-separated fields
      // throws instead of producing an error result; a null or empty objectId gives a null guid.
      String vcenterGuid = this.getVcenterServiceUuid(objectId);
      try {
         _unmountService.unmountClonedDatastore(vcenterGuid, moref);
         actionResult.setResult("Unmount operation triggered successfully",
               null);
      } catch (ApiException apie) {
         actionResult.setErrorLocalizedMessage(apie.getLocalizedMessage());
         // On failure the error message and the result carry the same localized text, so the UI
         // finds it in either slot.
         actionResult.setResult(apie.getLocalizedMessage(), null);
      }
      return actionResult.getJsonMap();
   }
   
   /**
    * Returns the fifth colon-separated field, for example p4 for p0:p1:p2:p3:p4:p5, or null for
    * null or empty input.
    */
   private String getVcenterServiceUuid(String objectId) {
      if (objectId == null || objectId.isEmpty()) {
         return null;
      }

      String[] splits = objectId.split(":");
      _logger.debug("Parsing out vcenter guid" + splits[4]);

      return splits[4];
   }
   
   @RequestMapping(value = "/mounted/datastores", method = RequestMethod.GET)
   public @ResponseBody Map<String, Object> getMountedDatastores(
           @RequestParam(value = "actionUid", required = true) String actionUid,
           @RequestParam(value = "moref", required = true) String moref,
           @RequestParam(value = "objectId", required = true) String objectId) throws Exception {

      _logger.info("moref passed from UI to Plugin Service Layer " + moref);
      _logger.info("actionuid passed from UI to Plugin Service Layer "  + actionUid);
      _logger.info("objectId passed from UI to Plugin Service Layer " + objectId);
      ActionResult actionResult = new ActionResult(actionUid, RESOURCE_BUNDLE);
      try {
         // Unlike the clone endpoint, this passes the whole objectId to the service without
         // extracting the guid.
         List<Datastore> dsList = _unmountService.getMountedDatastores(objectId, moref);
         actionResult.setResult(dsList, "No Mounted Datastores");
      } catch (ApiException apie) {
         actionResult.setErrorLocalizedMessage(apie.getLocalizedMessage());
      }
      return actionResult.getJsonMap();

   }
   
   @RequestMapping(value="/backup/datastores", method = RequestMethod.POST)
   public @ResponseBody Map<String, Object> unmountBackups(
           String actionUid, String moref,
           String objectId, String[] datastoresUuid)
           throws Exception {
      _logger.info("Inside unmountBackups");
      _logger.info("moref: " + moref + "actionuid: " + actionUid
              + "objectId: " + objectId);
      //strip the quote characters around each datastore uuid
      List<String> datastoreUuidList = new ArrayList<String>();
      for (int i = 0; i < datastoresUuid.length; i++) {
         _logger.info("datastoresMoref[i] is "
                 + datastoresUuid[i]);
         // Splitting on double quotes and keeping pieces longer than one character strips the
         // quoting. For example, the entry ["u1","u2"] splits into [, u1, comma, u2 and ], which
         // yields u1 and u2. Pieces are kept whole, unlike the detach controller, which trims
         // their last character.
         String[] uuidParts = datastoresUuid[i].split("\"");
         for(int j=0; j< uuidParts.length;j++){
             if(uuidParts[j].length()>1){
                datastoreUuidList.add(uuidParts[j]);
             }
         }
      }
      ActionResult actionResult = new ActionResult(actionUid, RESOURCE_BUNDLE);
      try {
         _unmountService.unmountBackups(objectId, moref, datastoreUuidList.toArray(new String[datastoreUuidList.size()]));
         // Success is reported as a plain true; the service's own return is not used.
         actionResult.setResult(true, null);
      } catch (ApiException apie) {
         actionResult.setErrorLocalizedMessage(apie.getLocalizedMessage());
      }
      return actionResult.getJsonMap(); 
   }
   
   /**
    * For selected datastores get the list of host morefs
    * 
    * @param actionUid
    * @param vcenterServerUuid
    * @param datastoreMorefs
    * @return
    * @throws Exception
    */
   @RequestMapping(value = "/getListOfHostMorefsFromDataStores", method = RequestMethod.POST)
   public @ResponseBody Map<String, Object> getListOfHostMorefsFromDataStores(
         String actionUid,
         String vcenterServerUuid,
         String[] datastoreMorefs)
         throws Exception {
      _logger.info("Inside getListOfHostMorefsFromDataStores");
      _logger.info("moref: " + datastoreMorefs + "actionuid: " + actionUid
              + "vcenterServerUuid: " + vcenterServerUuid);
      ActionResult actionResult = new ActionResult(actionUid, RESOURCE_BUNDLE);
      try {
         // Arrays.asList wraps the array as a fixed-size list view. datastoreMorefs must not be
         // null, because the NullPointerException from Arrays.asList is not caught by the
         // ApiException handler.
         List<String> morefList = Arrays.asList(datastoreMorefs);
         List<Entity> hostEntityList = _unmountService.getListOfHostMorefsFromDataStores(vcenterServerUuid, morefList);
         actionResult.setResult(hostEntityList, null);
      } catch (ApiException apie) {
         actionResult.setErrorLocalizedMessage(apie.getLocalizedMessage());
      }
      return actionResult.getJsonMap(); 
   }

}
