/*
 * Holds one project's configuration as a mutable bean: custom field ids, user group ids, scheme
 * and layout ids, automatic summary settings, two HR permission flags, two lists of document
 * status ids and two job timing values. An instance is built in one of two ways: every value is
 * passed separately, or the values are copied from a ConfigurationDataEntity, where the two status
 * strings are turned into lists by CollectionUtils.stringToList. Afterwards callers read and
 * replace values through getters and setters. No method validates or persists anything, and no
 * method depends on another call coming first.
 */
package pl.com.tt.apdc.vacationmanager.configuration.model;

import java.util.Date;
import java.util.List;

import pl.com.tt.apdc.vacationmanager.configuration.model.ao.ConfigurationDataEntity;
import pl.com.tt.apdc.vacationmanager.utils.CollectionUtils;

public class ConfigurationDataModel {
    /**
     * Every field is a wrapper or reference type, so any of them can hold null; neither
     * constructor checks for it.
     */
    private String projectId;
    private Long startDateCustomFieldId;
    private Long endDateCustomFieldId;
    private Long calculatedDaysCustomFieldId;
    private Long supervisorCustomFieldId;
    private Long coveragePersonCustomFieldId;
    /**
     * Group ids are kept as String, whereas the custom field, scheme and layout ids are Long.
     */
    private String hrGroupId;
    private String supervisorGroupId;
    private String userGroupId;
    private Long chartCustomFieldId;
    private Long commentCustomFieldId;
    private Long fieldConfigSchemeId;
    private Long issueTypeScreenSchemeId;
    private Long fieldScreenSchemeId;
    private Long fieldLayoutId;
    private Long fieldLayoutSchemeId;
    /**
     * The summary text is stored apart from the flag; setting the text does not switch the flag
     * on, and clearing the flag does not clear the text.
     */
    private Boolean automaticSummary;
    private String automaticSummaryText;
    private Boolean canHrManageUsers;
    private Boolean canHrManageSupervisors;
    /**
     * These two lists are the only fields whose type differs from the entity, which supplies each
     * as a single string.
     */
    private List<String> documentStatusesApprovedIds;
    private List<String> documentStatusesClosedIds;
    /**
     * The two job values are stored and returned unchanged; nothing in this class computes or
     * compares them.
     */
    private Integer jobTime;
    private Date jobLastFireTime;
    private Boolean showUserPickerWarning;

    /**
     * Assigns each argument to the field of the same name with no checks and no copies. The lists
     * and the Date stay shared with the caller, so any later change the caller makes to them shows
     * through this object. Most arguments share the Long type and are matched only by position, so
     * two swapped ids still compile.
     */
    public ConfigurationDataModel(String projectId,
                                  Long startDateCustomFieldId,
                                  Long endDateCustomFieldId,
                                  Long calculatedDaysCustomFieldId,
                                  Long supervisorCustomFieldId,
                                  Long coveragePersonCustomFieldId,
                                  String hrGroupId,
                                  String supervisorGroupId,
                                  String userGroupId,
                                  Long chartCustomFieldId,
                                  Long commentCustomFieldId,
                                  Long fieldConfigSchemeId,
                                  Long issueTypeScreenSchemeId,
                                  Long fieldScreenSchemeId,
                                  Long fieldLayoutId,
                                  Long fieldLayoutSchemeId,
                                  Boolean automaticSummary,
                                  String automaticSummaryText,
                                  Boolean canHrManageUsers,
                                  Boolean canHrManageSupervisors,
                                  List<String> documentStatusesApprovedIds,
                                  List<String> documentStatusesClosedIds,
                                  Integer jobTime,
                                  Date jobLastFireTime,
                                  Boolean showUserPickerWarning) {
        this.projectId = projectId;
        this.startDateCustomFieldId = startDateCustomFieldId;
        this.endDateCustomFieldId = endDateCustomFieldId;
        this.calculatedDaysCustomFieldId = calculatedDaysCustomFieldId;
        this.supervisorCustomFieldId = supervisorCustomFieldId;
        this.coveragePersonCustomFieldId = coveragePersonCustomFieldId;
        this.hrGroupId = hrGroupId;
        this.supervisorGroupId = supervisorGroupId;
        this.userGroupId = userGroupId;
        this.chartCustomFieldId = chartCustomFieldId;
        this.commentCustomFieldId = commentCustomFieldId;
        this.fieldConfigSchemeId = fieldConfigSchemeId;
        this.issueTypeScreenSchemeId = issueTypeScreenSchemeId;
        this.fieldScreenSchemeId = fieldScreenSchemeId;
        this.fieldLayoutId = fieldLayoutId;
        this.fieldLayoutSchemeId = fieldLayoutSchemeId;
        this.automaticSummary = automaticSummary;
        this.automaticSummaryText = automaticSummaryText;
        this.canHrManageUsers = canHrManageUsers;
        this.canHrManageSupervisors = canHrManageSupervisors;
        this.documentStatusesApprovedIds = documentStatusesApprovedIds;
        this.documentStatusesClosedIds = documentStatusesClosedIds;
        this.jobTime = jobTime;
        this.jobLastFireTime = jobLastFireTime;
        this.showUserPickerWarning = showUserPickerWarning;
    }

    /**
     * Copies each value from the entity, mapping its CfId getters onto the CustomFieldId fields;
     * for example getStartDateCfId feeds startDateCustomFieldId and getChartCfId feeds
     * chartCustomFieldId. A null entity throws NullPointerException at the first getter call,
     * before any field is set.
     */
    public ConfigurationDataModel(ConfigurationDataEntity configurationDataEntity) {
        this.projectId = configurationDataEntity.getProjectId();
        this.startDateCustomFieldId = configurationDataEntity.getStartDateCfId();
        this.endDateCustomFieldId = configurationDataEntity.getEndDateCfId();
        this.calculatedDaysCustomFieldId = configurationDataEntity.getCalculatedDaysCfId();
        this.supervisorCustomFieldId = configurationDataEntity.getSupervisorCfId();
        this.coveragePersonCustomFieldId = configurationDataEntity.getCoveragePersonCfId();
        this.hrGroupId = configurationDataEntity.getHrGroupId();
        this.supervisorGroupId = configurationDataEntity.getSupervisorGroupId();
        this.userGroupId = configurationDataEntity.getUserGroupId();
        this.chartCustomFieldId = configurationDataEntity.getChartCfId();
        this.commentCustomFieldId = configurationDataEntity.getCommentCfId();
        this.fieldConfigSchemeId = configurationDataEntity.getFieldConfigSchemeId();
        this.issueTypeScreenSchemeId = configurationDataEntity.getIssueTypeScreenSchemeId();
        this.fieldScreenSchemeId = configurationDataEntity.getFieldScreenSchemeId();
        this.fieldLayoutId = configurationDataEntity.getFieldLayoutId();
        this.fieldLayoutSchemeId = configurationDataEntity.getFieldLayoutSchemeId();
        // The entity exposes the summary flag through an is-prefixed getter, while the HR flags
        // and the warning flag below come from get-prefixed ones.
        this.automaticSummary = configurationDataEntity.isAutomaticSummary();
        this.automaticSummaryText = configurationDataEntity.getAutomaticSummaryText();
        this.canHrManageUsers = configurationDataEntity.getCanHrManageUsers();
        this.canHrManageSupervisors = configurationDataEntity.getCanHrManageSupervisors();
        // Each converted list is kept exactly as stringToList returns it, with no copy or
        // filtering in this class.
        this.documentStatusesApprovedIds = CollectionUtils
          .stringToList(configurationDataEntity.getDocumentStatusesApprovedId());
        this.documentStatusesClosedIds = CollectionUtils
          .stringToList(configurationDataEntity.getDocumentStatusesClosedId());
        this.jobTime = configurationDataEntity.getJobTime();
        this.jobLastFireTime = configurationDataEntity.getJobLastFireTime();
        this.showUserPickerWarning = configurationDataEntity.getShowUserPickerWarning();
    }

    public String getProjectId() {
        return projectId;
    }

    /**
     * Changing the project id only alters this in-memory object; nothing in this class writes
     * values back to an entity.
     */
    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public Long getStartDateCustomFieldId() {
        return startDateCustomFieldId;
    }

    /**
     * Replacing a custom field id affects only this object; an entity it was copied from keeps its
     * own value, because the Long was copied out at construction.
     */
    public void setStartDateCustomFieldId(Long startDateCustomFieldId) {
        this.startDateCustomFieldId = startDateCustomFieldId;
    }

    public Long getEndDateCustomFieldId() {
        return endDateCustomFieldId;
    }

    public void setEndDateCustomFieldId(Long endDateCustomFieldId) {
        this.endDateCustomFieldId = endDateCustomFieldId;
    }

    public Long getCalculatedDaysCustomFieldId() {
        return calculatedDaysCustomFieldId;
    }

    public void setCalculatedDaysCustomFieldId(Long calculatedDaysCustomFieldId) {
        this.calculatedDaysCustomFieldId = calculatedDaysCustomFieldId;
    }

    public Long getSupervisorCustomFieldId() {
        return supervisorCustomFieldId;
    }

    public void setSupervisorCustomFieldId(Long supervisorCustomFieldId) {
        this.supervisorCustomFieldId = supervisorCustomFieldId;
    }

    public Long getCoveragePersonCustomFieldId() {
        return coveragePersonCustomFieldId;
    }

    public void setCoveragePersonCustomFieldId(Long coveragePersonCustomFieldId) {
        this.coveragePersonCustomFieldId = coveragePersonCustomFieldId;
    }

    public String getHrGroupId() {
        return hrGroupId;
    }

    public void setHrGroupId(String hrGroupId) {
        this.hrGroupId = hrGroupId;
    }

    public String getSupervisorGroupId() {
        return supervisorGroupId;
    }

    public void setSupervisorGroupId(String supervisorGroupId) {
        this.supervisorGroupId = supervisorGroupId;
    }

    public String getUserGroupId() {
        return userGroupId;
    }

    public void setUserGroupId(String userGroupId) {
        this.userGroupId = userGroupId;
    }

    public Long getChartCustomFieldId() {
        return chartCustomFieldId;
    }

    public void setChartCustomFieldId(Long chartCustomFieldId) {
        this.chartCustomFieldId = chartCustomFieldId;
    }

    public Long getCommentCustomFieldId() {
        return commentCustomFieldId;
    }

    public void setCommentCustomFieldId(Long commentCustomFieldId) {
        this.commentCustomFieldId = commentCustomFieldId;
    }

    public Long getFieldConfigSchemeId() {
        return fieldConfigSchemeId;
    }

    public void setFieldConfigSchemeId(Long fieldConfigSchemeId) {
        this.fieldConfigSchemeId = fieldConfigSchemeId;
    }

    public Long getIssueTypeScreenSchemeId() {
        return issueTypeScreenSchemeId;
    }

    public void setIssueTypeScreenSchemeId(Long issueTypeScreenSchemeId) {
        this.issueTypeScreenSchemeId = issueTypeScreenSchemeId;
    }

    public Long getFieldScreenSchemeId() {
        return fieldScreenSchemeId;
    }

    public void setFieldScreenSchemeId(Long fieldScreenSchemeId) {
        this.fieldScreenSchemeId = fieldScreenSchemeId;
    }

    public Long getFieldLayoutId() {
        return fieldLayoutId;
    }

    public void setFieldLayoutId(Long fieldLayoutId) {
        this.fieldLayoutId = fieldLayoutId;
    }

    public Long getFieldLayoutSchemeId() {
        return fieldLayoutSchemeId;
    }

    public void setFieldLayoutSchemeId(Long fieldLayoutSchemeId) {
        this.fieldLayoutSchemeId = fieldLayoutSchemeId;
    }

    /**
     * Returns the stored Boolean, which is null if none was supplied; using it directly in a
     * condition unboxes it and throws NullPointerException in that case.
     */
    public Boolean isAutomaticSummary() {
        return automaticSummary;
    }

    public void setAutomaticSummary(Boolean automaticSummary) {
        this.automaticSummary = automaticSummary;
    }

    /**
     * Reads the same field as isAutomaticSummary. The JavaBeans convention recognizes is-prefixed
     * getters only for primitive boolean, so for this Boolean field the get-prefixed form is the
     * one that convention treats as the property's read method.
     */
    public Boolean getAutomaticSummary() {
        return automaticSummary;
    }

    public String getAutomaticSummaryText() {
        return automaticSummaryText;
    }

    public void setAutomaticSummaryText(final String automaticSummaryText) {
        this.automaticSummaryText = automaticSummaryText;
    }

    /**
     * Returns the stored list itself, so a caller that adds or removes ids changes this model's
     * list as well.
     */
    public List<String> getDocumentStatusesApprovedIds() {
        return documentStatusesApprovedIds;
    }

    public List<String> getDocumentStatusesClosedIds() {
        return documentStatusesClosedIds;
    }

    /**
     * Stores the given list reference without copying; passing null leaves the model with no list
     * rather than an empty one.
     */
    public void setDocumentStatusesApprovedIds(List<String> documentStatusesApprovedIds) {
        this.documentStatusesApprovedIds = documentStatusesApprovedIds;
    }

    public void setDocumentStatusesClosedIds(List<String> documentStatusesClosedIds) {
        this.documentStatusesClosedIds = documentStatusesClosedIds;
    }

    /**
     * Like the other flags this is a Boolean that may be null, so each caller decides how a
     * missing value is treated.
     */
    public Boolean getCanHrManageUsers() {
        return canHrManageUsers;
    }

    public void setCanHrManageUsers(Boolean canHrManageUsers) {
        this.canHrManageUsers = canHrManageUsers;
    }

    public Boolean getCanHrManageSupervisors() {
        return canHrManageSupervisors;
    }

    public void setCanHrManageSupervisors(Boolean canHrManageSupervisors) {
        this.canHrManageSupervisors = canHrManageSupervisors;
    }

    /**
     * Returns the boxed Integer as stored; it may be null, and unboxing it to int would then
     * throw.
     */
    public Integer getJobTime() {
        return jobTime;
    }

    public void setJobTime(Integer jobTime) {
        this.jobTime = jobTime;
    }

    /**
     * Returns the stored Date instance; Date is mutable, so calling its setters on the result
     * changes the value this model holds.
     */
    public Date getJobLastFireTime() {
        return jobLastFireTime;
    }

    /**
     * Keeps the caller's Date instance rather than a copy, so later changes to that object show up
     * here.
     */
    public void setJobLastFireTime(Date jobLastFireTime) {
        this.jobLastFireTime = jobLastFireTime;
    }

    /**
     * The warning flag is copied from the entity like the other Booleans and is not derived from
     * any other field.
     */
    public Boolean getShowUserPickerWarning() {
        return showUserPickerWarning;
    }

    public void setShowUserPickerWarning(Boolean showUserPickerWarning) {
        this.showUserPickerWarning = showUserPickerWarning;
    }

}
