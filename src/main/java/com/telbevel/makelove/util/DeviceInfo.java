package com.telbevel.makelove.util;

import android.os.Build;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DeviceInfo {

    /**
     * Current time in milliseconds.
     */
    public static long getTimestamp() {
        return System.currentTimeMillis();
    }

    /**
     * Parses a yyyy-MM-dd date at local midnight into milliseconds since the epoch, the same unit
     * as currentTime(). Text that doesn't parse gives 0.
     */
    public static long parseDate(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            return sdf.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Current time in milliseconds, comparable with parseDate().
     */
    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Current time as text, for example "2016-05-20 14:08".
     */
    public static String getCurrentTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(new Date());
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
