package pl.com.tt.apdc.vacationmanager.hrmanagement.rest.bean;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import pl.com.tt.apdc.vacationmanager.uservacation.bean.UserBean;

/**
 * Request and answer of the user statistics REST call. The request gives userKey and the date
 * range; the answer adds the user, the free days in the range and, keyed by vacation kind id,
 * each kind with the user's instances in the range.
 */
@XmlRootElement(name = "UserStatistics")
@XmlAccessorType(XmlAccessType.FIELD)
public class UserStatisticsBean {

    private String userKey;
    private Date startDate;
    private Date endDate;
    private UserBean user;
    private List<Date> freeDays;
    private Map<Integer, VacationKindInstancesBean> vacationKindInstances;

    public String getUserKey() {
        return userKey;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public void setFreeDays(List<Date> freeDays) {
        this.freeDays = freeDays;
    }

    public void setVacationKindInstances(Map<Integer, VacationKindInstancesBean> vacationKindInstances) {
        this.vacationKindInstances = vacationKindInstances;
    }
}
