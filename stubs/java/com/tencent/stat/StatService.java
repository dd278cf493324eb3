// Stand-in for the Tencent MTA analytics SDK (com.tencent.stat), written from the app's calls.
package com.tencent.stat;

import android.content.Context;

import com.tencent.stat.common.StatLogger;

/**
 * Statistics service entry point. This stand-in sends nothing; starting it only records the
 * values and logs them when debugging is on.
 */
public class StatService {
    private static StatLogger logger = new StatLogger("StatService");
    private static Context appContext;
    private static String appKey;
    private static String sdkVersion;

    private StatService() {
    }

    /**
     * Starts the service. appKey may be null (the key is then the one the app declares elsewhere).
     *
     * @throws MtaSDkException when there is no context or no SDK version
     */
    public static void startStatService(Context context, String appKey, String sdkVersion)
            throws MtaSDkException {
        if (context == null) {
            throw new MtaSDkException("context is null");
        }
        if (sdkVersion == null || sdkVersion.trim().length() == 0) {
            throw new MtaSDkException("sdk version is empty");
        }
        StatService.appContext = context.getApplicationContext();
        StatService.appKey = appKey;
        StatService.sdkVersion = sdkVersion;
        if (StatConfig.isDebugEnable()) {
            logger.d("stat service started, appKey=" + appKey + ", version=" + sdkVersion);
        }
    }
}
