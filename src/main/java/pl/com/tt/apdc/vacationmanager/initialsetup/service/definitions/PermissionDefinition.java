/*
 * Holds a permission scheme's name and description, fixed at construction, and a grant list that
 * stays null until setPermissionGrantList is called.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.service.definitions;

import com.atlassian.jira.permission.PermissionGrantInput;

import java.util.List;

/**
 * Description of a permission scheme: its name, description and the grants it is created with.
 */
public class PermissionDefinition {

    private final String schemeName;
    private final String schemeDescription;
    /**
     * Neither final nor initialised, so getPermissionGrantList returns null until set; the setter
     * stores the caller's list itself rather than a copy.
     */
    private List<PermissionGrantInput> permissionGrantList;

    public PermissionDefinition(String schemeName, String schemeDescription) {
        this.schemeName = schemeName;
        this.schemeDescription = schemeDescription;
    }

    public String getSchemeName() {
        return schemeName;
    }

    public String getSchemeDescription() {
        return schemeDescription;
    }

    public List<PermissionGrantInput> getPermissionGrantList() {
        return permissionGrantList;
    }

    public void setPermissionGrantList(List<PermissionGrantInput> permissionGrantList) {
        this.permissionGrantList = permissionGrantList;
    }
}
