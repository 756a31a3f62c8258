/*
 * Checks the vacation days custom field on a request. Its Velocity parameters give the reporter's
 * current period, with entitled, leftover, used and reserved days and the days selected by the
 * issue, and the view template renders them. Fields are also looked up by their custom field type
 * through CustomFieldSearchService. Setup, fileRequest, weekAroundToday and kind come from
 * VacationRequestTestSupport.
 */
package pl.com.tt.apdc.vacationmanager.customfield;

import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.fields.CustomField;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.customfield.CustomFieldSearchService.CustomFieldTypeDefinition;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationService;
import pl.com.tt.apdc.vacationmanager.workflow.VacationRequestTestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class VacationDaysCFTest extends VacationRequestTestSupport {

    @Test
    public void theRequestPageShowsTheReportersDaysOfThePeriod() throws Exception {
        setUpWithDefinition("alice", LocalDate.now().getYear());
        ConfigurationService config = get(ConfigurationService.class);
        // A seven-day range from weekAroundToday; the request is filed as 5 days.
        LocalDate start = weekAroundToday(), end = start.plusDays(6);
        MutableIssue request = fileRequest("alice", start, end, 5.0);
        get(UserVacationService.class).useDays(request.getReporter(), request, kind, start, end);
        // A 2-day request at the start of the year that is filed but never booked, so its days
        // count as reserved.
        fileRequest("alice", start.withDayOfYear(1), start.withDayOfYear(1).plusDays(1), 2.0);

        // The parameters for the chart field; the third argument is left null.
        Map<String, Object> params = host.create(VacationDaysCF.class).getVelocityParameters(request, config.getCfChart(), null);
        assertEquals(5, params.get("selectedDays"));
        assertNull(params.get("validation"));
        // In this order: 26 entitled, 0 leftover, 5 used by the booked request, and 2 reserved by
        // the filed one.
        assertEquals(List.of(26, 0, 5, 2), List.of(params.get("entitled"), params.get("leftover"), params.get("used"), params.get("reserved")));
        assertEquals(LocalDate.now().withDayOfYear(1), params.get("periodStart"));
        String view = host.render("/templates/customfield/vacation-days-view.vm", params);
        assertTrue(view, view.contains("Period: " + LocalDate.now().withDayOfYear(1) + " - " + LocalDate.now().withMonth(12).withDayOfMonth(31))
                && view.contains("<li>Entitled: 26</li>") && view.contains("<li>Used: 5</li>") && view.contains("<li>Reserved: 2</li>")
                && view.contains("<li>Selected: 5</li>") && view.contains("<li>Used by this request: 5</li>")
                && view.contains("data-end-date-cf=\"" + config.getCfEndDateId() + "\""));
    }

    @Test
    public void fieldsAreFoundByTheirType() throws Exception {
        setUpVacationProject();
        ConfigurationService config = get(ConfigurationService.class);
        CustomFieldSearchService search = get(CustomFieldSearchService.class);
        // Exactly one field has the chart type, the one the configuration points to.
        assertEquals(List.of(config.getCfChart()), search.getAllFieldsWithType(CustomFieldTypeDefinition.VM_DAYS_CHART));
        // Sorted by id so the comparison does not depend on the order of the search.
        assertEquals(List.of(config.getCfSupervisor().getId(), config.getCfCoveragePerson().getId()), search
                .getAllFieldsWithType(CustomFieldTypeDefinition.USER_PICKER).stream().map(CustomField::getId).sorted().collect(Collectors.toList()));
        // The ANY type matches every one of the project's 7 vacation fields.
        assertEquals(7, search.getAllFieldsWithType(CustomFieldTypeDefinition.ANY).size());
    }
}
