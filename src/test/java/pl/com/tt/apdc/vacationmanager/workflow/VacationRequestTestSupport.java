package pl.com.tt.apdc.vacationmanager.workflow;

import com.atlassian.jira.config.StatusManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueImpl;
import com.atlassian.jira.issue.status.Status;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import pl.com.tt.apdc.vacationmanager.PluginTestBase;

/**
 * The set-up project with the "Holiday" kind, users' definitions and what Jira's workflow hands its
 * modules.
 */
public abstract class VacationRequestTestSupport extends PluginTestBase {

    /** Seven days of this year around today: five working days. */
    protected static LocalDate weekAroundToday() {
        LocalDate today = LocalDate.now();
        LocalDate start = today.minusDays(3);
        start = start.getYear() < today.getYear() ? today.withDayOfYear(1) : start;
        return start.plusDays(6).getYear() > today.getYear() ? LocalDate.of(today.getYear(), 12, 25) : start;
    }

    /** The transient variables of a transition of the issue. */
    protected static Map<String, Object> vars(Issue issue) {
        Map<String, Object> vars = new HashMap<>();
        vars.put("issue", issue);
        return vars;
    }

    /** Moves the issue to the named status, as Jira's status function does in a transition. */
    protected void setStatus(Issue issue, String name) {
        Status status = get(StatusManager.class).getStatuses().stream().filter(s -> s.getName().equals(name)).findFirst().get();
        ((IssueImpl) issue).setStatus(status);
    }
}
