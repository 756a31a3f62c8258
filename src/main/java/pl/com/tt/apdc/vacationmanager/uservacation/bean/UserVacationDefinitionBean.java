/*
 * Built from a model for answers, or created empty by JAXB for requests. The getters cover only
 * the values that a request supplies.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.bean;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationDefinitionModel;

/**
 * JSON/XML view of one user vacation definition. As a request of the day-limit REST call only id,
 * userKey and dayLimit are read.
 */
@XmlRootElement(name = "UserVacationDefinition")
@XmlAccessorType(XmlAccessType.FIELD)
public class UserVacationDefinitionBean {

    private Integer id;
    private String userKey;
    private Integer vacationKindId;
    private Date startDate;
    private Date validThrough;
    private Integer dayLimit;

    /**
     * JAXB uses this constructor when it reads a request body.
     */
    public UserVacationDefinitionBean() {
    }

    public UserVacationDefinitionBean(UserVacationDefinitionModel model) {
        this.id = model.getId();
        this.userKey = model.getUserKey();
        // Only the kind's id is kept, and the model must hold a vacation kind or this line throws
        // NullPointerException.
        this.vacationKindId = model.getVacationKindModel().getId();
        this.startDate = model.getStartDate();
        this.validThrough = model.getValidThrough();
        this.dayLimit = model.getDayLimit();
    }

    public Integer getId() {
        return id;
    }

    public String getUserKey() {
        return userKey;
    }

    public Integer getDayLimit() {
        return dayLimit;
    }
}
