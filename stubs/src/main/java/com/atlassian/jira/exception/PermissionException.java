// Stand-in for the host (Jira): the user may not do this.
package com.atlassian.jira.exception;

public class PermissionException extends Exception {
}
