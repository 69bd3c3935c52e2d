package com.soltevo.nvpf.api.model.backup.configuration;

import com.soltevo.nvpf.api.model.backup.VmProtectionReport;

import java.util.List;

/** Stand-in for the SCV server API library type of the same name: the members the plug-in calls. */
public class ProtectionSummaryReport implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private List<VmProtectionReport> vmReportList;

    public List<VmProtectionReport> getVmReportList() {
        return vmReportList;
    }

    public void setVmReportList(List<VmProtectionReport> vmReportList) {
        this.vmReportList = vmReportList;
    }
}
