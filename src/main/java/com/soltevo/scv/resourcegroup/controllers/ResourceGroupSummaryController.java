/*
 * Serves two read-only JSON endpoints under /resourcegroup_summary for one resource group: its
 * details and a page of its schedule summaries. Each handler decodes the path variable into an
 * object id, parses it as a URI, and asks the resource group service. It then wraps either the
 * result or the exception message in an ActionResult built with the resource bundle and returns
 * its JSON map. The constructor also installs the object reference service on QueryUtil
 * statically.
 */
package com.soltevo.scv.resourcegroup.controllers;

import com.soltevo.nvpf.api.model.backup.BackupJobSummaryListResult;
import com.soltevo.nvpf.api.model.backup.ProtectionGroup;
import com.soltevo.scv.resourcegroup.services.ResourceGroupService;
import com.soltevo.scv.util.ActionResult;
import com.soltevo.scv.util.ObjectIdUtil;
import com.soltevo.scv.util.QueryUtil;
import com.vmware.vise.data.query.ObjectReferenceService;

import java.net.URI;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/resourcegroup_summary")
public class ResourceGroupSummaryController {

	private static final Log _logger = LogFactory
			.getLog(ResourceGroupSummaryController.class);
	/**
	 * Resource bundle for localized messages.
	*/
	private final String RESOURCE_BUNDLE = "com_soltevo_scvmUI";
	private final ResourceGroupService _resourceGroupService;
	private final ObjectReferenceService _objectReferenceService;

	@Autowired
	public ResourceGroupSummaryController(
			ResourceGroupService resourceGroupServiceImpl,
			@Qualifier("objectReferenceService") ObjectReferenceService objectReferenceService) {
		_resourceGroupService = resourceGroupServiceImpl;
		_objectReferenceService = objectReferenceService;
		// QueryUtil holds this reference statically, so every construction of this controller
		// replaces it for all QueryUtil callers.
		QueryUtil.setObjectReferenceService(objectReferenceService);
	}
	

	@RequestMapping("/{objectId}")
	@ResponseBody
	public Map<String, Object> getResourceGroupById(
			@PathVariable("objectId") final String resourceGroupObjectId) {
		_logger.info("resourceGroupObjectId: " + resourceGroupObjectId);
		final String actionUid = null;
		URI objectRef = null;
		// Decoding and URI parsing sit outside the try block, so an id that is not a valid URI
		// makes URI.create throw IllegalArgumentException out of the handler instead of becoming
		// an error entry.
		String objectId = ObjectIdUtil.decodePathVariable(resourceGroupObjectId);
		objectRef = URI.create(objectId);
		final ActionResult actionResult = new ActionResult(actionUid,RESOURCE_BUNDLE);
		ProtectionGroup protectionGroup = null;
		try {
			protectionGroup = _resourceGroupService.getProtectionGroupById(objectRef);
			actionResult.setResult(protectionGroup, null);
		} catch (Exception e) {
			 _logger.info("exception in controller "+e.getLocalizedMessage());
			actionResult.setErrorLocalizedMessage(e.getMessage());
		}

		return actionResult.getJsonMap();
	}
	@RequestMapping("/resourcegroupSchedulesSummary/{objectId}")
	@ResponseBody
	public Map<String, Object> getResourceGroupSchedulesSummary(
			@PathVariable("objectId") final String resourceGroupObjectId,
			@RequestParam(value = "displayStart", required = true) int displayStart,
	        @RequestParam(value = "displayLength", required = true) int displayLength) {
		_logger.info("resourceGroupObjectId: " + resourceGroupObjectId);
		final String actionUid = null;
		URI objectRef = null;
		String objectId = ObjectIdUtil.decodePathVariable(resourceGroupObjectId);
		objectRef = URI.create(objectId);
		final ActionResult actionResult = new ActionResult(actionUid,RESOURCE_BUNDLE);
		BackupJobSummaryListResult resourceGroupSummaryList = null;
		try {
			resourceGroupSummaryList = _resourceGroupService.getResourceGroupSummaryListById(objectRef, null, null, displayStart, displayLength);
			// A null list from the service makes this line throw NullPointerException, which the
			// catch below reports as an error.
			_logger.info("Resource group summary list size is "+resourceGroupSummaryList.getTotalCount());
			actionResult.setResult(resourceGroupSummaryList, null);
		} catch (Exception e) {
			e.printStackTrace();
			 _logger.info("exception in resource group summary controller "+e.getLocalizedMessage());
			actionResult.setErrorLocalizedMessage(e.getMessage());
		}

		return actionResult.getJsonMap();
	}
	
}
