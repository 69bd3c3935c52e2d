/*
 * Starts the program once per JVM on free ports and gives each test a Plugin with its own cookie
 * store, so each instance acts as a separate user of the host. Tests drive the plug-in through
 * form calls (call, get, post) and JSON data queries (data), or call its beans directly after
 * bindSession has tied a fake request to the thread. The static host is set on the first session()
 * call under the class lock, and bean, call and data all read it, so session() must come first.
 * log captures java.util.logging output around a step; json and map parse answers with Gson.
 */
package com.soltevo.scv;

import com.google.gson.Gson;
import com.vmware.vise.usersession.UserSession;
import com.vmware.vise.usersession.UserSessionService;

import java.lang.reflect.Proxy;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import standin.Settings;
import standin.host.HostMain;

/** The started program (host stand-in serving the plug-in, SCV server stand-in) on free ports, one per test run. */
public final class Plugin {
    /**
     * Shared by every Plugin and every test class in the JVM; null until the first session() call,
     * and nothing here stops it.
     */
    private static HostMain host;
    /**
     * Keeps whatever cookies the host sets, so all calls of one Plugin stay in one host session
     * while separate instances do not share it.
     */
    private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

    /** A new user session of the program. */
    public static synchronized Plugin session() throws Exception {
        // The check runs under the class lock, so tests calling session() at the same time still
        // start the program only once.
        if (host == null) {
            Settings settings = Settings.get();
            // Port 0 asks for any free port; the port actually bound is read back through
            // host.getPort() when a URI is built.
            settings.hostPort = 0;
            settings.scvServerPort = 0;
            host = HostMain.startAll(settings);
        }
        return new Plugin();
    }

    /**
     * Needs session() to have run first, since host is null before that.
     */
    public static <T> T bean(Class<T> type) {
        return host.pluginContext().getBean(type);
    }

    /**
     * Binds a request of a new user session to this thread, as the host does, so that the plug-in's beans
     * can be called directly; answers that session. Unbind: RequestContextHolder.resetRequestAttributes().
     */
    public static UserSession bindSession() throws Exception {
        // Makes sure the program is running before its beans are looked up.
        session();
        String id = "test-" + UUID.randomUUID();
        Map<String, Object> attributes = new HashMap<>();
        // getId answers the random id, getAttribute and setAttribute use the local map, and every
        // other HttpSession method answers null.
        HttpSession httpSession = (HttpSession) Proxy.newProxyInstance(Plugin.class.getClassLoader(),
                new Class<?>[] { HttpSession.class }, (proxy, method, args) -> method.getName().equals("getId") ? id
                        : method.getName().equals("getAttribute") ? attributes.get(args[0])
                        : method.getName().equals("setAttribute") ? attributes.put((String) args[0], args[1]) : null);
        // Only getSession (any overload) is answered, always with the session above; every other
        // request method answers null.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(Plugin.class.getClassLoader(),
                new Class<?>[] { HttpServletRequest.class },
                (proxy, method, args) -> method.getName().equals("getSession") ? httpSession : null);
        // Binds to the current thread only, so code reading the request through
        // RequestContextHolder sees this session until the attributes are reset.
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
        return bean(UserSessionService.class).getUserSession();
    }

    /**
     * params are name, value pairs; a trailing name without a value is dropped. Values are
     * form-encoded once and names are used as given, so ("a", "x y") becomes "a=x+y".
     */
    public HttpResponse<String> call(String method, String path, String... params) throws Exception {
        StringJoiner form = new StringJoiner("&");
        for (int i = 0; i + 1 < params.length; i += 2) {
            form.add(params[i] + "=" + URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
        }
        // GET and DELETE carry the form in the query string with an empty body; with no params the
        // URI simply ends in "?".
        boolean inQuery = method.equals("GET") || method.equals("DELETE");
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + host.getPort() + path
                + (inQuery ? "?" + form : ""))).header("Content-Type", "application/x-www-form-urlencoded")
                .method(method, HttpRequest.BodyPublishers.ofString(inQuery ? "" : form.toString())).build();
        return client.send(request, HttpResponse.BodyHandlers.ofString());
    }

    public String get(String path, String... params) throws Exception {
        return call("GET", path, params).body();
    }

    public String post(String path, String... params) throws Exception {
        return call("POST", path, params).body();
    }

    /** POSTs a JSON query to the host's data service /vise/data (see DataServiceServlet); answers the body. */
    public String data(String query) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + host.getPort() + "/vise/data"))
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(query)).build();
        return client.send(request, HttpResponse.BodyHandlers.ofString()).body();
    }

    public interface Step {
        void run() throws Exception;
    }

    /** What the program logs (INFO and up) while the call runs, a message a line. */
    public static String log(Step step) throws Exception {
        // StringBuffer rather than StringBuilder, since publish may be called from whatever
        // threads log while the step runs.
        StringBuffer log = new StringBuffer();
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                log.append(record.getMessage()).append('\n');
            }

            public void flush() {
            }

            public void close() {
            }
        };
        // A handler on the root logger also receives records from child loggers that pass their
        // level checks; getMessage gives the raw message, without parameters filled in.
        Logger.getLogger("").addHandler(handler);
        try {
            step.run();
        } finally {
            // Removed in finally so a failing step does not leave the handler collecting logs for
            // later tests.
            Logger.getLogger("").removeHandler(handler);
        }
        return log.toString();
    }

    /** The answer as JSON: a map or a list. */
    public static Object json(String body) {
        // Gson maps objects to maps, arrays to lists and every number to Double, which is why
        // tests compare counts with values such as 2.0.
        return new Gson().fromJson(body, Object.class);
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> map(String body) {
        // The cast checks only that the answer is a Map; a JSON list or scalar fails here with
        // ClassCastException.
        return (Map<String, Object>) json(body);
    }
}
