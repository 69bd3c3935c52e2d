package com.soltevo.scv.virtualmachine.services;

import com.soltevo.scv.util.RestUtil;
import com.soltevo.scv.util.VSCPluginURLResolver;

import java.nio.charset.StandardCharsets;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.util.UriUtils;

public class VirtualMachineServiceImpl implements VirtualMachineService {
	
	private static final Log logger = LogFactory.getLog(VirtualMachineServiceImpl.class);
	private VSCPluginURLResolver _vscPluginURLResolver;
	/**
	 * Base path; the moref is appended as one encoded path segment. For example, moref vm-42 gives
	 * /api/4.1/vm/vm-42/vVol.
	 */
	private final String VIRTUAL_MACHINE_API = "/api/4.1/vm";

	
	public VirtualMachineServiceImpl(VSCPluginURLResolver vscPluginURLResolver) {
		this._vscPluginURLResolver = vscPluginURLResolver;		
	}

	@Override
	public String checkVMCompatibility(String vmmoref, String vcenterServerUuid, String params) {
		logger.info("Checking VM compatibility " + VIRTUAL_MACHINE_API);
		// The moref is encoded as one path segment. params is sent as the POST body.
		return RestUtil.invokePost(VIRTUAL_MACHINE_API+"/"+UriUtils.encodePathSegment(vmmoref, StandardCharsets.UTF_8)+"/checkvmcompatibility", _vscPluginURLResolver, vcenterServerUuid,
				params, "");
	}

	@Override
	public boolean isvVolVM(String moref, String vcenterServerUuid) {
		String api = VIRTUAL_MACHINE_API+"/"+UriUtils.encodePathSegment(moref, StandardCharsets.UTF_8)+"/vVol";
		logger.info("Retrieving VM type information using " + api);
		String response = RestUtil.invokeGet(api, _vscPluginURLResolver, vcenterServerUuid);
		// parseBoolean is true only for "true" in any case; a null or any other body gives false.
		return Boolean.parseBoolean(response);
	}
}
