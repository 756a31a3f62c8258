/*
 * ActiveObjects mapping for the Holiday_Data table: a date, a yearly flag and a description per
 * row. The column constants are the names the DAO uses in DBParam values and query clauses.
 */
package pl.com.tt.apdc.vacationmanager.holiday.model.ao;

import java.util.Date;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.Table;
import net.java.ao.schema.Unique;

@Preload
@Table("Holiday_Data")
public interface HolidayDataEntity extends Entity {

    String ID_COLUMN = "ID";

    String DATE_COLUMN = "DATE";

    String YEARLY_COLUMN = "YEARLY";

    String DESCRIPTION_COLUMN = "DESCRIPTION";

    /**
     * The unique constraint allows at most one holiday row per date, so a lookup by date matches
     * zero or one row.
     */
    @Unique
    public Date getDate();

    public void setDate(Date date);

    public Boolean getYearly();

    public void setYearly(Boolean yearly);

    public String getDescription();

    public void setDescription(String description);

}
