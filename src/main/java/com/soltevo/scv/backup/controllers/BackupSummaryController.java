/*
 * Serves two JSON endpoints under /backup_summary for the plugin UI, each delegating to
 * BackupRecoveryService and wrapping the outcome in an ActionResult whose JSON map Spring writes
 * as the response body. The constructor also passes the injected ObjectReferenceService to
 * QueryUtil through a static setter, so QueryUtil holds it as shared state. The single-backup
 * lookup decodes its path variable into a URI. The entity lookup first parses a JSON list of
 * Entity and only then asks the service for morefs. Failures inside the try blocks come back as a
 * localized error in the result instead of an HTTP error.
 */
package com.soltevo.scv.backup.controllers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.soltevo.nvpf.api.model.backup.Backup;
import com.soltevo.nvpf.api.model.backup.Entity;
import com.soltevo.scv.backup.services.BackupRecoveryService;
import com.soltevo.scv.util.ActionResult;
import com.soltevo.scv.util.ObjectIdUtil;
import com.soltevo.scv.util.QueryUtil;
import com.vmware.vise.data.query.ObjectReferenceService;

import java.lang.reflect.Type;
import java.net.URI;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * This class handles various requests from plugin ui to provide information
 * about backup
 * 
 *
 */
@Controller
@RequestMapping("/backup_summary")
public class BackupSummaryController {
   private static final Log _logger = LogFactory
         .getLog(BackupSummaryController.class);
   private final String RESOURCE_BUNDLE = "com_soltevo_scvmUI"; // i18n
                                                               // properties
                                                               // file
   private final BackupRecoveryService _backupRecoveryService;
   private final ObjectReferenceService _objectReferenceService;
   
   @Autowired
   public BackupSummaryController(
           BackupRecoveryService backupRecoveryServiceImpl,
           @Qualifier("objectReferenceService") ObjectReferenceService objectReferenceService) {
          _backupRecoveryService = backupRecoveryServiceImpl;
          _objectReferenceService = objectReferenceService;
          // QueryUtil keeps this reference in static state for its static helpers; the detach and
          // unmount controllers make the same call with their own injected instance.
          QueryUtil.setObjectReferenceService(objectReferenceService);
   }
   
   /**
    *   This method returns the backup detail
    * 
    * @param backupObjectId
    * @return Map - JSON
    */
   @RequestMapping("/{objectId}")
   public @ResponseBody Map<String, Object> getBackupById(@PathVariable("objectId") String backupObjectId) {
      _logger.info("Getting backup with backupObjectId: " +backupObjectId);
      String actionUid = null;
      URI objectRef = null;
      // The path variable must be decoded by ObjectIdUtil before it can form a valid URI.
      // URI.create runs outside the try block, so an id that is not a legal URI escapes as
      // IllegalArgumentException instead of becoming an error result.
      String objectId = ObjectIdUtil.decodePathVariable(backupObjectId);
      objectRef = URI.create(objectId);
      // No action uid comes with this GET, so the result is built with a null uid.
      ActionResult actionResult = new ActionResult(actionUid, RESOURCE_BUNDLE);
      Backup backup=  null;
      try {
         backup= _backupRecoveryService.getBackupById(objectRef);
         actionResult.setResult(backup, null);
      } catch (Exception e) {
         _logger.info("Exception in BackupSummaryController getBackupById " + e.getLocalizedMessage());
         actionResult.setErrorLocalizedMessage(e.getMessage());
      }
      return actionResult.getJsonMap();
   }
   
   /**
    * Resolves the morefs for the entities given as JSON
    * 
    * @param actionUid
    * @param vcenterServerUuid
    * @param selectedEntityJson
    * @return Map - JSON
    * @throws Exception 
    */
   @RequestMapping(value = "/getMorefForEntities", method = RequestMethod.POST)
   public @ResponseBody Map<String, Object> getMorefForEntities(
         @RequestParam(value = "actionUid", required = true) String actionUid,
         @RequestParam(value = "vcenterServerUuid", required = true) String vcenterServerUuid,
         @RequestParam(value = "selectedEntityJson", required = true) String selectedEntityJson) throws Exception {
	   _logger.info("Inside getMorefForEntities actionid is " + actionUid);
	   _logger.info("Inside getMorefForEntities selectedEntityJson is " + selectedEntityJson.toString());
      ActionResult actionResult = new ActionResult(actionUid, RESOURCE_BUNDLE);
      // The anonymous TypeToken subclass captures the generic List<Entity> type, which Gson needs;
      // a plain List.class would deserialize into untyped maps.
      final Type listType = new TypeToken<List<Entity>>() {}.getType();
      List<Entity> entities = null;
      try {
        GsonBuilder gsonBilder = new GsonBuilder();
        Gson gson = gsonBilder.create();
        // For empty input Gson returns null, so the size call below throws and lands in the same
        // catch as malformed JSON.
        entities= gson.fromJson(selectedEntityJson, listType);
	    _logger.info("size of entity list is " + entities.size());
	  } 
	  catch (Exception e) {
        e.printStackTrace();
	    _logger.error("getMorefForEntities entity java object from the json" + e.getMessage());
	    actionResult.setErrorLocalizedMessage(e.getMessage());
	    // Returning here keeps the service from being called with a null list after parsing
	    // failed.
	    return actionResult.getJsonMap();
	  }
	  try {
        // Any exception from the service, not only ApiException, becomes an error message in the
        // result, so failures are reported in the JSON body rather than as an HTTP error.
        List<Entity> entityList = _backupRecoveryService.getMorefForEntities(vcenterServerUuid,entities,true);
        actionResult.setResult(entityList, null);
	  } 
	  catch (Exception e) {
        actionResult.setErrorLocalizedMessage(e.getMessage());
	    _logger.error("Error in getMorefForEntities " + e.getLocalizedMessage());
	  }
      return actionResult.getJsonMap();
   }
}
