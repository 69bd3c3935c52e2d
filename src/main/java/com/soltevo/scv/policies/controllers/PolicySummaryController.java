/*
 * Serves policy data and privilege checks. getPolicies builds a RequestQuery from the search and
 * sort parameters and returns the filtered policies, getPolicyById decodes a path id into a URI
 * and returns that policy, and the three privilege endpoints return a raw boolean from
 * BackupRecoveryFetcher. Policy results and errors are wrapped in an ActionResult JSON map, while
 * the privilege checks let ApiException propagate. Like PolicyActionsController, the constructor
 * stores the services and pushes the reference service into QueryUtil.
 */
package com.soltevo.scv.policies.controllers;

import com.soltevo.nvpf.api.model.ApiException;
import com.soltevo.nvpf.api.model.RequestQuery;
import com.soltevo.nvpf.api.model.backup.BackupPolicy;
import com.soltevo.scv.backup.BackupRecoveryFetcher;
import com.soltevo.scv.policies.services.PolicyService;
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
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/policy_summary")
public class PolicySummaryController {
    private final static Log _logger = LogFactory.getLog(PolicySummaryController.class);
    /**
     * Resource bundle name for localized messages
     */
    private final String RESOURCE_BUNDLE = "com_soltevo_scvmUI";
    private final PolicyService _policyService;
    private final ObjectReferenceService _objectReferenceService;
    /**
     * The delete-policy check uses this privilege id, while the create and update checks both use
     * the one below.
     */
    public static final String NETAPP_SCV_BACKUP_JOB_DELETE_PRIVILEGE ="netappSCV.Backup.DeleteBackupJob";
    public static final String NETAPP_SCV_BACKUP_SCHEDULED_PRIVILEGE ="netappSCV.Backup.BackupScheduled";

    /**
     * Spring injects this field after construction, so it cannot be used inside the constructor.
     */
    @Autowired
    BackupRecoveryFetcher _backupRecoveryFetcherService;

    @Autowired
    public PolicySummaryController(
        PolicyService policyService,
        @Qualifier("objectReferenceService") ObjectReferenceService objectReferenceService) {
            _policyService = policyService;
            _objectReferenceService = objectReferenceService;
            QueryUtil.setObjectReferenceService(objectReferenceService);
    }

    /**
     * Spring binds the unannotated simple parameters from request parameters of the same name.
     */
    @RequestMapping("/getPolicies")
    @ResponseBody
    public Map<String, Object> getPolicies(String vCenterServerUuid, String searchText, boolean isAscending, String sortedColumn)
            throws ApiException {
        _logger.info("Inside getPolicies "+vCenterServerUuid);
        RequestQuery requestQuery = new RequestQuery();
        requestQuery.setSearchText(searchText);
        requestQuery.setAscending(isAscending);
        requestQuery.setSortedColumn(sortedColumn);
        // Only the name field is listed as a filter field for searchText.
        requestQuery.setFilterFields(new String[] {"name"});
        _logger.info("Search text is: "+searchText);
        ActionResult actionResult = new ActionResult("getPolicies", RESOURCE_BUNDLE);
        try
        {
            BackupPolicy [] policies = _policyService.getPoliciesWithFilter(vCenterServerUuid,requestQuery);
            actionResult.setResult(policies, null);
        } catch(Exception e) {
            // Service failures become an error entry through getMessage() rather than an
            // exception, so the caller gets a JSON map either way.
            actionResult.setErrorLocalizedMessage(e.getMessage());
        }
        return actionResult.getJsonMap();
    }

    /**
     * Spring ranks literal paths such as /getPolicies above this pattern, so a request reaches
     * this method only when no more specific mapping accepts it.
     */
    @RequestMapping("/{objectId}")
    @ResponseBody
    public Map<String, Object> getPolicyById(@PathVariable("objectId") String policyObjectId){
        _logger.info("policyObjectId is "+policyObjectId);
        // actionUid is never assigned, so ActionResult receives null as its action id.
        String actionUid = null;
        URI objectRef=null;
        // Only the path-variable decoding is applied here. Because URI.create sits outside the
        // try, an id with invalid URI syntax throws IllegalArgumentException out of the handler
        // instead of producing an error map.
        String objectId = ObjectIdUtil.decodePathVariable(policyObjectId);
        objectRef = URI.create(objectId);
        ActionResult actionResult = new ActionResult(actionUid, RESOURCE_BUNDLE);
        BackupPolicy backupPolicy = null;
        try
        {
            backupPolicy = _policyService.getPolicyById(objectRef);
            actionResult.setResult(backupPolicy, null);
        } catch(Exception e) {
            _logger.info("exception in controller "+e.getLocalizedMessage());
            actionResult.setErrorLocalizedMessage(e.getMessage());
        }
        return actionResult.getJsonMap();
    }

    @RequestMapping(value = "/hasCreatePolicyPrivilegeCheck", method = RequestMethod.POST)
    @ResponseBody
    public boolean hasCreatePolicyPrivilegeCheck(String vcenterServerUuid) throws ApiException{
        _logger.info("In PolicySummary Controller : hasCreatePolicyPrivilegeCheck");
        return _backupRecoveryFetcherService.hasPrivilegeCheckOnRootFolder(vcenterServerUuid,NETAPP_SCV_BACKUP_SCHEDULED_PRIVILEGE);
    }

    @RequestMapping(value = "/hasDeletePolicyPrivilegeCheck", method = RequestMethod.POST)
    @ResponseBody
    public boolean hasDeletePolicyPrivilegeCheck(String vcenterServerUuid) throws ApiException{
        _logger.info("In Summary Controller : hasDeletePolicyPrivilgeCheck");
        return _backupRecoveryFetcherService.hasPrivilegeCheckOnRootFolder(vcenterServerUuid,NETAPP_SCV_BACKUP_JOB_DELETE_PRIVILEGE);
    }

    @RequestMapping(value = "/hasUpdatePolicyPrivilegeCheck", method = RequestMethod.POST)
    @ResponseBody
    public boolean hasUpdatePolicyPrivilegeCheck(String vcenterServerUuid) throws ApiException{
        _logger.info("In Summary Controller : hasUpdatePolicyPrivilgeCheck");
        return _backupRecoveryFetcherService.hasPrivilegeCheckOnRootFolder(vcenterServerUuid,NETAPP_SCV_BACKUP_SCHEDULED_PRIVILEGE);
    }
}
