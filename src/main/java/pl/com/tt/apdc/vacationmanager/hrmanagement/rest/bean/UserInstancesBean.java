/*
 * Holds one user key and that user's instances, appended through addInstance; with no getters,
 * JAXB reads both fields directly, as field access is set.
 */
package pl.com.tt.apdc.vacationmanager.hrmanagement.rest.bean;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import pl.com.tt.apdc.vacationmanager.uservacation.bean.UserVacationInstanceBean;

/**
 * One user's vacation instances, for the statistics of a vacation kind.
 */
@XmlRootElement(name = "UserInstances")
@XmlAccessorType(XmlAccessType.FIELD)
public class UserInstancesBean {

    private String userKey;
    /**
     * Starts empty; instances keep the order of addInstance calls, duplicates included.
     */
    private List<UserVacationInstanceBean> instances = new ArrayList<>();

    public UserInstancesBean(String userKey) {
        this.userKey = userKey;
    }

    public void addInstance(UserVacationInstanceBean instance) {
        instances.add(instance);
    }
}
