package pl.com.tt.apdc.vacationmanager.meta.model;

import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.issue.issuetype.IssueType;

import java.time.LocalDate;

import pl.com.tt.apdc.vacationmanager.meta.model.ao.PeriodDefinitionValueType;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.VacationKindEntity;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.VacationKindType;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;

/**
 * A vacation kind, read from its entity or put together with the builder. The period definition
 * is null when the kind has none, as non-recurring kinds do.
 */
public class VacationKindModel {
    private final Integer id;
    private final String name;
    private final String issueTypeId;
    private final VacationKindType vacationKindType;
    private final boolean carryOver;
    private final boolean validThrough;
    private final boolean hasDayLimit;
    private final Integer defaultDayLimit;
    private final PeriodDefinitionModel periodDefinition;

    /**
     * The kind carries the name of its issue type, so a renamed issue type shows its new name.
     * The stored name is kept for an issue type that no longer exists.
     */
    public VacationKindModel(VacationKindEntity entity, IssueTypeManager issueTypeManager) {
        IssueType issueType = issueTypeManager.getIssueType(entity.getIssueTypeId());
        this.id = entity.getID();
        this.name = issueType != null ? issueType.getName() : entity.getName();
        this.issueTypeId = entity.getIssueTypeId();
        this.vacationKindType = entity.getVacationKindType();
        this.carryOver = Boolean.TRUE.equals(entity.getCarryOver());
        this.validThrough = Boolean.TRUE.equals(entity.getValidThrough());
        this.hasDayLimit = Boolean.TRUE.equals(entity.getHasDayLimit());
        this.defaultDayLimit = entity.getDefaultDayLimit();
        this.periodDefinition = periodDefinition(entity.getPeriodType(), entity.getPeriodValue(),
                DateConverter.toLocalDate(entity.getPeriodStartDate()));
    }

    private VacationKindModel(VacationKindModelBuilder builder) {
        this.id = builder.id;
        this.name = builder.name;
        this.issueTypeId = builder.issueTypeId;
        this.vacationKindType = builder.vacationKindType;
        this.carryOver = builder.carryOver;
        this.validThrough = builder.validThrough;
        this.hasDayLimit = builder.hasDayLimit;
        this.defaultDayLimit = builder.defaultDayLimit;
        this.periodDefinition = builder.periodDefinition;
    }

    /**
     * A kind without a period type has no period definition.
     */
    private static PeriodDefinitionModel periodDefinition(PeriodDefinitionValueType type, Integer value,
            LocalDate startDate) {
        return type != null ? new PeriodDefinitionModel(type, value, startDate) : null;
    }

    /**
     * A builder holding every value of this model, to be changed and built again.
     */
    public VacationKindModelBuilder getBuilder() {
        VacationKindModelBuilder builder = new VacationKindModelBuilder()
                .setName(name)
                .setIssueTypeId(issueTypeId)
                .setVacationKindType(vacationKindType)
                .setCarryOver(carryOver)
                .setValidThrough(validThrough)
                .setHasDayLimit(hasDayLimit)
                .setDefaultDayLimit(defaultDayLimit);
        builder.id = id;
        builder.periodDefinition = periodDefinition;
        return builder;
    }

    /**
     * Null for a model that was built and not yet stored.
     */
    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIssueTypeId() {
        return issueTypeId;
    }

    public VacationKindType getVacationKindType() {
        return vacationKindType;
    }

    /**
     * Whether days left at the end of a period pass to the next one.
     */
    public boolean isCarryOver() {
        return carryOver;
    }

    /**
     * Whether definitions of this kind end on a valid-through date.
     */
    public boolean isValidThrough() {
        return validThrough;
    }

    public boolean isHasDayLimit() {
        return hasDayLimit;
    }

    /**
     * The limit offered for new definitions of this kind; may be null.
     */
    public Integer getDefaultDayLimit() {
        return defaultDayLimit;
    }

    public PeriodDefinitionModel getPeriodDefinition() {
        return periodDefinition;
    }

    /**
     * Builds a VacationKindModel. Flags left unset are false, everything else null.
     */
    public static class VacationKindModelBuilder {
        private Integer id;
        private String name;
        private String issueTypeId;
        private VacationKindType vacationKindType;
        private boolean carryOver;
        private boolean validThrough;
        private boolean hasDayLimit;
        private Integer defaultDayLimit;
        private PeriodDefinitionModel periodDefinition;

        public VacationKindModelBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public VacationKindModelBuilder setIssueTypeId(String issueTypeId) {
            this.issueTypeId = issueTypeId;
            return this;
        }

        public VacationKindModelBuilder setVacationKindType(VacationKindType vacationKindType) {
            this.vacationKindType = vacationKindType;
            return this;
        }

        public VacationKindType getVacationKindType() {
            return vacationKindType;
        }

        public VacationKindModelBuilder setCarryOver(Boolean carryOver) {
            this.carryOver = carryOver;
            return this;
        }

        public VacationKindModelBuilder setValidThrough(Boolean validThrough) {
            this.validThrough = validThrough;
            return this;
        }

        public VacationKindModelBuilder setHasDayLimit(Boolean hasDayLimit) {
            this.hasDayLimit = hasDayLimit;
            return this;
        }

        public boolean isHasDayLimit() {
            return hasDayLimit;
        }

        public VacationKindModelBuilder setDefaultDayLimit(Integer defaultDayLimit) {
            this.defaultDayLimit = defaultDayLimit;
            return this;
        }

        /**
         * A null type removes the period definition, whatever the other two values are.
         */
        public VacationKindModelBuilder setPeriod(PeriodDefinitionValueType type, Integer value, LocalDate startDate) {
            this.periodDefinition = periodDefinition(type, value, startDate);
            return this;
        }

        public VacationKindModel build() {
            return new VacationKindModel(this);
        }
    }
}
