/*
 * Built from an instance model together with VacationDocumentService, which this constructor asks
 * once for the instance's documents so it can collect their issue keys. JAXB creates the bean
 * empty through the no-argument constructor when reading a request, and the getters cover only the
 * values a request supplies.
 */
package pl.com.tt.apdc.vacationmanager.uservacation.bean;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.service.VacationDocumentService;

/**
 * JSON/XML view of one user vacation instance with the keys of the issues whose days it gave. As
 * a request only id, entitledDays, startDate and endDate are read.
 */
@XmlRootElement(name = "UserVacationInstance")
@XmlAccessorType(XmlAccessType.FIELD)
public class UserVacationInstanceBean {

    private Integer id;
    private Date startDate;
    private Date endDate;
    private Integer entitledDays;
    private Integer carryOverDays;
    private Integer usedDays;
    private Integer availableDays;
    private List<String> issueKeys;

    /**
     * JAXB uses this constructor when it reads a request body.
     */
    public UserVacationInstanceBean() {
    }

    public UserVacationInstanceBean(UserVacationInstanceModel model, VacationDocumentService vacationDocumentService) {
        this.id = model.getId();
        // The model's period bounds become the bean's start and end dates.
        this.startDate = model.getPeriodStartDate();
        this.endDate = model.getPeriodEndDate();
        this.entitledDays = model.getEntitledDays();
        this.carryOverDays = model.getCarryOverDays();
        this.usedDays = model.getUsedDays();
        this.availableDays = model.getAvailableDays();
        // Keeps the issue keys in the order the service returns the documents. Every document must
        // have an issue, or getKey throws NullPointerException.
        this.issueKeys = vacationDocumentService.getByVacationInstance(model).stream()
                .map(document -> document.getIssue().getKey()).collect(Collectors.toList());
    }

    public Integer getId() {
        return id;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public Integer getEntitledDays() {
        return entitledDays;
    }
}
