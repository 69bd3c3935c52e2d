package com.soltevo.scv.http;

import com.soltevo.scv.util.HttpClientFactory;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Base of the Http*Helper classes. Each helper owns one HTTP client, made by HttpClientFactory
 * (which trusts the SCV server's self-signed certificate), and must be closed after use.
 */
public class CommonHttpHelper {

    private static final Log _logger = LogFactory.getLog(CommonHttpHelper.class);

    /** Connect timeout in milliseconds, the same as the plug-in's shared client. */
    private static final int _CONNECT_TIMEOUT_ = 60000;

    protected HttpClient httpClient;

    public CommonHttpHelper() {
        try {
            httpClient = new HttpClientFactory(_CONNECT_TIMEOUT_).getHttpClient();
        } catch (KeyStoreException | KeyManagementException | NoSuchAlgorithmException e) {
            throw new IllegalStateException("Unable to create the HTTP client", e);
        }
    }

    /** The headers every request carries: the SCV server's REST API speaks JSON in UTF-8. */
    protected Map<String, String> headers() {
        Map<String, String> headers = new LinkedHashMap<String, String>();
        headers.put("Content-Type", "application/json; charset=UTF-8");
        headers.put("Accept", "application/json");
        return headers;
    }

    /**
     * Reads the whole reply body as UTF-8 text, whatever the status; null when there is no body.
     * uri is the address the request went to, for the log.
     */
    public String content(HttpResponse response, String uri) throws IOException {
        _logger.debug("Reply from " + uri + ": " + response.getStatusLine());
        HttpEntity entity = response.getEntity();
        if (entity == null) {
            return null;
        }
        return EntityUtils.toString(entity, StandardCharsets.UTF_8);
    }

    /** Closes the client and its connections; a failure is only logged. */
    public void close() {
        if (httpClient instanceof Closeable) {
            try {
                ((Closeable) httpClient).close();
            } catch (IOException e) {
                _logger.warn("Error while closing the HTTP client: " + e.getMessage());
            }
        }
    }
}
