/*
 * Finds which disks of a VM can be detached and detaches a chosen set. The VM's moref is first
 * resolved to an entity with a session id for the vCenter. Reads go through the fetcher and the
 * detach through the updater, and both take the VM's instance uuid rather than its moref. The two
 * public paths handle failure differently: the listing logs errors and returns what it has, while
 * the detach wraps any error in an ApiException.
 */
package com.soltevo.scv.backup.services;

import com.soltevo.nvpf.api.model.ApiException;
import com.soltevo.nvpf.api.model.backup.Entity;
import com.soltevo.scv.backup.BackupRecoveryFetcher;
import com.soltevo.scv.backup.BackupRecoveryUpdater;
import com.soltevo.scv.util.VSCPluginURLResolver;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Service to manage the detaching of disks from 
 * a virtual machine.
 */
public class DetachDiskServiceImpl implements DetachDiskService {

    private static final Log _logger = LogFactory.getLog(DetachDiskServiceImpl.class);

    private VSCPluginURLResolver _vscPluginURLResolver;
    private BackupRecoveryUpdater _backupRecoveryUpdater;
    private BackupRecoveryFetcher _backupRecoveryFetcher;
    
    public DetachDiskServiceImpl (VSCPluginURLResolver vscURLResolver,
                                    BackupRecoveryUpdater backupRecoveryUpdater,
                                    BackupRecoveryFetcher backupRecoveryFetcher) {
        _vscPluginURLResolver = vscURLResolver;
        _backupRecoveryUpdater = backupRecoveryUpdater;
        _backupRecoveryFetcher = backupRecoveryFetcher;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public List<String> retrieveDetachableDisks (String vcenterServerUuid, String moref) throws ApiException {
        // Starts as an empty list, so any failure below still returns an empty, non-null result.
        List<String> detachableDisksList = new ArrayList<String>();
        _logger.info("Retrieving detachable disks for VM from Vcenter with uuid " + vcenterServerUuid);
        _logger.info("Retrieving detachable disks for VM with moref " + moref);
        try {
            // If the moref does not resolve, getUuid throws a NullPointerException, which the
            // second catch logs, leaving the list empty.
            String instanceUuid = getEntityByMoref(moref, vcenterServerUuid).getUuid();
            _logger.info("Retrieving detachable disks for VM with instance uuid" + instanceUuid);
            detachableDisksList = _backupRecoveryFetcher.getDetachableVmdksForVM(vcenterServerUuid, instanceUuid);
        } catch (ApiException apie) {
            _logger.error (apie.getLocalizedMessage());
            apie.printStackTrace();
        } catch (Exception e) {
            _logger.error (e.getLocalizedMessage());
            e.printStackTrace();
        }
        return detachableDisksList;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void detachVmdksFromVM(String vcenterServerUuid, String moref, String[] diskPathList) throws ApiException {
        // The output array has the same length as the input, and the slots of skipped entries stay
        // null.
        String[] diskPathArray = new String[diskPathList.length];
        try {
            Entity virtualMachineEntity = getEntityByMoref (moref, vcenterServerUuid);
            if (virtualMachineEntity != null) {
                _logger.info("Detaching disks from virtual machine with instance uuid" + virtualMachineEntity.getUuid());
               
                for (int i = 0; i<diskPathList.length; i++) {
                   // Only entries longer than two characters are copied, and a null entry throws
                   // here into the catch below. Example: inputs ["[ds1] a.vmdk", ""] give ["[ds1]
                   // a.vmdk", null].
                   if (!diskPathList[i].isEmpty() && diskPathList[i].length()>2) {
                       diskPathArray[i] = diskPathList[i];
                       _logger.info ("Detaching Disk "+ diskPathArray[i]);
                   }
                   else {
                       _logger.info ("Skipping input"+ diskPathList[i]);
                   }
                }
                // The updater receives the entity's instance uuid rather than the moref.
                _backupRecoveryUpdater.detachVmdksFromVM(vcenterServerUuid, virtualMachineEntity.getUuid(), diskPathArray);
            } else {
                // An unresolved moref fails the call: nothing was detached.
                throw new ApiException("Unable to retrieve entity by moref, please check if the VM was re-registered since the time of backup");
            }
        } catch (Exception e) {
           // Every failure, including the unresolved-moref ApiException thrown just above, is
           // logged and rethrown as a new ApiException that carries only its message.
           _logger.error(e.getLocalizedMessage());
            throw new ApiException(e.getLocalizedMessage());
        }
    }
    
    public Entity getEntityByMoref (String moref, String vCenterUuid) throws Exception {
        _logger.info("Inside GetEntityByMoref moref value is " + moref);
        // The session id is read before the GUID is made current, and the fetcher then resolves
        // the moref with only the moref and that session id.
        String sessionId = _vscPluginURLResolver.getSessionId(vCenterUuid);
        _vscPluginURLResolver.setCurrentServerGUID(vCenterUuid);
        
        return _backupRecoveryFetcher.getEntityByMoref(moref, sessionId);
    }
}
