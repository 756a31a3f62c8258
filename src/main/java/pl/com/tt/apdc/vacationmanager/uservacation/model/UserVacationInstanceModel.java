/*
 * Holds the days of one definition for one period as values fixed at construction, read from an
 * entity or put together with the builder. Reading from an entity also builds the definition model
 * from the linked row, which in turn builds its vacation kind model, so one instance brings its
 * whole chain along. getAvailableDays derives the remaining balance from the three day counts. A
 * stored instance is changed by building a new model with the same id and passing it to the DAO
 * update, which writes dates and days but leaves the definition link alone.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.model;

import com.atlassian.jira.config.IssueTypeManager;

import java.util.Date;

import pl.com.tt.apdc.vacationmanager.uservacation.model.ao.UserVacationInstanceEntity;

/**
 * The days of one user vacation definition for one period, read from its entity or put together
 * with the builder. A built model may lack the definition: updates find the row by id.
 */
public class UserVacationInstanceModel {
    private final Integer id;
    private final Date periodStartDate;
    private final Date periodEndDate;
    private final Integer entitledDays;
    private final Integer carryOverDays;
    private final Integer usedDays;
    private final UserVacationDefinitionModel userVacationDefinitionModel;

    /**
     * A null entity, or an entity whose definition link is null, throws NullPointerException here.
     */
    public UserVacationInstanceModel(UserVacationInstanceEntity entity, IssueTypeManager issueTypeManager) {
        this.id = entity.getID();
        this.periodStartDate = entity.getPeriodStartDate();
        this.periodEndDate = entity.getPeriodEndDate();
        this.entitledDays = entity.getEntitledDays();
        this.carryOverDays = entity.getCarryOverDays();
        this.usedDays = entity.getUsedDays();
        // Each instance gets a fresh definition model, so two instances of one definition hold
        // separate objects with the same values; compare them by id rather than by reference.
        this.userVacationDefinitionModel = new UserVacationDefinitionModel(entity.getUserVacationDefinition(),
                issueTypeManager);
    }

    private UserVacationInstanceModel(UserVacationInstanceModelBuilder builder) {
        this.id = builder.id;
        this.periodStartDate = builder.periodStartDate;
        this.periodEndDate = builder.periodEndDate;
        this.entitledDays = builder.entitledDays;
        this.carryOverDays = builder.carryOverDays;
        this.usedDays = builder.usedDays;
        this.userVacationDefinitionModel = builder.userVacationDefinitionModel;
    }

    /**
     * Null for a model that was built and not yet stored.
     */
    public Integer getId() {
        return id;
    }

    public Date getPeriodStartDate() {
        return periodStartDate;
    }

    public Date getPeriodEndDate() {
        return periodEndDate;
    }

    public Integer getEntitledDays() {
        return entitledDays;
    }

    public Integer getCarryOverDays() {
        return carryOverDays;
    }

    public Integer getUsedDays() {
        return usedDays;
    }

    /**
     * Days still to be taken: entitled plus carried over minus used, e.g. 20 + 5 - 12 = 13. Null
     * when any of the three is unknown.
     */
    public Integer getAvailableDays() {
        // The check must come first: adding a null Integer would unbox it and throw
        // NullPointerException. A built model with any of the three counts unset therefore gives
        // null.
        if (entitledDays == null || carryOverDays == null || usedDays == null) {
            return null;
        }
        // There is no lower bound: used days beyond entitled plus carried over give a negative
        // result, e.g. 10 + 0 - 12 = -2.
        return entitledDays + carryOverDays - usedDays;
    }

    public UserVacationDefinitionModel getUserVacationDefinitionModel() {
        return userVacationDefinitionModel;
    }

    /**
     * Builds a UserVacationInstanceModel; values left unset are null.
     */
    public static class UserVacationInstanceModelBuilder {
        private Integer id;
        private Date periodStartDate;
        private Date periodEndDate;
        private Integer entitledDays;
        private Integer carryOverDays;
        private Integer usedDays;
        private UserVacationDefinitionModel userVacationDefinitionModel;

        /**
         * Only the DAO update reads this, to find the row; the DAO create ignores it.
         */
        public UserVacationInstanceModelBuilder setId(Integer id) {
            this.id = id;
            return this;
        }

        public UserVacationInstanceModelBuilder setPeriodStartDate(Date periodStartDate) {
            this.periodStartDate = periodStartDate;
            return this;
        }

        public UserVacationInstanceModelBuilder setPeriodEndDate(Date periodEndDate) {
            this.periodEndDate = periodEndDate;
            return this;
        }

        public UserVacationInstanceModelBuilder setEntitledDays(Integer entitledDays) {
            this.entitledDays = entitledDays;
            return this;
        }

        public UserVacationInstanceModelBuilder setCarryOverDays(Integer carryOverDays) {
            this.carryOverDays = carryOverDays;
            return this;
        }

        public UserVacationInstanceModelBuilder setUsedDays(Integer usedDays) {
            this.usedDays = usedDays;
            return this;
        }

        /**
         * The DAO create reads this definition's id and throws NullPointerException when it is
         * unset; the DAO update does not read it.
         */
        public UserVacationInstanceModelBuilder setUserVacationDefinitionModel(
                UserVacationDefinitionModel userVacationDefinitionModel) {
            this.userVacationDefinitionModel = userVacationDefinitionModel;
            return this;
        }

        /**
         * No checks are made; unset values remain null.
         */
        public UserVacationInstanceModel build() {
            return new UserVacationInstanceModel(this);
        }
    }
}
