/*
 * Restores saved alarms after boot and carries out the actions that those alarms or other senders
 * broadcast. On boot it can first remove a package through a root shell. It then rebuilds the
 * weekly schedule alarms for every ID in the stored "scheduleAlarm" set and, when the "restart"
 * flag is set, the weekly restart alarm. restoreAlarm reads each entry's hour, minute and weekday
 * keys from PreferenceUtils and makes one AlarmManagerUtil.setAlarm call per enabled day. The
 * other actions mute audio, write to the backlight and stop the opened app through root, or call
 * SystemOperate.rebootSystem. All schedule state lives in PreferenceUtils, so the key names used
 * here must match the ones that were written.
 */
package com.ralnefen.staros.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;

import com.ralnefen.staros.utils.AlarmManagerUtil;
import com.ralnefen.staros.utils.PreferenceUtils;
import com.ralnefen.staros.utils.Rootcommands;
import com.ralnefen.staros.utils.SystemOperate;

import java.util.Set;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Schedule IDs stored as decimal strings; this field is loaded from preferences and read only
     * inside the boot branch.
     */
    private Set<String> scheduleAlarm;

    /**
     * Dispatches on the intent action; the branches are independent, and any action not listed
     * here is ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {//开机启动
            // When this stored flag is set, the pm command prefix and the package name go
            // separately to Rootcommands, before any alarm is restored.
            boolean uninstallStaros = PreferenceUtils.getBoolean("uninstall_staros");
            if (uninstallStaros) {
                String uninstallPackagename = "com.ralnefen.staros";
                String cmd = "pm uninstall --user 0 ";
                Rootcommands.installOrUninstallApk(uninstallPackagename, cmd);
            }
            scheduleAlarm = PreferenceUtils.getSet("scheduleAlarm");
            boolean restart = PreferenceUtils.getBoolean("restart");

            // A null or empty set means no schedules were saved, so no schedule alarm is set.
            if (scheduleAlarm != null && !scheduleAlarm.isEmpty()) {

                for (String scheduleId : scheduleAlarm) {

                    // Each stored ID must be a decimal integer string, or Integer.valueOf throws
                    // NumberFormatException and the rest of the boot handling is skipped.
                    restoreAlarm(context, Integer.valueOf(scheduleId), "schedule");
                }
            }

            if (restart) {
                // The restart alarm always uses ID 1, so in restoreAlarm its request codes come
                // out as 1000 through 7000.
                restoreAlarm(context,1,"restart");
            }
        } else if (intent.getAction().equals("android.intent.action.SIMAHUAN")) {
            // Mutes the music stream and records the locked state. It then writes 1 to the
            // backlight's bl_power node and force-stops the app stored under
            // open_app_package_name, all in one root shell command.
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            String openAppPackageName = PreferenceUtils.getString("open_app_package_name", "");
            // The lock flag is stored before the root command runs, so it stays set even when the
            // command fails.
            PreferenceUtils.putBoolean("lock", true);
            String sysCmd = "";
            // Two listed board models expose the backlight under rk28_bl; every other model uses
            // the generic backlight node.
            if (Build.MODEL.equals("rk3128") || Build.MODEL.equals("rk3126c")) {
                sysCmd = "echo 1 > /sys/class/backlight/rk28_bl/bl_power";
            } else {
                sysCmd = "echo 1 > /sys/class/backlight/backlight/bl_power";
            }
            // The commands are joined with &&, so in the shell the force-stop runs only if the
            // sysfs write succeeds.
            String cmd = sysCmd+" && am force-stop " + openAppPackageName;
            try {
                Rootcommands.runRootCommand(cmd);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

        } else if (intent.getAction().equals("android.intent.action.POWER_UP")) {
            // This action and RESTART_SYSTEM below both end in the same SystemOperate.rebootSystem
            // call.
            SystemOperate systemOperate = new SystemOperate();
            systemOperate.rebootSystem();
        } else if (intent.getAction().equals("staros.intent.action.RESTART_SYSTEM")) {
            SystemOperate systemOperate = new SystemOperate();
            systemOperate.rebootSystem();
        }
    }

    /**
     * Re-registers one set of weekly alarms from preferences. In "schedule" mode every key carries
     * scheduleId as a suffix. In "restart" mode the keys have no suffix, and scheduleId only
     * scales the request codes. Any other mode does nothing. No alarm is set unless each hour and
     * minute key it needs holds something other than the "--" default.
     */
    private void restoreAlarm(Context context, int scheduleId, String mode) {
        if (mode.equals("schedule")) {
            // Hours and minutes are stored as strings, with "--" marking an unset value; a set
            // value must parse as an integer.
            String scheduledOn_hour = PreferenceUtils.getString("scheduledOn_hour" + scheduleId, "--");
            String scheduledOn_minute = PreferenceUtils.getString("scheduledOn_minute" + scheduleId, "--");
            String scheduledOff_hour = PreferenceUtils.getString("scheduledOff_hour" + scheduleId, "--");
            String scheduledOff_minute = PreferenceUtils.getString("scheduledOff_minute" + scheduleId, "--");
            // Weekday keys that are missing default to false, so those days get no alarm.
            boolean scheduledOn_monday = PreferenceUtils.getBoolean("scheduledOn_monday" + scheduleId, false);
            boolean scheduledOn_tuesday = PreferenceUtils.getBoolean("scheduledOn_tuesday" + scheduleId, false);
            boolean scheduledOn_wednesday = PreferenceUtils.getBoolean("scheduledOn_wednesday" + scheduleId, false);
            boolean scheduledOn_thursday = PreferenceUtils.getBoolean("scheduledOn_thursday" + scheduleId, false);
            boolean scheduledOn_friday = PreferenceUtils.getBoolean("scheduledOn_friday" + scheduleId, false);
            boolean scheduledOn_saturday = PreferenceUtils.getBoolean("scheduledOn_saturday" + scheduleId, false);
            boolean scheduledOn_sunday = PreferenceUtils.getBoolean("scheduledOn_sunday" + scheduleId, false);
            boolean scheduledOff_monday = PreferenceUtils.getBoolean("scheduledOff_monday" + scheduleId, false);
            boolean scheduledOff_tuesday = PreferenceUtils.getBoolean("scheduledOff_tuesday" + scheduleId, false);
            boolean scheduledOff_wednesday = PreferenceUtils.getBoolean("scheduledOff_wednesday" + scheduleId, false);
            boolean scheduledOff_thursday = PreferenceUtils.getBoolean("scheduledOff_thursday" + scheduleId, false);
            boolean scheduledOff_friday = PreferenceUtils.getBoolean("scheduledOff_friday" + scheduleId, false);
            boolean scheduledOff_saturday = PreferenceUtils.getBoolean("scheduledOff_saturday" + scheduleId, false);
            boolean scheduledOff_sunday = PreferenceUtils.getBoolean("scheduledOff_sunday" + scheduleId, false);

            // All four time fields must be set, even when only the on days or only the off days
            // are enabled.
            if (!scheduledOn_hour.equals("--") && !scheduledOn_minute.equals("--") && !scheduledOff_hour.equals("--") && !scheduledOff_minute.equals("--")) {
                if (scheduledOn_monday) {
                    // On alarms use request code scheduleId*10 + day and off alarms use
                    // scheduleId*100 + day, with Monday = 1 through Sunday = 7. For scheduleId 3
                    // on Wednesday these are 33 and 303. The literal 2 goes unchanged to every
                    // setAlarm call.
                    AlarmManagerUtil.setAlarm(context, 2, "scheduledOn", Integer.valueOf(scheduledOn_hour), Integer.valueOf(scheduledOn_minute), scheduleId * 10 + 1, 1);
                }
                if (scheduledOn_tuesday) {
                    AlarmManagerUtil.setAlarm(context, 2, "scheduledOn", Integer.valueOf(scheduledOn_hour), Integer.valueOf(scheduledOn_minute), scheduleId * 10 + 2, 2);
                }
                if (scheduledOn_wednesday) {
                    AlarmManagerUtil.setAlarm(context, 2, "scheduledOn", Integer.valueOf(scheduledOn_hour), Integer.valueOf(scheduledOn_minute), scheduleId * 10 + 3, 3);
                }
                if (scheduledOn_thursday) {
                    AlarmManagerUtil.setAlarm(context, 2, "scheduledOn", Integer.valueOf(scheduledOn_hour), Integer.valueOf(scheduledOn_minute), scheduleId * 10 + 4, 4);
                }
                if (scheduledOn_friday) {
                    AlarmManagerUtil.setAlarm(context, 2, "scheduledOn", Integer.valueOf(scheduledOn_hour), Integer.valueOf(scheduledOn_minute), scheduleId * 10 + 5, 5);
                }
                if (scheduledOn_saturday) {
                    AlarmManagerUtil.setAlarm(context, 2, "scheduledOn", Integer.valueOf(scheduledOn_hour), Integer.valueOf(scheduledOn_minute), scheduleId * 10 + 6, 6);
                }
                if (scheduledOn_sunday) {
                    AlarmManagerUtil.setAlarm(context, 2, "scheduledOn", Integer.valueOf(scheduledOn_hour), Integer.valueOf(scheduledOn_minute), scheduleId * 10 + 7, 7);
                }
                // Off alarms use the off hour and minute and the "scheduledOff" tag, with the same
                // weekday numbering as the on alarms.
                if (scheduledOff_monday) {
                    AlarmManagerUtil.setAlarm(context, 2, "scheduledOff", Integer.valueOf(scheduledOff_hour), Integer.valueOf(scheduledOff_minute), scheduleId * 100 + 1, 1);
                }
                if (scheduledOff_tuesday) {
                    AlarmManagerUtil.setAlarm(context, 2, "scheduledOff", Integer.valueOf(scheduledOff_hour), Integer.valueOf(scheduledOff_minute), scheduleId * 100 + 2, 2);
                }
                if (scheduledOff_wednesday) {
                    AlarmManagerUtil.setAlarm(context, 2, "scheduledOff", Integer.valueOf(scheduledOff_hour), Integer.valueOf(scheduledOff_minute), scheduleId * 100 + 3, 3);
                }
                if (scheduledOff_thursday) {
                    AlarmManagerUtil.setAlarm(context, 2, "scheduledOff", Integer.valueOf(scheduledOff_hour), Integer.valueOf(scheduledOff_minute), scheduleId * 100 + 4, 4);
                }
                if (scheduledOff_friday) {
                    AlarmManagerUtil.setAlarm(context, 2, "scheduledOff", Integer.valueOf(scheduledOff_hour), Integer.valueOf(scheduledOff_minute), scheduleId * 100 + 5, 5);
                }
                if (scheduledOff_saturday) {
                    AlarmManagerUtil.setAlarm(context, 2, "scheduledOff", Integer.valueOf(scheduledOff_hour), Integer.valueOf(scheduledOff_minute), scheduleId * 100 + 6, 6);
                }
                if (scheduledOff_sunday) {
                    AlarmManagerUtil.setAlarm(context, 2, "scheduledOff", Integer.valueOf(scheduledOff_hour), Integer.valueOf(scheduledOff_minute), scheduleId * 100 + 7, 7);
                }
            }
        }else if (mode.equals("restart")){
            // Restart keys have no ID suffix, so only one restart schedule is kept.
            String restart_hour = PreferenceUtils.getString("restart_hour", "--");
            String restart_minute = PreferenceUtils.getString("restart_minute", "--");
            boolean restart_monday = PreferenceUtils.getBoolean("restart_monday", false);
            boolean restart_tuesday = PreferenceUtils.getBoolean("restart_tuesday", false);
            boolean restart_wednesday = PreferenceUtils.getBoolean("restart_wednesday", false);
            boolean restart_thursday = PreferenceUtils.getBoolean("restart_thursday", false);
            boolean restart_friday = PreferenceUtils.getBoolean("restart_friday", false);
            boolean restart_saturday = PreferenceUtils.getBoolean("restart_saturday", false);
            boolean restart_sunday = PreferenceUtils.getBoolean("restart_sunday", false);
            if (!restart_hour.equals("--") && !restart_minute.equals("--")){
                if (restart_monday) {
                    // The request code is scheduleId times the day number times 1000. With the ID
                    // 1 passed from onReceive, Monday gives 1000 and Sunday gives 7000.
                    AlarmManagerUtil.setAlarm(context, 2, "restart", Integer.valueOf(restart_hour), Integer.valueOf(restart_minute),scheduleId*1000, 1);
                }
                if (restart_tuesday){
                    AlarmManagerUtil.setAlarm(context, 2, "restart", Integer.valueOf(restart_hour), Integer.valueOf(restart_minute),scheduleId*2000,2);
                }
                if (restart_wednesday){
                    AlarmManagerUtil.setAlarm(context, 2, "restart", Integer.valueOf(restart_hour), Integer.valueOf(restart_minute),scheduleId*3000,3);
                }
                if (restart_thursday){
                    AlarmManagerUtil.setAlarm(context, 2, "restart", Integer.valueOf(restart_hour), Integer.valueOf(restart_minute),scheduleId*4000,4);
                }
                if (restart_friday){
                    AlarmManagerUtil.setAlarm(context, 2, "restart", Integer.valueOf(restart_hour), Integer.valueOf(restart_minute),scheduleId*5000,5);
                }
                if (restart_saturday){
                    AlarmManagerUtil.setAlarm(context, 2, "restart", Integer.valueOf(restart_hour), Integer.valueOf(restart_minute),scheduleId*6000,6);
                }
                if (restart_sunday){
                    AlarmManagerUtil.setAlarm(context, 2, "restart", Integer.valueOf(restart_hour), Integer.valueOf(restart_minute),scheduleId*7000,7);
                }
            }
        }

    }
}
