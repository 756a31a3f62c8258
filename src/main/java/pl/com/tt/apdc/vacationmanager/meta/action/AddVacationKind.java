/*
 * Backs an admin-only form that creates a vacation kind together with its issue type. Form fields
 * arrive as strings through the setters. When the action parameter is "next", doValidation checks
 * them and records error messages keyed by field name. doExecute then packs the fields into an
 * InitVacationKindModel via getInitModel, adjusts the flags that depend on the kind type, hands
 * the model to the vacation kind service and redirects to the vacation kind list.
 */
package pl.com.tt.apdc.vacationmanager.meta.action;

import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

import pl.com.tt.apdc.vacationmanager.action.ActionSupport;
import pl.com.tt.apdc.vacationmanager.meta.model.InitVacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.PeriodDefinitionValueType;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.VacationKindType;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationKindService;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;

@Scanned
public class AddVacationKind extends ActionSupport {
    /**
     * Raw request values bound by the setters; they stay strings and are only turned into typed
     * values when getInitModel builds the model.
     */
    private String issueTypeName;
    private String issueTypeDescription;
    private final I18nHelper i18n;
    private final VacationKindService vacationKindService;
    private final IssueTypeManager issueTypeManager;
    private String kindType;
    private String periodValue;
    private String periodStartDate;
    private String carryOver;
    private String validThrough;
    private String hasDayLimit;
    private String defaultDayLimit;


    @Autowired
    public AddVacationKind(@ComponentImport I18nHelper i18nHelper, VacationKindService vacationKindService, @ComponentImport IssueTypeManager issueTypeManager) {
        this.i18n = i18nHelper;
        this.vacationKindService = vacationKindService;
        this.issueTypeManager = issueTypeManager;
    }

    @Override
    protected void doValidation() {
        // Validation runs only for the "next" submission, so the first display of the form, with
        // no action or another action, collects no errors.
        if (getAction() != null && getAction().equalsIgnoreCase("next")) {
            if (issueTypeName == null || issueTypeName.trim().isEmpty()) {
                getErrors().put("issueTypeName", i18n.getText("vacationmanager.action.error.name.empty"));
            } else {
                // The name must not match an existing issue type in any letter case, so "Holiday"
                // is rejected if "holiday" already exists.
                IssueType type = getIssueTypeByNameIgnoreCase(issueTypeName);
                if (type != null) {
                    getErrors().put("issueTypeName", i18n.getText("vacationmanager.action.error.name.exists"));
                }
            }
            // Period fields are only checked for recurring kinds; getInitModel copies them only
            // for that kind as well.
            if (kindType.equals("recurring")) {
                if (periodValue == null || periodValue.trim().isEmpty()) {
                    getErrors().put("periodValue", i18n.getText("vacationmanager.action.error.period.value.empty"));
                }

                if (periodStartDate == null || periodStartDate.trim().isEmpty()) {
                    getErrors().put("periodStartDate", i18n.getText("vacationmanager.action.error.period.start.date.empty"));
                }

                // The period value must parse as a whole number: "12" passes, while "1.5" or
                // "twelve" put the incorrect-value message under periodValue.
                try {
                    Integer.parseInt(periodValue);
                } catch (NumberFormatException nfe) {
                    getErrors().put("periodValue", i18n.getText("vacationmanager.action.error.incorrect.value"));
                }

                // The start date string must convert through DateConverter; a null result puts the
                // incorrect-value message under periodStartDate.
                if (DateConverter.stringToLocalDate(periodStartDate) == null) {
                    getErrors().put("periodStartDate", i18n.getText("vacationmanager.action.error.incorrect.value"));
                }


            }
            // The default day limit is checked only when a limit applies (the checkbox is "true",
            // or the kind is recurring) and only when something was typed, so a blank value raises
            // no error.
            if ((hasDayLimit.equals("true") || kindType.equals("recurring")) && defaultDayLimit != null && !defaultDayLimit.trim().isEmpty()) {
                try {
                    // Zero is accepted; "-3" gives the negative-value error, and "abc" fails
                    // parsing and gives the day-limit error instead.
                    if (Integer.parseInt(defaultDayLimit) < 0) {
                        getErrors().put("defaultDayLimit", i18n.getText("vacationmanager.action.error.numeric.val.negative"));
                    }
                } catch (NumberFormatException nfe) {
                    getErrors().put("defaultDayLimit", i18n.getText("vacationmanager.action.error.daylimit"));
                }
            }


        }
    }

    /**
     * Linear, case-insensitive scan over all issue types that returns the first match or null;
     * validation uses it for the name uniqueness check.
     */
    public IssueType getIssueTypeByNameIgnoreCase(String issueTypeName) {
        for (IssueType it : issueTypeManager.getIssueTypes()) {
            if (it.getName().equalsIgnoreCase(issueTypeName)) {
                return it;
            }
        }
        return null;
    }

    @Override
    public boolean hasPermissionsToView() {
        if (isAdmin()) {
            return true;
        }
        return false;
    }

    @Override
    public String doExecute() throws Exception {
        if (getAction() != null && getAction().equalsIgnoreCase("next")) {
            InitVacationKindModel model = getInitModel();
            // Recurring kinds are forced to have a day limit and no valid-through flag, whatever
            // the form sent; other kinds get their period definition and carry-over cleared.
            if (model.getKindType() == VacationKindType.RECURRING) {
                model.setHasDayLimit(true);
                model.setValidThrough(false);
            } else {
                model.setPeriodDefinition(null);
                model.setCarryOver(false);
            }
            // Runs after the kind-type adjustment, so a recurring kind keeps its default limit;
            // for a kind without a limit, any typed value is dropped.
            if (!model.getHasDayLimit()) {
                model.setDefaultDayLimit((Integer) null);
            }
            vacationKindService.createAndAddToScreen(model);
            return getRedirect("/secure/pl.com.tt.apdc.vacationmanager.meta.action.ManageVacationKinds.jspa");
        }
        return "input";
    }

    public List<VacationKindModel> getVacationKinds() {
        return vacationKindService.getAll();
    }

    /**
     * Builds a new model on each call from the current field values, passing the raw strings to
     * the model setters. Only recurring kinds get a period, always measured in months, with the
     * user's value and start date.
     */
    public InitVacationKindModel getInitModel() {
        InitVacationKindModel model = new InitVacationKindModel();
        model.setIssueTypeName(issueTypeName);
        model.setIssueTypeDescription(issueTypeDescription);
        model.setKindType(kindType);
        model.setCarryOver(carryOver);
        model.setValidThrough(validThrough);
        model.setHasDayLimit(hasDayLimit);
        model.setDefaultDayLimit(defaultDayLimit);

        if (model.getKindType() == VacationKindType.RECURRING) {
            model.setPeriodType(PeriodDefinitionValueType.MONTHS);
            model.setPeriodValue(periodValue);
            model.setPeriodStartDate(periodStartDate);
        }
        return model;
    }

    public String getIssueTypeName() {
        return issueTypeName;
    }

    public void setIssueTypeName(String issueTypeName) {
        this.issueTypeName = issueTypeName;
    }

    public String getIssueTypeDescription() {
        return issueTypeDescription;
    }

    public void setIssueTypeDescription(String issueTypeDescription) {
        this.issueTypeDescription = issueTypeDescription;
    }

    public String getKindType() {
        return kindType;
    }

    public void setKindType(String kindType) {
        this.kindType = kindType;
    }

    public String getPeriodValue() {
        // Falls back to "12" when no value was bound, so the form shows that default; the field
        // itself stays null, and validation reads the field, not this getter.
        return periodValue == null ? "12" : periodValue;
    }

    public void setPeriodValue(String periodValue) {
        this.periodValue = periodValue;
    }

    public String getPeriodStartDate() {
        return periodStartDate;
    }

    public void setPeriodStartDate(String periodStartDate) {
        this.periodStartDate = periodStartDate;
    }

    public String getCarryOver() {
        return carryOver;
    }

    public void setCarryOver(String carryOver) {
        this.carryOver = carryOver;
    }

    public String getValidThrough() {
        return validThrough;
    }

    public void setValidThrough(String validThrough) {
        this.validThrough = validThrough;
    }

    public String getHasDayLimit() {
        return hasDayLimit;
    }

    public void setHasDayLimit(String hasDayLimit) {
        this.hasDayLimit = hasDayLimit;
    }

    public String getDefaultDayLimit() {
        return defaultDayLimit;
    }

    public void setDefaultDayLimit(String defaultDayLimit) {
        this.defaultDayLimit = defaultDayLimit;
    }
}
