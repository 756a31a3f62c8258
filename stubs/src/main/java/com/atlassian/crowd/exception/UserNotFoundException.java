// Stand-in for the host (Jira): the user doesn't exist.
package com.atlassian.crowd.exception;

public class UserNotFoundException extends Exception {
    public UserNotFoundException(String userName) {
        super("User <" + userName + "> does not exist");
    }
}
