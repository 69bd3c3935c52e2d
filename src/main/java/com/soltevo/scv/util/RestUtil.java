/*
 * Sends HTTP requests through the Get, Post, Put and Delete helper classes and turns their
 * responses into Java values. The postRequest, getRequest and deleteRequest methods take a
 * complete request URL. They treat any status other than 200 as a failure and decode JSON bodies
 * with Gson, using a fixed date format. The invoke* methods build the URL from a
 * VSCPluginURLResolver and a vCenter uuid, send the session cookie in a "Token" header, and return
 * the raw body, or null if anything fails. Each call creates its own helper and closes it in a
 * finally block, so no connection state is shared between calls.
 */
package com.soltevo.scv.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.soltevo.nvpf.api.model.ApiException;
import com.soltevo.scv.http.HttpDeleteHelper;
import com.soltevo.scv.http.HttpGetHelper;
import com.soltevo.scv.http.HttpPostHelper;
import com.soltevo.scv.http.HttpPutHelper;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public class RestUtil {

    private static final Log _logger = LogFactory.getLog(RestUtil.class);

    /**
     * The body is decoded only after a 200 status. Any other status becomes an IOException
     * carrying the response body. It is then rethrown as a plain Exception holding only that
     * message, so callers see the text but not the original cause, which is only logged.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> postRequest(String request, String requestBodyParam, Type listType, Class<?> elementClass)
          throws Exception {
        HttpPostHelper httpPostHelper = new HttpPostHelper();
        try {
            HttpResponse response = httpPostHelper.invokePost(request, requestBodyParam);
            String content = httpPostHelper.content(response, request);
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                throw new IOException(content);
            }

            GsonBuilder gsonBuilder = new GsonBuilder();
            // The pattern reads month and day without zero padding, a two-digit year, and a
            // 12-hour clock with an AM/PM marker. Dates in any other layout fail to parse.
            gsonBuilder.setDateFormat("M/d/yy hh:mm a");
            Gson gson = gsonBuilder.create();
            return gson.fromJson(content, listType);
        } catch (IOException e) {
            // The regex replaces everything from "sessionId=" up to the next "&" or the end, so
            // "x?sessionId=abc&y=1" is logged as "x?sessionId=***&y=1".
            _logger.error("Error invoking " + request.replaceAll("sessionId=[^&]*", "sessionId=***"), e);
            throw new Exception(e.getMessage());
        } finally {
            httpPostHelper.close();
        }
    }


    /**
     * Works like postRequest, but failures are logged and turned into a null return instead of an
     * exception, so callers must check for null. Gson also yields null for an empty body.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> getRequest(String request, Type listType, Class<?> elementClass) {

        HttpGetHelper httpGetHelper = new HttpGetHelper();
        try {
            HttpResponse response = httpGetHelper.invokeGet(request);
            String content = httpGetHelper.content(response, request);
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                throw new IOException(content);
            }

            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.setDateFormat("M/d/yy hh:mm a");
            Gson gson = gsonBuilder.create();
            List<T> resultList = gson.fromJson(content, listType);
            _logger.info("Response List size is " + (resultList == null ? 0 : resultList.size()));
            return resultList;
        } catch (IOException | URISyntaxException e) {
            _logger.error("Error invoking " + request.replaceAll("sessionId=[^&]*", "sessionId=***"), e);
            return null;
        } finally {
            httpGetHelper.close();
        }
    }


    /**
     * The body is decoded as a JSON string before the status check, so that the server's message
     * can be carried in the ApiException thrown for any status other than 200. A 200 response
     * returns normally and its message is discarded.
     */
    public static void deleteRequest(String request) throws ApiException {
        HttpDeleteHelper httpDeleteHelper = new HttpDeleteHelper();
        try {
            HttpResponse httpResponse = httpDeleteHelper.invokeDelete(request);
            String content = httpDeleteHelper.content(httpResponse, request);
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.setDateFormat("M/d/yy hh:mm a");
            Gson gson = gsonBuilder.create();
            String responseMessage = gson.fromJson(content, String.class);

            if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                _logger.error(responseMessage);
                throw new ApiException(responseMessage);
            }
        } catch (IOException | URISyntaxException e) {
            _logger.error("Error invoking " + request.replaceAll("sessionId=[^&]*", "sessionId=***"), e);
            throw new ApiException(e.getMessage());
        } finally {
            httpDeleteHelper.close();
        }
    }

    /**
     * performs the Get Rest Call for the given path.
     * 
     * @param api
     *            - Rest path
     * @return - Rest call response
     */
    public static String invokeGet(String api, VSCPluginURLResolver pluginURLResolver, String vcenterServerUuid) {

        String scvUrl = absoluteURI(pluginURLResolver, vcenterServerUuid, api);

        // This runs before the try block, so a missing session cookie raises the RuntimeException
        // from sessionId to the caller instead of producing a null return.
        String token = sessionId(pluginURLResolver, vcenterServerUuid);
        HttpGetHelper httpGetHelper = new HttpGetHelper();
        httpGetHelper.getHttpGet().addHeader("Token", token);
        try {
            HttpResponse response = httpGetHelper.invokeGet(scvUrl);
            // The body is returned whatever the status code, so an error response reaches the
            // caller as ordinary content.
            return httpGetHelper.content(response, scvUrl);
        } catch (Exception e) {
            _logger.error("Error while invoking HTTP GET on " + scvUrl + ". Exception: " + e.getMessage(), e);
            return null;
        } finally {
            httpGetHelper.close();
        }
    }

    /**
     * performs the Post Rest Call for the given path
     * 
     * @param api
     *            - Rest path
     * @param vcenterServerUuid
     *            - vCenter GUID associated with vCenter in consideration
     * @param requestBodyParam
     *            - Post Body
     * @param queryParam
     *            - any query param
     * @return - Rest call response
     */
    public static String invokePost(String api, VSCPluginURLResolver pluginURLResolver, String vcenterServerUuid, String requestBodyParam,
          String queryParam) {
        String scvUrl = absoluteURI(pluginURLResolver, vcenterServerUuid, api);
        String token = sessionId(pluginURLResolver, vcenterServerUuid);
        HttpPostHelper httpPostHelper = new HttpPostHelper();
        httpPostHelper.getHttpPost().addHeader("Token", token);
        try {
            // queryParam must be a JSON object. Gson reads plain JSON numbers as doubles, so
            // {"a":"x","n":1} produces "?a=x&n=1.0". The api path must not already contain "?".
            if (queryParam != null && !queryParam.trim().isEmpty()) {
                // caller must build the query param key=value into a json
                // representation
                Gson gson = new Gson();
                Map<String, String> queryParamMap = gson.fromJson(queryParam, Map.class);
                StringBuilder queryParamAsStrings = new StringBuilder();
                for (Map.Entry<String, String> queryParamElement : queryParamMap.entrySet()) {
                    // The "&" goes only between pairs, never before the first one.
                    if (queryParamAsStrings.length() > 0) {
                        queryParamAsStrings.append("&");
                    }
                    queryParamAsStrings.append(queryParamElement.getKey() + "=" + queryParamElement.getValue());
                }
                scvUrl = scvUrl + "?" + queryParamAsStrings.toString();
            }
            HttpResponse response = httpPostHelper.invokePost(scvUrl, requestBodyParam);
            return httpPostHelper.content(response, scvUrl);
        } catch (Exception e) {
            _logger.error("Error while invoking HTTP POST on " + scvUrl + ". Exception: " + e.getMessage(), e);
            return null;
        } finally {
            httpPostHelper.close();
        }
    }

    /**
     * performs the PUT Rest Call for the given path
     * 
     * @param api
     *            - Rest path
     * @param vcenterServerUuid
     *            - vCenter GUID associated with vCenter in consideration
     * @param requestBodyParam
     *            - Put Body
     * @return - Rest call response
     */
    public static String invokePut(String api, VSCPluginURLResolver pluginURLResolver, String vcenterServerUuid, String requestBodyParam) {
        String scvUrl = absoluteURI(pluginURLResolver, vcenterServerUuid, api);
        String token = sessionId(pluginURLResolver, vcenterServerUuid);
        HttpPutHelper httpPutHelper = new HttpPutHelper();
        httpPutHelper.getHttpPut().addHeader("Token", token);
        try {
            HttpResponse response = httpPutHelper.invokePut(scvUrl, requestBodyParam);
            return httpPutHelper.content(response, scvUrl);
        } catch (Exception e) {
            _logger.error("Error while invoking HTTP PUT on " + scvUrl + ". Exception: " + e.getMessage(), e);
            return null;
        } finally {
            httpPutHelper.close();
        }
    }

    /**
     * performs the DELETE Rest Call for the given path
     * 
     * @param api
     *            - Rest path
     * @param vcenterServerUuid
     *            - vCenter GUID associated with vCenter in consideration
     * @param id
     *            - id passed as the "ids" query parameter
     * @return - Rest call response
     */
    public static String invokeDelete(String api, VSCPluginURLResolver pluginURLResolver, String vcenterServerUuid, long id) {
        String scvUrl = absoluteURI(pluginURLResolver, vcenterServerUuid, api);
        String token = sessionId(pluginURLResolver, vcenterServerUuid);
        HttpDeleteHelper httpDeleteHelper = new HttpDeleteHelper();
        httpDeleteHelper.getHttpDelete().addHeader("Token", token);
        try {
            _logger.info("invokeDelete with url parameters ");
            // The id is always sent as the single query parameter "ids", so an id of 42 gives
            // ".../path?ids=42".
            scvUrl = scvUrl + "?" + "ids" + "=" + id;
            _logger.info("invokeDelete with url: " + scvUrl);
            HttpResponse response = httpDeleteHelper.invokeDelete(scvUrl);
            return httpDeleteHelper.content(response, scvUrl);
        } catch (Exception e) {
            _logger.error("Error while invoking HTTP DELETE on " + scvUrl + ". Exception: " + e.getMessage(), e);
            return null;
        } finally {
            httpDeleteHelper.close();
        }
    }

    private static String absoluteURI(VSCPluginURLResolver pluginURLResolver, String vcenterServerUuid, String relativePath) {
        String restAPIEndpoint = null;
        try {
            // This changes the resolver's current server GUID. SessionHttpInvokerProxyFactoryBean
            // later reads that same GUID to choose its server, so this call also affects that
            // class.
            pluginURLResolver.setCurrentServerGUID(vcenterServerUuid);
        URL pluginURL = pluginURLResolver.getVSCAddress(pluginURLResolver.getCurrentServerGUID());
        // Extract the scheme (e.g. https) and the authority (e.g.
        // host:port) and append the REST API path provided
        restAPIEndpoint = pluginURL.getProtocol() + "://" + pluginURL.getAuthority() + relativePath;
        _logger.info("REST API URI of SCV registered with vCenter having uuid : " + vcenterServerUuid + " is " + restAPIEndpoint);
        } catch (ApiException e) {
            _logger.error("Error retrieving REST API URI of SCV registered with vCenter having uuid: " + vcenterServerUuid, e);
        }
        return restAPIEndpoint;
    }

    /**
     * Returns the cookie exactly as the resolver gives it. Unlike
     * SessionHttpInvokerProxyFactoryBean, this method does not strip quote characters. A null
     * cookie becomes a RuntimeException.
     */
    private static String sessionId(VSCPluginURLResolver pluginURLResolver, String vcenterServerUuid) {
        String sessionCookie = pluginURLResolver.sessionCookie(vcenterServerUuid);

        if (sessionCookie == null) {
            throw new RuntimeException("Unable to fetch session cookie from vCenter.");
        }
        return sessionCookie;
    }
}
