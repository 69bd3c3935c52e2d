package com.soltevo.scv.summary;

import static org.junit.Assert.assertEquals;

import com.soltevo.scv.Plugin;

import java.util.Map;

import org.junit.Test;

public class SummaryControllerTest {

    @Test
    public void versionComesFromTheScvServerOfTheVCenter() throws Exception {
        assertEquals("4.1.0.standin", Plugin.session().post("/summary/version", "message", "vc-east-0001"));
    }

    @Test
    public void aRegisteredSnapCenterIsReadBack() throws Exception {
        Plugin plugin = Plugin.session();
        plugin.post("/summary/registerSnapCenter", "vcenterServerUuid", "vc-west-0002", "server", "sc02.lab.local",
                "port", "8146", "username", "scadmin", "password", "Pa55");
        Map<String, Object> registered = Plugin.map(plugin.post("/summary/retrieveRegisteredSnapCenter",
                "vcenterServerUuid", "vc-west-0002"));
        assertEquals("sc02.lab.local", registered.get("server"));
        assertEquals("8146", registered.get("port"));
    }
}
