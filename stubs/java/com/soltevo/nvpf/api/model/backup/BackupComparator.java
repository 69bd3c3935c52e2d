package com.soltevo.nvpf.api.model.backup;

import com.soltevo.nvpf.api.model.PropertyComparator;
import com.soltevo.nvpf.api.model.RequestQuery;

/** Stand-in for the SCV server API library type of the same name: the members the plug-in calls. */
public class BackupComparator extends PropertyComparator<Backup> {
    private static final long serialVersionUID = 1L;

    public BackupComparator(RequestQuery requestQuery) {
        super(requestQuery);
    }
}
