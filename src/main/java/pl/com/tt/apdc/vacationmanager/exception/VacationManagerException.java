/*
 * Checked exception for the plugin's own failures. Each constructor hands its message, cause and
 * stack-trace flags straight to Exception, so the class adds no state or behaviour of its own.
 */
package pl.com.tt.apdc.vacationmanager.exception;

public class VacationManagerException extends Exception {

    public VacationManagerException() {
    }

    /**
     * Lets callers turn off suppression or the stack-trace capture that Exception keeps by
     * default.
     */
    public VacationManagerException(String message, Throwable cause,
                                    boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

    public VacationManagerException(String message, Throwable cause) {
        super(message, cause);
    }

    public VacationManagerException(String message) {
        super(message);
    }

    public VacationManagerException(Throwable cause) {
        super(cause);
    }

}
