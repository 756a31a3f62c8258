package pl.com.tt.apdc.vacationmanager.exception.rest;

import javax.ws.rs.core.Response;

/**
 * REST error carrying the status the endpoint answers with; without one it is BAD_REQUEST.
 */
public class RestException extends Exception {

    private final Response.Status status;

    public RestException() {
        this(null, Response.Status.BAD_REQUEST);
    }

    public RestException(String message) {
        this(message, Response.Status.BAD_REQUEST);
    }

    public RestException(String message, Response.Status status) {
        super(message);
        this.status = status;
    }

    public Response.Status getStatus() {
        return status;
    }
}
