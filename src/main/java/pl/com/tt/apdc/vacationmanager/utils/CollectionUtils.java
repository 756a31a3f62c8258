/*
 * Converts between string lists or boolean arrays and comma-separated strings; the parse methods
 * split on the same comma that the join methods insert.
 */
package pl.com.tt.apdc.vacationmanager.utils;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

public class CollectionUtils {

    /**
     * A null or empty list gives an empty string; elements are joined with no spaces.
     */
    public static String listToString(List<String> list) {
        return Optional.ofNullable(list)
                .map(Collection::stream)
                .orElseGet(Stream::empty)
                .reduce((a, b) -> a + "," + b)
                .orElseGet(() -> "");
    }

    /**
     * A null input is split like an empty string, and the result is a fixed-size list from
     * Arrays.asList.
     */
    public static List<String> stringToList(String string) {
        String[] strings = Optional.ofNullable(string).orElseGet(() -> "").split(",");
        return Arrays.asList(strings);
    }

    public static String booleanArrayToString(boolean[] list) {
        String out = "";
        for (int i = 0; i < list.length; i++) {
            out += list[i];
            if(i < list.length - 1) {
                out += ",";
            }
        }
        return out;
    }

    /**
     * Each trimmed token becomes true only if it equals "true" ignoring case; any other text
     * becomes false.
     */
    public static boolean[] stringToBooleanArray(String string) {
        String[] data = string.split(",");
        boolean[] out = new boolean[data.length];
        for(int i = 0; i < data.length; i++) {
            out[i] = new Boolean(data[i].trim());
        }
        return out;
    }
}
