/*
 * Every conversion passes null through as null. The string forms chain through LocalDate, so a
 * Date is cut to its calendar day before it becomes text.
 */
package pl.com.tt.apdc.vacationmanager.utils;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.Date;

/**
 * Conversions between {@link Date}, {@link LocalDate} and ISO (yyyy-MM-dd) strings, in the JVM's
 * default time zone. Unparseable strings give null.
 */
public final class DateConverter {

    private DateConverter() {
    }

    public static Date toDate(LocalDate date) {
        // Midnight at the start of the day in the default zone: 2024-03-05 becomes that day's
        // 00:00 local time.
        return date == null ? null : Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    public static LocalDate toLocalDate(Date date) {
        // The time of day is dropped, so any instant within a local calendar day maps back to that
        // date.
        return date == null ? null : Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    public static LocalDate stringToLocalDate(String date) {
        try {
            // Surrounding whitespace is trimmed first, so " 2024-03-05 " parses.
            return date == null ? null : LocalDate.parse(date.trim());
        } catch (DateTimeParseException ex) {
            return null;
        }
    }

    public static Date stringToDate(String date) {
        return toDate(stringToLocalDate(date));
    }

    public static String toString(LocalDate date) {
        return date == null ? null : date.toString();
    }

    public static String toString(Date date) {
        return toString(toLocalDate(date));
    }
}
