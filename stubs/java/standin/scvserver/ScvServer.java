// Stand-in for the SCV server (see the class comment).
package standin.scvserver;

import com.soltevo.nvpf.api.model.BackupRecoveryApiService;
import com.soltevo.nvpf.api.model.NvpfApiService;
import com.soltevo.nvpf.api.model.PrivilegeValidationService;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.springframework.remoting.httpinvoker.HttpInvokerServiceExporter;

import standin.Settings;

/**
 * Stand-in for the SCV server: an HTTPS server on this machine (host and port from the settings,
 * a self-signed certificate made at first start) that exports the three API services with HTTP
 * invoker under /remoting/ and serves the REST routes the plug-in calls, all on one ScvState.
 */
public class ScvServer {
    private static final String KEYSTORE_PASSWORD = "standin";
    private final ScvState state;
    private final Map<String, HttpInvokerServiceExporter> exporters = new HashMap<>();
    private final RestRoutes rest;
    private Server server;

    public ScvServer(ScvState state) {
        this.state = state;
        PrivilegePart privileges = new PrivilegePart(state);
        export(BackupRecoveryApiService.class, new PolicyGroupPart(state), new BackupPart(state),
                new GuestPart(state), new ReportPart(state), privileges, new StoragePart(state));
        export(NvpfApiService.class, privileges);
        export(PrivilegeValidationService.class, privileges);
        rest = new RestRoutes(state);
    }

    public void start(Settings settings) throws Exception {
        SslContextFactory.Server ssl = new SslContextFactory.Server();
        ssl.setKeyStorePath(keystore().getAbsolutePath());
        ssl.setKeyStorePassword(KEYSTORE_PASSWORD);
        ssl.setKeyStoreType("PKCS12");
        HttpConfiguration https = new HttpConfiguration();
        https.addCustomizer(new SecureRequestCustomizer(false));
        server = new Server();
        ServerConnector connector = new ServerConnector(server, new SslConnectionFactory(ssl, "http/1.1"),
                new HttpConnectionFactory(https));
        connector.setHost(settings.scvServerHost);
        connector.setPort(settings.scvServerPort);
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new Router()), "/*");
        server.setHandler(context);
        server.start();
    }

    public int getPort() {
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    public void stop() throws Exception {
        server.stop();
    }

    /** A self-signed certificate for localhost, made with the JDK's keytool when missing. */
    private static File keystore() throws IOException, InterruptedException {
        File file = new File(System.getProperty("java.io.tmpdir"), "scv-standin-keystore.p12");
        if (!file.exists()) {
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "scv", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost", "-storetype", "PKCS12",
                    "-keystore", file.getAbsolutePath(), "-storepass", KEYSTORE_PASSWORD).inheritIO().start();
            if (process.waitFor() != 0) {
                throw new IOException("keytool failed to make " + file);
            }
        }
        return file;
    }

    private <T> void export(Class<T> type, Object... parts) {
        HttpInvokerServiceExporter exporter = new HttpInvokerServiceExporter();
        exporter.setServiceInterface(type);
        exporter.setService(join(type, parts));
        exporter.afterPropertiesSet();
        exporters.put(type.getSimpleName(), exporter);
    }

    /**
     * One implementation of the interface made of parts: each call goes to the part that has a
     * public method of the same name and parameter types.
     */
    static <T> T join(Class<T> type, Object... parts) {
        Map<Method, Object> targets = new HashMap<>();
        Map<Method, Method> methods = new HashMap<>();
        List<String> missing = new ArrayList<>();
        for (Method method : type.getMethods()) {
            for (Object part : parts) {
                try {
                    methods.put(method, part.getClass().getMethod(method.getName(), method.getParameterTypes()));
                    targets.put(method, part);
                    break;
                } catch (NoSuchMethodException e) {
                    // try the next part
                }
            }
            if (!targets.containsKey(method)) {
                missing.add(method.getName());
            }
        }
        if (!missing.isEmpty()) {
            System.err.println("SCV server stand-in: no part implements " + missing);
        }
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(parts[0], args);
            }
            if (!methods.containsKey(method)) {
                throw new UnsupportedOperationException(method.getName());
            }
            try {
                return methods.get(method).invoke(targets.get(method), args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        }));
    }

    private class Router extends HttpServlet {
        @Override
        protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
            String path = request.getRequestURI();
            try {
                if (path.startsWith("/remoting/")) {
                    HttpInvokerServiceExporter exporter = exporters.get(path.substring("/remoting/".length()));
                    if (exporter == null) {
                        response.sendError(HttpServletResponse.SC_NOT_FOUND);
                        return;
                    }
                    state.vcenterOf(request.getParameter("sessionId"));
                    ScvState.setRequestSession(request.getParameter("sessionId"));
                    exporter.handleRequest(request, response);
                } else {
                    rest.handle(request, response);
                }
            } catch (com.soltevo.nvpf.api.model.ApiException e) {
                response.sendError(HttpServletResponse.SC_UNAUTHORIZED, e.getMessage());
            } catch (javax.servlet.ServletException e) {
                throw new IOException(e);
            } finally {
                ScvState.setRequestSession(null);
            }
        }
    }
}
