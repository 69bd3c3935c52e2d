/*
 * Implements the single file restore service as a thin delegating layer: each method logs one info
 * line and hands its arguments unchanged to one of two collaborators, returning that
 * collaborator's result or letting its ApiException propagate. Browsing, disk attachment, session
 * listing and session update, and proxy VM and run-as lookups go to the fetcher. Ending and
 * extending sessions, proxy VM and run-as changes, file restore, the guest OS check and all
 * validation go to the updater. The class holds no state beyond the two collaborators, which are
 * set once in the constructor.
 */
package com.soltevo.scv.sfr.services;

import com.soltevo.nvpf.api.model.ApiException;
import com.soltevo.nvpf.api.model.backup.BackupLocations;
import com.soltevo.nvpf.api.model.backup.configuration.Auth;
import com.soltevo.nvpf.api.model.backup.configuration.EmailConfiguration;
import com.soltevo.nvpf.api.model.backup.configuration.ProxyVM;
import com.soltevo.nvpf.api.model.guestsystem.GuestFile;
import com.soltevo.nvpf.api.model.guestsystem.SFRSession;
import com.soltevo.scv.backup.BackupRecoveryFetcher;
import com.soltevo.scv.backup.BackupRecoveryUpdater;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SingleFileRestoreServiceImpl implements SingleFileRestoreService {

	private static final Log _logger = LogFactory.getLog(SingleFileRestoreServiceImpl.class);
	/**
	 * Receives session ending and extension, proxy VM and run-as account changes, file restore,
	 * the guest OS check and every validation call.
	 */
	private BackupRecoveryUpdater _backupRecoveryUpdater;
	/**
	 * Receives browsing, disk attachment, session listing and session update calls, plus proxy VM
	 * and run-as lookups.
	 */
	private BackupRecoveryFetcher _backupRecoveryFetcher;

	/**
	 * Neither collaborator is checked for null; a null argument surfaces only as a
	 * NullPointerException when the first method routed to it is called.
	 */
	public SingleFileRestoreServiceImpl(BackupRecoveryUpdater backupRecoveryUpdater, BackupRecoveryFetcher backupRecoveryFetcher) {
		this._backupRecoveryUpdater = backupRecoveryUpdater;
		this._backupRecoveryFetcher = backupRecoveryFetcher;
	}

	@Override
	public List<GuestFile> browseFiles(String vCenterServerUuid, String sfrSessionId, String diskPath, String parentDirectory, int startIndex, String pattern) throws ApiException {
		_logger.info("Inside SingleFileRestoreServiceImp browseFiles. ");
		// Arguments are passed on in the same order and unchanged, so paging by startIndex and
		// filtering by pattern are left entirely to the fetcher.
		return _backupRecoveryFetcher.browseFiles(vCenterServerUuid, sfrSessionId,diskPath, parentDirectory,startIndex,pattern );
	}

	@Override
	public String attachVmdksToGuestSystem(String vCenterServerUuid, String backupId, String sourceVMInstanceUuid,
			String proxyVMInstanceUuid, String runAs, String diskPath, BackupLocations backupLocations,
			EmailConfiguration emailConfig, boolean manualFileSelection) throws ApiException {
		_logger.info("Inside SingleFileRestoreServiceImp attachVmdksToGuestSystem. ");
		// The String from the fetcher is returned unchanged, and nothing here checks the ids or
		// the backup locations beforehand.
		return _backupRecoveryFetcher.attachVmdksToGuestSystem(vCenterServerUuid, backupId, sourceVMInstanceUuid, proxyVMInstanceUuid, runAs, diskPath, backupLocations, emailConfig, manualFileSelection);
	}

	@Override
	public List<SFRSession> getSFRSessionList(String vCenterServerUuid) throws ApiException {
		_logger.info("Inside SingleFileRestoreServiceImp getSFRSessionList.");
		return _backupRecoveryFetcher.getSFRSessionList(vCenterServerUuid);
	}

	@Override
	public void updateSFRSession(String vCenterServerUuid, SFRSession objSFRSession) throws ApiException {
		_logger.info("Inside SingleFileRestoreServiceImp updateSFRSession.");
		// Session updates are routed to the fetcher, while ending and extending a session go
		// through the updater, so a change to how sessions are handled has to cover both
		// collaborators.
		_backupRecoveryFetcher.updateSFRSession(vCenterServerUuid, objSFRSession);
	}

	@Override
	public void endSfrSession(String vCenterServerUuid, String sfrSessionId) throws ApiException {
		_logger.info("Inside endSfrSession. ");
		// Only the session id is needed; success is signalled by returning without an exception.
		_backupRecoveryUpdater.endSfrSession(vCenterServerUuid, sfrSessionId);

	}

	@Override
	public void extendSfrSession(String vCenterServerUuid, String sfrSessionId) throws ApiException {
		_logger.info("Inside extendSfrSession. ");
		_backupRecoveryUpdater.extendSfrSession(vCenterServerUuid, sfrSessionId);

	}

	@Override
	public List<ProxyVM> getProxyVM(String vcenterServerUuid, String vmInstanceUuid) throws ApiException {
		_logger.info("Inside SingleFileRestoreServiceImpl getProxyVM. ");
		return _backupRecoveryFetcher.getProxyVM(vcenterServerUuid, vmInstanceUuid);
	}

	@Override
	public void createProxyVM(String vcenterServerUuid, ProxyVM proxyVM) throws ApiException {
		_logger.info("Inside SingleFileRestoreServiceImpl createProxyVM. ");
		_backupRecoveryUpdater.createProxyVM(vcenterServerUuid, proxyVM);
	}

	@Override
	public void modifyProxyVM(String vcenterServerUuid, ProxyVM proxyVM) throws ApiException {
		_logger.info("Inside SingleFileRestoreServiceImpl modifyProxyVM. ");
		_backupRecoveryUpdater.modifyProxyVM(vcenterServerUuid, proxyVM);
	}

	@Override
	public void deleteProxyVM(String vcenterServerUuid, String vmInstanceUuid) throws ApiException {

		_logger.info("Inside SingleFileRestoreServiceImpl deleteProxyVM. ");
		_backupRecoveryUpdater.deleteProxyVM(vcenterServerUuid, vmInstanceUuid);

	}

	@Override
	public List<Auth> getRunAsAccount(String vcenterServerUuid, String runAsName) throws ApiException {
		_logger.info("Inside SingleFileRestoreServiceImpl getRunAsAccount. ");
		return _backupRecoveryFetcher.getRunAsAccount(vcenterServerUuid, runAsName);
	}

	@Override
	public void createRunAsAccount(String vcenterServerUuid, Auth objAuth) throws ApiException {
		_logger.info("Inside SingleFileRestoreServiceImpl createRunAsAccount. ");
		_backupRecoveryUpdater.createRunAsAccount(vcenterServerUuid, objAuth);
	}

	@Override
	public void modifyRunAsAccount(String vcenterServerUuid, Auth objAuth) throws ApiException {
		_logger.info("Inside SingleFileRestoreServiceImpl modifyRunAsAccount. ");
		_backupRecoveryUpdater.modifyRunAsAccount(vcenterServerUuid, objAuth);
	}

	@Override
	public void deleteRunAsAccount(String vcenterServerUuid, String runAsName) throws ApiException {
		_logger.info("Inside SingleFileRestoreServiceImpl deleteRunAsAccount. ");
		_backupRecoveryUpdater.deleteRunAsAccount(vcenterServerUuid, runAsName);

	}

	@Override
	public void restoreFiles(String vCenterServerUuid, String sfrSessionId, List<GuestFile> files, String fileRestoreLocation,
			String username, String password, Boolean overWriteFiles, Boolean disconnectSessionOnRestore) throws ApiException {
		_logger.info("Inside SingleFileRestoreServiceImpl restoreFiles");
		// Username and password are passed straight through and are not logged by this class; the
		// Boolean flags reach the updater as given, including null.
		_backupRecoveryUpdater.restoreFiles(vCenterServerUuid, sfrSessionId, files, fileRestoreLocation, username, password, overWriteFiles, disconnectSessionOnRestore);
	}

	@Override
	public String checkGuestOS(String vCenterServerGUID, String moref) throws ApiException {
		_logger.info("Inside SingleFileRestoreServiceImpl checkGuestOS");
		// Although it only returns a String about the guest, this call goes to the updater, not
		// the fetcher.
		return _backupRecoveryUpdater.checkGuestOS(vCenterServerGUID, moref);
	}

	@Override
	public void validateRestoreLocation(String vCenterServerUuid, String sfrSessionId, String fileRestoreLocation,
			String username, String password) throws ApiException {
		_logger.info("Inside SingleFileRestoreServiceImpl validateRestoreLocation");
		// Because the method returns nothing, an invalid location can only be reported as an
		// exception from the updater.
		_backupRecoveryUpdater.validateRestoreLocation(vCenterServerUuid, sfrSessionId, fileRestoreLocation, username, password);

	}

	@Override
	public void validateGuestCredentials(String vCenterServerGUID, String runAsName, String vmInstanceUuid) throws ApiException {
		_logger.info("Inside SingleFileRestoreServiceImpl validateGuestCredentials");
		// Credentials are identified here by a run-as name, whereas validateGuestCredential below
		// takes a raw user name and password.
		_backupRecoveryUpdater.validateGuestCredentials(vCenterServerGUID, runAsName, vmInstanceUuid);
	}

	@Override
	public void validateGuestCredential(String userName, String password, String vmInstanceUuid, String vcenterServerUuid) throws ApiException {
		_logger.info("Inside SingleFileRestoreServiceImpl validateGuestCredentials");
		// The vCenter id is the last parameter here, and it is forwarded in that same last
		// position.
		_backupRecoveryUpdater.validateGuestCredential(userName, password, vmInstanceUuid, vcenterServerUuid);
	}

}
