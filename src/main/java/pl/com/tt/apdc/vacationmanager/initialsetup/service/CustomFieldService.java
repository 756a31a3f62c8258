/*
 * Creates and wires Jira field configuration through the injected managers: custom fields limited
 * to one project, field layout schemes, field layouts copied from the default layout, per-item
 * hidden and required flags, scheme-to-project and layout-to-scheme links, and group filters on a
 * custom field. Each create method for a custom field, layout scheme or layout first makes the
 * name unique. The original name is tried first, then the name with "_1", "_2" and so on appended,
 * until no existing object matches. Setting up a layout takes several calls:
 * createFieldLayoutConfig, createFieldLayoutScheme, assignFieldLayoutConfigToScheme with the new
 * layout's id, and then assignFieldLayoutSchemeToProject. The service keeps no state of its own
 * beyond the injected collaborators.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.service;

import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.context.JiraContextNode;
import com.atlassian.jira.issue.customfields.CustomFieldSearcher;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.customfields.CustomFieldUtils;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.config.FieldConfig;
import com.atlassian.jira.issue.fields.config.FieldConfigScheme;
import com.atlassian.jira.issue.fields.layout.field.EditableDefaultFieldLayout;
import com.atlassian.jira.issue.fields.layout.field.EditableFieldLayout;
import com.atlassian.jira.issue.fields.layout.field.EditableFieldLayoutImpl;
import com.atlassian.jira.issue.fields.layout.field.FieldConfigurationScheme;
import com.atlassian.jira.issue.fields.layout.field.FieldLayout;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutScheme;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutSchemeEntity;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.user.UserFilter;
import com.atlassian.jira.user.UserFilterManager;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

import org.ofbiz.core.entity.GenericEntityException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.initialsetup.service.definitions.CustomFieldsDefinition;

@Component
public class CustomFieldService {

    /**
     * The suffix notices and the item warnings go through this logger. The GenericEntityException
     * in createCustomField is logged through java.util.logging instead.
     */
    private final Logger logger = LoggerFactory.getLogger(CustomFieldService.class);

    private final CustomFieldManager customFieldManager;
    private final IssueTypeManager issueTypeManager;
    private final ProjectManager projectManager;
    private final FieldLayoutManager fieldLayoutManager;
    private final UserFilterManager userFilterManager;

    @Autowired
    CustomFieldService(@ComponentImport CustomFieldManager customFieldManager,
            @ComponentImport IssueTypeManager issueTypeManager,
            @ComponentImport ProjectManager projectManager,
            @ComponentImport FieldLayoutManager fieldLayoutManager,
            @ComponentImport UserFilterManager userFilterManager) {
        this.customFieldManager = customFieldManager;
        this.issueTypeManager = issueTypeManager;
        this.projectManager = projectManager;
        this.fieldLayoutManager = fieldLayoutManager;
        this.userFilterManager = userFilterManager;
    }

    public CustomField createCustomField(String name, String descritpion,
            String projectKey, String customFieldType, String customFieldSearcher) {
        // The type and searcher are looked up by key and passed on to createCustomField as
        // returned, with no check here.
        CustomFieldType cft = customFieldManager.getCustomFieldType(customFieldType);
        CustomFieldSearcher cfs = customFieldManager.getCustomFieldSearcher(customFieldSearcher);

        List<IssueType> list_ist = new LinkedList<>();
        // The issue-type scope is a list holding only the type fetched with id "-1".
        IssueType issueGlobal = issueTypeManager.getIssueType("-1");
        list_ist.add(issueGlobal);

        // The context list is built from one project id, the project whose current key was passed
        // in.
        Long[] idArray = {projectManager.getProjectByCurrentKey(projectKey).getId()};
        List<JiraContextNode> jiraContextNodeList = CustomFieldUtils.buildJiraIssueContexts(true, idArray, projectManager);
        try {
            // The suffix is always appended to the original name, never to the last attempt. If
            // "Start Date" and "Start Date_1" both exist, the loop tries "Start Date_1" and then
            // "Start Date_2", and creates the field as "Start Date_2".
            String unchangedName = name;
            int i = 1;
            while (checkIfCustomFieldNameExists(name)) {
                name = unchangedName.concat("_" + i);
                logger.info("Custom Field name " + name + " exists, adding suffix _" + i);
                i++;
            }
            return customFieldManager.createCustomField(
                    name,
                    descritpion,
                    cft,
                    cfs,
                    jiraContextNodeList,
                    list_ist);
        } catch (GenericEntityException ex) {
            // When creation fails, the exception is logged at SEVERE and the method returns null,
            // so callers have to handle a null field.
            java.util.logging.Logger.getLogger(CustomFieldService.class.getName())
                    .log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /**
     * The check is an exact lookup by name through getCustomFieldObjectByName; it is true when
     * that lookup returns a field.
     */
    public boolean checkIfCustomFieldNameExists(String name) {
        if (customFieldManager.getCustomFieldObjectByName(name) != null) {
            return true;
        }
        return false;
    }

    public FieldLayoutScheme createFieldLayoutScheme(String name, String descritpion) {
        return fieldLayoutManager.createFieldLayoutScheme(
                validateAndChangeIfNecessaryFieldLayoutSchemeName(name),
                descritpion);
    }

    /**
     * Uses the same "_n" suffix loop as createCustomField, checked against existing field layout
     * schemes.
     */
    private String validateAndChangeIfNecessaryFieldLayoutSchemeName(String name) {
        String unchangedName = name;
        int i = 1;
        while (checkIfFieldLayoutSchemeNameExists(name)) {
            name = unchangedName.concat("_" + i);
            logger.info("Field Layout Scheme name " + name + " exists, adding suffix _" + i);
            i++;
        }
        return name;
    }

    /**
     * Names are compared ignoring case, so "Vacation" collides with "VACATION". Each loop attempt
     * scans every scheme again.
     */
    public boolean checkIfFieldLayoutSchemeNameExists(String name) {
        for (FieldLayoutScheme fls : fieldLayoutManager.getFieldLayoutSchemes()) {
            if (fls.getName().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The new layout copies the items of the editable default layout. Its id is null, so storing
     * it creates a new layout, and the stored layout is returned.
     */
    public FieldLayout createFieldLayoutConfig(String name, String descritpion) {
        final EditableDefaultFieldLayout editableDefaultFieldLayout = fieldLayoutManager.getEditableDefaultFieldLayout();
        EditableFieldLayoutImpl editableFieldLayout = new EditableFieldLayoutImpl(null,
                editableDefaultFieldLayout.getFieldLayoutItems());
        editableFieldLayout.setName(validateAndChangeIfNecessaryFieldLayoutConfigName(name));
        editableFieldLayout.setDescription(descritpion);
        return fieldLayoutManager.storeAndReturnEditableFieldLayout(editableFieldLayout);
    }

    /**
     * Returns true without writing anything when the item already has the requested hidden state.
     * Returns false, with a warning, when the layout rejects the item with
     * IllegalArgumentException. Otherwise the change is stored and the method returns true.
     */
    public boolean setFieldLayoutItemVisibility(FieldLayoutItem fieldLayoutItem, FieldLayout fieldLayout, boolean isHidden) {
        if (fieldLayoutItem.isHidden() == isHidden) {
            return true;
        }

        // A fresh editable copy is fetched by the layout's id and changed there. The change is
        // only written by the store call further down.
        EditableFieldLayout editableFieldLayout = getEditableFieldLayout(fieldLayout);
        try {
            if (isHidden) {
                editableFieldLayout.hide(fieldLayoutItem);
            } else {
                editableFieldLayout.show(fieldLayoutItem);
            }
        } catch (IllegalArgumentException iae) {
            logger.warn("Cannot set field layout item visibility: {}", iae.getMessage());
            return false;
        }
        fieldLayoutManager.storeAndReturnEditableFieldLayout(editableFieldLayout);
        return true;
    }

    /**
     * Follows the same steps as setFieldLayoutItemVisibility: returns true with no write when
     * nothing changes, returns false on IllegalArgumentException, and otherwise stores the changed
     * layout.
     */
    public boolean setFieldLayoutItemRequired(FieldLayoutItem fieldLayoutItem, FieldLayout fieldLayout, boolean isRequired) {
        if (isRequired == fieldLayoutItem.isRequired()) {
            return true;
        }

        EditableFieldLayout editableFieldLayout = getEditableFieldLayout(fieldLayout);
        try {
            if (isRequired) {
                editableFieldLayout.makeRequired(fieldLayoutItem);
            } else {
                editableFieldLayout.makeOptional(fieldLayoutItem);
            }
        } catch (IllegalArgumentException iae) {
            logger.warn("Cannot set field layout item required: {}", iae.getMessage());
            return false;
        }
        fieldLayoutManager.storeAndReturnEditableFieldLayout(editableFieldLayout);
        return true;
    }

    private EditableFieldLayout getEditableFieldLayout(FieldLayout fieldLayout) {
        return fieldLayoutManager.getEditableFieldLayout(fieldLayout.getId());
    }

    /**
     * Uses the same suffix loop, checked against editable field layouts.
     */
    private String validateAndChangeIfNecessaryFieldLayoutConfigName(String name) {
        String unchangedName = name;
        int i = 1;
        while (checkIfFieldLayoutConfigNameExists(name)) {
            name = unchangedName.concat("_" + i);
            logger.info("Field Layout Config name " + name + " exists, adding suffix _" + i);
            i++;
        }
        return name;
    }

    /**
     * Compares names ignoring case, against the layouts returned by getEditableFieldLayouts.
     */
    public boolean checkIfFieldLayoutConfigNameExists(String name) {
        for (FieldLayout fl : fieldLayoutManager.getEditableFieldLayouts()) {
            if (fl.getName().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any current scheme association is removed first and the new one is added after it. A null
     * scheme id therefore leaves the project with its old association removed and no new one
     * added.
     */
    public void assignFieldLayoutSchemeToProject(Project p, Long fieldLayoutSchemeId) {

        final FieldConfigurationScheme currentFieldConfigurationScheme = fieldLayoutManager.getFieldConfigurationScheme(p);
        final Long currentFieldConfigurationSchemeId = (currentFieldConfigurationScheme == null) ?
                null : currentFieldConfigurationScheme.getId();

        final Long newFieldConfigurationSchemeId = fieldLayoutSchemeId;

        if (currentFieldConfigurationScheme != null) {
            fieldLayoutManager.removeSchemeAssociation(p, currentFieldConfigurationSchemeId);
        }
        if (newFieldConfigurationSchemeId != null) {
            fieldLayoutManager.addSchemeAssociation(p, newFieldConfigurationSchemeId);
        }
    }

    public void assignFieldLayoutConfigToScheme(FieldLayoutScheme fls, Long fieldLayoutId) {
        String issueTypeId = null;
        // getEntity is called with a null issue type id, so the layout is set on the scheme entry
        // that has no issue type. store() writes that change.
        FieldLayoutSchemeEntity fieldLayoutSchemeEntity = fls.getEntity(issueTypeId);
        fieldLayoutSchemeEntity.setFieldLayoutId(fieldLayoutId);
        fieldLayoutSchemeEntity.store();
    }

    public CustomField getCustomFieldByName(String name) {
        return customFieldManager.getCustomFieldObjectByName(name);
    }
    
    /**
     * Works on the field's first configuration scheme and that scheme's single config. A field
     * with no configuration schemes makes list.get(0) throw IndexOutOfBoundsException. The filter
     * is built from the definition's enabled flag and groups, with null as the second argument.
     */
    public void addFilterToUserPickerField(CustomFieldsDefinition.CustomFieldDefinition.FieldFilter fieldFilter,
            Long customFieldId) {
        CustomField cf = customFieldManager.getCustomFieldObject(customFieldId);
        List<FieldConfigScheme> list = cf.getConfigurationSchemes();
        FieldConfigScheme fcs = list.get(0);
        FieldConfig fc = fcs.getOneAndOnlyConfig();
        UserFilter uf = new UserFilter(fieldFilter.isEnabled(), null, fieldFilter.getGroups());
        userFilterManager.updateFilter(fc, uf);
    }
}
