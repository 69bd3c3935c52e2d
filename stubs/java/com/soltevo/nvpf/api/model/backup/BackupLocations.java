package com.soltevo.nvpf.api.model.backup;

import java.util.List;

/** Stand-in for the SCV server API library type of the same name: the members the plug-in calls. */
public class BackupLocations implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    /** Name of the datastore. */
    private String datastoreString;
    private String locationToMount;
    private List<String> snapshotLocations;

    public String getDatastoreString() {
        return datastoreString;
    }

    public void setDatastoreString(String datastoreString) {
        this.datastoreString = datastoreString;
    }

    public String getLocationToMount() {
        return locationToMount;
    }

    public void setLocationToMount(String locationToMount) {
        this.locationToMount = locationToMount;
    }

    public List<String> getSnapshotLocations() {
        return snapshotLocations;
    }

    public void setSnapshotLocations(List<String> snapshotLocations) {
        this.snapshotLocations = snapshotLocations;
    }
}
