package pl.com.tt.apdc.vacationmanager.hrmanagement.rest.bean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import pl.com.tt.apdc.vacationmanager.meta.bean.VacationKindBean;

/**
 * Request and answer of the vacation kind statistics REST call. The request gives vacationKindId
 * and the date range; the answer adds the kind and, for each user, the instances in the range.
 */
@XmlRootElement(name = "VacationKindStatistics")
@XmlAccessorType(XmlAccessType.FIELD)
public class VacationKindStatisticsBean {

    private Integer vacationKindId;
    private Date startDate;
    private Date endDate;
    private VacationKindBean vacationKind;
    private List<UserInstancesBean> userInstances = new ArrayList<>();

    public Integer getVacationKindId() {
        return vacationKindId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setVacationKind(VacationKindBean vacationKind) {
        this.vacationKind = vacationKind;
    }

    public void addUserInstance(UserInstancesBean userInstance) {
        userInstances.add(userInstance);
    }
}
