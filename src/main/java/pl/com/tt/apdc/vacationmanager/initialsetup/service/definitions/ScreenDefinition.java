package pl.com.tt.apdc.vacationmanager.initialsetup.service.definitions;

import com.atlassian.jira.issue.fields.screen.FieldScreen;
import com.atlassian.jira.issue.fields.screen.FieldScreenScheme;
import com.atlassian.jira.issue.fields.screen.issuetype.IssueTypeScreenScheme;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.operation.ScreenableIssueOperation;

import java.util.ArrayList;
import java.util.List;

/**
 * Fluent description of the screens to create, of the field screen scheme mapping them to issue
 * operations and of the issue type screen scheme mapping the issue type to that scheme. A screen is
 * kept once its add() is called, in the order of those calls.
 */
public class ScreenDefinition {

    private final String fieldScreenSchemeName;
    private final String fieldScreenSchemeDescription;
    private final String issueTypeScreenSchemeName;
    private final IssueType issueType;
    private final List<ScreenDescription> screenDescriptionList = new ArrayList<>();

    /**
     * The issue type screen scheme description is not kept: the scheme is described with the
     * field screen scheme's description.
     */
    public ScreenDefinition(String fieldScreenSchemeName, String fieldScreenSchemeDescription,
                            String issueTypeScreenSchemeName, String issueTypeScreenSchemeDescription,
                            IssueType issueType) {
        this.fieldScreenSchemeName = fieldScreenSchemeName;
        this.fieldScreenSchemeDescription = fieldScreenSchemeDescription;
        this.issueTypeScreenSchemeName = issueTypeScreenSchemeName;
        this.issueType = issueType;
    }

    /**
     * Starts a screen without a tab, fields or issue operations.
     */
    public ScreenDescription addScreenDescription(String name, String description) {
        return new ScreenDescription(name, description);
    }

    /**
     * Starts a screen with one tab holding the given field ids, mapped to the given operations.
     */
    public ScreenDescription addScreenDescription(String name, String description, String tabName,
                                                  List<String> fieldNamesList,
                                                  List<ScreenableIssueOperation> issueOperationList) {
        ScreenDescription screenDescription = new ScreenDescription(name, description)
                .setTabName(tabName)
                .setFieldNamesList(fieldNamesList);
        screenDescription.issueOperationList.addAll(issueOperationList);
        return screenDescription;
    }

    public String getFieldScreenSchemeName() {
        return fieldScreenSchemeName;
    }

    public String getFieldScreenSchemeDescription() {
        return fieldScreenSchemeDescription;
    }

    public String getIssueTypeScreenSchemeName() {
        return issueTypeScreenSchemeName;
    }

    public IssueType getIssueType() {
        return issueType;
    }

    public List<ScreenDescription> getScreenDescriptionList() {
        return screenDescriptionList;
    }

    /**
     * One screen: name, description, an optional tab (null: no tab, and the field list is unused)
     * with its field ids, and the issue operations it is shown for.
     */
    public class ScreenDescription {

        private final String fieldScreenName;
        private final String fieldScreenDescription;
        private String tabName;
        private List<String> fieldNamesList = new ArrayList<>();
        private final List<ScreenableIssueOperation> issueOperationList = new ArrayList<>();

        private ScreenDescription(String fieldScreenName, String fieldScreenDescription) {
            this.fieldScreenName = fieldScreenName;
            this.fieldScreenDescription = fieldScreenDescription;
        }

        public ScreenDescription setTabName(String tabName) {
            this.tabName = tabName;
            return this;
        }

        public ScreenDescription setFieldNamesList(List<String> fieldNamesList) {
            this.fieldNamesList = fieldNamesList;
            return this;
        }

        public ScreenDescription addIssueOperation(ScreenableIssueOperation issueOperation) {
            issueOperationList.add(issueOperation);
            return this;
        }

        /**
         * Keeps this screen in the definition and returns the definition.
         */
        public ScreenDefinition add() {
            screenDescriptionList.add(this);
            return ScreenDefinition.this;
        }

        public String getFieldScreenName() {
            return fieldScreenName;
        }

        public String getFieldScreenDescription() {
            return fieldScreenDescription;
        }

        public String getTabName() {
            return tabName;
        }

        public List<String> getFieldNamesList() {
            return fieldNamesList;
        }

        public List<ScreenableIssueOperation> getIssueOperationList() {
            return issueOperationList;
        }
    }

    /**
     * What was created from this definition: the screens in creation order, the field screen
     * scheme and the issue type screen scheme.
     */
    public class ScreenDescriptionResult {

        private final List<FieldScreen> createdScreens = new ArrayList<>();
        private FieldScreenScheme fieldScreenScheme;
        private IssueTypeScreenScheme issueTypeScreenScheme;

        public void addFieldScreens(FieldScreen fieldScreen) {
            createdScreens.add(fieldScreen);
        }

        public List<FieldScreen> getCreatedScreens() {
            return createdScreens;
        }

        public FieldScreenScheme getFieldScreenScheme() {
            return fieldScreenScheme;
        }

        public void setFieldScreenScheme(FieldScreenScheme fieldScreenScheme) {
            this.fieldScreenScheme = fieldScreenScheme;
        }

        public IssueTypeScreenScheme getIssueTypeScreenScheme() {
            return issueTypeScreenScheme;
        }

        public void setIssueTypeScreenScheme(IssueTypeScreenScheme issueTypeScreenScheme) {
            this.issueTypeScreenScheme = issueTypeScreenScheme;
        }
    }
}
