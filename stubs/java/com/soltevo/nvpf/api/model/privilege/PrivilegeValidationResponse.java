package com.soltevo.nvpf.api.model.privilege;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the SCV server API library type of the same name: the members the plug-in calls. */
public class PrivilegeValidationResponse implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    /** True when every entity found has every privilege asked for. */
    private boolean allowed;
    /** Morefs of the entities found that have every privilege. */
    private List<String> grantedEntities = new ArrayList<>();
    /** Morefs of the entities found that miss a privilege. */
    private List<String> deniedEntities = new ArrayList<>();
    /** Morefs asked for that are not in the vCenter's inventory. */
    private List<String> unknownEntities = new ArrayList<>();
    /** The privileges asked for that the user lacks. */
    private List<String> missingPrivileges = new ArrayList<>();

    public boolean isAllowed() {
        return allowed;
    }

    public void setAllowed(boolean allowed) {
        this.allowed = allowed;
    }

    public List<String> getGrantedEntities() {
        return grantedEntities;
    }

    public void setGrantedEntities(List<String> grantedEntities) {
        this.grantedEntities = grantedEntities;
    }

    public List<String> getDeniedEntities() {
        return deniedEntities;
    }

    public void setDeniedEntities(List<String> deniedEntities) {
        this.deniedEntities = deniedEntities;
    }

    public List<String> getUnknownEntities() {
        return unknownEntities;
    }

    public void setUnknownEntities(List<String> unknownEntities) {
        this.unknownEntities = unknownEntities;
    }

    public List<String> getMissingPrivileges() {
        return missingPrivileges;
    }

    public void setMissingPrivileges(List<String> missingPrivileges) {
        this.missingPrivileges = missingPrivileges;
    }
}
