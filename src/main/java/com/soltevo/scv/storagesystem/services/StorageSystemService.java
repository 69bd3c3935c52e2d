/*
 * Declares deleting, listing, adding and editing storage systems; delete, add and edit take a URI
 * naming the target, and add and edit also take a JSON body.
 */
package com.soltevo.scv.storagesystem.services;

import com.soltevo.nvpf.api.model.ApiException;
import com.soltevo.scv.storagesystem.model.StorageSystem;

import java.net.URI;
import java.util.List;

public interface StorageSystemService {

	public void deleteStorageSystem(URI svmUri) throws ApiException;

	public List<StorageSystem> getStorageSystemList(String request);

	public Object addStorageSystem(URI svmUri, String storageSystemJson) throws Exception;

	public Object editStorageSystem(URI svmUri, String storageSystemJson) throws Exception;
}
