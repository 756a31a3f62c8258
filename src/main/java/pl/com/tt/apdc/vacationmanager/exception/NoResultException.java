package pl.com.tt.apdc.vacationmanager.exception;

/**
 * Thrown when a lookup finds no stored row.
 */
public class NoResultException extends VacationManagerException {

    public NoResultException(String message) {
        super(message);
    }
}
