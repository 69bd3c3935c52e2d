/*
 * Turns a type, value and guid into a URI and reads them back by position: a plug-in type ends at
 * its second colon, the guid (left out when null) at the next slash, and the value is URL-encoded;
 * vSphere references split at their first two colons.
 */
package standin.host;

import com.vmware.vise.vim.data.VimObjectReferenceService;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Stand-in for the vSphere Client's object reference service. vSphere objects are named
 * urn:vmomi:&lt;type&gt;:&lt;value&gt;:&lt;serverGuid&gt;; the plug-in's own objects (types "scvmUI:...")
 * urn:scv:scvmUI:&lt;type&gt;:&lt;serverGuid&gt;/&lt;url-encoded value&gt;, the form VscUriResolver reads.
 */
public class HostObjectReferenceService implements VimObjectReferenceService {
    private static final String VMOMI = "urn:vmomi:";
    private static final String SCV = "urn:scv:";

    @Override
    public Object getReference(String type, String value, String serverGuid) {
        if (type.startsWith("scvmUI:")) {
            return URI.create(SCV + type + ":" + (serverGuid != null ? serverGuid + "/" : "") + encode(value));
        }
        return URI.create(VMOMI + type + ":" + value + ":" + serverGuid);
    }

    @Override
    public String getResourceObjectType(Object reference) {
        String uri = reference.toString();
        if (uri.startsWith(SCV)) {
            String rest = uri.substring(SCV.length());
            return rest.substring(0, rest.indexOf(':', rest.indexOf(':') + 1));
        }
        return vmomiPart(uri, 0);
    }

    @Override
    public String getValue(Object reference) {
        String uri = reference.toString();
        if (uri.startsWith(SCV)) {
            String rest = uri.substring(SCV.length() + getResourceObjectType(reference).length() + 1);
            return decode(rest.substring(rest.indexOf('/') + 1));
        }
        return vmomiPart(uri, 1);
    }

    @Override
    public String getServerGuid(Object reference) {
        String uri = reference.toString();
        if (uri.startsWith(SCV)) {
            String rest = uri.substring(SCV.length() + getResourceObjectType(reference).length() + 1);
            return rest.contains("/") ? rest.substring(0, rest.indexOf('/')) : null;
        }
        return vmomiPart(uri, 2);
    }

    @Override
    public String getUid(Object reference) {
        return reference.toString();
    }

    private static String vmomiPart(String uri, int index) {
        if (!uri.startsWith(VMOMI)) {
            throw new IllegalArgumentException("Not an object reference: " + uri);
        }
        return uri.substring(VMOMI.length()).split(":", 3)[index];
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
