package com.soltevo.scv.backup;

import com.soltevo.nvpf.api.model.ApiException;
import com.soltevo.nvpf.api.model.backup.BackupLocations;
import com.soltevo.nvpf.api.model.backup.BackupPolicy;
import com.soltevo.nvpf.api.model.backup.ProtectionGroup;
import com.soltevo.nvpf.api.model.backup.RestoreModel;
import com.soltevo.nvpf.api.model.backup.configuration.Auth;
import com.soltevo.nvpf.api.model.backup.configuration.EmailConfiguration;
import com.soltevo.nvpf.api.model.backup.configuration.GlobalConfiguration;
import com.soltevo.nvpf.api.model.backup.configuration.ProxyVM;
import com.soltevo.nvpf.api.model.backup.configuration.SnapManagerConfiguration;
import com.soltevo.nvpf.api.model.datastore.Datastore;
import com.soltevo.nvpf.api.model.guestsystem.GuestFile;

import java.net.URI;
import java.util.List;

/**
 * Write-side counterpart of BackupRecoveryFetcher. Every operation declares the checked
 * ApiException, so callers must handle or propagate it.
 */
public interface BackupRecoveryUpdater {

	/**
	 * Backups are selected by URI here, but deleteBackupJobs takes plain String ids.
	 */
	public void deleteBackups(String vCenterId, List<URI> selectedBackups) throws ApiException;

	void renameBackup(String vCenterId, URI selectedBackup, String newName) throws ApiException;

	void deleteBackupJobs(String vCenterId, List<String> selectedBackupJobs) throws ApiException;

	void notificationTestMail(String ipAddress, boolean isVSC, EmailConfiguration emailconfiguration) throws ApiException;

	void suspendBackupJobs(String vCenterId, ProtectionGroup[] groups) throws ApiException;
	
	public void updateBackupJobs(List<ProtectionGroup> protectionGroups, boolean propagate, String vCenterId) throws ApiException;

	void resumeBackupJobs(String vCenterId, ProtectionGroup[] groups) throws ApiException;

	void updateGlobalConfiguration(String hostId, GlobalConfiguration globalConf) throws ApiException;

	void restore(String vCenterId, RestoreModel restoreModel, BackupLocations[] backupLocations) throws ApiException;

	void restoreVirtualDisk(String vCenterId, RestoreModel restoreModel, BackupLocations[] backupLocations) throws ApiException;
	
	void registerHost(String uri, SnapManagerConfiguration hostDo) throws ApiException;

	/**
	 * Returns Object, so callers must cast the result themselves, and the compiler cannot check
	 * that cast. The same applies to addPolicy and updatePolicy.
	 */
	Object createProtectionGroup(String vCenterId, ProtectionGroup protectionGroup) throws ApiException;

	void createBackupNow(String vCenterId, String protectionGroupId, String backupName) throws ApiException;

	void mountBackup(String vCenterId, String backupId, String[] targetMoref, String path,
			BackupLocations[] backupLocations) throws ApiException;

	void unmountClone(String vCenterId, String backupId) throws ApiException;

	/**
	 * backupIds and moRefs are separate String arrays. Nothing in the signature ties their lengths
	 * or positions together.
	 */
	void unmountBackups(String vCenterId, String[] backupIds, String[] moRefs) throws ApiException;

	List<Datastore> getMountedDatastores(String vCenterId, String entityMoRefType) throws ApiException;

	void updateProtectionGroup(String vCenterId, ProtectionGroup restorePointHostDO) throws ApiException;

	Object addPolicy(String vCenterId, BackupPolicy policy) throws ApiException;

	/**
	 * Takes lockId together with policyId, so callers must supply both.
	 */
	void deletePolicy(String vCenterId, String policyId, String lockId) throws ApiException;

	Object updatePolicy(String vCenterId, BackupPolicy policy) throws ApiException;

	/**
	 * controllerOrder and backupLocations are independent lists. Their pairing is left to caller
	 * and implementation.
	 */
	public void attachVmdksToVM(String vCenterId, String vmMoref, String sessionId, List<String> controllerOrder,
			List<BackupLocations> backupLocations) throws ApiException;

	void detachVmdksFromVM(String vCenterId, String vmMoref, String[] attachedMoRefs) throws ApiException;

	/**
	 * recursive and dryRun are boxed Boolean, so null is a legal argument. Unboxing null in an
	 * implementation throws NullPointerException.
	 */
	void restoreFiles(String vCenterId, String backupId, List<GuestFile> paths, String sessionId, String password,
			String patternMode, Boolean recursive, Boolean dryRun) throws ApiException;

	String createSfrSession(String sms_host_name) throws ApiException;

	void endSfrSession(String vCenterId, String sessionId) throws ApiException;

	void extendSfrSession(String vCenterId, String sessionId) throws ApiException;

	String checkGuestOS(String vcenterId, String vmMoRef) throws ApiException;

	void addEntityToProtectionGroup(String vcenterId, List<String> entityIds, String protectionGroupId)   throws ApiException;

	void setEmailConfiguration(EmailConfiguration emailConfiguration, String ipAddress) throws ApiException;
	
	void createProxyVM(String proxyVMDetails, ProxyVM proxyVm) throws ApiException;
	
	void modifyProxyVM(String proxyVMDetails, ProxyVM proxyVm) throws ApiException;
	
	void deleteProxyVM(String ipAddress, String proxyVmId) throws ApiException;
	
	void createRunAsAccount(String serverIp, Auth auth) throws ApiException;
	
	void modifyRunAsAccount(String serverIp, Auth auth) throws ApiException;
	
	void deleteRunAsAccount(String serverIp, String credentialId) throws ApiException;

	void validateRestoreLocation(String vCenterId, String backupId, String moref, String datastoreMoref,
			String restoreToLocation) throws ApiException;

	void validateGuestCredentials(String smsIpAddress, String vmMoRef, String sessionId) throws ApiException;

	void validateGuestCredential(String smsIPAddress, String vcenterId, String restoreToLocation,
			String credentialOperation) throws ApiException;

	void setRecentSnapshotNaming(String vcenterId, boolean isEnabled) throws ApiException;
}
