package pl.com.tt.apdc.vacationmanager.meta.model.ao;

import java.util.Date;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.Table;

/**
 * One vacation kind, linked to the Jira issue type of its requests by the issue type id. The
 * period columns are filled only for recurring kinds. All columns load with each fetch. Rows are
 * only created and deleted, never changed, so the columns have no setters.
 */
@Preload
@Table("Vacation_Kind")
public interface VacationKindEntity extends Entity {

    String NAME_COLUMN = "NAME";

    String ISSUE_TYPE_ID_COLUMN = "ISSUE_TYPE_ID";

    String VACATION_KIND_TYPE_COLUMN = "VACATION_KIND_TYPE";

    String CARRY_OVER_COLUMN = "CARRY_OVER";

    String VALID_THROUGH_COLUMN = "VALID_THROUGH";

    String HAS_DAY_LIMIT_COLUMN = "HAS_DAY_LIMIT";

    String DEFAULT_DAY_LIMIT_COLUMN = "DEFAULT_DAY_LIMIT";

    String PERIOD_TYPE_COLUMN = "PERIOD_TYPE";

    String PERIOD_VALUE_COLUMN = "PERIOD_VALUE";

    String PERIOD_START_DATE_COLUMN = "PERIOD_START_DATE";

    String getName();

    String getIssueTypeId();

    VacationKindType getVacationKindType();

    Boolean getCarryOver();

    Boolean getValidThrough();

    Boolean getHasDayLimit();

    Integer getDefaultDayLimit();

    PeriodDefinitionValueType getPeriodType();

    Integer getPeriodValue();

    Date getPeriodStartDate();
}
