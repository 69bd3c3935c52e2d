/*
 * Serves vSphere client data queries for backup jobs, backups, backup policies and protection
 * groups by turning model objects from a fetcher into ResultItem records for the requested
 * properties. Queries arrive through the overridden constraint hooks. Simple and property
 * constraints loop over every vCenter key in the plugin URL map, relational constraints start from
 * a vSphere object reference, and identity constraints resolve one object from its URI. Each hook
 * sets the resolver's current vCenter GUID before reaching the fetcher, stamps the vCenter UUID on
 * each model, and then builds items with createResultItem. getObjectPropertyValue adds computed
 * flags for backups and jobs on top of the inherited property lookup.
 */
package com.soltevo.scv.backup;

import com.soltevo.nvpf.api.model.ApiException;
import com.soltevo.nvpf.api.model.ModelObject;
import com.soltevo.nvpf.api.model.RequestQuery;
import com.soltevo.nvpf.api.model.backup.Backup;
import com.soltevo.nvpf.api.model.backup.BackupComparator;
import com.soltevo.nvpf.api.model.backup.BackupJob;
import com.soltevo.nvpf.api.model.backup.BackupListResult;
import com.soltevo.nvpf.api.model.backup.BackupPolicy;
import com.soltevo.nvpf.api.model.backup.BackupRequestFilter;
import com.soltevo.nvpf.api.model.backup.ProtectionGroup;
import com.soltevo.scv.util.ConstraintResult;
import com.soltevo.scv.util.PropertyNames;
import com.soltevo.scv.util.VSCPluginURLResolver;
import com.soltevo.scv.util.VscDataAdapter;
import com.soltevo.scv.util.VscUriResolver;
import com.vmware.vise.data.Constraint;
import com.vmware.vise.data.PropertySpec;
import com.vmware.vise.data.query.ObjectIdentityConstraint;
import com.vmware.vise.data.query.PropertyConstraint;
import com.vmware.vise.data.query.PropertyValue;
import com.vmware.vise.data.query.RelationalConstraint;
import com.vmware.vise.data.query.ResultItem;
import com.vmware.vise.data.query.type;
import com.vmware.vise.vim.data.VimObjectReferenceService;

import java.net.URI;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

//Data Adapter for handling Backup Recovery Tab. This tab includes views of Backup, BackupJob, BackupPolicy
//and Protection Group.
@type("scvmUI:BackupPolicy,scvmUI:BackupJob,scvmUI:Backup, scvmUI:ProtectionGroup")
public class BackupRecoveryDataAdapter extends VscDataAdapter{
    private static final Log _logger = LogFactory.getLog(BackupRecoveryDataAdapter.class);
    /**
     * Source of every model object handled here; all lookups, counts and filtered pages go through
     * it.
     */
    private BackupRecoveryFetcher backupRecoveryFetcher;
    /**
     * Reads the server GUID, object type, value and uid from the vSphere references in relational
     * constraints.
     */
    private VimObjectReferenceService objRefService;
    /**
     * Holds a current-server GUID that the entry methods set before fetching, and maps vCenter
     * GUIDs to plugin URLs and vCenter names.
     */
    private VSCPluginURLResolver vscPluginURLResolver;
    /**
     * Splits an object URI into its server GUID and object id; getVscUriResolver returns it.
     */
    private VscUriResolver vscUriResolver;

    /**
     * All four collaborators are stored as given; none is checked for null, so a null one fails
     * only when it is first used.
     */
    public BackupRecoveryDataAdapter(BackupRecoveryFetcher backupRecoveryFetcher,
    		VimObjectReferenceService objRefService,
    		VSCPluginURLResolver vscPluginURLResolver, VscUriResolver vscUriResolver) {
        this.backupRecoveryFetcher = backupRecoveryFetcher;
        this.objRefService = objRefService;
        this.vscPluginURLResolver = vscPluginURLResolver;
        this.vscUriResolver = vscUriResolver;
    }

    //Gets Backup Jobs list for the given vCenter.
    public List<ResultItem> getBackupJobList(String vCenterGuid, PropertySpec[] propertySpecs, RequestQuery requestQuery)
            throws ApiException {

        List<BackupJob> backupJobListLocal = null;
        // Wraps this one vCenter's jobs in a one-entry map, so createResultItemsForBackupJob,
        // which handles many vCenters, can be reused.
        Map<String, List<BackupJob>> backupJobsMap = new HashMap<String, List<BackupJob>>();

        try{
            // The current server is set before the fetch, and the fetched list is keyed under the
            // same GUID.
            vscPluginURLResolver.setCurrentServerGUID(vCenterGuid);
            backupJobListLocal = backupRecoveryFetcher.getBackupJobList(vCenterGuid, requestQuery, true);
            backupJobsMap.put(vCenterGuid, backupJobListLocal);
        }catch(ApiException e){
            // Logs and rethrows, so the caller still receives the ApiException.
            _logger.error("An Exception occured while getting the BackupJob list : " + e);
            throw e;
        }
        _logger.info("Gobal total backupJobList size: "+ backupJobsMap.values().size());
        return createResultItemsForBackupJob(backupJobsMap, propertySpecs);
    }

    public List<ResultItem> getBackupJobListByMoref(String moref, String vCenterGuid, PropertySpec[] propertySpecs,
            RequestQuery requestQuery) throws ApiException {


        Map<String, List<BackupJob>> backupJobsMap = new HashMap<String, List<BackupJob>>();
        // This method makes no current-server call of its own; processRelationalConstraint sets
        // the server before it calls here.
        List<BackupJob> backupJobList = backupRecoveryFetcher.getBackupJobListByMoref(vCenterGuid, moref, requestQuery);
        backupJobsMap.put(vCenterGuid, backupJobList);

        return createResultItemsForBackupJob(backupJobsMap, propertySpecs);
    }

    //Structuring the response to backup job request from VMWare Specific Format
    public List<ResultItem> createResultItemsForBackupJob(Map<String, List<BackupJob>> backupJobMap,
            PropertySpec[] propertySpecs) throws ApiException {
        List<ResultItem> items = new ArrayList<ResultItem>();
        // Items come out in the HashMap's key order, which is unspecified, and then in list order
        // within each vCenter.
        for (String vCentersUuid : backupJobMap.keySet()) {
            List<BackupJob> backupJobList = backupJobMap.get(vCentersUuid);
            // A null list for a vCenter is skipped, and so is the name lookup below.
            if (backupJobList != null) {
                // The name is looked up once per vCenter. It is written onto every job of that
                // vCenter, together with the UUID, before the item is built, so both can appear
                // among the item's properties.
                String vCenterName = vscPluginURLResolver.
                        getVCenterToVscAssociationWithGuid(vCentersUuid).getVcenterName();
                    for (BackupJob backupJob : backupJobList) {
                        backupJob.setVscServer(vCenterName);
                        backupJob.setVcenterServerUuid(vCentersUuid);
                        _logger.info("createResultItemsForBackupJob backupJob.getName(): " + backupJob.getName());
                        ResultItem item = createResultItem(backupJob, propertySpecs);

                        items.add(item);
                    }
            }
        }
        return items;
    }

    //Structuring the response to backup job request from VMWare Specific Format.
    public ResultItem createBackupJobResultItem(URI refURI, PropertySpec[] propertySpecs) throws ApiException {

        // A null URI gives a null item, not an exception.
        if (refURI == null) {
            _logger.info("createBackupJobResultItem(): null value passed in refURI.");
             return null;
        }

        ResultItem resultItem = null;
        // The object id and the server GUID both come from the same URI, and the GUID is made
        // current before the lookup by id.
        String backupJobId = getVscUriResolver().getObjectId(refURI);
        String vCenterUuid = getVscUriResolver().getServerGuid(refURI);

        vscPluginURLResolver.setCurrentServerGUID(vCenterUuid);

        BackupJob backupjob = backupRecoveryFetcher.getBackupJobById(backupJobId);

        // A job the fetcher cannot find gives null. Unlike the list path, only the UUID is stamped
        // here, not the vCenter name.
        if(backupjob != null){
            backupjob.setVcenterServerUuid(vCenterUuid);
            _logger.info("createBackupJobResultItem(): Found backup job with name: " + backupjob.getName());
            resultItem = createResultItem(backupjob, propertySpecs);
        }

        return resultItem;
    }

    //Structuring the response to protection group request from VMWare Specific Format.
    public List<ResultItem> createResultItemsForProtectionGroup(Map<String, List<ProtectionGroup>> protectionGroupMap,
            PropertySpec[] propertySpecs) throws ApiException {
        List<ResultItem> items = new ArrayList<ResultItem>();
        // Same pattern as the job list, but no vCenter name is looked up or stamped on the groups.
        for (String vCentersUuid : protectionGroupMap.keySet()) {
            List<ProtectionGroup> protectionGroupList = protectionGroupMap.get(vCentersUuid);
            if (protectionGroupList != null) {
                for (ProtectionGroup protectionGroup: protectionGroupList) {
                    protectionGroup.setVcenterServerUuid(vCentersUuid);
                    _logger.info("createResultItemsForprotectionGroup protectionGroup.getName(): " + protectionGroup.getName());
                    ResultItem item = createResultItem(protectionGroup, propertySpecs);
                    items.add(item);
                }
            }
        }

        return items;
    }

    //Structuring the response to protection group request from VMWare Specific Format.
    public ResultItem createProtectionGroupResultItem(URI refURI, PropertySpec[] propertySpecs) throws ApiException {
        if (refURI == null) {
            _logger.info("createProtectionGroupResultItem(): null value passed in refURI.");
             return null;
        }

        ResultItem resultItem = null;
        String protectionGroupId = getVscUriResolver().getObjectId(refURI);
        String vCenterUuid = getVscUriResolver().getServerGuid(refURI);
        vscPluginURLResolver.setCurrentServerGUID(vCenterUuid);

        // Unlike the job lookup, this fetch receives the vCenter UUID explicitly and also makes it
        // current.
        ProtectionGroup protectionGroup = backupRecoveryFetcher.getProtecionGroupById(vCenterUuid, protectionGroupId);

        if(protectionGroup != null){
            protectionGroup.setVcenterServerUuid(vCenterUuid);
            _logger.info("createProtectionGroupResultItem(): Found protectionGroup with name: " + protectionGroup.getName());
            resultItem = createResultItem(protectionGroup, propertySpecs);
        }
        return resultItem;
    }

    //Returns list of Backups from DataProvider layer
    public List<ResultItem> getBackupList(String vCenterUuid, String moref, PropertySpec[] propertySpecs, RequestQuery requestQuery) throws ApiException{
        List<Backup> backupList = backupRecoveryFetcher.getBackupList(vCenterUuid, moref, requestQuery);
        // The items carry vCenterUuid and a startTime rewritten as text; see
        // createResultItemsForBackup.
        return createResultItemsForBackup(vCenterUuid, backupList, propertySpecs);

    }

    //Returns filtered list of Backups from DataProvider layer
    public BackupListResult getFilterBackupList(String vCenterUuid, String moref, BackupRequestFilter filter) throws ApiException{
        // The filter must not be null, because its paging fields are logged before the fetch. The
        // last argument is null here, while the sorted path in processRelationalConstraint passes
        // its RequestQuery.
        _logger.info("Inside getFilterBackupList: filter offset/display start is " + filter.getDisplayStart() + " filter display length is " + filter.getDisplayLength());
        BackupListResult backupResult = backupRecoveryFetcher.getBackupList(vCenterUuid, moref, filter, null);
        _logger.info("Backup Result total count is " + backupResult.getTotalCount());
        // The fetcher's result and its backup list are both dereferenced, so both must be
        // non-null.
        _logger.info("BackupList size is " + backupResult.getBackupList().size());
        return backupResult;

    }

    //Structuring the backups->VM response to request for backups from VSC-MODULES Format to VMWare specific Format
    public List<ResultItem> createResultItemsForBackup(String vCenterUuid, List<Backup> backupList, PropertySpec[] propertySpecs)
            throws ApiException {
        List<ResultItem> items = new ArrayList<ResultItem>();
        // A null list gives an empty result.
        if(backupList != null){

            for(Backup backup:backupList){
                backup.setVcenterServerUuid(vCenterUuid);

                // Properties are built first and startTime is then rewritten in place, so the date
                // formatting happens only when startTime was among the requested specs.
                ResultItem item = createResultItem(backup, propertySpecs);
                PropertyValue[] propertyValue = item.properties;
                for(int i = 0; i < propertyValue.length; i++){
                    if(propertyValue[i].propertyName.equals("startTime")){
                        // A new formatter is made for each match. SimpleDateFormat.format(Object)
                        // accepts a Date or a Number of epoch milliseconds and throws
                        // IllegalArgumentException for other types. The Date value is then
                        // replaced with the formatted String.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z");
                        String dateInString = sdf.format(propertyValue[i].value);
                        propertyValue[i].value = dateInString;
                        _logger.info("Date in string" + propertyValue[i].value);
                        item.properties[i] = propertyValue[i];

                    }
                }
                items.add(item);
            }
        }
        return items;
    }

    //Structuring the Backup Policy response to request for BackupPolicy from VSC-MODULES Format to VMWare specific Format
    public List<ResultItem> createResultItemsForBackupPolicy(Map<String, BackupPolicy[]> backupPolicyMap,
            PropertySpec[] propertySpecs) throws ApiException {
        // Works in two passes: the first gathers and stamps the policies from every vCenter into
        // one flat list, and the second builds the items.
        List<BackupPolicy> backupPolicyList = new ArrayList<BackupPolicy>();
        Set<String> backupPolicyIds = new HashSet<String>();
        List<ResultItem> items = new ArrayList<ResultItem>();

        String vCenterName;
        for (String vCentersUuid : backupPolicyMap.keySet()) {
            BackupPolicy[] backupPolicyArray = backupPolicyMap.get(vCentersUuid);
            // The name lookup runs for every key, even one whose array is null.
            vCenterName = vscPluginURLResolver.getVCenterToVscAssociationWithGuid(vCentersUuid).getVcenterName();
            if (backupPolicyArray != null) {
                for (BackupPolicy backupPolicy : backupPolicyArray) {
                    backupPolicy.setVcenterServerName(vCenterName);
                    backupPolicy.setVcenterServerUuid(vCentersUuid);
                    backupPolicyList.add(backupPolicy);
                }
            }
        }
        for (BackupPolicy backupPolicy : backupPolicyList) {
            ResultItem item = createResultItem(backupPolicy, propertySpecs);
            items.add(item);
        }
        return items;
    }

    //Gets a particular Backup Object from DataProvider Layer
    public ResultItem createBackupResultItem(URI refURI, PropertySpec[] propertySpecs) throws ApiException {

        // Both the server GUID and the backup id come from the URI, and the fetch receives both
        // explicitly.
        String vCenterUuid = getVscUriResolver().getServerGuid(refURI);
        String backupId = getVscUriResolver().getObjectId(refURI);
        vscPluginURLResolver.setCurrentServerGUID(vCenterUuid);

        Backup backup = backupRecoveryFetcher.getBackupById(vCenterUuid, backupId);

        if(backup != null){
            backup.setVcenterServerUuid(vCenterUuid);
            _logger.info("createBackupResultItem(): Found backup with name: " + backup.getName());
            return createResultItem(backup, propertySpecs);
        }
        // A backup that is not found gives null.
        return null;
    }

    //Gets a particular BackupPolicy object from DataProvider Layer.
    public ResultItem createBackupPolicyResultItem(URI refURI, PropertySpec[] propertySpecs, RequestQuery requestQuery)
            throws ApiException {

        String vCenterUuid = getVscUriResolver().getServerGuid(refURI);
        String backupPolicyId = getVscUriResolver().getObjectId(refURI);
        vscPluginURLResolver.setCurrentServerGUID(vCenterUuid);

        _logger.info("createBackupPolicyResultItem: Looking for backupPolicy: " + backupPolicyId);

        // Looked up by id alone, after the current server was set above.
        BackupPolicy backupPolicy =  backupRecoveryFetcher.getPolicyById(backupPolicyId);

        if(backupPolicy != null){
            backupPolicy.setVcenterServerUuid(vCenterUuid);
            _logger.info("Received Policy with id " + backupPolicyId + " at BackupRecoveryDataAdapter Layer.");
            return createResultItem(backupPolicy, propertySpecs);
        }
        return null;
    }


    @Override
    protected ConstraintResult processSimpleConstraint(Constraint constraint,
            PropertySpec[] propertySpecs, RequestQuery requestQuery) throws ApiException {

        // The result accumulates over every vCenter in the plugin URL map; with an empty map it is
        // returned empty.
        ConstraintResult result = new ConstraintResult();
        Map<String, URL> vscPluginUrlMap = vscPluginURLResolver.getVscPluginUrlMap();
        int countBackupJobs = 0;

        if (!vscPluginUrlMap.isEmpty()) {
            try {
                Set<String> vCentersGuid = vscPluginUrlMap.keySet();
                for(String vCenterGuid: vCentersGuid) {

                    // Set on each pass, so every fetch in this iteration targets the vCenter being
                    // visited.
                    vscPluginURLResolver.setCurrentServerGUID(vCenterGuid);

                    // Order matters because the type names overlap. A target such as
                    // scvmUI:BackupJob or scvmUI:BackupPolicy also contains "Backup", so the plain
                    // Backup test must come last or it would capture them.
                    if (constraint.targetType.contains("BackupJob")) {
                        // Any non-zero max result count asks for items; zero, or a null query,
                        // asks only for a count. For example, a max of -1 still lists jobs, while
                        // 0 only counts them.
                        if(requestQuery!=null && (requestQuery.getMaxResultCount() > 0 || requestQuery.getMaxResultCount() < 0)) {
                            result.appendResult(getBackupJobList(vCenterGuid, propertySpecs, requestQuery));
                        } else {
                            // The running total across vCenters is kept locally and written on
                            // each pass, so after vCenters with 3 and 5 jobs the count is 8.
                            countBackupJobs += backupRecoveryFetcher.getBackupJobCount(null, vCenterGuid);
                            _logger.info("countBackupJobs value is  "+ countBackupJobs);
                            result.setObjCount(countBackupJobs);
                        }
                    } else if (constraint.targetType.contains("BackupPolicy")) {
                        if(requestQuery != null && (requestQuery.getMaxResultCount() > 0 || requestQuery.getMaxResultCount() < 0)) {
                            result.appendResult(getBackupPolicyListByRequestQuery(vCenterGuid,propertySpecs, requestQuery));
                        } else {
                            // For a count, the full policy items are built and only their number
                            // is kept, added to the count so far.
                            result.setObjCount(result.getObjCount() + getBackupPolicyListByRequestQuery(vCenterGuid,propertySpecs, requestQuery).size());
                        }
                    } else if (constraint.targetType.contains("Backup")) {
                        if(requestQuery!=null && (requestQuery.getMaxResultCount() > 0 || requestQuery.getMaxResultCount() < 0)) {
                            result.appendResult(getBackupList(vCenterGuid, requestQuery.getMoref(), propertySpecs, requestQuery));
                        } else {
                            // The count is looked up by the query's moref alone and added once for
                            // each vCenter visited.
                            result.setObjCount(result.getObjCount() + backupRecoveryFetcher.getBackupCount(requestQuery.getMoref()));
                        }
                    } else {
                        _logger.error("Unrecognized object type :" + constraint.targetType);
                    }
                }
            } catch (ApiException e) {
                // Logs and rethrows, so a failure in one vCenter ends the whole loop and loses the
                // results already gathered.
                _logger.info("An exception occurred with getting the BackupJobs count : " + e);
                throw e;
            }
        }

        return result;
    }

    @Override
    protected ConstraintResult processRelationalConstraint(RelationalConstraint rc,
            PropertySpec[] propertySpecs, RequestQuery requestQuery) throws ApiException {

        ConstraintResult result = new ConstraintResult();
        // The related-object constraint must be an ObjectIdentityConstraint, or the cast throws
        // ClassCastException; its target is the vSphere reference the relation starts from.
        Object source = ((ObjectIdentityConstraint)rc.constraintOnRelatedObject).target;
        String vCenterUuid = objRefService.getServerGuid(source);

        vscPluginURLResolver.setCurrentServerGUID(vCenterUuid);
        _logger.info("Relational constraint type is " + rc.relation);

        // The three job relations share one path; relation names are compared exactly and
        // case-sensitively.
        if(rc.relation.equals("netappBackupJobsForDatacenter") || rc.relation.equals("netappBackupJobsForDatastore")
                        || rc.relation.equals("netappBackupJobsForVirtualMachine")){
            // The moref is built as type, colon, value, for instance VirtualMachine:vm-42, but the
            // query receives the reference's uid instead.
            String moref = objRefService.getResourceObjectType(source) + ":" + objRefService.getValue(source);
            String sourceUid = objRefService.getUid(source);
            if (requestQuery != null) {
                requestQuery.setMoref(sourceUid);
            }
            // Only a positive max result count lists jobs here. Zero or a negative value gives a
            // count, unlike processSimpleConstraint, where a negative value also lists.
            if (requestQuery != null && requestQuery.getMaxResultCount() > 0) {
                result.setResult(getBackupJobListByMoref(moref, vCenterUuid , propertySpecs, requestQuery));
            } else {
                result.setObjCount(backupRecoveryFetcher.getBackupJobCount(moref, vCenterUuid));
            }
        } else if(rc.relation.equals("netappBackupsForDatastore") || rc.relation.equals("netappBackupsForVirtualMachine")){
            String moref = objRefService.getResourceObjectType(source) + ":" + objRefService.getValue(source);
            if (requestQuery != null) {
                // For backups, unlike jobs, the query's moref is the same type:value string that
                // is passed to the fetcher.
                requestQuery.setMoref(moref);
            }
            if(requestQuery != null && requestQuery.getMaxResultCount() > 0 ) {

                // The query's offset becomes the display start and its max count the display
                // length, so offset 20 with max 10 asks for a page of 10 starting at 20.
                BackupRequestFilter filter = new BackupRequestFilter();
                filter.setDisplayStart(requestQuery.getOffset());
                _logger.info("Filter Display start set to " + filter.getDisplayStart());

                filter.setDisplayLength(requestQuery.getMaxResultCount());
                _logger.info("Filter Display Length set to " + filter.getDisplayLength());

                BackupListResult backupResult = getFilterBackupList(vCenterUuid, moref, filter);
                List<Backup> backupList = backupResult.getBackupList();
                int totalCount = backupResult.getTotalCount();
                result.setResult(createResultItemsForBackup(vCenterUuid, backupList, propertySpecs));
                // The count is the fetcher's total, not the length of the returned page.
                result.setObjCount(totalCount);

            } else {
                // Without a positive max, only the count for the moref is fetched.
                int totalCount = backupRecoveryFetcher.getBackupCount(moref);
                _logger.info("Else case setting count to " + totalCount);
                result.setObjCount(totalCount);
            }

            // When a sort column is set, this fetches the page again, from all the backups sorted by
            // the service, and overwrites the result and count set above.
            if(requestQuery != null && requestQuery.getSortedColumn() != null) {
                BackupRequestFilter filter = new BackupRequestFilter();
                filter.setDisplayStart(requestQuery.getOffset());
                filter.setDisplayLength(requestQuery.getMaxResultCount());
                // Unlike getFilterBackupList, this call passes the RequestQuery to the fetcher.
                BackupListResult backupResult = backupRecoveryFetcher.getBackupList(vCenterUuid, moref, filter, requestQuery);
                // The returned list is also sorted in place with a BackupComparator built from the
                // query before the items are made.
                Collections.sort(backupResult.getBackupList(), new BackupComparator(requestQuery));
                result.setResult(createResultItemsForBackup(vCenterUuid, backupResult.getBackupList(), propertySpecs));
                result.setObjCount(backupResult.getTotalCount());

            }
        } else{
            // An unknown relation leaves the result empty.
            _logger.error("Invalid relational constraint type :" + rc.relation);
        }

        return result;
    }

    @Override
    protected ResultItem createObjectIdentityResultItem(Object refObject, PropertySpec[] propertySpecs,
            RequestQuery requestQuery) throws ApiException {

        // toURI is inherited; a reference it cannot convert gives null and no item.
        URI refURI = toURI(refObject);
        if(refURI == null) {
            _logger.warn("processObjectIdentityConstraint: Reference URL is NULL. Nothing to do. returning.");
            return null;
        }

        String targetURIStr = refURI.toString();

        _logger.info("Inside the createObjectIdentityResultItem and Target urIStr is: "+ targetURIStr);

        // Same overlap as in processSimpleConstraint: ProtectionGroup, BackupJob and BackupPolicy
        // are tested before the plain Backup substring. A URI holding BackupPolicy reaches the
        // policy branch only because that test comes before the Backup one.
        if (targetURIStr.contains("ProtectionGroup")) {
            return createProtectionGroupResultItem(refURI, propertySpecs);
        } else if(targetURIStr.contains("BackupJob")){
            return createBackupJobResultItem(refURI, propertySpecs);
        } else if(targetURIStr.contains("BackupPolicy")){
            return createBackupPolicyResultItem(refURI, propertySpecs, requestQuery);
        } else if(targetURIStr.contains("Backup")){
            return createBackupResultItem(refURI, propertySpecs);
        } else{
            _logger.error("Invalid targetURL :" + targetURIStr);
            return null;
        }
    }

    @Override
    protected Object getObjectPropertyValue(ModelObject model, String requestedProperty) {

        // Computed flags are answered here; every other property, and any model other than Backup
        // or BackupJob, falls through to the inherited lookup.
        if (model instanceof Backup && requestedProperty.equals("unmounted")) {
            // Calls this override, but "version" matches no case here, so it reaches the inherited
            // lookup. A backup with NEXTGEN_VERSION counts as unmounted whatever its mounted flag
            // says.
            Object version = getObjectPropertyValue(model, "version");
            if(PropertyNames.NEXTGEN_VERSION.equals(version.toString())) {
                return true;
            }
            // Otherwise unmounted is the negation of mounted, so mounted true gives false.
            boolean mounted = (Boolean)super.getObjectPropertyValue(model, "mounted");

            return !mounted;
        } else if (model instanceof Backup && requestedProperty.equals("DeleteBackup")) {

            // DeleteBackup is true only while the backup is not mounted.
            boolean isMounted = (Boolean)super.getObjectPropertyValue(model, "mounted");
            return !isMounted;
        } else if (model instanceof Backup && requestedProperty.equals("FailedBackup")) {
            _logger.info("Inside Failed Backup check");
            // Only a status exactly equal to Failed gives false; any other status gives true.
            if(super.getObjectPropertyValue(model, "status").equals("Failed")){
                _logger.info("Status of Backup is Failed");
                return false;
            }
            _logger.info("For other cases return true");
            return true;
        } else if(model instanceof BackupJob && requestedProperty.equals("resume")) {
            // resume is false while jobStatus is ACTIVE or PRODUCTION, and true for any other
            // status.
            if(super.getObjectPropertyValue(model, "jobStatus").equals("ACTIVE") || super.getObjectPropertyValue(model, "jobStatus").equals("PRODUCTION")){
                return false;
            }
            return true;
        } else if(model instanceof BackupJob && requestedProperty.equals("suspended")) {

            // suspended is false for SUSPEND or UNDER_MAINTENANCE, and true for any other status.
            if(super.getObjectPropertyValue(model, "jobStatus").equals("SUSPEND")|| super.getObjectPropertyValue(model, "jobStatus").equals("UNDER_MAINTENANCE")){
            return false;
            }
            return true;
        } else if(model instanceof BackupJob && requestedProperty.equals("policyBased")) {
            // True only for a job whose version equals NEXTGEN_VERSION.
            boolean isPolicyBased = false;
            Object version = getObjectPropertyValue(model, "version");

            if(PropertyNames.NEXTGEN_VERSION.equals(version.toString())) {
                isPolicyBased = true;
            }
            return isPolicyBased;
        }
        return super.getObjectPropertyValue(model, requestedProperty);
    }

    @Override
    protected List<ResultItem> processPropertyConstraint(PropertyConstraint pc,
            PropertySpec[] propertySpecs, RequestQuery requestQuery) throws ApiException {
        _logger.info("Jordan inside processPropertyConstraint");
        // Property constraints reuse the simple-constraint path; only the item list is returned,
        // so any count it set is dropped.
        return processSimpleConstraint(pc, propertySpecs, requestQuery).getResult();
    }

    //Gets Uri Resolver
    @Override
    public VscUriResolver getVscUriResolver() {
        // The single-object builders use this resolver to split a URI into server GUID and object
        // id.
        return vscUriResolver;
    }

    //Gets List of BackupPolicy for the given vCenter
    public List<ResultItem> getBackupPolicyListByRequestQuery(String vCenterGuid, PropertySpec[] propertySpecs,
            RequestQuery requestQuery) throws ApiException {

        BackupPolicy[] backupPolicyArray = null;
        // One-entry map, so createResultItemsForBackupPolicy can be reused for a single vCenter.
        Map<String, BackupPolicy[]> backupPolicyMap = new HashMap<String, BackupPolicy[]>();

        vscPluginURLResolver.setCurrentServerGUID(vCenterGuid);
        // A null array is logged as size 0, and createResultItemsForBackupPolicy skips it, giving
        // an empty list.
        backupPolicyArray = backupRecoveryFetcher.getPolicies(vCenterGuid ,requestQuery);
        backupPolicyMap.put(vCenterGuid, backupPolicyArray);

        _logger.info("Vcenter UUID is " + vCenterGuid + " and backupPolicyArray size is : " + ( backupPolicyArray != null ?  backupPolicyArray.length :  "0"));
        return createResultItemsForBackupPolicy(backupPolicyMap, propertySpecs);
    }

}
