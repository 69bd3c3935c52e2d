/*
 * Checks the virtual machine routes on vc-east-0001. checkcompatibility answers the VM name, the
 * requested operation and a compatible flag, and vVol answers "true" or "false" as plain text.
 * vm-101 is expected to be compatible and not on vVol, vm-104 to be incompatible, and vm-105 to be
 * on vVol.
 */
package com.soltevo.scv.virtualmachine;

import static org.junit.Assert.assertEquals;

import com.soltevo.scv.Plugin;

import java.util.Map;

import org.junit.Test;

public class VirtualMachineControllerTest {

    @Test
    public void checksCompatibilityAndVVolOfVms() throws Exception {
        Plugin plugin = Plugin.session();
        // The operation given in the json is echoed back in the answer.
        Map<String, Object> onNfs = Plugin.map(plugin.post("/virtualmachine/checkcompatibility", "vmmoref", "vm-101",
                "vcenterServerUuid", "vc-east-0001", "json", "{\"operation\":\"backup\"}"));
        assertEquals("web-01", onNfs.get("vmName"));
        assertEquals("backup", onNfs.get("operation"));
        assertEquals(true, onNfs.get("compatible"));
        // An empty json object is still accepted; the answer then only needs the compatible flag,
        // here false.
        Map<String, Object> onLocalVmfs = Plugin.map(plugin.post("/virtualmachine/checkcompatibility", "vmmoref",
                "vm-104", "vcenterServerUuid", "vc-east-0001", "json", "{}"));
        assertEquals(false, onLocalVmfs.get("compatible"));
        // The vVol route takes the VM as moref and the vCenter as vcenter, other parameter names
        // than checkcompatibility uses.
        assertEquals("true", plugin.get("/virtualmachine/vVol", "moref", "vm-105", "vcenter", "vc-east-0001"));
        assertEquals("false", plugin.get("/virtualmachine/vVol", "moref", "vm-101", "vcenter", "vc-east-0001"));
    }
}
