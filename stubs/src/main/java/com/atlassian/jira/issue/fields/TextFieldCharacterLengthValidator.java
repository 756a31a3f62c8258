// Stand-in for the host (Jira): the length limit of text fields; the stand-in sets none.
package com.atlassian.jira.issue.fields;

import org.springframework.stereotype.Component;

@Component
public class TextFieldCharacterLengthValidator {
}
