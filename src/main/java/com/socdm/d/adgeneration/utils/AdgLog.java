/*
 * Logging helper that writes to the ADGSDK tag and prefixes each message with the caller's short
 * class name, method and line. A null message is printed as (null). Only INFO and above pass the
 * level check, so logDebug writes nothing.
 */
package com.socdm.d.adgeneration.utils;

import android.util.Log;

public class AdgLog {

    private static String getCallerTag() {
        // Index 4 is fixed, so it names the right caller only when getCallerTag is called directly
        // from one of the public log methods; any extra wrapper frame shifts the pick.
        StackTraceElement elem = Thread.currentThread().getStackTrace()[4];
        return formatTag(elem);
    }

    public static String formatTag(StackTraceElement elem) {
        String className = elem.getClassName();
        int idx = className.lastIndexOf(".");
        if (idx >= 0) {
            className = className.substring(idx + 1);
        }
        return "[" + className + "#"
                + elem.getMethodName() + ":"
                + elem.getLineNumber() + "] ";
    }

    public static void logDebug(String msg) {
        if (isLoggable(Log.DEBUG))
            Log.d("ADGSDK", getCallerTag() + nullToText(msg));
    }

    private static boolean isLoggable(int level) {
        // DEBUG (3) fails this check, while INFO (4) and WARN (5) pass.
        return level >= Log.INFO;
    }

    public static void logInfo(String msg) {
        if (isLoggable(Log.INFO))
            Log.i("ADGSDK", getCallerTag() + nullToText(msg));
    }

    public static void logWarning(String msg) {
        if (isLoggable(Log.WARN))
            Log.w("ADGSDK", getCallerTag() + nullToText(msg));
    }

    private static String nullToText(String value) {
        return value != null ? value : "(null)";
    }
}
