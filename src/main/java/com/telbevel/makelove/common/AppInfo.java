package com.telbevel.makelove.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;

import java.util.regex.Pattern;

public class AppInfo {

    /**
     * 大陆手机号：1开头的11位数字
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile("^1\\d{10}$");

    /**
     * Joins the hardware and build fields with the Android id. AppApplication digests the result
     * into deviceId, so the text must be the same on every start and never null.
     */
    public static String getDeviceInfo(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        StringBuilder info = new StringBuilder();
        info.append(Build.BRAND).append('|');
        info.append(Build.MANUFACTURER).append('|');
        info.append(Build.MODEL).append('|');
        info.append(Build.DEVICE).append('|');
        info.append(Build.PRODUCT).append('|');
        info.append(Build.BOARD).append('|');
        info.append(Build.HARDWARE).append('|');
        info.append(Build.SERIAL).append('|');
        info.append(androidId == null ? "" : androidId);
        return info.toString();
    }

    public static boolean isPhoneValid(String phone) {
        return phone != null && PHONE_PATTERN.matcher(phone).matches();
    }

    /**
     * Returns the installed versionName, or an empty string if the package can't be looked up.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Cuts the picture to a circle for the head preview. The result is a square ARGB_8888 bitmap
     * whose side is the shorter side of the source, taken from its centre; outside the circle it
     * is transparent.
     */
    public static Bitmap toHeadBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int side = Math.min(width, height);
        int left = (width - side) / 2;
        int top = (height - side) / 2;

        Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        float radius = side / 2f;
        canvas.drawCircle(radius, radius, radius, paint);
        // SRC_IN keeps the picture only where the circle was drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        Rect src = new Rect(left, top, left + side, top + side);
        Rect dst = new Rect(0, 0, side, side);
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }
}
