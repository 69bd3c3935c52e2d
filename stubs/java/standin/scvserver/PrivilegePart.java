// Stand-in for the SCV server (see the class comment).
package standin.scvserver;

import com.soltevo.nvpf.api.model.ApiException;
import com.soltevo.nvpf.api.model.PrivilegeException;
import com.soltevo.nvpf.api.model.privilege.PrivilegeValidationRequest;
import com.soltevo.nvpf.api.model.privilege.PrivilegeValidationResponse;
import com.soltevo.nvpf.api.model.privilege.VSpherePrivilegeValidationResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the SCV server: part of its API services, on the server's state. The privilege
 * checks (PrivilegeValidationService and those of BackupRecoveryApiService) and
 * NvpfApiService.isSmviInstalled. The privileges granted are those of state.privileges for the
 * vCenter of the session; they hold on every object of that vCenter's inventory.
 */
public class PrivilegePart {
    /** The moref of a vCenter's root folder, with or without its type. */
    private static final String ROOT_FOLDER = "group-d1";
    private static final String NOTHING_TO_BACKUP = "Did not find any of the datastores or virtual machines to backup";
    private final ScvState state;

    public PrivilegePart(ScvState state) {
        this.state = state;
    }

    // PrivilegeValidationService

    public boolean hasPrivilege(String objMoref, String privilege, String sessionId) throws ApiException {
        String vcenter = state.vcenterOf(sessionId).guid;
        checkObject(vcenter, objMoref);
        return state.hasPrivilege(vcenter, privilege);
    }

    public VSpherePrivilegeValidationResult hasPrivileges(String objMoref, Set<String> privileges, String sessionId)
            throws ApiException {
        String vcenter = state.vcenterOf(sessionId).guid;
        checkObject(vcenter, objMoref);
        return result(vcenter, objMoref, privileges);
    }

    public boolean hasPrivilegeOnRootFolder(String privilege, String sessionId) throws ApiException {
        return state.hasPrivilege(state.vcenterOf(sessionId).guid, privilege);
    }

    public VSpherePrivilegeValidationResult hasPrivilegesOnRootFolder(Set<String> privileges, String sessionId)
            throws ApiException {
        return result(state.vcenterOf(sessionId).guid, null, privileges);
    }

    /** Every privilege of the request on every entity; an ApiException when none of them is known. */
    public PrivilegeValidationResponse hasPrivilegeOnEntities(PrivilegeValidationRequest validationRequest,
            String sessionId) throws ApiException {
        String vcenter = state.vcenterOf(sessionId).guid;
        if (validationRequest == null) {
            throw new ApiException("No privilege validation request");
        }
        return check(vcenter, validationRequest.getEntityMorefs(), validationRequest.getPrivileges());
    }

    // NvpfApiService

    /** True when a SnapCenter (SMS) host is registered with the server. */
    public Boolean isSmviInstalled() throws ApiException {
        state.requestVcenter();
        return state.registeredHost != null && state.registeredHost.getIpAddress() != null
                && !state.registeredHost.getIpAddress().isEmpty();
    }

    // BackupRecoveryApiService

    /**
     * The privilege on the VMs and datastores given; a PrivilegeException when none of them is in
     * the inventory of the session's vCenter, or when the user lacks the privilege.
     */
    public PrivilegeValidationResponse hasPrivilegeOnEntities(String sessionId, List<String> morefs, String privilegeId)
            throws PrivilegeException, ApiException {
        String vcenter = state.vcenterOf(sessionId).guid;
        if (privilegeId == null || privilegeId.isEmpty()) {
            throw new ApiException("No privilege to check");
        }
        List<String> backupable = new ArrayList<>();
        if (morefs != null) {
            for (String moref : morefs) {
                if (find(vcenter, moref, state.vms, state.datastores) != null) {
                    backupable.add(moref);
                }
            }
        }
        if (backupable.isEmpty()) {
            throw new PrivilegeException(NOTHING_TO_BACKUP);
        }
        PrivilegeValidationResponse response = check(vcenter, morefs, List.of(privilegeId));
        if (!response.isAllowed()) {
            throw new PrivilegeException("The user does not have the privilege " + privilegeId + " on "
                    + String.join(", ", response.getDeniedEntities()));
        }
        return response;
    }

    public boolean hasPrivilegeCheckOnRootFolder(String sessionId, String checkForPrivilege) throws ApiException {
        return state.hasPrivilege(state.vcenterOf(sessionId).guid, checkForPrivilege);
    }

    // Helpers

    private VSpherePrivilegeValidationResult result(String vcenter, String objMoref, Set<String> privileges)
            throws ApiException {
        if (privileges == null || privileges.isEmpty()) {
            throw new ApiException("No privileges to check");
        }
        VSpherePrivilegeValidationResult result = new VSpherePrivilegeValidationResult();
        result.setObjMoref(objMoref);
        boolean all = true;
        for (String privilege : privileges) {
            boolean granted = state.hasPrivilege(vcenter, privilege);
            result.getPrivileges().put(privilege, granted);
            all &= granted;
        }
        result.setAllGranted(all);
        return result;
    }

    private PrivilegeValidationResponse check(String vcenter, List<String> morefs, Collection<String> privileges)
            throws ApiException {
        if (privileges == null || privileges.isEmpty()) {
            throw new ApiException("No privileges to check");
        }
        PrivilegeValidationResponse response = new PrivilegeValidationResponse();
        for (String privilege : privileges) {
            if (!state.hasPrivilege(vcenter, privilege)) {
                response.getMissingPrivileges().add(privilege);
            }
        }
        if (morefs != null) {
            for (String moref : morefs) {
                if (!isRootFolder(moref) && find(vcenter, moref, state.vms, state.datastores, state.hosts,
                        state.datacenters, state.mountedDatastores) == null) {
                    response.getUnknownEntities().add(moref);
                } else if (response.getMissingPrivileges().isEmpty()) {
                    response.getGrantedEntities().add(moref);
                } else {
                    response.getDeniedEntities().add(moref);
                }
            }
        }
        if (response.getGrantedEntities().isEmpty() && response.getDeniedEntities().isEmpty()) {
            throw new ApiException("None of the objects " + morefs + " is in the inventory of vCenter " + vcenter);
        }
        response.setAllowed(response.getDeniedEntities().isEmpty());
        return response;
    }

    /** The root folder or an object of the vCenter's inventory, else an ApiException. */
    private void checkObject(String vcenter, String moref) throws ApiException {
        if (!isRootFolder(moref) && find(vcenter, moref, state.vms, state.datastores, state.hosts,
                state.datacenters, state.mountedDatastores) == null) {
            throw new ApiException("No object " + moref + " in the inventory of vCenter " + vcenter);
        }
    }

    private static boolean isRootFolder(String moref) {
        return moref != null && (moref.equals(ROOT_FOLDER) || moref.equals("Folder:" + ROOT_FOLDER));
    }

    /**
     * The object of the vCenter named by moref in any of its forms: "Type:value", "value",
     * "urn:vmomi:Type:value:guid", or a VM's uuid; null when there is none.
     */
    @SafeVarargs
    static ScvState.InventoryObject find(String vcenter, String moref, List<ScvState.InventoryObject>... lists) {
        if (moref == null) {
            return null;
        }
        String wanted = moref;
        if (wanted.startsWith("urn:vmomi:")) {
            String[] parts = wanted.substring("urn:vmomi:".length()).split(":");
            wanted = parts.length >= 2 ? parts[0] + ":" + parts[1] : wanted;
        }
        for (List<ScvState.InventoryObject> objects : lists) {
            for (ScvState.InventoryObject object : objects) {
                if (vcenter.equals(object.vcenter) && (object.moref.equals(wanted)
                        || object.moref.endsWith(":" + wanted) || wanted.equals(object.uuid))) {
                    return object;
                }
            }
        }
        return null;
    }
}
