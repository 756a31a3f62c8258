/*
 * Handles the wizard step that defines a vacation kind and the issue type to be created for it.
 * The form values are kept as strings. On Next, getInitModel packs them into an
 * InitVacationKindModel, which is stored in the form context under "vacationKindModel" before the
 * redirect to configuration creation. doDefault reads that model back into the fields, so the form
 * is refilled when the user returns. Validation runs only on Next: the issue type name must be
 * new, recurring kinds need a period, and the day limit is checked. Back leads to the groups step,
 * and Cancel discards the session form context.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.action;

import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

import pl.com.tt.apdc.vacationmanager.meta.model.InitVacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.PeriodDefinitionValueType;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.VacationKindType;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;

import webwork.action.ActionContext;

/**
 * Class represents JIRA action, executed on KindVacation (type={@link VacationKindType}) initialization step.
 */
public class InitVacationManagerData_IssueType extends InitVacationManagerDataFormSupport {

    /**
     * The fields stay strings as posted. The model's setters take these strings, and getInitModel
     * then compares getKindType() with a VacationKindType constant, so the typed conversion
     * happens inside the model.
     */
    private String kindType;
    private String periodValue;
    private String periodStartDate;

    private String carryOver;
    private String validThrough;
    private String hasDayLimit;
    private String defaultDayLimit;

    private String issueTypeName;
    private String issueTypeDescription;

    private final I18nHelper i18nHelper;
    private final IssueTypeManager issueTypeManager;

    @Autowired
    public InitVacationManagerData_IssueType(@ComponentImport I18nHelper i18nHelper,
                                             @ComponentImport IssueTypeManager issueTypeManager) {
        this.i18nHelper = i18nHelper;
        this.issueTypeManager = issueTypeManager;
    }

    @Override
    public String doDefault() throws Exception {
        if (!hasFormContext()) {
            getErrorMessages().add(i18nHelper.getText("vacationmanager.action.error.no.user.session"));
            return ERROR;
        }

        fillActionFieldsIfExists();

        return INPUT;
    }

    /**
     * Reverses getInitModel by turning the stored typed values back into strings for the form
     * fields. Nothing changes when no model has been saved yet, so a first visit shows empty
     * fields apart from getter defaults.
     */
    private void fillActionFieldsIfExists() {
        if (getFormContext().get("vacationKindModel") != null) {
            InitVacationKindModel model = (InitVacationKindModel) getFormContext().get("vacationKindModel");
            kindType = model.getKindType().toString();
            // A period definition exists only for recurring kinds. For other kinds the period
            // fields stay null, and getPeriodValue shows 12.
            if (model.getPeriodDefinition() != null) {
                periodValue = model.getPeriodDefinition().getValue().toString();
                periodStartDate = model.getPeriodDefinition().getStartDate().toString();
            }
            carryOver = model.getCarryOver().toString();
            validThrough = model.getValidThrough().toString();
            hasDayLimit = model.getHasDayLimit().toString();
            defaultDayLimit = String.valueOf(model.getDefaultDayLimit());
            issueTypeName = model.getIssueTypeName();
            issueTypeDescription = model.getIssueTypeDescription();
        }
    }

    @Override
    protected String doExecute() throws Exception {
        // Each Next builds a fresh model from the current fields and replaces any model stored
        // earlier.
        if (getAction() != null && getAction().equalsIgnoreCase(nextBtnVal)) {
            getFormContext().put("vacationKindModel", getInitModel());
            return getRedirect("/secure/createConfiguration!default.jspa?formId=" + getFormId());
        } else if (getAction() != null && getAction().equalsIgnoreCase(cancelBtnVal)) {
            String referer = getReferer();
            Map<String, Object> sessionMap = ActionContext.getSession();
            sessionMap.remove("formContext_" + getFormId());
            return getRedirect(referer);
        } else if (getAction() != null && getAction().equalsIgnoreCase(backBtnVal)) {
            // Back leaves the current inputs unsaved; only the model stored by an earlier Next is
            // kept in the form context.
            return getRedirect("/secure/initGroups!default.jspa?formId=" + getFormId());
        }
        return NONE;
    }

    @Override
    protected void doValidation() {
        if (getAction() != null && getAction().equalsIgnoreCase(nextBtnVal)) {
            // A whitespace-only name counts as empty.
            if (issueTypeName == null || issueTypeName.trim().isEmpty()) {
                getErrors().put("issueTypeName", i18nHelper.getText("vacationmanager.action.error.name.empty"));
            } else {
                // Existing issue types are compared ignoring case, so "Vacation" is rejected when
                // "vacation" already exists.
                IssueType type = getIssueTypeByNameIgnoreCase(issueTypeName);
                if (type != null) {
                    getErrors().put("issueTypeName", i18nHelper.getText("vacationmanager.action.error.name.exists"));
                }
            }

            // Only recurring kinds, matched ignoring case, need a period value and a start date.
            if (kindType.equalsIgnoreCase("recurring")) {
                if (periodValue == null || periodValue.trim().isEmpty()) {
                    getErrors().put("periodValue", i18nHelper.getText("vacationmanager.action.error.period.value.empty"));
                }
                if (periodStartDate == null || periodStartDate.trim().isEmpty()) {
                    getErrors().put("periodStartDate", i18nHelper.getText("vacationmanager.action.error.period.start.date.empty"));
                }
                // The parse also runs on an empty or null value, which throws
                // NumberFormatException. For an empty value, the put below therefore replaces the
                // empty-value message under the same "periodValue" key with the incorrect-value
                // message.
                try {
                    Integer.parseInt(periodValue);
                } catch (NumberFormatException nfe) {
                    getErrors().put("periodValue", i18nHelper.getText("vacationmanager.action.error.incorrect.value"));
                }
                // A date that DateConverter cannot turn into a LocalDate comes back as null. The
                // incorrect-value message then takes over the "periodStartDate" key.
                if (DateConverter.stringToLocalDate(periodStartDate) == null) {
                    getErrors().put("periodStartDate", i18nHelper.getText("vacationmanager.action.error.incorrect.value"));
                }
            }

            // The limit is checked when hasDayLimit is exactly "true" or the kind is recurring,
            // and only if a value was entered; a blank limit is allowed. For example, "-3" gives
            // the negative-value message, "abc" gives the day-limit message, and "" gives no
            // error.
            if ((hasDayLimit.equals("true") || kindType.equalsIgnoreCase("recurring"))
                    && !(defaultDayLimit == null || defaultDayLimit.trim().isEmpty())) {
                try {
                    if (Integer.parseInt(defaultDayLimit) < 0) {
                        getErrors().put("defaultDayLimit", i18nHelper.getText("vacationmanager.action.error.numeric.val.negative"));
                    }
                } catch (NumberFormatException nfe) {
                    getErrors().put("defaultDayLimit", i18nHelper.getText("vacationmanager.action.error.daylimit"));
                }
            }
        }
    }

    /**
     * Scans every issue type and returns the first whose name matches ignoring case, or null when
     * none matches.
     */
    public IssueType getIssueTypeByNameIgnoreCase(String issueTypeName) {
        for (IssueType it : issueTypeManager.getIssueTypes()) {
            if (it.getName().equalsIgnoreCase(issueTypeName)) {
                return it;
            }
        }
        return null;
    }

    public InitVacationKindModel getInitModel() {
        InitVacationKindModel model = new InitVacationKindModel();
        model.setIssueTypeName(issueTypeName);
        model.setIssueTypeDescription(issueTypeDescription);
        model.setKindType(kindType);
        model.setCarryOver(carryOver);
        model.setValidThrough(validThrough);
        model.setHasDayLimit(hasDayLimit);
        model.setDefaultDayLimit(defaultDayLimit);

        // Period settings are added only for recurring kinds, and their unit is always months. So
        // the default period value of 12 means a twelve-month period.
        if (model.getKindType() == VacationKindType.RECURRING) {
            model.setPeriodType(PeriodDefinitionValueType.MONTHS);
            model.setPeriodValue(periodValue);
            model.setPeriodStartDate(periodStartDate);
        }
        return model;
    }

    /**
     * Name of the {@link IssueType} to be created.
     */
    public String getIssueTypeName() {
        return issueTypeName;
    }

    public void setIssueTypeName(String issueTypeName) {
        this.issueTypeName = issueTypeName;
    }

    /**
     * Description of the {@link IssueType} to be created.
     */
    public String getIssueTypeDescription() {
        return issueTypeDescription;
    }

    public void setIssueTypeDescription(String issueTypeDescription) {
        this.issueTypeDescription = issueTypeDescription;
    }

    /**
     * Defines type of the {@link IssueType}
     *
     * @see VacationKindType
     */
    public String getKindType() {
        return kindType;
    }

    public void setKindType(String kindType) {
        this.kindType = kindType;
    }

    /**
     * Value of time period, specified in the period definition
     */
    public String getPeriodValue() {
        // When nothing has been set yet, the form shows "12", which getInitModel pairs with
        // MONTHS. The field itself stays null until a value is posted.
        return periodValue == null ? "12" : periodValue;
    }

    public void setPeriodValue(String periodValue) {
        this.periodValue = periodValue;
    }

    /**
     * Start date of time period, specified in the period definition
     */
    public String getPeriodStartDate() {
        return periodStartDate;
    }

    public void setPeriodStartDate(String periodStartDate) {
        this.periodStartDate = periodStartDate;
    }

    /**
     * Determines whether some of remaining days can be carried over to next time period
     */
    public String getCarryOver() {
        return carryOver;
    }

    public void setCarryOver(String carryOver) {
        this.carryOver = carryOver;
    }

    /**
     * Determines after how much time remaining days disappear
     */
    public String getValidThrough() {
        return validThrough;
    }

    public void setValidThrough(String validThrough) {
        this.validThrough = validThrough;
    }

    /**
     * Determines whether day limit for this vacation kind exists or not
     */
    public String getHasDayLimit() {
        return hasDayLimit;
    }

    public void setHasDayLimit(String hasDayLimit) {
        this.hasDayLimit = hasDayLimit;
    }

    /**
     * Determines default day limit for specified vacation type
     */
    public String getDefaultDayLimit() {
        return defaultDayLimit;
    }

    public void setDefaultDayLimit(String defaultDayLimit) {
        this.defaultDayLimit = defaultDayLimit;
    }

}
