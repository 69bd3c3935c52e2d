/*
 * Declares the read-side queries of the backup and recovery layer: backup jobs, backups, policies,
 * protection groups, inventory (datacenters, hosts, datastores, virtual machines), storage
 * systems, configuration, reports and dashboard figures. Most methods take a vCenter id as the
 * first argument, and every method declares ApiException as its failure path;
 * hasPrivilegeOnEntities also declares PrivilegeException. Some results are typed to feed other
 * calls. BackupLocations from getDatastoreBackupLocators is a parameter type of
 * attachVmdksToGuestSystem here and of several BackupRecoveryUpdater methods. getSessionId returns
 * a String of the same type as the sessionId parameter of getEntityByMoref and
 * getEntitiesByMorefs.
 */
package com.soltevo.scv.backup;

import com.soltevo.nvpf.api.model.ApiException;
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

import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Some methods carry an explicit public modifier and others omit it; in an interface both forms
 * declare public abstract methods, so the difference has no effect.
 */
public interface BackupRecoveryFetcher {

	/**
	 * Takes no moref, unlike getBackupJobListByMoref below, so requestQuery and the boolean flag
	 * are the only narrowing inputs besides the vCenter id.
	 */
	public List<BackupJob> getBackupJobList(String vCenterId, RequestQuery requestQuery, boolean includeAegisJobs) throws ApiException;

	public List<BackupJob> getBackupJobListByMoref(String vCenterId, String moref, RequestQuery query) throws ApiException;

	/**
	 * Overloaded: this form returns a plain List, while the four-argument form adds a
	 * BackupRequestFilter and returns a BackupListResult wrapper instead.
	 */
	public List<Backup> getBackupList(String vCenterId, String moref, RequestQuery query) throws ApiException;

	public BackupListResult getBackupList(String vCenterId, String moref, BackupRequestFilter filter, RequestQuery query)
			throws ApiException;

	public List<Datacenter> getDatacenterList(String vCenterId) throws ApiException;

	/**
	 * Takes a whole Datastore model object rather than a moref string, as
	 * getVirtualMachineListFromHost does with Host.
	 */
	public List<VirtualMachine> getVirtualMachineList(String vCenterId, Datastore datastore) throws ApiException;

	public List<VirtualMachine> getVirtualMachineListFromHost(String vCenterId, Host host) throws ApiException;

	List<VirtualMachine> searchVirtualMachinesByName(String vCenterId, String name) throws ApiException;

	Backup getBackupById(String vCenterId, String backupId) throws ApiException;

	/**
	 * Takes no vCenter id. The same holds for getBackupCount, getPolicyById, getEntityByMoref,
	 * getEntitiesByMorefs and getConfiguration, so the id alone must identify the job.
	 */
	BackupJob getBackupJobById(String backupJobId) throws ApiException;

	List<Datastore> getSpanningDatastoreList(String vCenterId, boolean nextGenBased, String[] selectedEntities,
			boolean includeIndependentDisks) throws ApiException;

	GlobalConfiguration getGlobalConfiguration(String vCenterId) throws ApiException;

	RestoreInfo getRestoreInfo(String vCenterId, String entityUuid, String entityName, String backupId) throws ApiException;

	List<Entity> getListOfEntityMorefsFromBackup(String vCenterId, List<String> backupIds) throws ApiException;

	/**
	 * The backups list is typed List<Object>, so the compiler does not check what callers put in
	 * it.
	 */
	List<Entity> getListOfHostMorefsFromBackups(String vCenterId, List<Object> backups) throws ApiException;
	
	List<Entity> getMorefForEntities(String vCenterId, List<Entity> entities, boolean isSnapstarEntity) throws ApiException;

	/**
	 * Argument order is moref then vCenterId, the reverse of most methods here; both are String,
	 * so a swapped call compiles silently.
	 */
	int getBackupJobCount(String moref, String vCenterId) throws ApiException;

	/**
	 * Returns a primitive int, so there is no null result to check for.
	 */
	int getBackupCount(String moref) throws ApiException;
	
	SnapManagerConfiguration getRegisteredHost(String vCenterId) throws ApiException;

	BackupPolicy[] getPolicies(String vCenterId, RequestQuery query) throws ApiException;

	BackupPolicy getPolicyById(String policyId) throws ApiException;

	boolean isSnapStarCompatible(String vCenterId, String[] morefs) throws ApiException;
	
	/**
	 * Counterpart of isSnapStarCompatible. It returns ResourceDetails entries instead of one
	 * combined boolean for all the morefs.
	 */
	List<ResourceDetails> isEachSnapStarCompatible(String vCenterId, String[] morefs) throws ApiException;

	/**
	 * includeEntities and query both shape the returned groups; the boolean is a primitive, so it
	 * cannot be left unset.
	 */
	List<ProtectionGroup> getProtectionGroupsByMoref(String vCenterId, String moref, boolean includeEntities, RequestQuery query) throws ApiException;

	List<BackupLocations> getDatastoreBackupLocators(String vCenterId, String backupId, String vmUuid)
			throws ApiException;

	List<BackupLocations> getDatastoreBackupLocatorsForRestore(String vCenterId, String backupId, RestoreModel restoreModel)
			throws ApiException;

	List<Entity> getListOfHostMorefsFromDataStores(String vCenterId, List<String> dataStoreMoRefs)
			throws ApiException;

	List<String> getDetachableVmdksForVM(String vCenterId, String vmInstanceUuid) throws ApiException;

	/**
	 * Overloaded: both forms start with String, String, Date, Date. The second String is jobId
	 * here and groupId in the six-argument form, which also adds offset and limit and returns a
	 * list-result wrapper.
	 */
	List<BackupJobSummary> getBackupJobSummary(String vCenterId, String jobId, Date startTime, Date endTime)
			throws ApiException;

	BackupJobSummaryListResult getBackupJobSummary(String vCenterId, String groupId, Date startTime, Date endTime,
			int offset, int limit) throws ApiException;

	/**
	 * sfrSession, diskPath, parentDirectory and pattern are all Strings, so their positions must
	 * be kept exact; startIndex is the only int.
	 */
	List<GuestFile> browseFiles(String vCenterId, String sfrSession, String diskPath, String parentDirectory, int startIndex,
			String pattern) throws ApiException;

	StorageVirtualMachine[] getStorageSystems(String vCenterId, RequestQuery query) throws ApiException;

	/**
	 * The lookup key is passed as storageSystemName, although the method name says by id.
	 */
	StorageVirtualMachine getStorageSystemById(String vCenterId, String storageSystemName) throws ApiException;

	Entity getEntityByMoref(String entityMoref, String sessionId) throws ApiException;

	/**
	 * Argument order is entityMorefs then sessionId, the reverse of most methods here. A swapped call
	 * does not compile, because the first parameter is a List.
	 */
	List<Entity> getEntitiesByMorefs(List<String> entityMorefs, String sessionId) throws ApiException;

	List<Host> getHostList(String vCenterId, String datastoreMoref, boolean vmInfoRequired) throws ApiException;

	EmailConfiguration getEmailConfiguration(String vCenterId) throws ApiException;

	JobListContainer getJobs(JobQueryFilter jobQueryFilter, String vCenterId) throws ApiException;
	
	/**
	 * Several String parameters and two Date
	 * parameters share a type. A transposed argument compiles silently, so keep call sites in this
	 * order.
	 */
	JobListContainer getRestoreMountJobsReport(String jobId, int displayStart, int displayCount, String vCenterId, String statusValue, String typeValue, Date startTime, Date endTime, String keyword)
			throws ApiException;

	/**
	 * isVSCRegistered below returns a String rather than a boolean, getVscAddress returns a URL,
	 * and getSMSJobLogs returns raw bytes, so each caller must interpret its own result type.
	 */
	String getSMSVersion(String vCenterId) throws ApiException;

	String isVSCRegistered(String vCenterId) throws ApiException;

	Job getJobDetails(String vCenterId, String jobId) throws ApiException;

	URL getVscAddress(String vCenterId) throws ApiException;

	String getSessionId(String vCenterId) throws ApiException;

	/**
	 * jobId comes before vCenterId here, the reverse of getJobDetails; both are String, so a swap
	 * compiles.
	 */
	byte[] getSMSJobLogs(String jobId, String vCenterId) throws ApiException;

	ProtectionGroup getProtecionGroupById(String vCenterId, String groupId) throws ApiException;

	/**
	 * The only method in this interface that declares PrivilegeException alongside ApiException,
	 * so callers must handle or propagate both.
	 */
	PrivilegeValidationResponse hasPrivilegeOnEntities(String vcenterId, List<String> entityIds, String privilege) throws PrivilegeException, ApiException;

	public boolean hasPrivilegeCheckOnRootFolder(String vCenterId, String privilege) throws ApiException;

	boolean isResourceGroupCreated(String vCenterId) throws ApiException;

	/**
	 * numberOfDays and timeZoneOffset are adjacent ints and transposing them compiles silently;
	 * vCenterId is fourth here, not first.
	 */
	JobStatusCountResult getJobStatusCounts(int numberOfDays, int timeZoneOffset, boolean forceUpdate, String vCenterId,
			String jobType) throws ApiException;

	DashboardConfiguration getDashboardConfiguration(String vCenterId) throws ApiException;

	List<String> getProtectedVMList(String vCenterId, int numberOfDays) throws ApiException;

	ProtectionSummary getProtectionSummary(String vCenterId, int numberOfDays, String resourceType) throws ApiException;

	/**
	 * Returns a String and takes manualFileSelection as the last flag. Because most parameters here are String,
	 * keep argument order exact.
	 */
	public String attachVmdksToGuestSystem(String vCenterId, String backupId, String sourceVMInstanceUuid, String proxyVMInstanceUuid,
			String runAs, String diskPath, BackupLocations backupLocator, EmailConfiguration emailConfiguration,
			boolean manualFileSelection) throws ApiException;

	List<SFRSession> getSFRSessionList(String vcenterId) throws ApiException;

	public void updateSFRSession(String vcenterId, SFRSession session) throws ApiException;

	List<ProxyVM> getProxyVM(String vcenterID, String vmUuid) throws ApiException;

	List<Auth> getRunAsAccount(String vcenterID, String runAsName) throws ApiException;

	List<BackupReport> createBackupReport(String vCenterId, String status, Date startTime, Date endTime, String resourceGroupName, String policyName)
			throws ApiException;

	ProtectionSummaryReport createProtectionReport(String vCenterId, Date startTime, Date endTime, String vmUuid, String resourceStatus, String resourceType)
			throws ApiException;
	
	/**
	 * Returns the concrete ConcurrentHashMap type rather than Map; ConcurrentHashMap rejects null
	 * keys and values, so implementations cannot store nulls in it.
	 */
	public ConcurrentHashMap<String, List<VirtualMachine>> getProtectedUnprotectedVMs(String vCenterId)
			throws ApiException;
	
	public ConcurrentHashMap<String, Integer> getNumberOfProtectedUnprotectedVMs(String vCenterId) throws ApiException;
	
	public String getDashboardProtectedVMCountInterval(String vCenterId) throws ApiException;
	
	public boolean checkIfRGNameExists(String vCenterId, String id, String name) throws ApiException;

	/**
	 * days is an int window like numberOfDays in getProtectedVMList and getProtectionSummary.
	 */
	StorageGraph getStorageGraph(String vCenterId, int days) throws ApiException;
	
	public String getDashboardStorageGraphInterval(String vCenterId) throws ApiException;
	
	public ProductDetails getProductDetails(String vCenterId) throws ApiException;
	
	/**
	 * Looks up a configuration by key alone, with no vCenter id.
	 */
	public Configuration getConfiguration(String key) throws ApiException;
    
    /**
     * final on interface method parameters does not bind implementations, which may declare them
     * without it. vcenterPort is a String, not a number.
     */
    public List<HostInfo> getHostListFromVcenterServer(final String vCenterId, final String vcenterHostName, final String vcenterPort) throws ApiException;
    
    /**
     * Four String parameters in a row; hostMoref comes last and is the only one naming the ESX
     * host.
     */
    public List<DatastoreInfo> getDataStoresFromSelectedVcenterAndEsxHost(final String vCenterId, final String vcenterHostName, final String vcenterPort, final String hostMoref) throws ApiException;
    
    public List<String> getNetworkFromSelectedVcenterAndEsxHost(final String vCenterId, final String vcenterHostName, final String vcenterPort, final String hostMoref) throws ApiException;
}
