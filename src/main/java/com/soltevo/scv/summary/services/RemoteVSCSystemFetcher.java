/*
 * Builds export and help URLs for the plug-in server tied to a vCenter, and reads that server's
 * version and whether SMVI is installed. Addresses from the URL resolver are cut to protocol, host
 * and port before a path is appended. The export URL also needs the session cookie and service URL
 * from the user session. getVersion and isSmviInstalled set the resolver's current GUID before
 * their API call, and install results are cached per GUID.
 */
package com.soltevo.scv.summary.services;

import com.soltevo.nvpf.api.model.ApiException;
import com.soltevo.nvpf.api.model.BackupRecoveryApiService;
import com.soltevo.nvpf.api.model.NvpfApiService;
import com.soltevo.scv.util.VSCPluginURLResolver;
import com.vmware.vise.usersession.ServerInfo;
import com.vmware.vise.usersession.UserSession;
import com.vmware.vise.usersession.UserSessionService;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RemoteVSCSystemFetcher implements VSCSystemFetcher {
	private static final Log _logger = LogFactory.getLog(RemoteVSCSystemFetcher.class);
	private NvpfApiService nvpfApiService;

	UserSessionService userSessionService;
	VSCPluginURLResolver vscURLResolver;
	private BackupRecoveryApiService backupRecoveryApiService;
	/**
	 * Static, so every instance shares the cached results; nothing here removes an entry.
	 */
	private static Map<String, Boolean> licenseChecks = new HashMap<String, Boolean>();

	private final static String EXPORT_PATH_URL = "/export-logs";
	protected static final String LANGUAGE_EN = "en";
	protected static final String LANGUAGE_JA = "ja";
	protected static final String LANGUAGE_ZH = "zh";
	/**
	 * Common tail of every help link; the three localized paths differ only in the prefix /help,
	 * /help_ja or /help_zh.
	 */
	protected static final String HELP_PATH = "/wwhelp/wwhimpl/api.htm?context=GUID-868C36EF-5A35-4F42-A710-006E75F826A4";
	protected static final String HELP_PATH_EN = "/help" + HELP_PATH;
	protected static final String HELP_PATH_JA = "/help_" + LANGUAGE_JA + HELP_PATH;
	protected static final String HELP_PATH_ZH = "/help_" + LANGUAGE_ZH + HELP_PATH;

	public RemoteVSCSystemFetcher(NvpfApiService nvpfApiService, UserSessionService usrSessionService,
			VSCPluginURLResolver urlResolver, BackupRecoveryApiService backupRecoveryApiService) {
		this.userSessionService = usrSessionService;
		this.vscURLResolver = urlResolver;
		this.nvpfApiService = nvpfApiService;
		this.backupRecoveryApiService = backupRecoveryApiService;
	}

	@Override
	public String getExportServiceUrl(String vcenterServerUuid) {
		_logger.info("Entered into fetcher to get the service url");
		// Throws IllegalArgumentException before any URL is built when no server in the session
		// has this GUID.
		ServerInfo serverInfo = getServerInfo(vcenterServerUuid);
		// Strip quotation marks from the session cookie
		String sessionId = serverInfo.sessionCookie;
		sessionId = sessionId.replaceAll("\"", "");
		String serviceURL = serverInfo.serviceUrl;

		URL vscAddress = vscURLResolver.getVSCAddress(vcenterServerUuid);
		_logger.info("vscAddress is as follows: " + vscAddress);
		final String url = String.format("%s%s?sessionId=%s&serviceUrl=%s&moref=Folder:group-d1&locale=en_US",
				getVSCUrl(vscAddress), EXPORT_PATH_URL, sessionId, serviceURL);
		_logger.info("URL for export is: " + url.replace("sessionId=" + sessionId, "sessionId=***"));
		return url;
	}

	private ServerInfo getServerInfo(String vcenterServerUuid) {
		UserSession userSession = userSessionService.getUserSession();
		for (ServerInfo serverInfo : userSession.serversInfo) {
			if (serverInfo.serviceGuid.equals(vcenterServerUuid)) {
				return serverInfo;
			}
		}
		throw new IllegalArgumentException(
				"The specified vCenter UUID, " + vcenterServerUuid + ", could not be found.");
	}

	@Override
	public String getVSCUrl(String vscAddress) {
		_logger.info("Entered into fetcher to get the VSC url");
		// Returned only when the address is malformed. A parsed URL returns at once, so the later
		// log runs only on failure.
		String url = "";
		try {
			URL vscAddressUrl = new URL(vscAddress);
			return getVSCUrl(vscAddressUrl);
		} catch (MalformedURLException ex) {
			_logger.error("Malformed VSC address url - " + vscAddress);
		}
		_logger.info("VSC Url is : " + url);
		return url;
	}

	private String getVSCUrl(URL vscUrl) {
		String urlString = vscUrl.getProtocol() + "://" + vscUrl.getHost();
		if (vscUrl.getPort() != -1) {
			urlString += ":" + vscUrl.getPort();
		}
		return urlString;
	}

	@Override
	public String getHelpUrl(String vcenterServerUuid) {
		URL vscAddress = vscURLResolver.getVSCAddress(vcenterServerUuid);
		_logger.info("vscAddress is: " + vscAddress);

		UserSession userSession = userSessionService.getUserSession();
		// Lowercased so the substring tests match; zh_CN becomes zh_cn.
		String locale = userSession.locale.toLowerCase();

		final String url = getVSCUrl(vscAddress) + getHelpRelativeUrl(locale);
		_logger.info("URL for help is: " + url);
		return url;
	}

	protected String getHelpRelativeUrl(String locale) {
		// Tests zh before ja, both by substring, so zh_cn gives Chinese, ja_jp gives Japanese, and
		// en_us or any other locale gives English.
		if (locale.contains(LANGUAGE_ZH)) {
			return HELP_PATH_ZH;
		} else if (locale.contains(LANGUAGE_JA)) {
			return HELP_PATH_JA;
		} else {
			return HELP_PATH_EN;
		}
	}

	@Override
	public String getVersion(String vcenterServerUuid) throws ApiException {
		vscURLResolver.setCurrentServerGUID(vcenterServerUuid);
		String version = backupRecoveryApiService.getVersion();
		_logger.info(String.format("VSC version: %s/%s", vcenterServerUuid, version));

		return version;
	}

	public UserSessionService getUserSessionService() {
		return userSessionService;
	}

	public void setUserSessionService(UserSessionService userSessionService) {
		this.userSessionService = userSessionService;
	}

	public VSCPluginURLResolver getVscURLResolver() {
		return vscURLResolver;
	}

	public void setVscURLResolver(VSCPluginURLResolver vscURLResolver) {
		this.vscURLResolver = vscURLResolver;
	}

	@Override
	public Boolean isSmviInstalled(String vcenterServerUuid) throws ApiException {
		// Queries only on a cache miss. A null answer is stored as null, so the next call for that
		// GUID queries again.
		if (licenseChecks.get(vcenterServerUuid) == null) {
			vscURLResolver.setCurrentServerGUID(vcenterServerUuid);
			Boolean isSmviInstall = nvpfApiService.isSmviInstalled();
			_logger.info("For vCenter : " + vcenterServerUuid + ", SMVI installed is : " + isSmviInstall);
			licenseChecks.put(vcenterServerUuid, isSmviInstall);
			return isSmviInstall;
		} else {
			return licenseChecks.get(vcenterServerUuid);
		}
	}

}
