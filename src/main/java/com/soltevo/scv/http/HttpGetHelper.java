/*
 * Sends HTTP GET requests through the inherited httpClient and reuses one HttpGet per helper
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
import org.apache.http.client.methods.HttpGet;

public class HttpGetHelper extends CommonHttpHelper {

    private HttpGet httpGet = new HttpGet();

    public HttpResponse invokeGet(final String uri) throws URISyntaxException, ClientProtocolException, IOException {
        initGet(uri, headers());
        return httpClient.execute(httpGet);
    }

    private void initGet(final String uri, final Map<String, String> headers) throws URISyntaxException {
        // A malformed uri throws URISyntaxException here, so no request is executed.
        httpGet.setURI(new URI(uri));
        for (final String key : headers.keySet()) {
            httpGet.setHeader(key, headers.get(key));
        }
    }

    public HttpGet getHttpGet() {
        return httpGet;
    }
}
