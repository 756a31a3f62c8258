/*
 * Maps the vacation manager's settings row to an Active Objects table. It gives typed accessor
 * pairs for the columns and string constants that name those columns. The DAO implementation uses
 * the constants as keys when it inserts a row, and calls the setters followed by save when it
 * changes one. Custom field and scheme references are held as Long ids, groups and document status
 * sets as Strings, and flags as Boolean.
 */
package pl.com.tt.apdc.vacationmanager.configuration.model.ao;

import java.util.Date;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.Default;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

/**
 * Preload makes Active Objects fetch every column when rows are found, so getters read loaded
 * values instead of querying per field; Table fixes the table name to Init_Data.
 */
@Preload
@Table("Init_Data")
public interface ConfigurationDataEntity extends Entity {
  /**
   * Each constant spells the column name Active Objects derives from an accessor pair, for example
   * getStartDateCfId to START_DATE_CF_ID, so a renamed accessor must be matched by its constant
   * for the DBParam keys in the DAO to keep naming the right column.
   */
  String ID_COLUMN = "ID";
  String PROJECT_ID = "PROJECT_ID";
  String START_DATE_CF_ID = "START_DATE_CF_ID";
  String END_DATE_CF_ID = "END_DATE_CF_ID";
  String CALCULATED_DAYS_CF_ID = "CALCULATED_DAYS_CF_ID";
  String SUPERVISOR_CF_ID = "SUPERVISOR_CF_ID";
  String COVERAGE_PERSON_CF_ID = "COVERAGE_PERSON_CF_ID";
  String HR_GROUP_ID = "HR_GROUP_ID";
  String SUPERVISOR_GROUP_ID = "SUPERVISOR_GROUP_ID";
  String USER_GROUP_ID = "USER_GROUP_ID";
  String CHART_CF_ID = "CHART_CF_ID";
  String COMMENT_CF_ID = "COMMENT_CF_ID";
  String FIELD_CONFIG_SCHEME_ID = "FIELD_CONFIG_SCHEME_ID";
  String ISSUE_TYPE_SCREEN_SCHEME_ID = "ISSUE_TYPE_SCREEN_SCHEME_ID";
  String FIELD_SCREEN_SCHEME_ID = "FIELD_SCREEN_SCHEME_ID";
  String FIELD_LAYOUT_ID = "FIELD_LAYOUT_ID";
  String FIELD_LAYOUT_SCHEME_ID = "FIELD_LAYOUT_SCHEME_ID";
  String AUTOMATIC_SUMMARY = "AUTOMATIC_SUMMARY";
  String AUTOMATIC_SUMMARY_TEXT = "AUTOMATIC_SUMMARY_TEXT";
  String CAN_HR_MANAGE_USERS = "CAN_HR_MANAGE_USERS";
  String CAN_HR_MANAGE_SUPERVISORS = "CAN_HR_MANAGE_SUPERVISORS";
  String JOB_TIME = "JOB_TIME";
  String JOB_LAST_FIRE_TIME = "JOB_LAST_FIRE_TIME";
  String SHOW_USER_PICKER_WARNING = "SHOW_USER_PICKER_WARNING";
  String DOCUMENT_STATUSES_APPROVED_ID = "DOCUMENT_STATUSES_APPROVED_ID";
  String DOCUMENT_STATUSES_CLOSED_ID = "DOCUMENT_STATUSES_CLOSED_ID";

  /**
   * NotNull makes PROJECT_ID a required column, so a row cannot be stored with a null project id.
   */
  @NotNull
  void setProjectId(final String projectId);
  String getProjectId();

  /**
   * These Long columns hold ids of custom fields and schemes; no constraint or default applies to
   * them, so a getter returns null when the id was never set.
   */
  void setStartDateCfId(final Long startDateCfId);
  Long getStartDateCfId();

  void setEndDateCfId(final Long endDateCfId);
  Long getEndDateCfId();

  void setCalculatedDaysCfId(final Long calculatedDaysCfId);
  Long getCalculatedDaysCfId();

  void setSupervisorCfId(final Long supervisorCfId);
  Long getSupervisorCfId();

  void setCoveragePersonCfId(final Long coveragePersonCfId);
  Long getCoveragePersonCfId();

  void setHrGroupId(final String hrGroupId);
  String getHrGroupId();

  void setSupervisorGroupId(final String supervisorGroupId);
  String getSupervisorGroupId();

  void setUserGroupId(final String userGroupId);
  String getUserGroupId();

  void setChartCfId(final Long chartCfId);
  Long getChartCfId();

  void setCommentCfId(final Long commentCfId);
  Long getCommentCfId();

  void setFieldConfigSchemeId(final Long fieldConfigSchemeId);
  Long getFieldConfigSchemeId();

  void setIssueTypeScreenSchemeId(final Long issueTypeScreenSchemeId);
  Long getIssueTypeScreenSchemeId();

  void setFieldScreenSchemeId(final Long fieldScreenSchemeId);
  Long getFieldScreenSchemeId();

  void setFieldLayoutId(final Long fieldLayoutId);
  Long getFieldLayoutId();

  void setFieldLayoutSchemeId(final Long fieldLayoutSchemeId);
  Long getFieldLayoutSchemeId();

  void setAutomaticSummary(final Boolean automaticSummary);
  Boolean isAutomaticSummary();

  void setAutomaticSummaryText(final String automaticSummaryText);
  String getAutomaticSummaryText();

  /**
   * Holds the approved document statuses as one String; the DAO builds it from the model's list
   * with CollectionUtils.listToString, and the closed statuses below are stored the same way.
   */
  void setDocumentStatusesApprovedId(final String documentStatusesApprovedId);
  String getDocumentStatusesApprovedId();

  void setDocumentStatusesClosedId(final String documentStatusesClosedId);
  String getDocumentStatusesClosedId();

  void setCanHrManageUsers(final Boolean canHrManageUsers);
  Boolean getCanHrManageUsers();

  void setCanHrManageSupervisors(final Boolean canHrManageSupervisors);
  Boolean getCanHrManageSupervisors();

  void setJobTime(final Integer jobTime);
  Integer getJobTime();

  void setJobLastFireTime(final Date jobLastFiredTime);
  Date getJobLastFireTime();

  void setShowUserPickerWarning(final Boolean showUserPickerWarning);

  /**
   * Default true sets the column default, so a row inserted without this value reads back true.
   */
  @Default("true")
  Boolean getShowUserPickerWarning();
}
