/*
 * Unmounts backup datastores and cloned datastores from a vCenter and lists the datastores mounted
 * from a backup, handing the real work to the recovery fetcher and updater. Cloned-datastore
 * unmounting looks the entity up by moref and refuses any datastore whose name lacks the
 * mounted-backup marker. The backup paths decode the incoming object id into a URI, take the
 * vCenter GUID and backup id from it, and then call the updater. Each of these paths calls
 * setCurrentServerGUID on the plugin URL resolver before the fetcher or updater call. Failures
 * that are not already ApiException are rethrown as ApiException.
 */
package com.soltevo.scv.backup.services;

import com.soltevo.nvpf.api.model.ApiException;
import com.soltevo.nvpf.api.model.backup.Entity;
import com.soltevo.nvpf.api.model.datastore.Datastore;
import com.soltevo.scv.backup.BackupRecoveryFetcher;
import com.soltevo.scv.backup.BackupRecoveryUpdater;
import com.soltevo.scv.util.ObjectIdUtil;
import com.soltevo.scv.util.VSCPluginURLResolver;
import com.soltevo.scv.util.VscUriResolver;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UnmountServiceImpl implements UnmountService {
    private static final Log _logger  = LogFactory.getLog( UnmountServiceImpl.class );
    private VSCPluginURLResolver      _vscPluginURLResolver;
    private BackupRecoveryUpdater     _backupRecoveryUpdater;
    private BackupRecoveryFetcher     _backupRecoveryFetcher;
    private VscUriResolver            _vscUriResolver;
    
    public UnmountServiceImpl(VSCPluginURLResolver vscURLResolver, 
    		                  BackupRecoveryUpdater backupRecoveryUpdater, 
    		                  BackupRecoveryFetcher backupRecoveryFetcher,
    		                  VscUriResolver vscUriResolver) {
        _vscPluginURLResolver  = vscURLResolver;
        _backupRecoveryUpdater = backupRecoveryUpdater;
        _backupRecoveryFetcher = backupRecoveryFetcher;
        _vscUriResolver        = vscUriResolver; 
    }
    
    @Override
    public void unmountClonedDatastore(String vcenterGuid, String moref) throws ApiException {
    	_logger.info("Unmounting a clone from Vcenter with uuid "+ vcenterGuid);
    	_logger.info("Unmounting a clone from Vcenter with moref "+ moref);
    	try {
    		// A null entity or null name fails here or in the pattern check, and the generic catch
    		// below reports it as "not found".
    		String datastoreName=getEntityByMoref(moref, vcenterGuid).getName();
    		_logger.info("Datastore name = "+datastoreName);
    		// Example: "vm_scv-12345678901234567" passes because "scv-" is followed by 17 digits,
    		// while "sc-1234" fails because it has only 4 digits.
    		if(!checkForMountedDatastorePattern(datastoreName)){
    			_logger.error("Operation not allowed: Trying to unmount a regular datastore");
    			throw new ApiException("Cannot unmount a regular datastore.");
    		}
	        // The entity is looked up a second time to get its uuid, which is what the updater
	        // takes rather than the moref.
	        String datastoreUuid=getEntityByMoref(moref, vcenterGuid).getUuid();
	        _logger.info("Unmounting a clone from Vcenter with uuid "+ datastoreUuid);
    		_backupRecoveryUpdater.unmountClone(vcenterGuid, datastoreUuid);
    	}
    	catch(ApiException e) {
    		throw e;
    	}
    	catch(Exception e) {
    		if(_logger.isErrorEnabled()) {
    			_logger.error("Entity with the selected moref was not found");
    		}
    		e.printStackTrace();
    		throw new ApiException("Entity with the selected moref was not found");
    	}
      }

	/**
	 * find() is unanchored, so the marker may sit anywhere in the name, and 18 or more digits
	 * still match because the first 17 are enough.
	 */
	private boolean checkForMountedDatastorePattern(String datastoreName) {
		//checking whether the datastore name carries a mounted-backup marker.
		Pattern pattern= Pattern.compile("(vsc|sc|scv)\\-[0-9]{17}");
		Matcher matcher=pattern.matcher(datastoreName);
		return matcher.find();		
	}

	/**
	 * The session id is read from the resolver before the current server GUID is set, and it is
	 * then passed with the moref to the fetcher.
	 */
	private Entity getEntityByMoref(String moref, String vcenterGuid) throws Exception {
		_logger.info("Inside GetEntityByMoref moref value is "+moref);
		String sessionId = _vscPluginURLResolver.getSessionId(vcenterGuid);
		_vscPluginURLResolver.setCurrentServerGUID(vcenterGuid);
		return _backupRecoveryFetcher.getEntityByMoref(moref, sessionId);
	}
	
	@Override
	public List<Datastore> getMountedDatastores(String objectId, String moref) throws ApiException  {
		_logger.info("Getting Mounted Datastores List from Vcenter with objectId "+ objectId + " and moref "+ moref);
		// A lookup that fails with anything other than an ApiException is answered as an
		// ApiException with its message.
		List<Datastore> datastoreList=null;
		// Both resolution steps run outside the try, so an ApiException they raise reaches the
		// caller without being logged here.
		URI backupUri=getUriFromObjectId(objectId);
		String vcenterServerUuid  = _vscUriResolver.getServerGuid(backupUri);
		try {
			// getBackupId also sets the resolver's current server GUID, which happens before the
			// updater call on the next lines.
			String backupId =getBackupId(backupUri);
			_logger.info("Getting Mounted Datastores List from Vcenter with backupId "+ backupId);
			datastoreList= _backupRecoveryUpdater.getMountedDatastores(vcenterServerUuid, backupId);
		}catch (ApiException e) {
			_logger.error(e.getMessage());
			throw e;
		} catch (Exception e) {
			_logger.error("Entity with the selected moref was not found");
			throw new ApiException(e.getMessage());
		}	
		return datastoreList;
	}

	private String getBackupId(URI backupUri) throws ApiException {
		_logger.info("Backup URI is "+backupUri.toString());
		String vcenterServerUuid  = _vscUriResolver.getServerGuid(backupUri);
		_logger.info("vcenterGuid is "+vcenterServerUuid);
		_vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
		return _vscUriResolver.getObjectId(backupUri);
	}

	/**
	 * Example: "a%2Cb" URL-decodes to "a,b", so only "a" is used; it goes through decodeParameter
	 * and becomes the URI. Extra comma-separated ids are only logged as a warning.
	 */
	private URI getUriFromObjectId(String objectId) throws ApiException {
		URI backupUri = null;
		String decodedObjectId=null;
		try {
			decodedObjectId = URLDecoder.decode(objectId, "UTF-8");
			_logger.info("Decoded objectId is "+decodedObjectId);
            if (null != decodedObjectId) {
                String[] objectIds = decodedObjectId.split(",");
                if (objectIds.length > 1) {
                    _logger.warn("Action called with " + objectIds.length + " target objects, will use only the first one");
                }
                String targetbackupId = ObjectIdUtil.decodeParameter(objectIds[0]);
                _logger.info("targetbackupId "+ targetbackupId);
                backupUri=URI.create(targetbackupId);
                if (backupUri == null) {
                    _logger.error("Object not found with id: " + targetbackupId);
                    throw new ApiException("Object not found with id: " + targetbackupId);
                }
            }
		} catch (UnsupportedEncodingException e1) {
			_logger.error(e1.getMessage());
			throw new ApiException("Error occured while decoding objectId ");
		}
        return backupUri;
	}

	@Override
	public void unmountBackups(String objectId, String moref, String[] datastoresUuid) throws ApiException {
		_logger.info("Insode Unmount Datastores- Backup objectId "+ objectId + " and moref "+ moref);
		_logger.info("decoded path variable is "+ObjectIdUtil.decodeParameter(objectId));
		// The object id goes through decodeParameter here and again on its first element inside
		// getUriFromObjectId, whereas getMountedDatastores applies it only once.
		URI uri=getUriFromObjectId(ObjectIdUtil.decodeParameter(objectId));
		_logger.info("uri is "+uri);
		String vcenterServerUuid=_vscUriResolver.getServerGuid(uri);
		try {
			String backupId =getBackupId(uri);
			// The updater takes an array of backup ids, so the single id is wrapped in a
			// one-element array.
			String[] backupIds={backupId};
			_logger.info("Unmounting Datastores for backupId "+backupId);
			_backupRecoveryUpdater.unmountBackups(vcenterServerUuid,backupIds, datastoresUuid);
		}catch(ApiException e) {
			_logger.error(e.getMessage());
			throw e;
		}
		catch(Exception e) {
			_logger.error(e.getMessage());
			throw new ApiException(e.getMessage());
		}
	}
	
	@Override
	public List<Entity> getListOfHostMorefsFromDataStores(String vcenterServerUuid, List<String> datastoresMorefs) throws ApiException {
		_logger.info("Inside getListOfHostMorefsFromDataStores vcenterServerUuid "+ vcenterServerUuid);
		// Passed straight to the fetcher, without setting the resolver's current server GUID
		// first.
		return _backupRecoveryFetcher.getListOfHostMorefsFromDataStores(vcenterServerUuid,datastoresMorefs);
	}
}
