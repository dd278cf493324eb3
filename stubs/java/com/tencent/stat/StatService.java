// Stand-in for the Tencent MTA analytics SDK (com.tencent.stat), written from the app's calls.
package com.tencent.stat;

import android.content.Context;

import com.tencent.stat.common.StatLogger;

/**
 * Statistics service entry point. This stand-in sends nothing; starting it only logs the values
 * when debugging is on.
 */
public class StatService {
    private static StatLogger logger = new StatLogger("StatService");

    private StatService() {
    }

    public static void startStatService(Context context, String appKey, String sdkVersion)
            throws MtaSDkException {
        if (StatConfig.isDebugEnable()) {
            logger.d("stat service started, appKey=" + appKey + ", version=" + sdkVersion);
        }
    }
}
