package pl.com.tt.apdc.vacationmanager.initialsetup.exception;

import java.util.Collection;

import pl.com.tt.apdc.vacationmanager.exception.VacationManagerException;

/**
 * Thrown when Jira refuses to create the Vacation Manager project. Carries the field error
 * messages of the failed validation, which may be empty.
 */
public class ProjectCreateException extends VacationManagerException {

    private final Collection<String> messages;

    public ProjectCreateException(Collection<String> messages) {
        super(String.valueOf(messages));
        this.messages = messages;
    }

    public Collection<String> getMessages() {
        return messages;
    }
}
