package pl.com.tt.apdc.vacationmanager.meta.model.ao;

/**
 * How a vacation kind grants days. A recurring kind repeats in periods given by its period
 * definition; a one-time kind grants one instance per definition. Stored by name in the vacation
 * kind table.
 */
public enum VacationKindType {
    ONE_TIME, RECURRING
}
