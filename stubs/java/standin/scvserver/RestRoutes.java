package standin.scvserver;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Stand-in for the SCV server's REST routes that the plug-in calls, on the server's state. */
public class RestRoutes {
    private final ScvState state;

    public RestRoutes(ScvState state) {
        this.state = state;
    }

    public void handle(HttpServletRequest request, HttpServletResponse response) throws IOException {
        response.sendError(HttpServletResponse.SC_NOT_FOUND);
    }
}
