/*
 * Pairs one vacation kind, fixed at construction, with a list of instances that callers append
 * through addInstance; JAXB serializes both fields directly, as field access is set.
 */
package pl.com.tt.apdc.vacationmanager.hrmanagement.rest.bean;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import pl.com.tt.apdc.vacationmanager.meta.bean.VacationKindBean;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.UserVacationInstanceBean;

/**
 * One vacation kind with a user's instances of it, for the statistics of a user.
 */
@XmlRootElement(name = "VacationKindInstances")
@XmlAccessorType(XmlAccessType.FIELD)
public class VacationKindInstancesBean {

    private VacationKindBean vacationKind;
    private List<UserVacationInstanceBean> instances = new ArrayList<>();

    public VacationKindInstancesBean(VacationKindBean vacationKind) {
        this.vacationKind = vacationKind;
    }

    /**
     * Only the kind has a getter; the instances list is read through serialization.
     */
    public VacationKindBean getVacationKind() {
        return vacationKind;
    }

    /**
     * Appends in call order, so the same instance added twice appears twice.
     */
    public void addInstance(UserVacationInstanceBean instance) {
        instances.add(instance);
    }
}
