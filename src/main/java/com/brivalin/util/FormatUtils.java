/*
 * Formats counts below 1000 as plain digits. Larger counts get one decimal place and a K/M/B/T
 * suffix, with a trailing ".0" dropped, and negatives get a leading minus.
 */
package com.brivalin.util;

import java.util.Locale;

/**
 * Short K/M/B/T count format for item counts shown in GUIs, holograms, hover lines and placeholders.
 */
public final class FormatUtils {
    private static final String[] SUFFIXES = {"K", "M", "B", "T"};

    private FormatUtils() {}

    public static String formatCount(long count) {
        if (count < 0) return "-" + formatCount(-count);
        if (count < 1000) return Long.toString(count);
        double value = count;
        int suffix = -1;
        // The test rounds to one decimal first, so 999950 would print as "1000.0K" but moves on to
        // "1M". Scaling stops at T, so 5e15 prints "5000T".
        while (suffix < SUFFIXES.length - 1 && Math.round(value * 10) / 10.0 >= 1000) {
            value /= 1000;
            suffix++;
        }
        String text = String.format(Locale.ROOT, "%.1f", value);
        if (text.endsWith(".0")) text = text.substring(0, text.length() - 2);
        return text + SUFFIXES[suffix];
    }
}
