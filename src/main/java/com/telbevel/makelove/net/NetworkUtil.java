/*
 * Reports whether an active network exists and is marked available.
 */
package com.telbevel.makelove.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {


    /**
     * Returns true only when the connectivity service exists, an active network is present and
     * that network reports isAvailable; it checks availability, not whether it is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean flag = false;

        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo networkinfo = connectivity.getActiveNetworkInfo();
            if (networkinfo != null) {
                if (networkinfo.isAvailable()) {
                    flag = true;
                }
            }
        }
        return flag;

    }
}
