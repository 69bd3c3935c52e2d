/*
 * Turns UI-side backup and recovery requests into calls on a BackupRecoveryApiService, with one
 * method per operation. Most methods first point the shared VSCPluginURLResolver at the given
 * vCenter server with setCurrentServerGUID. They then get that server's session id from the
 * resolver and pass it to the service along with the arguments. Some methods reshape input first:
 * arrays become lists, backup URIs become object ids through VscUriResolver, and protection groups
 * are reduced to their ids. Create and update calls for groups and policies return an object
 * reference built from the entity's type string and name.
 */
package com.soltevo.scv.backup;

import com.soltevo.nvpf.api.model.ApiException;
import com.soltevo.nvpf.api.model.BackupRecoveryApiService;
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
import com.soltevo.scv.util.VSCPluginURLResolver;
import com.soltevo.scv.util.VscUriResolver;
import com.vmware.vise.vim.data.VimObjectReferenceService;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RemoteBackupRecoveryUpdater implements BackupRecoveryUpdater {
	private static final Log _logger = LogFactory.getLog(RemoteBackupRecoveryUpdater.class);
    /**
     * Reads the value behind a backup URI for logging and builds the references returned by the
     * create and update calls.
     */
    private VimObjectReferenceService objRefService;
    /**
     * Receives every remote operation in this class, together with the session id resolved for the
     * requested vCenter server wherever its method takes one.
     */
    private BackupRecoveryApiService backupRecoveryApiService;
    
    /**
     * Shared resolver whose current server GUID most methods overwrite before a service call;
     * getSessionId is always given the same vCenter uuid that was just set.
     */
    private VSCPluginURLResolver vscPluginURLResolver;
    /**
     * Turns a backup URI into the object id by which the service is given the backup.
     */
    private VscUriResolver vscUriResolver;
    
    public static final String SMVI_VERSION = "0";
    public static final String VERSION_ID_SEPERATOR = "&";

    /**
     * Stores the four collaborators as given, without null checks, so a null collaborator only
     * surfaces when a method uses it.
     */
    public RemoteBackupRecoveryUpdater(VimObjectReferenceService objRefService, BackupRecoveryApiService backupRecoveryApiService,
                                       VSCPluginURLResolver  vscPluginURLResolver, VscUriResolver vscUriResolver) {
        this.objRefService = objRefService;
        this.backupRecoveryApiService = backupRecoveryApiService;
        this.vscPluginURLResolver = vscPluginURLResolver;
        this.vscUriResolver = vscUriResolver;
    }

	@Override
	public void deleteBackups(String vcenterServerUuid, List<URI> backupURIList) throws  ApiException {
		_logger.info("In deleteBackups, vcenterServerUuid is : " + vcenterServerUuid); 
		vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
		if (backupURIList != null && !backupURIList.isEmpty()) {
	        _logger.info("deleteBackup : " + backupURIList.size());
	        // Only the first URI's value is logged; the list is known to be non-empty at this
	        // point.
	        _logger.info("deleteBackup value :"+ objRefService.getValue(backupURIList.get(0)));
	        List<String> backupNames = createBackupNameListFromURIs(backupURIList);
	        // Matches the null that createBackupNameListFromURIs returns for an empty input, so
	        // the service is never called with a null list.
	        if (backupNames == null) {
	            return;
	        }

	        backupRecoveryApiService.deleteBackups(backupNames, vscPluginURLResolver.getSessionId(vcenterServerUuid));
	    }
	}

  /**
   * Returns null, not an empty list, for a null or empty input, so callers must check for null.
   * Otherwise the result has one object id per URI, in the same order, with duplicates kept.
   */
  private List<String> createBackupNameListFromURIs(List<URI> backupURIList) {
      if (backupURIList == null || backupURIList.isEmpty()) {
          return null;
      }

      List<String> backupNames = new ArrayList<String>(backupURIList.size());
      for (URI backupURI: backupURIList) {
          String backupName = vscUriResolver.getObjectId(backupURI);
          _logger.info("backupName: " + backupName);
          backupNames.add(backupName);
      }
      return backupNames;
  }
  
	@Override
    public void renameBackup(String vcenterServerUuid, URI backupURI, String newBackupName) throws  ApiException {
		_logger.info("In renameBackup, vcenterServerUuid is : " + vcenterServerUuid); 
		vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        String backupName = vscUriResolver.getObjectId(backupURI);
        _logger.debug("backupName: " + backupName);
        backupRecoveryApiService.renameBackup(backupName, newBackupName, vscPluginURLResolver.getSessionId(vcenterServerUuid));
    }
	@Override
	public void deleteBackupJobs(String vcenterServerUuid, List<String> jobs) throws  ApiException {
		if (jobs != null && !jobs.isEmpty()) {
			_logger.info("In deleteBackupJobs, vcenterServerUuid is : " + vcenterServerUuid);
    		vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
			backupRecoveryApiService.deleteBackupJobs(jobs, vscPluginURLResolver.getSessionId(vcenterServerUuid));
    	}                
    }

	@Override
    public void mountBackup(String vcenterServerUuid, String backupId, String[] datastoreNames, String hostName,
    		BackupLocations[] backupLocators) throws  ApiException {
    	_logger.debug("backupName: " + backupId +"hostName :"+hostName+"backupLocators :"+backupLocators);
    	List<String> datastoreNamelist=  new ArrayList<String>();
    	List<BackupLocations> backupLocatorslist=  new ArrayList<BackupLocations>();
    	if(datastoreNames!=null){
    		for(int i=0;i<datastoreNames.length;i++){
    			datastoreNamelist.add(datastoreNames[i]);
    		}
    	}
    	if(backupLocators!=null){
    		for(int i=0;i<backupLocators.length;i++){
    			backupLocatorslist.add(backupLocators[i]);
    		}    		
    	}
    	_logger.info("In mountBackup() for right click on Backup , vcenterServerUuid is : " + vcenterServerUuid);
		vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
		backupRecoveryApiService.mountBackup(backupId, datastoreNamelist, hostName, backupLocatorslist,vscPluginURLResolver.getSessionId(vcenterServerUuid));
    }
	@Override
    public void notificationTestMail(String vcenterServerUuid, boolean nextGenBased,
    		EmailConfiguration emailConfiguration) throws  ApiException {
		_logger.info("In notificationTestMail, vCenterServerUuid is : " + vcenterServerUuid);
		vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
    	// emailConfiguration must be non-null, because its addresses are read for the debug log
    	// before the service call.
    	_logger.debug("notificationTestMail() sending test mail to: " + emailConfiguration.getAddresses());
    	backupRecoveryApiService.notificationTestMail(nextGenBased, emailConfiguration, vscPluginURLResolver.getSessionId(vcenterServerUuid));
    }
	
	@Override
	public void suspendBackupJobs(String vcenterServerUuid, ProtectionGroup[] groups) throws  ApiException {
		if (groups != null) {
			// Arrays.asList wraps the array without copying, so the loop below changes the same
			// objects the caller holds.
			List<ProtectionGroup> backupJobList = Arrays.asList(groups);
			for (ProtectionGroup backupJob :backupJobList ) {
				backupJob.setMaintenanceStatus("SUSPEND");
			}
			_logger.info("In suspendBackupJobs backupJobArray.size() : " + backupJobList.size());
			_logger.info("In suspendBackupJobs, vcenterServerUuid is : " + vcenterServerUuid);
			vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
			updateBackupJobs(backupJobList, false, vcenterServerUuid);
    	}    
	}
	
	@Override
	public void resumeBackupJobs(String vcenterServerUuid, ProtectionGroup[] groups) throws  ApiException {
		if (groups != null) {
			List<ProtectionGroup> backupJobList = Arrays.asList(groups);
			for (ProtectionGroup backupJob :backupJobList ) {
				backupJob.setMaintenanceStatus("ACTIVE");
			}
			_logger.info("In resumeBackupJobs, backupJobArray.size() is : " + backupJobList.size());
			_logger.info("In resumeBackupJobs, vcenterServerUuid is : " + vcenterServerUuid);
			vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
			updateBackupJobs(backupJobList, true, vcenterServerUuid);
    	}                
	}
	
	@Override
	public void updateBackupJobs(List<ProtectionGroup> backupJobs, boolean isResume, String vcenterServerUuid) throws  ApiException {
		List<String> aegisBackupJobIds = new ArrayList<String>() ;
		if (backupJobs != null) {

				for (ProtectionGroup job : backupJobs) {
					aegisBackupJobIds.add(job.getId());
				}
			
			// The two blocks exclude each other on isResume, so a non-empty list leads to exactly
			// one service call.
			if (aegisBackupJobIds != null && !aegisBackupJobIds.isEmpty() ) {
				if (isResume) {
					vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
					backupRecoveryApiService.resumeProtectionGroups(aegisBackupJobIds, vscPluginURLResolver.getSessionId(vcenterServerUuid));
				}

			}
			if (aegisBackupJobIds != null && !aegisBackupJobIds.isEmpty() ) {
				if (!isResume) {
					vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
					backupRecoveryApiService.suspendProtectionGroups(aegisBackupJobIds, vscPluginURLResolver.getSessionId(vcenterServerUuid));
				}

			}
		}

	}

    @Override
	public void unmountClone(String vcenterServerUuid, String datastoreUuid) throws  ApiException {
		_logger.info("In unmountClones() for right click on Cloned Datastore in the inventory , vcenterServerUuid is : " + vcenterServerUuid);
		vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
	    backupRecoveryApiService.unmountClone(datastoreUuid,vscPluginURLResolver.getSessionId(vcenterServerUuid));

    }

	@Override
	public void unmountBackups(String vcenterServerUuid, String[] backupIds, String[] datastoreUuids) throws  ApiException {
		_logger.info("In unmountBackups() for right click on Backup , vcenterServerUuid is : " + vcenterServerUuid);
		vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
		backupRecoveryApiService.unmountBackups(backupIds, datastoreUuids, vscPluginURLResolver.getSessionId(vcenterServerUuid));

	}

	@Override
	public void updateGlobalConfiguration(String vcenterServerUuid,GlobalConfiguration globalConfiguration ) throws  ApiException {
		_logger.info("In updateGlobalConfiguration, vcenterServerUuid is : " + vcenterServerUuid);
		vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
		backupRecoveryApiService.updateGlobalConfiguration(globalConfiguration, vscPluginURLResolver.getSessionId(vcenterServerUuid));

	}

	@Override
	public void restore(String vcenterServerUuid,RestoreModel restoreModel, BackupLocations[] backupLocators) throws  ApiException {
		_logger.info("In restore, vcenterServerUuid is : " + vcenterServerUuid);
		vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
		if(backupLocators!=null){
			backupRecoveryApiService.restore(restoreModel,Arrays.asList(backupLocators), vscPluginURLResolver.getSessionId(vcenterServerUuid));
		}else{
			backupRecoveryApiService.restore(restoreModel, null, vscPluginURLResolver.getSessionId(vcenterServerUuid));
		}

	}

	@Override
	public void restoreVirtualDisk(String vcenterServerUuid,RestoreModel restoreModel, BackupLocations[] backupLocators) throws  ApiException {
		_logger.info("In restoreVirtualDisk, vcenterServerUuid is : " + vcenterServerUuid);
		vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
		if(backupLocators!=null){
			backupRecoveryApiService.restoreVirtualDisk(restoreModel,Arrays.asList(backupLocators), vscPluginURLResolver.getSessionId(vcenterServerUuid));
		}else{
			backupRecoveryApiService.restoreVirtualDisk(restoreModel, null, vscPluginURLResolver.getSessionId(vcenterServerUuid));
		}


	}

	@Override
	public void registerHost(String vcenterServerUuid,SnapManagerConfiguration snapManagerConfiguration) throws  ApiException {

		_logger.info("In registerHost, vcenterServerUuid is : " + vcenterServerUuid);
		vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
		backupRecoveryApiService.registerHost(snapManagerConfiguration, vscPluginURLResolver.getSessionId(vcenterServerUuid));

	}

	@Override
	public Object createProtectionGroup(String vcenterServerUuid,ProtectionGroup protectionGroup) throws  ApiException {

		_logger.info("In createProtectionGroup, vcenterServerUuid is : " + vcenterServerUuid);
		vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
		backupRecoveryApiService.createProtectionGroup(protectionGroup, vscPluginURLResolver.getSessionId(vcenterServerUuid));
		return objRefService.getReference("scvmUI:" + protectionGroup.getTypeStr(),protectionGroup.getName(), null);

	}

	@Override
	public void createBackupNow(String vcenterServerUuid,String configName,String policyName) throws  ApiException {

		_logger.debug("RemoteBackupRecoveryUpdater createBackupNow enter");
		_logger.info("In createBackupNow, vcenterServerUuid is : " + vcenterServerUuid);
		vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
		backupRecoveryApiService.createBackupNow(configName,policyName, vscPluginURLResolver.getSessionId(vcenterServerUuid));
	}

	@Override
	public List<Datastore> getMountedDatastores(String vcenterServerUuid, String backupId) throws  ApiException {
		
		_logger.info("In getMountedDatastores, vcenterServerUuid is : " + vcenterServerUuid);
		vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
		return backupRecoveryApiService.getMountedDatastores(backupId, vscPluginURLResolver.getSessionId(vcenterServerUuid));
	}

	@Override
	public void updateProtectionGroup(String vcenterServerUuid,ProtectionGroup protectionGroup) throws  ApiException {

		_logger.info("In updateProtectionGroup, vcenterServerUuid is : " + vcenterServerUuid);
		vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
		_logger.debug("Enter RemoteBackupRecoveryUpdater in updateProtectionGroup.");
		backupRecoveryApiService.updateProtectionGroup(protectionGroup, vscPluginURLResolver.getSessionId(vcenterServerUuid));

	}

	@Override
	public Object addPolicy(String vcenterServerUuid,BackupPolicy backupPolicy) throws  ApiException {

		_logger.info("In addPolicy, vcenterServerUuid is : " + vcenterServerUuid);
		vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
		backupRecoveryApiService.addPolicy(backupPolicy, vscPluginURLResolver.getSessionId(vcenterServerUuid));
		return objRefService.getReference("scvmUI:" + backupPolicy.getTypeStr(),backupPolicy.getName(), null);

	}

	@Override
	public void deletePolicy(String vcenterServerUuid,String policyId,String policyName) throws  ApiException {

		_logger.info("In deletePolicy, vcenterServerUuid is : " + vcenterServerUuid);
		vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
		backupRecoveryApiService.deletePolicy(policyId, policyName, vscPluginURLResolver.getSessionId(vcenterServerUuid));

	}

	@Override
	public Object updatePolicy(String vcenterServerUuid,BackupPolicy backupPolicy) throws  ApiException {

		_logger.info("In updatePolicy, vcenterServerUuid is : " + vcenterServerUuid);
		vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
		backupRecoveryApiService.updatePolicy(backupPolicy, vscPluginURLResolver.getSessionId(vcenterServerUuid));
		return objRefService.getReference("scvmUI:" + backupPolicy.getTypeStr(),backupPolicy.getName(), null);

	}

	@Override
	public void attachVmdksToVM(
			String vCenterServerUuid,
			String backupId,
			String vmInstanceUuid,
			List<String> diskPathList,
			List<BackupLocations> backupLocators
			) throws ApiException {
		_logger.info("In attachVmdksToVM, sessionId is : " + vCenterServerUuid);
		// Here the session id is read before setCurrentServerGUID, but both use the same uuid, and
		// the lists are passed through without conversion.
		String sessionId = vscPluginURLResolver.getSessionId(vCenterServerUuid);
		vscPluginURLResolver.setCurrentServerGUID(vCenterServerUuid);
		backupRecoveryApiService.attachVmdksToVM(backupId, vmInstanceUuid, diskPathList, backupLocators, sessionId);
	}

	@Override
	public void detachVmdksFromVM(String vCenterServerUuid, String vmInstanceUuid, String[] diskPaths) throws ApiException {
		_logger.info("In detachVmdksFromVM, vCenterServerUuid is : " + vCenterServerUuid);
		vscPluginURLResolver.setCurrentServerGUID(vCenterServerUuid);
		// Arrays.asList throws NullPointerException on a null array, so diskPaths must be
		// non-null.
		backupRecoveryApiService.detachVmdksFromVM(vmInstanceUuid, Arrays.asList(diskPaths), vscPluginURLResolver.getSessionId(vCenterServerUuid));
	}
	@Override
	public void restoreFiles(
			String vCenterServerUuid,
			String sfrSession,
			List<GuestFile> sourceFiles,
			String restoreLocation,
			String username,
			String password,
			Boolean forceWrite,
			Boolean disconnectSessionOnRestore) throws ApiException {
		_logger.info("In restoreFiles, vCenterServerUuid is : " + vCenterServerUuid);
		vscPluginURLResolver.setCurrentServerGUID(vCenterServerUuid);
		backupRecoveryApiService.restoreFiles(
				vscPluginURLResolver.getSessionId(vCenterServerUuid),
				sfrSession,
				sourceFiles,
				restoreLocation,
				username,
				password,
				forceWrite,
				disconnectSessionOnRestore);
	}
	@Override
	public String createSfrSession(String vCenterServerUuid) throws ApiException {
		_logger.info("In createSfrSession, vCenterServerUuid is : " + vCenterServerUuid);
		vscPluginURLResolver.setCurrentServerGUID(vCenterServerUuid);
		return backupRecoveryApiService.createSfrSession();
	}
	@Override
	public void endSfrSession(String vCenterServerUuid, String sfrSessionID)	throws ApiException {
		_logger.info("in endSfrSession, vCenterServerUuid is : " + vCenterServerUuid);
		vscPluginURLResolver.setCurrentServerGUID(vCenterServerUuid);
		backupRecoveryApiService.endSfrSession(vscPluginURLResolver.getSessionId(vCenterServerUuid), sfrSessionID);
		
	}
	@Override
	public void extendSfrSession(String vCenterServerUuid, String sfrSessionID) throws ApiException {
		_logger.info("in exendSfrSession, vCenterServerUuid is : " + vCenterServerUuid);
		vscPluginURLResolver.setCurrentServerGUID(vCenterServerUuid);
		backupRecoveryApiService.extendSfrSession(vscPluginURLResolver.getSessionId(vCenterServerUuid), sfrSessionID);
	}

	@Override
	public void addEntityToProtectionGroup(String protectionGroupId, List<String> entityMorefList,
				String sessionId) throws ApiException {
		_logger.info("In createSfrSession, vCenterServerUuid is : ");
		backupRecoveryApiService.addEntityToProtectionGroup(protectionGroupId, entityMorefList, sessionId);

	}

	@Override
	public void setEmailConfiguration(EmailConfiguration emailConfiguration, String vCenterServerUuid)
				throws ApiException {
		_logger.info("In createSfrSession, vCenterServerUuid is : ");
		vscPluginURLResolver.setCurrentServerGUID(vCenterServerUuid);
		backupRecoveryApiService.setEmailConfiguration(emailConfiguration,
				vscPluginURLResolver.getSessionId(vCenterServerUuid));
	}

	@Override
	public void createProxyVM(String vcenterServerUuid,ProxyVM proxyVM) throws  ApiException{
		_logger.debug("RemoteBackupRecoveryUpdater createProxyVM, vcenterServerUuid is : "+vcenterServerUuid);
		vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
		backupRecoveryApiService.createProxyVM(proxyVM, vscPluginURLResolver.getSessionId(vcenterServerUuid));
	}
	
	@Override
	public void modifyProxyVM(String vcenterServerUuid,ProxyVM proxyVM) throws  ApiException {
		_logger.debug("RemoteBackupRecoveryUpdater modifyProxyVM, vcenterServerUuid is : "+vcenterServerUuid);
		vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
		backupRecoveryApiService.modifyProxyVM(proxyVM, vscPluginURLResolver.getSessionId(vcenterServerUuid));

	}

	@Override
	public void deleteProxyVM(String vcenterServerUuid,String vmUuid) throws  ApiException{
		_logger.debug("RemoteBackupRecoveryUpdater deleteProxyVM, vcenterServerUuid is : "+vcenterServerUuid);
		vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
		backupRecoveryApiService.deleteProxyVM(vmUuid);
	}

	@Override
	public void createRunAsAccount(String vcenterServerUuid,Auth auth) throws  ApiException {
		_logger.debug("BackupRecoveryApiServiceImpl createRunAsAccount, vcenterServerUuid is : "+vcenterServerUuid);
		vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
		backupRecoveryApiService.createRunAsAccount(auth);

	}

	@Override
	public void modifyRunAsAccount(String vcenterServerUuid,Auth auth) throws  ApiException {
		_logger.debug("BackupRecoveryApiServiceImpl modifyRunAsAccount, vcenterServerUuid is : "+vcenterServerUuid);
		vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
		backupRecoveryApiService.modifyRunAsAccount(auth);

	}

	@Override
	public void deleteRunAsAccount(String vcenterServerUuid,String runAsName) throws  ApiException {
		_logger.debug("BackupRecoveryApiServiceImpl deleteRunAsAccount, vcenterServerUuid is : "+vcenterServerUuid);
		vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
		backupRecoveryApiService.deleteRunAsAccount(runAsName);

	}
	@Override
	public String checkGuestOS(String vCenterServerUuid, String moref)
			throws ApiException {
		_logger.debug("BackupRecoveryApiServiceImpl checkGuestOS, vcenterServerUuid is : "+vCenterServerUuid);
		vscPluginURLResolver.setCurrentServerGUID(vCenterServerUuid);
		return backupRecoveryApiService.checkGuestOS(vscPluginURLResolver.getSessionId(vCenterServerUuid), moref);
	}
	@Override
	public void validateRestoreLocation(
			String vcenterServerUuid,
			String sfrSession,
			String restoreLocation,
			String username,
			String password) throws ApiException{
		_logger.debug("BackupRecoveryApiServiceImpl validateRestoreLocation, vcenterServerUuid is : "+vcenterServerUuid);
		vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
         backupRecoveryApiService.validateRestoreLocation(vscPluginURLResolver.getSessionId(vcenterServerUuid), sfrSession, restoreLocation, username, password);
	}
	@Override
	public void validateGuestCredentials(
			String vcenterServerUuid,
			String runAsName,
			String vmInstanceUuid)
					throws ApiException {
		_logger.debug("BackupRecoveryApiServiceImpl validateGuestCredentials, vcenterServerUuid is : "+vcenterServerUuid);
		vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
		backupRecoveryApiService.validateGuestCredentials(runAsName, vmInstanceUuid, vscPluginURLResolver.getSessionId(vcenterServerUuid));
	}
	@Override
	public void validateGuestCredential(
			String userName,
			String password,
			String vmInstanceUuid,
			String vcenterServerUuid )
					throws ApiException {
		_logger.debug("RemoteBackupRecoveryUpdater validateGuestCredential");
		vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
		backupRecoveryApiService.validateGuestCredential(userName, password, vmInstanceUuid, vscPluginURLResolver.getSessionId(vcenterServerUuid));
	}
	
	@Override
	public void setRecentSnapshotNaming(String vcenterServerUuid, boolean recent) throws ApiException {
		vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
		backupRecoveryApiService.setRecentSnapshotNaming(vscPluginURLResolver.getSessionId(vcenterServerUuid), recent);
	}
	
}
