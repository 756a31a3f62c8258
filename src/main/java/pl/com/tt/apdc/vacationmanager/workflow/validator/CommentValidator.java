package pl.com.tt.apdc.vacationmanager.workflow.validator;

import com.atlassian.jira.util.I18nHelper;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.InvalidInputException;
import com.opensymphony.workflow.Validator;
import com.opensymphony.workflow.WorkflowException;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

@Scanned
public class CommentValidator implements Validator {

    private final I18nHelper i18nHelper;

    @Autowired
    public CommentValidator(@ComponentImport I18nHelper i18nHelper) {
        this.i18nHelper = i18nHelper;
    }

    /**
     * Blocks the transition only when the transient vars hold no "comment" entry, so an empty
     * string passes. It throws InvalidInputException, shown as a validation message.
     */
    @Override
    public void validate(Map transientVars, Map args, PropertySet ps) throws InvalidInputException, WorkflowException {
        String comment = (String) transientVars.get("comment");
        if (comment == null) {
            throw new InvalidInputException(i18nHelper.getText("workflow.validator.comment.validator.no.comment.provided"));
        }
    }
}
