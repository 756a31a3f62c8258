// Stand-in for the host (Jira): factory of error collections.
package com.atlassian.jira.util;

public class ErrorCollections {
    public static ErrorCollection empty() {
        return new ErrorCollection();
    }
}
