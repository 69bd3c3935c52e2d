/*
 * Exercises the policy action endpoint, one POST route that creates, edits or deletes a policy
 * according to actionUid against a doubly url-encoded target URI. Results are checked through the
 * policy summary listing. Its static helpers are reused by PolicySummaryControllerTest, and
 * nanoTime suffixes keep runs apart. The second test pins down edge branches: missing or malformed
 * JSON, an unknown action, the target winning over an id in the body, and only the first of
 * several targets being acted on.
 */
package com.soltevo.scv.policies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.soltevo.scv.Plugin;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class PolicyActionsControllerTest {
    static final String CREATE = "com.soltevo.scvmUI.policies.createPolicy";
    static final String EDIT = "com.soltevo.scvmUI.policies.editPolicy";
    static final String DELETE = "com.soltevo.scvmUI.policies.deletePolicy";
    static final String EAST = "vc-east-0001";

    static String unique(String prefix) {
        return prefix + "-" + System.nanoTime();
    }

    /** A target as the UI sends it: the object URI url-encoded twice. */
    static String target(String uri) {
        return URLEncoder.encode(URLEncoder.encode(uri, StandardCharsets.UTF_8), StandardCharsets.UTF_8);
    }

    /**
     * A new policy's target has "new" where an existing policy's id would be.
     */
    static String newTarget(String vcenter) {
        return target("urn:scv:scvmUI:BackupPolicy:" + vcenter + "/new");
    }

    static Map<String, Object> act(Plugin plugin, String actionUid, String targets, String json) throws Exception {
        // Parameters go as alternating key and value; json is added only when non-null, so null
        // exercises the no-data branch.
        List<String> params = new ArrayList<>(List.of("actionUid", actionUid, "targets", targets));
        if (json != null) {
            params.addAll(List.of("json", json));
        }
        return Plugin.map(plugin.post("/policyActions.html", params.toArray(new String[0])));
    }

    /** The vCenter's policy of that name, as listed, or null. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> find(Plugin plugin, String vcenter, String name) throws Exception {
        // The server-side search can match other names sharing the text, so the exact name is
        // compared.
        for (Map<String, Object> policy : (List<Map<String, Object>>) Plugin.map(plugin.get("/policy_summary/getPolicies",
                "vCenterServerUuid", vcenter, "searchText", name)).get("result")) {
            if (name.equals(policy.get("name"))) {
                return policy;
            }
        }
        return null;
    }

    @Test
    public void createsEditsAndDeletesAPolicy() throws Exception {
        Plugin plugin = Plugin.session();
        String name = unique("j5-cud");
        Map<String, Object> added = act(plugin, CREATE, newTarget(EAST),
                "{\"name\":\"" + name + "\",\"count\":4,\"schedule\":{\"type\":\"daily\"}}");
        // Create answers with an operation name rather than a result flag.
        assertEquals("addPolicy", added.get("operation"));
        Map<String, Object> policy = find(plugin, EAST, name);
        assertEquals(4.0, policy.get("count"));
        // scriptTimeOut was never sent, so 900 comes from the server.
        assertEquals(900.0, policy.get("scriptTimeOut"));
        String uri = (String) policy.get("uri");
        assertEquals(true, act(plugin, EDIT, target(uri), "{\"name\":\"" + name + "\",\"count\":8}").get("result"));
        assertEquals(8.0, find(plugin, EAST, name).get("count"));
        assertEquals(true, act(plugin, DELETE, target(uri), null).get("result"));
        assertNull(find(plugin, EAST, name));
    }

    @Test
    public void branchesOfThePolicyActions() throws Exception {
        Plugin plugin = Plugin.session();
        String a = unique("j5-br-a"), b = unique("j5-br-b");
        act(plugin, CREATE, newTarget(EAST), "{\"name\":\"" + a + "\"}");
        act(plugin, CREATE, newTarget(EAST), "{\"name\":\"" + b + "\"}");
        // Only A's URI is needed; B is kept whole for its id and uri.
        String uriA = (String) find(plugin, EAST, a).get("uri");
        Map<String, Object> policyB = find(plugin, EAST, b);
        // Create and edit need json; a malformed one is answered as an error.
        assertEquals("No data received for Policy action", act(plugin, CREATE, newTarget(EAST), null).get("errorMessage"));
        assertEquals("No data received for Policy action", act(plugin, EDIT, target(uriA), null).get("errorMessage"));
        assertNotNull(act(plugin, CREATE, newTarget(EAST), "{\"name\":").get("errorMessage"));
        // An unknown action sets neither a result nor an error.
        assertEquals(Set.of("actionUid"), act(plugin, EDIT + "X", target(uriA), "{\"name\":\"x\"}").keySet());
        // The target, not the id in the json, names the policy edited.
        act(plugin, EDIT, target(uriA), "{\"id\":\"" + policyB.get("id") + "\",\"name\":\"" + a + "\",\"age\":21}");
        assertEquals(21.0, find(plugin, EAST, a).get("age"));
        // B was not touched by the edit and keeps age 0.
        assertEquals(0.0, find(plugin, EAST, b).get("age"));
        // Of several targets only the first is acted on.
        act(plugin, DELETE, target((String) policyB.get("uri")) + "," + target(uriA), null);
        assertNull(find(plugin, EAST, b));
        assertNotNull(find(plugin, EAST, a));
        // Deleting A cleans up and must still give a result.
        assertTrue(act(plugin, DELETE, target(uriA), null).containsKey("result"));
    }
}
