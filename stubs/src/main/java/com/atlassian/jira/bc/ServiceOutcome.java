// Stand-in for the host (Jira): the result of a service call: a value, or the errors that prevented it.
package com.atlassian.jira.bc;

import com.atlassian.jira.util.ErrorCollection;

public class ServiceOutcome<T> {
    private final ErrorCollection errorCollection;
    private final T value;

    public ServiceOutcome(ErrorCollection errorCollection, T value) {
        this.errorCollection = errorCollection;
        this.value = value;
    }

    public ErrorCollection getErrorCollection() {
        return errorCollection;
    }

    public boolean isValid() {
        return !errorCollection.hasAnyErrors();
    }

    public T get() {
        return value;
    }
}
