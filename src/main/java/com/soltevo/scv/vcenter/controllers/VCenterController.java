/*
 * Serves HTTP endpoints under /vcenters for the client side. The two GET handlers pass straight
 * through to VCenterService and let Spring serialize its results. The POST handler logs its inputs
 * and parses policyJson into a BackupPolicy, leaving out the schedule field. It then returns that
 * policy re-serialized as a JSON string, so the caller gets back what the server understood. The
 * only state the handlers share is the injected service and the stateless Gson instances.
 */
package com.soltevo.scv.vcenter.controllers;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.soltevo.nvpf.api.model.backup.BackupPolicy;
import com.soltevo.scv.util.VCenterToVscAssociation;
import com.soltevo.scv.vcenter.services.VCenterService;
import com.vmware.vise.usersession.UserSession;

import java.lang.reflect.Type;
import java.net.URI;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/vcenters")
public class VCenterController {
	private final VCenterService _vcenterService;
	private static final Log _logger = LogFactory.getLog(VCenterController.class);
	/**
	 * Default settings with no exclusion strategy; used only to build the POST response.
	 */
	private Gson gson = new Gson();

	@Autowired
	public VCenterController(VCenterService vcenterService) {
		// Spring supplies the service through the @Autowired constructor, so the field is final
		// and set once.
		_vcenterService = vcenterService;
	}

	@RequestMapping(method = RequestMethod.GET)
	@ResponseBody
	public List<VCenterToVscAssociation> getVcenters() {
		return _vcenterService.getVCenterList();
	}
	
	@RequestMapping(value = "/userSession", method = RequestMethod.GET)
	@ResponseBody
	public UserSession getUserSession() {
		return _vcenterService.getUserSession();
	}
	
	@RequestMapping(method = RequestMethod.POST)
	@ResponseBody
	public String createPolicy(@RequestParam(value = "policyJson", required = false) String policyJson,
			@RequestParam(value = "actionUid", required = false) String actionUid,
			@RequestParam(value = "targets", required = false) String targets) {
		_logger.info("inside createPolicy!!!!!");
		_logger.info("inside createPolicy!!!!!");
		_logger.info("inside createPolicy!!!!!");
		_logger.info("inside createPolicy!!!!!");
		_logger.info("received json---->" + policyJson);
		_logger.info("received actionUid---->" + actionUid);
		_logger.info("received targets---->" + targets);
		try{
			// targets is a comma-separated list, and only its first entry is turned into a URI and
			// logged. Any failure here is caught and only logged, so it never stops the parse
			// below. This includes a missing targets parameter, which makes split throw, or an
			// entry that is not a valid URI.
			String[] targetIds = targets.split(",");
			URI uri = new URI(targetIds[0]);
			_logger.error(uri);
		}catch(Exception e){
			_logger.error(e.getMessage());
		}
		
		// The anonymous TypeToken subclass captures BackupPolicy as a reflective Type for
		// fromJson.
		Type policyType = new TypeToken<BackupPolicy>(){}.getType();
		BackupPolicy policyObject = null;
		try{
			// The schedule field of BackupPolicy is left out of deserialization
			Gson policyGson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
				
				@Override
				public boolean shouldSkipField(FieldAttributes f) {
				// Only a field named schedule that BackupPolicy itself declares is skipped, so a
				// schedule field declared in any other class is still read.
				return (f.getDeclaringClass() == BackupPolicy.class && f.getName().equals("schedule"));
				}
				
				@Override
				public boolean shouldSkipClass(Class<?> clazz) {
				// No whole class is excluded.
				return false;
				}
				}).create();
			// A missing policyJson makes Gson return null rather than throw, so policyObject stays
			// null.
			policyObject = policyGson.fromJson(policyJson, policyType);
		}catch(Exception e){
			// Malformed JSON is caught here, so the handler still returns a response instead of an
			// error status.
			_logger.error("some error occured!!!");
			e.printStackTrace();
		}
		
		if(policyObject != null){
			_logger.info("converted Object---->" + policyObject);
			_logger.info("converted Object name---->" + policyObject.getName());
			_logger.info("converted Object age---->" + policyObject.getAge());
			_logger.info("converted Object Count()---->" + policyObject.getCount());
			_logger.info("converted Object Description()---->" + policyObject.getDescription());
			_logger.info("converted Object isVmConsistent()---->" + policyObject.isVmConsistent());
			_logger.info("converted Object isIncludeIndependentDisks()---->" + policyObject.isIncludeIndependentDisks());
		}
		
		// If parsing failed or no JSON was sent, Gson writes null as the literal text "null".
		return gson.toJson(policyObject);
	}
}
