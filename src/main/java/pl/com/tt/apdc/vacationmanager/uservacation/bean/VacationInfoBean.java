package pl.com.tt.apdc.vacationmanager.uservacation.bean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Request and answer of the vacation-info REST call. The request gives the vacation kind, the
 * selected dates as date-picker text, optionally the reporter's user name and the issue being
 * edited. The answer adds the period, the day counts and the validation message (null when the
 * selection is valid).
 */
@XmlRootElement(name = "VacationInfo")
@XmlAccessorType(XmlAccessType.FIELD)
public class VacationInfoBean {

    private Integer vacationKindId;
    private String selectedStartDate;
    private String selectedEndDate;
    private String reporter;
    private Long issueId;
    private String periodStart;
    private String periodEnd;
    private int entitledDays;
    private int leftoverDays;
    private int usedDays;
    private int reservedDays;
    private int usedByThisIssueDays;
    private Integer selectedDays;
    private String validation;

    public Integer getVacationKindId() {
        return vacationKindId;
    }

    public String getSelectedStartDate() {
        return selectedStartDate;
    }

    public String getSelectedEndDate() {
        return selectedEndDate;
    }

    public String getReporter() {
        return reporter;
    }

    public void setReporter(String reporter) {
        this.reporter = reporter;
    }

    public Long getIssueId() {
        return issueId;
    }

    public void setPeriodStart(String periodStart) {
        this.periodStart = periodStart;
    }

    public void setPeriodEnd(String periodEnd) {
        this.periodEnd = periodEnd;
    }

    public void setEntitledDays(int entitledDays) {
        this.entitledDays = entitledDays;
    }

    public void setLeftoverDays(int leftoverDays) {
        this.leftoverDays = leftoverDays;
    }

    public void setUsedDays(int usedDays) {
        this.usedDays = usedDays;
    }

    public void setReservedDays(int reservedDays) {
        this.reservedDays = reservedDays;
    }

    public void setUsedByThisIssueDays(int usedByThisIssueDays) {
        this.usedByThisIssueDays = usedByThisIssueDays;
    }

    public void setSelectedDays(Integer selectedDays) {
        this.selectedDays = selectedDays;
    }

    public void setValidation(String validation) {
        this.validation = validation;
    }
}
