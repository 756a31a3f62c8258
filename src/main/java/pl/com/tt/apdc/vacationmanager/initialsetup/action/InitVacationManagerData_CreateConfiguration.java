/*
 * Runs the last step of the setup wizard, which builds a complete Jira project configuration for
 * vacation requests from the values earlier steps stored in the session form context. On the
 * "next" button, doExecute gathers those values into an InitialDataModel. It then calls the
 * private create helpers in a fixed order: project, issue type and vacation kind, custom fields,
 * screens, workflow, permissions, notifications and issue security. After that it records the ids
 * of what was created on configurationService, saves it, registers the vacation job, clears the
 * wizard session and asks for a reindex. The helpers share state through the fields
 * createdProject, issueType, initData and initialVacationKindModel, so each must be set before a
 * later helper reads it.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.action;

import com.atlassian.jira.config.ReindexMessageManager;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.config.FieldConfigScheme;
import com.atlassian.jira.issue.fields.screen.FieldScreen;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.operation.IssueOperations;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.component.ComponentLocator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

import pl.com.tt.apdc.vacationmanager.initialsetup.CreateVacationManagerConfiguration;
import pl.com.tt.apdc.vacationmanager.initialsetup.exception.ProjectCreateException;
import pl.com.tt.apdc.vacationmanager.initialsetup.model.InitialDataModel;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.ScreenService;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.definitions.CustomFieldsDefinition;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.definitions.IssueSecurityDefinition;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.definitions.IssueTypeDefinition;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.definitions.NotificationDefinition;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.definitions.PermissionDefinition;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.definitions.ScreenDefinition;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.definitions.WorkflowDefinition;
import pl.com.tt.apdc.vacationmanager.meta.model.InitVacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.model.VacationKindModel;
import pl.com.tt.apdc.vacationmanager.meta.model.ao.VacationKindType;
import pl.com.tt.apdc.vacationmanager.meta.service.VacationKindService;
import pl.com.tt.apdc.vacationmanager.uservacation.job.UserVacationJob;
import pl.com.tt.apdc.vacationmanager.utils.VacationManagerConstants;

import webwork.action.ActionContext;

/**
 * The fields below hold per-request state that doExecute fills in and the private helpers read, so
 * the helpers only work when called from doExecute in its order.
 */
@SuppressWarnings({"SpringJavaAutowiredMembersInspection", "SpringJavaAutowiringInspection"})
public class InitVacationManagerData_CreateConfiguration extends InitVacationManagerDataFormSupport {

    // Progress of each setup stage is logged at warn level, so the stages show up in a default log
    // configuration.
    private final Logger logger = LoggerFactory.getLogger(InitVacationManagerData_CreateConfiguration.class);

    private final ScreenService screenService;
    private final VacationKindService vacationKindService;
    private final CreateVacationManagerConfiguration createVacationManagerConfiguration;
    private final I18nHelper i18nHelper;
    private final UserVacationJob userVacationJob;

    // Set by createProject; every later helper attaches its scheme to this project, so creating
    // the project has to come first.
    Project createdProject;
    // Set in createIssueTypeConfiguration and read by the screen and workflow helpers, which run
    // later.
    IssueType issueType;
    // Rebuilt on every "next" submission from the session form context and the i18n texts.
    InitialDataModel initData;
    // Taken from the form context key "vacationKindModel"; it supplies the issue type name and
    // description as well as the vacation kind settings.
    private InitVacationKindModel initialVacationKindModel;

    // Both names are keys in the workflow's screen-to-status mapping, so they have to match the
    // names the workflow definition uses.
    private final String WORKFLOW_STATUS_MORE_INFO = "More information required";
    private final String WORKFLOW_STEP_CANCEL_VACATION = "Cancel Vacation";

    // Spring injects the dependencies; ScreenService and I18nHelper are imported from the host
    // application through @ComponentImport.
    @Autowired
    public InitVacationManagerData_CreateConfiguration(
            final @ComponentImport ScreenService screenService,
            final VacationKindService vacationKindService,
            final CreateVacationManagerConfiguration createVacationManagerConfiguration,
            final @ComponentImport I18nHelper i18nHelper,
            final UserVacationJob userVacationJob
    ) {
        this.screenService = screenService;
        this.vacationKindService = vacationKindService;
        this.createVacationManagerConfiguration = createVacationManagerConfiguration;
        this.i18nHelper = i18nHelper;
        this.userVacationJob = userVacationJob;
    }

    @Override
    public String doDefault() throws Exception {
        // Without a form context there is no wizard data to finish with, so the page shows an
        // error instead of the form; otherwise INPUT renders the form.
        if (!hasFormContext()) {
            getErrorMessages().add(i18nHelper.getText("vacationmanager.action.error.no.user.session"));
            return ERROR;
        }
        return INPUT;
    }

    @Override
    protected String doExecute() throws Exception {

        // The action is chosen by comparing the submitted button value, ignoring case, with the
        // next, cancel and back values; a null or unknown value falls through to NONE.
        if (getAction() != null && getAction().equalsIgnoreCase(nextBtnVal)) {

            // This must be present in the form context, because createIssueTypeConfiguration
            // dereferences it without a check.
            initialVacationKindModel = getInitialVacationKindModel();

            initData = new InitialDataModel();
            getFormContext();

            //Project context
            initData.setProjectKey((String) getFormContext().get("projectKey"));
            initData.setProjectName((String) getFormContext().get("projectName"));
            initData.setProjectLead((String) getFormContext().get("lead"));
            initData.setIssueTypeName((String) getFormContext().get("issueTypeName"));
            initData.setGroupUsersName((String) getFormContext().get("groupUsers"));
            initData.setGroupSupervisorsName((String) getFormContext().get("groupSupervisors"));
            initData.setGroupHrName((String) getFormContext().get("groupHr"));
            initData.setProjectTypeKey((String) getFormContext().get("projectTypeKey"));
            // Each scheme and layout name is an i18n message with the project key as its argument,
            // so a second project with another key gets its own distinct scheme names.
            initData.setFieldConfiurationScheme(
                    i18nHelper.getText("vacationmanager.initialsetup.field.configuration.scheme.name", initData.getProjectKey())
            );
            initData.setFieldLayoutName(
                    i18nHelper.getText("vacationmanager.initialsetup.field.layout.name" , initData.getProjectKey())
            );
            initData.setWorkflowSchemeName(
                    i18nHelper.getText("vacationmanager.initialsetup.workflow.scheme.name", initData.getProjectKey())
            );
            initData.setScreenFieldName(
                    i18nHelper.getText("vacationmanager.initialsetup.screen.field.name", initData.getProjectKey())
            );
            initData.setScreenFieldSchemeName(
                    i18nHelper.getText("vacationmanager.initialsetup.screen.field.scheme.name", initData.getProjectKey())
            );
            initData.setIssueTypeSchemeName(
                    i18nHelper.getText("vacationmanager.initialsetup.issue.type.scheme.name", initData.getProjectKey())
            );
            initData.setPermissionSchemeName(
                    i18nHelper.getText("vacationmanager.initialsetup.permission.scheme.name", initData.getProjectKey())
            );
            initData.setNotificationSchemeName(
                    i18nHelper.getText("vacationmanager.initialsetup.notification.scheme.name", initData.getProjectKey())
            );
            initData.setIssueSecuritySchemeName(
                    i18nHelper.getText("vacationmanager.initialsetup.issue.security.scheme.name", initData.getProjectKey())
            );

            //Custom fields
            initData.setCfChartName(
                    i18nHelper.getText("vacationmanager.initialsetup.cf.chart.name")
            );
            // Custom field names come from i18n texts without the project key. The same strings
            // are later used as keys into the created-fields map, so lookup and creation stay
            // consistent.
            initData.setCfCommentName(
                    i18nHelper.getText("vacationmanager.initialsetup.cf.comment.name")
            );
            initData.setCfStartDateName(
                    i18nHelper.getText("vacationmanager.initialsetup.cf.start.date.name")
            );
            initData.setCfEndDateName(
                    i18nHelper.getText("vacationmanager.initialsetup.cf.end.date.name")
            );
            initData.setCfSupervisorName(
                    i18nHelper.getText("vacationmanager.initialsetup.cf.supervisor.name")
            );
            initData.setCfCoveringPersonName(
                    i18nHelper.getText("vacationmanager.initialsetup.cf.coverage.person.name")
            );
            initData.setCfUsedDaysName(
                    i18nHelper.getText("vacationmanager.initialsetup.cf.used.vacation.days.name")
            );

            // The group names are copied onto configurationService now and written out with
            // everything else by saveConfiguration at the end.
            configurationService.setGroupNameUsers(initData.getGroupUsersName());
            configurationService.setGroupNameSupervisors(initData.getGroupSupervisorsName());
            configurationService.setGroupNameHr(initData.getGroupHrName());

            // Assigned inside the try; if creation fails the method returns ERROR first, so fcs is
            // non-null where it is read later.
            FieldConfigScheme fcs = null;

            // Create project and issuetype
            try {
                // The project is created first because createIssueTypeConfiguration attaches the
                // issue type scheme to createdProject.
                createdProject = createProject();
                fcs = createIssueTypeConfiguration();
            } catch (ProjectCreateException e) {
                e.printStackTrace();
                // A ProjectCreateException can carry several messages, and all of them are shown.
                // An IllegalStateException contributes its single message. Any other exception
                // type propagates out of doExecute.
                getErrorMessages().addAll(e.getMessages());
                return ERROR;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                getErrorMessages().add(e.getMessage());
                return ERROR;
            }

            //Create Custom Fields configurations
            CustomFieldsDefinition.CustomFieldsDefinitionResult customFieldsDefinitionResult = createCustomFieldConfiguration();

            // The map is keyed by custom field name, so each lookup below uses the same initData
            // name that was passed to CustomFieldsDefinition; get returns null for a name that is
            // absent.
            Map<String, CustomField> customFields = customFieldsDefinitionResult.getCustomFields();

            CustomField cfChart = customFields.get(initData.getCfChartName());
            CustomField cfComment = customFields.get(initData.getCfCommentName());
            CustomField cfStartDate = customFields.get(initData.getCfStartDateName());
            CustomField cfEndDate = customFields.get(initData.getCfEndDateName());
            CustomField cfSupervisor = customFields.get(initData.getCfSupervisorName());
            CustomField cfCoveragePerson = customFields.get(initData.getCfCoveringPersonName());
            CustomField cfUsedVacationDays = customFields.get(initData.getCfUsedDaysName());


            // The insertion order sets the field order on the screens. Used vacation days must
            // stay last, because createScreenConfiguration removes the last element to build the
            // create and edit screens, and it mutates this list.
            List<CustomField> customFieldsLayout = new LinkedList<>();
            customFieldsLayout.add(cfSupervisor);
            customFieldsLayout.add(cfCoveragePerson);
            customFieldsLayout.add(cfChart);
            customFieldsLayout.add(cfStartDate);
            customFieldsLayout.add(cfEndDate);
            customFieldsLayout.add(cfComment);
            customFieldsLayout.add(cfUsedVacationDays);

            logger.warn("Start initializing Vacation Manager configuration");
            // Screens are created before the workflow because the workflow maps its transitions to
            // the created screens.
            ScreenDefinition.ScreenDescriptionResult screenResult = createScreenConfiguration(customFieldsLayout);
            WorkflowDefinition.WorkflowDefinitionResult workflowResult = createWorkflowConfiguration(screenResult.getCreatedScreens());
            // Permissions, notifications and security depend only on createdProject and initData,
            // so their relative order is free.
            createPermissionConfiguration();
            createNotificationConfiguration();
            createSecurityConfiguration();

            // create statuses ids for both - approved and closed/deleted/rejected
            List<String> statusesApprovedId = new ArrayList<>();
            List<String> statusesClosedId = new ArrayList<>();
            // Statuses are sorted by name, ignoring case: APPROVED goes to the approved list;
            // REJECTED, DELETED and CANCELED go to the closed list; any other status is ignored.
            // For example, statuses Open, Approved and Rejected give one approved id and one
            // closed id.
            for (Status status : workflowResult.getStatuses()) {
                if (status.getName().equalsIgnoreCase("APPROVED")) {
                    statusesApprovedId.add(status.getId());
                }
                if (status.getName().equalsIgnoreCase("REJECTED")) {
                    statusesClosedId.add(status.getId());
                }
                if (status.getName().equalsIgnoreCase("DELETED")) {
                    statusesClosedId.add(status.getId());
                }
                if (status.getName().equalsIgnoreCase("CANCELED")) {
                    statusesClosedId.add(status.getId());
                }
            }

            // save ids in configuration model
            configurationService.setDocumentStatusesApprovedIds(statusesApprovedId);
            configurationService.setDocumentStatusesClosedIds(statusesClosedId);

            // The ids of the created project, screen schemes and field layouts are stored so the
            // configuration can find these objects later.
            configurationService.setProjectId(createdProject.getId());
            configurationService.setIssueTypeScreenSchemeId(screenResult.getIssueTypeScreenScheme().getId());
            configurationService.setFieldScreenSchemeId(screenResult.getFieldScreenScheme().getId());
            configurationService.setFieldLayoutId(customFieldsDefinitionResult.getFieldLayout().getId());
            configurationService.setFieldLayoutSchemeId(customFieldsDefinitionResult.getFieldLayoutScheme().getId());

            // Each of these calls dereferences a field from the map, so every name used at
            // creation must be present there.
            configurationService.setCfChartId(cfChart.getIdAsLong());
            configurationService.setCfCommentId(cfComment.getIdAsLong());
            configurationService.setCfStartDateId(cfStartDate.getIdAsLong());
            configurationService.setCfEndDateId(cfEndDate.getIdAsLong());
            configurationService.setCfSupervisorId(cfSupervisor.getIdAsLong());
            configurationService.setCfCoveragePersonId(cfCoveragePerson.getIdAsLong());
            configurationService.setCfUsedVacationDaysId(cfUsedVacationDays.getIdAsLong());

            configurationService.setFieldConfigSchemeId(fcs.getId());

            // These settings are fixed values that do not depend on anything entered in the
            // wizard.
            configurationService.setAutomaticSummary(Boolean.TRUE);
            configurationService.setAutomaticSummaryText(i18nHelper.getText("vacationmanager.initialsetup.automatic.summary.text"));
            configurationService.setCanHrManageUsers(true);
            configurationService.setCanHrManageSupervisors(true);
            configurationService.setJobTime(0);
            configurationService.setShowUserPickerWarning(true);

            logger.warn("Vacation Manager configuration done");

            logger.warn("Start saving configuration in database");
            // Saving happens only after every setter above has run. The configured flag and the
            // job registration follow the save, so they are reached only if saving returns
            // normally.
            configurationService.saveConfiguration();

            configurationService.setConfiguration(true);
            userVacationJob.registerJobRunner();

            Map<String, Object> sessionMap = ActionContext.getSession();
            // The wizard's session data is dropped only after a successful setup; the ERROR
            // returns earlier leave it in place.
            sessionMap.remove("formContext_" + getFormId());
            logger.warn("Vacation Manager initialization completed");

            // The component is fetched through the static ComponentLocator rather than injected;
            // pushMessage records a reindex-needed notice attributed to the current user.
            ReindexMessageManager reindexMessageManager =
                    ComponentLocator.getComponent(ReindexMessageManager.class);

            reindexMessageManager.pushMessage(getLoggedInUser(), "vacationmanager.name.plugin");

            // Success sends the user to the wizard's done page.
            return getRedirect("vacationManagerInitDone.jspa");
        }
        // Cancel discards the wizard's session data and returns to the page stored as the referer.
        if (getAction() != null && getAction().equalsIgnoreCase(cancelBtnVal)) {
            String referer = getReferer();

            Map<String, Object> sessionMap = ActionContext.getSession();
            sessionMap.remove("formContext_" + getFormId());

            return getRedirect(referer);
        }
        if (getAction() != null && getAction().equalsIgnoreCase(backBtnVal)) {
            // Back goes to the issue type step with the same formId, so that step still finds the
            // session form context.
            return getRedirect("/secure/initIssueType!default.jspa?formId=" + getFormId());
        }
        // NONE is returned when the action is null or matches none of the three buttons.
        return NONE;
    }

    /*
     * Create new Vacation Manager project
     */
    private Project createProject() throws ProjectCreateException {
        logger.warn("Creating Vacation Manager project");

        // The project description is read straight from the form context, because initData has no
        // field for it.
        return createVacationManagerConfiguration.createProject(
                initData.getProjectLead(), initData.getProjectName(),
                (String) getFormContext().get("projectDescription"),
                initData.getProjectKey(), initData.getProjectTypeKey()
        );
    }

    /*
     * Create new Vacation Manager issue type configuration
     */
    private FieldConfigScheme createIssueTypeConfiguration() {

        logger.warn("Creating IssueType configuration");

        // The issue type scheme holds exactly one issue type, the one created just below.
        IssueTypeDefinition issueTypeDefinition = new IssueTypeDefinition(
                initData.getIssueTypeSchemeName(),
                "Issue Type scheme for Vacation Manager plugin"
        );

        // The issue type takes its name and description from the vacation kind entered in the
        // wizard, and null is passed as the third argument.
        issueType = createVacationManagerConfiguration.createIssueType(
                initialVacationKindModel.getIssueTypeName(), initialVacationKindModel.getIssueTypeDescription(), null);

        issueTypeDefinition.addIssueTypeIdToList(issueType.getId());

        // The returned FieldConfigScheme goes back to doExecute, which stores its id on
        // configurationService.
        FieldConfigScheme fcs = createVacationManagerConfiguration.createIssueTypeConfiguration(createdProject, issueTypeDefinition);

        // The stored vacation kind is the wizard model, normalised by type. RECURRING forces a day
        // limit and turns validThrough off; any other type loses its period and carryOver. Then no
        // day limit means no default limit. Example: a non-recurring kind with hasDayLimit false
        // and default limit 26 is saved with no period, carryOver false and defaultDayLimit null.
        VacationKindModel model = createVacationKindModel(initialVacationKindModel, issueType.getId());

        VacationKindModel.VacationKindModelBuilder builder = model.getBuilder();

        if (builder.getVacationKindType() == VacationKindType.RECURRING) {
            builder.setHasDayLimit(true);
            builder.setValidThrough(false);
        } else {
            builder.setPeriod(null, null, null);
            builder.setCarryOver(false);
        }

        if(!builder.isHasDayLimit()){
            builder.setDefaultDayLimit(null);
        }

        // The vacation kind is rebuilt from the adjusted builder before it is persisted, so the
        // normalisation above takes effect.
        vacationKindService.create(builder.build());

        return fcs;
    }

    /**
     *
     * @param initialVacationKindModel InitVacationKindModel object
     * @param issueTypeId String id of issue type
     * @return VacationKindModel
     */
    private VacationKindModel createVacationKindModel(InitVacationKindModel initialVacationKindModel, String issueTypeId) {

        // Every flat setting is copied as it is. The period is set only when a period definition
        // exists, otherwise the builder keeps its own default.
        VacationKindModel.VacationKindModelBuilder builder = new VacationKindModel.VacationKindModelBuilder()
                .setIssueTypeId(issueTypeId)
                .setCarryOver(initialVacationKindModel.getCarryOver())
                .setDefaultDayLimit(initialVacationKindModel.getDefaultDayLimit())
                .setHasDayLimit(initialVacationKindModel.getHasDayLimit())
                .setName(initialVacationKindModel.getIssueTypeName())
                .setVacationKindType(initialVacationKindModel.getKindType())
                .setValidThrough(initialVacationKindModel.getValidThrough());

        if(initialVacationKindModel.getPeriodDefinition() != null) {
            builder.setPeriod(
                    initialVacationKindModel.getPeriodDefinition().getType(),
                    initialVacationKindModel.getPeriodDefinition().getValue(),
                    initialVacationKindModel.getPeriodDefinition().getStartDate()
            );
        }

        return builder.build();
    }

    /*
     * Create custom fields configuration for Vacation Manager
     */
    private CustomFieldsDefinition.CustomFieldsDefinitionResult createCustomFieldConfiguration() {

        logger.warn("Creating Custom Field configuration");

        // The definition holds one field layout scheme, one layout, seven custom fields and the
        // system reporter field, which is made required. Start date, end date and supervisor are
        // required. Only the supervisor picker is filtered, to the supervisors group; the covering
        // person picker accepts any user.
        CustomFieldsDefinition customFieldsDefinition = new CustomFieldsDefinition();
        customFieldsDefinition
                .setCustomFieldLayoutSchemeName(initData.getFieldConfiurationScheme())
                .setCustomFieldLayoutSchemeDescription("Field Configuration Scheme for Vacation Manager plugin")

                .setCustomFieldLayoutName(initData.getFieldLayoutName())
                .setCustomFieldLayoutDescription("Field Configuration for Vacation Manager plugin")

                .addCustomField(initData.getCfChartName(), "", CustomFieldsDefinition.CustomFieldType.VM_DAYS_CHART)
                .setCustomFieldSearcher("com.atlassian.jira.plugin.system.customfieldtypes:exacttextsearcher").add()

                .addCustomField(initData.getCfStartDateName(), "", CustomFieldsDefinition.CustomFieldType.DATE_PICKER)
                .setCustomFieldSearcher("com.atlassian.jira.plugin.system.customfieldtypes:daterange")
                .setRequired(true).add()

                .addCustomField(initData.getCfEndDateName(), "", CustomFieldsDefinition.CustomFieldType.DATE_PICKER)
                .setCustomFieldSearcher("com.atlassian.jira.plugin.system.customfieldtypes:daterange")
                .setRequired(true).add()

                .addCustomField(initData.getCfSupervisorName(), "", CustomFieldsDefinition.CustomFieldType.USER_PICKER)
                .setCustomFieldSearcher("com.atlassian.jira.plugin.system.customfieldtypes:userpickergroupsearcher")
                .setRequired(true)
                .defineFieldFilter()
                .setEnabled(true)
                .addGroup(initData.getGroupSupervisorsName())
                .define()
                .add()

                .addCustomField(initData.getCfCoveringPersonName(), "", CustomFieldsDefinition.CustomFieldType.USER_PICKER)
                .setCustomFieldSearcher("com.atlassian.jira.plugin.system.customfieldtypes:userpickergroupsearcher")
                .setRequired(false)
                .add()

                .addCustomField(initData.getCfCommentName(), "", CustomFieldsDefinition.CustomFieldType.TEXTAREA)
                .setCustomFieldSearcher("com.atlassian.jira.plugin.system.customfieldtypes:textsearcher").add()

                .addCustomField(initData.getCfUsedDaysName(), "", CustomFieldsDefinition.CustomFieldType.FLOAT)
                .setCustomFieldSearcher("com.atlassian.jira.plugin.system.customfieldtypes:exactnumber")
                .setHidden(false).add()


                .addField("reporter").setHidden(false).setRequired(true).add();

        // The fields, layout and layout scheme are created and bound to createdProject; the result
        // gives access to the fields by name and to the layout and scheme ids.
        return createVacationManagerConfiguration.createCustomFieldConfiguration(createdProject, customFieldsDefinition);
    }

    /*
     * Create workflow configuration for Vacation Manager
     */
    private WorkflowDefinition.WorkflowDefinitionResult createWorkflowConfiguration(List<FieldScreen> createdScreens) {

        logger.warn("Creating Workflow configuration");

        // The workflow name is the project key followed by " Vacation Manager Workflow", for
        // example "VAC Vacation Manager Workflow" for key VAC.
        WorkflowDefinition workflowDefinition = new WorkflowDefinition(
                initData.getWorkflowSchemeName(),
                "Workflow Scheme for Vacation Manager plugin",
                initData.getProjectKey() + " Vacation Manager Workflow",
                createdScreens
        );

        // Index 3 relies on createdScreens following the order in which createScreenConfiguration
        // adds screens (view, create, edit, comment), so both mappings point at the empty comment
        // screen.
        workflowDefinition.addIssueTypeId(issueType.getId());

        // More information required status add comment
        workflowDefinition.addScreenToStatusMapping(WORKFLOW_STATUS_MORE_INFO, createdScreens.get(3).getId());
        // Cancel vacation status add comment
        workflowDefinition.addScreenToStatusMapping(WORKFLOW_STEP_CANCEL_VACATION, createdScreens.get(3).getId());

        // The project lead from the form context is passed along with the project and the workflow
        // definition.
        return createVacationManagerConfiguration.createWorkflowConfiguration(
                createdProject, (String) getFormContext().get("lead"), workflowDefinition);
    }


    /*
     * Create screen configuration for Vacation Manager project
     */
    private ScreenDefinition.ScreenDescriptionResult createScreenConfiguration(List<CustomField> customFieldsLayout) {

        logger.warn("Creating Screen configuration");

        // The screen and issue type screen scheme definitions are tied to the issue type created
        // earlier, which is why this helper runs after createIssueTypeConfiguration.
        ScreenDefinition screenDefinition = new ScreenDefinition(
                initData.getScreenFieldSchemeName(),
                "Screen Field Scheme for Vacation Manager plugin",
                initData.getIssueTypeSchemeName(),
                "Issue Type Scheme for Vacation Manager plugin",
                issueType
        );

        // View screen
        screenDefinition.addScreenDescription(
                initData.getProjectKey() + " Screen View",
                "View Screen Field for Vacation Manager plugin",
                initData.getProjectKey() + " View Field Tab",
                createVacationManagerConfiguration.getScreenFieldConfiguration(customFieldsLayout),
                Arrays.asList(IssueOperations.VIEW_ISSUE_OPERATION))
                .add();


        // Create screen

        customFieldsLayout.remove(customFieldsLayout.size() - 1);
        // By this point the last field of the shared list, used vacation days, has been removed,
        // so the create and edit screens get six fields while the view screen above got all seven.
        // The comment screen has no fields and no issue operations.
        screenDefinition
                .addScreenDescription(initData.getScreenFieldName(), "Screen Field for Vacation Manager plugin")
                .setTabName(initData.getProjectKey() + " Create Field Tab")
                .setFieldNamesList(createVacationManagerConfiguration.getScreenFieldConfiguration(customFieldsLayout))
                .addIssueOperation(IssueOperations.CREATE_ISSUE_OPERATION)
                .add()

        // Edit screen
        .addScreenDescription(
                initData.getProjectKey() + " Screen Edit",
                "Edit Screen Field for Vacation Manager plugin",
                initData.getProjectKey() + " Edit Field Tab",
                createVacationManagerConfiguration.getScreenFieldConfiguration(customFieldsLayout),
                Arrays.asList(IssueOperations.EDIT_ISSUE_OPERATION))
                .add()

        //Screen for commenting
        .addScreenDescription(
                initData.getProjectKey() + " Comment screen",
                "Screen for comment view due transition",
                initData.getProjectKey() + " Comment Field Tab",
                Arrays.asList(),
                Arrays.asList())
                .add();

        // screenService creates every described screen and the schemes in one call; the result's
        // screen list is what createWorkflowConfiguration indexes into.
        ScreenDefinition.ScreenDescriptionResult result = screenService.createFromBuilder(screenDefinition);

        // Binding the issue type screen scheme to the project is what makes these screens apply to
        // its issues.
        createVacationManagerConfiguration.createScreenSchemeConfiguration(createdProject, result.getIssueTypeScreenScheme());

        return result;
    }

    /*
     * Create permission configuration for Vacation Manager project
     */
    private void createPermissionConfiguration() {

        logger.warn("Creating Permission configuration");

        // The grants come from the configuration service's prebuilt list; only the scheme name
        // depends on the project key.
        PermissionDefinition pd = new PermissionDefinition(initData.getPermissionSchemeName(),
                VacationManagerConstants.PERMISSION_SCHEME_DESCRIPTION);

        pd.setPermissionGrantList(createVacationManagerConfiguration.getBuildedPermissionGrantList());

        createVacationManagerConfiguration.createPermissionSchemeConfiguration(createdProject, pd);
    }

    /*
     * Create notifications configuration for Vacation Manager project
     */
    private void createNotificationConfiguration() {

        logger.warn("Creating Notification configuration");

        // The notification entities also come prebuilt from the configuration service, and the
        // scheme is then attached to createdProject.
        NotificationDefinition nd = new NotificationDefinition(
                initData.getNotificationSchemeName(),
                "Notification Scheme for Vacation Manager plugin",
                createVacationManagerConfiguration.getBuildedNotificationEntitesList()
        );

        createVacationManagerConfiguration.createNotificationScheme(createdProject, nd);
    }

    /*
     * Create security issue configuration for Vacation Manager project
     */
    private void createSecurityConfiguration() {
        logger.warn("Creating Security configuration");

        IssueSecurityDefinition issueSecurityDefinition = new IssueSecurityDefinition(initData.getIssueSecuritySchemeName(),
                VacationManagerConstants.SECURITY_SCHEME_DESCRIPTION);

        // A single security level is defined and made the default; it admits the assignee, the
        // reporter and the HR group.
        issueSecurityDefinition.setProject(createdProject)
                .addSecurityLevel("User, Supervisor and HR admins", "Default Vacation Manager plugin Security Scheme")
                .setDefaultLevel()
                .addRole(IssueSecurityDefinition.IssueSecurityRole.USER_ASSIGNEE)
                .addRole(IssueSecurityDefinition.IssueSecurityRole.USER_REPORTER)
                .addRole(IssueSecurityDefinition.IssueSecurityRole.GROUP_HR);

        createVacationManagerConfiguration.createIssueSecurityScheme(issueSecurityDefinition);
    }

    // Casts whatever the form context holds under "vacationKindBuilder".
    public VacationKindModel.VacationKindModelBuilder getVacationKindBuilder() {
        return (VacationKindModel.VacationKindModelBuilder) getFormContext().get("vacationKindBuilder");
    }

    public InitVacationKindModel getInitialVacationKindModel() {
        return (InitVacationKindModel) getFormContext().get("vacationKindModel");
    }

    @Override
    public String getProjectLink() {
        // Builds the project URL from the configured base URL, "/projects/" and the stored project
        // key, for example base URL followed by "/projects/VAC".
        return getApplicationProperties().getString("jira.baseurl") + "/projects/" + configurationService.getProjectKey();
    }
}
