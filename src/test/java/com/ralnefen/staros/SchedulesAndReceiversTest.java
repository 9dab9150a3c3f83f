/*
 * Robolectric tests that drive the Schedules screen, the silent-apps screen and the app's
 * broadcast receivers through their real UI and broadcasts, then check the scheduled alarms,
 * stored preferences and the device commands that Stand.device() records. setUp resets state
 * through Stand, stores the guide flag and pins the default zone to UTC, and tearDown closes what
 * was opened and restores the zone. Helpers open a Settings row from MainActivity and reuse the
 * intent it starts, lay out RecyclerView rows so they can be clicked, and list the shadow
 * AlarmManager's alarms as sorted "action requestCode" strings. Alarms are fired by sending their
 * PendingIntent and then draining the main looper, so receivers have run before any assertion.
 */
package com.ralnefen.staros;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralnefen.staros.activity.MainActivity;
import com.ralnefen.staros.activity.SchedulesActivity;
import com.ralnefen.staros.activity.SilentAppActivity;
import com.ralnefen.staros.activity.SplashActivity;
import com.ralnefen.staros.service.FloatService;
import com.ralnefen.staros.utils.PreferenceUtils;
import com.ralnefen.staros.utils.StartAndCancelRebootUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs T6 (schedules), T11 (silent apps), R1 and R2 (the receivers). */
@RunWith(RobolectricTestRunner.class)
public class SchedulesAndReceiversTest {
    /**
     * Action of the display-on alarms; their request code is 10 × group id + weekday, so group 1
     * on Monday is 11.
     */
    private static final String ON = "android.intent.action.POWER_UP";
    /**
     * Action of the display-off alarms; their request code is 100 × group id + weekday, so group 1
     * on Wednesday is 103.
     */
    private static final String OFF = "android.intent.action.SIMAHUAN";
    /**
     * Action of the weekly restart alarms; their request code is 1000 × weekday, so Tuesday is
     * 2000 and Sunday 7000.
     */
    private static final String RESTART = "staros.intent.action.RESTART_SYSTEM";
    /**
     * The checks test this list for an element equal to this whole string, trailing space
     * included, not for a prefix.
     */
    private static final String BACKLIGHT_OFF = "echo 1 > /sys/class/backlight/backlight/bl_power && am force-stop ";

    /**
     * The Robolectric application; it supplies the system services and sends the broadcasts in
     * these tests.
     */
    private Application app;
    /**
     * The default zone from before setUp, put back in tearDown so other test classes keep their
     * zone.
     */
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Stand.resetApp();
        Stand.clearDevice();
        // Stored before any screen is built, so every activity these tests open reads it as true.
        PreferenceUtils.putBoolean("guide", true);
        // Alarm times are checked by their weekday and hour; no daylight-saving shift in between.
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void tearDown() {
        Stand.closeAll();
        TimeZone.setDefault(zone);
    }

    // ---- helpers ----

    /** MainActivity → Settings tab → the row: the intent that the row starts. */
    private Intent openSetting(int row) {
        MainActivity main = Stand.opened(Robolectric.buildActivity(MainActivity.class).setup()).get();
        // The tab click commits a fragment transaction; idling the main looper lets it run before
        // the fragment is looked up by its "settings" tag.
        main.findViewById(R.id.tv_settings).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView list = main.getSupportFragmentManager().findFragmentByTag("settings").getView()
                .findViewById(R.id.recycle_view);
        // A row is only clickable once it is laid out; item() forces that layout.
        item(list, row).performClick();
        // The intent the row started; callers build the target activity from it, so the test goes
        // through the very intent the Settings row produces.
        return shadowOf(main).getNextStartedActivity();
    }

    /** The view of a list's row, laid out so that it can be clicked. */
    private static View item(RecyclerView list, int position) {
        // Scrolling first and then measuring and laying out at 4000 × 4000 gives the row a view
        // holder; an unlaid row makes findViewHolderForAdapterPosition return null and the next
        // call throws.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 4000, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private ActivityController<SchedulesActivity> schedules() {
        // Settings row 4 leads to Schedules.
        return Stand.opened(Robolectric.buildActivity(SchedulesActivity.class, openSetting(4)).setup());
    }

    private static View group(SchedulesActivity s, int position) {
        return item((RecyclerView) s.findViewById(R.id.schedule_view), position);
    }

    private static int groups(SchedulesActivity s) {
        // The number of groups is the adapter's item count, which starts at 1 on a fresh Schedules
        // screen.
        return ((RecyclerView) s.findViewById(R.id.schedule_view)).getAdapter().getItemCount();
    }

    /** Opens the hour or minute list under the view and picks the value (the list is 00, 01, …). */
    private static void pick(View view, int value) {
        view.performClick();
        // The latest popup is the one the click just opened; index equals value because the list
        // starts at 00, so picking 8 clicks the ninth entry, "08".
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(value);
    }

    /** Sets a group's display-on and display-off times and taps its weekdays (1 = Monday). */
    private static void fill(View g, int onH, int onM, int offH, int offM, int[] onDays, int[] offDays) {
        pick(g.findViewById(R.id.tv_hr), onH);
        pick(g.findViewById(R.id.tv_min), onM);
        pick(g.findViewById(R.id.tv_off_hr), offH);
        pick(g.findViewById(R.id.tv_off_min), offM);
        // Index d − 1 maps weekday 1 (Monday) to the first view; a day of 0 or 8 throws
        // ArrayIndexOutOfBoundsException.
        int[] on = {R.id.tv_week_1, R.id.tv_week_2, R.id.tv_week_3, R.id.tv_week_4, R.id.tv_week_5, R.id.tv_week_6, R.id.tv_week_7};
        int[] off = {R.id.tv_off_week_1, R.id.tv_off_week_2, R.id.tv_off_week_3, R.id.tv_off_week_4, R.id.tv_off_week_5, R.id.tv_off_week_6, R.id.tv_off_week_7};
        for (int d : onDays) g.findViewById(on[d - 1]).performClick();
        for (int d : offDays) g.findViewById(off[d - 1]).performClick();
    }

    private ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE));
    }

    /** The scheduled alarms as "action requestCode", sorted. */
    private List<String> alarms() {
        List<String> out = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm a : alarmManager().getScheduledAlarms()) {
            // Each alarm is identified by its saved intent's action and the PendingIntent's
            // request code.
            out.add(shadowOf(a.operation).getSavedIntent().getAction() + " " + shadowOf(a.operation).getRequestCode());
        }
        // Sorting makes the comparison with list() independent of the order in which alarms were
        // scheduled.
        Collections.sort(out);
        return out;
    }

    private ShadowAlarmManager.ScheduledAlarm alarm(String action, int code) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarmManager().getScheduledAlarms()) {
            if (shadowOf(a.operation).getSavedIntent().getAction().equals(action)
                    && shadowOf(a.operation).getRequestCode() == code) return a;
        }
        // Failing with the action and code names the missing alarm in the test report.
        throw new AssertionError("no alarm " + action + " " + code);
    }

    /** Fires an alarm: its broadcast goes to the receivers the manifest gives its action. */
    private void fire(ShadowAlarmManager.ScheduledAlarm a) throws Exception {
        // Sending the PendingIntent queues its broadcast; idling the main looper delivers it to
        // the receivers before the caller asserts.
        a.operation.send();
        ShadowLooper.idleMainLooper();
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    private static void assertWeekly(ShadowAlarmManager.ScheduledAlarm a, int calendarDay, int hour, int minute) {
        // The calendar uses the default zone, UTC from setUp, so the weekday and hour match the
        // picked values without an offset.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(a.triggerAtTime);
        assertEquals(calendarDay, c.get(Calendar.DAY_OF_WEEK));
        assertEquals(hour, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, c.get(Calendar.MINUTE));
        // The trigger must be strictly in the future and at most one week ahead; a Monday 08:30
        // alarm armed on a Monday after 08:30 must fall on the next Monday.
        long ahead = a.triggerAtTime - System.currentTimeMillis();
        assertTrue(ahead > 0 && ahead <= 7L * 24 * 3600 * 1000);
    }

    private static List<String> list(String... s) {
        // Sorted the same way as alarms(), so the two lists compare equal whatever order the
        // arguments come in.
        List<String> l = new ArrayList<>(Arrays.asList(s));
        Collections.sort(l);
        return l;
    }

    // ---- T6 Schedules ----

    /**
     * Settings row 4 → Schedules → Edit → a display on/off group with times and weekdays →
     * switch on: its weekly alarms. Done shows the reminder. The display-off alarm turns the
     * backlight off by root and sets "lock", without powering off; display-on reboots; after a boot the
     * same alarms are set again.
     */
    @Test
    public void scheduleGroupSetsAlarmsThatTurnTheDisplayOffAndOn() throws Exception {
        SchedulesActivity s = schedules().get();
        // A fresh Schedules screen holds exactly one group.
        assertEquals(1, groups(s));
        s.findViewById(R.id.tv_edit).performClick();
        View g = group(s, 0);
        // On at 08:30 on Monday; off at 20:15 on Monday and Wednesday.
        fill(g, 8, 30, 20, 15, new int[]{1}, new int[]{1, 3});
        ((Switch) g.findViewById(R.id.sw_schedule)).performClick();

        // Codes traced: on 10 × 1 + 1 = 11; off 100 × 1 + 1 = 101 and 100 × 1 + 3 = 103.
        List<String> set = list(ON + " 11", OFF + " 101", OFF + " 103");
        assertEquals(set, alarms());
        assertWeekly(alarm(ON, 11), Calendar.MONDAY, 8, 30);
        assertWeekly(alarm(OFF, 103), Calendar.WEDNESDAY, 20, 15);

        // The second Edit click leaves edit mode, and that shows the reminder dialog.
        s.findViewById(R.id.tv_edit).performClick();
        AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(reminder.isShowing() && reminder.findViewById(R.id.tv_okay) != null);

        // Firing the display-off alarm must run the backlight command, store "lock" and not send
        // the power-off command.
        fire(alarm(OFF, 101));
        assertTrue(Stand.device().contains(BACKLIGHT_OFF));
        assertFalse(Stand.device().contains("reboot -p"));
        assertTrue(PreferenceUtils.getBoolean("lock", false));
        // Cleared so that the next check sees only what the display-on alarm records.
        Stand.clearDevice();
        fire(alarm(ON, 11));
        assertEquals(Collections.singletonList("reboot"), Stand.device());

        // A reboot loses the alarms.
        for (ShadowAlarmManager.ScheduledAlarm a : new ArrayList<>(alarmManager().getScheduledAlarms())) {
            ((AlarmManager) app.getSystemService(Application.ALARM_SERVICE)).cancel(a.operation);
        }
        // Every alarm is gone before the boot broadcast, so any alarm found afterwards was armed
        // by boot handling.
        assertEquals(Collections.emptyList(), alarms());
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Boot arms the same three codes again, with no extra or missing alarm.
        assertEquals(set, alarms());
    }

    /** The weekly restart: its alarm per weekday, a reboot when it fires, cancelled by its switch. */
    @Test
    public void weeklyRestartRebootsAndItsSwitchCancelsIt() throws Exception {
        SchedulesActivity s = schedules().get();
        s.findViewById(R.id.tv_edit).performClick();
        // Restart at 03:05 on Tuesday (2) and Sunday (7).
        pick(s.findViewById(R.id.tv_restart_hr), 3);
        pick(s.findViewById(R.id.tv_restart_min), 5);
        s.findViewById(R.id.tv_restart_week_2).performClick();
        s.findViewById(R.id.tv_restart_week_7).performClick();
        s.findViewById(R.id.sw_restart_schedule).performClick();
        assertEquals(list(RESTART + " 2000", RESTART + " 7000"), alarms());
        // Code 7000 is weekday 7, which must land on a Sunday.
        assertWeekly(alarm(RESTART, 7000), Calendar.SUNDAY, 3, 5);

        fire(alarm(RESTART, 2000));
        assertEquals(Collections.singletonList("reboot"), Stand.device());

        // The second switch click turns the restart off; both alarms are cancelled and "restart"
        // is stored as false, which the default of true in the check below proves.
        s.findViewById(R.id.sw_restart_schedule).performClick();
        assertEquals(Collections.emptyList(), alarms());
        assertFalse(PreferenceUtils.getBoolean("restart", true));
    }

    /**
     * Each group has its own request codes (10 × id + day on, 100 × id + day off); switching a
     * group off cancels only its alarms, deleting a group cancels its alarms and forgets it.
     */
    @Test
    public void groupsHaveTheirOwnCodesAndSwitchOffOrDeleteCancelsThem() throws Exception {
        SchedulesActivity s = schedules().get();
        s.findViewById(R.id.tv_edit).performClick();
        // The second group gets id 2, so its codes use 20s and 200s.
        s.findViewById(R.id.iv_add).performClick();
        assertEquals(2, groups(s));
        fill(group(s, 0), 7, 0, 19, 0, new int[]{1}, new int[]{1});
        group(s, 0).findViewById(R.id.sw_schedule).performClick();
        // Group 2: on days 2 and 6 give 22 and 26; off day 7 gives 207.
        fill(group(s, 1), 6, 45, 22, 0, new int[]{2, 6}, new int[]{7});
        group(s, 1).findViewById(R.id.sw_schedule).performClick();
        assertEquals(list(ON + " 11", OFF + " 101", ON + " 22", ON + " 26", OFF + " 207"), alarms());
        // The ids of switched-on groups are stored as strings in "scheduleAlarm".
        assertEquals(new HashSet<>(Arrays.asList("1", "2")), PreferenceUtils.getSet("scheduleAlarm"));

        group(s, 0).findViewById(R.id.sw_schedule).performClick();
        // Switching group 1 off cancels 11 and 101 and leaves group 2's three alarms.
        assertEquals(list(ON + " 22", ON + " 26", OFF + " 207"), alarms());

        group(s, 1).findViewById(R.id.iv_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.findViewById(R.id.bt_remove_yes).performClick();
        // Advances the main looper clock by one second, so work the delete posts with a delay up
        // to that runs before the checks.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(Collections.emptyList(), alarms());
        assertEquals(1, groups(s));
        // The counter shows groups out of the 7 allowed.
        assertEquals("(1/7)", ((TextView) s.findViewById(R.id.tv_number)).getText().toString());
        assertEquals(Collections.singleton("1"), PreferenceUtils.getSet("scheduleList"));
        assertEquals(Collections.emptySet(), PreferenceUtils.getSet("scheduleAlarm"));
        // The deleted group's stored on hour is gone, so the default "--" comes back.
        assertEquals("--", PreferenceUtils.getString("scheduledOn_hour2", "--"));
    }

    /** A row view that showed a group switched off, bound again to a group switched on, locks its times and days. */
    @Test
    public void reboundRowOfAGroupSwitchedOnKeepsItsTimesLocked() throws Exception {
        SchedulesActivity s = schedules().get();
        s.findViewById(R.id.tv_edit).performClick();
        s.findViewById(R.id.iv_add).performClick();
        fill(group(s, 1), 6, 45, 22, 0, new int[]{2}, new int[]{7});
        group(s, 1).findViewById(R.id.sw_schedule).performClick();
        RecyclerView list = s.findViewById(R.id.schedule_view);
        // The view holder at position 0 was bound to group 1, which is switched off.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(row, 1);
        View g = row.itemView;
        assertTrue(((Switch) g.findViewById(R.id.sw_schedule)).isChecked());
        // Both a time field and a weekday field must be disabled, so nothing left over from the
        // earlier binding stays editable.
        assertFalse(g.findViewById(R.id.tv_hr).isEnabled() || g.findViewById(R.id.tv_off_week_7).isEnabled());
    }

    /** Add works only in edit mode and stops at 7 groups. */
    @Test
    public void atMostSevenGroups() {
        SchedulesActivity s = schedules().get();
        // Outside edit mode the add button does nothing.
        s.findViewById(R.id.iv_add).performClick();
        assertEquals(1, groups(s));
        s.findViewById(R.id.tv_edit).performClick();
        // Six adds on top of the first group reach the limit of 7.
        for (int i = 0; i < 6; i++) s.findViewById(R.id.iv_add).performClick();
        assertEquals(7, groups(s));
        assertEquals("(7/7)", ((TextView) s.findViewById(R.id.tv_number)).getText().toString());
        s.findViewById(R.id.iv_add).performClick();
        assertEquals(7, groups(s));
        // The eighth add is refused with a toast and adds no group or stored id.
        assertEquals("Only add up to 7 groups", ShadowToast.getTextOfLatestToast());
        assertEquals(7, PreferenceUtils.getSet("scheduleList").size());
    }

    /** A switch with a time still "--" springs back with a toast and sets nothing. */
    @Test
    public void unsetTimesRefuseTheSwitch() {
        SchedulesActivity s = schedules().get();
        s.findViewById(R.id.tv_edit).performClick();
        View g = group(s, 0);
        pick(g.findViewById(R.id.tv_hr), 8);
        pick(g.findViewById(R.id.tv_min), 0);
        pick(g.findViewById(R.id.tv_off_hr), 20);
        // The off minute stays "--", so the group's four times are not all set.
        g.findViewById(R.id.tv_week_1).performClick();
        g.findViewById(R.id.sw_schedule).performClick();
        assertFalse(((Switch) g.findViewById(R.id.sw_schedule)).isChecked());
        assertEquals("Wrong setting, please reset!", ShadowToast.getTextOfLatestToast());
        // The restart times were never picked, so its switch is refused as well.
        s.findViewById(R.id.sw_restart_schedule).performClick();
        assertFalse(((Switch) s.findViewById(R.id.sw_restart_schedule)).isChecked());
        assertEquals(Collections.emptyList(), alarms());
        // Nothing stores group 1 as switched on.
        assertFalse(PreferenceUtils.getBoolean("schedule1", false));
    }

    /** Coming back to Schedules (stop, start) shows each group once. */
    @Test
    public void reopeningShowsEachGroupOnce() {
        ActivityController<SchedulesActivity> c = schedules();
        c.get().findViewById(R.id.tv_edit).performClick();
        c.get().findViewById(R.id.iv_add).performClick();
        // A full stop and restart reloads the screen, which must not add the stored groups a
        // second time.
        c.pause().stop().restart().start().resume();
        assertEquals(2, groups(c.get()));
        assertEquals("(2/7)", ((TextView) c.get().findViewById(R.id.tv_number)).getText().toString());
        c.get().findViewById(R.id.tv_edit).performClick();
        // After the reload one Edit click puts the label to schedule_done.
        assertEquals(c.get().getString(R.string.schedule_done), ((TextView) c.get().findViewById(R.id.tv_edit)).getText().toString());
    }

    /**
     * At boot only the switched-on groups whose four times are all set get alarms again, and the
     * restart only when it is switched on.
     */
    @Test
    public void bootReArmsOnlyCompleteSwitchedOnSchedules() {
        // Groups 1 and 3 are switched on; group 4 is not.
        PreferenceUtils.putSet("scheduleAlarm", new HashSet<>(Arrays.asList("1", "3")));
        for (String id : new String[]{"1", "3", "4"}) {
            PreferenceUtils.putString("scheduledOn_hour" + id, "07");
            PreferenceUtils.putString("scheduledOn_minute" + id, "00");
            PreferenceUtils.putString("scheduledOff_hour" + id, "21");
            PreferenceUtils.putBoolean("scheduledOn_monday" + id, true);
            PreferenceUtils.putBoolean("scheduledOff_friday" + id, true);
        }
        // Only groups 1 and 4 get an off minute, so group 3 lacks one of its four times.
        PreferenceUtils.putString("scheduledOff_minute1", "30");
        PreferenceUtils.putString("scheduledOff_minute4", "30"); // 4 is not switched on
        PreferenceUtils.putString("restart_hour", "04");
        PreferenceUtils.putString("restart_minute", "05");
        // The restart has times and a weekday but "restart" is not yet stored as true.
        PreferenceUtils.putBoolean("restart_tuesday", true);

        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Only group 1 is re-armed: Monday on gives 11 and Friday off gives 100 × 1 + 5 = 105;
        // group 3 is incomplete and group 4 is switched off.
        assertEquals(list(ON + " 11", OFF + " 105"), alarms());
        assertWeekly(alarm(OFF, 105), Calendar.FRIDAY, 21, 30);

        PreferenceUtils.putBoolean("restart", true);
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // A second boot adds the Tuesday restart and still lists 11 and 105 once, so re-arming
        // replaces those alarms rather than adding copies.
        assertEquals(list(ON + " 11", OFF + " 105", RESTART + " 2000"), alarms());
    }

    // ---- T11 Silent apps ----

    private void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // The label the app lists and matches on comes from nonLocalizedLabel.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * The platform's PACKAGE_REPLACED for the package, to the receivers the manifest registers for
     * it (Robolectric registers manifest receivers by their actions only, so an intent with
     * package: data is handed to them).
     */
    private void packageReplaced(String packageName) {
        List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_PACKAGE_REPLACED));
        // Exactly one manifest receiver must handle the action, so the test cannot hand the intent
        // to the wrong one.
        assertEquals(1, receivers.size());
        // onReceive is called directly with the package: data the platform would send.
        receivers.get(0).onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + packageName)));
    }

    private SilentAppActivity silentApps() {
        // Settings row 10 leads to Silent apps.
        return Stand.opened(Robolectric.buildActivity(SilentAppActivity.class, openSetting(10)).setup()).get();
    }

    /** "Select apps": tap the app in the dialog's grid, Save. */
    private static void select(SilentAppActivity s, String label) {
        s.findViewById(R.id.tv_select_app).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        RecyclerView grid = d.findViewById(R.id.recycler_dialog_app);
        // Rows are scanned by shown label; if none matches, Save is still clicked with nothing
        // picked.
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            View row = item(grid, i);
            if (((TextView) row.findViewById(R.id.app_name)).getText().toString().equals(label)) {
                row.performClick();
                break;
            }
        }
        d.findViewById(R.id.tv_app_save).performClick();
        // Idling lets the save's follow-up work on the main looper finish before the caller reads
        // the list.
        ShadowLooper.idleMainLooper();
    }

    private static List<String> shown(SilentAppActivity s) {
        RecyclerView list = s.findViewById(R.id.recycler_apps);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.add(((TextView) item(list, i).findViewById(R.id.app_name)).getText().toString());
        }
        return out;
    }

    /**
     * Settings row 10 → Silent apps: pick an installed app, type a package name, and on a later
     * visit add and delete; the stored list keeps every earlier entry. An update of a listed app
     * reboots.
     */
    @Test
    public void silentAppsAreAddedPickedDeletedAndTheirUpdateReboots() throws Exception {
        install("com.example.notes", "Notes");
        install("com.example.clock", "Clock");
        SilentAppActivity s = silentApps();
        select(s, "Notes");
        assertEquals(Collections.singletonList("Notes"), shown(s));
        s.findViewById(R.id.tv_enter_pk_name).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.edit_pk_name)).setText("com.example.player");
        d.findViewById(R.id.bt_save).performClick();

        s = silentApps();
        // On a later visit the typed package still does not show; only the picked app does.
        assertEquals(Collections.singletonList("Notes"), shown(s));
        select(s, "Clock");
        // Picking Clock on a later visit keeps every earlier entry in the full list.
        assertEquals(new HashSet<>(Arrays.asList("com.example.notes", "com.example.player", "com.example.clock")),
                PreferenceUtils.getSet("all_silent_app_update_reboot"));

        s = silentApps();
        s.findViewById(R.id.tv_app_edit).performClick();
        RecyclerView list = s.findViewById(R.id.recycler_apps);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = item(list, i);
            if (((TextView) row.findViewById(R.id.app_name)).getText().toString().equals("Notes")) {
                // In edit mode this view in the row deletes the entry.
                row.findViewById(R.id.viwe_clic).performClick();
                break;
            }
        }
        assertEquals(Collections.singletonList("Clock"), shown(s));
        assertEquals(new HashSet<>(Arrays.asList("com.example.player", "com.example.clock")),
                PreferenceUtils.getSet("all_silent_app_update_reboot"));
        // The set of picked apps keeps only Clock, while the typed package stays in the full list
        // above.
        assertEquals(Collections.singleton("com.example.clock"), PreferenceUtils.getSet("select_silent_app_update_reboot"));

        // An update of a package in the full list records a reboot, even though it was typed and
        // never shown.
        packageReplaced("com.example.player");
        assertEquals(Collections.singletonList("reboot"), Stand.device());
    }

    /** An update of this app reboots; of an unlisted app, its leftover <label>.apk is deleted. */
    @Test
    public void updatesOfUnlistedAppsDeleteTheirApkInsteadOfRebooting() throws Exception {
        install("com.example.notes", "Notes");
        // Notes is installed but not listed; only Clock is.
        PreferenceUtils.putSet("all_silent_app_update_reboot", Collections.singleton("com.example.clock"));
        // The leftover file is named by the app's label, Notes, not by its package name.
        File apk = new File(Environment.getExternalStorageDirectory(), "Notes.apk");
        apk.getParentFile().mkdirs();
        assertTrue(apk.createNewFile());

        packageReplaced("com.example.notes");
        assertFalse(apk.exists());
        // Deleting the file must not record any device command.
        assertEquals(Collections.emptyList(), Stand.device());

        // The app's own package is not in the list, yet its update reboots.
        packageReplaced("com.ralnefen.staros");
        assertEquals(Collections.singletonList("reboot"), Stand.device());
    }

    // ---- R1, R2 receivers ----

    /** BOOT_COMPLETED and the "rebootapplication" alarm start SplashActivity. */
    @Test
    public void bootAndRestartAlarmStartTheSplashScreen() throws Exception {
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's non-activity
        // context.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        new StartAndCancelRebootUtil().startRebootReceiver(app, 3000);
        // The alarm that startRebootReceiver scheduled is the next one; firing it must start
        // SplashActivity as boot does.
        fire(alarmManager().getNextScheduledAlarm());
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** BOOT_COMPLETED while the app already runs a task starts nothing. */
    @Test
    public void bootStartsNothingWhenTheAppRuns() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // A running task with MainActivity at its top makes the app count as already running.
        task.topActivity = new ComponentName(app, MainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // No activity may be started at all, not only SplashActivity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** "on" / "off" start and stop FloatService; HIDE_STATUS / SHOW_STATUS hide and show the bars. */
    @Test
    public void starosBroadcastsDriveFloatServiceAndSystemBars() throws Exception {
        // The "activity" extra must be passed on to the started FloatService.
        broadcast(new Intent("on").putExtra("activity", "A"));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FloatService.class.getName(), started.getComponent().getClassName());
        assertEquals("A", started.getStringExtra("activity"));
        broadcast(new Intent("off"));
        assertEquals(FloatService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        broadcast(new Intent("HIDE_STATUS"));
        broadcast(new Intent("SHOW_STATUS"));
        // Hide and show each record one settings command, in the order the broadcasts were sent.
        assertEquals(Arrays.asList("settings put global policy_control immersive.full=*",
                "settings put global policy_control null"), Stand.device());
    }
}
