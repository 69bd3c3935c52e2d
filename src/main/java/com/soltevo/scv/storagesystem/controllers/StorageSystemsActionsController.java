/*
 * Handles storage system actions posted from the UI: the base POST endpoint creates or edits a
 * storage system from a JSON payload, and /delete removes one, each choosing the operation by
 * comparing actionUid with fixed action names. Both endpoints build a URI from the first entry of
 * the comma-separated targets parameter, hand it to the storage system service, and return the
 * JSON map of an ActionResult holding either the outcome or a localized error message. Exceptions
 * thrown outside their try blocks reach handleException, which answers with HTTP 500 and an error
 * map.
 */
package com.soltevo.scv.storagesystem.controllers;

import com.soltevo.scv.storagesystem.services.StorageSystemService;
import com.soltevo.scv.util.ActionResult;
import com.soltevo.scv.util.ObjectIdUtil;
import com.soltevo.scv.util.QueryUtil;
import com.vmware.vise.data.query.ObjectReferenceService;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
* This class takes care of all the Storage Systems related Actions like Create/Edit/Delete Storage Systems
*/

@Controller
@RequestMapping("/storageSystemActions")
public class StorageSystemsActionsController {

	private static final Log _logger = LogFactory
			.getLog(StorageSystemsActionsController.class);

	/**
	 * Resource bundle name given to every ActionResult so that its messages can be localized.
	 */
	private final String RESOURCE_BUNDLE = "com_soltevo_scvmUI";
	private final StorageSystemService _storageSystemService;

	/**
	 * Stored here and also handed to QueryUtil in the constructor; no method of this class reads
	 * it.
	 */
	private final ObjectReferenceService _objectReferenceService;

	@Autowired
	public StorageSystemsActionsController(StorageSystemService storageSystemService,
			@Qualifier("objectReferenceService") ObjectReferenceService objectReferenceService) {
		this._storageSystemService = storageSystemService;
		this._objectReferenceService = objectReferenceService;
		// QueryUtil gets the reference service through a static setter, so every QueryUtil caller
		// shares it, and it is replaced each time this controller is constructed.
		QueryUtil.setObjectReferenceService(objectReferenceService);
	}

	@RequestMapping(method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> invoke(
			@RequestParam(value = "actionUid", required = true) String actionUid,
			@RequestParam(value = "targets", required = false) String targets,
			@RequestParam(value = "json", required = false) String json,
			@RequestParam(value = "storageName", required = false) String storageName)
			throws Exception {

		// The JSON may carry storage system credentials, so it is not logged
		_logger.info("JSON passed from UI to Plugin Service Layer");

		// Both stay null when targets is absent, and a null URI is then passed to the service for
		// a create or edit action.
		URI objectRef = null;
		String objectId = null;
		if (targets != null) {
			// Only the first comma-separated id is used; for example, targets "a,b" logs a warning
			// about two targets and acts on "a" alone.
			String[] objectIds = targets.split(",");
			if (objectIds.length > 1) {
				_logger.warn("Action " + actionUid + " called with "
						+ objectIds.length
						+ " target objects, will use only the first one");
			}
			// The id is decoded twice, first as a request parameter and then as a path variable,
			// before it is parsed; the delete endpoint below skips the path-variable step.
			objectId = ObjectIdUtil.decodeParameter(objectIds[0]);
			objectId = ObjectIdUtil.decodePathVariable(objectId);
			_logger.info("invoke objectId " + objectId);
			// URI.create throws IllegalArgumentException for a malformed id; because this happens
			// outside any try block, it reaches handleException and produces a 500 response
			// instead of an ActionResult error.
			objectRef = URI.create(objectId);
			if (objectRef == null) {
				_logger.error("Object not found with id: " + objectId);
			}
		}

		// Create a result object that will be used to either set the return
		// value,
		// or to create an exception
		ActionResult actionResult = new ActionResult(actionUid, RESOURCE_BUNDLE);

		// Call the action service method matching the action and set the
		// result
		if (actionUid.equals("com.soltevo.scvmUI.storageSystem.editStorageSystem")) {
			_logger.info("Action implemented ! " + actionUid);
			try{
				_logger.info("Inside editStorageSystem");
				// The result is cast to URI below; a result of any other type throws
				// ClassCastException, which the catch turns into a localized error like any other
				// service failure.
				Object storageSystemRef = _storageSystemService.editStorageSystem(objectRef, json);
				if(null != storageSystemRef){
					_logger.info("setting svm object added result ");
					actionResult.setObjectAddedResult((URI)storageSystemRef,"editStorage" , null);
				}
				else{
					actionResult.setErrorLocalizedMessage("Could not edit Storage System");
				}
			}catch (Exception e) {
				actionResult.setErrorLocalizedMessage(e.getMessage());
			}
		} else if (actionUid
				.equals("com.soltevo.scvmUI.storageSystem.createStorageSystem")) {
			_logger.info("Action  implemented ! " + actionUid);
			try{
				_logger.info("Inside createStorageSystem");
				// Creation follows the same pattern as editing, with the same target URI and JSON,
				// but reports success under the addStorage key.
				Object storageSystemRef = _storageSystemService.addStorageSystem(objectRef, json);
				if(null != storageSystemRef){
					_logger.info("setting svm object added result ");
					actionResult.setObjectAddedResult((URI)storageSystemRef,"addStorage" , null);
				}
				else{
					actionResult.setErrorLocalizedMessage("Could not create Storage System");
				}
			}
			catch (Exception e) {
				actionResult.setErrorLocalizedMessage(e.getMessage());
			}

		}

		// An actionUid that matches neither action name falls through with nothing set on the
		// ActionResult, and its bare JSON map is returned.
		return actionResult.getJsonMap();

	}



	// Called whenever an exception occurs
	@ExceptionHandler(Exception.class)
	@ResponseBody
	public Map<String, String> handleException(Exception ex,
			HttpServletResponse response) {
		// Return HTTP status code 500
		response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
		// Prepare a map containing error information
		Map<String, String> errorMap = new HashMap<String, String>();
		// The message may be null, and only the direct cause's message is added, not any deeper
		// causes.
		errorMap.put("message", ex.getMessage());
		if (ex.getCause() != null) {
			errorMap.put("cause", ex.getCause().getMessage());
		}
		// Put string representation of the stack trace
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		// The full stack trace is written into the response body as a string.
		ex.printStackTrace(pw);
		errorMap.put("stackTrace", sw.toString());
		return errorMap;
	}

	/**
	 * Delete StorageSystem
	 * 
	 */
	@RequestMapping(value = "/delete", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> deleteStorageSystem(
			@RequestParam(value = "actionUid", required = true) String actionUid,
			@RequestParam(value = "targets", required = false) String targets)
			throws Exception {
		_logger.info("inside delete method actionuid is " + actionUid + " and targets is "+targets);
		ActionResult actionResult = new ActionResult(actionUid, RESOURCE_BUNDLE);
		
		
		// contentEquals requires an exact match; any other actionUid skips the deletion and
		// returns an ActionResult with nothing set.
		if(actionUid.contentEquals("com.soltevo.scvmUI.storageSystem.deleteStorageSystem")){
			// URLDecoder.decode throws NullPointerException when targets is missing, so a delete
			// request without targets ends in handleException with a 500 response.
			String decodedTarget = URLDecoder.decode(targets,"UTF-8");
			_logger.info("Decoded target is "+decodedTarget);
			URI deleteUri = null;
			if (decodedTarget != null) {
				String objectId;
				String[] objectIds = decodedTarget.split(",");
				if (objectIds.length > 1) {
					_logger.warn("Action " + actionUid + " called with "
							+ objectIds.length
							+ " target objects, will use only the first one");
				}
				// Here targets is URL-decoded first and then passed through decodeParameter, with
				// no path-variable decoding as in invoke.
				objectId = ObjectIdUtil.decodeParameter(objectIds[0]);
				_logger.info("Invoke objectId " + objectId);
				deleteUri = URI.create(objectId);
				if (deleteUri == null) {
					_logger.error("Object not found with id: "+objectId);
					actionResult
							.setErrorLocalizedMessage("Object not found with id: "
									+ objectId);
				}
			}
			try {
			 // Success is recorded only after the service returns; any exception it throws is
			 // logged and becomes a localized error instead.
			 _storageSystemService.deleteStorageSystem(deleteUri);
			 actionResult.setObjectDeletedResult(true, null);
			} catch (Exception e) {
				_logger.error(e.getMessage());
				actionResult.setErrorLocalizedMessage(e.getMessage());
			}
		}
		
	return actionResult.getJsonMap();
	}

}
