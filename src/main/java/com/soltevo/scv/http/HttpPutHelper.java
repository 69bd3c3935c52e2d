/*
 * Sends HTTP PUT requests with a string body through the inherited httpClient and reuses one
 * HttpPut per helper instance. Each call encodes the body, points the request at the given URI,
 * copies in every entry of the inherited headers() map and replaces the entity before executing
 * it.
 */
package com.soltevo.scv.http;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ByteArrayEntity;

public class HttpPutHelper extends CommonHttpHelper {

    private HttpPut httpPut = new HttpPut();

    public HttpResponse invokePut(final String uri, final String content) throws URISyntaxException, ClientProtocolException, IOException {
        // The body is encoded as UTF-8, so "é" becomes two bytes. A null content throws
        // NullPointerException here, before the URI is parsed.
        final HttpEntity httpEntity = new ByteArrayEntity(content.getBytes(StandardCharsets.UTF_8));
        initPut(uri, headers(), httpEntity);
        return httpClient.execute(httpPut);
    }

    private void initPut(final String uri, final Map<String, String> headers, final HttpEntity entity) throws URISyntaxException, UnsupportedEncodingException {
        httpPut.setURI(new URI(uri));
        for (final String key : headers.keySet()) {
            httpPut.setHeader(key, headers.get(key));
        }
        httpPut.setEntity(entity);
    }

    public HttpPut getHttpPut() {
        return httpPut;
    }
}
