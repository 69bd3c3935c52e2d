// Stand-in for the SCV server API library (see the class comment).
package com.soltevo.nvpf.api.model;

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

import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for the SCV server API library type of the same name: the members the plug-in calls. */
public interface BackupRecoveryApiService {

    // Queries (called by RemoteBackupRecoveryFetcher)

    List<BackupJob> getBackupJobList(RequestQuery requestQuery, boolean includeAegisJobs, boolean nextGenBased,
            String sessionId) throws ApiException;

    List<BackupJob> getBackupJobListByMoref(String moref, RequestQuery requestQuery, String sessionId)
            throws ApiException;

    List<Backup> getBackupList(String moref, RequestQuery requestQuery, String sessionId) throws ApiException;

    BackupListResult getBackupList(String moref, BackupRequestFilter filter, boolean nextGenBased, String sessionId,
            RequestQuery requestQuery) throws ApiException;

    List<Datacenter> getDatacenterList(String sessionId) throws ApiException;

    List<VirtualMachine> getVirtualMachineList(Datastore datastore, String sessionId) throws ApiException;

    List<VirtualMachine> getVirtualMachineListFromHost(Host host, String sessionId) throws ApiException;

    List<VirtualMachine> searchVirtualMachinesByName(String sessionId, String virtualMachineName) throws ApiException;

    Backup getBackupById(String backupId) throws ApiException;

    BackupJob getBackupJobById(String backupJobId) throws ApiException;

    List<Datastore> getSpanningDatastoreList(boolean nextGenBased, List<String> selectedEntities,
            boolean includeIndependentDisks, String sessionId) throws ApiException;

    GlobalConfiguration getGlobalConfiguration(String sessionId) throws ApiException;

    RestoreInfo getRestoreInfo(String entityUuid, String entityName, String backupId, String sessionId)
            throws ApiException;

    List<Entity> getListOfEntityMorefsFromBackup(List<String> backupNames, String sessionId) throws ApiException;

    List<Entity> getListOfHostMorefsFromBackups(List<String> backupNames) throws ApiException;

    List<Entity> getMorefForEntities(List<Entity> entities, boolean isSnapstarEntity, String sessionId)
            throws ApiException;

    int getBackupJobCount(String moref, String sessionId) throws ApiException;

    int getBackupCount(String moref) throws ApiException;

    SnapManagerConfiguration getRegisteredHost() throws ApiException;

    BackupPolicy[] getPolicies(RequestQuery requestQuery) throws ApiException;

    BackupPolicy getPolicyById(String policyId) throws ApiException;

    boolean isSnapStarCompatible(List<String> morefs, String sessionId) throws ApiException;

    List<ResourceDetails> isEachSnapStarCompatible(List<String> morefs, String sessionId) throws ApiException;

    List<ProtectionGroup> getProtectionGroupsByMoref(String moref, boolean includeEntities, RequestQuery requestQuery,
            String sessionId) throws ApiException;

    List<BackupLocations> getDatastoreBackupLocators(String backupId, String vmUuid, String sessionId)
            throws ApiException;

    List<BackupLocations> getDatastoreBackupLocatorsForRestore(String backupId, RestoreModel restoreModel,
            String sessionId) throws ApiException;

    List<Entity> getListOfHostMorefsFromDataStores(List<String> datastoreMorefs, String sessionId)
            throws ApiException;

    List<String> getDetachableVmdksForVM(String vmInstanceUuid, String sessionId) throws ApiException;

    List<BackupJobSummary> getBackupJobSummary(String backupJobId, Date startTime, Date endTime)
            throws ApiException;

    BackupJobSummaryListResult getBackupJobSummary(String backupJobId, Date startTime, Date endTime,
            int displayStart, int displayLength) throws ApiException;

    List<GuestFile> browseFiles(String sfrSession, String diskPath, String parentDirectory, String sessionId,
            int startIndex, String pattern) throws ApiException;

    String attachVmdksToGuestSystem(String sessionId, String backupId, String sourceVMInstanceUuid,
            String proxyVMInstanceUuid, String runAs, String diskPath, BackupLocations backupLocator,
            EmailConfiguration emailConfiguration, boolean manualFileSelection) throws ApiException;

    StorageVirtualMachine[] getStorageSystems(RequestQuery requestQuery) throws ApiException;

    StorageVirtualMachine getStorageSystemById(String storageSystemName) throws ApiException;

    Entity getEntityByMoref(String entityMoref, String sessionId) throws ApiException;

    List<Entity> getEntitiesByMorefs(List<String> entityMorefs, String sessionId) throws ApiException;

    List<Host> getHostList(String sessionId, String datastoreMoref, boolean vmInfoRequired) throws ApiException;

    EmailConfiguration getEmailConfiguration() throws ApiException;

    JobListContainer getJobs(JobQueryFilter filter, String sessionId) throws ApiException;

    JobListContainer getRestoreMountJobsReport(String jobId, int displayStart, int displayCount, String sessionId,
            String statusValue, String typeValue, Date startTime, Date endTime, String keyword) throws ApiException;

    Job getJobDetails(String jobId, String sessionId) throws ApiException;

    String getSMSVersion() throws ApiException;

    String isVSCRegistered(String sessionId) throws ApiException;

    byte[] getSMSJobLogs(String jobId, String sessionId) throws ApiException;

    ProtectionGroup getProtectionGroupById(String protectionGroupId, String sessionId) throws ApiException;

    PrivilegeValidationResponse hasPrivilegeOnEntities(String sessionId, List<String> morefs, String privilegeId)
            throws PrivilegeException, ApiException;

    boolean hasPrivilegeCheckOnRootFolder(String sessionId, String checkForPrivilege) throws ApiException;

    boolean isResourceGroupCreated() throws ApiException;

    JobStatusCountResult getJobStatusCounts(int numberOfDays, int timeZoneOffset, boolean forceUpdate,
            String jobType) throws ApiException;

    DashboardConfiguration getDashboardConfiguration(String sessionId) throws ApiException;

    List<String> getProtectedVMList(int numberOfDays) throws ApiException;

    ProtectionSummary getProtectionSummary(String sessionId, int numberOfDays, String resourceType)
            throws ApiException;

    List<ProxyVM> getProxyVM(String vmUuid, String sessionId) throws ApiException;

    List<Auth> getRunAsAccount(String runAsName) throws ApiException;

    List<BackupReport> createBackupReport(String status, Date startTime, Date endTime, String resourceGroupName,
            String policyName) throws ApiException;

    List<SFRSession> getSFRSessionList(String sessionId) throws ApiException;

    void updateSFRSession(SFRSession sfrSession) throws ApiException;

    ProtectionSummaryReport createProtectionReport(Date startTime, Date endTime, String vmUuid,
            String resourceStatus, String resourceType) throws ApiException;

    ConcurrentHashMap<String, List<VirtualMachine>> getProtectedUnprotectedVMs(String vcenterServerUuid)
            throws ApiException;

    ConcurrentHashMap<String, Integer> getNumberOfProtectedUnprotectedVMs(String vcenterServerUuid)
            throws ApiException;

    String getDashboardProtectedVMCountInterval(String vcenterServerUuid) throws ApiException;

    boolean checkIfRGNameExists(String id, String name, String sessionId) throws ApiException;

    StorageGraph getStorageGraph(String sessionId, int days) throws ApiException;

    String getDashboardStorageGraphInterval(String vcenterServerUuid) throws ApiException;

    ProductDetails getProductDetails(String vcenterServerUuid) throws ApiException;

    Configuration getConfiguration(String key) throws ApiException;

    List<HostInfo> getHostListFromVcenterServer(String vcenterHostName, String vcenterPort) throws ApiException;

    List<DatastoreInfo> getDataStoresFromSelectedVcenterAndEsxHost(String vcenterHostName, String vcenterPort,
            String hostMoref) throws ApiException;

    List<String> getNetworkFromSelectedVcenterAndEsxHost(String vcenterHostName, String vcenterPort,
            String hostMoref) throws ApiException;

    // Changes (called by RemoteBackupRecoveryUpdater)

    void deleteBackups(List<String> backupNames, String sessionId) throws ApiException;

    void renameBackup(String backupName, String newBackupName, String sessionId) throws ApiException;

    void deleteBackupJobs(List<String> jobIds, String sessionId) throws ApiException;

    void mountBackup(String backupId, List<String> datastoreNames, String hostName,
            List<BackupLocations> backupLocators, String sessionId) throws ApiException;

    void notificationTestMail(boolean nextGenBased, EmailConfiguration emailConfiguration, String sessionId)
            throws ApiException;

    void resumeProtectionGroups(List<String> protectionGroupIds, String sessionId) throws ApiException;

    void suspendProtectionGroups(List<String> protectionGroupIds, String sessionId) throws ApiException;

    void unmountClone(String datastoreUuid, String sessionId) throws ApiException;

    void unmountBackups(String[] backupIds, String[] datastoreUuids, String sessionId) throws ApiException;

    void updateGlobalConfiguration(GlobalConfiguration globalConfiguration, String sessionId) throws ApiException;

    void restore(RestoreModel restoreModel, List<BackupLocations> backupLocators, String sessionId)
            throws ApiException;

    void restoreVirtualDisk(RestoreModel restoreModel, List<BackupLocations> backupLocators, String sessionId)
            throws ApiException;

    void registerHost(SnapManagerConfiguration snapManagerConfiguration, String sessionId) throws ApiException;

    void createProtectionGroup(ProtectionGroup protectionGroup, String sessionId) throws ApiException;

    void createBackupNow(String configName, String policyName, String sessionId) throws ApiException;

    List<Datastore> getMountedDatastores(String backupId, String sessionId) throws ApiException;

    void updateProtectionGroup(ProtectionGroup protectionGroup, String sessionId) throws ApiException;

    void addPolicy(BackupPolicy backupPolicy, String sessionId) throws ApiException;

    void deletePolicy(String policyId, String policyName, String sessionId) throws ApiException;

    void updatePolicy(BackupPolicy backupPolicy, String sessionId) throws ApiException;

    void attachVmdksToVM(String backupId, String vmInstanceUuid, List<String> diskPathList,
            List<BackupLocations> backupLocators, String sessionId) throws ApiException;

    void detachVmdksFromVM(String vmInstanceUuid, List<String> diskUuidList, String sessionId) throws ApiException;

    void restoreFiles(String sessionId, String sfrSession, List<GuestFile> sourceFiles, String restoreLocation,
            String username, String password, Boolean forceWrite, Boolean disconnectSessionOnRestore)
            throws ApiException;

    String createSfrSession() throws ApiException;

    void endSfrSession(String sessionId, String sfrSessionId) throws ApiException;

    void extendSfrSession(String sessionId, String sfrSessionId) throws ApiException;

    void addEntityToProtectionGroup(String protectionGroupId, List<String> entityMorefList, String sessionId)
            throws ApiException;

    void setEmailConfiguration(EmailConfiguration emailConfiguration, String sessionId) throws ApiException;

    void createProxyVM(ProxyVM proxyVM, String sessionId) throws ApiException;

    void modifyProxyVM(ProxyVM proxyVM, String sessionId) throws ApiException;

    void deleteProxyVM(String vmUuid) throws ApiException;

    void createRunAsAccount(Auth auth) throws ApiException;

    void modifyRunAsAccount(Auth auth) throws ApiException;

    void deleteRunAsAccount(String runAsName) throws ApiException;

    String checkGuestOS(String sessionId, String moref) throws ApiException;

    void validateRestoreLocation(String sessionId, String sfrSession, String restoreLocation, String username,
            String password) throws ApiException;

    void validateGuestCredentials(String runAsName, String vmInstanceUuid, String sessionId) throws ApiException;

    void validateGuestCredential(String userName, String password, String vmInstanceUuid, String sessionId)
            throws ApiException;

    void setRecentSnapshotNaming(String sessionId, boolean recent) throws ApiException;

    // Called by RemoteVSCSystemFetcher

    String getVersion() throws ApiException;
}
