// Stand-in for the host (Jira): the issue constants; the plugin only has it injected.
package com.atlassian.jira.config;

import org.springframework.stereotype.Component;

@Component
public class ConstantsManager {
}
