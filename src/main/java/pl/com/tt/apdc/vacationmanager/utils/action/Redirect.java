/*
 * Jira web action whose three commands each build a target URL from the configured vacation
 * project and send the browser there with getRedirect. One opens the issue-create screen for that
 * project with an extra createVacationDocument flag. The other two open the issue navigator with a
 * URL-encoded JQL search, sorted newest first: either the current user's own requests, or requests
 * assigned to them that are not yet in an approved or closed status.
 */
package pl.com.tt.apdc.vacationmanager.utils.action;

import com.atlassian.jira.web.action.JiraWebActionSupport;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;

@Scanned
public class Redirect extends JiraWebActionSupport {
    private final ConfigurationService configurationService;

    public Redirect(ConfigurationService configurationService) {
        this.configurationService = configurationService;
    }

    public String doCreateNewDocument() {
        String url = "/secure/CreateIssue.jspa?pid=" + configurationService.getProjectId()
                + "&createVacationDocument=true";
        return getRedirect(url);
    }

    public String doMyVacationRequests() {
        String url = null;
        try {
            // The whole JQL string is encoded as UTF-8 so that spaces, '=' and parentheses travel
            // as one query parameter. If encoding throws, only the stack trace is printed and url
            // stays null when it is passed to getRedirect.
            url = "/issues/?jql=" + URLEncoder.encode(
                        "reporter = currentUser()"
                        + " AND project = " + configurationService.getProjectId()
                        + " order by created DESC",
                        "UTF-8"
            );
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return getRedirect(url);
    }

    public String doRequestsToApprove() {
        String url = null;
        try {
            // Requests the user filed themselves are left out. The approved and closed ID strings
            // are joined with a comma inside one 'not in' list. For example, if they return 10001
            // and 10002, the clause reads 'status not in (10001,10002)'.
            url = "/issues/?jql=" + URLEncoder.encode(
                        "reporter != currentUser()"
                        + " AND assignee = currentUser()"
                        + " AND project = " + configurationService.getProjectId()
                        + " AND status not in ("
                        + configurationService.getDocumentStatusesApprovedIdsString() + ","
                        + configurationService.getDocumentStatusesClosedIdsString() + ")"
                        + " order by created DESC",
                        "UTF-8"
            );
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return getRedirect(url);
    }
}
