// Stand-in for the host (Jira): the issue type schemes: the issue types each holds (the options of its configuration); a project without one has every issue type.
package com.atlassian.jira.issue.fields.config.manager;

import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.issue.fields.config.FieldConfigScheme;
import com.atlassian.jira.issue.fields.option.OptionSetManager;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.project.Project;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

/**
 * Lists only schemes created or updated through it and drops create's description, unlike Jira,
 * which stores it; a project no scheme names gets every issue type, where Jira would use its
 * default issue type scheme.
 */
@Component
public class IssueTypeSchemeManager {
    private final Set<Long> schemeIds = new LinkedHashSet<>();
    private final FieldConfigSchemeManager fieldConfigSchemeManager;
    private final IssueTypeManager issueTypeManager;
    private final OptionSetManager optionSetManager;

    public IssueTypeSchemeManager(FieldConfigSchemeManager fieldConfigSchemeManager, IssueTypeManager issueTypeManager,
            OptionSetManager optionSetManager) {
        this.fieldConfigSchemeManager = fieldConfigSchemeManager;
        this.issueTypeManager = issueTypeManager;
        this.optionSetManager = optionSetManager;
    }

    /** A new scheme of these issue types, with no project yet. */
    public FieldConfigScheme create(String name, String description, List<String> optionIds) {
        FieldConfigScheme scheme = fieldConfigSchemeManager.createFieldConfigScheme(name, List.of());
        return update(scheme, optionIds);
    }

    public FieldConfigScheme update(FieldConfigScheme scheme, Collection<String> optionIds) {
        schemeIds.add(scheme.getId());
        optionSetManager.updateOptions(scheme.getOneAndOnlyConfig(), optionIds);
        return scheme;
    }

    public void removeOptionFromAllSchemes(String optionId) {
        for (FieldConfigScheme scheme : getAllSchemes()) {
            List<String> ids = new ArrayList<>(optionSetManager.getOptionsForConfig(scheme.getOneAndOnlyConfig()).getOptionIds());
            ids.removeIf(optionId::equals);
            optionSetManager.updateOptions(scheme.getOneAndOnlyConfig(), ids);
        }
    }

    public List<FieldConfigScheme> getAllSchemes() {
        return schemeIds.stream().map(fieldConfigSchemeManager::getFieldConfigScheme).collect(Collectors.toList());
    }

    /** The issue types of the scheme associated with the project; every issue type when none is. */
    public Collection<IssueType> getIssueTypesForProject(Project project) {
        return getAllSchemes().stream()
                .filter(s -> s.getAssociatedProjectObjects().stream().anyMatch(p -> p.getId().equals(project.getId())))
                .findFirst()
                .map(s -> optionSetManager.getOptionsForConfig(s.getOneAndOnlyConfig()).getOptionIds().stream().map(issueTypeManager::getIssueType).filter(Objects::nonNull)
                        .collect(Collectors.<IssueType>toList()))
                .orElseGet(() -> new ArrayList<>(issueTypeManager.getIssueTypes()));
    }
}
