package com.soltevo.nvpf.api.model.storagesystem;

import com.soltevo.nvpf.api.model.PropertyComparator;
import com.soltevo.nvpf.api.model.RequestQuery;

/** Stand-in for the SCV server API library type of the same name: the members the plug-in calls. */
public class StorageSystemComparator extends PropertyComparator<StorageVirtualMachine> {
    private static final long serialVersionUID = 1L;

    public StorageSystemComparator(RequestQuery requestQuery) {
        super(requestQuery);
    }
}
