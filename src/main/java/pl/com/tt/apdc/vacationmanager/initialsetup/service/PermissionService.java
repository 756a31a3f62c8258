/*
 * Creates Jira permission schemes from lists of grants and links a scheme to a project by its id.
 * Each grant is built from a holder type, an optional holder parameter and a project permission
 * key. Creation goes through PermissionSchemeService as the logged-in user. Name checks and
 * project linking use PermissionSchemeManager. A scheme name that is already taken gets a _n
 * suffix.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.service;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.permission.JiraPermissionHolderType;
import com.atlassian.jira.permission.PermissionGrantInput;
import com.atlassian.jira.permission.PermissionHolder;
import com.atlassian.jira.permission.PermissionHolderType;
import com.atlassian.jira.permission.PermissionScheme;
import com.atlassian.jira.permission.PermissionSchemeInput;
import com.atlassian.jira.permission.PermissionSchemeManager;
import com.atlassian.jira.permission.PermissionSchemeService;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.security.plugin.ProjectPermissionKey;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PermissionService {

    private final Logger logger = LoggerFactory.getLogger(IssueTypesService.class);

    private final PermissionSchemeService permissionSchemeService;
    private final PermissionSchemeManager permissionSchemeManager;

    @Autowired
    public PermissionService(@ComponentImport PermissionSchemeService permissionSchemeService,
                             @ComponentImport PermissionSchemeManager permissionSchemeManager) {
        this.permissionSchemeService = permissionSchemeService;
        this.permissionSchemeManager = permissionSchemeManager;
    }

    public PermissionScheme createPermissionScheme(String name,
                                                   String description,
                                                   List<PermissionGrantInput> permissionGrantList) {
        // The builder starts from the deduplicated name, so the stored name can differ from the
        // argument.
        PermissionSchemeInput.Builder permissionSchemeBuilder =
                new PermissionSchemeInput.Builder(getNonDuplicatedSchemeName(name));
        permissionSchemeBuilder.setDescription(description).addPermissions(permissionGrantList);
        // Runs on behalf of the user in the current authentication context.
        ServiceOutcome<PermissionScheme> ps = permissionSchemeService.createPermissionScheme(
                ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser(), permissionSchemeBuilder.build());
        Collection<String> errorMessages = ps.getErrorCollection().getErrorMessages();
        // A failed outcome is only logged, with the requested rather than the final name and with
        // the errors joined by ", ". No exception is raised here, and ps.get() is returned in both
        // cases.
        if (!ps.isValid()) {
            errorMessages = ps.getErrorCollection().getErrorMessages();
            logger.error("Cannot create new permission scheme '{}', got errors: {}", name,
                    String.join(", ", errorMessages));
        }
        return ps.get();
    }

    public boolean checkIfPermissionSchemeNameExists(String name) {
        // Exact lookup by name through the manager; a null result means the name is free.
        return permissionSchemeManager.getSchemeObject(name) != null;
    }

    public String getNonDuplicatedSchemeName(String name) {
        String newName = name;
        // The suffix is always applied to the original name, so with "Vacation" and "Vacation_1"
        // taken the result is "Vacation_2". The log line shows the name that clashed, before it is
        // replaced.
        for (Integer iter = 1; checkIfPermissionSchemeNameExists(newName); iter++) {
            logger.info("Permission Scheme name '{}' exists, adding suffix _{}", newName, iter);
            newName = name.concat("_" + iter);
        }
        return newName;
    }

    /**
     * For holder types that take a parameter, which is passed to PermissionHolder.holder together
     * with the type. The permission key string is wrapped in a ProjectPermissionKey.
     */
    public PermissionGrantInput createPermissionGrantInput(
            JiraPermissionHolderType jiraPermissionHolderType, String paramToHolder, String permissionKey) {
        return PermissionGrantInput.newGrant(
                PermissionHolder.holder(jiraPermissionHolderType, paramToHolder), new ProjectPermissionKey(permissionKey));
    }

    /**
     * Overload for holder types used without a parameter.
     */
    public PermissionGrantInput createPermissionGrantInput(PermissionHolderType permissionHolderType, String permissionKey) {
        return PermissionGrantInput.newGrant(
                PermissionHolder.holder(permissionHolderType), new ProjectPermissionKey(permissionKey));
    }

    public void assignPermissionSchemeToProject(Project p, Long schemeId) {
        // The scheme object is first fetched by its id, so callers need only the id, for example
        // from the scheme that createPermissionScheme returns.
        permissionSchemeManager.addSchemeToProject(p, permissionSchemeManager.getSchemeObject(schemeId));
    }

}
