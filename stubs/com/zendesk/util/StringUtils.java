// Stands in for the Zendesk java-common string helpers (com.zendesk.util.StringUtils).
package com.zendesk.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StringUtils {

    /** True when the string has a character other than whitespace. */
    public static boolean hasLength(String string) {
        return string != null && string.trim().length() > 0;
    }

    /** Splits "a,b,c" into its values; an empty string gives an empty list. */
    public static List<String> fromCsv(String csv) {
        return hasLength(csv) ? new ArrayList<>(Arrays.asList(csv.split(","))) : new ArrayList<>();
    }

    /** Joins the values with commas. */
    public static String toCsvString(List<String> values) {
        return values == null ? "" : String.join(",", values);
    }
}
