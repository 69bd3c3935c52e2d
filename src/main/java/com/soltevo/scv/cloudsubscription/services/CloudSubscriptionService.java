/*
 * Declares the cloud-credential and cloud-account operations, each scoped to a vCenter server uuid
 * and returning the response as a String.
 */
package com.soltevo.scv.cloudsubscription.services;

public interface CloudSubscriptionService {
    String getCredentials(String vcenterServerUuid);
    String createCredentials(final String vcenterServerUuid, final String params);
    String updateCredentials(long id, final String vcenterServerUuid, final String params);
    String deleteCredential(final long id, final String vcenterServerUuid);
    String getAccounts(String vcenterServerUuid);
    String createAccounts(final String vcenterServerUuid, final String params);
    String deleteAccount(final long id, final String vcenterServerUuid);
    /**
     * The implementation sends params for this operation in the query-string slot, not as the
     * body.
     */
    String refreshAccount(final String vcenterServerUuid, final String params);
}
