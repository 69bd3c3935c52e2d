package com.soltevo.nvpf.api.model.backup;

/** Stand-in for the SCV server API library type of the same name: the members the plug-in calls. */
public class Entity implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String uuid;
    /** "VM" for a virtual machine; otherwise a datastore. */
    private String entityType;
    /** The vCenter moref, e.g. "VirtualMachine:vm-101" or "Datastore:datastore-11". */
    private String moref;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public String getMoref() {
        return moref;
    }

    public void setMoref(String moref) {
        this.moref = moref;
    }
}
