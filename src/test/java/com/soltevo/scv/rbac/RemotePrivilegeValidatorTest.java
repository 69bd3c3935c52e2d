/*
 * Exercises the RemotePrivilegeValidator bean for two vCenters. One grants the restore privilege
 * and the other refuses it, and the test checks them by entity, by root folder, by context URI and
 * by a batch of entities. A session is bound before the bean is fetched, and @After clears the
 * thread's request attributes so that binding does not carry into the next test.
 */
package com.soltevo.scv.rbac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.soltevo.nvpf.api.model.privilege.PrivilegeValidationRequest;
import com.soltevo.nvpf.api.model.privilege.PrivilegeValidationResponse;
import com.soltevo.scv.Plugin;
import com.soltevo.scv.rbac.services.RemotePrivilegeValidator;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.springframework.web.context.request.RequestContextHolder;

public class RemotePrivilegeValidatorTest {
    /** Granted on vc-east-0001 only; System.View on both vCenters. */
    private static final String RESTORE = "netappSCV.Guest.RestoreFile";
    private static final String VIEW = "System.View";

    @After
    public void unbind() {
        RequestContextHolder.resetRequestAttributes();
    }

    @Test
    public void answersTheGrantedAndRefusedPrivilegesOfEachVCenter() throws Exception {
        Plugin.bindSession();
        RemotePrivilegeValidator validator = Plugin.bean(RemotePrivilegeValidator.class);
        assertTrue(validator.hasPrivilege("vc-east-0001", "VirtualMachine:vm-101", RESTORE));
        assertFalse(validator.hasPrivilege("vc-west-0002", "VirtualMachine:vm-301", RESTORE));
        // A bare id with no type prefix is passed here. The answer maps each privilege asked for
        // to its own flag instead of giving one verdict.
        assertEquals(Map.of(VIEW, true, RESTORE, false),
                validator.hasPrivileges("vc-west-0002", "vm-301", Set.of(VIEW, RESTORE)).getPrivileges());
        assertFalse(validator.hasPrivilegeOnRootFolder("vc-west-0002", RESTORE));
        assertTrue(validator.hasPrivilegesOnRootFolder("vc-east-0001", Set.of(VIEW, RESTORE)).isAllGranted());
        // The URN names vm-301 on vc-west-0002, so the check runs on that vCenter's root folder,
        // where the restore privilege is refused.
        assertFalse(validator.hasPrivilegesOnRootFolderForContext(
                URI.create("urn:vmomi:VirtualMachine:vm-301:vc-west-0002"), Set.of(RESTORE)).isAllGranted());
        // vm-999 is expected in the unknown list, kept apart from the granted entity rather than
        // counted as refused.
        PrivilegeValidationRequest request = new PrivilegeValidationRequest();
        request.setEntityMorefs(List.of("VirtualMachine:vm-101", "VirtualMachine:vm-999"));
        request.setPrivileges(Set.of(RESTORE));
        PrivilegeValidationResponse east = validator.hasPrivilegeOnEntities("vc-east-0001", request);
        assertEquals(List.of("VirtualMachine:vm-101"), east.getGrantedEntities());
        assertEquals(List.of("VirtualMachine:vm-999"), east.getUnknownEntities());
    }
}
