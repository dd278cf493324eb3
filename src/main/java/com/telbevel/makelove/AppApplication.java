/*
 * Application entry point that runs once per process. It starts Fresco and installs CrashHandler
 * for uncaught exceptions, then publishes itself and a device id through static fields that other
 * code reads.
 */
package com.telbevel.makelove;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.telbevel.makelove.common.AppInfo;
import com.telbevel.makelove.util.Digest;

public class AppApplication extends Application {
    private static AppApplication instance;

    public static String deviceId;

    public static StringBuilder logBuilder = new StringBuilder();

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        //设置未捕捉异常的处理类
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(getApplicationContext()));

        instance = this;
        //初始化deviceId
        String deviceInfoDigest = AppInfo.getDeviceInfo(this);
        // deviceId is Digest's output over the device description from AppInfo, and it is computed
        // only here.
        deviceId = Digest.getInstance().digest(deviceInfoDigest);
    }

    public static AppApplication getInstance() {
        return instance;
    }
}
