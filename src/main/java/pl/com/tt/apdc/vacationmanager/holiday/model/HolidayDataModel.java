/*
 * View model copied from a stored holiday entity. The constructor reads the id, date, yearly flag
 * and description once, converting the date to LocalDate. Later changes to the entity therefore do
 * not show here.
 */
package pl.com.tt.apdc.vacationmanager.holiday.model;

import java.time.LocalDate;

import pl.com.tt.apdc.vacationmanager.holiday.model.ao.HolidayDataEntity;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;

public class HolidayDataModel {
    private Integer entityId;
    private LocalDate date;
    private Boolean yearly;
    private String description;

    public HolidayDataModel(HolidayDataEntity entity) {
        this.entityId = entity.getID();
        // The entity's java.util.Date is converted by DateConverter, so the model only ever holds
        // LocalDate values.
        this.date = DateConverter.toLocalDate(entity.getDate());
        this.yearly = entity.getYearly();
        this.description = entity.getDescription();
        // A missing description becomes an empty string, so views never receive null.
        if (this.description == null) this.description = "";
    }

    public Integer getEntityId() {
        return entityId;
    }

    public LocalDate getDate() {
        return date;
    }

    /**
     * Only the date can change after construction.
     */
    public void setDate(LocalDate date) {
        this.date = date;
    }

    public Boolean getYearly() {
        return yearly;
    }

    public String getDescription() {
        return description;
    }



}
