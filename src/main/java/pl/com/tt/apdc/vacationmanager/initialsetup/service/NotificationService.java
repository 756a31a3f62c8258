/*
 * Builds Jira notification schemes and the entities that tie a recipient role to an event, and
 * links a scheme to a project. Callers turn NotificationRole and NotificationEvent pairs into
 * SchemeEntity objects with createSchemeEntity and pass the list to createNotificationScheme. They
 * then call assignSchemeToProject. A scheme name that is already taken gets a numeric suffix.
 */
package pl.com.tt.apdc.vacationmanager.initialsetup.service;

import com.atlassian.jira.notification.NotificationSchemeManager;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.scheme.Scheme;
import com.atlassian.jira.scheme.SchemeEntity;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.List;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NotificationService {

    /**
     * Each constant carries the numeric event type id stored in a SchemeEntity. Declaration order
     * does not follow the ids (ISSUE_COMMENT_EDITED is 14 and comes before ISSUE_REOPENED at 7),
     * so use getId(), not ordinal().
     */
    public enum NotificationEvent {
        ISSUE_CREATED(1L),
        ISSUE_UPDATED(2L),
        ISSUE_ASSIGNED(3L),
        ISSUE_RESOLVED(4L),
        ISSUE_CLOSED(5L),
        ISSUE_COMMENTED(6L),
        ISSUE_COMMENT_EDITED(14L),
        ISSUE_COMMENT_DELETED(17L),
        ISSUE_REOPENED(7L),
        ISSUE_DELETED(8L),
        ISSUE_MOVED(9L),
        WORK_LOGGED_ON_ISSUE(10L),
        WORK_STARTED_ON_ISSUE(11L),
        WORK_STOPPED_ON_ISSUE(12L),
        ISSUE_WORKLOG_UPDATED(15L),
        ISSUE_WORKLOG_DELETED(16L),
        GENERIC_EVENT(13L);

        private long id;

        NotificationEvent(Long id) {
            this.id = id;
        }

        public long getId() { return id; }
    }

    /**
     * Each constant carries the string stored as the entity type; for REPORTER and CURRENT_USER
     * this string differs from the constant name.
     */
    public enum NotificationRole {
        CURRENT_ASSIGNEE("Current_Assignee"),
        REPORTER("Current_Reporter"),
        CURRENT_USER("Remote_User"),
        PROJECT_LEAD("Project_Lead"),
        COMPONENT_LEAD("Component_Lead"),
        ALL_WATCHERS("All_Watchers");

        private String id;

        NotificationRole(String id) {
            this.id = id;
        }

        public String getId() { return id; }
    }

    private final Logger logger = LoggerFactory.getLogger(NotificationService.class);
    private final NotificationSchemeManager notificationSchemeManager;

    @Autowired
    public NotificationService(@ComponentImport NotificationSchemeManager notificationSchemeManager) {
        this.notificationSchemeManager = notificationSchemeManager;
    }

    public Scheme createNotificationScheme(String name, String description, List<SchemeEntity> schemeEntites) {
        // With no entities, only an empty scheme is created. Otherwise a Scheme carrying the
        // entities is built and stored together with them in one call. Both paths make the name
        // unique first.
        if (schemeEntites == null) {
            return notificationSchemeManager.createSchemeObject(validateAndChangeIfNecessaryNotificationSchemeName(name), description);
        } else {
            Scheme s = new Scheme(new Random().nextLong(), "NotificationScheme", validateAndChangeIfNecessaryNotificationSchemeName(name), description, schemeEntites);
            return notificationSchemeManager.createSchemeAndEntities(s);
        }
    }

    /**
     * Keeps the original name and adds _1, _2, … until it is free. Existence is checked by the
     * manager's lookup by name, not by a case-insensitive scan.
     */
    private String validateAndChangeIfNecessaryNotificationSchemeName(String name) {
        String unchangedName = name;
        int i = 1;
        while (checkIfNotificationSchemeNameExists(name)) {
            name = unchangedName.concat("_" + i);
            logger.info("Notification Scheme name " + name + " exists, adding suffix _" + i);
            i++;
        }
        return name;
    }


    public boolean checkIfNotificationSchemeNameExists(String name) {
        if (notificationSchemeManager.getSchemeObject(name) != null) {
            return true;
        }
        return false;
    }

    public SchemeEntity createSchemeEntity(NotificationRole role, String name, NotificationEvent event) {
        // The role id goes in as the entity type, the name as its parameter, and the event id as
        // the third value, tying a recipient to that event.
        return new SchemeEntity(role.getId(), name, event.getId());
    }

    public void assignSchemeToProject(Project p, Scheme s) {
        notificationSchemeManager.addSchemeToProject(p, s);
    }

}
