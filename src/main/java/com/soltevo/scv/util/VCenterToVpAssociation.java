/*
 * Mutable holder that links a vCenter's uuid and name to a vpAddress string. It is filled either
 * by the three-argument constructor or by the empty constructor followed by the setters, and it
 * does no validation.
 */
package com.soltevo.scv.util;

public class VCenterToVpAssociation {

    private String vcenterUuid;
    private String vcenterName;
    /**
     * Stored and returned exactly as given, with no parsing or URL checks.
     */
    private String vpAddress;

    public VCenterToVpAssociation() {
    }

    public VCenterToVpAssociation(String vcenterUuid, String vcenterName, String vpAddress) {
        this.vcenterUuid = vcenterUuid;
        this.vcenterName = vcenterName;
        this.vpAddress = vpAddress;
    }


    public String getVcenterUuid() {
        return vcenterUuid;
    }

    public String getVcenterName() {
        return vcenterName;
    }

    public void setVcenterUuid(String vcenterUuid) {
        this.vcenterUuid = vcenterUuid;
    }

    public void setVcenterName(String vcenterName) {
        this.vcenterName = vcenterName;
    }

    public String getVpAddress() {
        return vpAddress;
    }

    public void setVpAddress(String vpAddress) {
        this.vpAddress = vpAddress;
    }

}
