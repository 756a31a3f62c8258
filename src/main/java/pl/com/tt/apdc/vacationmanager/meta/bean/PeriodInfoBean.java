package pl.com.tt.apdc.vacationmanager.meta.bean;

import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import pl.com.tt.apdc.vacationmanager.meta.model.ao.PeriodDefinitionValueType;

/**
 * Request and answer of the period-info REST call. The request gives the period definition
 * (periodType, periodValue, periodStartDate) and optionally checkDate and checkDatesCount. The
 * answer adds the bounds of the period holding checkDate and those of as many periods after
 * (future) and before (past) it, nearest first.
 */
@XmlRootElement(name = "PeriodInfo")
@XmlAccessorType(XmlAccessType.FIELD)
public class PeriodInfoBean {

    private PeriodDefinitionValueType periodType;
    private Integer periodValue;
    private Date periodStartDate;
    private Date checkDate;
    private Integer checkDatesCount;
    private Date startDate;
    private Date endDate;
    private List<Date> futureStartDates;
    private List<Date> futureEndDates;
    private List<Date> pastStartDates;
    private List<Date> pastEndDates;

    public PeriodDefinitionValueType getPeriodType() {
        return periodType;
    }

    public Integer getPeriodValue() {
        return periodValue;
    }

    public Date getPeriodStartDate() {
        return periodStartDate;
    }

    public Date getCheckDate() {
        return checkDate;
    }

    public Integer getCheckDatesCount() {
        return checkDatesCount;
    }

    public void setCheckDatesCount(Integer checkDatesCount) {
        this.checkDatesCount = checkDatesCount;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setFutureStartDates(List<Date> futureStartDates) {
        this.futureStartDates = futureStartDates;
    }

    public void setFutureEndDates(List<Date> futureEndDates) {
        this.futureEndDates = futureEndDates;
    }

    public void setPastStartDates(List<Date> pastStartDates) {
        this.pastStartDates = pastStartDates;
    }

    public void setPastEndDates(List<Date> pastEndDates) {
        this.pastEndDates = pastEndDates;
    }
}
