/*
 * Declares an empty marker interface with no methods.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.service;

public interface InitialDataService {
}
