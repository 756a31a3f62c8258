/*
 * REST endpoint that, for admins, expands a period definition posted as JSON into concrete date
 * ranges: the period that contains a check date, plus several neighbouring periods before and
 * after it. The incoming bean is filled with the results and sent back, so the caller also sees
 * the count that was actually used.
 */
package pl.com.tt.apdc.vacationmanager.meta.rest;

import static javax.ws.rs.core.Response.Status.ACCEPTED;
import static javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR;

import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;

import java.time.LocalDate;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

import pl.com.tt.apdc.vacationmanager.configuration.enums.UserGroup;
import pl.com.tt.apdc.vacationmanager.meta.bean.PeriodInfoBean;
import pl.com.tt.apdc.vacationmanager.meta.model.PeriodDefinitionModel;
import pl.com.tt.apdc.vacationmanager.rest.service.RestService;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;

@Path("/period-definition")
@Scanned
public class PeriodDefinitionRest {

	private final Logger logger = LoggerFactory.getLogger(PeriodDefinitionRest.class);

	private final RestService restService;

	@Autowired
	public PeriodDefinitionRest(RestService restService) {
		this.restService = restService;
	}


	@POST
	@Path("/period-info")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response getPeriodDates(PeriodInfoBean period) {

		// The license and permission check signals success with ACCEPTED; any other status
		// response is returned to the caller unchanged.
		Response permissionsValidation = restService.validateLicenseAndPermissions(UserGroup.ADMIN);
		if(ACCEPTED.getStatusCode()!=permissionsValidation.getStatus()) {
			return permissionsValidation;
		}

		try {
			PeriodDefinitionModel periodDefinition = new PeriodDefinitionModel(
					period.getPeriodType(), period.getPeriodValue(), DateConverter.toLocalDate(period.getPeriodStartDate()));

			// Without a check date, today is used; without a count, five neighbouring periods are
			// listed on each side. A zero or negative count leaves all four lists empty.
			LocalDate checkDate = LocalDate.now();
			if(period.getCheckDate()!=null) {
				checkDate = DateConverter.toLocalDate(period.getCheckDate());
			}

			Integer checkDatesCount = 5;
			if(period.getCheckDatesCount()!=null) {
				checkDatesCount = period.getCheckDatesCount();
			}
			period.setCheckDatesCount(checkDatesCount);

			period.setStartDate(DateConverter.toDate(periodDefinition.getPeriodStartDate(checkDate)));
			period.setEndDate(DateConverter.toDate(periodDefinition.getPeriodEndDate(checkDate)));

			List<Date> futureStartDates = new LinkedList<>();
			List<Date> futureEndDates = new LinkedList<>();
			List<Date> pastStartDates = new LinkedList<>();
			List<Date> pastEndDates = new LinkedList<>();

			// Walks forward: the day after the current end falls into the next period, whose
			// bounds are recorded, and the walk then jumps to that period's end. For example, if
			// the current period ends on 31 March, 1 April is probed, the period holding it is
			// stored, and the next probe is the day after that period ends.
			LocalDate nextDate = DateConverter.toLocalDate(period.getEndDate());
			for(int i=0; i<checkDatesCount; i++) {
				nextDate = nextDate.plusDays(1);
				LocalDate start = periodDefinition.getPeriodStartDate(nextDate);
				LocalDate end = periodDefinition.getPeriodEndDate(nextDate);

				futureStartDates.add(DateConverter.toDate(start));
				futureEndDates.add(DateConverter.toDate(end));

				nextDate = end;
			}

			// Mirror walk backwards: the day before the current start is probed and the walk jumps
			// to the found start, so the past lists run from the nearest period to the farthest.
			nextDate = DateConverter.toLocalDate(period.getStartDate());
			for(int i=0; i<checkDatesCount; i++) {
				nextDate = nextDate.minusDays(1);
				LocalDate start = periodDefinition.getPeriodStartDate(nextDate);
				LocalDate end = periodDefinition.getPeriodEndDate(nextDate);

				pastStartDates.add(DateConverter.toDate(start));
				pastEndDates.add(DateConverter.toDate(end));

				nextDate = start;
			}

			period.setFutureStartDates(futureStartDates);
			period.setFutureEndDates(futureEndDates);
			period.setPastStartDates(pastStartDates);
			period.setPastEndDates(pastEndDates);

			return Response.ok(period).build();
		} catch(Exception ex) {
			logger.error("Internal Server Error in period-definition/period-info rest",ex);
			return Response.status(INTERNAL_SERVER_ERROR).build();
		}
	}


}
