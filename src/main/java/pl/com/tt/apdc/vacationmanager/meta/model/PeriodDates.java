package pl.com.tt.apdc.vacationmanager.meta.model;

import java.time.LocalDate;

/**
 * First and last day of a date range, both inclusive.
 */
public class PeriodDates {
    private final LocalDate startDate;
    private final LocalDate endDate;

    public PeriodDates(LocalDate startDate, LocalDate endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }
}
