/*
 * Creates a Jira project and attaches a vacation-manager configuration to it: custom fields with a
 * field layout, a workflow, an issue type scheme, a screen scheme, a permission scheme, a
 * notification scheme and an issue security scheme. Each create method hands a definition object
 * to one injected service, which builds the scheme or item; most of them then ask the same service
 * to assign the result to the given project. getBuildedPermissionGrantList and
 * getBuildedNotificationEntitesList only build fixed lists, which callers can place into the
 * permission and notification definitions before those schemes are created. Apart from the
 * injected services, the only state is the project field, which createProject sets. The project
 * has to exist before any step that takes a Project argument.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup;

import com.atlassian.jira.bc.project.ProjectCreationData;
import com.atlassian.jira.bc.project.ProjectService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.config.FieldConfigScheme;
import com.atlassian.jira.issue.fields.layout.field.FieldLayout;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutScheme;
import com.atlassian.jira.issue.fields.screen.issuetype.IssueTypeScreenScheme;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.permission.JiraPermissionHolderType;
import com.atlassian.jira.permission.PermissionGrantInput;
import com.atlassian.jira.permission.PermissionHolderType;
import com.atlassian.jira.permission.PermissionScheme;
import com.atlassian.jira.permission.data.CustomPermissionHolderType;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.project.type.ProjectTypeKey;
import com.atlassian.jira.scheme.Scheme;
import com.atlassian.jira.scheme.SchemeEntity;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.UserFilterManager;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.workflow.WorkflowManager;
import com.atlassian.jira.workflow.WorkflowSchemeManager;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;
import pl.com.tt.apdc.vacationmanager.initialsetup.exception.ProjectCreateException;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.CustomFieldService;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.IssueSecurityService;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.IssueTypesService;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.NotificationService;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.PermissionService;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.ScreenService;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.WorkflowService;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.definitions.CustomFieldsDefinition;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.definitions.IssueSecurityDefinition;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.definitions.IssueTypeDefinition;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.definitions.NotificationDefinition;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.definitions.PermissionDefinition;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.definitions.WorkflowDefinition;

/**
 * As a Spring component this is shared by default, so the project field holds whichever project
 * the last successful createProject call made, for every caller.
 */
@Component
public class CreateVacationManagerConfiguration {

    /**
     * Used only in createProject, to record validation errors before the exception is thrown.
     */
    private final Logger logger = Logger.getLogger(CreateVacationManagerConfiguration.class);

    private final ProjectManager projectManager;
    private final UserManager userManager;
    private final ProjectService projectService;
    /**
     * The plugin's own setup services; each create method below passes its definition to one of
     * these.
     */
    private final WorkflowService workflowService;
    private final CustomFieldService customFieldService;
    private final ScreenService screenService;
    private final PermissionService permissionService;
    private final NotificationService notificationService;
    private final IssueTypesService issueTypesService;
    private final IssueSecurityService issueSecurityService;
    private final ConfigurationService configurationService;

    /**
     * Written only by createProject; every other method takes its project as a parameter instead
     * of reading this field.
     */
    private Project project;

    @Autowired
    public CreateVacationManagerConfiguration(@ComponentImport ProjectManager projectManager,
                                              @ComponentImport UserManager userManager,
                                              @ComponentImport ProjectService projectService,
                                              @ComponentImport WorkflowManager workflowManager,
                                              @ComponentImport WorkflowSchemeManager workflowSchemeManger,
                                              WorkflowService workflowService,
                                              CustomFieldService customFieldService,
                                              ScreenService screenService,
                                              CustomFieldManager customFieldManager,
                                              PermissionService permissionService,
                                              NotificationService notificationService,
                                              IssueSecurityService issueSecurityScheme,
                                              IssueTypesService issueTypesService,
                                              @ComponentImport ConstantsManager constantsManager,
                                              IssueSecurityService issueSecurityService,
                                              @ComponentImport UserFilterManager userFilterManager,
                                              ConfigurationService configurationService
    ) {

        this.projectManager = projectManager;
        this.userManager = userManager;
        this.projectService = projectService;
        this.workflowService = workflowService;
        this.customFieldService = customFieldService;
        this.screenService = screenService;
        this.permissionService = permissionService;
        this.notificationService = notificationService;
        this.issueTypesService = issueTypesService;
        this.issueSecurityService = issueSecurityService;
        this.configurationService = configurationService;
    }

    /**
     * Create Vacation Manager Project
     *
     * @param user               user name
     * @param projectName        vacation manager project name
     * @param projectDescription vacation manager project description
     * @param projectKey         vacation manager project key
     * @param projectTypeKey     vacation manager project type key
     * @return project
     * @throws ProjectCreateException if project cannot be created for some reason
     */
    public Project createProject(String user, String projectName, String projectDescription, String projectKey, String projectTypeKey)
            throws ProjectCreateException {

        // The named user becomes the project lead, while validation and creation below run as the
        // currently logged-in user, so the caller's own rights decide whether the project may be
        // created.
        ApplicationUser au = userManager.getUserByName(user);

        ProjectCreationData.Builder pcdBuilder = new ProjectCreationData.Builder();
        // The type key string is wrapped without any check here; whether it names a valid project
        // type is left to validateCreateProject.
        pcdBuilder.withLead(au)
                .withName(projectName)
                .withKey(projectKey)
                .withDescription(projectDescription)
                .withType(new ProjectTypeKey(projectTypeKey));

        ProjectCreationData data = pcdBuilder.build();

        // Validation runs before anything is persisted, so a rejected key, name, lead or type
        // leaves Jira unchanged.
        ProjectService.CreateProjectValidationResult result = projectService.validateCreateProject(ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser(), data);

        // On failure, the general error messages are logged as one line, each field error is
        // logged on its own line, and only the field error values go into the exception.
        if (!result.isValid()) {
            ErrorCollection errorCollection = result.getErrorCollection();

            logger.warn("Project cannot be created due to errors:" + errorCollection.getErrorMessages().toString());
            for (String error : errorCollection.getErrors().values()) {
                logger.warn(error);
            }

            throw new ProjectCreateException(errorCollection.getErrors().values());
        }

        // The same creation data that passed validation is used here; the new project is stored in
        // the field and returned.
        project = projectManager.createProject(ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser(), data);

        return project;
    }

    /**
     * Method is using CustomFieldsDefinition configuration. To make method more generic
     * there aren't any default configuration.
     *
     * @param p, project object to assign configuration
     * @param customFieldsDefinition configuration definition
     */
    public CustomFieldsDefinition.CustomFieldsDefinitionResult createCustomFieldConfiguration(Project p, CustomFieldsDefinition customFieldsDefinition) {

        // Maps each definition's custom field name to the field just created. Later steps look
        // fields up here by name, and the map is returned in the result. If two definitions share
        // a name, the later field replaces the earlier one.
        Map<String, CustomField> cfs = new HashMap<>();

        // Get list of customFields from customFieldsDefinition, iterate through all of them and add them to JIRA.
        // Add newly created custom field to map (cfs)
        for (CustomFieldsDefinition.CustomFieldDefinition cf : customFieldsDefinition.getCustomFieldDefinitionList()) {

            // Each field is created against the project's key, with the definition's type passed
            // by name together with its searcher.
            CustomField field = customFieldService
                    .createCustomField(cf.getCustomFieldName(), cf.getCustomFieldDescription(), p.getKey(), cf.getCustomFieldType().getName(), cf.getCustomFieldSearcher());

            cfs.put(cf.getCustomFieldName(), field);

            // Do we need to add some filter to picker?
            if (cf.getFieldFilter() != null) {
                // The field id comes from a fresh lookup by name rather than from the field object
                // just created, so the name has to lead back to that field for the filter to land
                // on it.
                customFieldService.addFilterToUserPickerField(cf.getFieldFilter(), customFieldService.getCustomFieldByName(cf.getCustomFieldName()).getIdAsLong());
            }
        }

        // Add FieldLayoutScheme(fls)
        FieldLayoutScheme fls = customFieldService.createFieldLayoutScheme(customFieldsDefinition.getCustomFieldLayoutSchemeName(), customFieldsDefinition.getCustomFieldLayoutSchemeDescription());
        // Add field layout configuration (flc)
        FieldLayout flc = customFieldService.createFieldLayoutConfig(customFieldsDefinition.getCustomFieldLayoutName(), customFieldsDefinition.getCustomFieldLayoutDescription());
        // Assign flc to fls
        customFieldService.assignFieldLayoutConfigToScheme(fls, flc.getId());

        // Modify built in fields (created by default). Set if given field is required and if should be visible on view/edit screen.
        // Fields not present in the definition are set as not required.
        for (FieldLayoutItem fli : flc.getFieldLayoutItems()) {

            // Records whether this layout item matched any field definition. For example, if the
            // definitions list only "duedate" as hidden, the duedate item takes both flags from
            // its definition, while an unlisted item such as "environment" is only made not
            // required and keeps its visibility.
            boolean modified = false;

            // For every layout item, every field definition is scanned, so the work grows with
            // items times definitions.
            for (CustomFieldsDefinition.FieldDefinition fd : customFieldsDefinition.getFieldDefinitionList()) {

                // compareTo equal to 0 means an exact match of the item's field id with the
                // definition's name, so field definitions must use field ids, not display names. A
                // null definition name would throw NullPointerException here.
                if (fli.getOrderableField().getId().compareTo(fd.getFieldName()) == 0) {
                    // The item is fetched again from the layout by the definition's name. Because
                    // that name equals the item's id, it is the same field. The definition's
                    // hidden flag is passed straight to the visibility setter.
                    customFieldService.setFieldLayoutItemVisibility(flc.getFieldLayoutItem(fd.getFieldName()), flc, fd.isHidden());
                    customFieldService.setFieldLayoutItemRequired(flc.getFieldLayoutItem(fd.getFieldName()), flc, fd.isRequired());
                    modified = true;
                    // The first matching definition wins; a later definition for the same field id
                    // is never applied.
                    break;
                }

            }

            // Unmatched items include the new custom fields if the layout already contains them,
            // so they are first made not required here and then raised again in the loop below
            // when their definition asks.
            if (!modified) {
                // field not in definition, mark as not required.
                customFieldService.setFieldLayoutItemRequired(fli, flc, false);
            }

        }

        // Modify custom fields configuration from definition
        // On that step there is an assumption that all new created custom fields has been placed inside flc
        for (CustomFieldsDefinition.CustomFieldDefinition cf : customFieldsDefinition.getCustomFieldDefinitionList()) {

            // Looks the field up by definition name in the map built above. With duplicate names,
            // both definitions resolve to the field created last.
            CustomField field = cfs.get(cf.getCustomFieldName());

            // This loop only switches flags on. A definition with hidden or required set to false
            // leaves the item as the earlier loop left it. For example, a required custom field
            // set to not required above becomes required again here.
            if (cf.isHidden())
                customFieldService.setFieldLayoutItemVisibility(flc.getFieldLayoutItem(field.getId()), flc, true);
            // Uses the custom field's id as the layout key, which is the same id string that
            // getScreenFieldConfiguration puts on screens.
            if (cf.isRequired())
                customFieldService.setFieldLayoutItemRequired(flc.getFieldLayoutItem(field.getId()), flc, true);

        }

        // The fixed settings from getFieldConfiguration are applied last, so they override the
        // definitions. For example, priority ends up hidden even if a field definition says it is
        // visible.
        for (FieldScreenElement field : getFieldConfiguration()) {

            // Only true values take effect. Priority's required false is never applied, so its
            // required state stays as the field definitions set it.
            if (field.isHidden())
                customFieldService.setFieldLayoutItemVisibility(flc.getFieldLayoutItem(field.getName()), flc, true);
            // isRequired returns a Boolean that is unboxed here; an element built with null would
            // throw NullPointerException.
            if (field.isRequired())
                customFieldService.setFieldLayoutItemRequired(flc.getFieldLayoutItem(field.getName()), flc, true);

        }

        // Add scheme to project.
        customFieldService.assignFieldLayoutSchemeToProject(p, fls.getId());

        // The result is an inner class of the definition, so it is created through that definition
        // instance and holds the created fields, the scheme and the layout together.
        return customFieldsDefinition.new CustomFieldsDefinitionResult(cfs, fls, flc);
    }

    /*
     * TODO: implement all default issue fields, whose should be in befor mentioned fls (fieldLayoutScheme)
     */
    private List<FieldScreenElement> getFieldConfiguration() {

        // A new list is built on each call, so callers cannot change the settings that later calls
        // apply.
        List<FieldScreenElement> fieldList = new LinkedList<>();

        // Arguments are name, hidden, required: priority is hidden and not marked required.
        fieldList.add(new FieldScreenElement("priority", true, false));

        return fieldList;
    }

    /**
     * Create workflow configuration. Arguments:
     *
     * @param p,                  project where step should be completed
     * @param user,               user to authorise
     * @param workflowDefinition, definition of workflow
     */
    public WorkflowDefinition.WorkflowDefinitionResult createWorkflowConfiguration(Project p, String user, WorkflowDefinition workflowDefinition) {

        // The user is resolved by name and passed to the workflow builder; the project itself is
        // not passed to the builder.
        ApplicationUser au = userManager.getUserByName(user);

        // Create workflow
        WorkflowDefinition.WorkflowDefinitionResult result =
                workflowService.createFromBuilder(au, workflowDefinition);

        // add to project
        workflowService.addSchemeToProject(p, workflowService.getWorkflowScheme(result.getAssignableWorkflowScheme().getId()));

        // The scheme attached to the project is looked up again by the id of the result's
        // assignable workflow scheme. The builder result is then returned unchanged.
        return result;
    }

    /**
     * Create new Issue Type.
     *
     * @param name,        name of new Issue Type
     * @param description, description of new Issue Type
     * @param avatarId,    avatar id.
     * @return IssueType
     * @throws IllegalStateException if issue type cannot be created
     */
    public IssueType createIssueType(String name, String description, Long avatarId) throws IllegalStateException {
        // Only creates the issue type; no project is involved, so it reaches a project only
        // through an issue type scheme such as the one createIssueTypeConfiguration builds.
        return issueTypesService.createNewIssueType(name, description, avatarId);
    }

    /**
     * Create issue type scheme from definition and assign it to project.
     *
     * @param p,                  project where step should be completed
     * @param issueTypeDefinition, definition of issue type
     * @return FieldConfigScheme
     */
    public FieldConfigScheme createIssueTypeConfiguration(Project p, IssueTypeDefinition issueTypeDefinition) {

        // The scheme is built from the definition's name, description and issue type ids. The ids
        // can be those of types returned by createIssueType.
        FieldConfigScheme fcs = issueTypesService.createIssueTypeScheme(issueTypeDefinition.getIssueTypeSchemeName(), issueTypeDefinition.getIssueTypeSchemeDescription(), issueTypeDefinition.getIssueTypeIds());
        // Assigning the scheme limits the project to the issue types listed in it.
        issueTypesService.assignIssueTypeSchemeToProject(p, fcs);

        return fcs;
    }

    /**
     * This method return list with all mandatory fields to be set on screen.
     *
     * @param customFields list of custom fields that should be on screen.
     * @return list of fields.
     */
    public List<String> getScreenFieldConfiguration(List<CustomField> customFields) {

        // The four system field ids always come first in this order, followed by the custom fields
        // in list order. An empty list yields just these four.
        List<String> fieldList = new LinkedList<>();

        fieldList.add("issuetype");
        fieldList.add("summary");
        fieldList.add("reporter");
        fieldList.add("security");

        // getId returns the custom field's string id, the same key that
        // createCustomFieldConfiguration uses for its layout items, so both steps refer to fields
        // the same way.
        for (CustomField cf : customFields) {
            fieldList.add(cf.getId());
        }

        return fieldList;
    }

    /**
     * Assign screen scheme to project.
     *
     * @param p,                   project where step should be completed
     * @param issueTypeScreenScheme generated screen scheme.
     */
    public void createScreenSchemeConfiguration(Project p, IssueTypeScreenScheme issueTypeScreenScheme) {
        // Only assigns the scheme; the screens and screen scheme must already have been built
        // elsewhere, for example from the list returned by getScreenFieldConfiguration.
        screenService.assignSchemeToProject(p, issueTypeScreenScheme);
    }

    /**
     * This method create and return list of permission grants.
     * Grants are given mostly to Supervisor, HR and Users groups.
     *
     * @return permission grant input list
     */
    public List<PermissionGrantInput> getBuildedPermissionGrantList() {
        // Produces 21 grants in a new list on each call. Group names are read from
        // configurationService now, so the grants reflect the group names configured when this
        // runs.
        List<PermissionGrantInput> permissionsList = new ArrayList<>();
        // Built once with the "applicationRole" holder type and a null parameter, then reused for
        // three grants below.
        PermissionHolderType anyLoggedUserPermission = CustomPermissionHolderType.permissionHolderType("applicationRole", null);

        // Grants take three shapes: a holder type with a parameter (project role id, group name),
        // a custom holder, or a holder type with no parameter at all (REPORTER, ASSIGNEE).
        permissionsList.add(permissionService.createPermissionGrantInput(JiraPermissionHolderType.PROJECT_ROLE, "10002", "BROWSE_PROJECTS"));
        permissionsList.add(permissionService.createPermissionGrantInput(JiraPermissionHolderType.GROUP, configurationService.getGroupNameUsers(), "BROWSE_PROJECTS"));
        permissionsList.add(permissionService.createPermissionGrantInput(JiraPermissionHolderType.GROUP, configurationService.getGroupNameSupervisors(), "BROWSE_PROJECTS"));
        permissionsList.add(permissionService.createPermissionGrantInput(JiraPermissionHolderType.GROUP, configurationService.getGroupNameHr(), "BROWSE_PROJECTS"));
        permissionsList.add(permissionService.createPermissionGrantInput(anyLoggedUserPermission, "VIEW_READONLY_WORKFLOW"));
        permissionsList.add(permissionService.createPermissionGrantInput(anyLoggedUserPermission, "VIEW_VOTERS_AND_WATCHERS"));
        permissionsList.add(permissionService.createPermissionGrantInput(anyLoggedUserPermission, "ASSIGNABLE_USER"));
        permissionsList.add(permissionService.createPermissionGrantInput(JiraPermissionHolderType.PROJECT_ROLE, "10002", "ADMINISTER_PROJECTS"));
        // The ANYONE holder takes a null parameter; ASSIGNABLE_USER is also granted to the custom
        // holder and the supervisors group.
        permissionsList.add(permissionService.createPermissionGrantInput(JiraPermissionHolderType.ANYONE, null, "ASSIGNABLE_USER"));
        permissionsList.add(permissionService.createPermissionGrantInput(JiraPermissionHolderType.GROUP, configurationService.getGroupNameSupervisors(), "ASSIGNABLE_USER"));
        permissionsList.add(permissionService.createPermissionGrantInput(JiraPermissionHolderType.GROUP, configurationService.getGroupNameUsers(), "CREATE_ISSUES"));
        // The two-argument overload is used for holder types that carry no parameter.
        permissionsList.add(permissionService.createPermissionGrantInput(JiraPermissionHolderType.REPORTER, "EDIT_ISSUES"));
        permissionsList.add(permissionService.createPermissionGrantInput(JiraPermissionHolderType.GROUP, configurationService.getGroupNameHr(), "EDIT_ISSUES"));
        permissionsList.add(permissionService.createPermissionGrantInput(JiraPermissionHolderType.REPORTER, "TRANSITION_ISSUES"));
        permissionsList.add(permissionService.createPermissionGrantInput(JiraPermissionHolderType.ASSIGNEE, "TRANSITION_ISSUES"));
        permissionsList.add(permissionService.createPermissionGrantInput(JiraPermissionHolderType.GROUP, configurationService.getGroupNameHr(), "TRANSITION_ISSUES"));
        permissionsList.add(permissionService.createPermissionGrantInput(JiraPermissionHolderType.PROJECT_ROLE, "10002", "MANAGE_WATCHERS"));
        permissionsList.add(permissionService.createPermissionGrantInput(JiraPermissionHolderType.GROUP, configurationService.getGroupNameHr(), "MODIFY_REPORTER"));
        permissionsList.add(permissionService.createPermissionGrantInput(JiraPermissionHolderType.GROUP, configurationService.getGroupNameHr(), "ADD_COMMENTS"));
        permissionsList.add(permissionService.createPermissionGrantInput(JiraPermissionHolderType.REPORTER, "ADD_COMMENTS"));
        permissionsList.add(permissionService.createPermissionGrantInput(JiraPermissionHolderType.ASSIGNEE, "ADD_COMMENTS"));

        return permissionsList;
    }

    /**
     * Method is using definition to create permission scheme.
     *
     * @param p,                       project where step should be completed
     * @param permissionSchemeDefinition configuration definition
     */
    public void createPermissionSchemeConfiguration(Project p, PermissionDefinition permissionSchemeDefinition) {

        // The grants come from the definition, which may hold the list from
        // getBuildedPermissionGrantList or any other list.
        PermissionScheme ps = permissionService.createPermissionScheme(permissionSchemeDefinition.getSchemeName(), permissionSchemeDefinition.getSchemeDescription(),
                permissionSchemeDefinition.getPermissionGrantList());

        // The scheme is assigned by its id, not as an object.
        permissionService.assignPermissionSchemeToProject(p, ps.getId());
    }

    /**
     * This method create and return list of roles and events that should be applied to Notification Scheme.
     *
     * @return SchemeEntity list for scheme
     */
    public List<SchemeEntity> getBuildedNotificationEntitesList() {

        // Builds 17 events times 3 roles, 51 entities in all, in a new list on each call. Every
        // event notifies the current assignee, the reporter and all watchers, each with a null
        // parameter.
        List<SchemeEntity> entityList = new ArrayList<>();

        // A block of three lines is repeated for each event. Adding a role means adding one line
        // to every block.
        entityList.add(notificationService.createSchemeEntity(NotificationService.NotificationRole.CURRENT_ASSIGNEE, null, NotificationService.NotificationEvent.ISSUE_CREATED));
        entityList.add(notificationService.createSchemeEntity(NotificationService.NotificationRole.REPORTER, null, NotificationService.NotificationEvent.ISSUE_CREATED));
        entityList.add(notificationService.createSchemeEntity(NotificationService.NotificationRole.ALL_WATCHERS, null, NotificationService.NotificationEvent.ISSUE_CREATED));

        entityList.add(notificationService.createSchemeEntity(NotificationService.NotificationRole.CURRENT_ASSIGNEE, null, NotificationService.NotificationEvent.ISSUE_UPDATED));
        entityList.add(notificationService.createSchemeEntity(NotificationService.NotificationRole.REPORTER, null, NotificationService.NotificationEvent.ISSUE_UPDATED));
        entityList.add(notificationService.createSchemeEntity(NotificationService.NotificationRole.ALL_WATCHERS, null, NotificationService.NotificationEvent.ISSUE_UPDATED));

        entityList.add(notificationService.createSchemeEntity(NotificationService.NotificationRole.CURRENT_ASSIGNEE, null, NotificationService.NotificationEvent.ISSUE_ASSIGNED));
        entityList.add(notificationService.createSchemeEntity(NotificationService.NotificationRole.REPORTER, null, NotificationService.NotificationEvent.ISSUE_ASSIGNED));
        entityList.add(notificationService.createSchemeEntity(NotificationService.NotificationRole.ALL_WATCHERS, null, NotificationService.NotificationEvent.ISSUE_ASSIGNED));

        entityList.add(notificationService.createSchemeEntity(NotificationService.NotificationRole.CURRENT_ASSIGNEE, null, NotificationService.NotificationEvent.ISSUE_RESOLVED));
        entityList.add(notificationService.createSchemeEntity(NotificationService.NotificationRole.REPORTER, null, NotificationService.NotificationEvent.ISSUE_RESOLVED));
        entityList.add(notificationService.createSchemeEntity(NotificationService.NotificationRole.ALL_WATCHERS, null, NotificationService.NotificationEvent.ISSUE_RESOLVED));

        entityList.add(notificationService.createSchemeEntity(NotificationService.NotificationRole.CURRENT_ASSIGNEE, null, NotificationService.NotificationEvent.ISSUE_CLOSED));
        entityList.add(notificationService.createSchemeEntity(NotificationService.NotificationRole.REPORTER, null, NotificationService.NotificationEvent.ISSUE_CLOSED));
        entityList.add(notificationService.createSchemeEntity(NotificationService.NotificationRole.ALL_WATCHERS, null, NotificationService.NotificationEvent.ISSUE_CLOSED));

        entityList.add(notificationService.createSchemeEntity(NotificationService.NotificationRole.CURRENT_ASSIGNEE, null, NotificationService.NotificationEvent.ISSUE_COMMENTED));
        entityList.add(notificationService.createSchemeEntity(NotificationService.NotificationRole.REPORTER, null, NotificationService.NotificationEvent.ISSUE_COMMENTED));
        entityList.add(notificationService.createSchemeEntity(NotificationService.NotificationRole.ALL_WATCHERS, null, NotificationService.NotificationEvent.ISSUE_COMMENTED));

        entityList.add(notificationService.createSchemeEntity(NotificationService.NotificationRole.CURRENT_ASSIGNEE, null, NotificationService.NotificationEvent.ISSUE_COMMENT_EDITED));
        entityList.add(notificationService.createSchemeEntity(NotificationService.NotificationRole.REPORTER, null, NotificationService.NotificationEvent.ISSUE_COMMENT_EDITED));
        entityList.add(notificationService.createSchemeEntity(NotificationService.NotificationRole.ALL_WATCHERS, null, NotificationService.NotificationEvent.ISSUE_COMMENT_EDITED));

        entityList.add(notificationService.createSchemeEntity(NotificationService.NotificationRole.CURRENT_ASSIGNEE, null, NotificationService.NotificationEvent.ISSUE_COMMENT_DELETED));
        entityList.add(notificationService.createSchemeEntity(NotificationService.NotificationRole.REPORTER, null, NotificationService.NotificationEvent.ISSUE_COMMENT_DELETED));
        entityList.add(notificationService.createSchemeEntity(NotificationService.NotificationRole.ALL_WATCHERS, null, NotificationService.NotificationEvent.ISSUE_COMMENT_DELETED));

        entityList.add(notificationService.createSchemeEntity(NotificationService.NotificationRole.CURRENT_ASSIGNEE, null, NotificationService.NotificationEvent.ISSUE_REOPENED));
        entityList.add(notificationService.createSchemeEntity(NotificationService.NotificationRole.REPORTER, null, NotificationService.NotificationEvent.ISSUE_REOPENED));
        entityList.add(notificationService.createSchemeEntity(NotificationService.NotificationRole.ALL_WATCHERS, null, NotificationService.NotificationEvent.ISSUE_REOPENED));

        entityList.add(notificationService.createSchemeEntity(NotificationService.NotificationRole.CURRENT_ASSIGNEE, null, NotificationService.NotificationEvent.ISSUE_DELETED));
        entityList.add(notificationService.createSchemeEntity(NotificationService.NotificationRole.REPORTER, null, NotificationService.NotificationEvent.ISSUE_DELETED));
        entityList.add(notificationService.createSchemeEntity(NotificationService.NotificationRole.ALL_WATCHERS, null, NotificationService.NotificationEvent.ISSUE_DELETED));

        entityList.add(notificationService.createSchemeEntity(NotificationService.NotificationRole.CURRENT_ASSIGNEE, null, NotificationService.NotificationEvent.ISSUE_MOVED));
        entityList.add(notificationService.createSchemeEntity(NotificationService.NotificationRole.REPORTER, null, NotificationService.NotificationEvent.ISSUE_MOVED));
        entityList.add(notificationService.createSchemeEntity(NotificationService.NotificationRole.ALL_WATCHERS, null, NotificationService.NotificationEvent.ISSUE_MOVED));

        entityList.add(notificationService.createSchemeEntity(NotificationService.NotificationRole.CURRENT_ASSIGNEE, null, NotificationService.NotificationEvent.WORK_LOGGED_ON_ISSUE));
        entityList.add(notificationService.createSchemeEntity(NotificationService.NotificationRole.REPORTER, null, NotificationService.NotificationEvent.WORK_LOGGED_ON_ISSUE));
        entityList.add(notificationService.createSchemeEntity(NotificationService.NotificationRole.ALL_WATCHERS, null, NotificationService.NotificationEvent.WORK_LOGGED_ON_ISSUE));

        entityList.add(notificationService.createSchemeEntity(NotificationService.NotificationRole.CURRENT_ASSIGNEE, null, NotificationService.NotificationEvent.WORK_STARTED_ON_ISSUE));
        entityList.add(notificationService.createSchemeEntity(NotificationService.NotificationRole.REPORTER, null, NotificationService.NotificationEvent.WORK_STARTED_ON_ISSUE));
        entityList.add(notificationService.createSchemeEntity(NotificationService.NotificationRole.ALL_WATCHERS, null, NotificationService.NotificationEvent.WORK_STARTED_ON_ISSUE));

        entityList.add(notificationService.createSchemeEntity(NotificationService.NotificationRole.CURRENT_ASSIGNEE, null, NotificationService.NotificationEvent.WORK_STOPPED_ON_ISSUE));
        entityList.add(notificationService.createSchemeEntity(NotificationService.NotificationRole.REPORTER, null, NotificationService.NotificationEvent.WORK_STOPPED_ON_ISSUE));
        entityList.add(notificationService.createSchemeEntity(NotificationService.NotificationRole.ALL_WATCHERS, null, NotificationService.NotificationEvent.WORK_STOPPED_ON_ISSUE));

        entityList.add(notificationService.createSchemeEntity(NotificationService.NotificationRole.CURRENT_ASSIGNEE, null, NotificationService.NotificationEvent.ISSUE_WORKLOG_UPDATED));
        entityList.add(notificationService.createSchemeEntity(NotificationService.NotificationRole.REPORTER, null, NotificationService.NotificationEvent.ISSUE_WORKLOG_UPDATED));
        entityList.add(notificationService.createSchemeEntity(NotificationService.NotificationRole.ALL_WATCHERS, null, NotificationService.NotificationEvent.ISSUE_WORKLOG_UPDATED));

        entityList.add(notificationService.createSchemeEntity(NotificationService.NotificationRole.CURRENT_ASSIGNEE, null, NotificationService.NotificationEvent.ISSUE_WORKLOG_DELETED));
        entityList.add(notificationService.createSchemeEntity(NotificationService.NotificationRole.REPORTER, null, NotificationService.NotificationEvent.ISSUE_WORKLOG_DELETED));
        entityList.add(notificationService.createSchemeEntity(NotificationService.NotificationRole.ALL_WATCHERS, null, NotificationService.NotificationEvent.ISSUE_WORKLOG_DELETED));

        // GENERIC_EVENT gets the same three recipients as the named events.
        entityList.add(notificationService.createSchemeEntity(NotificationService.NotificationRole.CURRENT_ASSIGNEE, null, NotificationService.NotificationEvent.GENERIC_EVENT));
        entityList.add(notificationService.createSchemeEntity(NotificationService.NotificationRole.REPORTER, null, NotificationService.NotificationEvent.GENERIC_EVENT));
        entityList.add(notificationService.createSchemeEntity(NotificationService.NotificationRole.ALL_WATCHERS, null, NotificationService.NotificationEvent.GENERIC_EVENT));

        return entityList;
    }

    /**
     * Method is using definition to create notification scheme.
     *
     * @param p,                      project where step should be completed
     * @param notificationDefinition, configuration definition
     */
    public void createNotificationScheme(Project p, NotificationDefinition notificationDefinition) {

        // The entity list comes from the definition and can be the one from
        // getBuildedNotificationEntitesList.
        Scheme s = notificationService.createNotificationScheme(notificationDefinition.getSchemeName(),
                notificationDefinition.getSchemeDescription(), notificationDefinition.getEntityList());

        // The scheme object returned by the service is assigned directly.
        notificationService.assignSchemeToProject(p, s);
    }

    /**
     * @param issueSecurityDefinition definition for Issue Security scheme
     * @return IssueSecurityScheme
     */
    public Scheme createIssueSecurityScheme(IssueSecurityDefinition issueSecurityDefinition) {

        // No project is passed, so this method only builds the scheme; attaching it to a project
        // happens elsewhere.
        return issueSecurityService.createFromBuilder(issueSecurityDefinition);

    }

    /**
     * Holds one built-in field's override as used by getFieldConfiguration and the last loop of
     * createCustomFieldConfiguration. Being a non-static inner class, each instance keeps a
     * reference to the enclosing component. The flags are Boolean objects that the callers unbox
     * in if conditions.
     */
    private class FieldScreenElement {

        private String name;
        private Boolean hidden;
        private Boolean required;

        public FieldScreenElement(String name, Boolean hidden, Boolean required) {
            this.name = name;
            this.hidden = hidden;
            this.required = required;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Boolean isHidden() {
            return hidden;
        }

        public void setHidden(Boolean hidden) {
            this.hidden = hidden;
        }

        public Boolean isRequired() {
            return required;
        }

        public void setRequired(Boolean required) {
            this.required = required;
        }
    }

    /**
     * Give callers direct access to the injected Jira components and services, for setup steps
     * this class does not wrap.
     */
    public ProjectManager getProjectManager() {
        return projectManager;
    }

    public UserManager getUserManager() {
        return userManager;
    }

    public ProjectService getProjectService() {
        return projectService;
    }

    public WorkflowService getWorkflowService() {
        return workflowService;
    }

    public CustomFieldService getCustomFieldService() {
        return customFieldService;
    }

    public ScreenService getScreenService() {
        return screenService;
    }

    public PermissionService getPermissionService() {
        return permissionService;
    }

    public NotificationService getNotificationService() {
        return notificationService;
    }

    public IssueTypesService getIssueTypesService() {
        return issueTypesService;
    }

    public IssueSecurityService getIssueSecurityService() {
        return issueSecurityService;
    }

    public ConfigurationService getConfigurationService() {
        return configurationService;
    }

}
