// Stand-in for the host (Jira): the option ids that each field configuration holds, in their order.
package com.atlassian.jira.issue.fields.option;

import com.atlassian.jira.issue.fields.config.FieldConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

/**
 * Option ids are kept in memory per configuration; each returned set is a snapshot copy.
 */
@Component
public class OptionSetManager {
    private final Map<FieldConfig, List<String>> optionIds = new ConcurrentHashMap<>();

    public OptionSet getOptionsForConfig(FieldConfig config) {
        List<String> ids = new ArrayList<>(optionIds.getOrDefault(config, List.of()));
        return () -> ids;
    }

    public OptionSet updateOptions(FieldConfig config, Collection<String> ids) {
        optionIds.put(config, new ArrayList<>(ids));
        return getOptionsForConfig(config);
    }
}
