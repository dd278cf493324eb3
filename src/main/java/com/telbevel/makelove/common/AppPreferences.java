/*
 * Keeps the logged-in user's phone number, user id and a per-user completion marker in the private
 * "telbevel" SharedPreferences, and holds process-wide static fields for screen size, cached
 * profile values and the last source with its timestamp. Callers normally go through the lazily
 * built shared instance. Every write uses commit, so the value is on disk when the method returns.
 * The static fields live only in memory and reset with the process.
 */
package com.telbevel.makelove.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.telbevel.makelove.AppApplication;
import com.telbevel.makelove.util.DeviceInfo;

import java.io.File;

/**
 * Wraps the private "telbevel" preferences and holds static fields shared across the process.
 */
public class AppPreferences {
    /**
     * Created on the first getInstance call; the method is synchronized on the class, so
     * concurrent first calls still build one object.
     */
    private static AppPreferences instance = null;	// instance
    public static final String hlwDir = File.separator + "sdcard"
            + File.separator + "hlw" + File.separator;
    private static String lastSource = "";


    public static int screenHeight;
    public static int screenWidth;

    private SharedPreferences prefs;								// Preference

    public static synchronized AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences();
        }
        return instance;
    }

    /**
     * Stamps lastTimestamp from DeviceInfo at the same moment the source is recorded, so this
     * method updates the pair together.
     */
    public static void setSource(String source) {
        lastTimestamp = DeviceInfo.getTimestamp();
        lastSource = source;
    }

    public static String cachedValue = "";
    public static long lastTimestamp = 0;
    public static String networkDate = "";
    public static String cachedName = "";
    public static String cachedNick = "";
    public static String cachedAvatar = "";
    public static String authority = "";

    public String pendingValue = "";

    /**
     * Needs AppApplication's instance to exist already, since the preferences file is opened
     * through it.
     */
    public AppPreferences() {
        prefs = AppApplication.getInstance().getSharedPreferences(
                "telbevel", Context.MODE_PRIVATE);
    }

    public synchronized void saveUser(String tel, String userId) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("tel", tel);
        editor.putString("userId", userId);
        editor.commit();
    }

    public synchronized void clearUserId() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("userId", "");
        editor.commit();
    }

    public String getUserId() {
        return prefs.getString("userId", "");
    }

    /**
     * Stores an empty string instead of removing the key, so getCompleted returns the same value
     * as when nothing was ever saved.
     */
    public synchronized void clearCompleted() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("completed", "");
        editor.commit();
    }

    /**
     * Ties the marker to the current user id, e.g. with userId "42" stored it writes
     * "42completed".
     */
    public void markCompleted() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("completed", this.getUserId() + "completed");
        editor.commit();
    }

    public String getCompleted() {

        return prefs.getString("completed", "");
    }

    public String getTel() {
        return prefs.getString("tel", "");
    }

    public void setTel(String str) {
        prefs.edit().putString("tel", str).commit();
    }

    /**
     * Generic writers for any key; commit blocks until the change is written.
     */
    public synchronized void putString(String key, String val) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, val);
        editor.commit();
    }

    public synchronized void putBoolean(String key, boolean val) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, val);
        editor.commit();
    }
}
