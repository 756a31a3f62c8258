/*
 * ActiveObjects mapping for the Workdays table, whose single text column holds the encoded week
 * that WorkdaysModel decodes.
 */
package pl.com.tt.apdc.vacationmanager.holiday.model.ao;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.Table;

@Preload
@Table("Workdays")
public interface WorkdaysEntity extends Entity {
    String ID_COLUMN = "ID";

    /**
     * Column name used by the DAO when it creates rows.
     */
    String WORKDAYS_COLUMN = "WORKDAYS";

    public String getWorkdays();

    public void setWorkdays(String workdays);
}
