// Stand-in for the host (Jira): stores custom field types' generic configuration; nothing here uses any.
package com.atlassian.jira.issue.customfields.manager;

import org.springframework.stereotype.Component;

@Component
public class GenericConfigManager {
}
