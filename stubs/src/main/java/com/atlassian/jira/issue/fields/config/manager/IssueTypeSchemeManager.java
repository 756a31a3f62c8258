// Stand-in for the host (Jira): the issue type schemes: the issue types each holds; a project without one has every issue type.
package com.atlassian.jira.issue.fields.config.manager;

import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.issue.fields.config.FieldConfigScheme;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.project.Project;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class IssueTypeSchemeManager {
    private final Map<Long, List<String>> issueTypeIds = new LinkedHashMap<>();
    private final FieldConfigSchemeManager fieldConfigSchemeManager;
    private final IssueTypeManager issueTypeManager;

    public IssueTypeSchemeManager(FieldConfigSchemeManager fieldConfigSchemeManager, IssueTypeManager issueTypeManager) {
        this.fieldConfigSchemeManager = fieldConfigSchemeManager;
        this.issueTypeManager = issueTypeManager;
    }

    /** A new scheme of these issue types, with no project yet. */
    public FieldConfigScheme create(String name, String description, List<String> optionIds) {
        FieldConfigScheme scheme = fieldConfigSchemeManager.createFieldConfigScheme(name, List.of());
        return update(scheme, optionIds);
    }

    public FieldConfigScheme update(FieldConfigScheme scheme, Collection<String> optionIds) {
        issueTypeIds.put(scheme.getId(), new ArrayList<>(optionIds));
        return scheme;
    }

    public void removeOptionFromAllSchemes(String optionId) {
        issueTypeIds.values().forEach(ids -> ids.removeIf(optionId::equals));
    }

    public List<FieldConfigScheme> getAllSchemes() {
        return issueTypeIds.keySet().stream().map(fieldConfigSchemeManager::getFieldConfigScheme).collect(Collectors.toList());
    }

    /** The issue types of the scheme associated with the project; every issue type when none is. */
    public Collection<IssueType> getIssueTypesForProject(Project project) {
        return getAllSchemes().stream()
                .filter(s -> s.getAssociatedProjectObjects().stream().anyMatch(p -> p.getId().equals(project.getId())))
                .findFirst()
                .map(s -> issueTypeIds.get(s.getId()).stream().map(issueTypeManager::getIssueType).filter(Objects::nonNull)
                        .collect(Collectors.<IssueType>toList()))
                .orElseGet(() -> new ArrayList<>(issueTypeManager.getIssueTypes()));
    }
}
