/*
 * Checks a proposed number of entitled days for a user vacation instance against two limits. The
 * number may not exceed the calendar days of a period, and it may not fall below the days already
 * used in the instance's own period. Both public validate methods count the days of a period and
 * pass that count to a shared comparison. The comparison throws a NumberException with CONFLICT
 * status and a localized message at the first check that fails. The used-days check comes in two
 * forms: one takes the user from the caller, the other resolves the user from the key stored on
 * the vacation definition.
 */
package pl.com.tt.apdc.vacationmanager.hrmanagement.validator;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.exception.rest.NumberException;
import pl.com.tt.apdc.vacationmanager.hrmanagement.service.VacationManagementService;
import pl.com.tt.apdc.vacationmanager.meta.model.PeriodDefinitionModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationDaysService;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;

@Component
public class DaysManagementValidator
{
	private final VacationManagementService vacationManagementService;
	private I18nHelper i18nHelper;
	private final UserVacationDaysService userVacationDaysService;

	@Autowired
	public DaysManagementValidator(@ComponentImport I18nHelper i18n, VacationManagementService vacationManagementService,
			UserVacationDaysService userVacationDaysService)
	{
		this.i18nHelper = i18n;
		this.vacationManagementService = vacationManagementService;
		this.userVacationDaysService = userVacationDaysService;
	}

	/**
	 * Returns true when entitled is at least the used days the service reports for this user,
	 * vacation kind and period, so equal counts pass; a null entitled throws NullPointerException
	 * on unboxing.
	 */
	public boolean validateEntitledToUsed(UserVacationInstanceModel userVacationInstanceModel, ApplicationUser user, Integer entitled)
	{
		return entitled >= userVacationDaysService.getAllUsedDays(user, userVacationInstanceModel.getUserVacationDefinitionModel().getVacationKindModel(),
				DateConverter.toLocalDate(userVacationInstanceModel.getPeriodStartDate()), DateConverter.toLocalDate(userVacationInstanceModel.getPeriodEndDate()));
	}

	/**
	 * The upper limit is the inclusive calendar length of the instance's own period.
	 */
	public void validateEntitledDaysNumber(UserVacationInstanceModel userVacationInstanceModel, Integer entitled) throws NumberException
	{
		long allDays = countDaysInPeriod(userVacationInstanceModel);
		compareEntitledDaysToAllAndUsed(userVacationInstanceModel, entitled, allDays);
	}

	/**
	 * The upper limit is the length of the period that follows the current one.
	 */
	public void validateEntitledDaysNumberNextPeriod(UserVacationInstanceModel userVacationInstanceModel, Integer entitled) throws NumberException
	{
		long days = countDaysInNextPeriod(userVacationInstanceModel);
		// Used days are still looked up over the current instance's period, because the same
		// instance is passed on unchanged.
		compareEntitledDaysToAllAndUsed(userVacationInstanceModel, entitled, days);
	}

	/**
	 * The upper-bound check runs first, and the first failing check throws, so used days are
	 * fetched only when entitled fits the period; allDays is passed into the message text.
	 */
	private void compareEntitledDaysToAllAndUsed(UserVacationInstanceModel userVacationInstanceModel, Integer entitled, Long allDays) throws NumberException
	{
		// Entitled equal to allDays passes, for example 31 in a 31-day period.
		if (entitled > allDays)
		{
			throw new NumberException(i18nHelper.getText("vacationmanager.action.error.entitled.greater.than.buisness", allDays), Response.Status.CONFLICT);
		}
		if (!validateEntitledToUsed(userVacationInstanceModel, entitled))
		{
			throw new NumberException(i18nHelper.getText("vacationmanager.action.error.entitled.less.than.used"), Response.Status.CONFLICT);
		}
	}

	private long countDaysInPeriod(UserVacationInstanceModel userVacationInstanceModel)
	{
		LocalDate firstDate = DateConverter.toLocalDate(userVacationInstanceModel.getPeriodStartDate());
		LocalDate secondDate = DateConverter.toLocalDate(userVacationInstanceModel.getPeriodEndDate());
		// Adding 1 counts both end dates, so Jan 1 to Jan 31 gives 30 + 1 = 31; weekends and
		// holidays are included.
		return ChronoUnit.DAYS.between(firstDate, secondDate) + 1;
	}

	private long countDaysInNextPeriod(UserVacationInstanceModel userVacationInstanceModel)
	{
		PeriodDefinitionModel periodDefinitionModel = userVacationInstanceModel.getUserVacationDefinitionModel().getVacationKindModel().getPeriodDefinition();
		// The day after the current period ends lies in the next period, and the period definition
		// derives that period's start and end from it; for example, a period ending Dec 31 gives
		// Jan 1.
		LocalDate nextPeriodDate = DateConverter.toLocalDate(userVacationInstanceModel.getPeriodEndDate()).plusDays(1L);
		return ChronoUnit.DAYS.between(periodDefinitionModel.getPeriodStartDate(nextPeriodDate), periodDefinitionModel.getPeriodEndDate(nextPeriodDate)) + 1;
	}


	/**
	 * Unlike the public overload, the user is resolved from the key stored on the vacation
	 * definition. Used days are asked for over the instance's own period.
	 */
	private boolean validateEntitledToUsed(UserVacationInstanceModel userVacationInstanceModel, Integer entitled)
	{
		if (entitled >= userVacationDaysService.getAllUsedDays(vacationManagementService.getUserManager().getUserByKey(userVacationInstanceModel.getUserVacationDefinitionModel().getUserKey()),
				userVacationInstanceModel.getUserVacationDefinitionModel().getVacationKindModel(),
				DateConverter.toLocalDate(userVacationInstanceModel.getPeriodStartDate()), DateConverter.toLocalDate(userVacationInstanceModel.getPeriodEndDate())))
		{
			return true;
		}
		return false;
	}
}
