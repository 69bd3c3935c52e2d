/*
 * Finds, for the current web-client user session, the URL of the server behind the
 * "com.soltevo.aegis" extension registered with each vCenter the session is connected to. The
 * results are cached per client id until the session ends. Lookups from getVSCAddress,
 * getVscPluginUrlMap and getVCenterToVscAssociations all go through fillVscPluginMap. On a cache
 * miss it calls resolvePluginAddress, which creates the shared vimPort and then, per vCenter, lets
 * getServiceContent point that port at the vCenter with its session cookie before querying the
 * extension manager. The class also keeps a per-thread current vCenter GUID and reads session
 * cookies from the session's server list, while its static initializer sets JVM-wide HTTPS
 * defaults once at class load.
 */
package com.soltevo.scv.util;

import com.soltevo.nvpf.api.model.ApiException;
import com.vmware.vim25.Extension;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.VimPortType;
import com.vmware.vim25.VimService;
import com.vmware.vise.security.ClientSessionEndListener;
import com.vmware.vise.usersession.ServerInfo;
import com.vmware.vise.usersession.UserSession;
import com.vmware.vise.usersession.UserSessionService;

import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSessionContext;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.handler.MessageContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.conn.ssl.DefaultHostnameVerifier;

public class VSCPluginURLResolver implements ClientSessionEndListener {
    private static final Log logger = LogFactory.getLog(VSCPluginURLResolver.class);
    private static final String SERVICE_INSTANCE = "ServiceInstance";
    /**
     * Source of the current user session; every lookup reads the session through it at call time
     * rather than holding a copy.
     */
    private UserSessionService userSessionService;
    /**
     * List of VSC Plugin URL corresponding to each vCenter managed by vSphere
     * Web Client for particular user session. One vCenter map to one VSC
     * server.
     */
    private Map<String, Map<String, URL>> userSessionVscPluginUrlMap = new ConcurrentHashMap<String, Map<String, URL>>();
    /**
     * Set by resolvePluginAddress on each call and reconfigured by getServiceContent for each
     * vCenter in turn, so getServiceContent must only run after resolvePluginAddress has assigned
     * it.
     */
    private VimPortType vimPort = null;
    /**
     * Holds a separate value per thread: a GUID set on one request thread is invisible to others
     * and stays on that thread until it is overwritten.
     */
    private static final ThreadLocal<String> CURRENT_VCENTER_SERVER_UUID = new ThreadLocal<String>();

    public VSCPluginURLResolver(UserSessionService userSessionService) {
        this.userSessionService = userSessionService;
    }

    /**
     * Get VSC address
     *
     * @return URL of VSC
     */
    public synchronized URL getVSCAddress(String serverGuid) {
        // Resolves and caches on first use for this client id; a serverGuid with no resolved
        // plugin yields null.
        Map<String, URL> vscPluginUrlMap = fillVscPluginMap();
        return vscPluginUrlMap.get(serverGuid);
    }

    synchronized public Map<String, URL> getVscPluginUrlMap() {
        Map<String, URL> vscPluginUrlMap = fillVscPluginMap();
        // Wraps the cached map read-only so callers cannot alter the per-session cache.
        return Collections.unmodifiableMap(vscPluginUrlMap);
    }

    public synchronized Map<String, URL> resolvePluginAddress(String pluginName) {
        // Without a session there are no vCenters to query, so null is returned instead of an
        // empty map.
        if (userSessionService.getUserSession() == null) {
            return null;
        }
        Map<String, URL> pluginUrlMap = new HashMap<String, URL>();
        VimService vimService = new VimService();
        // The port is stored in the field because getServiceContent reads it to set the endpoint
        // and cookie for each vCenter.
        vimPort = vimService.getVimPort();
        for (ServerInfo vCenter : userSessionService.getUserSession().serversInfo) {
            ServiceContent serviceContent = getServiceContent(vCenter);
            if (serviceContent != null) {
                ManagedObjectReference extManager = serviceContent.getExtensionManager();
                try {
                    // A null extension means the plugin is not registered on this vCenter; that
                    // vCenter is then left out of the map without logging.
                    Extension extension = vimPort.findExtension(extManager, pluginName);
                    if (extension != null) {
                        if (extension.getServer().isEmpty()) {
                            logger.error(String.format("No server metadata found for the VSC extension associated with %s", vCenter.name));
                        } else {
                            // Only the first server entry of the extension is used, even when
                            // several are registered.
                            String pluginUrl = extension.getServer().get(0).getUrl();
                            pluginUrlMap.put(vCenter.serviceGuid, new URL(pluginUrl));
                        }
                    }
                } catch (Exception e) {
                    logger.error(" Error while creating the VSC pluginUrl : " + e);
                }
            } else {
                logger.error("ServiceContent for vcenter: " + vCenter + " was null.");
            }
        }
        // A fresh map keyed by vCenter serviceGuid; it can be empty when no vCenter has the
        // extension.
        return pluginUrlMap;
    }

    public List<VCenterToVscAssociation> getVCenterToVscAssociations() {
        Map<String, URL> vcenterToPluginUrls = fillVscPluginMap();
        List<VCenterToVscAssociation> vCenterToVscAssociations = new ArrayList<VCenterToVscAssociation>();
        // Iterates the session's vCenters rather than the cached map, so only vCenters still in
        // the session and having a resolved plugin URL produce an association.
        for (ServerInfo vCenter : userSessionService.getUserSession().serversInfo) {
            URL pluginUrl = vcenterToPluginUrls.get(vCenter.serviceGuid);
            if (pluginUrl != null) {
                logger.debug("Inside getVCenterToVscAssociations for vcenter: " + vCenter.serviceGuid);
                logger.debug("Inside getVCenterToVscAssociations for vcenter: " + vCenter.name);
                // Starting value, also used when serviceUrl cannot be parsed: for example an https
                // serviceUrl with no port gives 443 from getDefaultPort, while one naming port
                // 8443 gives 8443.
                String vcPort = "443";
                try {
                    URL vcURL = new URL(vCenter.serviceUrl);
                    logger.debug("Inside getVCenterToVscAssociations for VCURL: " + vCenter.serviceUrl);
                    // A URL without an explicit port reports -1; use the protocol's default port then
                    int port = vcURL.getPort();
                    vcPort = String.valueOf(port != -1 ? port : vcURL.getDefaultPort());
                } catch (Exception ex) {
                    logger.error("Error parsing vCenter URL defaulting port to 443");
                    vcPort = "443";
                }
                logger.debug("Inside getVCenterToVscAssociations for vcenter port: " + vcPort);
                VCenterToVscAssociation association = new VCenterToVscAssociation(vCenter.serviceGuid, vCenter.name, pluginUrl.toString(), vcPort);
                vCenterToVscAssociations.add(association);
                logger.debug("End getVCenterToVscAssociations");
            }
        }
        // Sorted with the association class's name comparator so callers get a stable order rather
        // than session order.
        Collections.sort(vCenterToVscAssociations, VCenterToVscAssociation.VCENTER_NAME_COMPARATOR);
        return vCenterToVscAssociations;
    }

    public VCenterToVscAssociation getVCenterToVscAssociationWithGuid(String guid) {
        // Rebuilds the full list on each call and scans it linearly; null when no association
        // matches guid.
        List<VCenterToVscAssociation> associations = getVCenterToVscAssociations();
        for (VCenterToVscAssociation association : associations) {
            if (association.getVcenterUuid().equals(guid)) {
                return association;
            }
        }

        return null;
    }

    public void setCurrentServerGUID(String serverGuid) throws ApiException {
        UserSession userSession = userSessionService.getUserSession();
        String clientId = null;
        if (userSession != null) {
            clientId = userSession.clientId;
            logger.info(String.format("[%s, %s] Current user session / thread %s/%s is setting vCenter UUID as %s",
                    Thread.currentThread().getId(), Thread.currentThread().getName(), clientId, Thread.currentThread().getId(), serverGuid));
            // Stored only for the calling thread; nothing in this class clears it.
            CURRENT_VCENTER_SERVER_UUID.set(serverGuid);
        } else {
            // Thrown before anything is stored, so a thread keeps any GUID it set earlier.
            throw new ApiException("User Session has timed out. Please login again to the vSphere Web Client.");
        }
    }

    synchronized public String getCurrentServerGUID() {
        logger.info(String.format("[%s - %s] Current user session / thread %s/%s is asking for vCenter UUID",
                Thread.currentThread().getId(), Thread.currentThread().getName(), userSessionService.getUserSession().clientId, Thread.currentThread().getId()));
        // Null when this thread never called setCurrentServerGUID, even if another thread did.
        String currentServerUuid = CURRENT_VCENTER_SERVER_UUID.get();
        logger.info(String.format("[%s - %s] -Current server is %s",
                Thread.currentThread().getId(), Thread.currentThread().getName(), currentServerUuid));
        return currentServerUuid;
    }

    private synchronized Map<String, URL> fillVscPluginMap() {
        // The cache key is the session's clientId, the same id sessionEnded later receives for
        // removal.
        Map<String, URL> vscPluginUrlMap = userSessionVscPluginUrlMap.get(userSessionService.getUserSession().clientId);
        if (vscPluginUrlMap == null) {
            // Whatever comes back, including an empty map, is cached, so vCenters that failed to
            // resolve are not retried until the session ends and the entry is removed.
            vscPluginUrlMap = resolvePluginAddress("com.soltevo.aegis");
            logger.info("Adding URL map for " + userSessionService.getUserSession().clientId + " with " + vscPluginUrlMap);
            userSessionVscPluginUrlMap.put(userSessionService.getUserSession().clientId, vscPluginUrlMap);
        }
        return vscPluginUrlMap;
    }

    private ServiceContent getServiceContent(ServerInfo serverInfoObject) {
        String serviceUrl = serverInfoObject.serviceUrl;
        if (logger.isDebugEnabled() == true) {
            logger.debug("getServiceContent: sessionCookie = " + serverInfoObject.sessionCookie + ", serviceUrl= " + serviceUrl);
        }

        List<String> values = new ArrayList<String>();
        // vCenter authenticates the SOAP call from this cookie, so the request reuses the web
        // client's existing login instead of logging in again.
        values.add("vmware_soap_session=" + serverInfoObject.sessionCookie);

        Map<String, List<String>> reqHeadrs = new HashMap<String, List<String>>();
        reqHeadrs.put("Cookie", values);

        Map<String, Object> reqContext = ((BindingProvider) vimPort).getRequestContext();
        // Redirects the shared port to this vCenter; the next call through vimPort goes to this
        // endpoint until it is reconfigured.
        reqContext.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, serviceUrl);
        reqContext.put(BindingProvider.SESSION_MAINTAIN_PROPERTY, true);
        reqContext.put(MessageContext.HTTP_REQUEST_HEADERS, reqHeadrs);

        ManagedObjectReference svcInstanceRef = new ManagedObjectReference();
        // ServiceInstance is the root managed object of the vSphere API, and its ServiceContent
        // holds the extension manager reference used by resolvePluginAddress.
        svcInstanceRef.setType(SERVICE_INSTANCE);
        svcInstanceRef.setValue(SERVICE_INSTANCE);

        ServiceContent serviceContent = null;
        try {
            serviceContent = vimPort.retrieveServiceContent(svcInstanceRef);
        } catch (Exception e) {
            logger.error("getServiceContent error: " + e);
        }

        return serviceContent;
    }

    private static class TrustAllTrustManager implements javax.net.ssl.TrustManager, javax.net.ssl.X509TrustManager {

        public java.security.cert.X509Certificate[] getAcceptedIssuers() {
            return null;
        }

        public void checkServerTrusted(java.security.cert.X509Certificate[] certs, String authType)
                throws java.security.cert.CertificateException {
            return;
        }

        public void checkClientTrusted(java.security.cert.X509Certificate[] certs, String authType)
                throws java.security.cert.CertificateException {
            return;
        }
    }

    static {
        // Check each host name against its certificate, and accept every certificate chain, for HTTPS connections
        HostnameVerifier hostNameVerifier = new HostnameVerifier() {

            @Override
            public boolean verify(String urlHostName, javax.net.ssl.SSLSession session) {
                return new DefaultHostnameVerifier().verify(urlHostName, session);
            }
        };

        // Just add the hostname verifier
        HttpsURLConnection.setDefaultHostnameVerifier(hostNameVerifier);
        javax.net.ssl.TrustManager[] trustAllCerts = new javax.net.ssl.TrustManager[1];
        trustAllCerts[0] = new TrustAllTrustManager();
        SSLContext sc = null;
        try {
            sc = SSLContext.getInstance("TLS");
        } catch (NoSuchAlgorithmException e) {
            logger.info(e);
        }

        try {
            sc.init(null, trustAllCerts, null);
        } catch (KeyManagementException e) {
            logger.info(e);
        }
        // In JSSE a session timeout of 0 means cached sessions never expire by time.
        SSLSessionContext sslsc = sc.getServerSessionContext();
        sslsc.setSessionTimeout(0);
        // Applies to every HttpsURLConnection opened later in this JVM, not only to this class's
        // calls.
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

    }

    @Override
    public void sessionEnded(String clientId) {
        logger.info("Removing url map for " + clientId);
        userSessionVscPluginUrlMap.remove(clientId);
    }

    /**
     * Returns the cookie of the vCenter whose serviceGuid matches, or null when the GUID, the
     * session service, the session or the matching vCenter is absent.
     */
    public String getSessionId(String currentVcenterGUID) {
        String sessionId = null;
        if (currentVcenterGUID != null && userSessionService != null) {
            UserSession userSession = userSessionService.getUserSession();
            if (userSession != null) {
                ServerInfo serverInfo = findServerInfo(userSession, currentVcenterGUID);
                if (serverInfo != null) {
                    sessionId = serverInfo.sessionCookie;
                    if (sessionId.contains("\"")) {
                        // Strips every double quote, for example a stored cookie of "abc" in
                        // quotes becomes abc.
                        sessionId = sessionId.replace("\"", "");
                    }
                    logger.info("sessionId found for vCenter " + currentVcenterGUID);
                    return sessionId;
                }
            }
        }
        return null;
    }

    private ServerInfo findServerInfo(UserSession userSession, String vcenterServerUuid) {
        // Returns the first vCenter whose serviceGuid equals the given id, or null when none
        // match.
        for (int i = 0; i < userSession.serversInfo.length; i++) {
            ServerInfo serverInfo = userSession.serversInfo[i];
            if (serverInfo.serviceGuid.equals(vcenterServerUuid)) {
                return serverInfo;
            }
        }
        return null;
    }

    public UserSession getUserSession() {
        logger.info("Retreiving UserSession from the userSessionService");
        // May return null once the session has ended; callers here such as sessionCookie pass it
        // straight to findServerInfo.
        return userSessionService.getUserSession();
    }

    public String sessionCookie(String vcenterServerUuid) {
        ServerInfo serverInfo = findServerInfo(getUserSession(), vcenterServerUuid);
        if (serverInfo != null) {
            String sessionId = serverInfo.sessionCookie;
            // Same quote removal as getSessionId; replaceAll treats the quote as a literal since
            // it has no regex meaning.
            sessionId = sessionId.replaceAll("\"", "");
            return sessionId;
        }
        return null;
    }
}
