// Stand-in for the host (Jira): a search query, held as its JQL text.
package com.atlassian.query;

public class QueryImpl implements Query {
    private final String queryString;

    public QueryImpl() {
        this("");
    }

    public QueryImpl(String queryString) {
        this.queryString = queryString;
    }

    public String getQueryString() {
        return queryString;
    }
}
