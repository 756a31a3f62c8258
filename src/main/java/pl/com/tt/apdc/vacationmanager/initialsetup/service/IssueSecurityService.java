/*
 * Builds Jira issue security setup through the injected managers and services: a scheme with a
 * unique name, levels inside it, group or role entries on each level, the scheme's default level,
 * and the scheme's link to a project. createFromBuilder runs these steps in the order their ids
 * require. The scheme comes first because levels are created under its id, and each level must
 * exist before it can be made the default or given entries. Group names come from
 * ConfigurationService, chosen by the role's enum value. The public getters expose the injected
 * collaborators.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.service;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.issue.security.IssueSecurityLevel;
import com.atlassian.jira.issue.security.IssueSecurityLevelManager;
import com.atlassian.jira.issue.security.IssueSecurityLevelService;
import com.atlassian.jira.issue.security.IssueSecuritySchemeManager;
import com.atlassian.jira.issue.security.IssueSecuritySchemeService;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.scheme.Scheme;
import com.atlassian.jira.scheme.SchemeEntity;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ofbiz.core.entity.GenericEntityException;
import org.ofbiz.core.entity.GenericValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.definitions.IssueSecurityDefinition;

@Component
public class IssueSecurityService {

    private final Logger logger = LoggerFactory.getLogger(IssueSecurityService.class);

    private final IssueSecuritySchemeManager issueSecuritySchemeManager;
    private final IssueSecurityLevelManager issueSecurityLevelManager;
    private final IssueSecuritySchemeService issueSecuritySchemeService;
    private final IssueSecurityLevelService issueSecurityLevelService;
    private final ConfigurationService configurationService;
    private final JiraAuthenticationContext jiraAuthenticationContext;

    @Autowired
    public IssueSecurityService(
            @ComponentImport IssueSecuritySchemeManager issueSecuritySchemeManager,
            @ComponentImport IssueSecurityLevelManager issueSecurityLevelManager,
            @ComponentImport IssueSecuritySchemeService issueSecuritySchemeService,
            @ComponentImport IssueSecurityLevelService issueSecurityLevelService,
            ConfigurationService configurationService,
            JiraAuthenticationContext jiraAuthenticationContext) {
        this.issueSecuritySchemeManager = issueSecuritySchemeManager;
        this.issueSecurityLevelManager = issueSecurityLevelManager;
        this.issueSecuritySchemeService = issueSecuritySchemeService;
        this.issueSecurityLevelService = issueSecurityLevelService;
        this.configurationService = configurationService;
        this.jiraAuthenticationContext = jiraAuthenticationContext;
    }

    /**
     * Builds the whole scheme from its definition: the scheme, then each level with its roles,
     * then the project assignment if a project is given. A level that can't be created, with its
     * default flag and roles, and a failure to set the default level or to add a role are logged
     * and skipped, and the remaining levels and roles are still created.
     */
    public Scheme createFromBuilder(IssueSecurityDefinition issueSecurityDefinition) {
        Scheme scheme = createIssueSecurityScheme(
                issueSecurityDefinition.getName(),
                issueSecurityDefinition.getDescription());
        // The logged-in user is fetched once and used as the creator for every level and for the
        // project assignment.
        final ApplicationUser currentUser = jiraAuthenticationContext.getLoggedInUser();
        List<IssueSecurityDefinition.IssueSecurityLevelDefinition> levels = issueSecurityDefinition.getLevels();
        for (IssueSecurityDefinition.IssueSecurityLevelDefinition level : levels) {
            IssueSecurityLevel issueSecurityLevel = createIssueSecurityLevel(scheme,
                    level.getName(),
                    level.getDescription(),
                    currentUser);
            if (issueSecurityLevel == null) {
                logger.error("Cannot create issue security level '" + level.getName() + "' for scheme '" + scheme + "'!");
                continue;
            }
            if (level.isDefaultLevel()) {
                try {
                    setDefaultLevel(scheme, issueSecurityLevel);
                } catch (GenericEntityException ex) {
                    logger.error("Cannot set default issue security level '"
                            + issueSecurityLevel + "' for scheme '" + scheme + "'!", ex);
                }
            }
            List<IssueSecurityDefinition.IssueSecurityRole> roles = level.getRoles();
            for (IssueSecurityDefinition.IssueSecurityRole role : roles) {
                try {
                    // Only GROUP_HR, GROUP_SUPERVISIORS and GROUP_USERS map to a configured group
                    // name. Any other role is passed with a null group, using only role.getName()
                    // as the entry type.
                    String group = null;
                    switch (role) {
                        case GROUP_HR:
                            group = configurationService.getGroupNameHr();
                            break;
                        case GROUP_SUPERVISIORS:
                            group = configurationService.getGroupNameSupervisors();
                            break;
                        case GROUP_USERS:
                            group = configurationService.getGroupNameUsers();
                            break;
                        default:
                            break;
                    }
                    addRoleToSecurityLevel(scheme,
                            role.getName(),
                            group,
                            issueSecurityLevel);
                } catch (GenericEntityException ex) {
                    logger.error("Cannot create role '" + role
                            + "' for security level '" + issueSecurityLevel + "'!", ex);
                }
            }
        }
        if (issueSecurityDefinition.getProject() != null) {
            // The map argument is null, so the four-argument overload replaces it with an empty
            // map.
            assignSecuritySchemeToProject(issueSecurityDefinition.getProject(), scheme, currentUser, null);
        }
        return scheme;
    }

    public Scheme createIssueSecurityScheme(String name, String description) {
        return issueSecuritySchemeManager.createSchemeObject(
                validateAndChangeIfNecessaryIssueSecuritySchemeName(name),
                description);
    }

    /**
     * Tries the original name first, then the original with "_1", "_2" and so on appended, until
     * getSchemeObject finds no scheme with that name.
     */
    private String validateAndChangeIfNecessaryIssueSecuritySchemeName(String name) {
        String unchangedName = name;
        int i = 1;
        while (checkIfIssueSecuritySchemeNameExists(name)) {
            name = unchangedName.concat("_" + i);
            logger.info("Issue Security Scheme name " + name + " exists, adding suffix _" + i);
            i++;
        }
        return name;
    }

    public boolean checkIfIssueSecuritySchemeNameExists(String name) {
        if (issueSecuritySchemeManager.getSchemeObject(name) != null) {
            return true;
        }
        return false;
    }

    /**
     * Validation runs first for the given creator and scheme id. When it fails, null is returned
     * and the validation errors are not logged here; createFromBuilder logs the level name and
     * skips it.
     */
    public IssueSecurityLevel createIssueSecurityLevel(Scheme scheme,
            String name,
            String description,
            ApplicationUser creator) {
        IssueSecurityLevelService.CreateValidationResult vr = issueSecurityLevelService.validateCreate(creator,
                scheme.getId(),
                name,
                description);
        if (vr.isValid()) {
            ServiceOutcome<IssueSecurityLevel> result = issueSecurityLevelService.create(creator, vr);
            return result.get();
        }
        return null;
    }

    /**
     * A null map is replaced with an empty HashMap before the call, and the given creator is used
     * for the assignment.
     */
    public void assignSecuritySchemeToProject(Project project,
            Scheme scheme,
            ApplicationUser creator,
            Map<Long, Long> map) {
        Map<Long, Long> levels = map;
        if (levels == null) {
            levels = new HashMap<>();
        }
        issueSecuritySchemeService.assignSchemeToProject(creator, project.getId(), scheme.getId(), levels);
    }

    /**
     * Unlike the four-argument overload, the map is passed as given, null included, and the
     * creator is always the logged-in user.
     */
    public void assignSecuritySchemeToProject(Project project, Scheme scheme, Map<Long, Long> map) {
        issueSecuritySchemeService.assignSchemeToProject(jiraAuthenticationContext.getLoggedInUser(),
                project.getId(),
                scheme.getId(),
                map);
    }

    public SchemeEntity addRoleToSecurityLevel(Scheme scheme,
            String roleName,
            String groupName,
            IssueSecurityLevel securityLevel)
            throws GenericEntityException {
        // The entry stores the role name as its type, the group name as its parameter (null for
        // roles without a group) and the level's id. It is then written to the scheme's stored
        // record.
        SchemeEntity entity = new SchemeEntity(roleName, groupName, securityLevel.getId());
        GenericValue schemeGeneric = issueSecuritySchemeManager.getScheme(scheme.getId());
        issueSecuritySchemeManager.createSchemeEntity(schemeGeneric, entity);
        // Per-user level data is cleared after every added entry.
        issueSecurityLevelManager.clearUsersLevels();
        return entity;
    }

    public void setDefaultLevel(Scheme securityScheme,
            IssueSecurityLevel securityLevel) throws GenericEntityException {
        // The default is set by writing the level id into the "defaultlevel" field of the scheme's
        // stored record and then updating the scheme. Any GenericEntityException goes to the
        // caller.
        GenericValue scheme = issueSecuritySchemeManager.getScheme(securityScheme.getId());
        scheme.set("defaultlevel", securityLevel.getId());
        issueSecuritySchemeManager.updateScheme(scheme);
    }

    /**
     * Each getter returns one of the injected collaborators, the same instance that was given to
     * the constructor.
     */
    public IssueSecuritySchemeManager getIssueSecuritySchemeManager() {
        return issueSecuritySchemeManager;
    }

    public IssueSecurityLevelManager getIssueSecurityLevelManager() {
        return issueSecurityLevelManager;
    }

    public IssueSecuritySchemeService getIssueSecuritySchemeService() {
        return issueSecuritySchemeService;
    }

    public IssueSecurityLevelService getIssueSecurityLevelService() {
        return issueSecurityLevelService;
    }

    public ConfigurationService getConfigurationService() {
        return configurationService;
    }
}
