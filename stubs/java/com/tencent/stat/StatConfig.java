// Stand-in for the Tencent MTA analytics SDK (com.tencent.stat), written from the app's calls.
package com.tencent.stat;

import android.content.Context;

/**
 * Statistics settings. This stand-in sends nothing; of the settings it keeps only the debug flag,
 * which StatService reads.
 */
public class StatConfig {
    private static boolean debugEnable = false;

    private StatConfig() {
    }

    public static void initNativeCrashReport(Context context, String dir) {
    }

    public static void setDebugEnable(boolean enable) {
        debugEnable = enable;
    }

    public static boolean isDebugEnable() {
        return debugEnable;
    }

    public static void setAutoExceptionCaught(boolean caught) {
    }

    public static void setStatSendStrategy(StatReportStrategy strategy) {
    }
}
