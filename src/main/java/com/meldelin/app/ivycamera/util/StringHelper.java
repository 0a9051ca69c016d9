/*
 * Provides static string helpers: a null-or-empty check over any number of strings and formatting
 * of doubles to two decimal places.
 */
package com.meldelin.app.ivycamera.util;

import android.annotation.SuppressLint;

import java.text.DecimalFormat;

/**
 * A String helper class
 * 
 */
public final class StringHelper {

    private StringHelper() {

    }

    /**
     * return true if all strings are not null or not empty
     */
    @SuppressLint("NewApi")
    public static boolean notNullAndNotEmpty(String... strings) {
        // With no arguments the loop never runs and the result stays true; the first null or empty
        // string stops the loop with false.
        boolean result = true;
        for (String string : strings) {
            result = result && string != null && !string.isEmpty();
            if (!result) {
                break;
            }
        }
        return result;
    }

    private static final DecimalFormat NUMBER_FORMATE_2FLOAT = new DecimalFormat("0.00");

    /**
     * For example, 3.14159 becomes "3.14" and 2 becomes "2.00".
     */
    public static String formateNumber2point(double number) {
        return NUMBER_FORMATE_2FLOAT.format(number);
    }

}
