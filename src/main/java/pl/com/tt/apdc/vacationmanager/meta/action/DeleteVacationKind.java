/*
 * Admin-only action that deletes one vacation kind, chosen by the bound vacationKindId, then
 * detaches its issue type from the configured field config scheme and redirects to the vacation
 * kind list.
 */
package pl.com.tt.apdc.vacationmanager.meta.action;

import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import org.springframework.beans.factory.annotation.Autowired;

import pl.com.tt.apdc.vacationmanager.action.ActionSupport;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.IssueTypesService;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationKindService;

@Scanned
public class DeleteVacationKind extends ActionSupport {

	private final VacationKindService vacationKindService;
	private final IssueTypeManager issueTypeManager;
	private final IssueTypesService issueTypesService;

	/**
	 * Bound from the request; it selects the kind to load and delete.
	 */
	private Integer vacationKindId;

	@Autowired
	public DeleteVacationKind(VacationKindService vacationKindService,
							  @ComponentImport IssueTypeManager issueTypeManager,
							  IssueTypesService issueTypesService) {
		this.vacationKindService = vacationKindService;
		this.issueTypeManager = issueTypeManager;
		this.issueTypesService = issueTypesService;
	}

	@Override
	public boolean hasPermissionsToView() {
		if(isAdmin()) {
			return true;
		}
		return false;
	}

	@Override
	public String doExecute() throws Exception {
		// The model is loaded before the cascade delete so that its issue type id is still at hand
		// afterwards for the scheme cleanup.
		VacationKindModel vacationKind = vacationKindService.getById(vacationKindId);
		vacationKindService.deleteCascade(vacationKind);
		IssueType issueType = issueTypeManager.getIssueType(vacationKind.getIssueTypeId());
		// The issue type may no longer exist, and in that case nothing is removed from the scheme.
		if(issueType!=null) {
			issueTypesService.removeIssueTypeFromScheme(configurationService.getFieldConfigScheme(), issueType);
		}
		return getRedirect("pl.com.tt.apdc.vacationmanager.meta.action.ManageVacationKinds.jspa");
	}

	public Integer getVacationKindId() {
		return vacationKindId;
	}

	public void setVacationKindId(final Integer vacationKindId) {
		this.vacationKindId = vacationKindId;
	}
}
