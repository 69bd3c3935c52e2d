package com.soltevo.nvpf.api.model.privilege;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the SCV server API library type of the same name: the members the plug-in calls. */
public class VSpherePrivilegeValidationResult implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    /** The object checked: a moref, or null for the vCenter's root folder. */
    private String objMoref;
    /** Each privilege asked for, and whether the user has it on the object. */
    private Map<String, Boolean> privileges = new LinkedHashMap<>();
    /** True when the user has every privilege asked for. */
    private boolean allGranted;

    public String getObjMoref() {
        return objMoref;
    }

    public void setObjMoref(String objMoref) {
        this.objMoref = objMoref;
    }

    public Map<String, Boolean> getPrivileges() {
        return privileges;
    }

    public void setPrivileges(Map<String, Boolean> privileges) {
        this.privileges = privileges;
    }

    public boolean isAllGranted() {
        return allGranted;
    }

    public void setAllGranted(boolean allGranted) {
        this.allGranted = allGranted;
    }
}
