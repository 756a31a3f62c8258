/*
 * Carries one free-day entry as a JAXB-annotated response body: its id, its date already formatted
 * as text by DateConverter, its yearly flag and its description. It can be filled from either a
 * HolidayDataModel or a HolidayDataEntity, and the REST layer returns it from the add and edit
 * endpoints.
 */
package pl.com.tt.apdc.vacationmanager.holiday.rest.bean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import pl.com.tt.apdc.vacationmanager.holiday.model.HolidayDataModel;
import pl.com.tt.apdc.vacationmanager.holiday.model.ao.HolidayDataEntity;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;

/**
 * Field access means the private fields, not the getters, are serialized. propOrder fixes the
 * order of the four elements in the output.
 */
@XmlRootElement(name = "HolidayData")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"id", "date", "yearly", "description"})
public class HolidayDataBean {

    private Integer id;
    private String date;
    private Boolean yearly;
    private String description;

    public HolidayDataBean(HolidayDataModel model) {
        this.id = model.getEntityId();
        this.date = DateConverter.toString(model.getDate());
        this.yearly = model.getYearly();
        this.description = model.getDescription();
    }

    // Applies the same mapping straight from the persisted entity, with its date formatted by the
    // same DateConverter call.
    public HolidayDataBean(HolidayDataEntity entity) {
        this.id = entity.getID();
        this.date = DateConverter.toString(entity.getDate());
        this.yearly = entity.getYearly();
        this.description = entity.getDescription();
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Boolean getYearly() {
        return yearly;
    }

    public void setYearly(Boolean yearly) {
        this.yearly = yearly;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
