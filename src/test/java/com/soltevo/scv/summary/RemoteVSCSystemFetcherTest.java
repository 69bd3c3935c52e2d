/*
 * Checks the addresses that RemoteVSCSystemFetcher builds for a vCenter's SCV server. The server's
 * port is taken from VSCPluginURLResolver, so the expected URLs follow whatever port it reports. A
 * user session is bound for the test, and its locale field steers which help path is chosen.
 * Request attributes are cleared after each test. It also checks the smvi probe and how getVSCUrl
 * cuts a URL down to its scheme, host and port.
 */
package com.soltevo.scv.summary;

import static org.junit.Assert.assertEquals;

import com.soltevo.scv.Plugin;
import com.soltevo.scv.summary.services.RemoteVSCSystemFetcher;
import com.soltevo.scv.util.VSCPluginURLResolver;
import com.vmware.vise.usersession.UserSession;

import org.junit.After;
import org.junit.Test;
import org.springframework.web.context.request.RequestContextHolder;

public class RemoteVSCSystemFetcherTest {
    private static final String HELP = "/wwhelp/wwhimpl/api.htm?context=GUID-868C36EF-5A35-4F42-A710-006E75F826A4";

    @After
    public void unbind() {
        // Resetting the request attributes after each test keeps the session bound by
        // Plugin.bindSession from reaching later tests on the same thread.
        RequestContextHolder.resetRequestAttributes();
    }

    @Test
    public void buildsTheScvServerAddressesAndAsksIfSmviIsInstalled() throws Exception {
        UserSession session = Plugin.bindSession();
        RemoteVSCSystemFetcher fetcher = Plugin.bean(RemoteVSCSystemFetcher.class);
        String scv = "https://localhost:"
                + Plugin.bean(VSCPluginURLResolver.class).getVSCAddress("vc-west-0002").getPort();
        // The export URL carries the west vCenter's session cookie, its SDK service URL, a root
        // folder moref and the session locale as query parameters.
        assertEquals(scv + "/export-logs?sessionId=52e1c0de-west&serviceUrl=https://vc-west.lab:8443/sdk"
                + "&moref=Folder:group-d1&locale=en_US", fetcher.getExportServiceUrl("vc-west-0002"));
        assertEquals(scv + "/help" + HELP, fetcher.getHelpUrl("vc-east-0001"));
        // With ja_JP the help path becomes "/help_ja"; the upper-case ZH_CN below still yields
        // "/help_zh", so the locale match does not depend on letter case.
        session.locale = "ja_JP";
        assertEquals(scv + "/help_ja" + HELP, fetcher.getHelpUrl("vc-east-0001"));
        session.locale = "ZH_CN";
        assertEquals(scv + "/help_zh" + HELP, fetcher.getHelpUrl("vc-east-0001"));
        assertEquals(Boolean.TRUE, fetcher.isSmviInstalled("vc-west-0002"));
        // getVSCUrl keeps scheme, host and optional port and drops path and query; a value with no
        // scheme, as on the last line, answers an empty string.
        assertEquals("https://scv.lab:8144", fetcher.getVSCUrl("https://scv.lab:8144/aegis/x?y=1"));
        assertEquals("http://scv.lab", fetcher.getVSCUrl("http://scv.lab/aegis"));
        assertEquals("", fetcher.getVSCUrl("scv.lab:8144"));
    }
}
