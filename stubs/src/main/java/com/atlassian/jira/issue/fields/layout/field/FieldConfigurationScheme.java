// Stand-in for the host (Jira): the field layout scheme of a project, as read for the project.
package com.atlassian.jira.issue.fields.layout.field;

public interface FieldConfigurationScheme {
    Long getId();
}
