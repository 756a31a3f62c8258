// Stand-in for the host (Jira): the options (for an issue type scheme, its issue type ids) of a field configuration.
package com.atlassian.jira.issue.fields.option;

import java.util.Collection;

public interface OptionSet {
    Collection<String> getOptionIds();
}
