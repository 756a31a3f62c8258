// Stand-in for the host (Jira): creates permission schemes; a scheme needs a name no other permission scheme has.
package com.atlassian.jira.permission;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.scheme.Scheme;
import com.atlassian.jira.scheme.SchemeEntity;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class PermissionSchemeService {
    private final PermissionSchemeManager permissionSchemeManager;

    public PermissionSchemeService(PermissionSchemeManager permissionSchemeManager) {
        this.permissionSchemeManager = permissionSchemeManager;
    }

    /**
     * The user argument is never checked here, while Jira's service lets only an administrator
     * create a permission scheme.
     */
    public ServiceOutcome<PermissionScheme> createPermissionScheme(ApplicationUser user, PermissionSchemeInput input) {
        ErrorCollection errors = new ErrorCollection();
        if (input.getName() == null || input.getName().isBlank() || permissionSchemeManager.getSchemeObject(input.getName()) != null) {
            errors.addErrorMessage("A permission scheme needs a name that no other permission scheme has.");
            return new ServiceOutcome<>(errors, null);
        }
        List<SchemeEntity> grants = input.getPermissions().stream()
                .map(g -> new SchemeEntity(g.getHolder().getType().getKey(), g.getHolder().getParameter(), g.getPermission()))
                .collect(Collectors.toList());
        Scheme scheme = permissionSchemeManager.createSchemeAndEntities(
                new Scheme(null, "PermissionScheme", input.getName(), input.getDescription(), grants));
        return new ServiceOutcome<>(errors, new PermissionScheme(scheme.getId()));
    }
}
