/*
 * Declares persistence for the single configuration record: insert a row from individual values,
 * overwrite the stored row from a model, read it back, or remove it.
 */
package pl.com.tt.apdc.vacationmanager.configuration.model.dao;

import java.util.Date;

import pl.com.tt.apdc.vacationmanager.configuration.model.ConfigurationDataModel;
import pl.com.tt.apdc.vacationmanager.configuration.model.ao.ConfigurationDataEntity;

public interface ConfigurationDataDAO {
  /**
   * Takes document statuses as already joined Strings, while update takes the model's id lists and
   * joins them itself.
   */
  ConfigurationDataEntity save(String projectId, Long startDateCfId, Long endDateCfId,
                                                   Long calculatedDaysCfId, Long supervisorCfId, Long coveragePersonCfId,
                                                   String hrGroupId, String supervisorGroupId, String userGroupId,
                                                   Long chartCfId, Long commentCfId, Long fieldConfigSchemeId,
     Long issueTypeScreenSchemeId, Long fieldScreenSchemeId, Long fieldLayoutId, Long fieldLayoutSchemeId,
       Boolean automaticSummary, String automaticSummaryText, String documentStatusesApproved,
       String documentStatusesClosed, Boolean canHrManageUsers, Boolean canHrManageSupervisors, Integer jobTime,
       Date jobLastFireTime, Boolean showUserPickerWarning);
  void update(ConfigurationDataModel configurationDataModel);
  ConfigurationDataEntity getInitialData();
  /**
   * Removes every stored configuration row, not a single one.
   */
  void delete();
}
