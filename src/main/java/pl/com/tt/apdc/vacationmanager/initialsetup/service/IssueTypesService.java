/*
 * Creates Jira issue types and issue type schemes, changes which issue type ids a scheme holds,
 * and attaches a scheme to a project. A type made by createNewIssueType is first taken out of all
 * schemes. After that it enters a scheme only through the id list given to createIssueTypeScheme
 * or through addIssueTypeToScheme. Adding and removing both read the scheme's current id list,
 * change a copy of it, and write the whole list back with update. Scheme names are made unique
 * with a numeric suffix before the scheme is created.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.service;

import com.atlassian.jira.avatar.AvatarManager;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.icon.IconType;
import com.atlassian.jira.issue.customfields.CustomFieldUtils;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.issue.fields.config.FieldConfigScheme;
import com.atlassian.jira.issue.fields.config.manager.FieldConfigSchemeManager;
import com.atlassian.jira.issue.fields.config.manager.IssueTypeSchemeManager;
import com.atlassian.jira.issue.fields.option.OptionSetManager;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class IssueTypesService {

    private final Logger logger = LoggerFactory.getLogger(IssueTypesService.class);

    private final IssueTypeSchemeManager issueTypeSchemeManager;
    private final IssueTypeManager issueTypeManager;
    private final FieldConfigSchemeManager configSchemeManager;
    private final ProjectManager projectManger;
    private final FieldManager fieldManager;
    private final AvatarManager avatarManager;

    @Autowired
    public IssueTypesService(@ComponentImport IssueTypeSchemeManager issueTypeSchemeManager
            , @ComponentImport IssueTypeManager issueTypeManager
            , @ComponentImport FieldConfigSchemeManager configSchemeManager
            , @ComponentImport ProjectManager projectManger
            , @ComponentImport FieldManager fieldManager
            , @ComponentImport AvatarManager avatarManager
    ) {
        this.issueTypeManager = issueTypeManager;
        this.issueTypeSchemeManager = issueTypeSchemeManager;
        this.configSchemeManager = configSchemeManager;
        this.projectManger = projectManger;
        this.fieldManager = fieldManager;
        this.avatarManager = avatarManager;
    }

    public FieldConfigScheme createIssueTypeScheme(String name, String description, List<String> associatedIssueTypeIdsList) {
        return issueTypeSchemeManager.create(
                validateAndChangeIfNecessaryIssueTypeSchemeName(name), description, associatedIssueTypeIdsList
        );
    }

    /**
     * Appends _1, _2, … to the original name until no scheme matches case-insensitively; with
     * "Leave" and "Leave_1" taken, the result is "Leave_2". The suffix is always added to the
     * unchanged name, so it never becomes "Leave_1_2".
     */
    private String validateAndChangeIfNecessaryIssueTypeSchemeName(String name) {
        String unchangedName = name;
        int i = 1;
        while (checkIfIssueTypeSchemeNameExists(name)) {
            name = unchangedName.concat("_" + i);
            logger.info("IssueType Scheme name " + name + " exists, adding suffix _" + i);
            i++;
        }
        return name;
    }

    public IssueType createNewIssueType(String name, String description, Long avatarId) {
        // A null avatar id falls back to the default avatar for the issue type icon type.
        if (avatarId == null) {
            avatarId = avatarManager.getDefaultAvatarId(IconType.ISSUE_TYPE_ICON_TYPE);
        }
        IssueType issueType = issueTypeManager.createIssueType(name, description, avatarId);
        // Takes the new type's id out of every issue type scheme, so it only enters schemes that
        // this service later adds it to.
        issueTypeSchemeManager.removeOptionFromAllSchemes(issueType.getId());

        return issueType;
    }

    public void assignIssueTypeSchemeToProject(Project p, FieldConfigScheme fieldConfigScheme) {
        // buildJiraIssueContexts takes project ids as an array, so a one-element array gives
        // contexts covering only this project.
        Long[] ids = new Long[1];
        ids[0] = p.getId();
        List contexts = CustomFieldUtils.buildJiraIssueContexts(false, ids, projectManger);

        // The scheme's contexts are set for the configurable "issuetype" field; this is how the
        // issue type scheme is attached to the project.
        configSchemeManager.updateFieldConfigScheme(fieldConfigScheme, contexts, fieldManager.getConfigurableField("issuetype"));

    }

    /**
     * Linear, case-insensitive scan of all issue type schemes, so "leave" counts as a clash with
     * "Leave".
     */
    public boolean checkIfIssueTypeSchemeNameExists(String schemeName) {
        for (FieldConfigScheme fcs : issueTypeSchemeManager.getAllSchemes()) {
            if (fcs.getName().equalsIgnoreCase(schemeName)) {
                return true;
            }
        }
        return false;
    }

    public void addIssueTypeToScheme(FieldConfigScheme fieldConfigScheme, IssueType issueType) {
        // The id list is read from the scheme itself. If the type is already present, its id is
        // added a second time.
        List<String> issueTypes = getAssociatedIssueTypeIdsForFieldConfigScheme(fieldConfigScheme);
        issueTypes.add(issueType.getId());
        issueTypeSchemeManager.update(fieldConfigScheme, issueTypes);
    }

    public boolean removeIssueTypeFromScheme(FieldConfigScheme fieldConfigScheme, IssueType issueType) {
        List<String> issueTypes = getAssociatedIssueTypeIdsForFieldConfigScheme(fieldConfigScheme);
        // List.remove drops only the first matching id. The scheme is written back only when an id
        // was actually removed, and the return value reports whether that happened.
        if (issueTypes.remove(issueType.getId())) {
            issueTypeSchemeManager.update(fieldConfigScheme, issueTypes);

            return true;
        }
        return false;
    }

    /**
     * The issue type ids that the scheme itself holds, in its order, whether or not any project
     * uses it.
     */
    private List<String> getAssociatedIssueTypeIdsForFieldConfigScheme(FieldConfigScheme fieldConfigScheme) {
        // The ids are copied into a new LinkedList so callers can add to it and remove from it
        // before passing it to update.
        return new LinkedList<>(ComponentAccessor.getComponent(OptionSetManager.class)
                .getOptionsForConfig(fieldConfigScheme.getOneAndOnlyConfig()).getOptionIds());
    }
}
