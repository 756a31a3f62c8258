/*
 * Holds the name, key and scheme descriptions used for the plugin's default project and its
 * security and permission schemes.
 */
package pl.com.tt.apdc.vacationmanager.utils;

public class VacationManagerConstants {

    public static final String DEFAULT_PROJECT_NAME = "Vacation Manager";
    public static final String DEFAULT_PROJECT_KEY = "VACMAN";
    public static final String SECURITY_SCHEME_DESCRIPTION = "Issue Security Scheme for Vacation Manager plugin";
    public static final String PERMISSION_SCHEME_DESCRIPTION = "Permission Scheme for Vacation Manager plugin";
}
