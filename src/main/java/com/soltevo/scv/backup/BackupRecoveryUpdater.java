/*
 * Declares the write-side operations: deleting and renaming backups, and suspending, resuming and
 * updating backup jobs. It also covers creating and changing protection groups and policies,
 * restore, mount and unmount, disk attach and detach, and file restore through sessions. It
 * manages proxy VMs, run-as accounts and email settings too. Every method declares ApiException
 * and most return void, so success is shown only by returning without throwing.
 * createProtectionGroup, addPolicy and updatePolicy return Object. The String from
 * createSfrSession has the same type as the session parameters of restoreFiles,
 * validateRestoreLocation, endSfrSession and extendSfrSession.
 */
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

public interface BackupRecoveryUpdater {

	/**
	 * Backups are identified by URI here, whereas BackupRecoveryFetcher identifies them by String
	 * ids.
	 */
	public void deleteBackups(String vCenterId, List<URI> selectedBackups) throws ApiException;

	void renameBackup(String vCenterId, URI selectedBackup, String newName) throws ApiException;

	void deleteBackupJobs(String vCenterId, List<String> selectedBackupJobs) throws ApiException;

	void notificationTestMail(String vCenterId, boolean nextGenBased, EmailConfiguration emailConfiguration) throws ApiException;

	/**
	 * suspendBackupJobs and resumeBackupJobs take arrays. updateBackupJobs takes a List, selects
	 * the direction with isResume, and puts vCenterId last.
	 */
	void suspendBackupJobs(String vCenterId, ProtectionGroup[] groups) throws ApiException;
	
	public void updateBackupJobs(List<ProtectionGroup> protectionGroups, boolean isResume, String vCenterId) throws ApiException;

	void resumeBackupJobs(String vCenterId, ProtectionGroup[] groups) throws ApiException;

	void updateGlobalConfiguration(String vCenterId, GlobalConfiguration globalConf) throws ApiException;

	/**
	 * restore and restoreVirtualDisk share an identical signature, so a call to the wrong one
	 * still compiles.
	 */
	void restore(String vCenterId, RestoreModel restoreModel, BackupLocations[] backupLocations) throws ApiException;

	void restoreVirtualDisk(String vCenterId, RestoreModel restoreModel, BackupLocations[] backupLocations) throws ApiException;
	
	void registerHost(String vCenterId, SnapManagerConfiguration snapManagerConfiguration) throws ApiException;

	/**
	 * Returns Object, so callers must cast the result; addPolicy and updatePolicy do the same.
	 */
	Object createProtectionGroup(String vCenterId, ProtectionGroup protectionGroup) throws ApiException;

	/**
	 * configName and policyName are both String; swapping them compiles.
	 */
	void createBackupNow(String vCenterId, String configName, String policyName) throws ApiException;

	/**
	 * datastoreNames is an array while hostName is a single String.
	 */
	void mountBackup(String vCenterId, String backupId, String[] datastoreNames, String hostName,
			BackupLocations[] backupLocators) throws ApiException;

	void unmountClone(String vCenterId, String datastoreUuid) throws ApiException;

	/**
	 * backupIds and datastoreUuids are separate String arrays. Nothing in the signature ties their lengths
	 * or positions together.
	 */
	void unmountBackups(String vCenterId, String[] backupIds, String[] datastoreUuids) throws ApiException;

	/**
	 * Returns data rather than void, the one list query in this interface.
	 */
	List<Datastore> getMountedDatastores(String vCenterId, String backupId) throws ApiException;

	void updateProtectionGroup(String vCenterId, ProtectionGroup protectionGroup) throws ApiException;

	Object addPolicy(String vCenterId, BackupPolicy policy) throws ApiException;

	/**
	 * Takes policyName together with policyId, so callers must supply both.
	 */
	void deletePolicy(String vCenterId, String policyId, String policyName) throws ApiException;

	Object updatePolicy(String vCenterId, BackupPolicy policy) throws ApiException;

	/**
	 * diskPathList and backupLocators are independent lists. Their pairing is left to caller
	 * and implementation.
	 */
	public void attachVmdksToVM(String vCenterId, String backupId, String vmInstanceUuid, List<String> diskPathList,
			List<BackupLocations> backupLocators) throws ApiException;

	void detachVmdksFromVM(String vCenterId, String vmInstanceUuid, String[] diskPaths) throws ApiException;

	/**
	 * forceWrite and disconnectSessionOnRestore are boxed Boolean, so null is a legal argument. Unboxing null in an
	 * implementation throws NullPointerException.
	 */
	void restoreFiles(String vCenterId, String sfrSession, List<GuestFile> sourceFiles, String restoreLocation, String username,
			String password, Boolean forceWrite, Boolean disconnectSessionOnRestore) throws ApiException;

	String createSfrSession(String vCenterId) throws ApiException;

	void endSfrSession(String vCenterId, String sfrSessionId) throws ApiException;

	void extendSfrSession(String vCenterId, String sfrSessionId) throws ApiException;

	String checkGuestOS(String vcenterId, String vmMoRef) throws ApiException;

	/**
	 * Takes no vCenter id and puts sessionId last, following getEntitiesByMorefs rather than the
	 * vCenter-first order.
	 */
	void addEntityToProtectionGroup(String protectionGroupId, List<String> entityMorefList, String sessionId)   throws ApiException;

	/**
	 * emailConfiguration comes first and vCenterId last, the reverse of notificationTestMail.
	 */
	void setEmailConfiguration(EmailConfiguration emailConfiguration, String vCenterId) throws ApiException;
	
	void createProxyVM(String vCenterId, ProxyVM proxyVm) throws ApiException;
	
	void modifyProxyVM(String vCenterId, ProxyVM proxyVm) throws ApiException;
	
	void deleteProxyVM(String vCenterId, String proxyVmId) throws ApiException;
	
	void createRunAsAccount(String vCenterId, Auth auth) throws ApiException;
	
	void modifyRunAsAccount(String vCenterId, Auth auth) throws ApiException;
	
	void deleteRunAsAccount(String vCenterId, String runAsName) throws ApiException;

	/**
	 * restoreLocation, username and password are adjacent Strings, so a transposed call compiles.
	 */
	void validateRestoreLocation(String vCenterId, String sfrSession, String restoreLocation, String username,
			String password) throws ApiException;

	/**
	 * Takes a runAsName. The singular validateGuestCredential below takes userName and password
	 * directly and puts vCenterId last.
	 */
	void validateGuestCredentials(String vCenterId, String runAsName, String vmInstanceUuid) throws ApiException;

	void validateGuestCredential(String userName, String password, String vmInstanceUuid,
			String vCenterId) throws ApiException;

	/**
	 * isEnabled is a primitive boolean, unlike the boxed flags of restoreFiles, so null cannot
	 * reach it.
	 */
	void setRecentSnapshotNaming(String vcenterId, boolean isEnabled) throws ApiException;
}
