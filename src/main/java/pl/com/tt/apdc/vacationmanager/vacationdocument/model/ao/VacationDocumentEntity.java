package pl.com.tt.apdc.vacationmanager.vacationdocument.model.ao;

import java.util.Date;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.Table;

import pl.com.tt.apdc.vacationmanager.uservacation.model.ao.UserVacationInstanceEntity;

/**
 * A vacation request whose days were taken from a user vacation instance: the Jira issue, the
 * ids of its reporter and supervisor, its dates and the days it used, copied when the days were
 * taken. The instance link is the column USER_VACATION_INSTANCE_ID.
 */
@Preload
@Table("Vacation_Document")
public interface VacationDocumentEntity extends Entity {

    Long getIssueId();

    Long getReporterId();

    Long getSupervisorId();

    Date getStartDate();

    Date getEndDate();

    Integer getCalculatedDays();

    UserVacationInstanceEntity getUserVacationInstance();

    void setUserVacationInstance(UserVacationInstanceEntity userVacationInstance);
}
