/*
 * Exposes HTTP endpoints under /cloudsubscription for listing, creating, updating and deleting
 * cloud credentials and accounts, and for refreshing accounts. Each handler logs the request and
 * forwards its parameters to CloudSubscriptionService. Because of @ResponseBody, the service's
 * String result is returned as the response body as is. Exceptions are not caught, so they
 * propagate to Spring's handling.
 */
package com.soltevo.scv.cloudsubscription.controllers;

import com.soltevo.scv.cloudsubscription.services.CloudSubscriptionService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/cloudsubscription")
public class CloudSubscriptionController {
    private static final Log _logger = LogFactory.getLog(CloudSubscriptionController.class);
    private final CloudSubscriptionService _cloudSubscriptionService;

    /**
     * The service is injected through the constructor and held in a final field shared by all
     * handlers.
     */
    @Autowired
    public CloudSubscriptionController(final CloudSubscriptionService cloudSubscriptionService) {
        this._cloudSubscriptionService = cloudSubscriptionService;
    }

    /**
     * Example: GET /cloudsubscription/credentials?vcenterServerUuid=X. Since the parameter is
     * required, Spring rejects a request that lacks it before this method runs.
     */
    @RequestMapping(value = "/credentials", method = RequestMethod.GET)
    @ResponseBody
    public String getCredentials(@RequestParam(value = "vcenterServerUuid", required = true) String vcenterServerUuid) throws Exception {
        _logger.info("Retrieving list of cloud subscriptions from SCV registered with vCenter: " + vcenterServerUuid);
        return _cloudSubscriptionService.getCredentials(vcenterServerUuid);
    }

    /**
     * POST to the collection path creates credentials, and the json request parameter is handed
     * over unchanged.
     */
    @RequestMapping(value = "/credentials", method = RequestMethod.POST)
    @ResponseBody
    public String createCredentials(@RequestParam(value = "vcenterServerUuid", required = true) String vcenterServerUuid,
                                          @RequestParam(value = "json", required = true) String json) throws Exception {
        _logger.info("Creating cloud subscriptions from SCV registered with vCenter: " + vcenterServerUuid);
        return _cloudSubscriptionService.createCredentials(vcenterServerUuid, json);
    }

    /**
     * An update is accepted here as a POST to /credentials/{id}, and the service layer then sends
     * it on as a PUT. An id that cannot be converted to a long fails binding before the method is
     * called.
     */
    @RequestMapping(value = "/credentials/{id}", method = RequestMethod.POST)
    @ResponseBody
    public String updateCredentials(@PathVariable(value = "id", required = true) long id,
                                          @RequestParam(value = "vcenterServerUuid", required = true) String vcenterServerUuid,
                                          @RequestParam(value = "json", required = true) String json) throws Exception {
        _logger.info("Updating cloud subscriptions with id: " + id);
        return _cloudSubscriptionService.updateCredentials(id, vcenterServerUuid, json);
    }

    /**
     * Unlike the GET and POST mappings, the delete routes take the vCenter uuid from the path, as
     * in DELETE /cloudsubscription/credentials/X/5.
     */
    @RequestMapping(value = "/credentials/{vcenterServerUuid}/{id}", method = RequestMethod.DELETE)
    @ResponseBody
    public String deleteCredentials(@PathVariable(value = "id", required = true) long id,
                                          @PathVariable(value = "vcenterServerUuid", required = true) String vcenterServerUuid) throws Exception {
        _logger.info("Deleting cloud subscriptions with id: " + id + " on vCenter: " + vcenterServerUuid);
        return _cloudSubscriptionService.deleteCredential(id, vcenterServerUuid);
    }

    @RequestMapping(value = "/accounts", method = RequestMethod.GET)
    @ResponseBody
    public String getAccounts(@RequestParam(value = "vcenterServerUuid", required = true) String vcenterServerUuid) throws Exception {
        _logger.info("Retrieving list of cloud subscriptions from SCV registered with vCenter: " + vcenterServerUuid);
        return _cloudSubscriptionService.getAccounts(vcenterServerUuid);
    }

    /**
     * The json parameter is written to the log in full along with the uuid.
     */
    @RequestMapping(value = "/accounts", method = RequestMethod.POST)
    @ResponseBody
    public String createAccounts(@RequestParam(value = "vcenterServerUuid", required = true) String vcenterServerUuid,
                                        @RequestParam(value = "json", required = true) String json) throws Exception {
        _logger.info("Creating accounts from SCV registered with vCenter: " + vcenterServerUuid + " using: " + json);
        return _cloudSubscriptionService.createAccounts(vcenterServerUuid, json);
    }

    @RequestMapping(value = "/accounts/{vcenterServerUuid}/{id}", method = RequestMethod.DELETE)
    @ResponseBody
    public String deleteAccount(@PathVariable(value = "id", required = true) long id,
                                          @PathVariable(value = "vcenterServerUuid", required = true) String vcenterServerUuid) throws Exception {
        _logger.info("Deleting cloud subscriptions with id: " + id + " on vCenter: " + vcenterServerUuid);
        return _cloudSubscriptionService.deleteAccount(id, vcenterServerUuid);
    }

    /**
     * The json value is forwarded to refreshAccount, which sends it in the query-string slot of
     * the outgoing POST rather than as the body.
     */
    @RequestMapping(value = "/accounts/refreshes", method = RequestMethod.POST)
    @ResponseBody
    public String refreshAccount(@RequestParam(value = "vcenterServerUuid", required = true) String vcenterServerUuid,
                                 @RequestParam(value = "json", required = true) String json) throws Exception {
        _logger.info("Refreshing accounts from SCV registered with vCenter: " + vcenterServerUuid + " using: " + json);
        return _cloudSubscriptionService.refreshAccount(vcenterServerUuid, json);
    }
}
