/*
 * Calls the backup fetcher and updater beans directly inside a bound session, reaching calls that
 * no HTTP route in these tests exercises. It creates a uniquely named policy and resource group
 * for vm-103 and runs a backup. It then reads that backup back through the backup, host,
 * protected-VM, job, job-log and resource-group queries. Finally it writes a global setting and an
 * SFR session through vc-west-0002 and reads them back.
 */
package com.soltevo.scv.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soltevo.nvpf.api.model.JobQueryFilter;
import com.soltevo.nvpf.api.model.backup.Backup;
import com.soltevo.nvpf.api.model.backup.BackupJob;
import com.soltevo.nvpf.api.model.backup.BackupPolicy;
import com.soltevo.nvpf.api.model.backup.Entity;
import com.soltevo.nvpf.api.model.backup.ProtectionGroup;
import com.soltevo.nvpf.api.model.backup.configuration.GlobalConfiguration;
import com.soltevo.nvpf.api.model.virtualmachine.VirtualMachine;
import com.soltevo.scv.Plugin;
import com.soltevo.scv.resourcegroup.services.ResourceGroupService;
import com.vmware.vise.vim.data.VimObjectReferenceService;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.springframework.web.context.request.RequestContextHolder;

public class RemoteBackupRecoveryFetcherTest {
    private static final String VC = "vc-east-0001";

    @After
    public void unbind() {
        // Clears the request attributes held for this thread, so a context bound during one test
        // does not carry into the next on the same thread.
        RequestContextHolder.resetRequestAttributes();
    }

    @Test
    public void answersForANewBackupAndChangesSettingsThroughCallsNoRouteReaches() throws Exception {
        Plugin.bindSession();
        BackupRecoveryFetcher fetcher = Plugin.bean(BackupRecoveryFetcher.class);
        BackupRecoveryUpdater updater = Plugin.bean(BackupRecoveryUpdater.class);
        // A random suffix keeps this run's policy, group and backup apart from any other.
        String name = "j12-" + UUID.randomUUID();
        BackupPolicy policy = new BackupPolicy();
        policy.setName(name);
        updater.addPolicy(VC, policy);
        ProtectionGroup group = new ProtectionGroup();
        group.setName(name);
        group.setEntities(List.of("VirtualMachine:vm-103"));
        group.setPolicies(new BackupPolicy[] { policy });
        updater.createProtectionGroup(VC, group);
        // Group and policy share one name, so the same string is passed for both.
        updater.createBackupNow(VC, name, name);

        Backup backup = fetcher.getBackupList(VC, "vm-103", null).get(0);
        // The backup's name starts with the resource group's name.
        assertTrue(backup.getName().startsWith(name));
        // vm-103 is on datastore-12, which host-10 and host-20 see; a reference's value may be "name/uid".
        Object named = Plugin.bean(VimObjectReferenceService.class).getReference("scvmUI:Backup",
                "a:b/" + backup.getId(), VC);
        // Both the backup's own URI and a reference whose value is "a:b/" plus the id must resolve
        // to the same two hosts, in this order.
        for (Object reference : List.of(backup.getURI(), named)) {
            List<Entity> hosts = fetcher.getListOfHostMorefsFromBackups(VC, List.of(reference));
            assertEquals("HostSystem:host-10 HostSystem:host-20", hosts.get(0).getMoref() + " " + hosts.get(1).getMoref());
        }
        // The protected list holds VM uuids; vm-103's uuid must be among them.
        assertTrue(fetcher.getProtectedVMList(VC, 0).contains("5001a1b2-0000-4000-8000-000000000103"));
        List<VirtualMachine> vms = fetcher.getProtectedUnprotectedVMs(VC).get("protected");
        assertTrue(vms.stream().anyMatch(vm -> vm.getName().equals("app-01")));
        // The count must equal the list size; the cast unboxes the map value for the int overload.
        assertEquals(vms.size(), (int) fetcher.getNumberOfProtectedUnprotectedVMs(VC).get("protected"));
        // The filter's second argument is the name, and the first matching job's log must mention
        // the group and its policy.
        String jobId = fetcher.getJobs(new JobQueryFilter(null, name, null, null, null, null, 0, 0, null), VC)
                .getJobsList().get(0).getId();
        assertTrue(new String(fetcher.getSMSJobLogs(jobId, VC)).contains("Resource Group '" + name + "' with Policy"));
        for (BackupJob job : fetcher.getBackupJobList(VC, null, true)) {
            if (job.getName().equals(name)) {
                // Only the job with this name is checked: reading it back by URI must give the
                // same name and the vCenter it was made in.
                BackupJob byId = Plugin.bean(ResourceGroupService.class).getResourceGroupById(job.getURI());
                assertEquals(name + " " + VC, byId.getName() + " " + byId.getVcenterServerUuid());
            }
        }

        GlobalConfiguration configuration = new GlobalConfiguration();
        configuration.setProperties(Map.of(name, "on"));
        // Written through vc-west-0002 but read through vc-east-0001, so this test expects one
        // global configuration for both.
        updater.updateGlobalConfiguration("vc-west-0002", configuration);
        assertEquals("on", fetcher.getGlobalConfiguration(VC).getProperties().get(name));
        String sessionId = updater.createSfrSession("vc-west-0002");
        // The new SFR session's id must appear in that vCenter's session list.
        assertTrue(fetcher.getSFRSessionList("vc-west-0002").stream().anyMatch(s -> s.getId().equals(sessionId)));
    }
}
