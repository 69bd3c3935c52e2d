/*
 * Passes requests for one vCenter on to a BackupRecoveryApiService. Most methods first set the
 * given vCenter uuid as the current server GUID on the VSCPluginURLResolver. They then forward
 * their arguments to the service, often with the session id the resolver gives for that uuid. That
 * current GUID is the one piece of state the methods share, and it stays set after a call:
 * getBackupJobById, getBackupCount, getPolicyById, getEntityByMoref, getEntitiesByMorefs and the
 * three-argument getBackupList never set it, and getConfiguration sets it only in one case, so
 * these calls keep whatever GUID an earlier call left. A few methods change data on the way:
 * backup names are URL-decoded, reference objects are cut down to their last name segment, arrays
 * become lists, and returned storage systems are tagged with the vCenter uuid. The restore-locator
 * lookup turns every failure into a new ApiException.
 */
package com.soltevo.scv.backup;

import com.soltevo.nvpf.api.model.ApiException;
import com.soltevo.nvpf.api.model.BackupRecoveryApiService;
import com.soltevo.nvpf.api.model.JobQueryFilter;
import com.soltevo.nvpf.api.model.PrivilegeException;
import com.soltevo.nvpf.api.model.RequestQuery;
import com.soltevo.nvpf.api.model.ResourceDetails;
import com.soltevo.nvpf.api.model.backup.Backup;
import com.soltevo.nvpf.api.model.backup.BackupJob;
import com.soltevo.nvpf.api.model.backup.BackupJobSummary;
import com.soltevo.nvpf.api.model.backup.BackupJobSummaryListResult;
import com.soltevo.nvpf.api.model.backup.BackupListResult;
import com.soltevo.nvpf.api.model.backup.BackupLocations;
import com.soltevo.nvpf.api.model.backup.BackupPolicy;
import com.soltevo.nvpf.api.model.backup.BackupReport;
import com.soltevo.nvpf.api.model.backup.BackupRequestFilter;
import com.soltevo.nvpf.api.model.backup.DatastoreInfo;
import com.soltevo.nvpf.api.model.backup.Entity;
import com.soltevo.nvpf.api.model.backup.HostInfo;
import com.soltevo.nvpf.api.model.backup.ProtectionGroup;
import com.soltevo.nvpf.api.model.backup.RestoreInfo;
import com.soltevo.nvpf.api.model.backup.RestoreModel;
import com.soltevo.nvpf.api.model.backup.configuration.Auth;
import com.soltevo.nvpf.api.model.backup.configuration.DashboardConfiguration;
import com.soltevo.nvpf.api.model.backup.configuration.EmailConfiguration;
import com.soltevo.nvpf.api.model.backup.configuration.GlobalConfiguration;
import com.soltevo.nvpf.api.model.backup.configuration.Job;
import com.soltevo.nvpf.api.model.backup.configuration.JobListContainer;
import com.soltevo.nvpf.api.model.backup.configuration.JobStatusCountResult;
import com.soltevo.nvpf.api.model.backup.configuration.ProductDetails;
import com.soltevo.nvpf.api.model.backup.configuration.ProtectionSummary;
import com.soltevo.nvpf.api.model.backup.configuration.ProtectionSummaryReport;
import com.soltevo.nvpf.api.model.backup.configuration.ProxyVM;
import com.soltevo.nvpf.api.model.backup.configuration.SnapManagerConfiguration;
import com.soltevo.nvpf.api.model.backup.configuration.StorageGraph;
import com.soltevo.nvpf.api.model.configuration.Configuration;
import com.soltevo.nvpf.api.model.datacenter.Datacenter;
import com.soltevo.nvpf.api.model.datastore.Datastore;
import com.soltevo.nvpf.api.model.guestsystem.GuestFile;
import com.soltevo.nvpf.api.model.guestsystem.SFRSession;
import com.soltevo.nvpf.api.model.host.Host;
import com.soltevo.nvpf.api.model.privilege.PrivilegeValidationResponse;
import com.soltevo.nvpf.api.model.storagesystem.StorageVirtualMachine;
import com.soltevo.nvpf.api.model.virtualmachine.VirtualMachine;
import com.soltevo.scv.util.VSCPluginURLResolver;
import com.vmware.vise.vim.data.VimObjectReferenceService;

import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Apart from its three collaborators the class keeps no state. They are assigned only in the
 * constructor, and all per-call vCenter context lives in the shared resolver.
 */
public class RemoteBackupRecoveryFetcher implements BackupRecoveryFetcher {

    private static final Log _logger = LogFactory.getLog(RemoteBackupRecoveryFetcher.class);
    /**
     * Separator between name and uid in a decoded backup name. getListOfHostMorefsFromBackups
     * keeps only the text after its last occurrence, so "vm/42" becomes "42".
     */
    public static final String NAME_UID_SEPERATOR = "/";

    /**
     * Used only by getListOfHostMorefsFromBackups, to turn each reference object into a string
     * value before that value is parsed.
     */
    private VimObjectReferenceService objRefService;
    private BackupRecoveryApiService backupRecoveryApiService;
    /**
     * Holds the current vCenter server GUID and gives session ids and SCV addresses for a vCenter
     * uuid. Nearly every method writes the current GUID here before calling the service.
     */
    private VSCPluginURLResolver vscPluginURLResolver;

    /**
     * Only stores the three collaborators and checks none of them for null, so a null argument
     * shows up as a NullPointerException in the first method that uses it.
     */
    public RemoteBackupRecoveryFetcher(VimObjectReferenceService objRefService,
            BackupRecoveryApiService backupRecoveryApiService, VSCPluginURLResolver vSCPluginURLResolver) {
        this.objRefService = objRefService;
        this.backupRecoveryApiService = backupRecoveryApiService;
        this.vscPluginURLResolver = vSCPluginURLResolver;
    }

    @Override
    public List<BackupJob> getBackupJobList(String vcenterServerUuid, RequestQuery requestQuery,
            boolean includeAegisJobs) throws ApiException {
        _logger.info("In getBackupJobList, vcenterServerUuid is : " + vcenterServerUuid);
        // The service's third argument is always the literal true here. The caller controls only
        // includeAegisJobs, and the session id is looked up for the same uuid that was just set.
        vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        return backupRecoveryApiService.getBackupJobList(requestQuery, includeAegisJobs, true, vscPluginURLResolver.getSessionId(vcenterServerUuid));
    }

    @Override
    public List<BackupJob> getBackupJobListByMoref(String vcenterServerUuid, String moref,
            RequestQuery requestQuery) throws ApiException {
        _logger.info("In getBackupJobListByMoref, vcenterServerUuid is : " + vcenterServerUuid);
        // moref and requestQuery are passed through unchanged. The session id is looked up from
        // the uuid argument, not read back from the resolver's stored GUID.
        vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        return backupRecoveryApiService.getBackupJobListByMoref(moref, requestQuery, vscPluginURLResolver.getSessionId(vcenterServerUuid));
    }

    @Override
    public List<Backup> getBackupList(String vcenterServerUuid, String moref, RequestQuery requestQuery) throws ApiException {
        // This overload does not set the current GUID, so the resolver keeps the value an earlier
        // call set. The session id is still looked up for vcenterServerUuid. The filtered overload
        // below sets the GUID first.
        return backupRecoveryApiService.getBackupList(moref, requestQuery, vscPluginURLResolver.getSessionId(vcenterServerUuid));
    }

    @Override
    public BackupListResult getBackupList(String vcenterServerUuid, String moref, BackupRequestFilter filter, RequestQuery requestQuery) throws ApiException {
        _logger.info("In getBackupList(), vcenterServerUuid is : " + vcenterServerUuid);
        vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        // Works like the list overload but forwards the filter and a fixed true flag. It returns a
        // BackupListResult from the service instead of a plain list.
        return backupRecoveryApiService.getBackupList(moref, filter, true, vscPluginURLResolver.getSessionId(vcenterServerUuid), requestQuery);
    }

    @Override
    public List<Datacenter> getDatacenterList(String vcenterServerUuid) throws ApiException {
        // The datacenter, virtual machine and name-search methods that follow all do the same
        // thing: set the current GUID, log, then forward with the session id for the same uuid.
        vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        _logger.info("In getDatacenterList SCPluginURLResolver.setCurrentServerGUID " + vcenterServerUuid);
        return backupRecoveryApiService.getDatacenterList(vscPluginURLResolver.getSessionId(vcenterServerUuid));
    }

    @Override
    public List<VirtualMachine> getVirtualMachineList(String vcenterServerUuid, Datastore datastore) throws ApiException {
        vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        _logger.info("In getVirtualMachineList SCPluginURLResolver.setCurrentServerGUID " + vcenterServerUuid);
        return backupRecoveryApiService.getVirtualMachineList(datastore, vscPluginURLResolver.getSessionId(vcenterServerUuid));
    }

    @Override
    public List<VirtualMachine> getVirtualMachineListFromHost(String vcenterServerUuid, Host host) throws ApiException {
        vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        _logger.info("In getVirtualMachineList SCPluginURLResolver.setCurrentServerGUID " + vcenterServerUuid);
        // Takes a Host instead of a Datastore. It writes the same log text as
        // getVirtualMachineList, so the log lines alone do not show which of the two ran.
        return backupRecoveryApiService.getVirtualMachineListFromHost(host, vscPluginURLResolver.getSessionId(vcenterServerUuid));
    }

    @Override
    public List<VirtualMachine> searchVirtualMachinesByName(String vcenterServerUuid, String virtualMachineName) throws ApiException {
        vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        _logger.info("In searchVirtualMachinesByName SCPluginURLResolver.setCurrentServerGUID " + vcenterServerUuid);
        // Here the session id comes first and the name second, the reverse of most calls in this
        // class. The name is passed on without trimming or escaping.
        return backupRecoveryApiService.searchVirtualMachinesByName(vscPluginURLResolver.getSessionId(vcenterServerUuid), virtualMachineName);
    }

    @Override
    public Backup getBackupById(String vcenterServerUuid, String backupId) throws ApiException {
        vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        _logger.info("In getBackupById() CurrentServerGUID is : " + vcenterServerUuid);
        // Sets the current GUID but sends no session id. The backup is looked up by its id alone.
        return backupRecoveryApiService.getBackupById(backupId);
    }

    @Override
    public BackupJob getBackupJobById(String backupJobId) throws ApiException {
        // Takes no vCenter uuid, so it sets no GUID and sends no session id. The resolver's GUID
        // stays as an earlier call left it.
        return backupRecoveryApiService.getBackupJobById(backupJobId);
    }

    @Override
    public List<Datastore> getSpanningDatastoreList(String vcenterServerUuid, boolean nextGenBased,
            String[] selectedEntities, boolean includeIndependentDisks) throws ApiException {
        vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        _logger.info("In getSpanningDatastoreList(), vcenterServerUuid is : " + vcenterServerUuid);

        // Arrays.asList wraps selectedEntities as a fixed-size list backed by the array, so the
        // service cannot add or remove elements. A null array throws NullPointerException after
        // the GUID has already been set.
        return backupRecoveryApiService.getSpanningDatastoreList(nextGenBased, Arrays.asList(selectedEntities), includeIndependentDisks, vscPluginURLResolver.getSessionId(vcenterServerUuid));
    }

    @Override
    public GlobalConfiguration getGlobalConfiguration(String vcenterServerUuid) throws ApiException {
        _logger.info("In getGlobalConfiguration, vcenterServerUuid is : " + vcenterServerUuid);
        vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        return backupRecoveryApiService.getGlobalConfiguration(vscPluginURLResolver.getSessionId(vcenterServerUuid));
    }

    @Override
    public RestoreInfo getRestoreInfo(String vcenterServerUuid, String entityUuid, String entityName, String backupId) throws ApiException {
        vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        _logger.info("In getRestoreInfo(), vcenterServerUuid is : " + vcenterServerUuid);
        // entityUuid, entityName and backupId are passed through unchanged, and none of them is
        // checked for null here.
        return backupRecoveryApiService.getRestoreInfo(entityUuid, entityName, backupId, vscPluginURLResolver.getSessionId(vcenterServerUuid));
    }

    @Override
    public List<Entity> getListOfEntityMorefsFromBackup(String vcenterServerUuid, List<String> backupNameList)
            throws ApiException {
        // Decoded names go into a new list, so the caller's list is never changed.
        List<String> listOfBackupNames = new ArrayList<>();

        _logger.info("In getListOfEntityMorefsFromBackup(), vcenterServerUuid is : " + vcenterServerUuid);
        vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);

        // A null backupNameList throws NullPointerException here, after the GUID has been set.
        // Null entries are skipped, and the other entries keep their order and any duplicates.
        for (String backupName : backupNameList) {
            _logger.debug("In getListOfEntityMorefsFromBackup backupObjName from backupObject is as follows :" + backupName);
            if (backupName != null) {
                try {
                    // URLDecoder turns %XX escapes back into UTF-8 characters and '+' into a
                    // space, so "vm%2Fa+b" becomes "vm/a b". A malformed escape such as "%G1"
                    // throws IllegalArgumentException, which is not caught and ends the whole
                    // call. Unlike the host version below, the decoded name is kept whole.
                    backupName = URLDecoder.decode(backupName, "UTF-8");
                    _logger.debug("In getListOfEntityMorefsFromBackup, backupName after decoding from backupObject is :" + backupName);
                    listOfBackupNames.add(backupName);
                } catch (UnsupportedEncodingException e) {
                    // Every Java platform must support UTF-8, so this branch is not expected to
                    // run. If it does, the undecoded name is logged and left out of the list.
                    _logger.error("In getListOfEntityMorefsFromBackup : Failed to decode " + backupName);
                }
            }
        }

        // An empty list is still sent when no names were given or every name was null.
        return backupRecoveryApiService.getListOfEntityMorefsFromBackup(listOfBackupNames, vscPluginURLResolver.getSessionId(vcenterServerUuid));
    }

    @Override
    public List<Entity> getListOfHostMorefsFromBackups(String vcenterServerUuid, List<Object> backupReferences)
            throws ApiException {
        List<String> listOfBackupNames = new ArrayList<>();
        // A null backupReferences throws NullPointerException at the loop. Null values from the
        // reference service are skipped, so the list sent on can be shorter than the input.
        // Duplicates are kept, and an empty input sends an empty list.
        for (Object backupObj : backupReferences)
        {
            String backupObjValue = objRefService.getValue(backupObj);
            _logger.debug("In getListOfHostMorefsFromBackups, backupObjValue from backupObject is :" + backupObjValue);

            String backupName = null;
            if (backupObjValue != null)
            {
                // Keep only the part after the last ':'
                backupName = backupObjValue.substring(backupObjValue.lastIndexOf(':') + 1);
                try {
                    // Example: the value "x:y:vm%2F42" is cut at the last ':' to "vm%2F42",
                    // decoded to "vm/42", then cut at the last '/' to "42". If there is no ':' or
                    // no '/', lastIndexOf returns -1 and the +1 keeps the whole string. Decoding
                    // happens between the two cuts, so an encoded '/' is removed by the second
                    // cut.
                    backupName = URLDecoder.decode(backupName, "UTF-8");
                    _logger.debug("In getListOfHostMorefsFromBackups, backupName after decoding from backupObject is :" + backupName);
                    // Keep only the part after the last separator
                    backupName = backupName.substring(backupName.lastIndexOf(RemoteBackupRecoveryFetcher.NAME_UID_SEPERATOR) + 1);
                    listOfBackupNames.add(backupName);
                } catch (UnsupportedEncodingException e) {
                    // At this point backupName still holds the undecoded segment after the last
                    // ':'. That entry is left out of the list.
                    _logger.error("In getListOfHostMorefsFromBackups : Failed to decode " + backupName);
                }
            }
        }

        // Here the GUID is set only after every reference has been parsed, and the service call
        // carries no session id, unlike getListOfEntityMorefsFromBackup.
        vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        _logger.info("In getListOfHostMorefsFromBackups(), vcenterServerUuid is : " + vcenterServerUuid);
        return backupRecoveryApiService.getListOfHostMorefsFromBackups(listOfBackupNames);
    }

    @Override
    public List<Entity> getMorefForEntities(String vcenterServerUuid, List<Entity> selectedEntityList, boolean isSnapstarEntity)
            throws ApiException {
        vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        // Copies the entities into a new ArrayList, so the service always gets a non-null list it
        // can change. A null selectedEntityList becomes an empty list, and null elements are
        // copied as they are.
        List<Entity> selectedEntityArrayList = new ArrayList<>();
        if (selectedEntityList != null) {
            for (Entity entity : selectedEntityList) {
                selectedEntityArrayList.add(entity);
            }
        }
        _logger.info("In getMorefForEntities(), vcenterServerUuid is : " + vcenterServerUuid);
        return backupRecoveryApiService.getMorefForEntities(selectedEntityArrayList, isSnapstarEntity, vscPluginURLResolver.getSessionId(vcenterServerUuid));
    }

    @Override
    public int getBackupJobCount(String moref, String vcenterServerUuid) throws ApiException {
        _logger.info("In getBackupJobCount, vcenterServerUuid is : " + vcenterServerUuid);
        vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        // The parameter order is moref first, then uuid, the reverse of most methods here. Callers
        // passing two strings must keep that order.
        return backupRecoveryApiService.getBackupJobCount(moref, vscPluginURLResolver.getSessionId(vcenterServerUuid));
    }

    @Override
    public int getBackupCount(String moref) throws ApiException {
        // Takes no uuid, so the GUID stays as an earlier call left it and no session id is sent.
        return backupRecoveryApiService.getBackupCount(moref);
    }

    @Override
    public SnapManagerConfiguration getRegisteredHost(String vcenterServerUuid) throws ApiException {
        _logger.info("In getRegisteredHost, vcenterServerUuid is : " + vcenterServerUuid);
        vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        // Sets the GUID but sends no session id. The registered host comes back as a
        // SnapManagerConfiguration.
        return backupRecoveryApiService.getRegisteredHost();
    }

    @Override
    public BackupPolicy[] getPolicies(String vcenterServerUuid, RequestQuery requestQuery) throws ApiException {
        _logger.info("In getPolicies, vcenterServerUuid is : " + vcenterServerUuid);
        vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        // Sends no session id. The policy array from the service is returned unchanged, and
        // requestQuery is not inspected here.
        return backupRecoveryApiService.getPolicies(requestQuery);
    }

    @Override
    public BackupPolicy getPolicyById(String policyId) throws ApiException {
        // Like getBackupJobById, this is looked up by id alone and does not change the GUID.
        return backupRecoveryApiService.getPolicyById(policyId);
    }

    @Override
    public boolean isSnapStarCompatible(String vcenterServerUuid, String[] managedObjectReferenceList) throws ApiException {
        _logger.info("In isSnapCenterCompatible, vcenterServerUuid is : " + vcenterServerUuid);
        vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        // The array is copied into a new ArrayList, so the service gets a resizable list that is
        // separate from the caller's array. A null array throws NullPointerException before the
        // service is called.
        return backupRecoveryApiService.isSnapStarCompatible(new ArrayList<>(Arrays.asList(managedObjectReferenceList)), vscPluginURLResolver.getSessionId(vcenterServerUuid));
    }

    @Override
    public List<ResourceDetails> isEachSnapStarCompatible(String vcenterServerUuid, String[] managedObjectReferenceList) throws ApiException {
        _logger.info("In isEachSnapCenterCompatible, vcenterServerUuid is : " + vcenterServerUuid);
        vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        // Does the same array-to-list copy as isSnapStarCompatible, but the service answers with a
        // list of ResourceDetails instead of one boolean.
        return backupRecoveryApiService.isEachSnapStarCompatible(new ArrayList<>(Arrays.asList(managedObjectReferenceList)), vscPluginURLResolver.getSessionId(vcenterServerUuid));
    }

    @Override
    public List<ProtectionGroup> getProtectionGroupsByMoref(String vcenterServerUuid, String moref, boolean includeEntities, RequestQuery requestQuery) throws ApiException {
        _logger.info("In getProtectionGroupsByMoref, vcenterServerUuid is : " + vcenterServerUuid);
        vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        // includeEntities and requestQuery are forwarded unchanged, together with the session id
        // for this uuid.
        return backupRecoveryApiService.getProtectionGroupsByMoref(moref, includeEntities, requestQuery, vscPluginURLResolver.getSessionId(vcenterServerUuid));
    }

    @Override
    public List<BackupLocations> getDatastoreBackupLocators(String vcenterServerUuid, String backupId, String vmUuid) throws ApiException {
        _logger.info("In getDatastoreBackupLocation, vcenterServerUuid is : " + vcenterServerUuid);
        vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        // Both identifiers are passed through unchanged. Any ApiException from the service reaches
        // the caller as it is, unlike the restore variant below, which wraps every failure.
        return backupRecoveryApiService.getDatastoreBackupLocators(backupId, vmUuid, vscPluginURLResolver.getSessionId(vcenterServerUuid));
    }

    @Override
    public List<BackupLocations> getDatastoreBackupLocatorsForRestore(String vcenterServerUuid, String backupId, RestoreModel restoreModel) throws ApiException {
        _logger.info("In getDatastoreBackupLocation, vcenterServerUuid is : " + vcenterServerUuid);
        vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        // This is only a starting value. On success it is replaced by the service result, which is
        // returned even if null. On any failure the method throws. So this empty list is never
        // returned itself.
        List<BackupLocations> backupLocations = new ArrayList<>();
        try {
            backupLocations = backupRecoveryApiService.getDatastoreBackupLocatorsForRestore(backupId, restoreModel, vscPluginURLResolver.getSessionId(vcenterServerUuid));
        } catch (Exception e) {
            // instanceof also matches subclasses of SocketException, and those get the fixed
            // message. Every other failure gets the general message with its localized text added
            // at the end.
            if (e instanceof SocketException) {
                _logger.error("Socket timed out waiting for secondary locators " + e.getLocalizedMessage());
                throw new ApiException("Socket timed out waiting for snapshot locators from the storage service. Please check the protection service logs.");
            } else {
                throw new ApiException("Failed to get snapshot locators from storage service, please check the protection service logs : " + e.getLocalizedMessage());
            }
        }
        return backupLocations;
    }

    @Override
    public List<Entity> getListOfHostMorefsFromDataStores(String vcenterServerUuid, List<String> datastoresMorefs)
            throws ApiException {
        vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        _logger.info("In getListOfHostMorefsFromDataStores(), vcenterServerUuid is : " + vcenterServerUuid);
        // The datastore moref list is forwarded as given, without copying or removing nulls.
        return backupRecoveryApiService.getListOfHostMorefsFromDataStores(datastoresMorefs, vscPluginURLResolver.getSessionId(vcenterServerUuid));
    }

    @Override
    public List<String> getDetachableVmdksForVM(String vcenterServerUuid, String vmInstanceUuid) throws ApiException {
        vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        _logger.info("In getDetachableVmdksForVM(), vcenterServerUuid is : " + vcenterServerUuid);
        // The VM is identified by its instance uuid, and the service's list of disk names is
        // returned unchanged.
        return backupRecoveryApiService.getDetachableVmdksForVM(vmInstanceUuid, vscPluginURLResolver.getSessionId(vcenterServerUuid));
    }

    @Override
    public List<BackupJobSummary> getBackupJobSummary(String vcenterServerUuid, String backupJobId, Date startTime,
            Date endTime) throws ApiException {
        vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        _logger.info("In getBackupJobSummary(), vcenterServerUuid is : " + vcenterServerUuid);
        // This overload sets the GUID but sends no session id. The paged overload below adds
        // displayStart and displayLength and returns a result wrapper instead of a list.
        return backupRecoveryApiService.getBackupJobSummary(backupJobId, startTime, endTime);
    }

    @Override
    public BackupJobSummaryListResult getBackupJobSummary(String vcenterServerUuid, String backupJobId, Date startTime,
            Date endTime, int displayStart, int displayLength) throws ApiException {
        vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        _logger.info("In getBackupJobSummary(), vcenterServerUuid is : " + vcenterServerUuid);
        // displayStart and displayLength go straight to the service with no range check, so the
        // service deals with negative or too-large values.
        return backupRecoveryApiService.getBackupJobSummary(backupJobId, startTime, endTime, displayStart, displayLength);
    }

    @Override
    public List<GuestFile> browseFiles(String vcenterServerUuid, String sfrSession, String diskPath, String parentDirectory, int startIndex, String pattern) throws ApiException {
        vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        // Writes no log line. The session id goes between parentDirectory and startIndex, so the
        // service's argument order differs from this method's signature.
        return backupRecoveryApiService.browseFiles(sfrSession, diskPath, parentDirectory, vscPluginURLResolver.getSessionId(vcenterServerUuid), startIndex, pattern);
    }

    @Override
    public String attachVmdksToGuestSystem(String vcenterServerUuid, String backupId, String sourceVMInstanceUuid,
            String proxyVMInstanceUuid, String runAs, String diskPath, BackupLocations backupLocator,
            EmailConfiguration emailConfiguration, boolean manualFileSelection) throws ApiException {
        vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        // Forwards nine values. The uuid is replaced by its session id in first place, and the
        // other eight follow in signature order. The returned string comes straight from the
        // service.
        return backupRecoveryApiService.attachVmdksToGuestSystem(vscPluginURLResolver.getSessionId(vcenterServerUuid), backupId, sourceVMInstanceUuid, proxyVMInstanceUuid, runAs, diskPath, backupLocator, emailConfiguration, manualFileSelection);
    }

    @Override
    public StorageVirtualMachine[] getStorageSystems(String vcenterServerUuid, RequestQuery requestQuery) throws ApiException {
        _logger.info("In getStorageSystems, vcenterServerUuid is : " + vcenterServerUuid);
        vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        // The service gets only requestQuery. The vCenter uuid is attached to the results
        // afterwards.
        StorageVirtualMachine[] svms = backupRecoveryApiService.getStorageSystems(requestQuery);
        // A null array is returned as null, and null elements are skipped. Each non-null element
        // is changed in place, so the objects the service returned are modified, not copied.
        if (svms != null) {
            for (StorageVirtualMachine svm : svms) {
                if (svm != null)
                    svm.setVcenterServerUuid(vcenterServerUuid);
            }
        }
        return svms;

    }

    @Override
    public StorageVirtualMachine getStorageSystemById(String vcenterServerUuid, String storageSystemName) throws ApiException {
        // storageSystemName is the lookup key. The GUID is set, but no session id is sent.
        _logger.info("In getStorageSystemById, storageSystemName is : " + storageSystemName);
        vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        return backupRecoveryApiService.getStorageSystemById(storageSystemName);
    }

    @Override
    public Entity getEntityByMoref(String entityMoref, String sessionId) throws ApiException {
        _logger.info("In getEntitybyMoref" + entityMoref);
        // The caller supplies the session id directly, so the resolver is not used at all: no GUID
        // is set and no session is looked up.
        return backupRecoveryApiService.getEntityByMoref(entityMoref, sessionId);
    }

    @Override
    public List<Entity> getEntitiesByMorefs(List<String> entityMorefs, String sessionId) throws ApiException {
        _logger.info("In getEntitiesbyMorefs" + entityMorefs);
        // Same as getEntityByMoref but for a list. The list is concatenated into the log line, so
        // its string form appears in the log.
        return backupRecoveryApiService.getEntitiesByMorefs(entityMorefs, sessionId);
    }

    @Override
    public List<Host> getHostList(String vcenterServerUuid, String datastoreMoref, boolean vmInfoRequired) throws ApiException {
        _logger.info("In getHostList, vcenterServerUuid is : " + vcenterServerUuid + " vmInfoRequired is : " + vmInfoRequired);
        vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        // The session id comes first, then datastoreMoref and vmInfoRequired, which is also
        // written to the log.
        return backupRecoveryApiService.getHostList(vscPluginURLResolver.getSessionId(vcenterServerUuid), datastoreMoref, vmInfoRequired);
    }

    @Override
    public EmailConfiguration getEmailConfiguration(String vcenterServerUuid) throws ApiException {
        _logger.info("In getEmailConfiguration, vcenterServerUuid is : " + vcenterServerUuid);
        vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        // Sets the GUID but sends no session id. The configuration comes straight from the
        // service.
        return backupRecoveryApiService.getEmailConfiguration();
    }

    @Override
    public JobListContainer getJobs(JobQueryFilter filter, String vcenterServerUuid) throws ApiException {
        _logger.info("In getJobs, vcenterServerUuid is : " + vcenterServerUuid);
        vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        // The filter goes through unchanged together with the session id, and no filtering is done
        // in this class.
        return backupRecoveryApiService.getJobs(filter, vscPluginURLResolver.getSessionId(vcenterServerUuid));
    }

    @Override
    public JobListContainer getRestoreMountJobsReport(String jobId, int displayStart, int displayCount, String vcenterServerUuid, String statusValue, String typeValue, Date startTime, Date endTime, String keyword) throws ApiException {
        _logger.info("In getRestoreMountJobsReport, vcenterServerUuid is : " + vcenterServerUuid);
        vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        // Nine values go to the service: the session id is fourth, after displayCount, and the
        // uuid itself is not passed. None of the filter strings or dates are checked here.
        return backupRecoveryApiService.getRestoreMountJobsReport(jobId, displayStart, displayCount, vscPluginURLResolver.getSessionId(vcenterServerUuid), statusValue, typeValue, startTime, endTime, keyword);
    }

    @Override
    public Job getJobDetails(String vcenterServerUuid, String jobId) throws ApiException {
        _logger.info("In getJobDetails, vcenterServerUuid is : " + vcenterServerUuid);
        vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        // jobId is passed as given, with the session id for this uuid.
        return backupRecoveryApiService.getJobDetails(jobId, vscPluginURLResolver.getSessionId(vcenterServerUuid));
    }

    @Override
    public String getSMSVersion(String vcenterServerUuid) throws ApiException {
        vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        _logger.info("In getSMSVersion");
        // Sets the GUID, then asks the service for a version string with no session id.
        return backupRecoveryApiService.getSMSVersion();
    }

    @Override
    public String isVSCRegistered(String vcenterServerUuid) throws ApiException {
        _logger.info("In isVSCRegistered, vcenterServerUuid is : " + vcenterServerUuid);
        vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        // The answer is a String, not a boolean, and it is returned exactly as the service gives
        // it.
        return backupRecoveryApiService.isVSCRegistered(vscPluginURLResolver.getSessionId(vcenterServerUuid));
    }

    @Override
    public URL getVscAddress(String vcenterServerUuid) throws ApiException {
        _logger.info("In getVscAddress, vcenterServerUuid is : " + vcenterServerUuid);
        vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        // Sets the GUID, then reads it back from the resolver to look up the address, so the
        // lookup uses the resolver's stored value and not the argument directly. The service is
        // not called.
        return vscPluginURLResolver.getVSCAddress(vscPluginURLResolver.getCurrentServerGUID());
    }

    @Override
    public String getSessionId(String vcenterServerUuid) throws ApiException {
        _logger.info("In getSessionId, vcenterServerUuid is : " + vcenterServerUuid);
        vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        // Uses the same read-back as getVscAddress. This is the only method that returns a session
        // id itself to the caller.
        return vscPluginURLResolver.getSessionId(vscPluginURLResolver.getCurrentServerGUID());
    }

    @Override
    public byte[] getSMSJobLogs(String jobId, String vcenterServerUuid) throws ApiException {
        _logger.info("In getSMSJobLogs, vcenterServerUuid is : " + vcenterServerUuid);
        vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        // Returns the raw log bytes from the service unchanged. The info line adds the array
        // reference to the message, not its contents.
        byte[] jobLogs = backupRecoveryApiService.getSMSJobLogs(jobId, vscPluginURLResolver.getSessionId(vcenterServerUuid));
        _logger.info("Return the bytes array : " + jobLogs);
        return jobLogs;
    }

    @Override
    public ProtectionGroup getProtecionGroupById(String vcenterServerUuid, String protectionGroupId) throws ApiException {
        _logger.info("In getProtecionGroupById() CurrentServerGUID is : " + vcenterServerUuid);
        vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        // Forwards to the service's getProtectionGroupById with the id and the session id for this
        // uuid.
        return backupRecoveryApiService.getProtectionGroupById(protectionGroupId, vscPluginURLResolver.getSessionId(vcenterServerUuid));
    }

    @Override
    public PrivilegeValidationResponse hasPrivilegeOnEntities(String vcenterServerUuid, List<String> morefs, String privilegeId) throws PrivilegeException, ApiException {
        _logger.debug("Inside hasPrivilegeOnEntities vcenterServerUuid " + vcenterServerUuid + " ,privilegeId is " + privilegeId);
        vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        // Besides ApiException, this can throw PrivilegeException from the service, and neither is
        // caught here. The morefs list is passed without copying.
        return backupRecoveryApiService.hasPrivilegeOnEntities(vscPluginURLResolver.getSessionId(vcenterServerUuid), morefs, privilegeId);
    }

    @Override
    public boolean hasPrivilegeCheckOnRootFolder(String vcenterServerUuid, String checkForPrivilege) throws ApiException {
        _logger.info("In hasPrivilegeCheckOnRootFolder, vcenterServerUuid is : " + vcenterServerUuid);
        vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        // The session id comes first, then the privilege name to check, and the service's boolean
        // is returned as is.
        return backupRecoveryApiService.hasPrivilegeCheckOnRootFolder(vscPluginURLResolver.getSessionId(vcenterServerUuid), checkForPrivilege);
    }

    @Override
    public boolean isResourceGroupCreated(String vcenterServerUuid) throws ApiException {
        _logger.info("In isResourceGroupCreated, vcenterServerUuid is : " + vcenterServerUuid);
        vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        // The service answers without any session id. The uuid only sets the GUID.
        return backupRecoveryApiService.isResourceGroupCreated();
    }

    @Override
    public JobStatusCountResult getJobStatusCounts(int numberOfDays, int timeZoneOffset, boolean forceUpdate, String vcenterServerUuid, String jobType) throws ApiException {
        _logger.debug("BackupRecoveryApiServiceImpl getJobStatusCounts, vcenterServerUuid is : " + vcenterServerUuid);
        vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        // numberOfDays, timeZoneOffset, forceUpdate and jobType are passed as given, with no range
        // check and no session id.
        return backupRecoveryApiService.getJobStatusCounts(numberOfDays, timeZoneOffset, forceUpdate, jobType);
    }

    @Override
    public DashboardConfiguration getDashboardConfiguration(String vcenterServerUuid) throws ApiException {
        _logger.debug("BackupRecoveryApiServiceImpl getDashboardConfiguration, vcenterServerUuid is : " + vcenterServerUuid);
        vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        // The session id for this uuid is the only argument.
        return backupRecoveryApiService.getDashboardConfiguration(vscPluginURLResolver.getSessionId(vcenterServerUuid));
    }

    @Override
    public List<String> getProtectedVMList(String vcenterServerUuid, int numberOfDays) throws ApiException {
        _logger.debug("BackupRecoveryApiServiceImpl getProtectedVMList, vcenterServerUuid is : " + vcenterServerUuid);
        vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        // numberOfDays is forwarded without a session id or range check.
        return backupRecoveryApiService.getProtectedVMList(numberOfDays);
    }

    @Override
    public ProtectionSummary getProtectionSummary(String vcenterServerUuid, int numberOfDays, String resourceType) throws ApiException {
        _logger.debug("BackupRecoveryApiServiceImpl getProtectionSummary, vcenterServerUuid is : " + vcenterServerUuid);
        vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        // The session id comes first, followed by numberOfDays and resourceType.
        return backupRecoveryApiService.getProtectionSummary(vscPluginURLResolver.getSessionId(vcenterServerUuid), numberOfDays, resourceType);
    }

    @Override
    public List<ProxyVM> getProxyVM(String vcenterServerUuid, String vmUuid) throws ApiException {
        _logger.debug("BackupRecoveryApiServiceImpl getProxyVM, vcenterServerUuid is : " + vcenterServerUuid);
        vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        // vmUuid is forwarded with the session id for this uuid, and the service's list is
        // returned unchanged.
        return backupRecoveryApiService.getProxyVM(vmUuid, vscPluginURLResolver.getSessionId(vcenterServerUuid));
    }

    @Override
    public List<Auth> getRunAsAccount(String vcenterServerUuid, String runAsName) throws ApiException {
        _logger.debug("BackupRecoveryApiServiceImpl getRunAsAccount, vcenterServerUuid is : " + vcenterServerUuid);
        vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        // runAsName is forwarded alone, with no session id.
        return backupRecoveryApiService.getRunAsAccount(runAsName);
    }

    @Override
    public List<BackupReport> createBackupReport(String vcenterServerUuid, String status, Date startTime, Date endTime, String resourceGroupName,
            String policyName) throws ApiException {
        vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        // Writes no log line. The five report filters are passed through unchanged, and no session
        // id is sent.
        return backupRecoveryApiService.createBackupReport(status, startTime, endTime, resourceGroupName, policyName);
    }

    @Override
    public List<SFRSession> getSFRSessionList(String vcenterServerUuid) throws ApiException {
        _logger.debug("BackupRecoveryApiServiceImpl getSFRSessionList, vcenterServerUuid is : " + vcenterServerUuid);
        vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        // The session id for this uuid is the only argument.
        return backupRecoveryApiService.getSFRSessionList(vscPluginURLResolver.getSessionId(vcenterServerUuid));
    }

    @Override
    public void updateSFRSession(String vcenterServerUuid, SFRSession sfrSession) throws ApiException {
        _logger.debug("BackupRecoveryApiServiceImpl updateSFRSession, vcenterServerUuid is : " + vcenterServerUuid);
        vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        // Returns nothing, so a failure can only reach the caller as an exception. No session id
        // is sent.
        backupRecoveryApiService.updateSFRSession(sfrSession);
    }

    @Override
    public ProtectionSummaryReport createProtectionReport(String vcenterServerUuid, Date startTime, Date endTime, String vmUuid,
            String resourceStatus, String resourceType) throws ApiException {
        _logger.debug("BackupRecoveryApiServiceImpl createProtectionReport, vcenterServerUuid is : " + vcenterServerUuid);
        vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        // The five report filters are passed through unchanged, and no session id is sent.
        return backupRecoveryApiService.createProtectionReport(startTime, endTime, vmUuid, resourceStatus, resourceType);
    }

    @Override
    public ConcurrentHashMap<String, List<VirtualMachine>> getProtectedUnprotectedVMs(String vcenterServerUuid) throws ApiException {
        _logger.debug("BackupRecoveryApiServiceImpl getProtectedUnprotectedVMs, vcenterServerUuid is : " + vcenterServerUuid);
        vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        // Here the uuid is both set as the GUID and passed to the service. The ConcurrentHashMap
        // is returned as the service gives it.
        return backupRecoveryApiService.getProtectedUnprotectedVMs(vcenterServerUuid);
    }

    @Override
    public ConcurrentHashMap<String, Integer> getNumberOfProtectedUnprotectedVMs(String vcenterServerUuid) throws ApiException {
        _logger.debug("BackupRecoveryApiServiceImpl getNumberOfProtectedUnprotectedVMs, vcenterServerUuid is : " + vcenterServerUuid);
        vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        // Same pattern as the call above: the uuid is set and also passed, and the map of counts
        // is returned unchanged.
        return backupRecoveryApiService.getNumberOfProtectedUnprotectedVMs(vcenterServerUuid);
    }

    @Override
    public String getDashboardProtectedVMCountInterval(String vcenterServerUuid) throws ApiException {
        _logger.debug("BackupRecoveryApiServiceImpl getDashboardProtectedVMCountInterval, vcenterServerUuid is : " + vcenterServerUuid);
        vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        // The uuid is passed to the service as well as set as the GUID.
        return backupRecoveryApiService.getDashboardProtectedVMCountInterval(vcenterServerUuid);
    }

    @Override
    public boolean checkIfRGNameExists(String vcenterServerUuid, String id, String name) throws ApiException {

        _logger.info("In checkIfRGNameExists, vcenterServerUuid is : " + vcenterServerUuid);
        vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        // id and name go to the service together with the session id, and its boolean is returned
        // unchanged.
        return backupRecoveryApiService.checkIfRGNameExists(id, name, vscPluginURLResolver.getSessionId(vcenterServerUuid));
    }

    @Override
    public StorageGraph getStorageGraph(String vcenterServerUuid, int days) throws ApiException {
        _logger.debug("BackupRecoveryApiServiceImpl StorageGraph, vcenterServerUuid is : " + vcenterServerUuid);
        vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        // The session id comes first, then days, with no range check.
        return backupRecoveryApiService.getStorageGraph(vscPluginURLResolver.getSessionId(vcenterServerUuid), days);
    }

    @Override
    public String getDashboardStorageGraphInterval(String vcenterServerUuid) throws ApiException {
        _logger.debug("BackupRecoveryApiServiceImpl getDashboardStorageGraphInterval, vcenterServerUuid is : " + vcenterServerUuid);
        vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        // The uuid is passed to the service as well as set as the GUID.
        return backupRecoveryApiService.getDashboardStorageGraphInterval(vcenterServerUuid);
    }

    @Override
    public ProductDetails getProductDetails(String vcenterServerUuid) throws ApiException {
        _logger.debug("BackupRecoveryApiServiceImpl getProductDetails, vcenterServerUuid is : " + vcenterServerUuid);
       vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
       // The uuid is passed to the service as well as set as the GUID, and the details come back
       // unchanged.
       return backupRecoveryApiService.getProductDetails(vcenterServerUuid);
    }

    /**
     * This configuration lookup is keyed only by key: when the thread's current vCenter is not one of
     * the user's session, it goes to the SCV server of the session's first vCenter.
     */
    @Override
    public Configuration getConfiguration(String key) throws ApiException {
        _logger.info("In getConfiguration, key is : " + key);
        // The stored GUID is kept when it already maps to an SCV address. Otherwise the first
        // association's vCenter uuid is used, and it stays set for later calls that do not set
        // their own GUID.
        if (vscPluginURLResolver.getVSCAddress(vscPluginURLResolver.getCurrentServerGUID()) == null) {
            vscPluginURLResolver.setCurrentServerGUID(vscPluginURLResolver.getVCenterToVscAssociations().get(0).getVcenterUuid());
        }
        return backupRecoveryApiService.getConfiguration(key);
    }

    @Override
    public List<HostInfo> getHostListFromVcenterServer(String vcenterServerUuid, String vcenterHostName, String vcenterPort) throws ApiException {
        vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        _logger.info("In getHostListFromVcenterServer API, vcenterHostName is : " + vcenterHostName);
        _logger.info("In getHostListFromVcenterServer API, vcenterServerUuid is : " + vcenterServerUuid);
        // The host name and port go to the service, and the uuid only sets the GUID. The whole
        // host list is written to the info log.
        List<HostInfo>  hostList = backupRecoveryApiService.getHostListFromVcenterServer(vcenterHostName, vcenterPort);
        _logger.info("In getHostListFromVcenterServer API, hostList is : " + hostList);
        return hostList;
    }

    @Override
	public List<DatastoreInfo> getDataStoresFromSelectedVcenterAndEsxHost(String vcenterServerUuid, String vcenterHostName, String vcenterPort, String hostMoref) throws ApiException {
    	vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        _logger.info("In getDataStoresFromSelectedVcenterAndEsxHost API, vcenterServerUuid is : " + vcenterServerUuid);
        _logger.info("In getDataStoresFromSelectedVcenterAndEsxHost API, HostMoref is : " + hostMoref);
		// hostMoref, together with the vCenter host name and port, is forwarded to the service. No
		// session id is sent.
		return backupRecoveryApiService.getDataStoresFromSelectedVcenterAndEsxHost(vcenterHostName, vcenterPort, hostMoref);
	}

    @Override
	public List<String> getNetworkFromSelectedVcenterAndEsxHost(String vcenterServerUuid, String vcenterHostName, String vcenterPort, String hostMoref) throws ApiException {
    	vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        _logger.info("In getNetworkFromSelectedVcenterAndEsxHost API, vcenterServerUuid is : " + vcenterServerUuid);
        _logger.info("In getNetworkFromSelectedVcenterAndEsxHost API, HostMoref is : " + hostMoref);
		// Takes the same inputs as the datastore lookup above and returns network names as plain
		// strings. No session id is sent.
		return backupRecoveryApiService.getNetworkFromSelectedVcenterAndEsxHost(vcenterHostName, vcenterPort, hostMoref);
	}

}
