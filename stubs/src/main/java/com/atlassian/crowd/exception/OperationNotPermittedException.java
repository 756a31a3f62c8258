// Stand-in for the host (Jira): the directory refuses the change.
package com.atlassian.crowd.exception;

public class OperationNotPermittedException extends Exception {
}
