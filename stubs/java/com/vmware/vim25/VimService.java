// Stand-in for vCenter (vim25 web services) (see the class comment).
package com.vmware.vim25;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.ws.Binding;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.EndpointReference;
import javax.xml.ws.handler.MessageContext;

import standin.Settings;

/**
 * Stand-in for the vSphere web services (vim25) type of the same name: the members the plug-in calls.
 * Its port answers for the vCenter of the settings whose serviceUrl is the endpoint address, when
 * the request's session cookie is that vCenter's; no network.
 */
public class VimService {

    /** A port that is also a BindingProvider (callers set the endpoint address through it). */
    public VimPortType getVimPort() {
        return new Port();
    }

    private static class Port implements VimPortType, BindingProvider {
        private final Map<String, Object> requestContext = new HashMap<>();
        private final Map<String, Object> responseContext = new HashMap<>();

        @Override
        public ServiceContent retrieveServiceContent(ManagedObjectReference serviceInstance) {
            if (vcenter() == null) {
                throw new IllegalStateException("Not logged in to " + requestContext.get(ENDPOINT_ADDRESS_PROPERTY));
            }
            ManagedObjectReference extensionManager = new ManagedObjectReference();
            extensionManager.setType("ExtensionManager");
            extensionManager.setValue("ExtensionManager");
            ServiceContent content = new ServiceContent();
            content.setExtensionManager(extensionManager);
            return content;
        }

        @Override
        public Extension findExtension(ManagedObjectReference extensionManager, String extensionKey) {
            Settings.VCenter vcenter = vcenter();
            if (vcenter == null || !"com.soltevo.aegis".equals(extensionKey)) {
                return null;
            }
            ExtensionServerInfo server = new ExtensionServerInfo();
            server.setUrl(Settings.get().extensionUrl(vcenter));
            Extension extension = new Extension();
            extension.getServer().add(server);
            return extension;
        }

        /** The vCenter at the endpoint address, if the Cookie header holds its session. */
        @SuppressWarnings("unchecked")
        private Settings.VCenter vcenter() {
            Settings.VCenter vcenter = Settings.get().vcenterByServiceUrl((String) requestContext.get(ENDPOINT_ADDRESS_PROPERTY));
            Map<String, List<String>> headers = (Map<String, List<String>>) requestContext.get(MessageContext.HTTP_REQUEST_HEADERS);
            List<String> cookies = headers == null ? null : headers.get("Cookie");
            if (vcenter == null || cookies == null || !cookies.contains("vmware_soap_session=" + vcenter.sessionCookie)) {
                return null;
            }
            return vcenter;
        }

        @Override
        public Map<String, Object> getRequestContext() {
            return requestContext;
        }

        @Override
        public Map<String, Object> getResponseContext() {
            return responseContext;
        }

        @Override
        public Binding getBinding() {
            return null;
        }

        @Override
        public EndpointReference getEndpointReference() {
            return null;
        }

        @Override
        public <T extends EndpointReference> T getEndpointReference(Class<T> clazz) {
            return null;
        }
    }
}
