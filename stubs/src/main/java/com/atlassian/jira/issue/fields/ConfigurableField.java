// Stand-in for the host (Jira): a field that field config schemes apply to.
package com.atlassian.jira.issue.fields;

public interface ConfigurableField extends OrderableField {
}
