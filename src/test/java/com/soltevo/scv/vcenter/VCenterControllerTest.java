/*
 * Checks the /vcenters routes: the session's vCenter list with names, ports and SCV addresses, a
 * POST that echoes a policy without its schedule, and the effect of logout. The last test reads
 * VSCPluginURLResolver's private per-session URL map by reflection. The list call puts an entry
 * under the session's clientId, and logout must remove it.
 */
package com.soltevo.scv.vcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.soltevo.scv.Plugin;
import com.soltevo.scv.util.VSCPluginURLResolver;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class VCenterControllerTest {

    @Test
    @SuppressWarnings("unchecked")
    public void listsTheSessionsVCentersByNameWithTheirScvServer() throws Exception {
        List<Map<String, Object>> vcenters = (List<Map<String, Object>>) Plugin.json(Plugin.session().get("/vcenters"));
        // The session has two vCenters, with east first and the second listed on port 8443, given
        // as a string.
        assertEquals(2, vcenters.size());
        assertEquals("vc-east", vcenters.get(0).get("vcenterName"));
        assertEquals("8443", vcenters.get(1).get("vcenterPort"));
        assertTrue(((String) vcenters.get(0).get("vscUrl")).startsWith("https://localhost:"));
    }

    @Test
    public void echoesAPolicyWithoutItsSchedule() throws Exception {
        Map<String, Object> policy = Plugin.map(Plugin.session().post("/vcenters",
                "policyJson", "{\"name\":\"daily\",\"count\":3,\"schedule\":{\"type\":\"x\"}}"));
        assertEquals("daily", policy.get("name"));
        // The echoed policy keeps its other fields, and the schedule key is absent, not set to
        // null.
        assertEquals(false, policy.containsKey("schedule"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void anEndedSessionDropsItsUrlMap() throws Exception {
        Plugin plugin = Plugin.session();
        // This list call fills the URL map entry that is checked below under the session's
        // clientId.
        plugin.get("/vcenters");
        String clientId = (String) Plugin.map(plugin.get("/vcenters/userSession")).get("clientId");
        // The map is a private field, so it is read by reflection after setAccessible.
        Field field = VSCPluginURLResolver.class.getDeclaredField("userSessionVscPluginUrlMap");
        field.setAccessible(true);
        // The reference is taken once; the assertion after logout reads the same map object, so a
        // removal made in it shows here.
        Map<String, ?> urlMaps = (Map<String, ?>) field.get(Plugin.bean(VSCPluginURLResolver.class));
        assertTrue(urlMaps.containsKey(clientId));
        assertEquals(true, Plugin.map(plugin.get("/vise/logout")).get("ended"));
        assertFalse(urlMaps.containsKey(clientId));
    }
}
