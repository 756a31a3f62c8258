package pl.com.tt.apdc.vacationmanager.initialsetup.model;

/**
 * A status to create for a workflow step: its name, description and status category id (null
 * for the default category).
 */
public class StatusInfo {

    private final String name;
    private final String description;
    private final Long statusCategoryId;

    public StatusInfo(String name, String description, Long statusCategoryId) {
        this.name = name;
        this.description = description;
        this.statusCategoryId = statusCategoryId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Long getStatusCategoryId() {
        return statusCategoryId;
    }
}
