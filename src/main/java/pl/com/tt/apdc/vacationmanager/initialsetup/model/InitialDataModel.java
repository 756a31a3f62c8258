/*
 * Holds, as a mutable bean, the text values needed to set up a project: its key, name, type key,
 * issue type, lead, three group names, the names of its schemes and layouts, and the names of
 * seven custom fields. Nothing is validated or derived. Every field starts as null, and each
 * setter stores exactly the reference it is given, so null or empty names pass through unchanged.
 * Each getter returns the last value set. No method touches more than one field, and the setters
 * can be called in any order.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.model;

public class InitialDataModel {

    /**
     * Project identity, the issue type name and the lead, followed by the names of the three user
     * groups (users, supervisors, HR), kept as plain strings rather than looked-up objects.
     */
    private String projectKey;
    private String projectName;
    private String projectTypeKey;
    private String issueTypeName;
    private String projectLead;
    private String groupUsersName;
    private String groupSupervisorsName;
    private String groupHrName;

    /**
     * Names for the configuration objects tied to the project: field configuration scheme, field
     * layout, workflow scheme, screen and screen scheme, issue type scheme, permission,
     * notification and issue security schemes. The field and its accessor pair keep the spelling
     * fieldConfiurationScheme, so any code that calls them has to use that exact spelling.
     */
    private String fieldConfiurationScheme;
    private String fieldLayoutName;
    private String workflowSchemeName;
    private String screenFieldName;
    private String screenFieldSchemeName;
    private String issueTypeSchemeName;
    private String permissionSchemeName;
    private String notificationSchemeName;
    private String issueSecuritySchemeName;
    
    /**
     * Names of the seven custom fields: chart, comment, start date, end date, supervisor, covering
     * person and used days. They are names only, with no ids, so anything that uses them must find
     * or create the fields by name.
     */
    private String cfChartName;
    private String cfCommentName;
    private String cfStartDateName;
    private String cfEndDateName;
    private String cfSupervisorName;
    private String cfCoveringPersonName;
    private String cfUsedDaysName;

    public String getProjectKey() {
        return projectKey;
    }

    public void setProjectKey(String projectKey) {
        this.projectKey = projectKey;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getProjectTypeKey() {
        return projectTypeKey;
    }

    public void setProjectTypeKey(String projectTypeKey) {
        this.projectTypeKey = projectTypeKey;
    }

    public String getIssueTypeName() {
        return issueTypeName;
    }

    public void setIssueTypeName(String issueTypeName) {
        this.issueTypeName = issueTypeName;
    }

    public String getProjectLead() {
        return projectLead;
    }

    public void setProjectLead(String projectLead) {
        this.projectLead = projectLead;
    }

    public String getGroupUsersName() {
        return groupUsersName;
    }

    public void setGroupUsersName(String groupUsersName) {
        this.groupUsersName = groupUsersName;
    }

    public String getGroupSupervisorsName() {
        return groupSupervisorsName;
    }

    public void setGroupSupervisorsName(String groupSupervisorsName) {
        this.groupSupervisorsName = groupSupervisorsName;
    }

    public String getGroupHrName() {
        return groupHrName;
    }

    public void setGroupHrName(String groupHrName) {
        this.groupHrName = groupHrName;
    }

    /**
     * The accessors follow the field's spelling, so renaming the field means renaming both methods
     * and every caller together.
     */
    public String getFieldConfiurationScheme() {
        return fieldConfiurationScheme;
    }

    public void setFieldConfiurationScheme(String fieldConfiurationScheme) {
        this.fieldConfiurationScheme = fieldConfiurationScheme;
    }

    public String getFieldLayoutName() {
        return fieldLayoutName;
    }

    public void setFieldLayoutName(String fieldLayoutName) {
        this.fieldLayoutName = fieldLayoutName;
    }

    public String getWorkflowSchemeName() {
        return workflowSchemeName;
    }

    public void setWorkflowSchemeName(String workflowSchemeName) {
        this.workflowSchemeName = workflowSchemeName;
    }

    public String getScreenFieldName() {
        return screenFieldName;
    }

    public void setScreenFieldName(String screenFieldName) {
        this.screenFieldName = screenFieldName;
    }

    public String getScreenFieldSchemeName() {
        return screenFieldSchemeName;
    }

    public void setScreenFieldSchemeName(String screenFieldSchemeName) {
        this.screenFieldSchemeName = screenFieldSchemeName;
    }

    public String getIssueTypeSchemeName() {
        return issueTypeSchemeName;
    }

    public void setIssueTypeSchemeName(String issueTypeSchemeName) {
        this.issueTypeSchemeName = issueTypeSchemeName;
    }

    public String getPermissionSchemeName() {
        return permissionSchemeName;
    }

    public void setPermissionSchemeName(String permissionSchemeName) {
        this.permissionSchemeName = permissionSchemeName;
    }

    public String getNotificationSchemeName() {
        return notificationSchemeName;
    }

    public void setNotificationSchemeName(String notificationSchemeName) {
        this.notificationSchemeName = notificationSchemeName;
    }

    public String getIssueSecuritySchemeName() {
        return issueSecuritySchemeName;
    }

    public void setIssueSecuritySchemeName(String issueSecuritySchemeName) {
        this.issueSecuritySchemeName = issueSecuritySchemeName;
    }

    public String getCfChartName() {
        return cfChartName;
    }

    public void setCfChartName(String cfChartName) {
        this.cfChartName = cfChartName;
    }

    public String getCfCommentName() {
        return cfCommentName;
    }

    public void setCfCommentName(String cfCommentName) {
        this.cfCommentName = cfCommentName;
    }

    public String getCfStartDateName() {
        return cfStartDateName;
    }

    public void setCfStartDateName(String cfStartDateName) {
        this.cfStartDateName = cfStartDateName;
    }

    public String getCfEndDateName() {
        return cfEndDateName;
    }

    public void setCfEndDateName(String cfEndDateName) {
        this.cfEndDateName = cfEndDateName;
    }

    public String getCfSupervisorName() {
        return cfSupervisorName;
    }

    public void setCfSupervisorName(String cfSupervisorName) {
        this.cfSupervisorName = cfSupervisorName;
    }

    public String getCfCoveringPersonName() {
        return cfCoveringPersonName;
    }

    public void setCfCoveringPersonName(String cfCoveringPersonName) {
        this.cfCoveringPersonName = cfCoveringPersonName;
    }

    public String getCfUsedDaysName() {
        return cfUsedDaysName;
    }

    public void setCfUsedDaysName(String cfUsedDaysName) {
        this.cfUsedDaysName = cfUsedDaysName;
    }
}
