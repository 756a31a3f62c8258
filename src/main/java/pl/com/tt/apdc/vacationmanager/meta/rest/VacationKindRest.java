/*
 * Admin-only REST endpoint that returns every vacation kind from the vacation kind service as a
 * JSON list, with one VacationKindBean built from each model.
 */
package pl.com.tt.apdc.vacationmanager.meta.rest;

import static javax.ws.rs.core.Response.Status.ACCEPTED;
import static javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR;

import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;

import java.util.LinkedList;
import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

import pl.com.tt.apdc.vacationmanager.configuration.enums.UserGroup;
import pl.com.tt.apdc.vacationmanager.meta.bean.VacationKindBean;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationKindService;
import pl.com.tt.apdc.vacationmanager.rest.service.RestService;

@Path("/vacation-kind")
@Scanned
public class VacationKindRest {

	private final Logger logger = LoggerFactory.getLogger(VacationKindRest.class);

	private final VacationKindService vacationKindService;
	private final RestService restService;

	@Autowired
	public VacationKindRest(VacationKindService vacationKindService, RestService restService) {
		this.vacationKindService = vacationKindService;
		this.restService = restService;
	}

	@GET
	@Path("/get-all")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getAllVacationKinds() {

		// Any status other than ACCEPTED from the license and permission check is passed straight
		// back to the client.
		Response permissionsValidation = restService.validateLicenseAndPermissions(UserGroup.ADMIN);
		if(ACCEPTED.getStatusCode()!=permissionsValidation.getStatus()) {
			return permissionsValidation;
		}

		try {
			List<VacationKindModel> models = vacationKindService.getAll();
			// The beans keep the service's order, and an empty result from the service gives an
			// empty JSON list.
			List<VacationKindBean> beans = new LinkedList<>();
			for(VacationKindModel model : models) {
				beans.add(new VacationKindBean(model));
			}
			return Response.ok(beans).build();
		} catch(Exception ex) {
			logger.error("Internal Server Error in vacation-king/get-all rest",ex);
			return Response.status(INTERNAL_SERVER_ERROR).build();
		}
	}

}
