// Stand-in for the host (Jira): the one configuration of a field config scheme (e.g. what a user filter applies to).
package com.atlassian.jira.issue.fields.config;

public class FieldConfig {
}
