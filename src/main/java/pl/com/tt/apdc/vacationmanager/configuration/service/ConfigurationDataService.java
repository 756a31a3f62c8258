/*
 * Defines persistence operations for the stored configuration record, marked with the Active
 * Objects @Transactional annotation so each call on an implementation runs in a transaction.
 * ConfigurationService builds a complete ConfigurationDataModel and passes it to save. The
 * narrower update methods each take the value of one setting, or the two HR permission flags
 * together, and return a ConfigurationDataModel.
 */
package pl.com.tt.apdc.vacationmanager.configuration.service;

import com.atlassian.activeobjects.tx.Transactional;

import java.util.Date;

import pl.com.tt.apdc.vacationmanager.configuration.model.ConfigurationDataModel;

@Transactional
public interface ConfigurationDataService {

	ConfigurationDataModel save(ConfigurationDataModel configuration);

	ConfigurationDataModel update(ConfigurationDataModel configuration);

	ConfigurationDataModel updateAutomaticSummary(Boolean value);

	ConfigurationDataModel updateHrGroupManagePermissions(Boolean hrGroupCanManageUsers, Boolean hrGroupCanManageSupervisors);

	ConfigurationDataModel updateHrGroupName(String hrGroupName);

	ConfigurationDataModel updateUsersGroupName(String usersGroupName);

	ConfigurationDataModel updateSupervisorGroupName(String supervisorGroupName);

	ConfigurationDataModel updateJobTime(Integer jobTime);

	ConfigurationDataModel getConfiguration();

	ConfigurationDataModel updateAutomaticSummaryText(String automaticSummaryText);

	ConfigurationDataModel updateJobLastFireTime(Date jobLastFireTime);

	ConfigurationDataModel updateShowUserPickerWarning(Boolean showUserPicker);

	void deleteConfiguration();

	void clearConfiguration();
}
