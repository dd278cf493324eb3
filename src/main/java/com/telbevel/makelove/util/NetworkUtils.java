/*
 * Two static network helpers. One reports whether the device has an active, available network. The
 * other reads an HTTP server's response Date on a background thread and stores it, formatted, in
 * AppPreferences.networkDate.
 */
package com.telbevel.makelove.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telbevel.makelove.common.AppPreferences;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NetworkUtils {
    /**
     * Returns false when there is no connectivity service or no active network, and true only when
     * the active network reports itself available.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean isAvailable = false;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable()) {
                isAvailable = true;
            }
        }
        return isAvailable;
    }

    /**
     * Returns at once; AppPreferences.networkDate changes only later, when the thread finishes,
     * and keeps its old value if the URL is malformed or the connection fails.
     */
    public static void syncTimeFromNetwork() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // The server comes from the "time.url" system property, with a built-in
                    // default; only the response's Date header is used.
                    URL url = new URL(System.getProperty("time.url", "http://www.baidu.com"));
                    URLConnection urlConnection = url.openConnection();
                    urlConnection.connect();
                    // With no Date header in the response, getDate gives 0, and the stored string
                    // is then the epoch.
                    long date = urlConnection.getDate();
                    ((HttpURLConnection) urlConnection).disconnect();
                    Date dates = new Date(date);
                    // Formatted in the device's default time zone on a 24-hour clock.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    AppPreferences.networkDate = sdf.format(dates);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
