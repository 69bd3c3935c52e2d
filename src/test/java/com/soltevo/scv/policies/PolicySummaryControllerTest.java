/*
 * Tests the policy summary routes: listing with case-insensitive search and ordering by name,
 * reading one policy by its URI, keeping policies within their vCenter, and the create, update and
 * delete privilege checks. Policies are made and removed with PolicyActionsControllerTest's static
 * helpers.
 */
package com.soltevo.scv.policies;

import static com.soltevo.scv.policies.PolicyActionsControllerTest.CREATE;
import static com.soltevo.scv.policies.PolicyActionsControllerTest.DELETE;
import static com.soltevo.scv.policies.PolicyActionsControllerTest.EAST;
import static com.soltevo.scv.policies.PolicyActionsControllerTest.act;
import static com.soltevo.scv.policies.PolicyActionsControllerTest.find;
import static com.soltevo.scv.policies.PolicyActionsControllerTest.newTarget;
import static com.soltevo.scv.policies.PolicyActionsControllerTest.target;
import static com.soltevo.scv.policies.PolicyActionsControllerTest.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.soltevo.scv.Plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class PolicySummaryControllerTest {
    private static final String WEST = "vc-west-0002";

    @SuppressWarnings("unchecked")
    private static List<Object> names(Plugin plugin, String searchText, boolean ascending) throws Exception {
        List<Object> names = new ArrayList<>();
        for (Map<String, Object> policy : (List<Map<String, Object>>) Plugin.map(plugin.get("/policy_summary/getPolicies",
                "vCenterServerUuid", EAST, "searchText", searchText, "isAscending", "" + ascending,
                "sortedColumn", "name")).get("result")) {
            names.add(policy.get("name"));
        }
        return names;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void listsSearchesAndSortsPoliciesAndReadsOne() throws Exception {
        Plugin plugin = Plugin.session();
        String prefix = unique("j5-list");
        act(plugin, CREATE, newTarget(EAST), "{\"name\":\"" + prefix + "-b\"}");
        act(plugin, CREATE, newTarget(EAST), "{\"name\":\"" + prefix + "-a\",\"description\":\"first\"}");
        // The upper-cased search still finds both, so the search ignores case.
        assertEquals(List.of(prefix + "-a", prefix + "-b"), names(plugin, prefix.toUpperCase(), true));
        assertEquals(List.of(prefix + "-b", prefix + "-a"), names(plugin, prefix, false));
        // "-B" matches only the "-b" policy, again regardless of case.
        assertEquals(List.of(prefix + "-b"), names(plugin, prefix + "-B", true));
        String uri = (String) find(plugin, EAST, prefix + "-a").get("uri");
        // The URI is url-encoded twice to serve as the path segment.
        Map<String, Object> one = (Map<String, Object>) Plugin.map(plugin.get("/policy_summary/" + target(uri))).get("result");
        assertEquals("first", one.get("description"));
        // vcenterServerName gives the vCenter's short name, here "vc-east".
        assertEquals("vc-east", one.get("vcenterServerName"));
        act(plugin, DELETE, target(uri), null);
        act(plugin, DELETE, target((String) find(plugin, EAST, prefix + "-b").get("uri")), null);
    }

    @Test
    public void policiesCarryTheNameAndUuidOfTheirVCenter() throws Exception {
        Plugin plugin = Plugin.session();
        String name = unique("j5-west");
        act(plugin, CREATE, newTarget(WEST), "{\"name\":\"" + name + "\"}");
        Map<String, Object> policy = find(plugin, WEST, name);
        assertEquals("vc-west", policy.get("vcenterServerName"));
        assertEquals(WEST, policy.get("vcenterServerUuid"));
        // The policy made on WEST is not listed for EAST.
        assertNull(find(plugin, EAST, name));
        // Read by id, the policy is looked for on the vCenter named in its URI.
        String onEast = ((String) policy.get("uri")).replace(WEST, EAST);
        // The swapped URI keeps the policy's id, yet the lookup on EAST fails with that id in the
        // message.
        assertEquals("No policy " + policy.get("id"),
                Plugin.map(plugin.get("/policy_summary/" + target(onEast))).get("errorMessage"));
        act(plugin, DELETE, target((String) policy.get("uri")), null);
    }

    @Test
    public void privilegeChecksAskForTheActionsPrivilegeOnTheVCenter() throws Exception {
        Plugin plugin = Plugin.session();
        // vc-west grants the scheduled-backup privilege (create, update) but not the delete one.
        assertEquals("true", plugin.post("/policy_summary/hasCreatePolicyPrivilegeCheck", "vcenterServerUuid", WEST));
        assertEquals("true", plugin.post("/policy_summary/hasUpdatePolicyPrivilegeCheck", "vcenterServerUuid", WEST));
        assertEquals("false", plugin.post("/policy_summary/hasDeletePolicyPrivilegeCheck", "vcenterServerUuid", WEST));
        // EAST grants the delete privilege where WEST does not; each check answers the plain
        // string "true" or "false".
        assertEquals("true", plugin.post("/policy_summary/hasDeletePolicyPrivilegeCheck", "vcenterServerUuid", EAST));
    }
}
