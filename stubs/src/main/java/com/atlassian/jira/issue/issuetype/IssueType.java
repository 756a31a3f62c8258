// Stand-in for the host (Jira): an issue type: id, name, description, avatar.
package com.atlassian.jira.issue.issuetype;

public class IssueType {
    private final String id;
    private final String name;
    private final String description;
    private final Long avatarId;

    public IssueType(String id, String name, String description, Long avatarId) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.avatarId = avatarId;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the plain name unchanged, where Jira translates the name for the current user's
     * locale.
     */
    public String getNameTranslation() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Long getAvatarId() {
        return avatarId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IssueType && id.equals(((IssueType) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
