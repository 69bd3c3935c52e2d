/*
 * Declares the backup and restore operations. They list backups, build restore information, find
 * datastore locators for a restore, and restore whole VMs or single disks. They also fetch, delete
 * and rename backups by URI, resolve entity morefs, and list the hosts, datastores and networks of
 * a vCenter.
 */
package com.soltevo.scv.backup.services;

import com.soltevo.nvpf.api.model.ApiException;
import com.soltevo.nvpf.api.model.RequestQuery;
import com.soltevo.nvpf.api.model.backup.Backup;
import com.soltevo.nvpf.api.model.backup.BackupListResult;
import com.soltevo.nvpf.api.model.backup.BackupLocations;
import com.soltevo.nvpf.api.model.backup.BackupRequestFilter;
import com.soltevo.nvpf.api.model.backup.DatastoreInfo;
import com.soltevo.nvpf.api.model.backup.Entity;
import com.soltevo.nvpf.api.model.backup.HostInfo;
import com.soltevo.nvpf.api.model.backup.RestoreInfo;
import com.soltevo.nvpf.api.model.backup.RestoreModel;

import java.net.URI;
import java.util.List;

/**
 * Interface for the Backup Recovery service
 */
public interface BackupRecoveryService {
    
    /**
     * The request query is an extra argument beside the filter, and the implementation stamps each
     * returned backup with the vCenter uuid.
     */
    BackupListResult getBackupList(String vCenterUuid, String moref, BackupRequestFilter filter, RequestQuery requestQuery) throws Exception;
    
    /**
     * entityName is used only when the entity cannot be found by its moref.
     */
    RestoreInfo getRestoreInfo(String vCenterUuid, String entityMoref, String entityName, String backupId) throws Exception;
    
    List<BackupLocations> getDatastoreBackupLocationForRestore(String vCenterUuid, String backupId, RestoreModel restoreModel) throws ApiException;
    
    public void restore(String vcenterServerUuid, RestoreModel restoreModel, BackupLocations[] backupLocators) throws ApiException;
    
    void restoreVirtualDisk(String vcenterServerUuid, RestoreModel restoreModel, BackupLocations[] backupLocators) throws ApiException;
    
    /**
     * The URI carries both the vCenter server GUID and the backup id.
     */
    Backup getBackupById(URI backupUri) throws ApiException;
    
    /**
     * Every URI is handled against the vCenter named by the first one, and an empty list is
     * rejected.
     */
    public void deleteBackups(List<URI> backupURIs) throws ApiException;
    
    public List<Entity> getMorefForEntities (String vcenterServerUuid, List<Entity> selectedEntityList, boolean isSnapstarEntity) throws ApiException;
    
    public void renameBackup (URI backupURI, String newBackupName) throws ApiException; 
    
    
    /**
     * Gets the entities, with their morefs, that are used by the given list of backups.
     **/
    public List<Entity> getListOfEntityMorefsFromBackup(String vcenterServerUuid, List<String> backupNameList) throws ApiException;
    
    /**
     * hostname and port are passed through with the vCenter id, and what they address is left to
     * the fetcher.
     */
    List<HostInfo> getHostListFromVcenterServer(String vcenterServerId, String hostname, String port) throws ApiException;
    
    List<DatastoreInfo> getDataStoresFromSelectedVcenterAndEsxHost(String vcenterServerId, String vcenterHostName, String port,  String hostMoref ) throws ApiException;

    List<String> getNetworkFromSelectedVcenterAndEsxHost(String vcenterServerId, String vcenterHostName, String port,  String hostMoref ) throws ApiException;


}
