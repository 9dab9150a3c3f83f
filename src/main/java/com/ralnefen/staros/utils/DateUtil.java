/*
 * Converts between epoch milliseconds, "HH:mm:ss" text and millisecond counts, and builds a 9-byte
 * frame that holds a 24-bit value. SetTimeEQU chains two of these helpers: it formats each instant
 * as UTC clock time, parses that back into milliseconds since midnight, and compares the results.
 * The other helpers stand alone.
 */
package com.ralnefen.staros.utils;

import android.annotation.SuppressLint;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class DateUtil {

    @SuppressLint("SimpleDateFormat")
    public static String getTranslateHMS(long time) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        String text = format.format(time);
        return text;
    }
    //时区不同
    public static String getZeroTimeZoneTranslateHMS(long time) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        String text = format.format(time);
        return text;
    }


    /**
     * Formats in UTC, so for example 0 gives "1970-01-01 00:00:00" on every device.
     */
    public static String showYMDHMS(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        String text = format.format(time);
        return text;
    }

    /**
     * Expects at least three colon-separated integer fields; fewer fields throw
     * ArrayIndexOutOfBoundsException, and non-numeric fields throw NumberFormatException. For
     * example, "01:02:03" gives 3723 seconds, which is 3723000 ms.
     */
    public static long getTimeString2Long(String time) {

        String hms[] = time.split(":");
        int h = Integer.parseInt(hms[0]);
        int m = Integer.parseInt(hms[1]);
        int s = Integer.parseInt(hms[2]);
        long seconds = h * 3600 + m * 60 + s;
        long millis = seconds * 1000;
        return millis;
    }

    /**
     * Bytes 0–3 and 8 are fixed; bytes 5–7 hold the low 24 bits of val, most significant first,
     * and higher bits are dropped. For example, val 0x012345 fills bytes 5–7 with 0x01, 0x23,
     * 0x45, and cmd is truncated to its low 8 bits.
     */
    public static byte[] longToByteArray1(int cmd, long val) {
        byte[] b = new byte[9];
        b[0] = 0x00;
        b[1] = (byte) 0xAA;
        b[2] = (byte) 0xFF;
        b[3] = (byte) 0x55;
        b[4] = (byte) cmd;
        b[5] = (byte) ((val >> 16) & 0xFF);
        b[6] = (byte) ((val >> 8) & 0xFF);
        b[7] = (byte) ((val >> 0) & 0xFF);
        b[8] = (byte) 0x55;
        return b;
    }

    /**
     * Round-tripping through UTC "HH:mm:ss" drops the date and the milliseconds, so only the time
     * of day is compared. For example, 08:00:00.000 and 08:00:59.999 on different days differ by
     * 59000 ms and give true.
     */
    public static Boolean SetTimeEQU(long openTime, long closedTime) {
        Log.i("SetTimeEQU", "OpenTime:" + openTime);
        Log.i("SetTimeEQU", "ClosedTime:" + closedTime);
        Log.i("SetTimeEQU", "Formate_OpenTime:" + getTimeString2Long(getZeroTimeZoneTranslateHMS(openTime)));
        Log.i("SetTimeEQU", "Formate_ClosedTime:" + getTimeString2Long(getZeroTimeZoneTranslateHMS(closedTime)));
        long difference = Math.abs(getTimeString2Long(getZeroTimeZoneTranslateHMS(openTime)) - getTimeString2Long(getZeroTimeZoneTranslateHMS(closedTime)));
        if (difference < 60 * 1000) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Integer division truncates, so 1799 gives 1 and 1800 gives 2.
     */
    public static int getTimeAccuracy(long MathTime) {
        Log.i("getTimeAccuracy", "MathTime:" + MathTime);
        return (int) (MathTime / 900);
    }


    /**
     * 时间单位转换由秒转换到分
     */
    public static List format(long totalSecond) {
        List list = new  ArrayList();

        int minute = (int) totalSecond / 60; //分
        int second = (int) totalSecond % 60;//秒

        String stminute = "";
        String stsecond = "";

        if (minute < 10) {
            stminute = "0" + minute;
        } else {
            stminute = String.valueOf(minute);
        }

        if (second < 10) {
            stsecond = "0" + second;
        } else {
            stsecond = String.valueOf(second);
        }

        list.add(minute);
        list.add(second);
        return list;
    }

}
