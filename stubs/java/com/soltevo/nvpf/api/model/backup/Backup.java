package com.soltevo.nvpf.api.model.backup;

import com.soltevo.nvpf.api.model.ModelObject;
import com.soltevo.nvpf.api.model.datastore.Datastore;
import java.util.Date;

/** Stand-in for the SCV server API library type of the same name: the members the plug-in calls. */
public class Backup extends ModelObject {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    /** When the backup was taken; the data adapter formats it as text. */
    private Date startTime;
    /** E.g. "Completed" or "Failed". */
    private String status;
    /** "1" for backups of version 1, which always count as unmounted. */
    private String version;
    private boolean mounted;
    /** The datastores in the backup, each with the virtual machines it holds. */
    private Datastore[] datastores;
    private String policyName;
    private String resourceGroupName;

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

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isMounted() {
        return mounted;
    }

    public void setMounted(boolean mounted) {
        this.mounted = mounted;
    }

    public Datastore[] getDatastores() {
        return datastores;
    }

    public void setDatastores(Datastore[] datastores) {
        this.datastores = datastores;
    }

    public String getPolicyName() {
        return policyName;
    }

    public void setPolicyName(String policyName) {
        this.policyName = policyName;
    }

    public String getResourceGroupName() {
        return resourceGroupName;
    }

    public void setResourceGroupName(String resourceGroupName) {
        this.resourceGroupName = resourceGroupName;
    }
}
