/*
 * Implements VCenterService by forwarding both calls to the VSCPluginURLResolver passed in at
 * construction. Results come back unchanged, with no caching.
 */
package com.soltevo.scv.vcenter.services;

import com.soltevo.scv.util.VCenterToVscAssociation;
import com.soltevo.scv.util.VSCPluginURLResolver;
import com.vmware.vise.usersession.UserSession;

import java.util.List;

public class VCenterServiceImpl implements VCenterService {
	private VSCPluginURLResolver _vscPluginURLResolver;
	
	public VCenterServiceImpl(VSCPluginURLResolver _vscPluginURLResolver) {
		this._vscPluginURLResolver = _vscPluginURLResolver;
	}
	
	@Override
	public List<VCenterToVscAssociation> getVCenterList() {
		return _vscPluginURLResolver.getVCenterToVscAssociations();
	}
	
	@Override
	public UserSession getUserSession() {
		return _vscPluginURLResolver.getUserSession();
	}
}
