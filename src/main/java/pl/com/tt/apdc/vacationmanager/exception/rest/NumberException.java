/*
 * REST exception for number problems. Its constructors delegate to RestException, and one of them
 * also passes an HTTP response status.
 */
package pl.com.tt.apdc.vacationmanager.exception.rest;

import javax.ws.rs.core.Response;

public class NumberException extends RestException {

    public NumberException() {
        super();
    }

    public NumberException(String message) {
        super(message);
    }

    public NumberException(String message, Response.Status status) {
        super(message, status);
    }

}
