/*
 * Serves HTTP endpoints under /virtualmachine that hand VM requests to VirtualMachineService.
 * Handlers only log and delegate, and any exception from the service propagates to Spring. Every
 * parameter is required, so a request missing one is rejected before a handler runs.
 */
package com.soltevo.scv.virtualmachine.controllers;

import com.soltevo.scv.virtualmachine.services.VirtualMachineService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/virtualmachine")
public class VirtualMachineController {
	
	private static final Log _logger = LogFactory.getLog(VirtualMachineController.class); 
	private final VirtualMachineService _virtualMachineService;

	@Autowired
	public VirtualMachineController(VirtualMachineService virtualMachineService) {
		_virtualMachineService = virtualMachineService;
	}

	@RequestMapping(value="/checkcompatibility",method=RequestMethod.POST)
	@ResponseBody
	public String checkVMCompatibility(
			@RequestParam(value = "vmmoref", required = true) String vmmoref,
			@RequestParam(value = "vcenterServerUuid", required = true) String vcenterServerUuid,
			@RequestParam(value = "json", required = true) String json ) throws Exception {
		
		_logger.info("Checking VM compatibility with vCenter: " + vcenterServerUuid +
				" using: " + json);
		// The moref, vCenter UUID and json text go to the service unchanged, and its string result
		// becomes the response body.
		return _virtualMachineService.checkVMCompatibility (vmmoref, vcenterServerUuid,json);
		
	}
	
	@RequestMapping(value="/vVol",method=RequestMethod.GET)
	@ResponseBody
	public boolean getVMType(
			@RequestParam(value = "moref", required = true) String moref,
			@RequestParam(value = "vcenter", required = true) String vcenter ) throws Exception {
		
		_logger.info("Retriving VM type information on vCenter: " + vcenter +
				" for VM with moref: " + moref); 
		// The boolean comes from the service and Spring writes it as the response body.
		return _virtualMachineService.isvVolVM(moref, vcenter);
		
	}
	
	
}
