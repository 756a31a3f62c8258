package pl.com.tt.apdc.vacationmanager.initialsetup.service.definitions;

import com.atlassian.jira.project.Project;

import java.util.ArrayList;
import java.util.List;

/**
 * Fluent description of an issue security scheme: its name, description, security levels and,
 * optionally, the project it is assigned to. A level is kept as soon as addSecurityLevel creates it.
 */
public class IssueSecurityDefinition {

    /**
     * Who a security level lets see the issue. getName() is the Jira security type of the scheme
     * entry; the group roles take their group name from the plugin configuration.
     */
    public enum IssueSecurityRole {
        USER_ASSIGNEE("assignee"),
        USER_REPORTER("reporter"),
        GROUP_USERS("group"),
        GROUP_SUPERVISIORS("group"),
        GROUP_HR("group");

        private final String name;

        IssueSecurityRole(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private final String name;
    private final String description;
    private Project project;
    private final List<IssueSecurityLevelDefinition> levels = new ArrayList<>();

    public IssueSecurityDefinition(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public IssueSecurityDefinition setProject(Project project) {
        this.project = project;
        return this;
    }

    public IssueSecurityLevelDefinition addSecurityLevel(String name, String description) {
        IssueSecurityLevelDefinition level = new IssueSecurityLevelDefinition(name, description);
        levels.add(level);
        return level;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Null when the scheme is not to be assigned to a project.
     */
    public Project getProject() {
        return project;
    }

    public List<IssueSecurityLevelDefinition> getLevels() {
        return levels;
    }

    /**
     * One security level: name, description, whether it is the scheme's default and its roles.
     */
    public static class IssueSecurityLevelDefinition {

        private final String name;
        private final String description;
        private boolean defaultLevel;
        private final List<IssueSecurityRole> roles = new ArrayList<>();

        private IssueSecurityLevelDefinition(String name, String description) {
            this.name = name;
            this.description = description;
        }

        public IssueSecurityLevelDefinition setDefaultLevel() {
            this.defaultLevel = true;
            return this;
        }

        public IssueSecurityLevelDefinition addRole(IssueSecurityRole role) {
            roles.add(role);
            return this;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public boolean isDefaultLevel() {
            return defaultLevel;
        }

        public List<IssueSecurityRole> getRoles() {
            return roles;
        }
    }
}
