/*
 * Checks what the launch of the plugin does with stored state. With no stored configuration, no
 * job is scheduled. With a stored configuration, the settings are loaded, a daily job is scheduled
 * at the stored hour, and firing the job fills in missing yearly periods with carried-over days. A
 * request whose issue has vanished across a restart gets its used days handed back. restartHost is
 * the step between storing data and checking what the launch made of it.
 */
package pl.com.tt.apdc.vacationmanager.core;

import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.scheduler.SchedulerService;

import java.time.LocalDate;
import java.util.List;

import org.junit.Test;

import pl.com.tt.apdc.vacationmanager.PluginTestBase;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationDataService;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.PeriodDefinitionValueType;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.VacationKindType;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationKindService;
import pl.com.tt.apdc.vacationmanager.uservacation.job.UserVacationJob;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationDefinitionModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationInstanceService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationService;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class LaunchTest extends PluginTestBase {

    @Test
    public void withoutStoredConfigurationTheLaunchSchedulesNoJob() {
        assertFalse(get(ConfigurationService.class).isConfigurationDone());
        assertTrue(get(SchedulerService.class).getJobs().isEmpty());
    }

    @Test
    public void theLaunchLoadsTheConfigurationAndTheJobAddsTheMissingPeriods() throws Exception {
        ConfigurationService config = get(ConfigurationService.class);
        // The project id is set directly; no vacation project is built for this test.
        config.setProjectId(10000L);
        config.setGroupNameUsers("vacation-users");
        config.setJobTime(3);
        // Saved before the restart so the launch has a stored configuration to load.
        config.saveConfiguration();
        String issueTypeId = get(IssueTypeManager.class).createIssueType("Holiday", "", null).getId();
        get(VacationKindService.class).create(new VacationKindModel.VacationKindModelBuilder().setName("Holiday")
                .setIssueTypeId(issueTypeId).setVacationKindType(VacationKindType.RECURRING).setCarryOver(true)
                .setHasDayLimit(true).setDefaultDayLimit(26).setPeriod(PeriodDefinitionValueType.MONTHS, 12, LocalDate.of(2000, 1, 1))
                .build());
        VacationKindModel kind = get(VacationKindService.class).getByIssueTypeId(issueTypeId);
        int year = LocalDate.now().getYear() - 2;
        // One period two years back with 6 days used.
        UserVacationDefinitionModel definition = storeDefinitionWithOnePeriod(kind, year, 6);

        restartHost();
        assertTrue(get(ConfigurationService.class).isConfigurationDone());
        assertEquals("vacation-users", get(ConfigurationService.class).getGroupNameUsers());
        assertEquals("0 0 3 * * ?", get(SchedulerService.class).getJobs().get(0).getSchedule().getCronExpression());
        // Firing runs exactly one job, the one that adds the missing periods.
        assertEquals(1, host.fireScheduledJobs().size());

        List<UserVacationInstanceModel> instances = get(UserVacationInstanceService.class).getInstances(definition.getId());
        // Sorted by start, because the service's order is not relied on.
        instances.sort((a, b) -> a.getPeriodStartDate().compareTo(b.getPeriodStartDate()));
        // Four periods, for year, year + 1, year + 2 (the current year) and year + 3 (next year).
        assertEquals(4, instances.size());
        assertEquals(LocalDate.of(year + 3, 1, 1), DateConverter.toLocalDate(instances.get(3).getPeriodStartDate()));
        // The second period runs through 31 December of year + 1, so the periods follow the
        // calendar year.
        assertEquals(LocalDate.of(year + 1, 12, 31), DateConverter.toLocalDate(instances.get(1).getPeriodEndDate()));
        // 26 - 6 pass to the next year, and 26 + 20 to the current one; the future period has none yet.
        assertEquals(Integer.valueOf(20), instances.get(1).getCarryOverDays());
        assertEquals(Integer.valueOf(46), instances.get(2).getCarryOverDays());
        assertEquals(Integer.valueOf(0), instances.get(3).getCarryOverDays());
        assertEquals(Integer.valueOf(26), instances.get(3).getEntitledDays());
        assertNotNull(get(ConfigurationDataService.class).getConfiguration().getJobLastFireTime());
    }

    @Test
    public void aReloadedJobKeepsItsRunner() {
        get(ConfigurationService.class).setJobTime(5);
        get(UserVacationJob.class).reloadJobRunner();
        assertEquals("0 0 5 * * ?", get(SchedulerService.class).getJobs().get(0).getSchedule().getCronExpression());
        assertEquals(1, host.fireScheduledJobs().size());
    }

    @Test
    public void theLaunchGivesBackTheDaysOfARequestWhoseIssueIsGone() throws Exception {
        int year = LocalDate.now().getYear();
        // Alice gets a definition for the current year.
        setUpWithDefinition("alice", year);
        // with(MONDAY) moves to the Monday of the same Monday-to-Sunday week, and plusWeeks(1)
        // then moves a week later. For 2025, 1 June is a Sunday, so this gives 26 May and then 2
        // June; Monday to Friday is 5 workdays.
        LocalDate monday = LocalDate.of(year, 6, 1).with(java.time.DayOfWeek.MONDAY).plusWeeks(1);
        MutableIssue request = fileRequest("alice", monday, monday.plusDays(4), 5.0);
        assertTrue(get(UserVacationService.class).useDays(request.getReporter(), request, kind, monday, monday.plusDays(4)));
        // The instance that the request's days were booked on, found through the issue id.
        UserVacationInstanceModel instance = get(UserVacationInstanceService.class).getForIssueId(request.getId());
        assertEquals(Integer.valueOf(5), instance.getUsedDays());

        // The stand-in keeps Jira's issues in memory, so the next run of the start has lost the issue.
        restartHost();
        // After the restart the 5 days are given back and the issue no longer maps to the
        // instance.
        assertEquals(Integer.valueOf(0), get(UserVacationInstanceService.class).getById(instance.getId()).getUsedDays());
        assertEquals(null, get(UserVacationInstanceService.class).getForIssueId(request.getId()));
    }
}
