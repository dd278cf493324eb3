// Stand-in for the TalkingData analytics SDK (com.tendcloud.tenddata), written from the app's calls.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

/**
 * Analytics agent. This stand-in sends nothing; it logs which screen was paused.
 */
public class TCAgent {
    private static final String TAG = "TCAgent";

    private TCAgent() {
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause " + context.getClass().getName());
    }
}
