package pl.com.tt.apdc.vacationmanager.initialsetup.service.definitions;

import com.atlassian.jira.issue.fields.screen.FieldScreen;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.workflow.AssignableWorkflowScheme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description of the workflow to import and of its workflow scheme: the scheme name and
 * description, the workflow name (both may be suffixed when taken), the issue types the workflow
 * serves and the screen shown by each named transition.
 */
public class WorkflowDefinition {

    private String workflowSchemeName;
    private final String workflowSchemeDescription;
    private String importedWorkflowName;
    private final List<FieldScreen> screens;
    private final List<String> issueTypesIds = new ArrayList<>();
    private final Map<String, Long> screenToStatusMapping = new HashMap<>();

    public WorkflowDefinition(String workflowSchemeName, String workflowSchemeDescription,
                              String importedWorkflowName, List<FieldScreen> screens) {
        this.workflowSchemeName = workflowSchemeName;
        this.workflowSchemeDescription = workflowSchemeDescription;
        this.importedWorkflowName = importedWorkflowName;
        this.screens = screens;
    }

    public void addIssueTypeId(String issueTypeId) {
        issueTypesIds.add(issueTypeId);
    }

    /**
     * Maps a transition name to the id of the screen it shows.
     */
    public void addScreenToStatusMapping(String transitionName, Long screenId) {
        screenToStatusMapping.put(transitionName, screenId);
    }

    public String getWorkflowSchemeName() {
        return workflowSchemeName;
    }

    public void setWorkflowSchemeName(String workflowSchemeName) {
        this.workflowSchemeName = workflowSchemeName;
    }

    public String getWorkflowSchemeDescription() {
        return workflowSchemeDescription;
    }

    public String getImportedWorkflowName() {
        return importedWorkflowName;
    }

    public void setImportedWorkflowName(String importedWorkflowName) {
        this.importedWorkflowName = importedWorkflowName;
    }

    public List<FieldScreen> getScreens() {
        return screens;
    }

    public List<String> getIssueTypesIds() {
        return issueTypesIds;
    }

    public Map<String, Long> getScreenToStatusMapping() {
        return screenToStatusMapping;
    }

    /**
     * What was created from this definition: the workflow scheme and the statuses of the
     * workflow's steps.
     */
    public class WorkflowDefinitionResult {

        private AssignableWorkflowScheme assignableWorkflowScheme;
        private List<Status> statuses;

        public AssignableWorkflowScheme getAssignableWorkflowScheme() {
            return assignableWorkflowScheme;
        }

        public void setAssignableWorkflowScheme(AssignableWorkflowScheme assignableWorkflowScheme) {
            this.assignableWorkflowScheme = assignableWorkflowScheme;
        }

        public List<Status> getStatuses() {
            return statuses;
        }

        public void setStatuses(List<Status> statuses) {
            this.statuses = statuses;
        }
    }
}
