package com.soltevo.nvpf.api.model.backup;

import com.soltevo.nvpf.api.model.ModelObject;

import java.util.List;

/** Stand-in for the SCV server API library type of the same name: the members the plug-in calls. */
public class ProtectionGroup extends ModelObject {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    /** "SUSPEND" or "ACTIVE". */
    private String maintenanceStatus;
    private BackupPolicy[] policies;
    private String description;
    /** Morefs ("VirtualMachine:vm-101", "Datastore:datastore-11") of the VMs and datastores in the group. */
    private List<String> entities;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMaintenanceStatus() {
        return maintenanceStatus;
    }

    public void setMaintenanceStatus(String maintenanceStatus) {
        this.maintenanceStatus = maintenanceStatus;
    }

    public BackupPolicy[] getPolicies() {
        return policies;
    }

    public void setPolicies(BackupPolicy[] policies) {
        this.policies = policies;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getEntities() {
        return entities;
    }

    public void setEntities(List<String> entities) {
        this.entities = entities;
    }
}
