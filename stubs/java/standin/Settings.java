// Settings of the stand-ins (see the class comment).
package standin;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * Stand-in settings shared by the vSphere Client, vCenter and SCV server stand-ins: ports, the
 * user's locale and the vCenters of the user's session. Read from the JSON file named by the
 * system property scv.settings, by default stubs/settings.json.
 */
public class Settings {
    public int hostPort;
    public String scvServerHost;
    public int scvServerPort;
    public String locale;
    public List<VCenter> vcenters;

    public static class VCenter {
        public String guid;
        public String name;
        public String serviceUrl;
        public String sessionCookie;
        /** Path of the SCV server's extension URL registered with this vCenter as com.soltevo.aegis. */
        public String extensionPath;
    }

    private static Settings current;

    public static synchronized Settings get() {
        if (current == null) {
            String path = System.getProperty("scv.settings", "stubs/settings.json");
            try (Reader reader = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
                current = new Gson().fromJson(reader, Settings.class);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read settings " + path, e);
            }
        }
        return current;
    }

    public String extensionUrl(VCenter vcenter) {
        return "https://" + scvServerHost + ":" + scvServerPort + vcenter.extensionPath;
    }

    public VCenter vcenterByServiceUrl(String serviceUrl) {
        for (VCenter vcenter : vcenters) {
            if (vcenter.serviceUrl.equals(serviceUrl)) {
                return vcenter;
            }
        }
        return null;
    }
}
