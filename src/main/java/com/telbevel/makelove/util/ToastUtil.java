package com.telbevel.makelove.util;

import android.widget.Toast;

import com.telbevel.makelove.AppApplication;

/**
 * Short toasts shown through the application context, so they need no activity.
 */
public class ToastUtil {

    public static void showToast(String message) {
        Toast.makeText(AppApplication.getInstance(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Error code "01": VolleyHttpClient found no network.
     */
    public static void showNoNetwork() {
        showToast("网络不通，请检查网络连接");
    }

    /**
     * Error code "03": the request got no answer in time.
     */
    public static void showTimeout() {
        showToast("网络连接超时，请稍后重试");
    }
}
