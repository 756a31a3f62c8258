/*
 * Sets up Jira screen configuration: field screens with one optional tab of fields, a field screen
 * scheme that maps issue operations to those screens, and an issue type screen scheme that points
 * at that field screen scheme. createFromBuilder drives the whole build from a ScreenDefinition
 * and returns the created objects in a ScreenDescriptionResult. assignSchemeToProject then links
 * the issue type screen scheme to a project. Screens and schemes are stored as they are created,
 * each under a name made unique with a _n suffix after a case-insensitive scan of existing names.
 * Screens, tabs and scheme items are built in that order because each needs the one before it.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.service;

import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.issue.fields.OrderableField;
import com.atlassian.jira.issue.fields.screen.FieldScreen;
import com.atlassian.jira.issue.fields.screen.FieldScreenFactory;
import com.atlassian.jira.issue.fields.screen.FieldScreenImpl;
import com.atlassian.jira.issue.fields.screen.FieldScreenManager;
import com.atlassian.jira.issue.fields.screen.FieldScreenScheme;
import com.atlassian.jira.issue.fields.screen.FieldScreenSchemeImpl;
import com.atlassian.jira.issue.fields.screen.FieldScreenSchemeItem;
import com.atlassian.jira.issue.fields.screen.FieldScreenSchemeItemImpl;
import com.atlassian.jira.issue.fields.screen.FieldScreenSchemeManager;
import com.atlassian.jira.issue.fields.screen.FieldScreenTab;
import com.atlassian.jira.issue.fields.screen.issuetype.IssueTypeScreenScheme;
import com.atlassian.jira.issue.fields.screen.issuetype.IssueTypeScreenSchemeEntity;
import com.atlassian.jira.issue.fields.screen.issuetype.IssueTypeScreenSchemeImpl;
import com.atlassian.jira.issue.fields.screen.issuetype.IssueTypeScreenSchemeManager;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.operation.ScreenableIssueOperation;
import com.atlassian.jira.project.Project;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import pl.com.tt.apdc.vacationmanager.initialsetup.service.definitions.ScreenDefinition;

@Component
public class ScreenService {
    private final Logger logger = LoggerFactory.getLogger(ScreenService.class);

    private final FieldScreenManager fieldScreenManager;
    private final FieldScreenSchemeManager fieldScreenSchemeManager;
    private final FieldManager fieldManager;
    private final IssueTypeScreenSchemeManager issueTypeScreenSchemeManager;
    private final ConstantsManager constantsManager;
    private final FieldScreenFactory fieldScreenFactory;

    @Autowired
    public ScreenService(@ComponentImport FieldScreenManager fieldScreenManager
            , @ComponentImport FieldScreenSchemeManager fieldScreenSchemeManager
            , @ComponentImport FieldManager fieldManager
            , @ComponentImport IssueTypeScreenSchemeManager issueTypeScreenSchemeManager
            , @ComponentImport ConstantsManager constantsManager
            , @ComponentImport FieldScreenFactory fieldScreenFactory
    ){
        this.fieldScreenManager = fieldScreenManager;
        this.fieldScreenSchemeManager = fieldScreenSchemeManager;
        this.fieldManager = fieldManager;
        this.issueTypeScreenSchemeManager = issueTypeScreenSchemeManager;
        this.constantsManager = constantsManager;
        this.fieldScreenFactory = fieldScreenFactory;
    }

    public ScreenDefinition.ScreenDescriptionResult createFromBuilder(ScreenDefinition screenDefinition) {
        // The result is an inner-class instance, so it is created through the definition it
        // belongs to.
        ScreenDefinition.ScreenDescriptionResult result = screenDefinition.new ScreenDescriptionResult();

        // The field screen scheme is made before the loop because each screen is added to it for
        // its operations.
        FieldScreenScheme fieldScreenScheme = createFieldScreenScheme(
                screenDefinition.getFieldScreenSchemeName(),
                screenDefinition.getFieldScreenSchemeDescription());

        for (ScreenDefinition.ScreenDescription screenDescription : screenDefinition.getScreenDescriptionList()) {
            FieldScreen fieldScreen = createFieldScreen(
                    screenDescription.getFieldScreenName(),
                    screenDescription.getFieldScreenDescription());

            // A tab is made only when a tab name is given. Without one, the screen has no tab and
            // its field list is not read.
            if (screenDescription.getTabName() != null) {
                FieldScreenTab fieldScreenTab = createTab(screenDescription.getTabName(), fieldScreen);
                // Each string is passed to addFieldToTab as a field id, in list order.
                for (String fieldName : screenDescription.getFieldNamesList()) {
                    addFieldToTab(fieldName, fieldScreenTab);
                }
            }

            // One scheme item is made per operation, so a screen listed with two operations gets
            // two items in the same scheme.
            for (ScreenableIssueOperation issueOperation : screenDescription.getIssueOperationList()) {
                addScreenToScreenScheme(fieldScreen, fieldScreenScheme, issueOperation);
            }
            // Every created screen is recorded, including screens without a tab.
            result.addFieldScreens(fieldScreen);
        }

        // Built after the loop and linked to the field screen scheme through a single entity; its
        // description is taken from the field screen scheme description.
        IssueTypeScreenScheme issueTypeScreenScheme = createIssueTypeScreenScheme(
                screenDefinition.getIssueTypeScreenSchemeName(), screenDefinition.getFieldScreenSchemeDescription());
        addSchemeAndIssueTypeToIssueTypeScreenScheme(
                fieldScreenScheme, issueTypeScreenScheme, screenDefinition.getIssueType());

        result.setFieldScreenScheme(fieldScreenScheme);
        result.setIssueTypeScreenScheme(issueTypeScreenScheme);

        return result;
    }

    // ---------- FieldScreen section ---------- //

    public FieldScreen createFieldScreen(String name, String description) {
        // The screen is built against the manager, given the unique name and written by store();
        // the returned object is the stored screen, ready for tabs.
        FieldScreen fs = new FieldScreenImpl(fieldScreenManager);
        fs.setName(validateAndChangeIfNecessaryFieldScreenName(name));
        fs.setDescription(description);
        fs.store();

        return fs;
    }

    private String validateAndChangeIfNecessaryFieldScreenName(String name) {
        String unchangedName = name;
        int i = 1;
        // Here the log line runs before the rename, so it shows the name that clashed rather than
        // the new one. The result is still the original name plus _1, _2, …, e.g. "Leave" taken
        // gives "Leave_1".
        while (checkIfFieldScreenNameExists(name)) {
            logger.info("Field Screen name " + name + " exists, adding suffix _" + i);
            name = unchangedName.concat("_" + i);
            i++;
        }
        return name;
    }

    public boolean checkIfFieldScreenNameExists(String name) {
        // Case-insensitive, so an existing "leave" blocks "Leave".
        for (FieldScreen fs : fieldScreenManager.getFieldScreens()) {
            if (fs.getName().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    // ---------- FieldScreenScheme section ---------- //

    public FieldScreenScheme createFieldScreenScheme(String name, String description) {
        FieldScreenScheme myScheme = new FieldScreenSchemeImpl(fieldScreenSchemeManager);
        myScheme.setName(validateAndChangeIfNecessaryFieldScreenSchemeName(name));
        myScheme.setDescription(description);
        myScheme.store();

        return myScheme;
    }

    private String validateAndChangeIfNecessaryFieldScreenSchemeName(String name) {
        String unchangedName = name;
        int i = 1;
        // Same rule as for screens: with "Leave" and "Leave_1" taken the result is "Leave_2", and
        // suffixes are never stacked.
        while (checkIfFieldScreenSchemeNameExists(name)) {
            name = unchangedName.concat("_" + i);
            logger.info("Field Screen Scheme name " + name + " exists, adding suffix _" + i);
            i++;
        }
        return name;
    }

    public boolean checkIfFieldScreenSchemeNameExists(String name) {
        for (FieldScreenScheme fss : fieldScreenSchemeManager.getFieldScreenSchemes()) {
            if (fss.getName().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    public void addScreenToScreenScheme(FieldScreen fieldScreen,
                                        FieldScreenScheme fieldScreenScheme,
                                        ScreenableIssueOperation issueOperation) {
        // The item is built with both managers and maps one operation to one screen before it is
        // added to the scheme.
        FieldScreenSchemeItem mySchemeItem = new FieldScreenSchemeItemImpl(fieldScreenSchemeManager, fieldScreenManager);
        mySchemeItem.setIssueOperation(issueOperation);
        mySchemeItem.setFieldScreen(fieldScreen);
        fieldScreenScheme.addFieldScreenSchemeItem(mySchemeItem);
    }

    // ---------- FieldScreen Tab section ---------- //

    public FieldScreenTab createTab(String name, FieldScreen screen) {
        // The tab is created by the screen itself, so it belongs to that screen.
        return screen.addTab(name);
    }

    public void addFieldToTab(String fieldId, FieldScreenTab tab) {
        // The id is resolved through FieldManager to an orderable field, and that field's id is
        // what goes onto the tab.
        OrderableField myField = fieldManager.getOrderableField(fieldId);
        tab.addFieldScreenLayoutItem(myField.getId());
    }

    // ---------- IssueTypeScreenScheme section ---------- //

    public IssueTypeScreenScheme createIssueTypeScreenScheme(String name, String description) {
        // store() runs only after the unique name and the description are set.
        IssueTypeScreenScheme myIssueTypeScreenScheme = new IssueTypeScreenSchemeImpl(issueTypeScreenSchemeManager, null);
        myIssueTypeScreenScheme.setName(validateAndChangeIfNecessaryIssueTypeScreenSchemeName(name));
        myIssueTypeScreenScheme.setDescription(description);
        myIssueTypeScreenScheme.store();

        return myIssueTypeScreenScheme;
    }

    private String validateAndChangeIfNecessaryIssueTypeScreenSchemeName(String name) {
        String unchangedName = name;
        int i = 1;
        // Same suffix loop, checked against all issue type screen schemes.
        while (checkIfIssueTypeScreenSchemeNameExists(name)) {
            name = unchangedName.concat("_" + i);
            logger.info("IssueType Screen Scheme name " + name + " exists, adding suffix _" + i);
            i++;
        }
        return name;
    }

    public boolean checkIfIssueTypeScreenSchemeNameExists(String name) {
        // Case-insensitive scan of every issue type screen scheme.
        for (IssueTypeScreenScheme issueTypeScreenScheme : issueTypeScreenSchemeManager.getIssueTypeScreenSchemes()) {
            if (issueTypeScreenScheme.getName().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    public void addSchemeAndIssueTypeToIssueTypeScreenScheme(FieldScreenScheme fieldScrenScheme,
                                                             IssueTypeScreenScheme issueTypeScreenScheme,
                                                             IssueType issueType) {
        IssueTypeScreenSchemeEntity issueTypeScreenSchemeEntity =
                fieldScreenFactory.createIssueTypeScreenSchemeEntity();
        // A null issue type id makes this entity the scheme's default entry, used for issue types
        // that have no entry of their own.
        issueTypeScreenSchemeEntity.setIssueTypeId(null);
        issueTypeScreenSchemeEntity.setFieldScreenScheme(fieldScrenScheme);
        issueTypeScreenScheme.addEntity(issueTypeScreenSchemeEntity);
    }

    public void assignSchemeToProject(Project project, IssueTypeScreenScheme issueTypeScreenScheme) {
        // Links the issue type screen scheme to the project through the manager.
        issueTypeScreenSchemeManager.addSchemeAssociation(project, issueTypeScreenScheme);
    }

}
