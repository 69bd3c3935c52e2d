package com.soltevo.scv.summary.services;

import com.soltevo.nvpf.api.model.ApiException;

/**
 * Per-vCenter lookups of plugin URLs, version and SMVI install state. Each takes the vCenter
 * server GUID from the user session.
 */
public interface VSCSystemFetcher {
	/**
	 * Retrieves the VSC export service URL for a given vCenter server GUID.
	 *
	 * @param vcenterServerUuid The GUID of the vCenter server
	 * @return The export service URL
	 */
	String getExportServiceUrl(String vcenterServerUuid);

	/**
	 * Retrieves the localized help URL for a given vCenter server GUID.
	 *
	 * @param vcenterServerUuid The GUID of the vCenter server
	 * @return The URL for the help page
	 */
	String getHelpUrl(String vcenterServerUuid);

	/**
	 * Retrieves the VSC version for a given vCenter server GUID.
	 *
	 * @param vcenterServerUuid The GUID of the vCenter server
	 * @return The version value
	 */
	@SuppressWarnings("exports")
	String getVersion(String vcenterServerUuid) throws ApiException;

	/**
	 * Retrieves the protocol, host and port part of the given VSC address.
	 *
	 * @param vscAddress The VSC address
	 * @return The URL as a string, or an empty string if the address is malformed
	 */
	String getVSCUrl(String vscAddress);

	/**
	 * Check if SMVI is installed
	 *
	 * @param vscSysGuid The GUID of the vCenter server
	 * @return true if installed, false if not
	 * @throws ApiException
	 */
	@SuppressWarnings("exports")
	Boolean isSmviInstalled(String vscSysGuid) throws ApiException;
}
