// Stand-in for the host (Jira): Jira's date picker format, d/MMM/yy (for example 7/Jan/25).
package com.atlassian.jira.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.springframework.stereotype.Component;

@Component
public class DateFieldFormat {

    private static SimpleDateFormat format() {
        SimpleDateFormat format = new SimpleDateFormat("d/MMM/yy", Locale.ENGLISH);
        format.setLenient(false);
        return format;
    }

    public boolean isParseable(String text) {
        return parseDatePicker(text) != null;
    }

    /** The date the text names, or null when it is not a date picker value. */
    public Date parseDatePicker(String text) {
        try {
            return text == null ? null : format().parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }
}
