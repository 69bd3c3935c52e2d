package com.soltevo.nvpf.api.model.virtualmachine;

/** Stand-in for the SCV server API library type of the same name: the members the plug-in calls. */
public class VirtualMachine implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String uuid;
    /** Disk paths of the form "[datastore] path". */
    private String[] vDisks;
    private VirtualMachineFile[] vmFiles;
    /** The vCenter moref, e.g. "VirtualMachine:vm-101". */
    private String mor;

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

    public String[] getvDisks() {
        return vDisks;
    }

    public void setvDisks(String[] vDisks) {
        this.vDisks = vDisks;
    }

    public VirtualMachineFile[] getVmFiles() {
        return vmFiles;
    }

    public void setVmFiles(VirtualMachineFile[] vmFiles) {
        this.vmFiles = vmFiles;
    }

    public String getMor() {
        return mor;
    }

    public void setMor(String mor) {
        this.mor = mor;
    }
}
