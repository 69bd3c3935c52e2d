/*
 * Declares backup policy operations. Listing is keyed by vCenter server UUID and query. Create,
 * edit, delete and fetch are addressed by a policy reference URI. Failures surface as
 * ApiException.
 */
package com.soltevo.scv.policies.services;

import com.soltevo.nvpf.api.model.ApiException;
import com.soltevo.nvpf.api.model.RequestQuery;
import com.soltevo.nvpf.api.model.backup.BackupPolicy;

import java.net.URI;

public interface PolicyService {
	BackupPolicy[] getPoliciesWithFilter(String vCenterServerUuid, RequestQuery requestQuery) throws ApiException;
	Object createPolicy(URI policyReference,BackupPolicy policy) throws ApiException;
	void deletePolicy(URI policyReference) throws ApiException;
	Object editPolicy(URI policyReference, BackupPolicy policy) throws ApiException;
	BackupPolicy getPolicyById(URI policyReference) throws ApiException;
}
