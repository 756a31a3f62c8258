package pl.com.tt.apdc.vacationmanager.meta.model;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import pl.com.tt.apdc.vacationmanager.meta.model.ao.PeriodDefinitionValueType;

/**
 * Periods of a recurring vacation kind: back-to-back ranges of value months each, the first one
 * beginning on the start date and the others repeating before and after it. For example, 12
 * months from 1 April gives 1 April to 31 March of the next year, for any year. Months are the
 * only unit there is.
 */
public class PeriodDefinitionModel {
    private final PeriodDefinitionValueType type;
    private final Integer value;
    private final LocalDate startDate;

    /**
     * The default that the forms also offer: 12 months from 1 January, that is calendar years.
     */
    public PeriodDefinitionModel() {
        this(PeriodDefinitionValueType.MONTHS, 12, LocalDate.of(LocalDate.now().getYear(), 1, 1));
    }

    public PeriodDefinitionModel(PeriodDefinitionValueType type, Integer value, LocalDate startDate) {
        this.type = type;
        this.value = value;
        this.startDate = startDate;
    }

    public PeriodDefinitionValueType getType() {
        return type;
    }

    public Integer getValue() {
        return value;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    /**
     * First day of the period that contains the given date.
     */
    public LocalDate getPeriodStartDate(LocalDate date) {
        return getPeriodDates(date).getStartDate();
    }

    /**
     * Last day of the period that contains the given date, the day before the next period starts.
     */
    public LocalDate getPeriodEndDate(LocalDate date) {
        return getPeriodDates(date).getEndDate();
    }

    public PeriodDates getPeriodDates(LocalDate date) {
        // Periods are counted from the start date, negative before it. The month count is only an
        // estimate, because months differ in length (31 January plus one month is 29 February in
        // a leap year), so the index is moved until its period holds the date.
        long index = Math.floorDiv(ChronoUnit.MONTHS.between(startDate, date), value);
        while (periodStart(index).isAfter(date)) {
            index--;
        }
        while (!periodStart(index + 1).isAfter(date)) {
            index++;
        }
        return new PeriodDates(periodStart(index), periodStart(index + 1).minusDays(1));
    }

    /**
     * Each start is computed from the start date, not from the previous period, so a start on the
     * 31st comes back after shorter months.
     */
    private LocalDate periodStart(long index) {
        return startDate.plusMonths(index * value);
    }
}
