package pl.com.tt.apdc.vacationmanager.initialsetup.service.definitions;

import com.atlassian.jira.scheme.SchemeEntity;

import java.util.List;

/**
 * Description of a notification scheme: its name, description and entries (event and recipient).
 * A null entry list stands for an empty scheme.
 */
public class NotificationDefinition {

    private final String schemeName;
    private final String schemeDescription;
    private final List<SchemeEntity> entityList;

    public NotificationDefinition(String schemeName, String schemeDescription, List<SchemeEntity> entityList) {
        this.schemeName = schemeName;
        this.schemeDescription = schemeDescription;
        this.entityList = entityList;
    }

    public String getSchemeName() {
        return schemeName;
    }

    public String getSchemeDescription() {
        return schemeDescription;
    }

    public List<SchemeEntity> getEntityList() {
        return entityList;
    }
}
