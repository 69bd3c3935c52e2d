/*
 * Mutable holder that links a vCenter's uuid and name to a vscUrl and, optionally, a port string.
 * It is filled either by one of the constructors or by the setters. It also provides a comparator
 * for ordering instances by vCenter name.
 */
package com.soltevo.scv.util;

import java.util.Comparator;

public class VCenterToVscAssociation {

    private String vcenterUuid;
    private String vcenterName;
    private String vscUrl;
    /**
     * Stays null when the three-argument constructor is used, until setVcenterPort is called.
     */
    private String vcenterPort;

    public VCenterToVscAssociation() {
    }

    public VCenterToVscAssociation(String vcenterUuid, String vcenterName, String vscUrl) {
        this.vcenterUuid = vcenterUuid;
        this.vcenterName = vcenterName;
        this.vscUrl = vscUrl;
    }

    public VCenterToVscAssociation(String vcenterUuid, String vcenterName, String vscUrl, String vcenterPort) {
        this.vcenterUuid = vcenterUuid;
        this.vcenterName = vcenterName;
        this.vscUrl = vscUrl;
        this.vcenterPort = vcenterPort;
    }

    public String getVcenterUuid() {
        return vcenterUuid;
    }

    public String getVcenterName() {
        return vcenterName;
    }

    public String getVscUrl() {
        return vscUrl;
    }

    public String getVcenterPort() {
        return vcenterPort;
    }

    public void setVcenterUuid(String vcenterUuid) {
        this.vcenterUuid = vcenterUuid;
    }

    public void setVcenterName(String vcenterName) {
        this.vcenterName = vcenterName;
    }

    public void setVscUrl(String vscUrl) {
        this.vscUrl = vscUrl;
    }

    public void setVcenterPort(String vcenterPort) {
        this.vcenterPort = vcenterPort;
    }

    /**
     * Uses String.compareTo on vcenterName, which is case-sensitive, so "B" sorts before "a". A
     * null name in either instance throws a NullPointerException during sorting.
     */
    public final static Comparator<VCenterToVscAssociation> VCENTER_NAME_COMPARATOR = new Comparator<VCenterToVscAssociation>() {

        @Override
        public int compare(VCenterToVscAssociation v1, VCenterToVscAssociation v2) {
            return v1.getVcenterName().compareTo(v2.getVcenterName());
        }
    };
}
