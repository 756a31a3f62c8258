/*
 * Admin page that lists all vacation kinds, asks the service per kind whether definitions exist,
 * and shows the issue type configuration errors reported by the validation service. It only reads
 * data.
 */
package pl.com.tt.apdc.vacationmanager.meta.action;

import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;

import java.util.Collection;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

import pl.com.tt.apdc.vacationmanager.action.ActionSupport;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationValidationService;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationKindService;

@Scanned
public class ManageVacationKinds extends ActionSupport {

	private final VacationKindService vacationKindService;
	private final ConfigurationValidationService configurationValidationService;

	@Autowired
	public ManageVacationKinds(VacationKindService vacationKindService,
							   ConfigurationValidationService configurationValidationService) {
		this.vacationKindService = vacationKindService;
		this.configurationValidationService = configurationValidationService;
	}

	@Override
	public boolean hasPermissionsToView() {
		// Besides admin rights, viewing requires a project in the configuration; without one the
		// page is refused.
		if(isAdmin() && configurationService.getProject()!=null) {
			return true;
		}
		return false;
	}

	@Override
	public String doDefault() throws Exception {
		// The superclass default runs first, but its result is discarded, so the page always
		// renders the success view.
		super.doDefault();
		return "success";
	}

	@Override
	protected void doValidation() {
		super.doValidation();
	}

	public List<VacationKindModel> getVacationKinds() {
		return vacationKindService.getAll();
	}

	/**
	 * Called once per listed kind, and each call goes to the service separately.
	 */
	public Boolean hasDefinitions(VacationKindModel vacationKind) {
		return vacationKindService.hasDefinitions(vacationKind);
	}

	public Collection<String> getConfigurationErrors() {
		return configurationValidationService.getIssueTypesConfigurationErrors();
        }
}
