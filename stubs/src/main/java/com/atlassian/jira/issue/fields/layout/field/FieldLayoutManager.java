// Stand-in for the host (Jira): the field layouts, the field layout schemes and the scheme of each project.
package com.atlassian.jira.issue.fields.layout.field;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.project.Project;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class FieldLayoutManager {
    private final AtomicLong ids = new AtomicLong(10000);
    private final Map<Long, EditableFieldLayout> layouts = new LinkedHashMap<>();
    private final Map<Long, FieldLayoutScheme> schemes = new LinkedHashMap<>();
    private final Map<Long, Long> projectSchemes = new HashMap<>();
    private final FieldManager fieldManager;

    public FieldLayoutManager(FieldManager fieldManager) {
        this.fieldManager = fieldManager;
    }

    public List<FieldLayoutScheme> getFieldLayoutSchemes() {
        return new ArrayList<>(schemes.values());
    }

    /** The stored layout; for the null id, the default one. */
    public FieldLayout getFieldLayout(Long id) {
        return id == null ? getEditableDefaultFieldLayout() : layouts.get(id);
    }

    /** The layout that the scheme of the issue's project gives its issue type (or the other issue types); else the default. */
    public FieldLayout getFieldLayout(Issue issue) {
        FieldLayoutScheme scheme = schemes.get(projectSchemes.get(issue.getProjectObject().getId()));
        FieldLayoutSchemeEntity entity = scheme == null ? null
                : scheme.getEntity(issue.getIssueTypeId()) != null ? scheme.getEntity(issue.getIssueTypeId()) : scheme.getEntity(null);
        return getFieldLayout(entity == null ? null : entity.getFieldLayoutId());
    }

    public FieldLayoutScheme createFieldLayoutScheme(String name, String description) {
        FieldLayoutScheme scheme = new FieldLayoutScheme(ids.getAndIncrement(), name, description);
        schemes.put(scheme.getId(), scheme);
        return scheme;
    }

    /** Every orderable field, shown; summary and issue type required. */
    public EditableDefaultFieldLayout getEditableDefaultFieldLayout() {
        return new EditableDefaultFieldLayout(fieldManager.getOrderableFields().stream()
                .map(f -> new FieldLayoutItem(f, false, Set.of("summary", "issuetype").contains(f.getId())))
                .collect(Collectors.toList()));
    }

    /** Stores the layout; a new one gets its id. */
    public EditableFieldLayout storeAndReturnEditableFieldLayout(EditableFieldLayout layout) {
        if (layout.getId() == null) {
            ((EditableFieldLayoutImpl) layout).id = ids.getAndIncrement();
        }
        layouts.put(layout.getId(), layout);
        return layout;
    }

    public EditableFieldLayout getEditableFieldLayout(Long id) {
        return layouts.get(id);
    }

    public List<EditableFieldLayout> getEditableFieldLayouts() {
        return new ArrayList<>(layouts.values());
    }

    /** The project's field layout scheme; null when it has none. */
    public FieldConfigurationScheme getFieldConfigurationScheme(Project project) {
        return schemes.get(projectSchemes.get(project.getId()));
    }

    public void removeSchemeAssociation(Project project, Long schemeId) {
        projectSchemes.remove(project.getId(), schemeId);
    }

    public void addSchemeAssociation(Project project, Long schemeId) {
        projectSchemes.put(project.getId(), schemeId);
    }
}
