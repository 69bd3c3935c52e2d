/*
 * Configures a Spring HTTP invoker request executor around a supplied HttpClient with fixed
 * timeouts: 5 minutes for reading, 5 minutes for connecting, and 2 minutes for waiting to get a
 * connection from the pool.
 */
package com.soltevo.scv.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.client.HttpClient;
import org.springframework.remoting.httpinvoker.HttpComponentsHttpInvokerRequestExecutor;

public class ScvHttpComponentsHttpInvokerRequestExecutor extends HttpComponentsHttpInvokerRequestExecutor {


    // timeouts in milliseconds
    private final int _READ_TIMEOUT_ = 300000;
    private final int _CONNECTION_TIMEOUT_ = 300000;
    /**
     * 120000 ms is 2 minutes, the longest wait for a connection to be handed out by the pool.
     */
    private final int _CONNECTION_REQUEST_TIMEOUT_ = 120000;
    private static final Log _logger = LogFactory.getLog(ScvHttpComponentsHttpInvokerRequestExecutor.class);


    public ScvHttpComponentsHttpInvokerRequestExecutor(HttpClient httpClientSCVM) {
        super(httpClientSCVM);

        _logger.info("In http client constructor with http client parameter");
        _logger.info("Constructing HTTPClient with a built in RequestConfig");
        setHttpClient(httpClientSCVM);
        // If any setter throws, the setters after it are skipped. The exception is logged at info
        // level and construction still completes, leaving the skipped timeouts at the superclass
        // defaults.
        try {
            _logger.info("Setting connect Timeout to 5 minutes.");
                        setReadTimeout(_READ_TIMEOUT_);
            setConnectionRequestTimeout(_CONNECTION_REQUEST_TIMEOUT_);
            setConnectTimeout(_CONNECTION_TIMEOUT_);
            _logger.info("Updated Socket Read Timeout to 5 minutes.");
        } catch (Exception ex) {
            _logger.info("Exception setting httpclient setting...ignoring exception: " + ex.getLocalizedMessage(), ex);
        }
        _logger.info("HTTPClient built");
    }

    public static void main(String args[]) {}

}
