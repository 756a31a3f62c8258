/*
 * Enumerates four user groups, each carrying a text key and a configurable flag; ADMIN alone is
 * built with false, so isConfigurable returns true for USERS, SUPERVISORS and HR.
 */
package pl.com.tt.apdc.vacationmanager.configuration.enums;

public enum UserGroup {
    USERS("vacationmanager.text.user.group"),
    SUPERVISORS("vacationmanager.text.supervisors.group"),
    HR("vacationmanager.text.hr.group"),
    ADMIN("vacationmanager.text.admin.group", false);

    String i18nKey;
    Boolean configurable;

    UserGroup(String i18nKey) {
        this.i18nKey = i18nKey;
        this.configurable = true;
    }

    UserGroup(String i18nKey, Boolean configurable) {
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
