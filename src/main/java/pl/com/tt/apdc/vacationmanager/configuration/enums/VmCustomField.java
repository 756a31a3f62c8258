/*
 * Enumerates seven custom field roles, each carrying a text key and a configurable flag.
 */
package pl.com.tt.apdc.vacationmanager.configuration.enums;

public enum VmCustomField {
    CHART("vacationmanager.action.configure.map.fields.chart.field"),
    COMMENT("vacationmanager.action.configure.map.fields.comment.field"),
    START_DATE("vacationmanager.action.configure.map.fields.start.date.field"),
    END_DATE("vacationmanager.action.configure.map.fields.end.date.field"),
    SUPERVISOR("vacationmanager.action.configure.map.fields.supervisor.field"),
    COVERER("vacationmanager.action.configure.map.fields.coverage.person.field"),
    USED_VACATION_DAYS("vacationmanager.action.configure.map.fields.used.vacation.days.hidden.field");

    /**
     * The key and flag are not final and have package access, so code in this package can reassign
     * them.
     */
    String i18nKey;
    Boolean configurable;

    /**
     * Sets configurable to true; every constant above uses this constructor, so isConfigurable
     * returns true for all seven.
     */
    VmCustomField(String i18nKey) {
        this.i18nKey = i18nKey;
        this.configurable = true;
    }

    VmCustomField(String i18nKey, Boolean configurable) {
        this.i18nKey = i18nKey;
        this.configurable = configurable;
    }

    public String getI18nKey() {
        return i18nKey;
    }

    public Boolean isConfigurable() {
        return configurable;
    }
}
