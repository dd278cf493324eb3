// Stand-in for the Tencent MTA analytics SDK (com.tencent.stat), written from the app's calls.
package com.tencent.stat;

import android.content.Context;

/**
 * Statistics settings. This stand-in sends nothing; it only keeps the settings.
 */
public class StatConfig {
    private static boolean debugEnable = false;
    private static boolean autoExceptionCaught = true;
    private static StatReportStrategy statSendStrategy = StatReportStrategy.APP_LAUNCH;
    private static boolean nativeCrashReportEnabled = false;
    private static String nativeCrashReportDir;

    private StatConfig() {
    }

    /**
     * Turns native crash reporting on; dir is where reports go, or null for the app's files dir.
     */
    public static void initNativeCrashReport(Context context, String dir) {
        nativeCrashReportEnabled = true;
        nativeCrashReportDir = dir != null ? dir : context.getFilesDir().getAbsolutePath();
    }

    public static void setDebugEnable(boolean enable) {
        debugEnable = enable;
    }

    public static boolean isDebugEnable() {
        return debugEnable;
    }

    public static void setAutoExceptionCaught(boolean caught) {
        autoExceptionCaught = caught;
    }

    public static void setStatSendStrategy(StatReportStrategy strategy) {
        statSendStrategy = strategy;
    }
}
