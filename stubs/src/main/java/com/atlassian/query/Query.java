// Stand-in for the host (Jira): a parsed search query.
package com.atlassian.query;

public interface Query {
    String getQueryString();
}
