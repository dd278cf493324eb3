package com.telbevel.makelove.common;

import android.app.Activity;

import java.util.Stack;

/**
 * Keeps the activities that registered themselves, so logout can close them all at once.
 */
public class AppManager {
    private static AppManager instance;

    private Stack<Activity> activities = new Stack<Activity>();

    private AppManager() {
    }

    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * Forgets every registered activity without finishing any of them.
     */
    public void clear() {
        activities.clear();
    }

    /**
     * Finishes every registered activity that is not already finishing, then empties the list.
     */
    public void finishAllActivity() {
        for (Activity activity : activities) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
