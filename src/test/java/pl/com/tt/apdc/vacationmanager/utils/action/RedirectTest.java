/*
 * Checks the links built by the Redirect action for the configured vacation project: creating a
 * request, listing one's own requests, and listing requests waiting for one's approval. The two
 * list links carry URL-encoded JQL, so they are decoded before being compared.
 */
package pl.com.tt.apdc.vacationmanager.utils.action;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;

import pl.com.tt.apdc.vacationmanager.PluginTestBase;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;

import static org.junit.Assert.assertEquals;

public class RedirectTest extends PluginTestBase {

    /**
     * The trailing "!" makes each appended name select a command of the Redirect action.
     */
    private static final String REDIRECT = "pl.com.tt.apdc.vacationmanager.utils.action.Redirect!";

    @Test
    public void theRequestLinksNameTheProjectAndTheConfiguredStatuses() throws Exception {
        setUpVacationProject();
        ConfigurationService config = get(ConfigurationService.class);
        Long project = config.getProjectId();
        host.login("alice");
        // The create link passes the project id and a flag marking the issue as a vacation
        // document.
        assertEquals("/secure/CreateIssue.jspa?pid=" + project + "&createVacationDocument=true",
                host.action(REDIRECT + "CreateNewDocument", Map.of(), Map.of()).redirect);
        assertEquals("/issues/?jql=reporter = currentUser() AND project = " + project + " order by created DESC",
                URLDecoder.decode(host.action(REDIRECT + "MyVacationRequests", Map.of(), Map.of()).redirect, StandardCharsets.UTF_8));
        // Approved status ids come first and closed ids follow, joined by commas into one "not in"
        // list.
        assertEquals("/issues/?jql=reporter != currentUser() AND assignee = currentUser() AND project = " + project
                + " AND status not in (" + String.join(",", config.getDocumentStatusesApprovedIds()) + ","
                + String.join(",", config.getDocumentStatusesClosedIds()) + ") order by created DESC",
                URLDecoder.decode(host.action(REDIRECT + "RequestsToApprove", Map.of(), Map.of()).redirect, StandardCharsets.UTF_8));
        // The setup configures four status ids in all, so the "not in" list above is not empty.
        assertEquals(4, config.getDocumentStatusesApprovedIds().size() + config.getDocumentStatusesClosedIds().size());
    }
}
