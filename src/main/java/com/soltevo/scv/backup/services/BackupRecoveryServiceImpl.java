/*
 * Implements the backup and restore service as a thin layer over a fetcher for reads and an
 * updater for restore, delete and rename. A few methods set the current server GUID on the plugin
 * URL resolver before delegating. URI-based methods take the server GUID and object id out of the
 * URI with the URI resolver. Beyond delegation it adds a few rules: backups read back are stamped
 * with their vCenter uuid, getRestoreInfo swaps a moref for the entity's uuid and name when it
 * resolves, an empty delete list is rejected, and a null rename URI is rejected.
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
import com.soltevo.scv.backup.BackupRecoveryFetcher;
import com.soltevo.scv.backup.BackupRecoveryUpdater;
import com.soltevo.scv.util.VSCPluginURLResolver;
import com.soltevo.scv.util.VscUriResolver;
import com.vmware.vise.vim.data.VimObjectReferenceService;

import java.net.URI;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementation for the backups service
 */
public class BackupRecoveryServiceImpl implements BackupRecoveryService {

    private static final Log _logger = LogFactory.getLog(BackupRecoveryServiceImpl.class);
    public static final String VERSION_ID_OR_NAME_SEPARATOR = "&";
    
    private VscUriResolver _vscUriResolver;
    private VSCPluginURLResolver _vscPluginURLResolver;
    private BackupRecoveryUpdater _backupRecoveryUpdater;
    private BackupRecoveryFetcher _backupRecoveryFetcher;
    
    
    /**
     * Stores the URI resolver, plugin URL resolver, updater and fetcher used by the methods below.
     */
    public BackupRecoveryServiceImpl (VimObjectReferenceService _objectRefService,VscUriResolver _vscUriResolver,
                                            VSCPluginURLResolver _vscPluginURLResolver,
                                            BackupRecoveryUpdater backupRecoveryUpdater,
                                            BackupRecoveryFetcher backupRecoveryFetcher) {
        this._vscUriResolver= _vscUriResolver;
        this._vscPluginURLResolver = _vscPluginURLResolver;
        _backupRecoveryUpdater = backupRecoveryUpdater;
        _backupRecoveryFetcher = backupRecoveryFetcher;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public BackupListResult getBackupList(String vCenterUuid, String moref, BackupRequestFilter filter, RequestQuery requestQuery) throws Exception {
        _logger.info("Inside GetPolicies " + vCenterUuid);
        _vscPluginURLResolver.setCurrentServerGUID(vCenterUuid);
        BackupListResult backupListResult = _backupRecoveryFetcher.getBackupList(vCenterUuid, moref, filter, requestQuery);
        if (backupListResult != null) {
            List<Backup> backups = backupListResult.getBackupList();
            if (backups != null) {
                // Each backup is stamped with the vCenter uuid the list was requested for. A null
                // result or a null backup list is returned untouched, without stamping.
                for(Backup backup : backups) {
                    backup.setVcenterServerUuid(vCenterUuid);
                }
            }
        }
        return backupListResult;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public RestoreInfo getRestoreInfo(String vCenterUuid, String entityMoref, String entityName, String backupId) throws Exception {
        _logger.info("Inside getRestoreInfo " + vCenterUuid + " entityMoref is " + entityMoref);
        _vscPluginURLResolver.setCurrentServerGUID(vCenterUuid);
        // fetch sessionId from the plugin URL resolver
        String sessionId = _vscPluginURLResolver.getSessionId(vCenterUuid);
        // The moref is resolved to an entity using this vCenter's session id, which is read after
        // the GUID is set.
        Entity entity = _backupRecoveryFetcher.getEntityByMoref(entityMoref, sessionId);
        RestoreInfo restoreInfo = null;
        // If the moref resolves, the entity's uuid and name are sent; otherwise the raw moref and
        // the caller's name go in their place. Example: moref vm-42 resolving to uuid U and name
        // web sends (U, web), and if it does not resolve it sends (vm-42, entityName).
        if (entity != null) {
            restoreInfo = _backupRecoveryFetcher.getRestoreInfo(vCenterUuid, entity.getUuid(), entity.getName(), backupId);
        } else {
            restoreInfo = _backupRecoveryFetcher.getRestoreInfo(vCenterUuid, entityMoref, entityName, backupId);
        }
        return restoreInfo;
    }
    
    @Override
    public List<BackupLocations> getDatastoreBackupLocationForRestore(String vCenterUuid, String backupId, RestoreModel restoreModel)
            throws ApiException {
        _logger.info("Inside getDatastoreBackupLocationForRestore " + vCenterUuid + " backupId is " + backupId);
        // No server GUID is set here; the vCenter uuid reaches the fetcher only as an argument.
        return _backupRecoveryFetcher.getDatastoreBackupLocatorsForRestore(vCenterUuid, backupId, restoreModel);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void restore(String vcenterServerUuid, RestoreModel restoreModel, BackupLocations[] backupLocators) throws ApiException {
        _logger.info("Inside restore method " + vcenterServerUuid);

        // Pure delegation: the model and locators go to the updater unchanged, and nothing is
        // checked here.
        _backupRecoveryUpdater.restore(vcenterServerUuid, restoreModel, backupLocators);

    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void restoreVirtualDisk(String vcenterServerUuid, RestoreModel restoreModel, BackupLocations[] backupLocators) throws ApiException {
        _logger.info("Inside restoreVirtualDisk method " + vcenterServerUuid);

        // Follows the same path as restore but calls the updater's disk-level operation.
        _backupRecoveryUpdater.restoreVirtualDisk(vcenterServerUuid, restoreModel, backupLocators);

    }
    
    /**
     * returns backupObject id from backup uri
     * @param backupUri
     * @return backupObjectId
     * @throws ApiException
     */
    private String getBackupObjectId(URI backupUri) throws ApiException {
        _logger.info("Backup URI is " + backupUri.toString());
        // Resolving a backup URI has a side effect: the server GUID it names becomes current on
        // the plugin URL resolver before the object id is returned.
        String vcenterServerUuid = _vscUriResolver.getServerGuid(backupUri);
        _vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        return _vscUriResolver.getObjectId(backupUri);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Backup getBackupById(URI backupUri) throws ApiException {
        _logger.info("get Backup by id request " + backupUri.toString());
        // The GUID is read here for the fetch and the stamp. It is read again inside
        // getBackupObjectId, which also makes it current before the fetch runs.
        String vCenterServerUuid = _vscUriResolver.getServerGuid(backupUri);
        String backupId = getBackupObjectId(backupUri);
        
        Backup backup = _backupRecoveryFetcher.getBackupById(vCenterServerUuid, backupId);
        // The backup is used without a null check, so the fetcher must return one. It is stamped
        // with the vCenter uuid like the items of getBackupList.
        backup.setVcenterServerUuid(vCenterServerUuid);
        return backup;
       
    }
    

    /**
     * {@inheritDoc}
     */
    @Override
    public void deleteBackups(List<URI> backupURIs) throws ApiException {
        // An empty list fails fast with an ApiException instead of reaching the updater.
        if (backupURIs.isEmpty()) {
            throw new ApiException("No Backup(s) passed to service layer for deletion");
        }
        // Only the first URI decides the vCenter, and the whole list goes to the updater with that
        // one uuid. Example: URIs for backups A and B are both sent with the server GUID read from
        // A's URI.
        String vcenterServerUuid = _vscUriResolver.getServerGuid(backupURIs.get(0));
       
        _logger.info("Inside delete Backup method, vcenterServerUuid is "+vcenterServerUuid);
       
        _backupRecoveryUpdater.deleteBackups(vcenterServerUuid,backupURIs);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public List<Entity> getMorefForEntities(String vcenterServerUuid, List<Entity> selectedEntityList, boolean isSnapstarEntity) throws ApiException{
        
        _logger.debug("Inside getMorefForEntities " +vcenterServerUuid);
        
        
        return _backupRecoveryFetcher.getMorefForEntities(vcenterServerUuid, selectedEntityList,isSnapstarEntity);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void renameBackup(URI backupURI, String newBackupName) throws ApiException{
        // A null URI fails with an ApiException; the new name is not checked here.
        if(backupURI == null) {
            throw new ApiException("No Backup passed to service layer for rename");
        }
        
        String vcenterServerUuid = _vscUriResolver.getServerGuid(backupURI);
        
        _logger.info("Inside rename backup method, vcenterServerUuid is "+vcenterServerUuid);
        
        // The whole URI is passed on, not just its object id, together with the vCenter uuid taken
        // from it.
        _backupRecoveryUpdater.renameBackup(vcenterServerUuid, backupURI, newBackupName);
    }
    
    /**
     * Gets the entities, with their morefs, that are used by the given list of backups.
     **/
    @Override
    public List<Entity> getListOfEntityMorefsFromBackup(String vcenterServerUuid, List<String> backupNameList) throws ApiException{
        _logger.info("Inside getListOfEntityMorefsFromBackup ");
        // Pure pass-through: the list of backup names goes to the fetcher as given.
        return _backupRecoveryFetcher.getListOfEntityMorefsFromBackup(vcenterServerUuid, backupNameList);        
    }
    
    @Override
    public List<HostInfo> getHostListFromVcenterServer(String vcenterServerUuid,String hostname, String port) throws ApiException {
        _logger.info("In getHostListFromVcenterServer API.: vcenterServerUuid "+vcenterServerUuid);
        
        // This method and the two below pass the hostname, port and, where present, host moref
        // unchanged, and they set no server GUID.
        return _backupRecoveryFetcher.getHostListFromVcenterServer(vcenterServerUuid, hostname, port);
    }
    
    @Override
    public List<DatastoreInfo> getDataStoresFromSelectedVcenterAndEsxHost(String vcenterServerUuid,String vcenterHostName, String port, String hostMoref) throws ApiException{
        
        _logger.info("In getDataStoresFromSelectedVcenterAndEsxHost API.: vcenterServerUuid "+vcenterServerUuid);
        
        return _backupRecoveryFetcher.getDataStoresFromSelectedVcenterAndEsxHost(vcenterServerUuid,vcenterHostName, port, hostMoref);
    }

    @Override
    public List<String> getNetworkFromSelectedVcenterAndEsxHost(String vcenterServerUuid, String vcenterHostName,
            String port, String hostMoref) throws ApiException {
        _logger.info("In getNetworkFromSelectedVcenterAndEsxHost API.: vcenterServerUuid "+vcenterServerUuid);
        
        return _backupRecoveryFetcher.getNetworkFromSelectedVcenterAndEsxHost(vcenterServerUuid,vcenterHostName, port, hostMoref);
    }


    
}
