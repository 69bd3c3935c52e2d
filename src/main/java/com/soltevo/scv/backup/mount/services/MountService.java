/*
 * Declares the operations behind mounting backups. They list hosts and backups for a vCenter, look
 * up the datastore locators of a backup, mount a backup on a host, attach backed-up disks to a VM,
 * and resolve entities and backups by moref, id or URI. Every method may throw ApiException.
 */
package com.soltevo.scv.backup.mount.services;

import com.soltevo.nvpf.api.model.ApiException;
import com.soltevo.nvpf.api.model.backup.Backup;
import com.soltevo.nvpf.api.model.backup.BackupListResult;
import com.soltevo.nvpf.api.model.backup.BackupLocations;
import com.soltevo.nvpf.api.model.backup.BackupRequestFilter;
import com.soltevo.nvpf.api.model.backup.Entity;
import com.soltevo.nvpf.api.model.host.Host;

import java.net.URI;
import java.util.List;

/**
 * Interface for Mount service layer.
 */
public interface MountService {
    
    /**
     * The datastore moref and the vmInfoRequired flag go to the fetcher unchanged, so any host
     * filtering happens there.
     */
    List<Host> getHostList(String vCenterUuid, String datastoreMoref, boolean vmInfoRequired) throws ApiException;
       
    /**
     * The filter narrows which backups of the object identified by moref are returned, and the
     * result also carries a total count.
     */
    BackupListResult getBackupList(String vcenterServerUuid,String moref, BackupRequestFilter filter) throws ApiException;
    
    List<BackupLocations> getDatastoreBackupLocators(String vCenterUuid, String backupId, String vmUuid) throws ApiException;
    
    /**
     * The locators here are of the same type that getDatastoreBackupLocators returns, but passed
     * as an array rather than a list.
     */
    void mountBackups (String vCenterUuid, String backupId, String[] datastoreNames, String hostName, BackupLocations[] locatorObjects) throws ApiException;
    
    Entity getEntityByMoref (String moref, String vCenterUuid) throws ApiException;
    
    Backup getBackupById (String vCenterUuid, String backupId) throws ApiException; 
    
    void attachVmdksToVM(String backupId, String vmInstanceUuid,List<String> diskPathList, List<BackupLocations> backupLocators, String vcenterServerUuid) throws ApiException;
    
    Backup getBackupObjectByUri(URI backupUri) throws ApiException;
}
