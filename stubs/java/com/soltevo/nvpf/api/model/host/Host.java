package com.soltevo.nvpf.api.model.host;

import com.soltevo.nvpf.api.model.virtualmachine.VirtualMachine;

import java.util.List;

/** Stand-in for the SCV server API library type of the same name: the members the plug-in calls. */
public class Host implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private List<VirtualMachine> virtualMachines;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<VirtualMachine> getVirtualMachines() {
        return virtualMachines;
    }

    public void setVirtualMachines(List<VirtualMachine> virtualMachines) {
        this.virtualMachines = virtualMachines;
    }
}
