package pl.com.tt.apdc.vacationmanager.meta.model.ao;

/**
 * Unit of the length of a recurring vacation kind's period. Stored by name in the vacation kind
 * table.
 */
public enum PeriodDefinitionValueType {
    MONTHS
}
