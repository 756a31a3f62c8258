/*
 * Handles the first step of the setup wizard, which collects the name, key, description and lead
 * of the project to be created. doDefault runs the superclass's setup, then restores values
 * entered earlier from the shared form context. On Next, doValidation checks the input through
 * ProjectService without creating anything. doExecute then stores the values, with the key in
 * upper case and the project type fixed to "business", and redirects to the groups step. When no
 * value has been entered, the getters supply default names and the current user as lead.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.action;

import com.atlassian.jira.bc.project.ProjectCreationData;
import com.atlassian.jira.bc.project.ProjectService;
import com.atlassian.jira.project.type.ProjectTypeKey;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.ErrorCollections;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.Map;

import pl.com.tt.apdc.vacationmanager.utils.VacationManagerConstants;

import webwork.action.ActionContext;

/**
 * Class represents JIRA action, executed on project initialization step.
 */
@Scanned
public class InitVacationManagerData_ProjectStep extends InitVacationManagerDataFormSupport {

    private String projectName;
    private String projectKey;
    private String projectDescription;
    private String projectLead;

    private I18nHelper i18nHelper;
    private ProjectService projectService;

    public InitVacationManagerData_ProjectStep(@ComponentImport I18nHelper i18nHelper,
                                               @ComponentImport ProjectService projectService) {
        this.i18nHelper = i18nHelper;
        this.projectService = projectService;
    }

    @Override
    public String doDefault() throws Exception {
        // The superclass's doDefault runs first; this step then fills its fields and returns the
        // input form.
        super.doDefault();

        fillActionFieldsIfExists();

        return INPUT;
    }

    @Override
    protected String doExecute() throws Exception {
        if (getAction() != null && getAction().equalsIgnoreCase(nextBtnVal)) {
            getFormContext().put("projectName", projectName);
            // The key is uppercased here as well as in the setter, so the stored key is always
            // upper case.
            getFormContext().put("projectKey", projectKey.toUpperCase());
            getFormContext().put("projectDescription", projectDescription);
            // The lead is stored under "lead", which is the key fillActionFieldsIfExists reads
            // back.
            getFormContext().put("lead", projectLead);
            // The same "business" type is passed to ProjectService in validateProject, so the data
            // stored here matches what was validated.
            getFormContext().put("projectTypeKey", "business");
            return getRedirect("/secure/initGroups!default.jspa?formId=" + getFormId());
        } else if (getAction() != null && getAction().equalsIgnoreCase(cancelBtnVal)) {
            String referer = getReferer();
            Map<String, Object> sessionMap = ActionContext.getSession();
            sessionMap.remove("formContext_" + getFormId());
            return getRedirect(referer);
        }
        // This step has no Back button; any action other than Next or Cancel does nothing.
        return NONE;
    }

    private void fillActionFieldsIfExists() {
        if (getFormContext().get("projectName") != null) {
            projectName = (String) getFormContext().get("projectName");
        }
        if (getFormContext().get("projectKey") != null) {
            projectKey = ((String) getFormContext().get("projectKey")).toUpperCase();
        }
        if (getFormContext().get("projectDescription") != null) {
            projectDescription = (String) getFormContext().get("projectDescription");
        }
        if (getFormContext().get("lead") != null) {
            projectLead = (String) getFormContext().get("lead");
        }
    }

    @Override
    protected void doValidation() {
        if (!hasFormContext()) {
            getErrorMessages().add(i18nHelper.getText("vacationmanager.action.error.no.user.session"));
        }

        if (getAction() != null && getAction().equalsIgnoreCase(nextBtnVal)) {
            // The returned errors, either the lead error or the errors from ProjectService, are
            // merged into this action's errors.
            addErrorCollection(validateProject(projectName, projectKey, projectDescription, projectLead));
        }
    }

    private ErrorCollection validateProject(String name, String key, String description, String lead) {
        // The lead field holds a user key, not a username. When no user has that key, only the
        // lead error is returned and the project checks are skipped.
        ApplicationUser leadUser = getUserManager().getUserByKey(lead);
        if (leadUser == null) {
            ErrorCollection errorCollection = ErrorCollections.empty();
            errorCollection.addError("lead", i18nHelper.getText("vacationmanager.action.error.init.project.lead.exists"));
            return errorCollection;
        }
        ProjectCreationData projectData = new ProjectCreationData.Builder()
                .withName(name).withKey(key).withDescription(description)
                .withLead(leadUser).withType(new ProjectTypeKey("business"))
                .build();

        // This checks the project data and the logged-in user's permission to create the project;
        // the project is not created here.
        ProjectService.CreateProjectValidationResult result = projectService.validateCreateProject(getLoggedInUser(), projectData);
        return result.getErrorCollection();
    }

    /**
     * Name of the project to be created.
     */
    public String getProjectName() {
        // On a first visit, the form shows the default name and key from VacationManagerConstants.
        return projectName == null ? VacationManagerConstants.DEFAULT_PROJECT_NAME : projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    /**
     * Key of the project to be created, in upper case.
     */
    public String getProjectKey() {
        return projectKey == null ? VacationManagerConstants.DEFAULT_PROJECT_KEY : projectKey;
    }

    public void setProjectKey(String projectKey) {
        // The key is uppercased when set; for example, "vac" is stored as "VAC".
        this.projectKey = projectKey.toUpperCase();
    }

    /**
     * Description of the project to be created.
     */
    public String getProjectDescription() {
        return projectDescription;
    }

    public void setProjectDescription(String projectDescription) {
        this.projectDescription = projectDescription;
    }

    /**
     * Key of the project lead; defaults to the current user.
     */
    public String getProjectLead() {
        // When no lead has been set, the current user's key is shown as the default lead.
        return projectLead == null ? getUser().getKey() : projectLead;
    }

    public void setProjectLead(String lead) {
        this.projectLead = lead;
    }

}
