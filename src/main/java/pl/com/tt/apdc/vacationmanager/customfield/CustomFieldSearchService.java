/*
 * Looks up Jira custom fields and keeps those whose custom field type key matches a key from the
 * nested enum, where ANY accepts every type. getByType checks a single field id and returns an
 * Optional, and getAllFieldsWithType filters every custom field known to the manager.
 */
package pl.com.tt.apdc.vacationmanager.customfield;

import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Component for search custom field by type
 *
 */
@Component
public class CustomFieldSearchService {

    private final CustomFieldManager customFieldManager;

    public enum CustomFieldTypeDefinition {
        NUMBER("com.atlassian.jira.plugin.system.customfieldtypes:float"),
        DATE("com.atlassian.jira.plugin.system.customfieldtypes:datetime"),
        DATE_PICKER("com.atlassian.jira.plugin.system.customfieldtypes:datepicker"),
        VM_DAYS_CHART("pl.com.tt.apdc.vacation-manager:admintextfield"),
        USER_PICKER("com.atlassian.jira.plugin.system.customfieldtypes:userpicker"),
        TEXT_AREA("com.atlassian.jira.plugin.system.customfieldtypes:textarea"),
        /**
         * The "any" key is never expected to match a real type; the identity check against ANY is
         * what lets every field through.
         */
        ANY("any");

        private String key;

        CustomFieldTypeDefinition(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    @Autowired
    public CustomFieldSearchService(@ComponentImport CustomFieldManager customFieldManager) {
        this.customFieldManager = customFieldManager;
    }

    public Optional<CustomField> getByType(String id, CustomFieldTypeDefinition type) {
        // An unknown id gives null here, which leads to an empty Optional.
        CustomField cf = customFieldManager.getCustomFieldObject(id);
        // compareTo returning 0 means exact string equality of the type keys. With ANY, any
        // existing field is returned whatever its type.
        if (cf != null && (
                cf.getCustomFieldType().getKey().compareTo(type.getKey()) == 0 ||
                        type == CustomFieldTypeDefinition.ANY
        )) {
            return Optional.of(cf);
        }
        return Optional.empty();
    }

    public List<CustomField> getAllFieldsWithType(CustomFieldTypeDefinition type) {
        // Filters the same way as getByType over all custom fields; an empty list means no field
        // has that type.
        return customFieldManager.getCustomFieldObjects().stream()
                .filter(cf -> cf.getCustomFieldType().getKey().compareTo(type.key) == 0 ||
                        type == CustomFieldTypeDefinition.ANY)
                .collect(Collectors.toList());
    }

}
