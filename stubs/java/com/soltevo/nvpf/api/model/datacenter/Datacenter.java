package com.soltevo.nvpf.api.model.datacenter;

import com.soltevo.nvpf.api.model.datastore.Datastore;
import com.soltevo.nvpf.api.model.host.Host;

/** Stand-in for the SCV server API library type of the same name: the members the plug-in calls. */
public class Datacenter implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    /** E.g. "Datacenter:datacenter-2". */
    private String mor;
    private Datastore[] datastores;
    private Host[] hosts;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMor() {
        return mor;
    }

    public void setMor(String mor) {
        this.mor = mor;
    }

    public Datastore[] getDatastores() {
        return datastores;
    }

    public void setDatastores(Datastore[] datastores) {
        this.datastores = datastores;
    }

    public Host[] getHosts() {
        return hosts;
    }

    public void setHosts(Host[] hosts) {
        this.hosts = hosts;
    }
}
