/*
 * Builds a client identification string from app and device details once, then reuses it from a
 * static field.
 */
package com.telbevel.makelove.net;

import android.content.Context;
import android.os.Build;

import com.base.utils.BaseUtil;

public class UserAgentHelper {

    private static String userAgent;

    /**
     * Builds ClientInfo/<versionName>#<versionCode>/Android/<release>/<model>; for example name N,
     * code C, release R and model M give ClientInfo/N#C/Android/R/M.
     */
    public static String getUserAgent(Context context) {
        if (userAgent == null || userAgent == "") {
            String versionName = "/" + BaseUtil.getAppUtils().getPackageInfo(context).versionName + "#" + BaseUtil.getAppUtils().getPackageInfo(context).versionCode;
            String version = "/" + Build.VERSION.RELEASE;
            String product = "/" + Build.MODEL;

            // Cached for the rest of the process, so later calls skip the package lookups.
            userAgent = "ClientInfo" + versionName + "/Android" + version + product;
        }
        return userAgent;
    }
}
