// Stand-in for the host (Jira): the directory failed to make the change.
package com.atlassian.crowd.exception;

public class OperationFailedException extends Exception {
}
