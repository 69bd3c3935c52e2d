/*
 * Tests the cloud subscription CRUD routes for credentials and accounts in vc-east-0001, plus the
 * account refresh query and the 400 answer when no vCenter is named. Names carry a random UUID, so
 * the contains checks on whole list bodies match only this run's records.
 */
package com.soltevo.scv.cloudsubscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.soltevo.scv.Plugin;

import java.util.List;
import java.util.UUID;

import org.junit.Test;

public class CloudSubscriptionControllerTest {
    private static final String VC = "vc-east-0001";

    private static long create(Plugin plugin, String kind, String json) throws Exception {
        // The new record's id is read through Number, since the parsed JSON number need not be a
        // long.
        return ((Number) Plugin.map(plugin.post("/cloudsubscription/" + kind, "vcenterServerUuid", VC, "json", json))
                .get("id")).longValue();
    }

    private static int refreshed(Plugin plugin, String query) throws Exception {
        // The refresh answers a JSON array of matching accounts; only its length is used.
        return ((List<?>) Plugin.json(plugin.post("/cloudsubscription/accounts/refreshes", "vcenterServerUuid", VC,
                "json", query))).size();
    }

    @Test
    public void credentialsAreCreatedListedUpdatedAndDeleted() throws Exception {
        Plugin plugin = Plugin.session();
        String name = "j12-" + UUID.randomUUID();
        long id = create(plugin, "credentials", "{\"name\":\"" + name + "\",\"accessKey\":\"AK1\"}");
        // The update sends only a new name, and the later listing shows accessKey still AK1.
        plugin.post("/cloudsubscription/credentials/" + id, "vcenterServerUuid", VC,
                "json", "{\"name\":\"" + name + "2\"}");
        assertTrue(plugin.get("/cloudsubscription/credentials", "vcenterServerUuid", VC)
                .contains(name + "2\",\"accessKey\":\"AK1"));
        plugin.call("DELETE", "/cloudsubscription/credentials/" + VC + "/" + id);
        assertFalse(plugin.get("/cloudsubscription/credentials", "vcenterServerUuid", VC).contains(name));
    }

    /** The refresh query holds every key of the JSON (RestUtil.invokePost); a delete sends ?ids=N (invokeDelete). */
    @Test
    public void accountsAreCreatedListedRefreshedAndDeleted() throws Exception {
        Plugin plugin = Plugin.session();
        String name = "j12-" + UUID.randomUUID();
        long id = create(plugin, "accounts", "{\"name\":\"" + name + "\",\"region\":\"us\"}");
        assertTrue(plugin.get("/cloudsubscription/accounts", "vcenterServerUuid", VC).contains(name));
        // Region us matches and eu does not, with the keys in either order.
        assertEquals(1, refreshed(plugin, "{\"region\":\"us\",\"name\":\"" + name + "\"}"));
        assertEquals(0, refreshed(plugin, "{\"name\":\"" + name + "\",\"region\":\"eu\"}"));
        assertEquals("{\"deleted\":[" + id + "]}",
                plugin.call("DELETE", "/cloudsubscription/accounts/" + VC + "/" + id).body());
        // After the delete a refresh by name alone finds no account.
        assertEquals(0, refreshed(plugin, "{\"name\":\"" + name + "\"}"));
    }

    @Test
    public void aMissingVCenterIsABadRequest() throws Exception {
        assertEquals(400, Plugin.session().call("GET", "/cloudsubscription/accounts").statusCode());
    }
}
