// Stand-in for the host (Jira): stores custom field values; here each CustomField keeps its own values.
package com.atlassian.jira.issue.customfields.persistence;

import org.springframework.stereotype.Component;

@Component
public class CustomFieldValuePersister {
}
