/*
 * Holds the plugin's active configuration in memory and resolves its stored ids to live Jira
 * objects. init copies a persisted ConfigurationDataModel into the fields, the setters change
 * single values, and saveConfiguration packs the fields back into a new model for
 * ConfigurationDataService.save; reset returns every field to its empty state. Ids are kept as
 * plain values, and each object getter such as getProject, getGroup or getCustomField looks them
 * up through the matching Jira manager on every call, so no resolved object is cached. As a Spring
 * singleton component, one instance's state is what both ConfigurationRest and
 * ConfigurationValidationService read.
 */
package pl.com.tt.apdc.vacationmanager.configuration.service;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.config.FieldConfigScheme;
import com.atlassian.jira.issue.fields.config.manager.FieldConfigSchemeManager;
import com.atlassian.jira.issue.fields.layout.field.FieldLayout;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutScheme;
import com.atlassian.jira.issue.fields.screen.FieldScreenScheme;
import com.atlassian.jira.issue.fields.screen.FieldScreenSchemeManager;
import com.atlassian.jira.issue.fields.screen.issuetype.IssueTypeScreenScheme;
import com.atlassian.jira.issue.fields.screen.issuetype.IssueTypeScreenSchemeManager;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.configuration.enums.UserGroup;
import pl.com.tt.apdc.vacationmanager.configuration.enums.VmCustomField;
import pl.com.tt.apdc.vacationmanager.configuration.model.ConfigurationDataModel;
import pl.com.tt.apdc.vacationmanager.utils.CollectionUtils;

@Component
public class ConfigurationService {

	private final ProjectManager projectManager;
	private final CustomFieldManager customFieldManager;
	private final GroupManager groupManager;
	private final FieldConfigSchemeManager fieldConfigSchemeManager;
	private final FieldScreenSchemeManager fieldScreenSchemeManager;
	private final IssueTypeScreenSchemeManager issueTypeScreenSchemeManager;
	private final FieldLayoutManager fieldLayoutManager;
	private final ConfigurationDataService configurationDataService;

	/**
	 * This field is public, so it can be read and written directly as well as through
	 * setConfiguration and isConfigurationDone; init does not touch it, and the constructor and
	 * reset set it to false.
	 */
	public boolean configurationDone;

	/**
	 * These fields hold ids only; the matching getters without the Id suffix resolve them through
	 * the Jira managers on each call.
	 */
	private Long projectId;
	private Long fieldConfigSchemeId;
	private Long fieldScreenSchemeId;
	private Long issueTypeScreenSchemeId;
	private Long fieldLayoutSchemeId;
	private Long fieldLayoutId;
	/**
	 * Group names are keyed by role, and the USERS, SUPERVISORS and HR setters all write here; a
	 * missing key reads back as null.
	 */
	private Map<UserGroup, String> groups;
	/**
	 * Custom field ids are keyed by role; a key that is absent or mapped to null makes
	 * getCustomField return null, which ConfigurationValidationService reports as an error.
	 */
	private Map<VmCustomField, Long> customFields;
	private List<String> documentStatusesApprovedIds;
	private List<String> documentStatusesClosedIds;
	private Integer jobTime;
	private Date jobLastFireTime;
	/**
	 * Stays null until init or reset sets it; reset makes it true.
	 */
	private Boolean showUserPickerWarning;
	/**
	 * Defaults to false before init, and reset restores false.
	 */
	private Boolean automaticSummary = false;
	private String automaticSummaryText;

	private Boolean canHrManageUsers;
	private Boolean canHrManageSupervisors;

	@Autowired
	public ConfigurationService(@ComponentImport ProjectManager projectManager,
	                            @ComponentImport CustomFieldManager customFieldManager,
	                            @ComponentImport GroupManager groupManager,
	                            @ComponentImport FieldConfigSchemeManager fieldConfigSchemeManager,
	                            @ComponentImport FieldScreenSchemeManager fieldScreenSchemeManager,
	                            @ComponentImport IssueTypeScreenSchemeManager issueTypeScreenSchemeManager,
	                            @ComponentImport FieldLayoutManager fieldLayoutManager,
	                            ConfigurationDataService configurationDataService) {
		this.projectManager = projectManager;
		this.customFieldManager = customFieldManager;
		this.groupManager = groupManager;
		this.fieldConfigSchemeManager = fieldConfigSchemeManager;
		this.fieldScreenSchemeManager = fieldScreenSchemeManager;
		this.issueTypeScreenSchemeManager = issueTypeScreenSchemeManager;
		this.fieldLayoutManager = fieldLayoutManager;
		this.configurationDataService = configurationDataService;
		// The maps are created here and afterwards only cleared, never reassigned, so they are
		// never null; every other id stays null until init or a setter runs.
		configurationDone = false;
		this.customFields = new HashMap<>();
		this.groups = new HashMap<>();
	}

	/**
	 * Copies every value of a persisted model into this instance. Map entries are put one by one
	 * rather than the maps being replaced, so any key that init does not set keeps what it held
	 * before; reset clears both maps. Null model values are stored as null, except for the project
	 * id: Long.valueOf throws NumberFormatException when the model's project id string is null or
	 * not numeric, and because that step runs first, no field has been changed when it throws.
	 */
	public void init(ConfigurationDataModel model) {
		// Set project
		setProjectId(Long.valueOf(model.getProjectId()));

		// set group
		setGroupNameUsers(model.getUserGroupId());
		setGroupNameSupervisors(model.getSupervisorGroupId());
		setGroupNameHr(model.getHrGroupId());

		// Set custom fields
		setCfStartDateId(model.getStartDateCustomFieldId());
		setCfEndDateId(model.getEndDateCustomFieldId());
		setCfSupervisorId(model.getSupervisorCustomFieldId());
		setCfCoveragePersonId(model.getCoveragePersonCustomFieldId());
		setCfUsedVacationDaysId(model.getCalculatedDaysCustomFieldId());
		setCfChartId(model.getChartCustomFieldId());
		setCfCommentId(model.getCommentCustomFieldId());

		// Set schemes
		setFieldConfigSchemeId(model.getFieldConfigSchemeId());
		setIssueTypeScreenSchemeId(model.getIssueTypeScreenSchemeId());
		setFieldScreenSchemeId(model.getFieldScreenSchemeId());
		setFieldLayoutId(model.getFieldLayoutId());
		setFieldLayoutSchemeId(model.getFieldLayoutSchemeId());

		// Set automatic summary
		setAutomaticSummary(model.isAutomaticSummary());
		setAutomaticSummaryText(model.getAutomaticSummaryText());

		// Set workflow data
		setDocumentStatusesApprovedIds(model.getDocumentStatusesApprovedIds());
		setDocumentStatusesClosedIds(model.getDocumentStatusesClosedIds());

		// Set HR Group manage permissions
		setCanHrManageUsers(model.getCanHrManageUsers());
		setCanHrManageSupervisors(model.getCanHrManageSupervisors());

		// Set job time
		setJobTime(model.getJobTime());
		setShowUserPickerWarning(model.getShowUserPickerWarning());
	}

	/* *****************************
						PROJECT
	 ******************************/
	public Long getProjectId() {
		return projectId;
	}

	public void setProjectId(Long projectId) {
		this.projectId = projectId;
	}

	/**
	 * Looks the project up twice through getProject, and returns null when getProject gives null.
	 */
	public String getProjectKey() {
		if (getProject() == null) return null;
		else return getProject().getKey();
	}

	/**
	 * The project is resolved on every call; ConfigurationValidationService treats a null result
	 * as a missing project.
	 */
	public Project getProject() {
		return projectManager.getProjectObj(projectId);
	}

	/* *****************************
						GROUPS
	 ******************************/
	public String getGroupName(UserGroup group) {
		return groups.get(group);
	}

	/**
	 * Resolves the stored name through GroupManager each time; the USERS, SUPERVISORS and HR
	 * getters below all go through here and getGroupName.
	 */
	public Group getGroup(UserGroup group) {
		return groupManager.getGroup(getGroupName(group));
	}

	/**
	 * Overwrites any earlier name for the same role, so only one group is held per role.
	 */
	public void setGroupName(UserGroup group, String name) {
		groups.put(group, name);
	}

	public Group getGroupUsers() {
		return getGroup(UserGroup.USERS);
	}

	public String getGroupNameUsers() {
		return getGroupName(UserGroup.USERS);
	}

	public void setGroupNameUsers(String groupNameUsers) {
		setGroupName(UserGroup.USERS, groupNameUsers);
	}

	public Group getGroupSupervisors() {
		return getGroup(UserGroup.SUPERVISORS);
	}

	public String getGroupNameSupervisors() {
		return getGroupName(UserGroup.SUPERVISORS);
	}

	public void setGroupNameSupervisors(String groupNameSupervisors) {
		setGroupName(UserGroup.SUPERVISORS, groupNameSupervisors);
	}

	public Group getGroupHr() {
		return getGroup(UserGroup.HR);
	}

	public String getGroupNameHr() {
		return getGroupName(UserGroup.HR);
	}

	public void setGroupNameHr(String groupNameHr) {
		setGroupName(UserGroup.HR, groupNameHr);
	}

	/* *****************************
						CUSTOM FIELDS
	 ******************************/
	public CustomField getCustomField(VmCustomField field) {
		// Checks the map first, so an unset role gives null without calling CustomFieldManager;
		// for example, after reset getCfChart() returns null because CHART has no entry.
		if (customFields.get(field) != null)
			return customFieldManager.getCustomFieldObject(customFields.get(field));
		return null;
	}

	public Long getCustomFieldId(VmCustomField field) {
		return customFields.get(field);
	}

	/**
	 * Storing null is allowed, and getCustomField treats it the same as no entry.
	 */
	public void setCustomFieldId(VmCustomField field, Long id) {
		customFields.put(field, id);
	}

	public CustomField getCfChart() {
		return getCustomField(VmCustomField.CHART);
	}

	public Long getCfChartId() {
		return getCustomFieldId(VmCustomField.CHART);
	}

	public void setCfChartId(Long cfChartId) {
		setCustomFieldId(VmCustomField.CHART, cfChartId);
	}

	public CustomField getCfComment() {
		return getCustomField(VmCustomField.COMMENT);
	}

	public Long getCfCommentId() {
		return getCustomFieldId(VmCustomField.COMMENT);
	}

	public void setCfCommentId(Long cfCommentId) {
		setCustomFieldId(VmCustomField.COMMENT, cfCommentId);
	}

	public CustomField getCfStartDate() {
		return getCustomField(VmCustomField.START_DATE);
	}

	public Long getCfStartDateId() {
		return getCustomFieldId(VmCustomField.START_DATE);
	}

	public void setCfStartDateId(Long cfStartDateId) {
		setCustomFieldId(VmCustomField.START_DATE, cfStartDateId);
	}

	public CustomField getCfEndDate() {
		return getCustomField(VmCustomField.END_DATE);
	}

	public Long getCfEndDateId() {
		return getCustomFieldId(VmCustomField.END_DATE);
	}

	public void setCfEndDateId(Long cfEndDateId) {
		setCustomFieldId(VmCustomField.END_DATE, cfEndDateId);
	}

	public CustomField getCfSupervisor() {
		return getCustomField(VmCustomField.SUPERVISOR);
	}

	public Long getCfSupervisorId() {
		return getCustomFieldId(VmCustomField.SUPERVISOR);
	}

	public void setCfSupervisorId(Long cfSupervisorId) {
		setCustomFieldId(VmCustomField.SUPERVISOR, cfSupervisorId);
	}

	/**
	 * The coverage person field is stored under the COVERER key.
	 */
	public Long getCfCoveragePersonId() {
		return getCustomFieldId(VmCustomField.COVERER);
	}

	public CustomField getCfCoveragePerson() {
		return getCustomField(VmCustomField.COVERER);
	}

	public void setCfCoveragePersonId(Long cfCoveragePersonId) {
		setCustomFieldId(VmCustomField.COVERER, cfCoveragePersonId);
	}

	/**
	 * Used vacation days map to USED_VACATION_DAYS, which init fills from the model's calculated
	 * days field id.
	 */
	public CustomField getCfUsedVacationDays() {
		return getCustomField(VmCustomField.USED_VACATION_DAYS);
	}

	public Long getCfUsedVacationDaysId() {
		return getCustomFieldId(VmCustomField.USED_VACATION_DAYS);
	}

	public void setCfUsedVacationDaysId(Long cfUsedVacationDaysId) {
		setCustomFieldId(VmCustomField.USED_VACATION_DAYS, cfUsedVacationDaysId);
	}

	/**
	 * Sets the same public configurationDone flag that isConfigurationDone reads.
	 */
	public void setConfiguration(boolean val) {
		this.configurationDone = val;
	}

	public boolean isConfigurationDone() {
		return this.configurationDone;
	}

	/* *****************************
						SCHEMES
	 ******************************/
	public Long getFieldConfigSchemeId() {
		return fieldConfigSchemeId;
	}

	public void setFieldConfigSchemeId(Long fieldConfigSchemeId) {
		this.fieldConfigSchemeId = fieldConfigSchemeId;
	}

	/**
	 * Each scheme getter resolves its stored id through its own Jira manager on every call;
	 * nothing here checks that the result is non-null.
	 */
	public FieldConfigScheme getFieldConfigScheme() {
		return fieldConfigSchemeManager.getFieldConfigScheme(fieldConfigSchemeId);
	}

	public Long getFieldScreenSchemeId() {
		return fieldScreenSchemeId;
	}

	public void setFieldScreenSchemeId(Long fieldScreenSchemeId) {
		this.fieldScreenSchemeId = fieldScreenSchemeId;
	}

	public FieldScreenScheme getFieldScreenScheme() {
		return fieldScreenSchemeManager.getFieldScreenScheme(fieldScreenSchemeId);
	}

	public Long getIssueTypeScreenSchemeId() {
		return issueTypeScreenSchemeId;
	}

	public void setIssueTypeScreenSchemeId(Long issueTypeScreenSchemeId) {
		this.issueTypeScreenSchemeId = issueTypeScreenSchemeId;
	}

	public IssueTypeScreenScheme getIssueTypeScreenScheme() {
		return issueTypeScreenSchemeManager.getIssueTypeScreenScheme(issueTypeScreenSchemeId);
	}

	public Long getFieldLayoutSchemeId() {
		return fieldLayoutSchemeId;
	}

	public FieldLayoutScheme getFieldLayoutScheme() {
		// Unlike the other scheme getters, this one scans all field layout schemes for a matching
		// id, so its cost grows with the number of schemes; when nothing matches, including when
		// the stored id is null, it returns null.
		for(FieldLayoutScheme fl : fieldLayoutManager.getFieldLayoutSchemes()) {
			if(fl.getId().equals(fieldLayoutSchemeId)) {
				return fl;
			}
		}
		return null;
	}

	public void setFieldLayoutSchemeId(Long fieldLayoutSchemeId) {
		this.fieldLayoutSchemeId = fieldLayoutSchemeId;
	}

	public Long getFieldLayoutId() {
		return fieldLayoutId;
	}

	public FieldLayout getFieldLayout() {
		return fieldLayoutManager.getFieldLayout(fieldLayoutId);
	}

	public void setFieldLayoutId(Long fieldLayoutId) {
		this.fieldLayoutId = fieldLayoutId;
	}

	/* *****************************
					AUTOMATIC SUMMARY
	 ******************************/
	public Boolean isAutomaticSummary() {
		// setAutomaticSummary accepts null, in which case this returns null rather than false.
		return automaticSummary;
	}

	public void setAutomaticSummary(Boolean automaticSummary) {
		this.automaticSummary = automaticSummary;
	}

	public String getAutomaticSummaryText() {
		return automaticSummaryText;
	}

	public void setAutomaticSummaryText(String automaticSummaryText) {
		this.automaticSummaryText = automaticSummaryText;
	}


	/* *****************************
						WORKFLOW
	 ******************************/
	public List<String> getDocumentStatusesApprovedIds() {
		return documentStatusesApprovedIds;
	}

	public List<String> getDocumentStatusesClosedIds() {
		return documentStatusesClosedIds;
	}

	public String getDocumentStatusesApprovedIdsString() {
		// Both string forms pass the current list to CollectionUtils.listToString, and that list
		// may be null before init or after reset.
		return CollectionUtils.listToString(documentStatusesApprovedIds);
	}

	public String getDocumentStatusesClosedIdsString() {
		return CollectionUtils.listToString(documentStatusesClosedIds);
	}

	/**
	 * The caller's list reference is stored as given, so later changes to that list show through
	 * the getters.
	 */
	public void setDocumentStatusesApprovedIds(List<String> documentStatusesApprovedIds) {
		this.documentStatusesApprovedIds = documentStatusesApprovedIds;
	}

	public void setDocumentStatusesClosedIds(List<String> documentStatusesClosedIds) {
		this.documentStatusesClosedIds = documentStatusesClosedIds;
	}

	/**
	 * These are the HR permission flags; reset sets both to false rather than null.
	 */
	public Boolean getCanHrManageUsers() {
		return canHrManageUsers;
	}

	public void setCanHrManageUsers(Boolean canHrManageUsers) {
		this.canHrManageUsers = canHrManageUsers;
	}

	public Boolean getCanHrManageSupervisors() {
		return canHrManageSupervisors;
	}

	public void setCanHrManageSupervisors(Boolean canHrManageSupervisors) {
		this.canHrManageSupervisors = canHrManageSupervisors;
	}


	/* *******************************
						JOB TIME
	******************************** */
	public Integer getJobTime() {
		return jobTime;
	}

	public void setJobTime(Integer jobTime) {
		this.jobTime = jobTime;
	}

	/* *******************************
						USER PICKER VACATION WARNING
	******************************** */
	public Boolean getShowUserPickerWarning() {
		return showUserPickerWarning;
	}

	public void setShowUserPickerWarning(Boolean showUserPickerWarning) {
		this.showUserPickerWarning = showUserPickerWarning;
	}

	/* *******************************
						RESET
	******************************** */
	public void reset() {
		// Returns every field to its empty state: ids and lists to null, maps emptied, and flags
		// to false, except showUserPickerWarning, which becomes true. The maps are cleared rather
		// than replaced, so they stay non-null.
		projectId = null;
		fieldConfigSchemeId = null;
		fieldScreenSchemeId = null;
		issueTypeScreenSchemeId = null;
		fieldLayoutSchemeId = null;
		fieldLayoutId = null;
		groups.clear();
		customFields.clear();
		documentStatusesApprovedIds = null;
		documentStatusesClosedIds = null;
		jobTime = null;
		jobLastFireTime = null;
		// The constructor leaves this flag null, but reset sets it to true, so after reset the
		// REST bean reports true.
		showUserPickerWarning = true;
		automaticSummary = false;
		automaticSummaryText = null;
		canHrManageUsers = false;
		canHrManageSupervisors = false;
		configurationDone = false;
	}
	/* *******************************
						SAVE
	********************************* */
	public void saveConfiguration() {
		// The arguments are positional, so their order must follow the ConfigurationDataModel
		// constructor. Many neighbouring arguments share a type (Long field ids, String group
		// names, the two HR Booleans), so swapping a pair would still compile but store values
		// under the wrong setting.
		ConfigurationDataModel configuration = new ConfigurationDataModel(
				String.valueOf(getProjectId()),
				getCfStartDateId(),
				getCfEndDateId(),
				getCfUsedVacationDaysId(),
				getCfSupervisorId(),
				getCfCoveragePersonId(),
				getGroupNameHr(),
				getGroupNameSupervisors(),
				getGroupNameUsers(),
				getCfChartId(),
				getCfCommentId(),
				getFieldConfigSchemeId(),
				getIssueTypeScreenSchemeId(),
				getFieldScreenSchemeId(),
				getFieldLayoutId(),
				getFieldLayoutSchemeId(),
				isAutomaticSummary(),
				getAutomaticSummaryText(),
				getCanHrManageUsers(),
				getCanHrManageSupervisors(),
				getDocumentStatusesApprovedIds(),
				getDocumentStatusesClosedIds(),
				getJobTime(),
				jobLastFireTime == null ? jobLastFireTime : new Date(),
				getShowUserPickerWarning());
		// Hands the new model to save; this class never calls the update methods of
		// ConfigurationDataService.
		configurationDataService.save(configuration);
	}

}
