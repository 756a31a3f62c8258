/*
 * Web action behind the holiday management page, visible only to HR. The getters feed the view
 * with yearly and non-yearly free days, the stored workdays and a date-picker option, each read
 * through the services on every call. Editing workdays runs in two steps: setWorkday first marks
 * the submitted indices in a fresh all-false array, then doUpdateWorkdays stores that array and
 * redirects back.
 */
package pl.com.tt.apdc.vacationmanager.holiday.action;

import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

import pl.com.tt.apdc.vacationmanager.action.ActionSupport;
import pl.com.tt.apdc.vacationmanager.configuration.enums.UserGroup;
import pl.com.tt.apdc.vacationmanager.holiday.model.HolidayDataModel;
import pl.com.tt.apdc.vacationmanager.holiday.service.HolidayManagementService;
import pl.com.tt.apdc.vacationmanager.hrmanagement.service.UserManagementService;
import pl.com.tt.apdc.vacationmanager.utils.VacationManagerUserPermissions;

@Scanned
public class ManageHolidays extends ActionSupport {
    private final HolidayManagementService holidayManagementService;
    private final UserManagementService userManagementService;
    private final ApplicationProperties applicationProperties;

    /**
     * Request-scoped buffer that starts with all seven entries false, so any day not submitted is
     * stored as a non-workday.
     */
    private final boolean[] workdays = {false, false, false, false, false, false, false};

    @Autowired
    public ManageHolidays(HolidayManagementService holidayManagementService,
                          UserManagementService userManagementService,
                          @ComponentImport ApplicationProperties applicationProperties) {
        this.holidayManagementService = holidayManagementService;
        this.userManagementService = userManagementService;
        this.applicationProperties = applicationProperties;
    }

    @Override
    public boolean hasPermissionsToView() {
        // Only members of the HR group may view this action.
        return VacationManagerUserPermissions.isUserInGroup(UserGroup.HR);
    }

    /**
     * Relies on setWorkday having run first for the same request. Any failure while storing yields
     * the "error" result instead of the redirect.
     */
    public String doUpdateWorkdays() throws Exception {
        try {
            holidayManagementService.setWorkdaysInWeek(workdays);
        } catch (Exception ex) {
            return "error";
        }
        return getRedirectToReferer();
    }

    public List<HolidayDataModel> getFreeDaysYearly() {
        return holidayManagementService.getAllFreeDaysYearly();
    }

    public List<HolidayDataModel> getFreeDaysWithoutYearly() {
        return holidayManagementService.getAllFreeDaysWithoutYearly();
    }


    /**
     * Each string is parsed as an index into the seven-slot array. For example, {"0","4"} sets
     * indices 0 and 4 to true. A non-numeric value throws NumberFormatException, and a value
     * outside 0..6 throws ArrayIndexOutOfBoundsException. An empty array leaves every day false.
     */
    public void setWorkday(String[] days) {

        for (String day : days) {
            workdays[Integer.parseInt(day)] = true;
        }
    }

    /**
     * Reads the stored setting rather than the request buffer and boxes it into a list for the
     * view.
     */
    public List<Boolean> getWorkdays() {
        boolean[] workdays = holidayManagementService.getWorkdaysInWeek().getDays();
        List<Boolean> list = new ArrayList<>();
        for (int i = 0; i < workdays.length; i++) {
            list.add(workdays[i]);
        }
        return list;
    }

    public boolean isLoggedUserInGroup(String group) {
        // The group name must match a UserGroup constant exactly, otherwise valueOf throws
        // IllegalArgumentException.
        return userManagementService.isUserInGroup(getLoggedInUser(), UserGroup.valueOf(group));
    }

    public boolean isMondayFirstDay() {
        // Returns the boolean application option stored under this key.
        return applicationProperties.getOption("jira.date.time.picker.use.iso8061");
    }
}
