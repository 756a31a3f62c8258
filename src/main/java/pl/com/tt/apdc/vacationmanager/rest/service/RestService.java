/*
 * Turns license and group-membership checks into JAX-RS responses for REST endpoints. ACCEPTED
 * means the caller may go on, and UNAUTHORIZED carries an ErrorContainerBean saying why.
 * validateLicenseAndPermissions checks the license first and only then delegates to
 * validatePermissions.
 */
package pl.com.tt.apdc.vacationmanager.rest.service;

import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.configuration.enums.UserGroup;
import pl.com.tt.apdc.vacationmanager.core.service.LicenseService;
import pl.com.tt.apdc.vacationmanager.hrmanagement.service.UserManagementService;
import pl.com.tt.apdc.vacationmanager.rest.bean.ErrorContainerBean;

@Component
public class RestService {

    private final UserManagementService userManagementService;
    private final LicenseService licenseService;

    @Autowired
    public RestService(UserManagementService userManagementService, LicenseService licenseService) {
        this.userManagementService = userManagementService;
        this.licenseService = licenseService;
    }

    public Response validatePermissions(UserGroup... groupPermissions) {
        // Calling with no groups means no restriction, so the request is accepted.
        if (groupPermissions.length <= 0) {
            return Response.status(Response.Status.ACCEPTED).build();
        }

        // Membership in any one listed group is enough, and the first match returns at once.
        for (UserGroup group : groupPermissions) {
            if (userManagementService.isLoggedUserInGroup(group)) {
                return Response.status(Response.Status.ACCEPTED).build();
            }
        }

        return getInvalidPermissionsResponse();
    }

    public Response validateLicenseAndPermissions(UserGroup... groupPermissions) {

        if (!licenseService.isLicenseValid()) {
            return getInvalidLicenseResponse();
        }

        return validatePermissions(groupPermissions);
    }

    public Response getInvalidPermissionsResponse() {
        ErrorContainerBean errorBean = new ErrorContainerBean();
        // Error type 1 marks a permission failure and type 0 a license failure, which tells apart
        // the two UNAUTHORIZED responses with the same status.
        errorBean.add(1, "Invalid permissions");
        return Response.status(Response.Status.UNAUTHORIZED).entity(errorBean).build();
    }

    public Response getInvalidLicenseResponse() {
        ErrorContainerBean errorBean = new ErrorContainerBean();
        errorBean.add(0, "Invalid license");
        return Response.status(Response.Status.UNAUTHORIZED).entity(errorBean).build();
    }
}
