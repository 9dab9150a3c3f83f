/*
 * Schedules and cancels a one-shot alarm that broadcasts the action "rebootapplication" to
 * AlarmBootBroadcastReceiver. Both methods build the same intent with request code 0, which is
 * what lets the cancel call match the alarm set earlier.
 */
package com.ralnefen.staros.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ralnefen.staros.receiver.AlarmBootBroadcastReceiver;

public class StartAndCancelRebootUtil {

    /**
     * Both fields are overwritten on each call; cancelling builds its own PendingIntent, so it
     * works on a new instance that never scheduled anything.
     */
    private  AlarmManager am;
    private  PendingIntent pi;

    /**
     * 打开定时重启服务
     */
    public void startRebootReceiver(Context context, long delayMillis) {
        Intent intent = new Intent(context, AlarmBootBroadcastReceiver.class);
        intent.setAction("rebootapplication");
        pi = PendingIntent.getBroadcast(context, 0, intent, 0);
        am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // delayMillis counts from now. RTC_WAKEUP wakes the device, and a new call replaces any
        // alarm pending for the same PendingIntent.
        am.set(AlarmManager.RTC_WAKEUP,System.currentTimeMillis()+delayMillis,pi);
    }

    /**
     * 取消定时重启服务
     */
    public void cancelRebootReceiver(Context context) {
        am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmBootBroadcastReceiver.class);
        intent.setAction("rebootapplication");
        // Same component, action and request code as in startRebootReceiver, so this PendingIntent
        // matches the scheduled one and cancel removes it.
        pi = PendingIntent.getBroadcast(context, 0, intent, 0);
        am.cancel(pi);
    }
}
