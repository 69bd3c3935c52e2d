/*
 * Declares the operations the plugin uses to manage resource groups (backup jobs and protection
 * groups) on a vCenter server. These operations read groups and page through their job summaries;
 * create, update, suspend, resume and delete groups; and start a backup at once. It also covers
 * lookups of entities, policies, datastores, datacenters, virtual machines, privileges, folders
 * and tags. Methods that take a resource group URI get the server UUID from that URI, while the
 * rest take the UUID as a separate string.
 */
package com.soltevo.scv.resourcegroup.services;

import com.soltevo.nvpf.api.model.ApiException;
import com.soltevo.nvpf.api.model.PrivilegeException;
import com.soltevo.nvpf.api.model.RequestQuery;
import com.soltevo.nvpf.api.model.ResourceDetails;
import com.soltevo.nvpf.api.model.backup.BackupJob;
import com.soltevo.nvpf.api.model.backup.BackupJobSummaryListResult;
import com.soltevo.nvpf.api.model.backup.BackupPolicy;
import com.soltevo.nvpf.api.model.backup.Entity;
import com.soltevo.nvpf.api.model.backup.ProtectionGroup;
import com.soltevo.nvpf.api.model.datacenter.Datacenter;
import com.soltevo.nvpf.api.model.datastore.Datastore;
import com.soltevo.nvpf.api.model.host.Host;
import com.soltevo.nvpf.api.model.privilege.PrivilegeValidationResponse;
import com.soltevo.nvpf.api.model.virtualmachine.VirtualMachine;

import java.net.URI;
import java.util.Date;
import java.util.List;

public interface ResourceGroupService {
	void deleteResourceGroup(URI resourceGroupUri) throws Exception;
	BackupJob getResourceGroupById(URI resourceGroupUri) throws ApiException;
	/**
	 * The only implementation shown queries a fixed window of the last 30 days; startIndex and
	 * pageSize are passed through for paging.
	 */
	BackupJobSummaryListResult getResourceGroupSummaryListById(URI resourceGroupUri, Date startDate, Date endDate, int startIndex, int pageSize) throws ApiException;
	/**
	 * Gives one Boolean for the whole array of selected entities, while isEachSnapStarCompatible
	 * gives a list of ResourceDetails.
	 */
	Boolean isSnapStarCompatible(String vcenterServerUuid, String[] selectedEntities) throws Exception;
	List<ResourceDetails> isEachSnapStarCompatible(String vcenterServerUuid, String[] selectedEntities) throws Exception;
	/**
	 * These two lookups take the moref(s) first and the server UUID second, which is the reverse
	 * of most other methods here.
	 */
	public List<Entity> getEntitiesByMorefs(List<String> morefs, String vcenterServerUuid) throws Exception;
	public Entity getEntityByMoref(String moref, String vcenterServerUuid) throws Exception;
	/**
	 * In the implementation, each returned group gets the given server UUID set on it before it is
	 * returned.
	 */
	public List<ProtectionGroup>  getResourceGroupsByMoref(String vcenterServerUuid, boolean includeEntities, String moref, RequestQuery requestQuery) throws Exception;
	public BackupPolicy[] getPolicies(String serverGuid, RequestQuery requestQuery) throws Exception;
	/**
	 * configName and policyName are passed through unchanged; only the server UUID is taken from the
	 * URI.
	 */
	void createBackupNow(URI resourceGroupUri, String configName, String policyName) throws ApiException;
	void resumeBackupJob(URI resourceGroupUri) throws ApiException;
	void addEntityToProtectionGroup(String protectionGroupId, List<String> morefs, String vcenterServerUuid) throws ApiException;
	void suspendBackupJob(URI resourceGroupUri) throws ApiException;
	/**
	 * The return type is Object because the result is whatever the backup updater returns for the
	 * new group.
	 */
	Object createProtectionGroup(String vcenterServerUuid, ProtectionGroup protectionGroup) throws ApiException;
	List<Datastore> getSpanningDatastoreList(String vcenterServerUuid, String[] selectedEntities, boolean includeIndependentDisks) throws ApiException;
	List<Datacenter>  getDatacenterList(String vcenterServerUuid) throws ApiException;
	List<VirtualMachine> getVirtualMachineList(String vcenterServerUuid, Datastore datastore) throws ApiException;
	List<VirtualMachine> getVirtualMachineListFromHost(String vcenterServerUuid, Host host) throws ApiException;
	List<VirtualMachine> searchVirtualMachinesByName(String vcenterServerUuid, String resName) throws ApiException;
	ProtectionGroup getProtectionGroupById(URI resourceGroupUri) throws ApiException;
	void updateProtectionGroup(String vcenterServerUuid, ProtectionGroup protectionGroup) throws ApiException;
	PrivilegeValidationResponse hasPrivilegeOnEntities(String vcenterServerUuid, List<String> morefs, String privilegeId) throws PrivilegeException, ApiException;
	/**
	 * id and name are both forwarded to the name check.
	 */
	Boolean checkIfRGNameExists(String vcenterServerUuid, String id, String name) throws Exception;
	void setRecentSnapshotNaming(String vcenterServerUuid, boolean confirmed) throws ApiException;
	/**
	 * This method and getTags return the String from a REST GET on a fixed API path. They do not
	 * parse it.
	 */
	public String getVMFolders(String vcenterServerUuid); 
	public String getTags(String vcenterServerUuid); 


}
