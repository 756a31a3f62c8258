package pl.com.tt.apdc.vacationmanager.uservacation.model.ao;

import java.util.Date;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.Table;

import pl.com.tt.apdc.vacationmanager.meta.model.ao.VacationKindEntity;

/**
 * A vacation kind granted to one user, from the start date and, for kinds that end, until the
 * valid-through date. The vacation kind link is the column VACATION_KIND_ID.
 */
@Preload
@Table("User_Vacation_Def")
public interface UserVacationDefinitionEntity extends Entity {

    String USER_KEY_COLUMN = "USER_KEY";

    String START_DATE_COLUMN = "START_DATE";

    String VALID_THROUGH_COLUMN = "VALID_THROUGH";

    String DAY_LIMIT_COLUMN = "DAY_LIMIT";

    String VACATION_KIND_ID_COLUMN = "VACATION_KIND_ID";

    String getUserKey();

    void setUserKey(String userKey);

    Date getStartDate();

    void setStartDate(Date startDate);

    Date getValidThrough();

    void setValidThrough(Date validThrough);

    Integer getDayLimit();

    void setDayLimit(Integer dayLimit);

    VacationKindEntity getVacationKind();

    void setVacationKind(VacationKindEntity vacationKind);
}
