/*
 * Collects the values of a create-vacation-kind form. Each String setter parses raw text, and a
 * typed overload takes values that are already parsed, with Java choosing between them by the
 * argument's static type. The three period values are held apart and joined into a
 * PeriodDefinitionModel only when getPeriodDefinition is called.
 */
package pl.com.tt.apdc.vacationmanager.meta.model;

import java.time.LocalDate;

import pl.com.tt.apdc.vacationmanager.meta.model.ao.PeriodDefinitionValueType;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.VacationKindType;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;

/**
 * Form data for a new vacation kind and its issue type. The String setters take the raw form
 * values: "true" for a set flag, the kind type by its name in any case (e.g. "recurring"), ISO
 * dates and whole numbers, where an unreadable number becomes null.
 */
public class InitVacationKindModel {
    private String issueTypeName;
    private String issueTypeDescription;
    /**
     * Stays null until setKindType receives a non-null name.
     */
    private VacationKindType kindType;
    private boolean carryOver;
    private boolean validThrough;
    private boolean hasDayLimit;
    private Integer defaultDayLimit;
    private PeriodDefinitionValueType periodType;
    private Integer periodValue;
    private LocalDate periodStartDate;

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

    public VacationKindType getKindType() {
        return kindType;
    }

    public void setKindType(String kindType) {
        // Trimming and upper-casing turn " recurring " into RECURRING. Enum.valueOf throws
        // IllegalArgumentException for any other text, including an empty string, so a wrong name
        // fails here rather than becoming null.
        this.kindType = kindType != null ? VacationKindType.valueOf(kindType.trim().toUpperCase()) : null;
    }

    /**
     * Boxes the primitive field, so the result is never null.
     */
    public Boolean getCarryOver() {
        return carryOver;
    }

    public void setCarryOver(String carryOver) {
        // Boolean.parseBoolean accepts "true" in any case; null, "yes" and "1" all clear the flag.
        this.carryOver = Boolean.parseBoolean(carryOver);
    }

    public void setCarryOver(boolean carryOver) {
        this.carryOver = carryOver;
    }

    public Boolean getValidThrough() {
        return validThrough;
    }

    public void setValidThrough(String validThrough) {
        this.validThrough = Boolean.parseBoolean(validThrough);
    }

    public void setValidThrough(boolean validThrough) {
        this.validThrough = validThrough;
    }

    public Boolean getHasDayLimit() {
        return hasDayLimit;
    }

    public void setHasDayLimit(String hasDayLimit) {
        this.hasDayLimit = Boolean.parseBoolean(hasDayLimit);
    }

    public void setHasDayLimit(boolean hasDayLimit) {
        this.hasDayLimit = hasDayLimit;
    }

    public Integer getDefaultDayLimit() {
        return defaultDayLimit;
    }

    public void setDefaultDayLimit(String defaultDayLimit) {
        this.defaultDayLimit = parseInteger(defaultDayLimit);
    }

    /**
     * Because both overloads accept a reference type, a call with a bare null literal does not
     * compile; the argument needs a typed variable or a cast.
     */
    public void setDefaultDayLimit(Integer defaultDayLimit) {
        this.defaultDayLimit = defaultDayLimit;
    }

    /**
     * Null until a period type is set, as for every non-recurring kind.
     */
    public PeriodDefinitionModel getPeriodDefinition() {
        // A new object is built on each call, so changing the returned model does not change this
        // form. The value and start date may still be null while the type is set.
        return periodType != null ? new PeriodDefinitionModel(periodType, periodValue, periodStartDate) : null;
    }

    public void setPeriodDefinition(PeriodDefinitionModel periodDefinition) {
        // A null definition clears all three period values together, which keeps them from mixing
        // with values from an earlier definition.
        this.periodType = periodDefinition != null ? periodDefinition.getType() : null;
        this.periodValue = periodDefinition != null ? periodDefinition.getValue() : null;
        this.periodStartDate = periodDefinition != null ? periodDefinition.getStartDate() : null;
    }

    /**
     * Unlike the other period setters, this one takes the enum directly and does no text parsing.
     */
    public void setPeriodType(PeriodDefinitionValueType periodType) {
        this.periodType = periodType;
    }

    public void setPeriodValue(String periodValue) {
        this.periodValue = parseInteger(periodValue);
    }

    public void setPeriodStartDate(String periodStartDate) {
        // Parsing is left to DateConverter, and its result is stored as given.
        this.periodStartDate = DateConverter.stringToLocalDate(periodStartDate);
    }

    /**
     * Null for a missing, blank or non-numeric value, e.g. the text "null".
     */
    private static Integer parseInteger(String value) {
        try {
            // Trimming lets " 20 " parse as 20. An empty string after trimming, and a number
            // beyond int range such as 2147483648, both throw NumberFormatException and so give
            // null.
            return value != null ? Integer.valueOf(value.trim()) : null;
        } catch (NumberFormatException ex) {
            return null;
        }
    }
}
