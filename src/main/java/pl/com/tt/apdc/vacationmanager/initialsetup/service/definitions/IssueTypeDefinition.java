package pl.com.tt.apdc.vacationmanager.initialsetup.service.definitions;

import java.util.ArrayList;
import java.util.List;

/**
 * Description of an issue type scheme: its name, description and the ids of the issue types it
 * holds, which must exist already.
 */
public class IssueTypeDefinition {

    private final String issueTypeSchemeName;
    private final String issueTypeSchemeDescription;
    private final List<String> issueTypeIds = new ArrayList<>();

    public IssueTypeDefinition(String issueTypeSchemeName, String issueTypeSchemeDescription) {
        this.issueTypeSchemeName = issueTypeSchemeName;
        this.issueTypeSchemeDescription = issueTypeSchemeDescription;
    }

    public void addIssueTypeIdToList(String issueTypeId) {
        issueTypeIds.add(issueTypeId);
    }

    public String getIssueTypeSchemeName() {
        return issueTypeSchemeName;
    }

    public String getIssueTypeSchemeDescription() {
        return issueTypeSchemeDescription;
    }

    public List<String> getIssueTypeIds() {
        return issueTypeIds;
    }
}
