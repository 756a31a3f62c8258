// Stand-in for the host (Jira): an issue type screen scheme; the first store() gives it its id.
package com.atlassian.jira.issue.fields.screen.issuetype;

import com.atlassian.jira.issue.fields.screen.FieldScreenScheme;
import com.atlassian.jira.issue.issuetype.IssueType;

import java.util.HashMap;
import java.util.Map;

import org.ofbiz.core.entity.GenericValue;

public class IssueTypeScreenSchemeImpl implements IssueTypeScreenScheme {
    private final IssueTypeScreenSchemeManager issueTypeScreenSchemeManager;
    private final Map<String, IssueTypeScreenSchemeEntity> entities = new HashMap<>();
    private Long id;
    private String name;
    private String description;

    /** A new scheme; the stand-in has no row to read, so the second argument is not used. */
    public IssueTypeScreenSchemeImpl(IssueTypeScreenSchemeManager issueTypeScreenSchemeManager, GenericValue issueTypeScreenScheme) {
        this.issueTypeScreenSchemeManager = issueTypeScreenSchemeManager;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void store() {
        if (id == null) {
            id = issueTypeScreenSchemeManager.createIssueTypeScreenScheme(this);
        }
    }

    public void addEntity(IssueTypeScreenSchemeEntity entity) {
        entities.put(entity.getIssueTypeId(), entity);
    }

    public FieldScreenScheme getEffectiveFieldScreenScheme(IssueType issueType) {
        IssueTypeScreenSchemeEntity entity = entities.getOrDefault(issueType.getId(), entities.get(null));
        return entity == null ? null : entity.getFieldScreenScheme();
    }
}
