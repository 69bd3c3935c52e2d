// Stand-in for the vSphere Client (see the class comment).
package standin.host;

import com.vmware.vise.security.ClientSessionEndListener;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.request.RequestContextListener;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.springframework.web.servlet.FrameworkServlet;

import standin.Settings;
import standin.scvserver.ScvServer;
import standin.scvserver.ScvState;

/**
 * Stand-in for the vSphere Client: serves the plug-in web application (src/main/webapp) in Jetty,
 * with the host's routes beside it: the data service (/vise/data) and the end of a session
 * (/vise/logout), which tells every ClientSessionEndListener of the plug-in.
 */
public class HostMain {
    private Server server;
    private ScvServer scvServer;
    private WebAppContext webapp;

    public static void main(String[] args) throws Exception {
        HostMain host = startAll(Settings.get());
        System.out.println("SCV server stand-in at https://localhost:" + host.scvServer.getPort() + "/");
        System.out.println("Plug-in routes at http://localhost:" + host.getPort() + "/");
        host.server.join();
    }

    /** Starts the SCV server stand-in, then the host serving the plug-in; port 0 picks a free port. */
    public static HostMain startAll(Settings settings) throws Exception {
        HostMain host = new HostMain();
        host.scvServer = new ScvServer(ScvState.load());
        host.scvServer.start(settings);
        settings.scvServerPort = host.scvServer.getPort();
        host.start(settings);
        return host;
    }

    public void start(Settings settings) throws Exception {
        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("localhost");
        connector.setPort(settings.hostPort);
        server.addConnector(connector);

        webapp = new WebAppContext();
        webapp.setContextPath("/");
        webapp.setResourceBase(System.getProperty("scv.webapp", "src/main/webapp"));
        webapp.setParentLoaderPriority(true);
        webapp.addEventListener(new RequestContextListener());
        webapp.addEventListener(new SessionEndNotifier());
        webapp.addServlet(new ServletHolder(new DataServiceServlet()), "/vise/data");
        webapp.addServlet(new ServletHolder(new LogoutServlet()), "/vise/logout");
        server.setHandler(webapp);
        server.start();
    }

    public int getPort() {
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    public void stop() throws Exception {
        server.stop();
        scvServer.stop();
    }

    public WebApplicationContext pluginContext() {
        return pluginContext(webapp.getServletContext());
    }

    /** The plug-in's Spring context, started by its DispatcherServlet. */
    static WebApplicationContext pluginContext(ServletContext servletContext) {
        return WebApplicationContextUtils.getWebApplicationContext(servletContext,
                FrameworkServlet.SERVLET_CONTEXT_PREFIX + "springServlet");
    }

    private static class SessionEndNotifier implements HttpSessionListener {
        @Override
        public void sessionDestroyed(HttpSessionEvent event) {
            WebApplicationContext context = pluginContext(event.getSession().getServletContext());
            if (context != null) {
                for (ClientSessionEndListener listener : context.getBeansOfType(ClientSessionEndListener.class).values()) {
                    listener.sessionEnded(event.getSession().getId());
                }
            }
        }
    }

    private static class LogoutServlet extends HttpServlet {
        @Override
        protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
            HttpSession session = request.getSession(false);
            if (session != null) {
                session.invalidate();
            }
            response.setContentType("application/json");
            response.getWriter().write("{\"ended\":" + (session != null) + "}");
        }
    }
}
