package com.soltevo.scv.backup.services;

import com.soltevo.nvpf.api.model.ApiException;

import java.util.List;

/**
 * Service to manage the detaching of disks from 
 * a virtual machine.
 */
public interface DetachDiskService {
    
    /**
     * Retrieve the list of disks that are eligible to detach
     * from the VM by checking if they need to be detached
     */
    List<String> retrieveDetachableDisks (String vcenterServerUuid, String moref) throws ApiException;
    
    /**
     * Detach passed list of Disks from selected VM
     */
    void detachVmdksFromVM(String vcenterServerUuid, String moref, String[] diskPathList) throws ApiException; 
    
}
