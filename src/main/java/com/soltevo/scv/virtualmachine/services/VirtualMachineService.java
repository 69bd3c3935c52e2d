/*
 * Declares the VM compatibility check and vVol test, each keyed by moref and vCenter.
 */
package com.soltevo.scv.virtualmachine.services;

public interface VirtualMachineService {

	String checkVMCompatibility(String vmmoref, String vcenterServerUuid, String params);

	boolean isvVolVM(String moref, String vcenterServerUuid);

}
