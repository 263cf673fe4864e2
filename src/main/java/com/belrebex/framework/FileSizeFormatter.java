/*
 * Formats a byte count as bytes, kilobytes, megabytes or gigabytes, using decimal steps of 1000,
 * three decimals and localized string templates. The Long is unboxed, so it must not be null.
 */
package com.belrebex.framework;

import java.util.regex.Pattern;

public abstract class FileSizeFormatter {
    public static int sCounter;
    public static final Pattern NUMERIC_PATTERN = Pattern.compile("^-?[0-9]+$");

    public static String formatSize(HostActivity hostActivity, Long size) {
        int[] stringIds = new int[]{R.string.Startup_Bytes, R.string.Startup_KiloBytes, R.string.Startup_MegaBytes, R.string.Startup_GigaBytes};
        String[] placeholders = new String[]{"#{bytes}", "#{kilobytes}", "#{megabytes}", "#{gigabytes}"};
        int unitIndex = 0;

        double value;
        // The loop keeps dividing while the next unit is still at least 1, and stops at gigabytes.
        // For example, 1,500,000 becomes 1500 and then 1.5, stops at index 2, and yields "1.500"
        // in the megabytes template.
        for (value = (double) size; unitIndex < 3; ++unitIndex) {
            double scaled = value / 1000.0D;
            if (scaled < 1.0D) {
                break;
            }

            value = scaled;
        }

        String formatted = String.format(hostActivity.getResources().getConfiguration().getLocales().get(0), "%.3f", value);
        return hostActivity.getResources().getString(stringIds[unitIndex]).replace(placeholders[unitIndex], formatted);
    }
}
