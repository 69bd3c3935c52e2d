/*
 * Declares the single file restore operations: browsing guest files in a restore session,
 * attaching backed-up disks to a guest, managing restore sessions, proxy VMs and run-as accounts,
 * validating guest credentials and restore locations, and restoring files. Every method can throw
 * ApiException, and most take the vCenter server identifier as their first argument.
 */
package com.soltevo.scv.sfr.services;

import com.soltevo.nvpf.api.model.ApiException;
import com.soltevo.nvpf.api.model.backup.BackupLocations;
import com.soltevo.nvpf.api.model.backup.configuration.Auth;
import com.soltevo.nvpf.api.model.backup.configuration.EmailConfiguration;
import com.soltevo.nvpf.api.model.backup.configuration.ProxyVM;
import com.soltevo.nvpf.api.model.guestsystem.GuestFile;
import com.soltevo.nvpf.api.model.guestsystem.SFRSession;

import java.util.List;

public interface SingleFileRestoreService {
    /**
     * The sfrSession argument is the session identifier, which the implementation names
     * sfrSessionId; startIndex and pattern are passed through without being checked.
     */
    List<GuestFile> browseFiles(String vCenterServerUuid, String sfrSession, String diskPath, String parentDirectory, int startIndex, String pattern)
            throws ApiException;
    /**
     * manualFileSelection is a primitive and so can never be null, unlike the Boolean flags on
     * restoreFiles.
     */
    String attachVmdksToGuestSystem(String vCenterServerUuid, String backupId, String sourceVMInstanceUuid, String proxyVMInstanceUuid, String runAs, String diskPath,
            BackupLocations backupLocator, EmailConfiguration emailConfiguration, boolean manualFileSelection) throws ApiException;
    List<SFRSession> getSFRSessionList(String vCenterServerUuid) throws ApiException;
    void updateSFRSession(String vcenterServerUuid, SFRSession sfrSessionDTO) throws ApiException;
    void extendSfrSession(String vcenterServerUuid, String sfrSessionId) throws ApiException;
    void endSfrSession(String vcenterServerUuid, String sfrSessionId) throws ApiException;
    void validateGuestCredentials(String vcenterServerUuid, String runAsName, String vmInstanceUuid) throws ApiException;
    /**
     * Unlike the other methods, the vCenter identifier comes last here, after the user name,
     * password and VM instance id; since all four are Strings, the compiler cannot catch arguments
     * given in the wrong order.
     */
    void validateGuestCredential(String userName, String password, String vmInstanceUuid, String vcenterServerUuid) throws ApiException;
    String checkGuestOS(String vcenterServerUuid, String moref) throws ApiException;
    List<ProxyVM> getProxyVM(String vcenterServerUuid, String vmInstanceUuid) throws ApiException;
    void createProxyVM(String vcenterServerUuid, ProxyVM proxyVM) throws ApiException;
    void modifyProxyVM(String vcenterServerUuid, ProxyVM proxyVM) throws ApiException;
    void deleteProxyVM(String vcenterServerUuid, final String vmInstanceUuid) throws ApiException;
    List<Auth> getRunAsAccount(String serverGUID, String guestCredName) throws ApiException;
    void createRunAsAccount(String serverGUID, Auth auth) throws ApiException;
    void modifyRunAsAccount(String serverGUID, Auth auth) throws ApiException;
    void deleteRunAsAccount(String serverGuid, final String guestCredName) throws ApiException;
    /**
     * overWriteFiles and disconnectSessionOnRestore are boxed Booleans and may therefore be null.
     */
    void restoreFiles(String vCenterServerUuid, String sfrSessionId, List<GuestFile> files,
            String fileRestoreLocation, String username, String password, Boolean overWriteFiles, Boolean disconnectSessionOnRestore) throws ApiException;
    void validateRestoreLocation(String vCenterServerUuid, String sfrSessionId, String fileRestoreLocation, String username, String password) throws ApiException;
}
