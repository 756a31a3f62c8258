/*
 * Serves the plugin configuration as JSON at /configuration/get-all, but only after RestService's
 * license and permission check passes; the response bean is then filled from the shared
 * ConfigurationService.
 */
package pl.com.tt.apdc.vacationmanager.configuration.rest;

import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;

import pl.com.tt.apdc.vacationmanager.configuration.rest.bean.ConfigurationBean;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.rest.service.RestService;

import static javax.ws.rs.core.Response.Status.ACCEPTED;

@Path("/configuration")
@Scanned
public class ConfigurationRest {

	private final RestService restService;
	private final ConfigurationService configurationService;

	@Autowired
	public ConfigurationRest(RestService restService, ConfigurationService configurationService) {
		this.restService = restService;
		this.configurationService = configurationService;
	}

	@Path("/get-all")
	@GET
	@Produces({MediaType.APPLICATION_JSON})
	public Response getConfiguration() {
		Response permissionsValidation = restService.validateLicenseAndPermissions();
		// The check reports success as 202 ACCEPTED, and any other status goes back to the client
		// unchanged; on success the client gets 200 with the bean instead of that 202.
		if (ACCEPTED.getStatusCode() != permissionsValidation.getStatus()) {
			return permissionsValidation;
		}
		// A new bean is built on each request, so it carries the service's values at that moment.
		return Response.ok(new ConfigurationBean(configurationService)).build();
	}

}
