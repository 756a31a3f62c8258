/*
 * Builds every condition element of atlassian-plugin.xml through the test host, initialises it
 * with its params, and asks it which seed users see its item on a faked request URI. The @Before
 * method fills the conditions map, keyed by simple class name plus the groupType param. shownTo
 * looks a condition up by that key, so a key the descriptor lacks gives a NullPointerException.
 * Tests call setUpVacationProject before they expect items to show; the first test checks the
 * empty results before calling it.
 */
package pl.com.tt.apdc.vacationmanager.webcondition;

import com.atlassian.jira.plugin.webfragment.conditions.AbstractWebCondition;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.plugin.PluginParseException;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import pl.com.tt.apdc.vacationmanager.PluginTestBase;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

public class WebConditionsTest extends PluginTestBase {

    /**
     * The null entry is the anonymous visitor. shownTo keeps this order, so expected lists must
     * follow it. subList(1, size) is everyone but the anonymous entry.
     */
    private static final List<String> EVERYONE = Arrays.asList(null, "admin", "hr", "boss", "alice", "bob", "carol");
    /**
     * The HOLSX page in the first test checks that a longer key starting with HOLS is not taken
     * for this project.
     */
    private static final String PROJECT_PAGE = "/jira/projects/HOLS/summary";

    /** The descriptor's web conditions, created and initialised as the host does, by class name and groupType. */
    private final Map<String, AbstractWebCondition> conditions = new HashMap<>();

    @Before
    public void loadTheDescriptorsConditions() throws Exception {
        // getElementsByTagName matches condition elements at any depth, so conditions nested
        // inside composite conditions are loaded too.
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(getClass().getResourceAsStream("/atlassian-plugin.xml")).getElementsByTagName("condition");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element element = (Element) nodes.item(i);
            Map<String, String> params = new HashMap<>();
            // Gathers param descendants; a later param with the same name overwrites an earlier
            // one, and a missing attribute reads as an empty string under DOM.
            NodeList paramNodes = element.getElementsByTagName("param");
            for (int j = 0; j < paramNodes.getLength(); j++) {
                Element param = (Element) paramNodes.item(j);
                params.put(param.getAttribute("name"), param.getAttribute("value"));
            }
            Class<?> type = Class.forName(element.getAttribute("class"));
            AbstractWebCondition condition = (AbstractWebCondition) host.create(type);
            condition.init(params);
            // For example UserInGroupCondition with groupType USERS is stored as
            // "UserInGroupConditionUSERS", and a condition without groupType under its class name
            // alone. Two elements with the same class and groupType keep only the last one.
            conditions.put(type.getSimpleName() + params.getOrDefault("groupType", ""), condition);
        }
    }

    @Test
    public void configurationAndProjectConditionsShowTheirItemsOnceTheSetupIsDone() throws Exception {
        // Before the project is set up, no one sees these items, not even admin.
        assertEquals(List.of(), shownTo("ConfigurationDoneCondition", PROJECT_PAGE));
        assertEquals(List.of(), shownTo("ViewingProjectCondition", PROJECT_PAGE));
        setUpVacationProject();
        // Once set up, this condition shows its item on a page outside any project too.
        assertEquals(EVERYONE, shownTo("ConfigurationDoneCondition", "/jira/secure/Dashboard.jspa"));
        assertEquals(EVERYONE, shownTo("ViewingProjectCondition", PROJECT_PAGE));
        assertEquals(List.of(), shownTo("ViewingProjectCondition", "/jira/projects/HOLSX/summary"));
    }

    @Test
    public void groupConditionsShowTheirItemsToTheirGroupOnly() throws Exception {
        setUpVacationProject();
        assertEquals(List.of("alice", "bob"), shownTo("UserInGroupConditionUSERS", PROJECT_PAGE));
        assertEquals(List.of("boss"), shownTo("UserInGroupConditionSUPERVISORS", PROJECT_PAGE));
        assertEquals(List.of("hr"), shownTo("UserInGroupConditionHR", PROJECT_PAGE));
        assertEquals(List.of("admin"), shownTo("UserInGroupConditionADMIN", PROJECT_PAGE));
        // What HR may manage is shown to every logged-in user; the HR section around it checks the group.
        assertEquals(EVERYONE.subList(1, EVERYONE.size()), shownTo("HrManageConditionUSERS", PROJECT_PAGE));
        get(ConfigurationService.class).setCanHrManageSupervisors(false);
        // With HR no longer allowed to manage supervisors, the SUPERVISORS variant is hidden from
        // everyone.
        assertEquals(List.of(), shownTo("HrManageConditionSUPERVISORS", PROJECT_PAGE));
        // init refuses a groupType of users for HrManageCondition, and UserInGroupCondition with
        // no params at all, both with PluginParseException.
        assertThrows(PluginParseException.class, () -> host.create(HrManageCondition.class).init(Map.of("groupType", "users")));
        assertThrows(PluginParseException.class, () -> host.create(UserInGroupCondition.class).init(Map.of()));
    }

    /** The seed users (null: anonymous) to whom the condition shows its item on the page. */
    private List<String> shownTo(String condition, String uri) {
        // The proxy answers every request method with the URI. Any method whose return type cannot
        // take a String, such as a boolean getter, would fail with ClassCastException.
        JiraHelper page = new JiraHelper((HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{HttpServletRequest.class}, (proxy, method, args) -> uri));
        List<String> users = new ArrayList<>();
        for (String name : EVERYONE) {
            // A null name passes a null user, the anonymous case, instead of looking one up.
            if (conditions.get(condition).shouldDisplay(name == null ? null : get(UserManager.class).getUserByName(name), page)) {
                users.add(name);
            }
        }
        return users;
    }
}
