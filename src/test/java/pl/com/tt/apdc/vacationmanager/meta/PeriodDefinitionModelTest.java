/*
 * Checks that a period definition maps any date to the period containing it, with periods
 * repeating both forward and backward from the definition's start date, and that the no-argument
 * model gives the calendar year. Every case goes through assertPeriod, so getPeriodDates and the
 * separate start and end getters must agree.
 */
package pl.com.tt.apdc.vacationmanager.meta;

import java.time.LocalDate;

import org.junit.Test;

import pl.com.tt.apdc.vacationmanager.meta.model.PeriodDates;
import pl.com.tt.apdc.vacationmanager.meta.model.PeriodDefinitionModel;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.PeriodDefinitionValueType;

import static org.junit.Assert.assertEquals;

public class PeriodDefinitionModelTest {

    private static void assertPeriod(PeriodDefinitionModel model, LocalDate date, LocalDate start, LocalDate end) {
        PeriodDates dates = model.getPeriodDates(date);
        assertEquals(start, dates.getStartDate());
        assertEquals(end, dates.getEndDate());
        assertEquals(start, model.getPeriodStartDate(date));
        assertEquals(end, model.getPeriodEndDate(date));
    }

    @Test
    public void periodsRepeatBeforeAndAfterTheStartDate() {
        PeriodDefinitionModel fromApril = new PeriodDefinitionModel(PeriodDefinitionValueType.MONTHS, 12, LocalDate.of(2020, 4, 1));
        // 2025-02-10 lies before the 2025-04-01 boundary, so it belongs to the period that began
        // 2024-04-01 and ends the day before the next start.
        assertPeriod(fromApril, LocalDate.of(2025, 2, 10), LocalDate.of(2024, 4, 1), LocalDate.of(2025, 3, 31));
        // A date equal to a period start opens that period, not the one before it.
        assertPeriod(fromApril, LocalDate.of(2025, 4, 1), LocalDate.of(2025, 4, 1), LocalDate.of(2026, 3, 31));
        // Dates before the definition's start still fall into whole periods counted backward.
        assertPeriod(fromApril, LocalDate.of(2019, 3, 31), LocalDate.of(2018, 4, 1), LocalDate.of(2019, 3, 31));
        PeriodDefinitionModel quarters = new PeriodDefinitionModel(PeriodDefinitionValueType.MONTHS, 3, LocalDate.of(2025, 1, 31));
        // Steps are counted from the original start rather than chained: Jan 31 plus 3 months is
        // Apr 30 and plus 6 is Jul 31, so the end is Jul 30, not Jul 29.
        assertPeriod(quarters, LocalDate.of(2025, 5, 1), LocalDate.of(2025, 4, 30), LocalDate.of(2025, 7, 30));
        // Backward, Jan 31 minus 3 months is 2024-10-31, and the period ends one day before
        // 2025-01-31.
        assertPeriod(quarters, LocalDate.of(2024, 12, 1), LocalDate.of(2024, 10, 31), LocalDate.of(2025, 1, 30));
    }

    @Test
    public void theDefaultPeriodIsTheCalendarYear() {
        LocalDate today = LocalDate.now();
        assertPeriod(new PeriodDefinitionModel(), today, LocalDate.of(today.getYear(), 1, 1), LocalDate.of(today.getYear(), 12, 31));
    }
}
