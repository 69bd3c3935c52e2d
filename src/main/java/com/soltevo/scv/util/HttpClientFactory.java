/*
 * Builds an Apache HttpClient for HTTPS calls. The connect timeout comes from the caller, and the
 * socket and connection-request timeouts are fixed at five minutes. getHttpClient prepares an
 * empty trust store, an SSL context from it, a socket factory and then the client, and each call
 * returns a new client.
 */
package com.soltevo.scv.util;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLContexts;
import org.apache.http.conn.ssl.TrustSelfSignedStrategy;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

public class HttpClientFactory {

   private static final Log logger = LogFactory.getLog(HttpClientFactory.class);
   
   /**
    * Milliseconds passed to setConnectTimeout for every client this factory builds; in
    * HttpClient's request config, zero means no limit.
    */
   int connectTimeout;

   /**
    * 5 * 60 * 1000 = 300000 ms, so reads on an open socket may wait up to five minutes.
    */
   private static final int _SOCKET_TIMEOUT_ = 5 * 60 * 1000;

   private static final int _CONNECTION_REQUEST_TIMEOUT_ = 5 * 60 * 1000;

   public HttpClientFactory(int connectTimeout)
   {
      this.connectTimeout = connectTimeout;
   }

   public HttpClient getHttpClient() throws KeyStoreException, KeyManagementException, NoSuchAlgorithmException {
      KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
      try {
         // Loading with a null stream creates an empty store; a failure here is only logged, and
         // building the client continues.
         trustStore.load(null, null);
      } catch (NoSuchAlgorithmException |CertificateException | IOException e) {
         logger.error("Error while loading keystore.",e);
      } 
      SSLContext sslcontext = SSLContexts.custom()
            .loadTrustMaterial(trustStore, new TrustSelfSignedStrategy() {
               public boolean isTrusted(X509Certificate[] chain,
                     String authType) throws CertificateException {
                  return true;
               }
            }).build();
      // Only TLSv1.1 and TLSv1.2 are offered, and null keeps the default cipher suites.
      SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(
            sslcontext, new String[] { "TLSv1.1", "TLSv1.2" }, null,
            SSLConnectionSocketFactory.getDefaultHostnameVerifier());
      CloseableHttpClient client = HttpClients
            .custom()
            .setSSLSocketFactory(sslsf)
            .setDefaultRequestConfig(
                  RequestConfig.custom()
                  .setConnectionRequestTimeout(
                        _CONNECTION_REQUEST_TIMEOUT_)
                        .setConnectTimeout(connectTimeout)
                        .setSocketTimeout(_SOCKET_TIMEOUT_).build()).build();
      return client;

   }
}
