/*
 * Exposes two endpoints under /detach: one lists the disks a virtual machine can have detached,
 * the other detaches a chosen set, both through DetachDiskService. Each request carries an
 * objectId, from which getVcenterServiceUuid pulls the vCenter guid, and a moref; both are
 * forwarded together to the service. The detach call first unpacks quote-wrapped disk strings from
 * the UI into plain paths. Results and ApiException messages go back in an ActionResult JSON map,
 * while any other exception propagates to Spring.
 */
package com.soltevo.scv.backup.controllers;

import com.soltevo.nvpf.api.model.ApiException;
import com.soltevo.scv.backup.services.DetachDiskService;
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

@Controller
@RequestMapping("/detach")
public class DetachDisksController {
   private static final Log _logger = LogFactory
         .getLog(DetachDisksController.class);
   private final String RESOURCE_BUNDLE = "com_soltevo_scvmUI"; // i18n
   private final DetachDiskService _detachDiskService;
   private final ObjectReferenceService _objectReferenceService;
   
   @Autowired
   public DetachDisksController(DetachDiskService detachDiskService,
           @Qualifier("objectReferenceService") ObjectReferenceService objectReferenceService){
      _detachDiskService = detachDiskService;
      _objectReferenceService = objectReferenceService;
      // Shares the injected service with QueryUtil's static helpers, as the other controllers in
      // this package do.
      QueryUtil.setObjectReferenceService(objectReferenceService);
   }
   
   
   @RequestMapping(value = "/disks", method = RequestMethod.GET)
   public @ResponseBody
   Map<String, Object> invoke(
   	@RequestParam(value = "actionUid", required = true) String actionUid,
   	@RequestParam(value = "moref", required = true) String moref,
   	@RequestParam(value = "objectId", required = true) String objectId) throws Exception {
	  
	  _logger.info("moref passed from UI to Plugin Service Layer " + moref);
	  _logger.info("actionuid passed from UI to Plugin Service Layer " + actionUid);
	  _logger.info("objectId passed from UI to Plugin Service Layer " + objectId);
	  List<String> detachableDisks = new ArrayList<String>();
	  _logger.info("Passed  at this point of creating action result");
	  ActionResult actionResult = new ActionResult(actionUid, RESOURCE_BUNDLE);
	  _logger.info("Passed  at this point of creating action result");
	  
	  // This is computed before the try, so a malformed objectId throws out of the method instead
	  // of being reported in the result.
	  String vcenterGuid = this.getVcenterServiceUuid(objectId);
	  _logger.info("vCenter uuid in the controller =" + vcenterGuid);
	  try {
         detachableDisks = _detachDiskService.retrieveDetachableDisks(
               vcenterGuid, moref);
         _logger.info("Retrieved set of disks "
               + (detachableDisks == null ? "Empty list" : Arrays
                     .toString(detachableDisks.toArray())));
         actionResult.setResult(detachableDisks, "No detachable disks found.");

      } catch (ApiException apie) {
         actionResult.setErrorLocalizedMessage(apie.getLocalizedMessage());
         _logger.info("Exception was thrown with the error: " + apie.getLocalizedMessage());
      }

      return actionResult.getJsonMap();
	  }
   
  @RequestMapping(value = "/detachdisk", method = RequestMethod.POST)
  public @ResponseBody
  Map<String, Object> detachVirtualDisks(
  String actionUid, String objectId, String moref, String[] diskUuidList)
		throws ApiException {
	  _logger.info("moref passed from UI to Plugin Service Layer " + moref);
  	_logger.info("actionuid passed from UI to Plugin Service Layer " + actionUid);
  	_logger.info("objectId passed from UI to Plugin Service Layer " + objectId);
  	_logger.info("Disk uuids passed from UI to Plugin Service Layer " + diskUuidList);

  	ActionResult actionResult = new ActionResult(actionUid, RESOURCE_BUNDLE);

  String vcenterGuid = this.getVcenterServiceUuid(objectId);
  _logger.info("vCenter uuid in the controller =" + vcenterGuid);
 
  List<String> diskPathList = new ArrayList<String>();
  String disks[] = new String[diskUuidList.length + 1];
  for (int i = 0; i < diskUuidList.length; i++) {
	  // Each entry is split on double quotes, and every piece longer than one character becomes a
	  // path after its last character is removed. For the entry "a1x" with its quotes, the split
	  // gives an empty piece and a1x, and a1x is kept as a1. One-character pieces such as commas
	  // or brackets are dropped.
	  disks = diskUuidList[i].split("\"");
	  _logger.info("The diskuuid list is: " + diskUuidList[i]);
	  for (int j = 0; j < disks.length; j++) {
		  if (disks[j].length() > 1) {	  
			  _logger.info("The disk is: "+ disks[j]);
			  diskPathList.add(disks[j].substring(0, disks[j].length() - 1));
		  }
	  }
  }
  
  for (int i=0; i< diskPathList.size();i++)
	  _logger.info("DISK: " + diskPathList.get(i));	  
  
  try {
	  _detachDiskService.detachVmdksFromVM(vcenterGuid, moref, diskPathList.toArray(new String[0]));
	  // On success the result only signals that the object changed; it carries no data.
	  actionResult.setObjectChangedResult(true, null);
  } catch (ApiException apie) {
	  apie.printStackTrace();
	  actionResult.setErrorLocalizedMessage(apie.getMessage());
	  _logger.info("Exception was thrown with the error: " + apie.getLocalizedMessage());
  }

  return actionResult.getJsonMap();


}

/**
 * Returns the fifth colon-separated field of objectId, or null when objectId is null or empty. For
 * p0:p1:p2:p3:p4:p5 it returns p4. An id with fewer than five fields makes the index throw
 * ArrayIndexOutOfBoundsException.
 */
private String getVcenterServiceUuid(String objectId) {
	if (objectId == null || objectId.isEmpty()) {
		return null;
	}
	String[] splits = objectId.split(":");
	_logger.debug("Parsing out vcenter guid" + splits[4]);
	return splits[4];
}

}
