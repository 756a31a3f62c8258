/*
 * Holds a week of workday flags and enforces exactly seven entries. It is built either from a raw
 * array or from the string stored in a WorkdaysEntity.
 */
package pl.com.tt.apdc.vacationmanager.holiday.model;

import pl.com.tt.apdc.vacationmanager.holiday.model.ao.WorkdaysEntity;
import pl.com.tt.apdc.vacationmanager.utils.CollectionUtils;

public class WorkdaysModel {

    private boolean[] days;

    public WorkdaysModel(boolean[] days) {
        setDays(days);
    }

    public WorkdaysModel(WorkdaysEntity entity) {
        // Decodes the stored text column with CollectionUtils before running the same length check
        // as the array constructor.
        boolean[] days = CollectionUtils.stringToBooleanArray(entity.getWorkdays());
        setDays(days);
    }

    public boolean[] getDays() {
        return days;
    }

    public void setDays(boolean[] days) throws IllegalArgumentException {
        // Fewer or more than seven entries are rejected. A null array fails with
        // NullPointerException when its length is read.
        if (days.length != 7) throw new IllegalArgumentException("WorkdaysModel days setter must have exactly 7 days array");
        // Copies the input so later writes to the caller's array do not change this model.
        this.days = new boolean[days.length];
        System.arraycopy(days, 0, this.days, 0, days.length);
    }

}
