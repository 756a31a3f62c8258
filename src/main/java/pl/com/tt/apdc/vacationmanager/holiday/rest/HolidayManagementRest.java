/*
 * Exposes JAX-RS endpoints under /holiday-management for adding, editing and removing free days,
 * and for counting working days in a date range. Each method first asks RestService to validate
 * the license and permissions. It returns that response unchanged unless its status is 202
 * Accepted, and only then parses the query parameters and delegates to HolidayManagementService.
 * Any exception from parsing or from the service is logged and turned into a bare 400 Bad Request,
 * so callers get no error detail in the body.
 */
package pl.com.tt.apdc.vacationmanager.holiday.rest;

import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;

import java.time.LocalDate;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

import pl.com.tt.apdc.vacationmanager.configuration.enums.UserGroup;
import pl.com.tt.apdc.vacationmanager.holiday.rest.bean.HolidayDataBean;
import pl.com.tt.apdc.vacationmanager.holiday.service.HolidayManagementService;
import pl.com.tt.apdc.vacationmanager.rest.service.RestService;

@Path("/holiday-management")
@Scanned
public class HolidayManagementRest {

    private final Logger logger = LoggerFactory.getLogger(HolidayManagementRest.class);
    private HolidayManagementService holidayManagementService;
    private final RestService restService;

    @Autowired
    public HolidayManagementRest(HolidayManagementService holidayManagementService, RestService restService) {
        this.holidayManagementService = holidayManagementService;
        this.restService = restService;
    }

    @PUT
    @Path("/settings/free-day")
    @Produces(MediaType.APPLICATION_JSON)
    public Response addFreeDay(@QueryParam("date") String date, @QueryParam("yearly") Boolean yearly, @QueryParam("desc") String description) {

        // The settings endpoints pass UserGroup.HR. A validation response with any status other
        // than 202 is handed back to the caller as the final answer.
        Response permissionsValidation = restService.validateLicenseAndPermissions(UserGroup.HR);
        if (Response.Status.ACCEPTED.getStatusCode() != permissionsValidation.getStatus()) {
            return permissionsValidation;
        }

        try {
            // A missing or non-ISO date (for example "2024-5-1" instead of "2024-05-01") makes
            // parse throw, and the catch below maps that to 400. A missing yearly parameter also
            // ends there, because unboxing null into the service's boolean parameter throws a
            // NullPointerException.
            LocalDate localDate = LocalDate.parse(date);
            return Response.ok(new HolidayDataBean(holidayManagementService.addFreeDay(localDate, yearly, description))).build();
        } catch (Exception ex) {
            logger.error("PUT free-day: " + ex);
            return Response.status(Response.Status.BAD_REQUEST).build();
        }
    }

    @PUT
    @Path("/settings/free-day-edit")
    @Produces(MediaType.APPLICATION_JSON)
    public Response editFreeDay(@QueryParam("id") Integer id, @QueryParam("date") String date, @QueryParam("desc") String description, @QueryParam("yearly") Boolean yearly) {

        Response permissionsValidation = restService.validateLicenseAndPermissions(UserGroup.HR);
        if (Response.Status.ACCEPTED.getStatusCode() != permissionsValidation.getStatus()) {
            return permissionsValidation;
        }

        try {
            LocalDate localDate = LocalDate.parse(date);
            // As in addFreeDay, a null or malformed date or a null yearly flag ends in 400. The id
            // is passed on as given.
            return Response.ok(new HolidayDataBean(holidayManagementService.editFreeDay(id, localDate, description, yearly))).build();
        } catch (Exception ex) {
            logger.error("PUT free-day-edit: " + ex);
            return Response.status(Response.Status.BAD_REQUEST).build();
        }
    }

    @DELETE
    @Path("/settings/free-day")
    public Response removeFreeDay(@QueryParam("id") Integer id) {

        Response permissionsValidation = restService.validateLicenseAndPermissions(UserGroup.HR);
        if (Response.Status.ACCEPTED.getStatusCode() != permissionsValidation.getStatus()) {
            return permissionsValidation;
        }

        try {
            holidayManagementService.removeFreeDay(id);
            // Success yields 204 No Content with an empty body.
            return Response.noContent().build();
        } catch (Exception ex) {
            logger.error("DELETE free-day: " + ex);
            return Response.status(Response.Status.BAD_REQUEST).build();
        }
    }

    @GET
    @Path("/days-count")
    @Produces(MediaType.TEXT_PLAIN)
    public Response getDaysCount(@QueryParam("startDate") String startDate, @QueryParam("endDate") String endDate) {

        // Unlike the settings endpoints, no user group is passed to the validation here.
        Response permissionsValidation = restService.validateLicenseAndPermissions();
        if (Response.Status.ACCEPTED.getStatusCode() != permissionsValidation.getStatus()) {
            return permissionsValidation;
        }

        try {
            LocalDate start = LocalDate.parse(startDate);
            // Without endDate the range is the single day startDate, so the answer is 1 or 0.
            LocalDate end = start;
            if (endDate != null) {
                end = LocalDate.parse(endDate);
            }
            Integer days = holidayManagementService.getWorkdaysCount(start, end);
            // The count is sent as plain text, for example a body of "4".
            return Response.ok(days.toString()).build();
        } catch (Exception ex) {
            logger.error("Days count: " + ex);
            return Response.status(Response.Status.BAD_REQUEST).build();
        }
    }
}
