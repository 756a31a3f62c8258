/*
 * Keeps a single stored configuration record behind the DAO. getConfiguration reads the DAO's
 * initial data and wraps it in a model, or returns null when nothing is stored, and every other
 * method relies on that null to mean "not configured". save creates the record only when none
 * exists and otherwise hands off to update. update writes only over an existing record and then
 * reads it back. The single-field update methods all load the current model, change one or two
 * values, pass the whole model to update, and return null when no configuration exists.
 */
package pl.com.tt.apdc.vacationmanager.configuration.service.impl;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.configuration.model.ConfigurationDataModel;
import pl.com.tt.apdc.vacationmanager.configuration.model.ao.ConfigurationDataEntity;
import pl.com.tt.apdc.vacationmanager.configuration.model.dao.ConfigurationDataDAO;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationDataService;
import pl.com.tt.apdc.vacationmanager.utils.CollectionUtils;

/**
 * Implementation of service for manage {@link ConfigurationDataModel}.
 *
 */
@Component
public class ConfigurationDataServiceImpl implements ConfigurationDataService {

    private final ConfigurationDataDAO configurationDataDAO;

    @Autowired
    ConfigurationDataServiceImpl(ConfigurationDataDAO configurationDAO) {
        this.configurationDataDAO = configurationDAO;
    }

    @Override
    public ConfigurationDataModel save(ConfigurationDataModel configurationModel) {
        // Existence is checked with a full read, so a save over an existing record reads once here
        // and twice more inside update.
        if (getConfiguration() == null) {
            // The DAO save takes flat values rather than the model. The project id is turned into
            // a string, the approved and closed status id lists are joined into strings by
            // CollectionUtils.listToString, and the returned entity is wrapped in a new model so
            // the caller gets what was stored.
            return new ConfigurationDataModel(
                    configurationDataDAO.save(String.valueOf(configurationModel.getProjectId()),
                            configurationModel.getStartDateCustomFieldId(), configurationModel.getEndDateCustomFieldId(),
                            configurationModel.getCalculatedDaysCustomFieldId(), configurationModel.getSupervisorCustomFieldId(),
                            configurationModel.getCoveragePersonCustomFieldId(), configurationModel.getHrGroupId(),
                            configurationModel.getSupervisorGroupId(), configurationModel.getUserGroupId(),
                            configurationModel.getChartCustomFieldId(), configurationModel.getCommentCustomFieldId(),
                            configurationModel.getFieldConfigSchemeId(), configurationModel.getIssueTypeScreenSchemeId(),
                            configurationModel.getFieldScreenSchemeId(), configurationModel.getFieldLayoutId(),
                            configurationModel.getFieldLayoutSchemeId(), configurationModel.isAutomaticSummary(),
                            configurationModel.getAutomaticSummaryText(),
                            CollectionUtils.listToString(configurationModel.getDocumentStatusesApprovedIds()),
                            CollectionUtils.listToString(configurationModel.getDocumentStatusesClosedIds()),
                            configurationModel.getCanHrManageUsers(), configurationModel.getCanHrManageSupervisors(),
                            configurationModel.getJobTime(), configurationModel.getJobLastFireTime(),
                            configurationModel.getShowUserPickerWarning()
                    ));
        } else {
            // A second save never creates a second record through this path; it becomes an update
            // of the existing one.
            return update(configurationModel);
        }
    }

    @Override
    public ConfigurationDataModel getConfiguration() {
        // A null entity means nothing has been saved yet or the record was deleted.
        ConfigurationDataEntity data = configurationDataDAO.getInitialData();

        if (data == null) {
            return null;
        }

        return new ConfigurationDataModel(data);
    }

    @Override
    public void deleteConfiguration() {
        // After this, getConfiguration returns null and every update method returns null until
        // save creates a record again.
        configurationDataDAO.delete();
    }

    @Override
    public ConfigurationDataModel update(ConfigurationDataModel configurationModel) {
        if (getConfiguration() != null) {
            // The DAO receives the whole model, and the result is re-read so the caller sees the
            // stored state rather than its own argument.
            configurationDataDAO.update(configurationModel);
            return getConfiguration();
        }

        // update never creates a record; with nothing stored it is a no-op returning null.
        return null;
    }

    @Override
    public ConfigurationDataModel updateAutomaticSummary(Boolean automaticSummary) {
        // The model is loaded first and passed back whole, so every other field is written back
        // with its currently stored value and only automaticSummary changes.
        ConfigurationDataModel configurationdata = getConfiguration();
        if (configurationdata != null) {
            configurationdata.setAutomaticSummary(automaticSummary);
            return update(configurationdata);
        }

        return null;
    }

    @Override
    public ConfigurationDataModel updateHrGroupManagePermissions(Boolean canHrManageUsers, Boolean canHrManageSupervisors) {
        ConfigurationDataModel configurationdata = getConfiguration();
        if (configurationdata != null) {
            // Both HR permission flags are changed in one write, so a caller that means to change
            // one must pass the current value of the other.
            configurationdata.setCanHrManageUsers(canHrManageUsers);
            configurationdata.setCanHrManageSupervisors(canHrManageSupervisors);
            return update(configurationdata);
        }

        return null;
    }

    @Override
    public ConfigurationDataModel updateHrGroupName(String hrGroupName) {
        ConfigurationDataModel configurationdata = getConfiguration();
        if (configurationdata != null) {
            // The given name is stored through setHrGroupId, so whatever reads the HR group id
            // gets this string.
            configurationdata.setHrGroupId(hrGroupName);
            return update(configurationdata);
        }

        return null;
    }

    @Override
    public ConfigurationDataModel updateUsersGroupName(String usersGroupName) {
        ConfigurationDataModel configurationdata = getConfiguration();
        if (configurationdata != null) {
            configurationdata.setUserGroupId(usersGroupName);
            return update(configurationdata);
        }

        return null;
    }

    @Override
    public ConfigurationDataModel updateSupervisorGroupName(String supervisorsGroupName) {
        ConfigurationDataModel configurationdata = getConfiguration();
        if (configurationdata != null) {
            configurationdata.setSupervisorGroupId(supervisorsGroupName);
            return update(configurationdata);
        }

        return null;
    }

    @Override
    public ConfigurationDataModel updateJobTime(Integer jobTime) {
        ConfigurationDataModel configurationdata = getConfiguration();
        if (configurationdata != null) {
            // Only the stored job time changes here; no job is rescheduled by this method.
            configurationdata.setJobTime(jobTime);
            return update(configurationdata);
        }

        return null;
    }

    @Override
    public ConfigurationDataModel updateAutomaticSummaryText(String automaticSummaryText) {
        ConfigurationDataModel configurationdata = getConfiguration();
        if (configurationdata != null) {
            configurationdata.setAutomaticSummaryText(automaticSummaryText);
            return update(configurationdata);
        }

        return null;
    }

    @Override
    public ConfigurationDataModel updateJobLastFireTime(Date jobFireTime) {
        ConfigurationDataModel configurationdata = getConfiguration();
        if (configurationdata != null) {
            // Same read-modify-write path as the other setters; returns null when no configuration
            // is stored.
            configurationdata.setJobLastFireTime(jobFireTime);
            return update(configurationdata);
        }

        return null;

    }

    @Override
    public ConfigurationDataModel updateShowUserPickerWarning(Boolean showUserPickerWarning) {
        ConfigurationDataModel configurationdata = getConfiguration();
        if (configurationdata != null) {
            // Writes only the user picker warning flag and returns the re-read configuration.
            configurationdata.setShowUserPickerWarning(showUserPickerWarning);
            return update(configurationdata);
        }

        return null;
    }

    @Override
    public void clearConfiguration() {
        // Makes the same DAO call as deleteConfiguration, so the two have identical effects.
        configurationDataDAO.delete();
    }
}
