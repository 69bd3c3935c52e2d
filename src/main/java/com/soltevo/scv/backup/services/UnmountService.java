package com.soltevo.scv.backup.services;

import com.soltevo.nvpf.api.model.ApiException;
import com.soltevo.nvpf.api.model.backup.Entity;
import com.soltevo.nvpf.api.model.datastore.Datastore;

import java.util.List;

/** 
 * Service to manage the unmount of datastore.
 */
public interface UnmountService {
	
	/**
	 * Datastores are identified by moref throughout this service.
	 */
	void unmountClonedDatastore(String vCenterServerUuid, String datatstoreMoref) throws ApiException;
	
	List<Datastore> getMountedDatastores(String objectId, String moref) throws ApiException;
	
	/**
	 * Takes several datastore morefs for a single backup in one call.
	 */
	void unmountBackups (String objectId, String moref, String[] datastoreMorefs) throws ApiException;
	
    List<Entity> getListOfHostMorefsFromDataStores(String vcenterServerUuid, List<String> datastoreMorefList) throws ApiException;
}
