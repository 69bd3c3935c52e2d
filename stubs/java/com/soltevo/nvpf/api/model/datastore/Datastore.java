package com.soltevo.nvpf.api.model.datastore;

import com.soltevo.nvpf.api.model.virtualmachine.VirtualMachine;

/** Stand-in for the SCV server API library type of the same name: the members the plug-in calls. */
public class Datastore implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String mor;
    private VirtualMachine[] virtualMachines;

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

    public VirtualMachine[] getVirtualMachines() {
        return virtualMachines;
    }

    public void setVirtualMachines(VirtualMachine[] virtualMachines) {
        this.virtualMachines = virtualMachines;
    }
}
