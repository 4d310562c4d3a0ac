/*
 * Static helpers for screens: dialing a number, opening the app's settings page, showing or hiding
 * two views together, and turning dates and amounts into text.
 */
package com.bridenix.library.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonUtils {

    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /** 拨打电话 */
    public static void callPhone(Context context, String number) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    public static String formatDate(Date date) {
        // A new SimpleDateFormat is made on each call, because one instance keeps parse state and
        // must not be shared between threads.
        return new SimpleDateFormat(DATE_PATTERN, Locale.CHINA).format(date);
    }

    public static Date parseDate(String text) {
        try {
            return new SimpleDateFormat(DATE_PATTERN, Locale.CHINA).parse(text);
        } catch (ParseException e) {
            // Text that does not match the pattern becomes an unchecked IllegalArgumentException
            // that carries the text.
            throw new IllegalArgumentException(text, e);
        }
    }

    /** How long ago then was, seen from now: 1分钟内, N分钟前, N小时前 or N天前. */
    public static String formatTimeAgo(Date now, Date then) {
        // Counts whole minutes, rounded toward zero: 150 minutes gives 2小时前 and 3000 minutes gives
        // 2天前. A then later than now gives a negative count, which falls into 1分钟内.
        long minutes = (now.getTime() - then.getTime()) / 60000;
        if (minutes < 1) {
            return "1分钟内";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        } else if (minutes < 24 * 60) {
            return minutes / 60 + "小时前";
        }
        return minutes / (24 * 60) + "天前";
    }

    public static String formatTwoDecimals(double value) {
        // Locale.US keeps a dot as the decimal separator whatever the device locale is, so 3.456
        // gives 3.46.
        return String.format(Locale.US, "%.2f", value);
    }

    /** 打开应用详情设置页 */
    public static void openAppSettings(Context context, String packageName) {
        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null)));
    }

    public static void setViewsVisibility(int visibility, LinearLayout layout, View view) {
        layout.setVisibility(visibility);
        view.setVisibility(visibility);
    }
}
