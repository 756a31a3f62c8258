/*
 * REST exception for licence failures. It only delegates to RestException, and the two-argument
 * form also passes an HTTP response status.
 */
package pl.com.tt.apdc.vacationmanager.exception.rest;

import javax.ws.rs.core.Response;

public class LicenseInvalidException extends RestException {

    public LicenseInvalidException() {
        super();
    }

    public LicenseInvalidException(String message) {
        super(message);
    }

    public LicenseInvalidException(String message, Response.Status status) {
        super(message, status);
    }

}
