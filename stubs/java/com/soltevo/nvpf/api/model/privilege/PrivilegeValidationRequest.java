package com.soltevo.nvpf.api.model.privilege;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Stand-in for the SCV server API library type of the same name: the members the plug-in calls. */
public class PrivilegeValidationRequest implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    /** Morefs of the vCenter objects to check, such as "VirtualMachine:vm-101". */
    private List<String> entityMorefs = new ArrayList<>();
    /** Privilege ids, each required on every entity. */
    private Set<String> privileges = new LinkedHashSet<>();

    public List<String> getEntityMorefs() {
        return entityMorefs;
    }

    public void setEntityMorefs(List<String> entityMorefs) {
        this.entityMorefs = entityMorefs;
    }

    public Set<String> getPrivileges() {
        return privileges;
    }

    public void setPrivileges(Set<String> privileges) {
        this.privileges = privileges;
    }
}
