package com.soltevo.nvpf.api.model.backup.configuration;

import java.util.Map;

/** Stand-in for the SCV server API library type of the same name: the members the plug-in calls. */
public class StorageGraph implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private Map<String, Long> usedSpaceByDate;  // date (MM-dd-yyyy) to used space in bytes

    public Map<String, Long> getUsedSpaceByDate() {
        return usedSpaceByDate;
    }

    public void setUsedSpaceByDate(Map<String, Long> usedSpaceByDate) {
        this.usedSpaceByDate = usedSpaceByDate;
    }
}
