/*
 * Turns storage-system operations into REST calls on the plug-in server tied to a vCenter. Add,
 * edit and delete derive that server's GUID from the given URI. They then build a URL from the
 * server address, a fixed path and the stripped session id. Add and edit post the JSON body and
 * turn the last returned storage virtual machine into an object reference, while listing sends a
 * caller-built URL straight to a GET.
 */
package com.soltevo.scv.storagesystem.services;

import com.google.gson.reflect.TypeToken;
import com.soltevo.nvpf.api.model.ApiException;
import com.soltevo.nvpf.api.model.storagesystem.StorageVirtualMachine;
import com.soltevo.scv.storagesystem.model.StorageSystem;
import com.soltevo.scv.util.RestUtil;
import com.soltevo.scv.util.VSCPluginURLResolver;
import com.soltevo.scv.util.VscUriResolver;
import com.vmware.vise.vim.data.VimObjectReferenceService;

import java.lang.reflect.Type;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StorageSystemServiceImpl implements StorageSystemService {

	private static final Log _logger = LogFactory.getLog(StorageSystemServiceImpl.class);
	/**
	 * Used only by add and edit, to turn the returned name and type string into a reference.
	 */
	private final VimObjectReferenceService _objectRefService;
	private VscUriResolver _vscUriResolver;
	private VSCPluginURLResolver _vscPluginURLResolver;

	public StorageSystemServiceImpl(VimObjectReferenceService objectReferenceService, VscUriResolver vscUriResolver,
			VSCPluginURLResolver vscPluginURLResolver) {
		_objectRefService = objectReferenceService;
		_vscUriResolver = vscUriResolver;
		_vscPluginURLResolver = vscPluginURLResolver;
	}

	@Override
	public Object addStorageSystem(URI svmUri, final String storageSystemJson) throws Exception {

		// The anonymous TypeToken subclass keeps the generic list type that erasure would lose, so
		// RestUtil can decode the response as a list.
		final Type listType = new TypeToken<List<StorageVirtualMachine>>() {
		}.getType();
		_logger.info("calling add storage service!");
		String addRequest = creatAddStorageSystemRequest(svmUri);
		List<StorageVirtualMachine> list = RestUtil.postRequest(addRequest, storageSystemJson, listType,
				StorageVirtualMachine.class);
		_logger.info("received list with " + list.size() + " elements");

		// The last element is taken as the result; for a three-item response, index 2 supplies
		// both name and type string. An empty response makes list.get(-1) throw
		// IndexOutOfBoundsException.
		String name = list.get(list.size() - 1).getName();
		_logger.info("will return --->" + name);
		String typeStr = list.get(list.size() - 1).getTypeStr();
		_logger.info("Inside addStorageSystem getTypeStr " + typeStr);
		return _objectRefService.getReference("scvmUI:" + typeStr, name, null);
	}

	@Override
	public Object editStorageSystem(URI svmUri, final String storageSystemJson) throws Exception {
		final Type listType = new TypeToken<List<StorageVirtualMachine>>() {
		}.getType();
		// The next log replaces the value after a userName or password key, so {"password":"abc"}
		// is logged as {"password":"***"}. String.valueOf logs a null body as the text null.
		_logger.info("calling edit storage service!");
		// The user name and password are masked, as the session id is below.
		_logger.info("Inside editStorageSystem, json is "
				+ String.valueOf(storageSystemJson).replaceAll("((userName|password)['\"]?\\s*:\\s*['\"])[^'\"]*", "$1***"));
		String editRequest = creatEditStorageSystemRequest(svmUri);
		_logger.info("Inside editStorageSystem, editRequest is "
				+ editRequest.replaceAll("sessionId=[^&]*", "sessionId=***"));
		List<StorageVirtualMachine> list = RestUtil.postRequest(editRequest, storageSystemJson, listType,
				StorageVirtualMachine.class);
		_logger.info("received list with " + list.size() + " elements");

		// As in add, the last list element gives the name and type string, and an empty response
		// throws.
		String name = list.get(list.size() - 1).getName();
		_logger.info("will return --->" + name);
		String typeStr = list.get(list.size() - 1).getTypeStr();
		_logger.info("Inside editStorageSystem getTypeStr " + typeStr);
		return _objectRefService.getReference("scvmUI:" + typeStr, name, null);
	}

	@Override
	public void deleteStorageSystem(URI svmUri) throws ApiException {
		String deleteRequest = createDeleteStorageSystemRequest(svmUri);
		RestUtil.deleteRequest(deleteRequest);
	}

	@Override
	public List<StorageSystem> getStorageSystemList(String request) {
		// The caller supplies the full URL; no address or session id is added here.
		Type listType = new TypeToken<ArrayList<StorageSystem>>() {
		}.getType();
		return RestUtil.getRequest(request, listType, StorageSystem.class);
	}

	/**
	 * Returns the object id from the URI and, as a side effect, sets the resolver's current server
	 * GUID to the one in the URI. Only delete goes through this step.
	 */
	private String getStorageSystemName(URI storageSystemUri) throws ApiException {

		_logger.info("StorageSystem URI is " + storageSystemUri.toString());
		String vcenterServerUuid = _vscUriResolver.getServerGuid(storageSystemUri);

		_vscPluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
		return _vscUriResolver.getObjectId(storageSystemUri);

	}

	private String createDeleteStorageSystemRequest(URI storageSystemUri) throws ApiException {
		String storageSystemName = getStorageSystemName(storageSystemUri);
		_logger.info("StorageSystem to be deleted is " + storageSystemName);

		String vcenterServerUuid = _vscUriResolver.getServerGuid(storageSystemUri);

		String url = _vscPluginURLResolver.getVSCAddress(vcenterServerUuid).toString();
		StringBuilder requestBuilder = new StringBuilder(url);
		// Yields the address, /scbr/smcoreplugin/svm/, the object id, ?sessionId= and the session
		// id, so object id s1 gives .../svm/s1?sessionId=... appended to the address.
		requestBuilder.append("/scbr/smcoreplugin/svm/");
		requestBuilder.append(storageSystemName);
		requestBuilder.append("?sessionId=");
		String sessionId = _vscPluginURLResolver.getSessionId(vcenterServerUuid);
		// Removes every double quote, so a session id given as "abc" with quotes is appended as
		// abc.
		sessionId = sessionId.replaceAll("\"", "");
		requestBuilder.append(sessionId);
		// Only the logged copy masks the session id; the returned URL keeps it.
		_logger.info("Request built is " + requestBuilder.toString().replace("sessionId=" + sessionId, "sessionId=***"));
		return requestBuilder.toString();
	}

	/**
	 * Same layout as delete but with the fixed path /svm/add and no object id, and without setting
	 * the resolver's current GUID.
	 */
	private String creatAddStorageSystemRequest(URI storageSystemUri) {

		_logger.info("StorageSystem URI is " + storageSystemUri.toString());
		_logger.info("StorageSystem to be ADD is ");

		String vcenterServerUuid = _vscUriResolver.getServerGuid(storageSystemUri);

		String url = _vscPluginURLResolver.getVSCAddress(vcenterServerUuid).toString();
		StringBuilder requestBuilder = new StringBuilder(url);
		requestBuilder.append("/scbr/smcoreplugin/svm/add");
		requestBuilder.append("?sessionId=");
		String sessionId = _vscPluginURLResolver.getSessionId(vcenterServerUuid);
		sessionId = sessionId.replaceAll("\"", "");
		requestBuilder.append(sessionId);
		_logger.info("Request built is " + requestBuilder.toString().replace("sessionId=" + sessionId, "sessionId=***"));
		return requestBuilder.toString();
	}

	private String creatEditStorageSystemRequest(URI storageSystemUri) {

		_logger.info("StorageSystem URI is " + storageSystemUri.toString());
		_logger.info("StorageSystem to be Edited is ");

		String vcenterServerUuid = _vscUriResolver.getServerGuid(storageSystemUri);

		String url = _vscPluginURLResolver.getVSCAddress(vcenterServerUuid).toString();
		StringBuilder requestBuilder = new StringBuilder(url);
		requestBuilder.append("/scbr/smcoreplugin/svm/edit");
		requestBuilder.append("?sessionId=");
		String sessionId = _vscPluginURLResolver.getSessionId(vcenterServerUuid);
		sessionId = sessionId.replaceAll("\"", "");
		_logger.info("vcenterServerUuid : " + vcenterServerUuid);
		_logger.info("url : " + url);
		// Logged before the session id is appended, so this line shows ?sessionId= with no value.
		_logger.info("requestBuilder : " + requestBuilder);
		requestBuilder.append(sessionId);
		_logger.info("Request built is " + requestBuilder.toString().replace("sessionId=" + sessionId, "sessionId=***"));
		return requestBuilder.toString();
	}
}
