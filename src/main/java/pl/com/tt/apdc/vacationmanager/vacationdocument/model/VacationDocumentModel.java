/*
 * Read-only view of one vacation request, filled from a Jira issue. It reads the summary, reporter
 * and assignee, plus the supervisor, start date, end date and used-day count from the custom
 * fields that ConfigurationService names. The issue's workflow status is reduced to OPEN, APPROVED
 * or CLOSED by matching its ID against configured ID sets. A second constructor starts from a
 * stored VacationDocumentEntity: it loads that entity's issue through IssueManager, then adds the
 * entity ID and its user vacation instance. Models built straight from an issue leave both of
 * those null.
 */
package pl.com.tt.apdc.vacationmanager.vacationdocument.model;

import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.user.ApplicationUser;

import java.time.LocalDate;
import java.util.Date;

import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.ao.VacationDocumentEntity;

public class VacationDocumentModel {
    /**
     * Coarse lifecycle of a request. APPROVED and CLOSED come from configured status-ID lists, and
     * every other status is OPEN.
     */
    public enum VacationDocumentStatus {
        OPEN, APPROVED, CLOSED
    }
    /**
     * Primary key of the backing entity; it is null when the model was built directly from an
     * issue.
     */
    private Integer id;
    /**
     * Vacation instance the document counts against; only the entity constructor sets it.
     */
    private UserVacationInstanceModel instance;

    // From Issue customfields and others
    private Issue issue;
    private String summary;
    private ApplicationUser reporter;
    private ApplicationUser assignee;
    private ApplicationUser supervisor;
    private LocalDate startDate;
    private LocalDate endDate;
    private Integer calculatedDays;
    private VacationDocumentStatus status;

    // Builds the model from the issue and its custom fields
    public VacationDocumentModel(Issue issue, ConfigurationService configurationService) {
        this.issue = issue;
        this.summary = issue.getSummary();
        this.reporter = issue.getReporter();
        this.assignee = issue.getAssignee();
        this.supervisor = (ApplicationUser) issue.getCustomFieldValue(configurationService.getCfSupervisor());
        this.startDate = DateConverter.toLocalDate(
                (Date) issue.getCustomFieldValue(configurationService.getCfStartDate()));
        this.endDate = DateConverter.toLocalDate(
                (Date) issue.getCustomFieldValue(configurationService.getCfEndDate()));
        // intValue truncates the Double toward zero, so 2.5 days becomes 2. The field must hold a
        // value, because a null here throws NullPointerException during unboxing.
        this.calculatedDays = ((Double)
                issue.getCustomFieldValue(configurationService.getCfUsedVacationDays())).intValue();
        this.status = parseStatus(issue.getStatus(), configurationService);
    }

    // Builds the model from a stored document entity
    public VacationDocumentModel(VacationDocumentEntity entity,
                                 IssueManager issueManager,
                                 ConfigurationService configurationService,
                                 IssueTypeManager issueTypeManager) {
        // All issue-based fields are filled first by the issue constructor. That constructor
        // dereferences the issue at once, so getIssueObject has to find an issue for the stored
        // ID.
        this(issueManager.getIssueObject(entity.getIssueId()), configurationService);
        this.id = entity.getID();
        this.instance = new UserVacationInstanceModel(
                entity.getUserVacationInstance(), issueTypeManager);
    }

    /**
     * Approved IDs are checked before closed ones, so an ID listed in both maps to APPROVED. An ID
     * in neither list, such as a newly added workflow status, maps to OPEN.
     */
    private VacationDocumentModel.VacationDocumentStatus parseStatus(Status status,
                                                                    ConfigurationService configurationService) {
        String statusId = status.getId();
        if (configurationService.getDocumentStatusesApprovedIds().contains(statusId)) {
            return VacationDocumentStatus.APPROVED;
        }
        if (configurationService.getDocumentStatusesClosedIds().contains(statusId)) {
            return VacationDocumentStatus.CLOSED;
        }
        return VacationDocumentStatus.OPEN;
    }

    // Getters
    public Integer getId() { return id; }

    public Issue getIssue() { return issue; }

    public String getSummary() { return summary; }

    public ApplicationUser getReporter() { return reporter; }

    public ApplicationUser getAssignee() { return assignee; }

    public ApplicationUser getSupervisor() { return supervisor; }

    public LocalDate getStartDate() { return startDate; }

    public LocalDate getEndDate() { return endDate; }

    public Integer getCalculatedDays() { return calculatedDays; }

    public VacationDocumentStatus getStatus() { return status; }

    public UserVacationInstanceModel getInstance() {
        return instance;
    }
}
