package com.base.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Entry point to the shared helpers; getAppUtils() gives the one that reads this app's package
 * information.
 */
public class BaseUtil {
    private static AppUtils appUtils;

    public static synchronized AppUtils getAppUtils() {
        if (appUtils == null) {
            appUtils = new AppUtils();
        }
        return appUtils;
    }

    public static class AppUtils {

        /**
         * Returns the PackageInfo of the app that context belongs to. The app's own package is
         * always installed, so the lookup cannot fail in practice; if it does, the error is
         * rethrown unchecked.
         */
        public PackageInfo getPackageInfo(Context context) {
            try {
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
