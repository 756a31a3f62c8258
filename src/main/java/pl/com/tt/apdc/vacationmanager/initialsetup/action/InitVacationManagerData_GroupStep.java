/*
 * Handles the groups step of a multi-step setup wizard, where the user names the existing groups
 * for employees, supervisors and HR. doDefault restores names entered earlier from the shared form
 * context, so the fields are filled when the user comes back with Back. doValidation requires each
 * name to be non-blank and to name an existing group. doExecute stores the three names in the form
 * context and redirects to the issue type step. Cancel instead drops the whole form context from
 * the session and returns to the referer, and Back returns to the project step.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.action;

import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

import webwork.action.ActionContext;

/**
 * Class represents JIRA action, executed on group initialization step.
 */
@Scanned
public class InitVacationManagerData_GroupStep extends InitVacationManagerDataFormSupport {

    /**
     * These hold names bound from the submitted form or restored from the form context by
     * doDefault; they are saved under the same three keys.
     */
    private String groupUsers;
    private String groupSupervisors;
    private String groupHr;

    private final I18nHelper i18nHelper;
    private final GroupManager groupManager;

    @Autowired
    public InitVacationManagerData_GroupStep(@ComponentImport I18nHelper i18nHelper,
                                             @ComponentImport GroupManager groupManager) {
        this.i18nHelper = i18nHelper;
        this.groupManager = groupManager;
    }

    @Override
    protected void doValidation() {
        if (!hasFormContext()) {
            getErrorMessages().add(i18nHelper.getText("vacationmanager.action.error.no.user.session"));
        }
        // Validation runs when the Next button was pressed or no action parameter was sent. Back
        // and Cancel skip it, so the user can leave the step with invalid input.
        if (getAction() == null || (getAction() != null && getAction().equalsIgnoreCase(nextBtnVal))) {
            String error = null;
            // Each failing field gets its own entry keyed by its field name, so all three problems
            // can be reported together instead of stopping at the first.
            if ((error = validateGroupName(groupUsers,
                    i18nHelper.getText("vacationmanager.action.init.groups.users"))) != null) {
                getErrors().put("groupUsers", error);
            }
            if ((error = validateGroupName(groupSupervisors,
                    i18nHelper.getText("vacationmanager.action.init.groups.supervisors"))) != null) {
                getErrors().put("groupSupervisors", error);
            }
            if ((error = validateGroupName(groupHr,
                    i18nHelper.getText("vacationmanager.action.init.groups.hr"))) != null) {
                getErrors().put("groupHr", error);
            }
        }
    }

    @Override
    public String doDefault() throws Exception {
        if (!hasFormContext()) {
            getErrorMessages().add(i18nHelper.getText("vacationmanager.action.error.no.user.session"));
            return ERROR;
        }

        if (getFormContext().get("groupUsers") != null) {
            groupUsers = (String) getFormContext().get("groupUsers");
        }
        if (getFormContext().get("groupSupervisors") != null) {
            groupSupervisors = (String) getFormContext().get("groupSupervisors");
        }
        if (getFormContext().get("groupHr") != null) {
            groupHr = (String) getFormContext().get("groupHr");
        }

        return INPUT;
    }

    @Override
    protected String doExecute() throws Exception {
        // The test amounts to "action present and not Next". Next, and a request with no action at
        // all, fall through to saving. For example, action "back" enters here and redirects to the
        // project step.
        if (getAction() != null && (getAction() == null || !getAction().equalsIgnoreCase(nextBtnVal))) {
            if (getAction() != null && getAction().equalsIgnoreCase(cancelBtnVal)) {
                String referer = getReferer();
                Map<String, Object> sessionMap = ActionContext.getSession();
                // Removing this session entry discards every value gathered so far in the wizard
                // for this form id, not only the group names.
                sessionMap.remove("formContext_" + getFormId());
                return getRedirect(referer);
            } else if (getAction() != null && getAction().equalsIgnoreCase(backBtnVal)) {
                return getRedirect("/secure/initProject!default.jspa?formId=" + getFormId());
            }
            return NONE;
        }
        // These keys match the ones doDefault reads, so returning to this step shows the saved
        // names.
        getFormContext().put("groupUsers", groupUsers);
        getFormContext().put("groupSupervisors", groupSupervisors);
        getFormContext().put("groupHr", groupHr);
        return getRedirect("/secure/initIssueType!default.jspa?formId=" + getFormId());
    }

    /**
     * Returns null for a valid name and otherwise an error message. A blank or whitespace-only
     * name gives the type label followed by the not-empty text. A non-blank name unknown to
     * groupManager gives the not-exists text with the name as its parameter. The existence check
     * uses the name as entered, without trimming.
     */
    private String validateGroupName(String groupName, String groupTypeName) {
        if (groupName == null || groupName.trim().isEmpty()) {
            return groupTypeName + " " + i18nHelper.getText("vacationmanager.action.error.init.group.not.empty");
        } else {
            if (!groupManager.groupExists(groupName)) {
                return i18nHelper.getText("vacationmanager.action.error.init.group.not.exists", groupName);
            }
        }
        return null;
    }

    /**
     * Variable for storing name of group of employees.
     */
    public String getGroupUsers() {
        return groupUsers;
    }

    public void setGroupUsers(String groupUsers) {
        this.groupUsers = groupUsers;
    }

    /**
     * Variable for storing name of group of supervisors.
     */
    public String getGroupSupervisors() {
        return groupSupervisors;
    }

    public void setGroupSupervisors(String groupSupervisors) {
        this.groupSupervisors = groupSupervisors;
    }

    /**
     * Variable for storing name of group of hr department.
     */
    public String getGroupHr() {
        return groupHr;
    }

    public void setGroupHr(String groupHr) {
        this.groupHr = groupHr;
    }

}
