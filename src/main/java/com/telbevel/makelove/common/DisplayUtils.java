/*
 * Converts density-independent sizes to pixels and measures text width, both from the device's
 * display metrics.
 */
package com.telbevel.makelove.common;

import android.content.Context;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DisplayUtils {

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel, e.g. at density 2.0, 10.3 dip
     * gives 21.1 and returns 21.
     */
    public static int dipToPx(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Return the resolution of the device
     * @param context context
     * @return DisplayMetrics
     */
    public static DisplayMetrics getDisplayMetrics(Context context){
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        return  outMetrics;
    }

    /**
     * @param str      要测量的字符串
     * @param fontSize 字体大小，单位是sp
     * @return 文字宽度
     */
    public static float measureTextWidth(Context context, String str, int fontSize) {
        // The font size is scaled by scaledDensity, which includes the user's font scale, e.g. 14
        // sp at 3.0 becomes a 42 px paint.
        TextPaint paint = new TextPaint();
        DisplayMetrics dm = getDisplayMetrics(context);
        float scaledDensity = dm.scaledDensity;
        // 以sp为单位设置字体大小
        paint.setTextSize(scaledDensity * fontSize);
        // measureText
        float textWidth = paint.measureText(str);
        return textWidth;
    }

}
