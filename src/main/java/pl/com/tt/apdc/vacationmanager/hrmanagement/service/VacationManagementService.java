/*
 * Serves the HR side of vacation management: it turns id strings into Jira users, collects the
 * issues linked to vacation instances through their documents, classifies an instance against
 * today, and groups a user's instances by vacation kind. It also writes edits to instances and
 * definitions. Every collaborator arrives through the constructor and can be swapped later through
 * the setters at the end, so each method uses whatever service the field holds at call time.
 * Rejected edits surface as RestException with a localized message and an HTTP status.
 */
package pl.com.tt.apdc.vacationmanager.hrmanagement.service;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.exception.rest.RestException;
import pl.com.tt.apdc.vacationmanager.hrmanagement.rest.bean.VacationKindInstancesBean;
import pl.com.tt.apdc.vacationmanager.meta.bean.VacationKindBean;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.VacationKindType;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationKindService;
import pl.com.tt.apdc.vacationmanager.uservacation.UserVacationManager;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.UserVacationDefinitionBean;
import pl.com.tt.apdc.vacationmanager.uservacation.bean.UserVacationInstanceBean;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationDefinitionModel;
import pl.com.tt.apdc.vacationmanager.uservacation.model.UserVacationInstanceModel;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationDefinitionService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationInstanceService;
import pl.com.tt.apdc.vacationmanager.uservacation.service.UserVacationService;
import pl.com.tt.apdc.vacationmanager.utils.DateConverter;
import pl.com.tt.apdc.vacationmanager.vacationdocument.model.VacationDocumentModel;
import pl.com.tt.apdc.vacationmanager.vacationdocument.service.VacationDocumentService;

/**
 * This class contains methods that operates on HR system:
 * user vacation definitions, instances and related documents.
 */
@Component
public class VacationManagementService {


	/**
	 * None of these fields is final, because the setters below can replace each collaborator after
	 * construction.
	 */
	private UserManager userManager;
	private UserVacationService userVacationService;
	private VacationKindService vacationKindService;
	private UserVacationManager userVacationManager;
	private UserVacationDefinitionService userVacationDefinitionService;
	private UserVacationInstanceService userVacationInstanceService;
	private VacationDocumentService vacationDocumentService;
	/**
	 * Used only to localize the messages carried by the RestExceptions thrown from the update
	 * methods.
	 */
	private I18nHelper i18n;


	@Autowired
	public VacationManagementService(
			@ComponentImport final UserManager userManager,
			@ComponentImport final I18nHelper i18n,
			UserVacationService userVacationService,
			VacationKindService vacationKindService,
			UserVacationManager userVacationManager,
			UserVacationDefinitionService definitionService,
			UserVacationInstanceService userVacationInstanceService,
			VacationDocumentService vacationDocumentService){
		this.userManager = userManager;
		this.userVacationService = userVacationService;
		this.vacationKindService = vacationKindService;
		this.userVacationManager = userVacationManager;
		this.userVacationDefinitionService = definitionService;
		this.userVacationInstanceService = userVacationInstanceService;
		this.vacationDocumentService = vacationDocumentService;
		this.i18n = i18n;
	}

	/**
	 * Splits on ';' and parses each piece with Long.valueOf. An id that matches no user is skipped
	 * silently, so "10;20" with no user 20 yields one user. A non-numeric or empty piece throws
	 * NumberFormatException, so "10;;20" throws, and so does an empty string, because splitting it
	 * gives one empty piece.
	 */
	public List<ApplicationUser> getUsersFromSemicolonDividedString(String userIds){
		List<ApplicationUser> usersToEditList = new LinkedList<>();
		for(String userId : userIds.split(";")){
			Optional<ApplicationUser> user = userManager.getUserById(Long.valueOf(userId));
			if(user.isPresent()){
				usersToEditList.add(user.get());
			}
		}
		return usersToEditList;
	}


	/**
	 * Flattens the issues of every document of every instance, in instance order and then document
	 * order. Nothing is deduplicated, so an issue reached through two documents appears twice.
	 */
	public List<Issue> getIsuesInInstances(List<UserVacationInstanceModel> instanceModels){
		List<Issue> issuesForInst = new LinkedList<>();
		for(UserVacationInstanceModel inst : instanceModels){
			List<VacationDocumentModel> documents =
					vacationDocumentService.getByVacationInstance(inst);
			for (VacationDocumentModel doc : documents){
				issuesForInst.add(doc.getIssue());
			}
		}
		return issuesForInst;
	}



	/**
	 * Returns 0 for current, -1 for past, 1 for future, checked in that order. Because the current
	 * branch runs first, a period that starts or ends today counts as current: with start
	 * yesterday and end today, the result is 0, not -1. Null is returned only when the start is
	 * after today and the end is before today, which means an end date earlier than the start
	 * date.
	 */
	public Integer isCurrentInstance(UserVacationInstanceModel instance){
		LocalDate today = LocalDate.now();
		if(DateConverter.toLocalDate(instance.getPeriodStartDate()).compareTo(today) <= 0 &&
				DateConverter.toLocalDate(instance.getPeriodEndDate()).compareTo(today) >= 0){
			// instance is "current"
			return 0;
		} else if(DateConverter.toLocalDate(instance.getPeriodStartDate()).compareTo(today) <= 0 &&
				DateConverter.toLocalDate(instance.getPeriodEndDate()).compareTo(today) <= 0){
			// instance is "past"
			return -1;
		} else if(DateConverter.toLocalDate(instance.getPeriodStartDate()).compareTo(today) >= 0 &&
				DateConverter.toLocalDate(instance.getPeriodEndDate()).compareTo(today) >= 0){
			// instance is "future"
			return 1;
		}
		return null;
	}

	/**
	 * Builds one bean per vacation kind from vacationKindService.getAll(), keyed by the kind's id.
	 * A kind with no instances between start and end still gets an entry, with no instances added.
	 * If two kinds share an id, the later one replaces the earlier in the map.
	 */
	public Map<Integer, VacationKindInstancesBean> getInstancesBeanList(ApplicationUser user,
																		LocalDate start,
																		LocalDate end){
 		Map<Integer, VacationKindInstancesBean> vacationKindInstances = new HashMap<>();
		List<VacationKindModel> vacationKinds = vacationKindService.getAll();
		vacationKinds
				.stream()
				.map(vacationKind -> {
					VacationKindInstancesBean vacationKindInstancesBean =
							new VacationKindInstancesBean(new VacationKindBean(vacationKind));
					// The date filtering between start and end is left entirely to the instance
					// service; each instance is wrapped in a bean that takes the document service.
					List<UserVacationInstanceModel> instances = userVacationInstanceService
							.getInstances(user, vacationKind, start, end);
					instances.forEach(
							userVacationInstance -> vacationKindInstancesBean
									.addInstance(new UserVacationInstanceBean(
											userVacationInstance, vacationDocumentService)));
					return vacationKindInstancesBean;
				})
				.forEach(vacationKindInstancesBean -> {
					vacationKindInstances.put(vacationKindInstancesBean.getVacationKind().getId(),
							vacationKindInstancesBean);
				});
		return vacationKindInstances;
	}

	/**
	 * Only the entitled days come from the bean. The stored period dates, carry-over days, used
	 * days and id are copied from the model, so any dates sent in the bean are ignored for
	 * recurring instances.
	 */
	public void updateRecurringInstance(UserVacationInstanceBean userVacationInstanceBean,
										UserVacationInstanceModel instanceModel){
		userVacationInstanceService.update(new UserVacationInstanceModel.UserVacationInstanceModelBuilder()
				.setPeriodStartDate(instanceModel.getPeriodStartDate())
				.setPeriodEndDate(instanceModel.getPeriodEndDate())
				.setEntitledDays(userVacationInstanceBean.getEntitledDays())
				.setCarryOverDays(instanceModel.getCarryOverDays())
				.setUsedDays(instanceModel.getUsedDays())
				.setId(instanceModel.getId())
				.build());
	}

	/**
	 * Unlike the recurring case, the period dates come from the bean, but only after
	 * isNewDatesValid accepts them against the stored model. A rejected range throws RestException
	 * with CONFLICT and leaves the instance unchanged. Carry-over days, used days and id are
	 * always kept from the model.
	 */
	public void updateOneTimeInstance(UserVacationInstanceBean userVacationInstanceBean,
									  UserVacationInstanceModel instanceModel) throws RestException {
		if (userVacationInstanceService.isNewDatesValid(instanceModel, DateConverter
				.toLocalDate(userVacationInstanceBean.getStartDate()), DateConverter
				.toLocalDate(userVacationInstanceBean.getEndDate()))){
			userVacationInstanceService.update(new UserVacationInstanceModel
					.UserVacationInstanceModelBuilder()
					.setPeriodStartDate(userVacationInstanceBean.getStartDate())
					.setPeriodEndDate(userVacationInstanceBean.getEndDate())
					.setEntitledDays(userVacationInstanceBean.getEntitledDays())
					.setCarryOverDays(instanceModel.getCarryOverDays())
					.setUsedDays(instanceModel.getUsedDays())
					.setId(instanceModel.getId())
					.build());
		} else {
			throw new RestException(
					i18n.getText("vacationmanager.rest.error.dates.out.scope"),
					Response.Status.CONFLICT);
		}
	}

	public UserVacationDefinitionBean updateDefinition(
			UserVacationDefinitionBean userVacationDefinitionBean
	) throws RestException{
		UserVacationDefinitionModel definitionModel;
		// A NullPointerException raised by the lookup is reported as a BAD_REQUEST with the
		// invalid-id message, instead of escaping as a server error.
		try{
			definitionModel = userVacationDefinitionService.getById(userVacationDefinitionBean.getId());
		} catch (NullPointerException e){
			throw new RestException(
					i18n.getText("vacationmanager.rest.error.invalid.definition.id"),
					Response.Status.BAD_REQUEST);
		}
		// The update goes ahead only when the definition exists, its kind is RECURRING, and the
		// bean's user key equals the stored one. Any other case is a BAD_REQUEST, so this method
		// cannot move a definition to another user or edit a one-time kind.
		if (definitionModel != null &&
				definitionModel.getVacationKindModel().getVacationKindType() == VacationKindType.RECURRING &&
				userVacationDefinitionBean.getUserKey().equals(definitionModel.getUserKey())){
			// Only the day limit comes from the bean. The id, start date, valid-through date, user
			// key and vacation kind are copied from the stored model, and the returned bean is
			// built from what the service's update returns.
			definitionModel = userVacationDefinitionService.update(
					new UserVacationDefinitionModel.UserVacationDefinitionModelBuilder()
							.setId(definitionModel.getId())
							.startDate(definitionModel.getStartDate())
							.validThrough(definitionModel.getValidThrough())
							.userKey(definitionModel.getUserKey())
							.vacationKindModel(definitionModel.getVacationKindModel())
							.dayLimit(userVacationDefinitionBean.getDayLimit())
							.build()
			);
		} else {
			throw new RestException(
					i18n.getText("vacationmanager.rest.error.invalid.definition.model"),
					Response.Status.BAD_REQUEST);
		}
		return new UserVacationDefinitionBean(definitionModel);
	}

	/**
	 * These accessors expose the injected collaborators. A setter replaces a field for every later
	 * call on this instance, including calls from other users of the same component.
	 */
	public UserVacationService getUserVacationService() {
		return userVacationService;
	}

	public void setUserVacationService(UserVacationService userVacationService) {
		this.userVacationService = userVacationService;
	}

	public VacationKindService getVacationKindService() {
		return vacationKindService;
	}

	public void setVacationKindService(VacationKindService vacationKindService) {
		this.vacationKindService = vacationKindService;
	}

	public UserManager getUserManager() {
		return userManager;
	}

	public void setUserManager(UserManager userManager) {
		this.userManager = userManager;
	}

	public UserVacationManager getUserVacationManager() {
		return userVacationManager;
	}

	public void setUserVacationManager(
			UserVacationManager userVacationManager) {
		this.userVacationManager = userVacationManager;
	}

	public UserVacationDefinitionService getUserVacationDefinitionService() {
		return userVacationDefinitionService;
	}

	public void setUserVacationDefinitionService(
			UserVacationDefinitionService userVacationDefinitionService) {
		this.userVacationDefinitionService = userVacationDefinitionService;
	}

	public UserVacationInstanceService getUserVacationInstanceService() {
		return userVacationInstanceService;
	}

	public void setUserVacationInstanceService(
			UserVacationInstanceService userVacationInstanceService) {
		this.userVacationInstanceService = userVacationInstanceService;
	}

	public VacationDocumentService getVacationDocumentService() {
		return vacationDocumentService;
	}

	public void setVacationDocumentService(
			VacationDocumentService vacationDocumentService) {
		this.vacationDocumentService = vacationDocumentService;
	}
}
