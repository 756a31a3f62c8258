/*
 * Backs the wizard's final page and exposes the first stored vacation kind, which the
 * configuration step creates, to that page.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.action;

import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;

import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationKindService;

@Scanned
public class InitVacationManagerData_DoneStep extends InitVacationManagerDataFormSupport {

    private VacationKindService vacationKindService;

    public InitVacationManagerData_DoneStep(
            final VacationKindService vacationKindService){

        this.vacationKindService = vacationKindService;
    }

    public VacationKindModel getFirstVacationKind(){

        // This takes element 0, so at least one vacation kind must already have been created by
        // the configuration step.
        return vacationKindService.getAll().get(0);
    }

}
