// Stand-in for the vSphere Client (see the class comment).
package standin.host;

import com.vmware.vise.usersession.ServerInfo;
import com.vmware.vise.usersession.UserSession;
import com.vmware.vise.usersession.UserSessionService;

import javax.servlet.http.HttpSession;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import standin.Settings;

/**
 * Stand-in for the vSphere Client's user session service: one UserSession per HTTP session, with
 * the vCenters and locale of the settings file; null outside a request, as during start-up.
 */
public class HostUserSessionService implements UserSessionService {
    private static final String ATTRIBUTE = "vise.userSession";

    @Override
    public UserSession getUserSession() {
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        if (attributes == null) {
            return null;
        }
        HttpSession session = attributes.getRequest().getSession(true);
        UserSession userSession = (UserSession) session.getAttribute(ATTRIBUTE);
        if (userSession == null) {
            Settings settings = Settings.get();
            userSession = new UserSession();
            userSession.clientId = session.getId();
            userSession.locale = settings.locale;
            userSession.serversInfo = new ServerInfo[settings.vcenters.size()];
            for (int i = 0; i < settings.vcenters.size(); i++) {
                Settings.VCenter vcenter = settings.vcenters.get(i);
                ServerInfo serverInfo = new ServerInfo();
                serverInfo.serviceGuid = vcenter.guid;
                serverInfo.name = vcenter.name;
                serverInfo.serviceUrl = vcenter.serviceUrl;
                serverInfo.sessionCookie = vcenter.sessionCookie;
                userSession.serversInfo[i] = serverInfo;
            }
            session.setAttribute(ATTRIBUTE, userSession);
        }
        return userSession;
    }
}
