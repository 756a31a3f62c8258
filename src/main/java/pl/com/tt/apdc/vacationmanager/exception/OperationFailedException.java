package pl.com.tt.apdc.vacationmanager.exception;

/**
 * Thrown when a change of the plugin's data or of a group membership could not be made.
 */
public class OperationFailedException extends VacationManagerException {

    public OperationFailedException() {
    }

    public OperationFailedException(String message) {
        super(message);
    }

    public OperationFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
