// Stand-in for the Tencent MTA analytics SDK (com.tencent.stat), written from the app's calls.
package com.tencent.stat;

/**
 * When collected statistics are sent.
 */
public enum StatReportStrategy {
    /** Sent once each time the app is launched. */
    APP_LAUNCH
}
