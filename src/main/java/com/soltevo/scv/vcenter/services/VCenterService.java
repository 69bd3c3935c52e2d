/*
 * Declares the two lookups VCenterController needs from the plugin resolver.
 */
package com.soltevo.scv.vcenter.services;

import com.soltevo.scv.util.VCenterToVscAssociation;
import com.vmware.vise.usersession.UserSession;

import java.util.List;

public interface VCenterService {

	List<VCenterToVscAssociation> getVCenterList();

	UserSession getUserSession();
}
