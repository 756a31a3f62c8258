/*
 * Imports a workflow bundled as classpath XML into Jira, binds each workflow step to an existing
 * or newly created status, and registers it in a new workflow scheme mapped to the requested issue
 * types. createFromBuilder is the entry point: it stores the default resolution and the definition
 * in instance fields, and the step processing inside importAndCreateWorkflow reads them. So
 * createFromBuilder must run before that import on the same instance. Because these fields are
 * shared and overwritten, two overlapping calls on one instance would interfere.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.service;

import com.atlassian.jira.config.ResolutionManager;
import com.atlassian.jira.config.StatusManager;
import com.atlassian.jira.issue.fields.screen.FieldScreen;
import com.atlassian.jira.issue.resolution.Resolution;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.issue.status.category.StatusCategory;
import com.atlassian.jira.issue.status.category.StatusCategoryImpl;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.scheme.Scheme;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.workflow.AssignableWorkflowScheme;
import com.atlassian.jira.workflow.ConfigurableJiraWorkflow;
import com.atlassian.jira.workflow.WorkflowManager;
import com.atlassian.jira.workflow.WorkflowSchemeManager;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.opensymphony.workflow.InvalidWorkflowDescriptorException;
import com.opensymphony.workflow.loader.ActionDescriptor;
import com.opensymphony.workflow.loader.FunctionDescriptor;
import com.opensymphony.workflow.loader.StepDescriptor;
import com.opensymphony.workflow.loader.WorkflowDescriptor;
import com.opensymphony.workflow.loader.WorkflowLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.ofbiz.core.entity.GenericEntityException;
import org.ofbiz.core.entity.GenericValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.xml.sax.SAXException;

import pl.com.tt.apdc.vacationmanager.initialsetup.CreateVacationManagerConfiguration;
import pl.com.tt.apdc.vacationmanager.initialsetup.file.JsonStatusFileReader;
import pl.com.tt.apdc.vacationmanager.initialsetup.model.StatusInfo;
import pl.com.tt.apdc.vacationmanager.initialsetup.service.definitions.WorkflowDefinition;

/**
 * Spring singleton that still keeps per-run state in the fields below, which each
 * createFromBuilder call overwrites.
 */
@Component
public class WorkflowService {

    private final Logger logger = LoggerFactory.getLogger(WorkflowService.class);

    /**
     * Meta-attribute key on a workflow step whose value is the Jira status id that the step
     * displays.
     */
    private final String jiraStatusIdKey = "jira.status.id";
    /**
     * Icon path given to every status this class creates.
     */
    private final String jiraIssueIconPath = "/images/icons/64jira.png";
    public static final String VACATION_MANAGER_WORKFLOW_XML_PATH = "/wfb/Vacation.xml";
    public static final String VACATION_MANAGER_WORKFLOW_STATUSES_INFO_PATH = "/wfb/statuses.json";
    /**
     * Resolution that is looked up, or created if missing, and written into resolution-setting
     * post-functions.
     */
    private final String defaultResolutionName = "Resolved";

    private final WorkflowManager workflowManager;
    private final WorkflowSchemeManager workflowSchemeManger;
    private final ResolutionManager resolutionManager;
    private final StatusManager statusManager;

    /**
     * Set by createFromBuilder and read by checkScreenToStatusMapping while steps are processed.
     */
    private WorkflowDefinition workflowDefinition;
    private List<FieldScreen> screens;
    /**
     * Package-private, set at the start of createFromBuilder and read by generateSteps for every
     * step.
     */
    Resolution defaultResolution;


    @Autowired
    public WorkflowService (@ComponentImport WorkflowManager workflowManager,
                            @ComponentImport WorkflowSchemeManager workflowSchemeManger,
                            @ComponentImport StatusManager statusManager,
                            @ComponentImport ResolutionManager resolutionManager){
        this.workflowManager =  workflowManager;
        this.workflowSchemeManger = workflowSchemeManger;
        this.statusManager = statusManager;
        this.resolutionManager = resolutionManager;
    }

    public AssignableWorkflowScheme.Builder getAssignableWorkflowSchemeBuilder(){
        return workflowSchemeManger.assignableBuilder();
    }

    public WorkflowDefinition.WorkflowDefinitionResult createFromBuilder (ApplicationUser user, WorkflowDefinition workflowDefinition) {
        // Reuses the resolution named "Resolved" if it exists; otherwise creates it with an empty
        // description.
        defaultResolution = defineResolution(defaultResolutionName, "");
        this.workflowDefinition = workflowDefinition;
        this.screens = workflowDefinition.getScreens();
        WorkflowDefinition.WorkflowDefinitionResult result = workflowDefinition.new WorkflowDefinitionResult();

        // The name is made unique before the import so createWorkflow does not collide with an
        // existing workflow. The definition object is changed in place, so later calls read the
        // final name.
        validateAndChangeIfNecessaryWorkflowName(workflowDefinition);
        // If the import fails, statuses is null and is passed into the result as it is, while
        // scheme creation still proceeds.
        List<Status> statuses =  importAndCreateWorkflow(user, VACATION_MANAGER_WORKFLOW_XML_PATH, workflowDefinition.getImportedWorkflowName());

        // Scheme names are de-duplicated the same way, so saveWorkflowScheme normally takes its
        // create branch.
        validateAndChangeIfNecessaryWorkflowSchemeName(workflowDefinition);
        //import from definition Assignable workflow scheme
        AssignableWorkflowScheme aws = getAssignableWorkflowSchemeBuilder()
                .setName(workflowDefinition.getWorkflowSchemeName())
                .setDescription(workflowDefinition.getWorkflowSchemeDescription())
                .setDefaultWorkflow(workflowDefinition.getImportedWorkflowName())
                .build();
        // The saved scheme is reassigned because only the stored object carries the id used below.
        aws = saveWorkflowScheme(aws);
        //assign workflows and issueTypes to scheme
        for (String id : workflowDefinition.getIssueTypesIds()) {
            assignWorkflowToSchemeAndIssueType(aws.getId(),workflowDefinition.getImportedWorkflowName(), id);
        }

        result.setAssignableWorkflowScheme(aws);
        result.setStatuses(statuses);
        return result;
    }

    private Resolution defineResolution(String name, String description) {
        Resolution resolution = resolutionManager.getResolutionByName(name);
        if(resolution==null){
           resolution = resolutionManager.createResolution(name, description);
        }
        return resolution;
    }

    /**
     * Suffixes are appended to the original name, not the latest one. If "Vacation" and
     * "Vacation_1" exist, the loop tries "Vacation_1", then "Vacation_2", never "Vacation_1_2".
     */
    private void validateAndChangeIfNecessaryWorkflowName(WorkflowDefinition workflowDefinition) {
        String unchangedName = workflowDefinition.getImportedWorkflowName();
        int i = 1;
        while(checkIfWorkflowNameExists(workflowDefinition.getImportedWorkflowName())){
            workflowDefinition.setImportedWorkflowName(unchangedName.concat("_"+i));
            logger.info("Workflow name " + workflowDefinition.getImportedWorkflowName() + " exists, adding suffix _" + i);
            i++;
        }
    }

    private void validateAndChangeIfNecessaryWorkflowSchemeName(WorkflowDefinition workflowDefinition) {
        String unchangedName = workflowDefinition.getWorkflowSchemeName();
        int i = 1;
        while(checkIfWorkflowSchemeNameExists(workflowDefinition.getWorkflowSchemeName())){
            workflowDefinition.setWorkflowSchemeName(unchangedName.concat("_"+i));
            logger.info("Workflow Scheme name " + workflowDefinition.getWorkflowSchemeName() + " exists, adding suffix _" + i);
            i++;
        }
    }

    public boolean checkIfWorkflowSchemeNameExists(String name) {
        if (workflowSchemeManger.getSchemeObject(name) != null) return true;
        return false;
    }

    /**
     * If a scheme with this name already exists, that scheme is returned and the given one is
     * discarded rather than saved.
     */
    public AssignableWorkflowScheme saveWorkflowScheme(AssignableWorkflowScheme assignableWorkflowScheme) {
        if(workflowSchemeManger.getSchemeObject(assignableWorkflowScheme.getName())!=null){
            return workflowSchemeManger.getWorkflowSchemeObj(assignableWorkflowScheme.getName());
        }
        return workflowSchemeManger.createScheme(assignableWorkflowScheme);
    }

    /**
     * The scheme is fetched as an entity record by id because addWorkflowToScheme takes that form.
     * Entity errors are only logged, so the caller continues as if the assignment succeeded.
     */
    public void assignWorkflowToSchemeAndIssueType(Long schemeId, String workflowName, String issueTypeId) {
        try
        {
            GenericValue schemeGV = workflowSchemeManger.getScheme(schemeId);
            workflowSchemeManger.addWorkflowToScheme(schemeGV, workflowName, issueTypeId);
        }
        catch (GenericEntityException ex)
        {
            java.util.logging.Logger.getLogger(CreateVacationManagerConfiguration.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void addSchemeToProject(Project project, Scheme workflowScheme) {
        workflowSchemeManger.addSchemeToProject(project, workflowScheme);
    }

    /**
     * The XML is loaded into a descriptor, and its steps are bound to statuses before the
     * descriptor is attached to the new workflow, so the saved workflow already carries the status
     * ids. On a parse, IO or descriptor error the exception is logged, no workflow is created and
     * null is returned.
     */
    public List<Status> importAndCreateWorkflow(ApplicationUser applicationUser, String workflowXmlFilePath, String workflowName){

        WorkflowDescriptor workflowDescriptor = null;
        try (InputStream is = getClass().getResourceAsStream(workflowXmlFilePath))
        {
            workflowDescriptor = WorkflowLoader.load(is, false);
            Collection<Status> existingStatuses = statusManager.getStatuses();

            // generateSteps changes the steps of workflowDescriptor in place. Those changes are
            // what get saved below.
            List<Status> statuses = generateSteps(workflowDescriptor.getSteps(), existingStatuses, getStepsInfoList());


            // Workflow name uniqueness is the caller's job. createFromBuilder handles it before
            // calling this method.
            ConfigurableJiraWorkflow configurableWorkflow = new ConfigurableJiraWorkflow(workflowName, workflowManager);
            configurableWorkflow.setDescriptor(workflowDescriptor);
            workflowManager.createWorkflow(applicationUser, configurableWorkflow);

            return statuses;

        }
        catch (SAXException ex)
        {
            java.util.logging.Logger.getLogger(CreateVacationManagerConfiguration.class.getName()).log(Level.SEVERE, null, ex);
        }
        catch (IOException ex)
        {
            java.util.logging.Logger.getLogger(CreateVacationManagerConfiguration.class.getName()).log(Level.SEVERE, null, ex);
        }
        catch (InvalidWorkflowDescriptorException ex)
        {
            java.util.logging.Logger.getLogger(CreateVacationManagerConfiguration.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /**
     * The file is read on each call and keyed by step name, which matches how generateSteps looks
     * entries up.
     */
    private Map<String, StatusInfo> getStepsInfoList() {
        JsonStatusFileReader reader = new JsonStatusFileReader(VACATION_MANAGER_WORKFLOW_STATUSES_INFO_PATH);
        return reader.getStatusesInfoAsMap();
    }

    public boolean checkIfWorkflowNameExists(String name){
        if(workflowManager.getWorkflow(name)!=null){
            return true;
        }
        return false;
    }


    /**
     * An existing status whose name equals the step name is applied to the step, goes into the
     * returned list and ends up in the step's jira.status.id. A step that matches nothing gets a
     * new status built from the statuses.json entry keyed by the step name.
     */
    private List<Status> generateSteps(List<StepDescriptor> steps, Collection<Status> existingStatuses, Map<String,StatusInfo> statusInfoMap){
        List<Status> statuses = new LinkedList<>();
        // Reset to false at the end of each step, so one step's match does not carry over to the
        // next.
        boolean isExist = false;
        for(StepDescriptor sd: steps){
            for(Status existingStatus: existingStatuses){
                // Names are compared exactly, so case matters. If several existing statuses share
                // the name, each is added to the list, and the last one's id stays in the step's
                // meta-attribute.
                if(existingStatus.getName().equals(sd.getName())){
                    isExist = true;
                    addStatusToStepDescriptor(sd,existingStatus);
                    statuses.add(existingStatus);
                }
            }
            if(!isExist) {
                // A step with no matching status must have an entry in statuses.json under its
                // name; otherwise statusInfo is null and the next line throws.
                StatusInfo statusInfo = statusInfoMap.get(sd.getName());
                Status status = statusManager.createStatus(
                        statusInfo.getName(),
                        statusInfo.getDescription(),
                        jiraIssueIconPath,
                        getCategory( statusInfo.getStatusCategoryId() )
                );
                addStatusToStepDescriptor(sd, status);
                statuses.add(status);
            }
            isExist = false;
            // This runs for every step, whether its status was reused or created.
            setResolutionField(sd,defaultResolution.getId());
        }
        return statuses;
    }

    /**
     * Only the unconditional result of the step's first action is examined. Each post-function
     * whose field.name argument contains "resolution" has its field.value set to the given
     * resolution id. A step with no actions is left unchanged.
     */
    private void setResolutionField(StepDescriptor sd, String resolutionId) {
        if(sd.getActions().size()>0){
            List postFunctions = ((ActionDescriptor)sd.getActions().get(0)).getUnconditionalResult().getPostFunctions();
            for(Object o:postFunctions){
                FunctionDescriptor d = (FunctionDescriptor) o;
                String s = ((String) d.getArgs().get("field.name"));
                if(s!=null && s.contains("resolution")){
                    d.getArgs().put("field.value", resolutionId);
                }
            }
        }
    }

    private StatusCategory getCategory(Long catId){

        // A null category id falls back to Jira's default status category; otherwise the category
        // is looked up by id.
        return null == catId ? StatusCategoryImpl.getDefault() : StatusCategoryImpl.findById(catId) ;
    }

    /**
     * Besides storing the status id, this attaches a field screen to any of the step's actions
     * listed in the definition's screen mapping. Entries that are not ActionDescriptor are
     * skipped.
     */
    private StepDescriptor addStatusToStepDescriptor(StepDescriptor stepDescriptor, Status status){
        Map metaAttrMap = stepDescriptor.getMetaAttributes();
        metaAttrMap.put(jiraStatusIdKey, status.getId());
        stepDescriptor.setMetaAttributes(metaAttrMap);
        for(Object ad:stepDescriptor.getActions()){
            if(ad instanceof ActionDescriptor)
            checkScreenToStatusMapping((ActionDescriptor) ad);
        }
        return stepDescriptor;
    }

    /**
     * The mapping is keyed by action name, and its value becomes the action's jira.fieldscreen.id
     * meta-attribute. Actions not in the mapping are returned unchanged.
     */
    private ActionDescriptor checkScreenToStatusMapping(ActionDescriptor ad){
        if(workflowDefinition.getScreenToStatusMapping().containsKey(ad.getName())){
            Map metaAttrMap = ad.getMetaAttributes();
            metaAttrMap.put("jira.fieldscreen.id", workflowDefinition.getScreenToStatusMapping().get(ad.getName()));
            ad.setMetaAttributes(metaAttrMap);
        }
        return ad;
    }

    /**
     * Lookup by name; checkIfWorkflowSchemeNameExists and saveWorkflowScheme rely on this same
     * manager call.
     */
    public Scheme getWorkflowScheme(String schemeName){
        return workflowSchemeManger.getSchemeObject(schemeName);
    }

    /**
     * Overload for lookup by scheme id.
     */
    public Scheme getWorkflowScheme(Long schemeId){
        return workflowSchemeManger.getSchemeObject(schemeId);
    }
}
