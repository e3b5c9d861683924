package com.jieli.component.utils;

/**
 * Conversions of values that come as text.
 */
public class ValueUtil {

    /**
     * Parses a decimal number, ignoring surrounding blanks. Null, empty or non-numeric text gives 0.
     */
    public static long stringNumToNum(String num) {
        if (num == null) {
            return 0;
        }
        try {
            return Long.parseLong(num.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
