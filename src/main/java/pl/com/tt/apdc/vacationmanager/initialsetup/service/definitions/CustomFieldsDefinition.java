package pl.com.tt.apdc.vacationmanager.initialsetup.service.definitions;

import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.layout.field.FieldLayout;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutScheme;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fluent description of the custom fields to create, of the system fields to adjust and of the
 * field configuration (layout) and its scheme. A field definition is only kept once its add() is
 * called; both lists keep the order of those calls.
 */
public class CustomFieldsDefinition {

    /**
     * Custom field types, each carrying the Jira custom field type key it is created with.
     */
    public enum CustomFieldType {
        VM_DAYS_CHART("pl.com.tt.apdc.vacation-manager:admintextfield"),
        DATE_PICKER("com.atlassian.jira.plugin.system.customfieldtypes:datepicker"),
        USER_PICKER("com.atlassian.jira.plugin.system.customfieldtypes:userpicker"),
        TEXTAREA("com.atlassian.jira.plugin.system.customfieldtypes:textarea"),
        FLOAT("com.atlassian.jira.plugin.system.customfieldtypes:float");

        private final String name;

        CustomFieldType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private String customFieldLayoutSchemeName;
    private String customFieldLayoutSchemeDescription;
    private String customFieldLayoutName;
    private String customFieldLayoutDescription;
    private final List<CustomFieldDefinition> customFieldDefinitionList = new ArrayList<>();
    private final List<FieldDefinition> fieldDefinitionList = new ArrayList<>();

    /**
     * Starts a custom field definition; null values are accepted, as long as it is not added.
     */
    public CustomFieldDefinition addCustomField(String name, String description, CustomFieldType type) {
        return new CustomFieldDefinition(name, description, type);
    }

    /**
     * Starts a definition for a system field, named by its Jira field id such as "reporter".
     */
    public FieldDefinition addField(String fieldName) {
        return new FieldDefinition(fieldName);
    }

    public CustomFieldsDefinition setCustomFieldLayoutSchemeName(String customFieldLayoutSchemeName) {
        this.customFieldLayoutSchemeName = customFieldLayoutSchemeName;
        return this;
    }

    public CustomFieldsDefinition setCustomFieldLayoutSchemeDescription(String customFieldLayoutSchemeDescription) {
        this.customFieldLayoutSchemeDescription = customFieldLayoutSchemeDescription;
        return this;
    }

    public CustomFieldsDefinition setCustomFieldLayoutName(String customFieldLayoutName) {
        this.customFieldLayoutName = customFieldLayoutName;
        return this;
    }

    public CustomFieldsDefinition setCustomFieldLayoutDescription(String customFieldLayoutDescription) {
        this.customFieldLayoutDescription = customFieldLayoutDescription;
        return this;
    }

    public String getCustomFieldLayoutSchemeName() {
        return customFieldLayoutSchemeName;
    }

    public String getCustomFieldLayoutSchemeDescription() {
        return customFieldLayoutSchemeDescription;
    }

    public String getCustomFieldLayoutName() {
        return customFieldLayoutName;
    }

    public String getCustomFieldLayoutDescription() {
        return customFieldLayoutDescription;
    }

    public List<CustomFieldDefinition> getCustomFieldDefinitionList() {
        return customFieldDefinitionList;
    }

    public List<FieldDefinition> getFieldDefinitionList() {
        return fieldDefinitionList;
    }

    /**
     * One custom field: name, description, type, searcher key, flags and an optional user filter
     * (null unless defineFieldFilter() was called).
     */
    public class CustomFieldDefinition {

        private final String customFieldName;
        private final String customFieldDescription;
        private final CustomFieldType customFieldType;
        private String customFieldSearcher;
        private boolean required;
        private boolean hidden;
        private FieldFilter fieldFilter;

        private CustomFieldDefinition(String customFieldName, String customFieldDescription, CustomFieldType customFieldType) {
            this.customFieldName = customFieldName;
            this.customFieldDescription = customFieldDescription;
            this.customFieldType = customFieldType;
        }

        public CustomFieldDefinition setCustomFieldSearcher(String customFieldSearcher) {
            this.customFieldSearcher = customFieldSearcher;
            return this;
        }

        public CustomFieldDefinition setRequired(boolean required) {
            this.required = required;
            return this;
        }

        public CustomFieldDefinition setHidden(boolean hidden) {
            this.hidden = hidden;
            return this;
        }

        /**
         * Creates the user filter of this (user picker) field; define() returns to the field.
         */
        public FieldFilter defineFieldFilter() {
            fieldFilter = new FieldFilter();
            return fieldFilter;
        }

        /**
         * Keeps this field in the definition and returns the definition.
         */
        public CustomFieldsDefinition add() {
            customFieldDefinitionList.add(this);
            return CustomFieldsDefinition.this;
        }

        public String getCustomFieldName() {
            return customFieldName;
        }

        public String getCustomFieldDescription() {
            return customFieldDescription;
        }

        public CustomFieldType getCustomFieldType() {
            return customFieldType;
        }

        public String getCustomFieldSearcher() {
            return customFieldSearcher;
        }

        public boolean isRequired() {
            return required;
        }

        public boolean isHidden() {
            return hidden;
        }

        public FieldFilter getFieldFilter() {
            return fieldFilter;
        }

        /**
         * User filter of a user picker: whether it is on and the groups whose members may be
         * picked.
         */
        public class FieldFilter {

            private boolean enabled;
            private final List<String> groups = new ArrayList<>();

            public FieldFilter setEnabled(boolean enabled) {
                this.enabled = enabled;
                return this;
            }

            public FieldFilter addGroup(String group) {
                groups.add(group);
                return this;
            }

            public CustomFieldDefinition define() {
                return CustomFieldDefinition.this;
            }

            public boolean isEnabled() {
                return enabled;
            }

            public List<String> getGroups() {
                return groups;
            }
        }
    }

    /**
     * One system field of the field configuration, with its hidden and required flags.
     */
    public class FieldDefinition {

        private final String fieldName;
        private boolean hidden;
        private boolean required;

        private FieldDefinition(String fieldName) {
            this.fieldName = fieldName;
        }

        public FieldDefinition setHidden(boolean hidden) {
            this.hidden = hidden;
            return this;
        }

        public FieldDefinition setRequired(boolean required) {
            this.required = required;
            return this;
        }

        /**
         * Keeps this field in the definition and returns the definition.
         */
        public CustomFieldsDefinition add() {
            fieldDefinitionList.add(this);
            return CustomFieldsDefinition.this;
        }

        public String getFieldName() {
            return fieldName;
        }

        public boolean isHidden() {
            return hidden;
        }

        public boolean isRequired() {
            return required;
        }
    }

    /**
     * What was created from this definition: the custom fields keyed by their requested name, the
     * field configuration scheme and the field configuration.
     */
    public class CustomFieldsDefinitionResult {

        private final Map<String, CustomField> customFields;
        private final FieldLayoutScheme fieldLayoutScheme;
        private final FieldLayout fieldLayout;

        public CustomFieldsDefinitionResult(Map<String, CustomField> customFields, FieldLayoutScheme fieldLayoutScheme, FieldLayout fieldLayout) {
            this.customFields = customFields;
            this.fieldLayoutScheme = fieldLayoutScheme;
            this.fieldLayout = fieldLayout;
        }

        public Map<String, CustomField> getCustomFields() {
            return customFields;
        }

        public FieldLayoutScheme getFieldLayoutScheme() {
            return fieldLayoutScheme;
        }

        public FieldLayout getFieldLayout() {
            return fieldLayout;
        }
    }
}
