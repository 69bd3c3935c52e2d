/*
 * Checks the storage VM data adapter through the data query helper and also directly. A storage VM
 * created on both vCenters under one name shows as one row naming both vCenters. With the
 * session's servers cut to vc-west-0002, the adapter answers only that vCenter's entries. A target
 * constraint answers one named storage VM.
 */
package com.soltevo.scv.storagesystem;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.soltevo.scv.Plugin;
import com.soltevo.scv.backup.BackupRecoveryDataAdapterTest;
import com.soltevo.scv.storagesystem.dataadapters.StorageSystemDataAdapter;
import com.vmware.vise.data.query.RequestSpec;
import com.vmware.vise.data.query.ResultItem;
import com.vmware.vise.usersession.ServerInfo;
import com.vmware.vise.usersession.UserSession;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.Test;
import org.springframework.web.context.request.RequestContextHolder;

import standin.host.DataServiceServlet;

public class StorageSystemDataAdapterTest {

    @Test
    public void listsStorageVmsOfOneOrOfLinkedVCentersAndIdentifiesThem() throws Exception {
        Plugin plugin = Plugin.session();
        String tag = "j10-sd" + System.nanoTime();
        StorageSystemsActionsControllerTest.act(plugin, "create", "vc-east-0001", "new", "{'name':'" + tag + "'}");
        StorageSystemsActionsControllerTest.act(plugin, "create", "vc-west-0002", "new", "{'name':'" + tag + "'}");
        // The vCenter list may come in either order, so vc-west, vc-east is rewritten before
        // comparing.
        assertEquals(List.of(tag + " vc-east, vc-west"), BackupRecoveryDataAdapterTest.query(plugin,
                "StorageVirtualMachine", "").stream().filter(row -> ((String) row.get("name")).startsWith(tag))
                .map(row -> row.get("name") + " " + ((String) row.get("vCenterServer")).replace("vc-west, vc-east", "vc-east, vc-west"))
                .toList());

        UserSession session = Plugin.bindSession();
        try {
            // Keeping only the second server limits the adapter to vc-west-0002.
            session.serversInfo = new ServerInfo[] { session.serversInfo[1] }; // vc-west-0002 alone
            // The request spec is built from JSON by the servlet's private static toRequestSpec,
            // reached by reflection.
            Method spec = DataServiceServlet.class.getDeclaredMethod("toRequestSpec", JsonNode.class);
            spec.setAccessible(true);
            RequestSpec request = (RequestSpec) spec.invoke(null, new ObjectMapper().readTree(
                    "{\"type\":\"scvmUI:StorageVirtualMachine\",\"properties\":[\"vCenterServer\"],\"maxResultCount\":999}"));
            // With the order cleared, the spec keeps only the page size of 999.
            request.querySpec[0].resultSpec.order = null; // a page size and no order
            ResultItem[] items = Plugin.bean(StorageSystemDataAdapter.class).getData(request).resultSet[0].items;
            // The item count must equal maxResultCount as read after getData.
            assertEquals(items.length, (int) request.querySpec[0].resultSpec.maxResultCount);
            assertEquals(List.of("urn:scv:scvmUI:StorageVirtualMachine:vc-west-0002/" + tag + " vc-west"), Stream.of(items)
                    .map(item -> item.resourceObject + " " + item.properties[0].value).filter(item -> item.contains(tag)).toList());
        } finally {
            // Clears what bindSession put on the thread, even when an assertion fails.
            RequestContextHolder.resetRequestAttributes();
        }

        Map<String, Object> row = BackupRecoveryDataAdapterTest.query(plugin, "StorageVirtualMachine",
                ",'constraint':{'target':'urn:scv:scvmUI:StorageVirtualMachine:vc-west-0002/" + tag + "-mc'}").get(0);
        // The -mc target answers its name, vc-west, and both mccSVM and clusterSVM as true.
        assertEquals(List.of(tag + "-mc", "vc-west", true, true),
                List.of(row.get("name"), row.get("vCenterServer"), row.get("mccSVM"), row.get("clusterSVM")));
        StorageSystemsActionsControllerTest.act(plugin, "create", "vc-west-0002", "new", "{'name':'sv9'}"); // a short name
        assertEquals("sv9", BackupRecoveryDataAdapterTest.query(plugin, "StorageVirtualMachine",
                ",'constraint':{'target':'urn:scv:scvmUI:StorageVirtualMachine:vc-west-0002/sv9'}").get(0).get("name"));
    }
}
