package pl.com.tt.apdc.vacationmanager.uservacation.model.ao;

import java.util.Date;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.Table;

/**
 * The days of one user vacation definition for one period: entitled, carried over from the
 * period before, and used. The definition link is the column USER_VACATION_DEFINITION_ID.
 */
@Preload
@Table("User_Vacation_Inst")
public interface UserVacationInstanceEntity extends Entity {

    String PERIOD_START_DATE_COLUMN = "PERIOD_START_DATE";

    String PERIOD_END_DATE_COLUMN = "PERIOD_END_DATE";

    String ENTITLED_DAYS_COLUMN = "ENTITLED_DAYS";

    String CARRY_OVER_DAYS_COLUMN = "CARRY_OVER_DAYS";

    String USED_DAYS_COLUMN = "USED_DAYS";

    String USER_VACATION_DEFINITION_ID_COLUMN = "USER_VACATION_DEFINITION_ID";

    Date getPeriodStartDate();

    void setPeriodStartDate(Date periodStartDate);

    Date getPeriodEndDate();

    void setPeriodEndDate(Date periodEndDate);

    Integer getEntitledDays();

    void setEntitledDays(Integer entitledDays);

    Integer getCarryOverDays();

    void setCarryOverDays(Integer carryOverDays);

    Integer getUsedDays();

    void setUsedDays(Integer usedDays);

    UserVacationDefinitionEntity getUserVacationDefinition();
}
