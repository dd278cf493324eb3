// Stand-in for the TalkingData analytics SDK (com.tendcloud.tenddata), written from the app's calls.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

/**
 * Analytics agent. This stand-in sends nothing; it records which screen was paused last.
 */
public class TCAgent {
    private static final String TAG = "TCAgent";
    private static String lastPausedPage;
    private static long lastPauseTime;

    private TCAgent() {
    }

    public static void onPause(Context context) {
        lastPausedPage = context.getClass().getName();
        lastPauseTime = System.currentTimeMillis();
        Log.d(TAG, "onPause " + lastPausedPage);
    }
}
