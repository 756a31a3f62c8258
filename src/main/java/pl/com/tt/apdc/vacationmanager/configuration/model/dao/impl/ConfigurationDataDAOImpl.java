/*
 * Stores the plugin's configuration in the Init_Data Active Objects table and treats it as a
 * single record. save always inserts a new row from its arguments, and getInitialData returns the
 * first row found or null. update rewrites that first row from a ConfigurationDataModel and does
 * nothing when there is none, and delete removes every row. Because save never checks for an
 * existing row, a caller that saves twice leaves extra rows that getInitialData and update may not
 * reach.
 */
package pl.com.tt.apdc.vacationmanager.configuration.model.dao.impl;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.Date;

import net.java.ao.DBParam;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.configuration.model.ConfigurationDataModel;
import pl.com.tt.apdc.vacationmanager.configuration.model.ao.ConfigurationDataEntity;
import pl.com.tt.apdc.vacationmanager.configuration.model.dao.ConfigurationDataDAO;
import pl.com.tt.apdc.vacationmanager.utils.CollectionUtils;

@Component
public class ConfigurationDataDAOImpl implements ConfigurationDataDAO {
  private final ActiveObjects activeObjects;

  /**
   * Spring autowires this constructor, with ActiveObjects imported from the host through
   * ComponentImport; every method goes through this one instance.
   */
  @Autowired
  public ConfigurationDataDAOImpl(@ComponentImport final ActiveObjects activeObjects) {
    this.activeObjects = activeObjects;
  }

  /**
   * Parameters map one to one onto columns, and the document statuses arrive as prepared Strings
   * that are stored unchanged. projectId must be non-null because its column is NOT NULL.
   */
  @Override
  public ConfigurationDataEntity save(final String projectId, final Long startDateCfId, final Long endDateCfId,
                        final Long calculatedDaysCfId, final Long supervisorCfId, final Long coveragePersonCfId,
                        final String hrGroupId, final String supervisorGroupId, final String userGroupId,
                        final Long chartCfId, final Long commentCfId, final Long fieldConfigSchemeId,
                        final Long issueTypeScreenSchemeId, final Long fieldScreenSchemeId, Long fieldLayoutId,
                        Long fieldLayoutSchemeId, Boolean automaticSummary, String automaticSummaryText,
                        String documentStatusesApproved, String documentStatusesClosed, Boolean canHrManageUsers,
                        Boolean canHrManageSupervisors, Integer jobTime, Date jobLastFireTime,
                        Boolean showUserPickerWarning) {
    // create inserts the row with all twenty-five DBParam values at once, and the database assigns
    // the ID here.
    final ConfigurationDataEntity configurationDataEntity =
            activeObjects.create(ConfigurationDataEntity.class, new DBParam[]{
                    new DBParam(ConfigurationDataEntity.PROJECT_ID, projectId),
                    new DBParam(ConfigurationDataEntity.START_DATE_CF_ID, startDateCfId),
                    new DBParam(ConfigurationDataEntity.END_DATE_CF_ID, endDateCfId),
                    new DBParam(ConfigurationDataEntity.CALCULATED_DAYS_CF_ID, calculatedDaysCfId),
                    new DBParam(ConfigurationDataEntity.SUPERVISOR_CF_ID, supervisorCfId),
                    new DBParam(ConfigurationDataEntity.HR_GROUP_ID, hrGroupId),
                    new DBParam(ConfigurationDataEntity.SUPERVISOR_GROUP_ID, supervisorGroupId),
                    new DBParam(ConfigurationDataEntity.COVERAGE_PERSON_CF_ID, coveragePersonCfId),
                    new DBParam(ConfigurationDataEntity.USER_GROUP_ID, userGroupId),
                    new DBParam(ConfigurationDataEntity.CHART_CF_ID, chartCfId),
                    new DBParam(ConfigurationDataEntity.COMMENT_CF_ID, commentCfId),
                    new DBParam(ConfigurationDataEntity.FIELD_CONFIG_SCHEME_ID, fieldConfigSchemeId),
                    new DBParam(ConfigurationDataEntity.ISSUE_TYPE_SCREEN_SCHEME_ID, issueTypeScreenSchemeId),
                    new DBParam(ConfigurationDataEntity.FIELD_SCREEN_SCHEME_ID, fieldScreenSchemeId),
                    new DBParam(ConfigurationDataEntity.FIELD_LAYOUT_ID,fieldLayoutId),
                    new DBParam(ConfigurationDataEntity.FIELD_LAYOUT_SCHEME_ID,fieldLayoutSchemeId),
                    new DBParam(ConfigurationDataEntity.AUTOMATIC_SUMMARY,automaticSummary),
                    new DBParam(ConfigurationDataEntity.AUTOMATIC_SUMMARY_TEXT,automaticSummaryText),
                    new DBParam(ConfigurationDataEntity.DOCUMENT_STATUSES_APPROVED_ID,documentStatusesApproved),
                    new DBParam(ConfigurationDataEntity.DOCUMENT_STATUSES_CLOSED_ID,documentStatusesClosed),
                    new DBParam(ConfigurationDataEntity.CAN_HR_MANAGE_USERS,canHrManageUsers),
                    new DBParam(ConfigurationDataEntity.CAN_HR_MANAGE_SUPERVISORS,canHrManageSupervisors),
                    new DBParam(ConfigurationDataEntity.JOB_TIME,jobTime),
                    new DBParam(ConfigurationDataEntity.JOB_LAST_FIRE_TIME,jobLastFireTime),
                    new DBParam(ConfigurationDataEntity.SHOW_USER_PICKER_WARNING,showUserPickerWarning)
            });

    // save writes any changes made through setters after create; none are made here, so the row
    // stays as inserted.
    configurationDataEntity.save();
    return configurationDataEntity;
  }

  @Override
  public ConfigurationDataEntity getInitialData() {
    // find with no query returns all rows and only the first is used; the order of rows is not
    // fixed here, so with several rows this code does not define which one comes back.
    final ConfigurationDataEntity[] initialDataEntities
            = activeObjects.find(ConfigurationDataEntity.class);
    if (initialDataEntities.length > 0) {
      return initialDataEntities[0];
    }
    // Null means no configuration has been saved yet; update checks for it.
    return null;
  }

  @Override
  public void delete() {
    final ConfigurationDataEntity[] initialDataEntities
            = activeObjects.find(ConfigurationDataEntity.class);
    // Deletes every row found, so a following getInitialData returns null until save runs again.
    activeObjects.delete(initialDataEntities);
  }

  /**
   * Overwrites all columns of the first row with the model's values, including nulls, so fields
   * the model leaves null are cleared rather than kept.
   */
  @Override
  public void update(final ConfigurationDataModel configurationDataModel) {
    ConfigurationDataEntity entity = getInitialData();
    // With no stored row the model is dropped silently; there is no fallback to save.
    if(entity != null) {
      entity.setProjectId(configurationDataModel.getProjectId());
      entity.setStartDateCfId(configurationDataModel.getStartDateCustomFieldId());
      entity.setEndDateCfId(configurationDataModel.getEndDateCustomFieldId());
      entity.setCalculatedDaysCfId(configurationDataModel.getCalculatedDaysCustomFieldId());
      entity.setSupervisorCfId(configurationDataModel.getSupervisorCustomFieldId());
      entity.setHrGroupId(configurationDataModel.getHrGroupId());
      entity.setUserGroupId(configurationDataModel.getUserGroupId());
      entity.setSupervisorGroupId(configurationDataModel.getSupervisorGroupId());
      entity.setCoveragePersonCfId(configurationDataModel.getCoveragePersonCustomFieldId());
      entity.setChartCfId(configurationDataModel.getChartCustomFieldId());
      entity.setCommentCfId(configurationDataModel.getCommentCustomFieldId());
      entity.setFieldConfigSchemeId(configurationDataModel.getFieldConfigSchemeId());
      entity.setIssueTypeScreenSchemeId(configurationDataModel.getIssueTypeScreenSchemeId());
      entity.setFieldScreenSchemeId(configurationDataModel.getFieldScreenSchemeId());
      entity.setFieldLayoutId(configurationDataModel.getFieldLayoutId());
      entity.setFieldLayoutSchemeId(configurationDataModel.getFieldLayoutSchemeId());
      entity.setAutomaticSummary(configurationDataModel.isAutomaticSummary());
      entity.setAutomaticSummaryText(configurationDataModel.getAutomaticSummaryText());
      // The model keeps status ids as lists while the column is a String, so they are joined with
      // CollectionUtils.listToString before storing.
      entity.setDocumentStatusesApprovedId(
              CollectionUtils.listToString(configurationDataModel.getDocumentStatusesApprovedIds())
      );
      entity.setDocumentStatusesClosedId(
              CollectionUtils.listToString(configurationDataModel.getDocumentStatusesClosedIds())
      );
      entity.setCanHrManageUsers(configurationDataModel.getCanHrManageUsers());
      entity.setCanHrManageSupervisors(configurationDataModel.getCanHrManageSupervisors());
      entity.setJobTime(configurationDataModel.getJobTime());
      entity.setJobLastFireTime(configurationDataModel.getJobLastFireTime());
      entity.setShowUserPickerWarning(configurationDataModel.getShowUserPickerWarning());
      // The setters above only change the entity in memory; this save writes them to the database,
      // and without it the changes would not persist.
      entity.save();
    }
  }
}
