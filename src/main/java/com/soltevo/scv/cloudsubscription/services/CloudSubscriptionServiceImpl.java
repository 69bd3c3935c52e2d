/*
 * Forwards cloud-credential and cloud-account operations to REST endpoints under
 * /api/4.1/cloudsubscription through RestUtil. Every call passes the plugin URL resolver and the
 * vCenter server uuid, and the String that RestUtil returns goes back to the caller unchanged.
 */
package com.soltevo.scv.cloudsubscription.services;

import com.soltevo.scv.util.RestUtil;
import com.soltevo.scv.util.VSCPluginURLResolver;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CloudSubscriptionServiceImpl implements CloudSubscriptionService {
    private static final Log logger = LogFactory.getLog(CloudSubscriptionServiceImpl.class);
    /**
     * Handed to every RestUtil call together with the vCenter uuid.
     */
    private VSCPluginURLResolver _vscPluginURLResolver;

    /**
     * The credentials and accounts paths share the same prefix, and the refresh path extends the
     * accounts path.
     */
    private final String CLOUD_SUBSCRIPTION_API = "/api/4.1/cloudsubscription/credentials";
    private final String CLOUD_ACCOUNTS_API = "/api/4.1/cloudsubscription/accounts";
    private final String CLOUD_ACCOUNTS_REFRESH_API = "/api/4.1/cloudsubscription/accounts/refreshes";

    public CloudSubscriptionServiceImpl(VSCPluginURLResolver vscPluginURLResolver) {
        this._vscPluginURLResolver = vscPluginURLResolver;
    }

    @Override
    public String getCredentials(final String vcenterServerUuid) {
        logger.info("Retrieving list of subscription from " + CLOUD_SUBSCRIPTION_API);
        return RestUtil.invokeGet(CLOUD_SUBSCRIPTION_API, _vscPluginURLResolver, vcenterServerUuid);
    }

    @Override
    public String createCredentials(final String vcenterServerUuid, final String params) {
        logger.info("Creating subscription from " + CLOUD_SUBSCRIPTION_API);
        // params goes in the fourth argument with "" in the fifth; refreshAccount reverses that
        // placement.
        return RestUtil.invokePost(CLOUD_SUBSCRIPTION_API, _vscPluginURLResolver, vcenterServerUuid, params, "");
    }

    @Override
    public String updateCredentials(final long id, final String vcenterServerUuid, final String params) {
        logger.info("Updating subscription from " + CLOUD_SUBSCRIPTION_API + " with id: " + id);
        // For updates the id is part of the path, for example id 7 becomes
        // "/api/4.1/cloudsubscription/credentials/7".
        return RestUtil.invokePut(CLOUD_SUBSCRIPTION_API + "/" + id, _vscPluginURLResolver, vcenterServerUuid, params);
    }

    @Override
    public String deleteCredential(final long id, final String vcenterServerUuid) {
        logger.info("Deleting subscription from " + CLOUD_SUBSCRIPTION_API + " with id: " + id);
        // For deletes the id is passed as its own argument, and the bare collection path is handed
        // over.
        return RestUtil.invokeDelete(CLOUD_SUBSCRIPTION_API, _vscPluginURLResolver, vcenterServerUuid, id);
    }

    @Override
    public String getAccounts(final String vcenterServerUuid) {
        logger.info("Retrieving list of subscription accounts from " + CLOUD_ACCOUNTS_API);
        return RestUtil.invokeGet(CLOUD_ACCOUNTS_API, _vscPluginURLResolver, vcenterServerUuid);
    }

    @Override
    public String createAccounts(final String vcenterServerUuid, final String params) {
        logger.info("Creating subscription account from " + CLOUD_ACCOUNTS_API);
        return RestUtil.invokePost(CLOUD_ACCOUNTS_API, _vscPluginURLResolver, vcenterServerUuid, params, "");
    }

    @Override
    public String deleteAccount(final long id, final String vcenterServerUuid) {
        logger.info("Deleting subscription account from " + CLOUD_ACCOUNTS_API + " with id: " + id);
        return RestUtil.invokeDelete(CLOUD_ACCOUNTS_API, _vscPluginURLResolver, vcenterServerUuid, id);
    }

    @Override
    public String refreshAccount(final String vcenterServerUuid, final String queryParams) {
        logger.info("Refreshing subscription account from " + CLOUD_ACCOUNTS_REFRESH_API + " with query: " + queryParams);
        // The fourth argument is "" and the caller's value goes in the fifth, the argument the
        // method's parameter name calls queryParams.
        return RestUtil.invokePost(CLOUD_ACCOUNTS_REFRESH_API, _vscPluginURLResolver, vcenterServerUuid, "", queryParams);
    }
}
