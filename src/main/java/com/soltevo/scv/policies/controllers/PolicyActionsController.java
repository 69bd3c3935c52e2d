/*
 * Handles POSTed policy actions. actionUid selects delete, edit or create, the first of the
 * comma-separated targets is decoded into a URI, and for edit or create the json parameter is
 * parsed by Gson into a BackupPolicy. The outcome of the chosen PolicyService call, or any parse
 * or service error, is recorded in an ActionResult whose JSON map becomes the response body. Each
 * call works on its own locals, and the constructor also pushes the reference service into
 * QueryUtil.
 */
package com.soltevo.scv.policies.controllers;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.soltevo.nvpf.api.model.backup.BackupPolicy;
import com.soltevo.scv.policies.services.PolicyService;
import com.soltevo.scv.util.ActionResult;
import com.soltevo.scv.util.ObjectIdUtil;
import com.soltevo.scv.util.QueryUtil;
import com.vmware.vise.data.query.ObjectReferenceService;

import java.lang.reflect.Type;
import java.net.URI;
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
@RequestMapping("/policyActions.html")
public class PolicyActionsController {

    private final static Log _logger = LogFactory
            .getLog(PolicyActionsController.class);
    /**
     * Resource bundle name for localized messages
     */
    private final String RESOURCE_BUNDLE = "com_soltevo_scvmUI";
    private final PolicyService _policyService;
    private final ObjectReferenceService _objectReferenceService;

    @Autowired
    public PolicyActionsController(
        PolicyService policyService,
        @Qualifier("objectReferenceService") ObjectReferenceService objectReferenceService) {
        _policyService = policyService;
        _objectReferenceService = objectReferenceService;
        // Passes the reference service to QueryUtil through a static setter, so each construction
        // of this controller, or of PolicySummaryController, replaces the value QueryUtil holds.
        QueryUtil.setObjectReferenceService(objectReferenceService);
    }
    /**
     *
     * @param actionUid Unique identifier of action to be performed
     * @param targets String, comma-separated list of targets
     * @param json JSON form of the policy, optional for delete
     * @return Map&lt;String, Object&gt; containing the status of the action
     * @throws Exception when something went wrong
     */
    @RequestMapping(method = RequestMethod.POST)
    @ResponseBody
    public Map <String, Object> invoke(
            @RequestParam(value="actionUid", required=true) String actionUid,
            @RequestParam(value = "targets", required = false) String targets,
            @RequestParam(value = "json", required = false) String json) throws Exception {
        _logger.info("JSON passed from UI to Plugin Service Layer "+json);
        _logger.info("targets passed from UI to Plugin Service Layer "+targets);
        // objectRef stays null when targets is absent, and backupPolicy stays null when json is
        // absent; a null is handed on unchanged to the service call.
        URI objectRef = null;
        BackupPolicy backupPolicy = null;
        if(targets != null){
            String[] objectIds = targets.split(",");
            // With targets "a,b" the split gives two ids, so a warning is logged and only "a" is
            // used.
            if (objectIds.length > 1){
                _logger.warn("Action " + actionUid + " called with " + objectIds.length +
                        " target objects, will use only the first one");
            }
            // The id is decoded first as a request parameter and then as a path variable.
            // URI.create throws IllegalArgumentException for bad syntax, and because it sits
            // outside any try, that exception leaves the handler instead of becoming an error
            // result.
            String objectId = ObjectIdUtil.decodeParameter(objectIds[0]);
            objectId = ObjectIdUtil.decodePathVariable(objectId);
            _logger.info("invoke objectId "+objectId);
            objectRef = URI.create(objectId);
            if(objectRef == null) {
                _logger.error("Object not found with id: " + objectId);
            }
        }
        else{
            _logger.info("inside else block from policyactioncontroller");
        }
        ActionResult actionResult = new ActionResult(actionUid, RESOURCE_BUNDLE);

        if (json != null) {
            Type policyType = new TypeToken<BackupPolicy>(){}.getType();
            try {
                // The exclusion strategy skips only the field named schedule declared on
                // BackupPolicy, so any schedule in the JSON is ignored while every other field and
                // class is deserialized.
                Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
                    public boolean shouldSkipField(FieldAttributes f) {
                        return (f.getDeclaringClass() == BackupPolicy.class && f.getName().equals("schedule"));
                    }

                    public boolean shouldSkipClass(Class<?> clazz) {
                        return false;
                    }

                }).create();
                // An empty json string makes fromJson return null, so the next line throws and the
                // catch below reports it.
                backupPolicy = gson.fromJson(json, policyType);
                backupPolicy.setScriptTimeOut(900); // Always set the script time out to 900
            } catch(Exception e) {
                _logger.error(e.getLocalizedMessage());
                actionResult.setErrorLocalizedMessage(e.getLocalizedMessage());
                return actionResult.getJsonMap();
            }
        } else {
            // Only the delete action may arrive without json; any other action, including an
            // unrecognized one, returns an error here.
            if(!actionUid.equals("com.soltevo.scvmUI.policies.deletePolicy")) {
                _logger.error("Missing json data for " + actionUid);
                actionResult.setErrorLocalizedMessage("No data received for " + "Policy action");
                return actionResult.getJsonMap();
            }
        }
        // When json was given and actionUid matches none of the three branches, actionResult is
        // returned with neither a result nor an error set.
        if(actionUid.equals("com.soltevo.scvmUI.policies.deletePolicy")) {
            try {
            _policyService.deletePolicy(objectRef);
                actionResult.setObjectDeletedResult(true, null);
            } catch(Exception e){
                actionResult.setErrorLocalizedMessage(e.getLocalizedMessage());
            }
        } else if(actionUid.equals("com.soltevo.scvmUI.policies.editPolicy")) {
            try {
                Object policyRef = _policyService.editPolicy(objectRef,backupPolicy);
                if (null != policyRef) {
                    actionResult.setObjectChangedResult(true, null);
                    _logger.info("policy edited successfully!!!");
                } else {
                    actionResult.setErrorLocalizedMessage("Error while editing " + "Policy");
                }
            } catch(Exception e){
                actionResult.setErrorLocalizedMessage(e.getLocalizedMessage());
            }
        } else if(actionUid.equals("com.soltevo.scvmUI.policies.createPolicy")) {
            try {
                Object policyRef = _policyService.createPolicy(objectRef, backupPolicy);
                if (null != policyRef) {
                    // The returned reference is cast to URI. If it is another type, the
                    // ClassCastException is caught below and reported as the error.
                    actionResult.setObjectAddedResult((URI) policyRef, "addPolicy", null);
                    _logger.info("policy created successfully!!!");
                } else {
                    actionResult.setErrorLocalizedMessage("Error while creating " + "Policy");
                }
            } catch(Exception e){
                actionResult.setErrorLocalizedMessage(e.getLocalizedMessage());
            }
        }
        return actionResult.getJsonMap();
    }
}
