/*
 * Computes vacation day figures for a user. The four total methods fetch the user's vacation
 * instances for a kind and range from UserVacationInstanceService and each adds up one day field.
 * The period count is handed to HolidayManagementService. Reserved days come from a JQL search
 * over Jira issues, built from settings read from ConfigurationService, and add up a used-days
 * custom field across every match.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.service.impl;

import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.issue.search.SearchResults;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.web.bean.PagerFilter;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.query.QueryImpl;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.exception.OperationFailedException;
import pl.com.tt.apdc.vacationmanager.holiday.service.HolidayManagementService;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationDaysService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationInstanceService;

@Component
public class UserVacationDaysServiceImpl implements UserVacationDaysService {

    private final static Logger logger = Logger.getLogger(UserVacationDaysServiceImpl.class);

    private final UserVacationInstanceService userVacationInstanceService;
    private final HolidayManagementService holidayManagementService;

    /**
     * Supplies the project key, the status id lists and the custom field ids that go into the
     * reserved-days query, plus the field whose values are summed.
     */
    private final ConfigurationService configurationService;
    
    private final SearchService searchService;

    @Autowired
    public UserVacationDaysServiceImpl(UserVacationInstanceService userVacationInstanceService,
                                       HolidayManagementService holidayManagementService,
                                       ConfigurationService configurationService, @ComponentImport SearchService searchService) {
        this.userVacationInstanceService = userVacationInstanceService;
        this.holidayManagementService = holidayManagementService;
        this.configurationService = configurationService;
        this.searchService = searchService;
    }

    @Override
    public int getAllAvailableDays(ApplicationUser user, VacationKindModel vacationKind, LocalDate start, LocalDate end) {
    	
    	// Instances with a null field are skipped, so unboxing never fails and an empty list gives
    	// 0; for example 10, null and 5 sum to 15. The entitled, carry-over and used totals below
    	// follow the same pattern.
    	return userVacationInstanceService.getInstances(user, vacationKind, start, end).stream()
                .filter(inst -> inst.getAvailableDays() != null)
                .mapToInt(inst -> inst.getAvailableDays()).sum();
    }

    @Override
    public int getAllEntitledDays(ApplicationUser user, VacationKindModel vacationKind, LocalDate start, LocalDate end) {
        return userVacationInstanceService.getInstances(user, vacationKind, start, end).stream()
                .filter(inst -> inst.getEntitledDays() != null)
                .mapToInt(inst -> inst.getEntitledDays()).sum();
    }

    @Override
    public int getAllCarryOverDays(ApplicationUser user, VacationKindModel vacationKind, LocalDate start, LocalDate end) {
        return userVacationInstanceService.getInstances(user, vacationKind, start, end).stream()
                .filter(inst -> inst.getCarryOverDays() != null)
                .mapToInt(inst -> inst.getCarryOverDays()).sum();
    }

    @Override
    public int getAllUsedDays(ApplicationUser user, VacationKindModel vacationKind, LocalDate start, LocalDate end) {
        return userVacationInstanceService.getInstances(user, vacationKind, start, end).stream()
                .filter(inst -> inst.getUsedDays() != null)
                .mapToInt(inst -> inst.getUsedDays()).sum();
    }

    @Override
    public int getVacationDaysCount(ApplicationUser user, VacationKindModel vacationKind, LocalDate start, LocalDate end) {
        // Only the dates reach the holiday service; the user and vacation kind do not change the
        // result.
        return holidayManagementService.getWorkdaysCount(start, end);
    }

	@Override
	public long getReservedDaysBetween(ApplicationUser user, String issueTypeName, LocalDate startDate,
			LocalDate endDate, Long issueIdToExclude) throws OperationFailedException {
		try {
			SearchRequest sr = new SearchRequest(new QueryImpl());
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
			// User key and issue type are escaped and quoted, while project key, status ids and
			// field ids go in unquoted. Approved and closed statuses are left out, and the two
			// date conditions keep issues that start on or before endDate and end on or after
			// startDate, so any overlap with the range counts.
			String query = "reporter = '" + escapeJql(user.getKey()) + "'"
					+ " AND issuetype = '" + escapeJql(issueTypeName) + "'"
					+ " AND project = " + configurationService.getProjectKey()
					+ " AND status not in (" + configurationService.getDocumentStatusesApprovedIdsString() 
					+ "," + configurationService.getDocumentStatusesClosedIdsString() + ")"
					+ " AND cf[" + configurationService.getCfStartDateId() + "] <= " +  endDate.format(formatter)
					+ " AND cf[" + configurationService.getCfEndDateId() + "] >= " + startDate.format(formatter);
			if(issueIdToExclude != null)
				query += " AND id != " + issueIdToExclude;
			SearchService.ParseResult parsedQuery = searchService.parseQuery(user, query);
			sr.setQuery(parsedQuery.getQuery());
			// The unlimited pager returns every matching issue rather than one page, so the sum
			// covers all of them.
			PagerFilter filter = PagerFilter.getUnlimitedFilter();
			com.atlassian.query.Query filterQuery = sr.getQuery();
			SearchResults results = searchService.search(user, filterQuery, filter);
			long alldays = 0;
			for (Issue issue : results.getIssues()) {
				Object value; 
				value = issue.getCustomFieldValue(configurationService.getCfUsedVacationDays());
				if(value == null) {
					value = 0.0;
				}
				// A missing field counts as 0, and a value that is not a Double fails the cast and
				// ends in OperationFailedException. Because += onto a long narrows after each
				// addition, fractions drop step by step: values 2.5 then 1.5 give 2, then 3.
				alldays += (Double)value;
			}
			return alldays;
		} catch (Exception ex) {
			// Any failure, parsing and searching included, is logged and rethrown as
			// OperationFailedException with the original as its cause.
			logger.error("Cannot calculate reserved days", ex);
			ex.printStackTrace();
			throw new OperationFailedException("Cannot calculate reserved days", ex);
		}
	}

	// Escapes a value for use inside a single-quoted JQL string literal.
	private static String escapeJql(String value) {
		// A null value stays null, and string concatenation then puts the word null into the
		// query.
		if (value == null) {
			return null;
		}
		// Backslashes are doubled first so that the backslashes added before quotes are not
		// doubled again; a'b becomes a\'b.
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}
}
