/*
 * Formats a byte count in steps of 1024. Below 1024 it prints whole bytes, so 512 gives 512 B.
 * Otherwise it divides until under 1024 or at GB, so 1536 gives 1.5 KB and 2 TB gives 2048.0 GB.
 */
package com.lanmevex.melstickers.helper;

import java.util.Locale;

/**
 * A byte count as people read it: 512 B, 1.5 KB, 2.0 MB.
 */
public class FileSizeHelper {

    private static final String[] UNITS = {"B", "KB", "MB", "GB"};

    public static String getFileSize(long size) {
        if (size < 1024) {
            return size + " " + UNITS[0];
        }
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, UNITS[unit]);
    }
}
