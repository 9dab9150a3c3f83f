package com.ralnefen.staros.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

/**
 * Schedules and cancels the restart, scheduled-off and scheduled-on broadcasts through
 * AlarmManager, keyed by type and request code.
 */
public class AlarmManagerUtil {

    public static final String POWER_UP_ACTION ="android.intent.action.POWER_UP";
    public static final String SHUT_DOWN_ACTION ="android.intent.action.SIMAHUAN";
    public static final String RESTART_ACTION = "staros.intent.action.RESTART_SYSTEM";

    public static final String TYPE_RESTART = "restart";
    public static final String TYPE_SCHEDULEDOFF = "scheduledOff";
    public static final String TYPE_SCHEDULEDON = "scheduledOn";

    public static void cancelAlarm(Context context, String type, int requestCode){
        Intent intent = null;
        if(type.equals(TYPE_RESTART)){
            intent = new Intent(RESTART_ACTION);
        }else if(type.equals(TYPE_SCHEDULEDOFF)){
            intent = new Intent(SHUT_DOWN_ACTION);
        }else if(type.equals(TYPE_SCHEDULEDON)){
            intent = new Intent(POWER_UP_ACTION);
        }
        // Cancelling only hits an alarm set with the same type and requestCode, because the
        // PendingIntent is matched by its action and request code.
        PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);
    }


    /**
     * 设置定时广播
     * @param context
     * @param repeatType 0 单次, 1 每天, 2 每周
     * @param type
     */
    public static void setAlarm(Context context, int repeatType, String type, int hour, int minute, int requestCode, int week){
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        // The date stays today and the second is fixed at 10, but milliseconds keep their current
        // value. nextAlarmTime moves the time forward when it is already past.
        calendar.set(year, month, day, hour, minute, 10);

        long duration = 0;
        // duration is only read on the pre-19 repeating branch. From API 19 on, setExact fires
        // once.
        if (repeatType == 0){
            duration = 0;
        } else if (repeatType == 1){
            duration = (long)1000*60*60*24;
        } else if (repeatType == 2){
            duration = (long)1000*60*60*24*7;
        }

        Intent intent = null;
        if(type.equals(TYPE_RESTART)){
            intent = new Intent(RESTART_ACTION);
        }else if(type.equals(TYPE_SCHEDULEDOFF)){
            intent = new Intent(SHUT_DOWN_ACTION);
        }else if(type.equals(TYPE_SCHEDULEDON)){
            intent = new Intent(POWER_UP_ACTION);
        }
        PendingIntent sender = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// 19
            am.setExact(AlarmManager.RTC_WAKEUP,
                    nextAlarmTime(week,calendar.getTimeInMillis()),
                    sender);
        }else {
            if (repeatType == 0){
                am.set(AlarmManager.RTC_WAKEUP, nextAlarmTime(week,calendar.getTimeInMillis()), sender);
            } else {
                am.setRepeating(AlarmManager.RTC_WAKEUP,
                        nextAlarmTime(week,calendar.getTimeInMillis()),
                        duration,
                        sender);

            }
        }
    }


    // week: 0 表示每天, 1-7 表示周一到周日
    private static long nextAlarmTime(int week, long time){
        // Turns today's hour and minute into the next matching moment. week 0 means today if the
        // time is still ahead, otherwise one day (86,400,000 ms) later.
        long localTimeInMillis;
        long oneDay = 24 * 3600 * 1000;
        if (week == 0){
            if (time > System.currentTimeMillis()){
                localTimeInMillis = time;
                return localTimeInMillis;
            }else {
                localTimeInMillis = 86400000L+time;
                return localTimeInMillis;
            }
        }else {
            int n;
            // Maps Calendar's Sunday=1 to Saturday=7 onto Monday=1 to Sunday=7, so it can be
            // compared with week.
            int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            if (1 == today) {
                today = 7;
            } else if (2 == today) {
                today = 1;
            } else if (3 == today) {
                today = 2;
            } else if (4 == today) {
                today = 3;
            } else if (5 == today) {
                today = 4;
            } else if (6 == today) {
                today = 5;
            } else if (7 == today) {
                today = 6;
            }
            if (week == today) {
                if (time > System.currentTimeMillis()){
                    localTimeInMillis = time;
                    return localTimeInMillis;
                }else {
                    // Same weekday but the time has passed, so the alarm moves to the same day
                    // next week.
                    localTimeInMillis = oneDay * 7L+time;
                    return localTimeInMillis;
                }
            } else if (week > today) {
                // Later this week: if today is Monday (1) and week is 5, the alarm is 4 days
                // ahead.
                n = week - today;
                localTimeInMillis = oneDay * n+time;
                return localTimeInMillis;
            } else if (week < today) {
                // Wraps into next week: if today is Wednesday (3) and week is 1, the alarm is 1 -
                // 3 + 7 = 5 days ahead.
                n = week - today + 7;
                localTimeInMillis = oneDay * n+time;
                return localTimeInMillis;
            }
        }
        return 0;
    }

    // The next time (epoch ms) that hour:minute comes on the weekday week (1 Monday .. 7 Sunday)
    public static long getTime(int hour, int minute, int week) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return nextAlarmTime(week, calendar.getTimeInMillis());
    }

    // Programs the board to power on at time: command 1 with the seconds from now, in the frame of
    // DateUtil.longToByteArray1 (command 0 with 0 cancels it). Nothing is sent without a port.
    public static void setOpenMachineTime(long time, OutputStream out, InputStream in) {
        if (out == null) {
            return;
        }
        try {
            out.write(DateUtil.longToByteArray1(1, (time - System.currentTimeMillis()) / 1000));
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
