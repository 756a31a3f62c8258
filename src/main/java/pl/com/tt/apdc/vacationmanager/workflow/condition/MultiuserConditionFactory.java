package pl.com.tt.apdc.vacationmanager.workflow.condition;

import com.atlassian.jira.plugin.workflow.AbstractWorkflowPluginFactory;
import com.atlassian.jira.plugin.workflow.WorkflowPluginConditionFactory;
import com.opensymphony.workflow.loader.AbstractDescriptor;
import com.opensymphony.workflow.loader.ConditionDescriptor;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.configuration.enums.UserGroup;
import pl.com.tt.apdc.vacationmanager.configuration.service.ConfigurationService;

/**
 * Factory for the multiuser workflow condition.
 * Provides configuration to the Admin when adding this kind of
 * condition to the workflow.
 */

@Component
public class MultiuserConditionFactory extends AbstractWorkflowPluginFactory implements WorkflowPluginConditionFactory
{
    /**
     * These keys are shared by the velocity templates, the persisted descriptor args and
     * MultiuserContition, which reads them. Changing a value breaks conditions
     * already saved under the old key.
     */
    public static final String REPORTER = "reporter";
    public static final String SUPERVISOR = "supervisor";
    public static final String ASSIGNEE = "assignee";
    public static final String CREATOR = "creator";
    public static final String SELECTED_GROUPS = "group";

    /**
     * Velocity key for the selectable groups map. It is only rendered, never persisted.
     */
    private final String vmGroups = "vmGroups";

    private final ConfigurationService configurationService;
    /**
     * Must be set before getParameter or getGroupsParameter runs; both throw
     * IllegalArgumentException unless it is a ConditionDescriptor.
     */
    private AbstractDescriptor descriptor;

    @Autowired
    public MultiuserConditionFactory(ConfigurationService configurationService) {
        this.configurationService = configurationService;
    }

    /**
     * Parameters put into the velocity context when the condition is created:
     * all checkboxes unchecked and the available vacation manager groups.
     *
     * @see com.atlassian.jira.plugin.workflow.AbstractWorkflowPluginFactory#getVelocityParamsForInput(Map)
     */
    @Override
    protected void getVelocityParamsForInput(Map<String, Object> velocityParams)
    {

        velocityParams.put(REPORTER, false);
        velocityParams.put(SUPERVISOR, false);
        velocityParams.put(CREATOR, false);
        velocityParams.put(ASSIGNEE, false);
        velocityParams.put(vmGroups, getVacationManagerGroups());
    }

    /**
     * This method is called when an Admin edits an existing workflow transition. It is required to return
     * those parameters set when the condition was created.
     * @see com.atlassian.jira.plugin.workflow.AbstractWorkflowPluginFactory#getVelocityParamsForEdit(Map, AbstractDescriptor)
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void getVelocityParamsForEdit(Map<String, Object> velocityParams, AbstractDescriptor descriptor)
    {
        // Must come before the getParameter calls, which read from this descriptor.
        setDescriptor(descriptor);
        // An arg that is missing or blank falls back to "false". Any value other than "true"
        // (case-insensitive) also gives false.
        velocityParams.put(REPORTER, Boolean.valueOf(getParameter(REPORTER, "false")));
        velocityParams.put(SUPERVISOR, Boolean.valueOf(getParameter(SUPERVISOR, "false")));
        velocityParams.put(CREATOR, Boolean.valueOf(getParameter(CREATOR, "false")));
        velocityParams.put(ASSIGNEE, Boolean.valueOf(getParameter(ASSIGNEE, "false")));
        // Selected groups are read back as text in the "[A, B]" form and parsed into a list for
        // the template.
        velocityParams.put(SELECTED_GROUPS, handleStringTable(getParameter(SELECTED_GROUPS, "")));
        velocityParams.put(vmGroups, getVacationManagerGroups());
    }


    /**
     * This method is called when an Admin views an existing workflow transition. It returns
     * the selection made when the condition was configured.
     * @see com.atlassian.jira.plugin.workflow.AbstractWorkflowPluginFactory#getVelocityParamsForView(Map, AbstractDescriptor)
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void getVelocityParamsForView(Map<String, Object> velocityParams, AbstractDescriptor descriptor)
    {
        setDescriptor(descriptor);
        velocityParams.put("selection", getSelection());
    }

    /**
     * Builds the parameters persisted as arguments of the condition.
     * @param conditionParams The parameters submitted from the condition configuration form
     * @return A Map of parameters to persist
     */
    @Override
    public Map<String, ?> getDescriptorParams(Map<String, Object> conditionParams)
    {
        Map<String, Object> params = new HashMap<>();
        // An unchecked checkbox is absent from the submitted form and yields false.
        params.put(REPORTER, getCheckboxValue(conditionParams, REPORTER));
        params.put(SUPERVISOR, getCheckboxValue(conditionParams, SUPERVISOR));
        params.put(CREATOR, getCheckboxValue(conditionParams, CREATOR));
        params.put(ASSIGNEE, getCheckboxValue(conditionParams, ASSIGNEE));
        // Stored as a List; it is later read back as text in the "[A, B]" form and parsed by
        // handleStringTable.
        params.put(SELECTED_GROUPS, getSelectedGroups(conditionParams, SELECTED_GROUPS));
        return params;
    }

    /**
     * Obtains checkbox value - is used by getDescriptorParams().
     */
    private Boolean getCheckboxValue(Map<String, Object> conditionParams, String paramKey)
    {
        if ((conditionParams != null) && conditionParams.containsKey(paramKey))
        {
            // Only the exact value "on" counts as checked.
            return extractSingleParam(conditionParams, paramKey).equals("on");
        }
        else
        {
            return false;
        }
    }

    /**
     * Obtains list of selected group names - is used by getDescriptorParams().
     */
    private List<String> getSelectedGroups(Map<String, Object> conditionParams, String paramKey)
    {
        List<String> groups = new LinkedList<>();
        // A multi-select arrives as a String[]. It is null when nothing was picked, which gives an
        // empty list.
        String[] groupNames = (String[]) (conditionParams.get(paramKey));

        if (groupNames != null) {
            for (String name : groupNames) {
                groups.add(name);
            }
        }

        return groups;
    }

    /**
     * Maps each UserGroup constant name to a label. For example, USERS becomes "USERS (staff)"
     * when a group name is configured, or plain "USERS" when it is not.
     */
    private Map<String, String> getVacationManagerGroups()
    {
        Map<String, String> groupsMap = new HashMap<>();
        String groupName;

        for(UserGroup userGroup : UserGroup.values()) {
            groupName = " ("+ configurationService.getGroupName(userGroup) + ")";

            if(configurationService.getGroupName(userGroup) == null) {
                groupName = "";
            }

            groupsMap.put(userGroup.toString(), userGroup + groupName);
        }

        return groupsMap;
    }


    /**
     * Obtains the selected groups stored as an array in the condition descriptor.
     */
    private List<String> getGroupsParameter(String paramKey)
    {
        if (!(descriptor instanceof ConditionDescriptor))
        {
            throw new IllegalArgumentException("Descriptor must be a ConditionDescriptor.");
        }

        List<String> groups = new LinkedList<>();
        ConditionDescriptor conditionDescriptor = (ConditionDescriptor) descriptor  ;
        // Expects the arg to be a String[]; a missing arg gives an empty list.
        String values[] = (String[]) conditionDescriptor.getArgs().get(paramKey);

        if(values != null)
        {
            for (String name : values)
                groups.add(name);
        }

        return groups;
    }

    /**
     * Returns the arg as text, or defaultValue when it is absent, empty or whitespace only.
     */
    private String getParameter(String paramKey, String defaultValue)
    {
        if (!(descriptor instanceof ConditionDescriptor))
        {
            throw new IllegalArgumentException("Descriptor must be a ConditionDescriptor.");
        }
        ConditionDescriptor conditionDescriptor = (ConditionDescriptor) descriptor;

        String value = (String) conditionDescriptor.getArgs().get(paramKey);
        if (value != null && value.trim().length() > 0)
        {
            return value;
        }

        return defaultValue;
    }

    public void setDescriptor(AbstractDescriptor descriptor)
    {
        this.descriptor = descriptor;
    }


    /**
     * Returns a list of parameters given in a string consisting of [param1, param2] pattern
     *
     * @param table String representation of a list of parameters.
     * @return List of parameters.
     */
    private List<String> handleStringTable(String table) {
        List<String> stringList = new LinkedList<>();
        // Example: "[USERS, ADMIN]" becomes ["USERS", "ADMIN"]. Brackets are removed wherever they
        // occur. An input of "" gives an empty list, because its single empty piece is skipped.
        table = table.replace("[", "").replace("]", "");
        String[] splitted = table.split(",");

        for (String s : splitted) {
            if (!s.isEmpty()) {
                stringList.add(s.trim());
            }
        }
        return stringList;
    }

    /**
     * Returns a List of "parameters" chosen in the condition to be displayed.
     *
     * @return List of parameters to be displayed.
     */
    private List<String> getSelection() {
        // The order is fixed: reporter, supervisor, creator and assignee first, then the groups.
        List<String> selection = new LinkedList<>();

        if (Boolean.valueOf(getParameter(REPORTER, "false"))) {
            selection.add(REPORTER);
        }
        if (Boolean.valueOf(getParameter(SUPERVISOR, "false"))) {
            selection.add(SUPERVISOR);
        }
        if (Boolean.valueOf(getParameter(CREATOR, "false"))) {
            selection.add(CREATOR);
        }
        if (Boolean.valueOf(getParameter(ASSIGNEE, "false"))) {
            selection.add(ASSIGNEE);
        }
        List<String> groups = handleStringTable(getParameter(SELECTED_GROUPS, ""));
        if (groups != null) {
            for (String group : groups) {
                String groupDescription = group + " group";

                // Throws IllegalArgumentException if a stored name is not a current UserGroup
                // constant.
                UserGroup userGroup = UserGroup.valueOf(group);
                if(configurationService.getGroupName(userGroup) != null) {
                    groupDescription += " (" + configurationService.getGroupName(userGroup) + ")";
                }
                selection.add(groupDescription);
            }
        }

        return selection;
    }



}
