/*
 * Restores timed power schedules after boot and reboots on a custom action. Each schedule kind is
 * stored in preferences as a string set of indices, and every index has its own hour, minute and
 * weekday keys. restoreAlarm turns the power-off and restart entries into one alarm per chosen
 * weekday through AlarmManagerUtil. Power-on entries are instead gathered into openTime, and after
 * a 5 second delay the smallest value is written to the serial port, whose streams are opened
 * before those entries are read.
 */
package com.ralnefen.staros.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.ralnefen.staros.application.MyApplication;
import com.ralnefen.staros.serialport.SerialPort;
import com.ralnefen.staros.utils.AlarmManagerUtil;
import com.ralnefen.staros.utils.SharedPreferencesUtil;
import com.ralnefen.staros.utils.SystemOperate;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class RestartSystemReceiver extends BroadcastReceiver {

    private final String TAG = "RestartSystemReceiver";
    private SharedPreferences sp_setting;
    /**
     * Index sets read at boot; each element is a number string naming one stored schedule.
     */
    private Set<String> powerOffSet;
    private Set<String> restartSet;
    private Set<String> powerOnSet;
    private Handler mHandler = new Handler();
    /**
     * Filled by every restoreOpenTime call during one boot broadcast so that only the smallest
     * value is sent.
     */
    private List<Long> openTime;
    private MyApplication mApplication;
    private SerialPort mSerialPort;
    private OutputStream mOutputStream;
    private InputStream mInputStream;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("staros.intent.action.RESTART_SYSTEM")) {
            SystemOperate systemOperate = new SystemOperate();
            systemOperate.rebootSystem();
        }
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            sp_setting = SharedPreferencesUtil.getStarosInstance(context);
            // A missing key returns null, so that schedule kind is skipped entirely.
            powerOffSet = sp_setting.getStringSet("scheduledOffset", null);
            //关机恢复
            if (powerOffSet != null) {
                if (!powerOffSet.isEmpty()) {
                    for (Iterator it = powerOffSet.iterator(); it.hasNext(); ) {
                        int power = Integer.valueOf((String) it.next());
                        System.out.println("scheduledOffset--->" + power);
                        Log.i(TAG, "scheduledOffset---->" + power);
                        restoreAlarm(context, "scheduledOff", power);
                    }
                }
            }
            //开机恢复
            powerOnSet = sp_setting.getStringSet("scheduledOnset", null);
            if (powerOnSet != null) {
                if (!powerOnSet.isEmpty()) {
                    // Created once before the loop so all power-on entries add to the same list.
                    openTime = new ArrayList<>();
                    mApplication = MyApplication.getInstance();
                    // If getting the serial port or a stream throws, the trace is printed and
                    // whatever was not yet set stays null, while the power-on times are still
                    // gathered.
                    if (mOutputStream == null) {
                        try {
                            mSerialPort = mApplication.getSerialPort();
                            mOutputStream = mSerialPort.getOutputStream();
                            mInputStream = mSerialPort.getInputStream();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    for (Iterator it = powerOnSet.iterator(); it.hasNext(); ) {
                        int power = Integer.valueOf((String) it.next());
                        System.out.println("scheduledOnset--->" + power);
                        Log.i(TAG, "scheduledOnset---->" + power);
                        // Each call posts its own delayed task; these run on the handler's looper
                        // only after onReceive returns, so every one of them sees the full list
                        // and sends the same minimum.
                        restoreOpenTime("scheduledOn", power);
                    }

                }
            }
            //重启恢复
            restartSet = sp_setting.getStringSet("restartset", null);
            if (restartSet != null) {
                if (!restartSet.isEmpty()) {
                    for (Iterator it = restartSet.iterator(); it.hasNext(); ) {
                        int alarm = Integer.valueOf((String) it.next());
                        System.out.println("restartset--->" + alarm);
                        Log.i(TAG, "restartset---->" + alarm);
                        restoreAlarm(context, "restart", alarm);
                    }

                }
            }

        }

    }

    private void restoreAlarm(Context context, String name, int flag) {
        // Keys join name, field and index: for name scheduledOff and flag 3 they are
        // scheduledOff_hour3, scheduledOff_minute3, scheduledOff_monday3 and so on; a missing hour
        // or minute reads as 0 and missing days as unselected.
        int hour = sp_setting.getInt(name + "_hour" + flag, 0);
        int minute = sp_setting.getInt(name + "_minute" + flag, 0);
        boolean monday = sp_setting.getBoolean(name + "_monday" + flag, false);
        boolean tuesday = sp_setting.getBoolean(name + "_tuesday" + flag, false);
        boolean wednesday = sp_setting.getBoolean(name + "_wednesday" + flag, false);
        boolean thursday = sp_setting.getBoolean(name + "_thursday" + flag, false);
        boolean friday = sp_setting.getBoolean(name + "_friday" + flag, false);
        boolean saturday = sp_setting.getBoolean(name + "_saturday" + flag, false);
        boolean sunday = sp_setting.getBoolean(name + "_sunday" + flag, false);
        if (monday) {
            // The request code is flag * 10 plus the weekday number, and the last argument is that
            // same number, 1 for Monday through 7 for Sunday, so index 3 on Tuesday gets 32 and
            // each index and day pair gets its own code.
            AlarmManagerUtil.setAlarm(context, 2, name, hour, minute, flag * 10 + 1, 1);
        }
        if (tuesday) {
            AlarmManagerUtil.setAlarm(context, 2, name, hour, minute, flag * 10 + 2, 2);
        }
        if (wednesday) {
            AlarmManagerUtil.setAlarm(context, 2, name, hour, minute, flag * 10 + 3, 3);
        }
        if (thursday) {
            AlarmManagerUtil.setAlarm(context, 2, name, hour, minute, flag * 10 + 4, 4);
        }
        if (friday) {
            AlarmManagerUtil.setAlarm(context, 2, name, hour, minute, flag * 10 + 5, 5);
        }
        if (saturday) {
            AlarmManagerUtil.setAlarm(context, 2, name, hour, minute, flag * 10 + 6, 6);
        }
        if (sunday) {
            AlarmManagerUtil.setAlarm(context, 2, name, hour, minute,  flag * 10 + 7, 7);
        }
    }

    private void restoreOpenTime(String name, int flag) {
        int hour = sp_setting.getInt(name + "_hour" + flag, 0);
        int minute = sp_setting.getInt(name + "_minute" + flag, 0);
        boolean monday = sp_setting.getBoolean(name + "_monday" + flag, false);
        boolean tuesday = sp_setting.getBoolean(name + "_tuesday" + flag, false);
        boolean wednesday = sp_setting.getBoolean(name + "_wednesday" + flag, false);
        boolean thursday = sp_setting.getBoolean(name + "_thursday" + flag, false);
        boolean friday = sp_setting.getBoolean(name + "_friday" + flag, false);
        boolean saturday = sp_setting.getBoolean(name + "_saturday" + flag, false);
        boolean sunday = sp_setting.getBoolean(name + "_sunday" + flag, false);
        if (monday) {
            // Each selected weekday adds one value from getTime, with day numbers 1 for Monday to
            // 7 for Sunday; an index with no days selected adds nothing.
            long time = AlarmManagerUtil.getTime(hour, minute, 1);
            openTime.add(time);
        }
        if (tuesday) {
            long time = AlarmManagerUtil.getTime(hour, minute, 2);
            openTime.add(time);
        }
        if (wednesday) {
            long time = AlarmManagerUtil.getTime(hour, minute, 3);

            openTime.add(time);
        }
        if (thursday) {
            long time = AlarmManagerUtil.getTime(hour, minute, 4);
            openTime.add(time);
        }
        if (friday) {
            long time = AlarmManagerUtil.getTime(hour, minute, 5);
            openTime.add(time);
        }
        if (saturday) {
            long time = AlarmManagerUtil.getTime(hour, minute, 6);
            openTime.add(time);
        }
        if (sunday) {
            long time = AlarmManagerUtil.getTime(hour, minute, 7);
            openTime.add(time);
        }
        // Waits 5000 ms, then sends the smallest gathered value with the serial streams; for
        // values 900 and 400 it sends 400.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AlarmManagerUtil.setOpenMachineTime(Collections.min(openTime), mOutputStream,mInputStream);

            }
        }, 5000);

    }

}
