/*
 * Sends HTTP DELETE requests through the inherited httpClient and reuses one HttpDelete per helper
 * instance. Each call points that request at the given URI and copies in every entry of the
 * inherited headers() map before executing it.
 */
package com.soltevo.scv.http;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpDelete;

public class HttpDeleteHelper extends CommonHttpHelper {

    private HttpDelete httpDelete = new HttpDelete();

    public HttpResponse invokeDelete(final String uri) throws URISyntaxException, ClientProtocolException, IOException {
        initDelete(uri, headers());
        return httpClient.execute(httpDelete);
    }

    private void initDelete(final String uri, final Map<String, String> headers) throws URISyntaxException {
        // A malformed uri throws URISyntaxException here, so no request is executed.
        httpDelete.setURI(new URI(uri));
        for (final String key : headers.keySet()) {
            httpDelete.setHeader(key, headers.get(key));
        }
    }

    public HttpDelete getHttpDelete() {
        return httpDelete;
    }
}
