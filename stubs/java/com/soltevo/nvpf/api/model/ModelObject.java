package com.soltevo.nvpf.api.model;

import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

/**
 * Stand-in for the SCV server API library type of the same name: the base of the model objects.
 * An object is named by the URI urn:scv:scvmUI:&lt;type&gt;:&lt;vcenterGuid&gt;/&lt;url-encoded id&gt;,
 * where the id is its "id" property, or its "name" when it has no id.
 */
public abstract class ModelObject implements Serializable {
    private static final long serialVersionUID = 1L;

    private String vcenterServerUuid;

    public String getVcenterServerUuid() {
        return vcenterServerUuid;
    }

    public void setVcenterServerUuid(String vcenterServerUuid) {
        this.vcenterServerUuid = vcenterServerUuid;
    }

    public String getTypeStr() {
        return getClass().getSimpleName();
    }

    public URI getURI() throws UnsupportedEncodingException, URISyntaxException {
        Object id = getProperty("id");
        if (id == null) {
            id = getProperty("name");
        }
        return new URI("urn:scv:scvmUI:" + getTypeStr() + ":" + vcenterServerUuid + "/"
                + URLEncoder.encode(String.valueOf(id), "UTF-8"));
    }

    /** The value of the bean property of that name, or null when there is none. */
    public Object getProperty(String name) {
        try {
            for (PropertyDescriptor pd : java.beans.Introspector.getBeanInfo(getClass()).getPropertyDescriptors()) {
                if (pd.getName().equals(name) && pd.getReadMethod() != null) {
                    return pd.getReadMethod().invoke(this);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read property " + name + " of " + getTypeStr(), e);
        }
        return null;
    }
}
