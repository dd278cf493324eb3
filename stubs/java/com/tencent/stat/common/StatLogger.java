// Stand-in for the Tencent MTA analytics SDK (com.tencent.stat), written from the app's calls.
package com.tencent.stat.common;

import android.util.Log;

/**
 * Logger writing to the Android log under a fixed tag.
 */
public class StatLogger {
    private String tag;

    public StatLogger(String tag) {
        this.tag = tag;
    }

    public void d(Object msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public void error(Object msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
