// Stand-in for the host (Jira): a field that can be placed on screens and in field layouts, known by its id.
package com.atlassian.jira.issue.fields;

public interface OrderableField {
    String getId();
}
