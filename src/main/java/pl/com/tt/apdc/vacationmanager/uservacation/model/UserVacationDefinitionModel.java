/*
 * Holds one user's grant of a vacation kind as values fixed at construction, filled either from a
 * stored entity or from the nested builder. The entity constructor reads every column and wraps
 * the linked kind in a new VacationKindModel, passing the issue type manager on to it. The builder
 * path copies whatever was set and leaves the rest null. To change a stored definition, build a
 * new model with the same id and hand it to the DAO update, which looks the row up by that id.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.model;

import com.atlassian.jira.config.IssueTypeManager;

import java.util.Date;

import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.ao.UserVacationDefinitionEntity;

/**
 * A vacation kind granted to one user, read from its entity or put together with the builder.
 * The valid-through date is null for a definition that does not end.
 */
public class UserVacationDefinitionModel {
    private final Integer id;
    private final String userKey;
    private final Date startDate;
    private final Date validThrough;
    private final Integer dayLimit;
    private final VacationKindModel vacationKindModel;

    /**
     * A null entity throws NullPointerException at the first getter call.
     */
    public UserVacationDefinitionModel(UserVacationDefinitionEntity entity, IssueTypeManager issueTypeManager) {
        this.id = entity.getID();
        this.userKey = entity.getUserKey();
        this.startDate = entity.getStartDate();
        this.validThrough = entity.getValidThrough();
        this.dayLimit = entity.getDayLimit();
        // The kind is converted right away, so every model read from an entity carries its own
        // VacationKindModel object.
        this.vacationKindModel = new VacationKindModel(entity.getVacationKind(), issueTypeManager);
    }

    /**
     * Private, so build() is the only way to reach this copying path.
     */
    private UserVacationDefinitionModel(UserVacationDefinitionModelBuilder builder) {
        this.id = builder.id;
        this.userKey = builder.userKey;
        this.startDate = builder.startDate;
        this.validThrough = builder.validThrough;
        this.dayLimit = builder.dayLimit;
        this.vacationKindModel = builder.vacationKindModel;
    }

    /**
     * Null for a model that was built and not yet stored.
     */
    public Integer getId() {
        return id;
    }

    public String getUserKey() {
        return userKey;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getValidThrough() {
        return validThrough;
    }

    /**
     * Days granted for each period; new instances are entitled to this many.
     */
    public Integer getDayLimit() {
        return dayLimit;
    }

    public VacationKindModel getVacationKindModel() {
        return vacationKindModel;
    }

    /**
     * Builds a UserVacationDefinitionModel; values left unset are null.
     */
    public static class UserVacationDefinitionModelBuilder {
        private Integer id;
        private String userKey;
        private Date startDate;
        private Date validThrough;
        private Integer dayLimit;
        private VacationKindModel vacationKindModel;

        /**
         * Needed only when the model must address an existing row, because the DAO update finds
         * the row by this id; the DAO create never reads it.
         */
        public UserVacationDefinitionModelBuilder setId(Integer id) {
            this.id = id;
            return this;
        }

        public UserVacationDefinitionModelBuilder userKey(String userKey) {
            this.userKey = userKey;
            return this;
        }

        public UserVacationDefinitionModelBuilder startDate(Date startDate) {
            this.startDate = startDate;
            return this;
        }

        /**
         * Leave unset for a definition that does not end.
         */
        public UserVacationDefinitionModelBuilder validThrough(Date validThrough) {
            this.validThrough = validThrough;
            return this;
        }

        public UserVacationDefinitionModelBuilder dayLimit(Integer dayLimit) {
            this.dayLimit = dayLimit;
            return this;
        }

        /**
         * The DAO create and update both call getId on this kind, so any model meant for storage
         * needs it set.
         */
        public UserVacationDefinitionModelBuilder vacationKindModel(VacationKindModel vacationKindModel) {
            this.vacationKindModel = vacationKindModel;
            return this;
        }

        /**
         * Nothing is checked here; any value left unset stays null in the model.
         */
        public UserVacationDefinitionModel build() {
            return new UserVacationDefinitionModel(this);
        }
    }
}
