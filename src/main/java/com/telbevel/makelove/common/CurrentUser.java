package com.telbevel.makelove.common;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CurrentUser {

    /**
     * Today's date on the device as yyyy-MM-dd. The adapters take the year from it when the
     * network date (AppPreferences.networkDate) has not arrived.
     */
    public static String getCurrentDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date());
    }
}
