/*
 * Provides a Spring HTTP invoker proxy whose target URL is worked out on every getServiceUrl call
 * rather than fixed. It reads the resolver's current vCenter GUID, which RestUtil.absoluteURI
 * sets, and finds the matching ServerInfo in the user session. It then builds an https URL to the
 * plugin host with the configured service URL as the path, followed by the session cookie and
 * service URL as query parameters. Without a session service or a user session it returns the
 * configured URL unchanged. It returns null when the GUID, the ServerInfo or the plugin address is
 * missing.
 */
package com.soltevo.scv.util;

import com.vmware.vise.usersession.ServerInfo;
import com.vmware.vise.usersession.UserSession;
import com.vmware.vise.usersession.UserSessionService;

import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.remoting.httpinvoker.HttpInvokerProxyFactoryBean;

/**
 * This class provides a way for Spring to populate the httpInvoker URL at
 * runtime from the specified service point in the UserSession Information and
 * dynamically add this url to the spring RMI configuration.
 */

public class SessionHttpInvokerProxyFactoryBean extends HttpInvokerProxyFactoryBean {
      
    private static final Log _logger = LogFactory.getLog(SessionHttpInvokerProxyFactoryBean.class);
    /**
     * Optional. While this stays null, getServiceUrl returns the configured URL unchanged.
     */
    UserSessionService userSessionService;
    /**
     * Must be set once a user session exists, because getServiceUrl then calls it without a null
     * check.
     */
    VSCPluginURLResolver vscURLResolver;

    @Override
    public String getServiceUrl() {
        logger.info(String.format("Getting serviceUrl for Thread %s", Thread.currentThread().getId()));
        
        // The configured value serves as the fallback URL and also as the path appended after host
        // and port, so it should start with "/".
        String defaultURL = super.getServiceUrl();

        if ( userSessionService == null ) {
            return defaultURL;
        }
        UserSession userSession = userSessionService.getUserSession();

        if ( userSession == null ) {
            _logger.error("User session does not exist. probably bootstrapping....");
            _logger.info("defaultURL is : " + defaultURL);
            return defaultURL;
        }
        
        String currentVcenterGUID = vscURLResolver.getCurrentServerGUID();
        if ( currentVcenterGUID == null ) {
            RuntimeException e = new RuntimeException("Current vCenter Server GUID is null");
            _logger.warn("Current vCenter Server GUID is null", e);
            // The exception is created only to give the warning a stack trace. The caller receives
            // null, not a thrown error.
            return null;
        }

        ServerInfo serverInfo = findServerInfo(userSession, currentVcenterGUID);

        if ( serverInfo == null ) {
            RuntimeException e = new RuntimeException("No ServerInfo found");
            _logger.warn(String.format("No ServerInfo found for %s", currentVcenterGUID), e);
            return null;
        }
        // remove the "s from the cookie
        String sessionId = serverInfo.sessionCookie;
        // A quoted cookie such as "abc" (with the quote marks) becomes abc.
        sessionId = sessionId.replaceAll("\"", "");
        String serviceURL = serverInfo.serviceUrl;
                
        // The scheme is always https, whatever the plugin address uses. An address without an
        // explicit port (URL.getPort returns -1) takes https's port 443.
        StringBuilder urlBuilder = new StringBuilder("https://");
        URL pluginURL = vscURLResolver.getVSCAddress(currentVcenterGUID);
        
        _logger.info(" vscAddress is : " + pluginURL);
        if ( pluginURL == null ) {
            RuntimeException e = new RuntimeException("No plugin URL found");
            _logger.warn(String.format("No plugin URL found for %s", currentVcenterGUID), e);
            return null;
        }
        
        urlBuilder.append(pluginURL.getHost()).append(":").append(pluginURL.getPort() != -1 ? pluginURL.getPort() : 443);
        urlBuilder.append(defaultURL);
        urlBuilder.append("?sessionId=").append(sessionId).append("&serviceUrl=").append(serviceURL);
        // The moref and locale values are the same for every request.
        urlBuilder.append("&moref=Folder:group-d1&locale=en_US");

               // The log line replaces the cookie value with ***, while the returned URL keeps it.
               _logger.info("URL for RMI is: " + urlBuilder.toString().replace("sessionId=" + sessionId, "sessionId=***"));
        return urlBuilder.toString();
    }

    /**
     * Scans the servers in order and returns the first one whose serviceGuid equals the given
     * uuid, or null if none match. serversInfo and each serviceGuid must be non-null.
     */
    public static ServerInfo findServerInfo(UserSession userSession, String vcenterServerUuid) {
        for ( int i = 0; i < userSession.serversInfo.length ; ++i ) {
            ServerInfo serverInfo = userSession.serversInfo[i]; 
            _logger.info(String.format("Comparing cached vCenter with current vCenter: %s:%s", vcenterServerUuid, serverInfo.serviceGuid));
            if ( serverInfo.serviceGuid.equals(vcenterServerUuid) ) {
                return serverInfo;
            }
        }
        return null;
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
    
}
