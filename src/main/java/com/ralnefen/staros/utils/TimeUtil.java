package com.ralnefen.staros.utils;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    // Date and time for the status strip clock, e.g. "2024-05-01 14:05" or "2024-05-01 02:05 PM"
    public static String getTime(Context context) {
        String pattern = DateFormat.is24HourFormat(context) ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd hh:mm a";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    // Time of day only, e.g. "14:05" or "02:05 PM", following the system 12/24 h setting
    public static String getTimeNoDate(Context context) {
        String pattern = DateFormat.is24HourFormat(context) ? "HH:mm" : "hh:mm a";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    // e.g. "May 01, 2024" for Locale.ENGLISH
    public static String getDate(long millis, Locale locale) {
        return new SimpleDateFormat("MMM dd, yyyy", locale).format(new Date(millis));
    }
}
