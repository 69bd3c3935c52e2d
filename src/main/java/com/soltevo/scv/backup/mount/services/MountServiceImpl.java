/*
 * Spring component that implements the mount service by handing each call to a backup fetcher
 * (reads) or a backup updater (mount and attach), after logging the inputs. Before some calls it
 * sets the current server GUID on the plugin URL resolver, and getEntityByMoref also reads a
 * session id from that resolver. URI-based lookups first split the URI into a server GUID and an
 * object id with the URI resolver.
 */
package com.soltevo.scv.backup.mount.services;

import com.soltevo.nvpf.api.model.ApiException;
import com.soltevo.nvpf.api.model.backup.Backup;
import com.soltevo.nvpf.api.model.backup.BackupListResult;
import com.soltevo.nvpf.api.model.backup.BackupLocations;
import com.soltevo.nvpf.api.model.backup.BackupRequestFilter;
import com.soltevo.nvpf.api.model.backup.Entity;
import com.soltevo.nvpf.api.model.host.Host;
import com.soltevo.scv.backup.BackupRecoveryFetcher;
import com.soltevo.scv.backup.BackupRecoveryUpdater;
import com.soltevo.scv.util.VSCPluginURLResolver;
import com.soltevo.scv.util.VscUriResolver;

import java.net.URI;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Component;

@Component
public class MountServiceImpl implements MountService{
   
    private static final Log logger = LogFactory.getLog(MountServiceImpl.class);
    
    private BackupRecoveryFetcher _backupRecoveryFetcherService;
    
    private BackupRecoveryUpdater _backupRecoveryUpdaterService;
    
    private VSCPluginURLResolver _vscPluginURLResolver;
    
    private VscUriResolver _vscUriResolver;
    
    
    /**
     * Spring supplies every collaborator through this constructor when it builds the component,
     * and none is checked for null here.
     */
    public MountServiceImpl(BackupRecoveryFetcher backupRecoveryFetcherService,
            BackupRecoveryUpdater backupRecoveryUpdater, VSCPluginURLResolver vscPluginURLResolver,
            VscUriResolver vscUriResolver) {
        _backupRecoveryFetcherService = backupRecoveryFetcherService;
        _backupRecoveryUpdaterService = backupRecoveryUpdater;
        _vscPluginURLResolver = vscPluginURLResolver;
        _vscUriResolver = vscUriResolver;
        logger.info("inside mount service Impl");
    }

    @Override
    public List<Host> getHostList(String vCenterUuid, String datastoreMoref, boolean vmInfoRequired) throws ApiException {
        // The size is logged straight away, so a null list from the fetcher ends in a
        // NullPointerException here.
        List<Host> listHost = _backupRecoveryFetcherService.getHostList(vCenterUuid,datastoreMoref, vmInfoRequired);
        logger.info("HostList total count "+listHost.size());
        return listHost;
    }

    @Override
    public BackupListResult getBackupList(String vcenterServerUuid, String moref, BackupRequestFilter filter) throws ApiException {
        // Null is passed as the request query, so only the filter shapes the result; the
        // BackupRecoveryService form of this call also takes a query.
        BackupListResult backupListResult = _backupRecoveryFetcherService.getBackupList(vcenterServerUuid, moref,filter, null);
        logger.info("backuplistresult total count "+backupListResult.getTotalCount());
        return backupListResult;
    }

    @Override
    public List<BackupLocations> getDatastoreBackupLocators(String vCenterUuid, String backupId, String vmUuid) throws ApiException {
        // Plain pass-through: no server GUID is set before this fetch.
        return _backupRecoveryFetcherService.getDatastoreBackupLocators(vCenterUuid,backupId ,vmUuid);
    }
    
    @Override
    public void mountBackups(String vCenterUuid, String backupId, String[] datastoreNames, String hostName, BackupLocations[] locatorObjects) throws ApiException {
        
        logger.info("In MountServiceImpl mountBackup vcenterServerUuid: " + vCenterUuid);
        logger.info("In MountServiceImpl mountBackup backupId: " + backupId);
        logger.info("In MountServiceImpl mountBackup hostname: " + hostName);
        logger.info("In MountServiceImpl mountBackup datastoreName: " + datastoreNames);
        logger.info("In MountServiceImpl mountBackup backupId: " + locatorObjects.length);
        
                
        // Only the updater acts, and no server GUID is set here. The arrays go on unchanged, and
        // locatorObjects must be non-null because its length is logged above.
        _backupRecoveryUpdaterService.mountBackup (vCenterUuid, backupId, datastoreNames, hostName, locatorObjects);
        
    }
    


    @Override
    public Entity getEntityByMoref (String moref, String vcenterServerUuid) throws ApiException {
        
        logger.info("In MountServiceImpl getEntitybyMoref: " + moref + " vCenterUUID: " + vcenterServerUuid);
        // The session id is read for this vCenter, and then that vCenter's GUID is made current.
        // The entity lookup itself takes only the moref and the session id, so these two calls are
        // what tie it to the vCenter.
        String sessionId = _vscPluginURLResolver.getSessionId(vcenterServerUuid);
        _vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        return _backupRecoveryFetcherService.getEntityByMoref(moref, sessionId);
    }

    @Override
    public Backup getBackupById(String vcenterServerUuid, String backupId) throws ApiException {
        
        logger.info("In MountServiceImpl getRestoreInfo, vcenterServerUuid is : " + vcenterServerUuid);
        logger.info("In MountServiceImpl getRestoreInfo, backupId" + backupId);
        // The vCenter uuid is passed to the fetcher directly, and the current server GUID is left
        // as it is.
        return _backupRecoveryFetcherService.getBackupById(vcenterServerUuid, backupId);  
    }
    
    @Override
    public void attachVmdksToVM(String backupId, String vmInstanceUuid, List<String> diskPathList, List<BackupLocations> backupLocators,
            String vcenterServerUuid) throws ApiException {

        logger.info("In MountServiceImpl attachVmdksToVM, vcenterServerUuid is : " + backupId);
        logger.info("In MountServiceImpl attachVmdksToVM, entityUuid is : " + vmInstanceUuid);
        logger.info("In MountServiceImpl attachVmdksToVM, entityName is : " + diskPathList);
        logger.info("In MountServiceImpl attachVmdksToVM, backupId is : " + backupLocators);
        logger.info("In MountServiceImpl attachVmdksToVM, backupId is : " + vcenterServerUuid);

        // This vCenter is made current before the updater attaches the disks. The updater takes
        // the vCenter uuid first, which is a different order from this method's parameters.
        _vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);

        _backupRecoveryUpdaterService.attachVmdksToVM(vcenterServerUuid, backupId, vmInstanceUuid, diskPathList, backupLocators);

    }
    
    @Override
    public Backup getBackupObjectByUri(URI backupUri) throws ApiException {
        logger.info("backup URI is " + backupUri.toString());
        // Both parts come from the URI: the server GUID names the vCenter and is made current,
        // then the object id becomes the backup id used for the fetch.
        String vcenterServerUuid = _vscUriResolver.getServerGuid(backupUri);
        _vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        String backupId = _vscUriResolver.getObjectId(backupUri);
        logger.info("Backup Id: "+backupId);
        Backup backup = _backupRecoveryFetcherService.getBackupById(vcenterServerUuid, backupId);
        // The backup is read without a null check, so the fetcher must return one for this id or
        // this line throws.
        logger.info("Backup Name: "+backup.getName());
        logger.info("Backup Id: "+backup.getId());
        return backup;
    }
}
