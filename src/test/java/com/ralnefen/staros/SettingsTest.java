/*
 * Drives MainActivity's Settings tab under Robolectric: each test taps a row, takes the intent it
 * starts, builds that screen and then acts on it as a user would. It checks stored preferences,
 * system settings, toasts and the commands Stand records. setUp resets Stand, marks the guide as
 * seen, builds MainActivity and switches it to Settings. The helpers show and back move the
 * lifecycle of the screen below and the one on top in the order a device would. Views post much of
 * their work, so the main looper is idled after each action, and lists are laid out at a fixed
 * size before a row can be found.
 */
package com.ralnefen.staros;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IAlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ralnefen.staros.activity.BrowserActivity;
import com.ralnefen.staros.activity.MainActivity;
import com.ralnefen.staros.activity.ShowActivity;
import com.ralnefen.staros.utils.LiveDataBus;
import com.ralnefen.staros.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/** The settings screens (jobs T1, T4, T5, T7, T9, T10, T12), from MainActivity's Settings tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Gives each test a fresh directory; the screensaver test mounts one of its folders as a
     * removable volume.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    /**
     * The tests use this controller as the screen below the ones they open; after a locale change
     * its get() returns a recreated instance, not the one built here.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        // Runs before any screen is built, so MainActivity is created from Stand's reset state.
        Stand.resetApp();
        Stand.clearDevice();
        // Spinner picks as on a device: the listener hears of them after layout, with the row's
        // view (Robolectric's default calls it at once without one).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // Stored before MainActivity is built, so the activity reads it during creation.
        PreferenceUtils.putBoolean("guide", true);
        main = build(MainActivity.class, null);
        // Switches MainActivity to its Settings tab, whose list recycle_view is what tapRow taps;
        // the idle runs the work the click posted.
        main.get().findViewById(R.id.tv_settings).performClick();
        idle();
    }

    @After
    public void tearDown() {
        // Cleared so that tests after this class get Robolectric's default spinner behaviour
        // again.
        System.clearProperty("robolectric.useRealSpinnerSelection");
        Stand.closeAll(); // so that their clocks stop ticking into later tests
    }

    /**
     * setup() takes the activity through create, start and resume. Registering the controller with
     * Stand.opened lets tearDown close every screen a test built. The intent may be null.
     */
    private static <T extends Activity> ActivityController<T> build(Class<T> screen, Intent intent) {
        return Stand.opened(Robolectric.buildActivity(screen, intent).setup());
    }

    private static void idle() {
        // Runs every task already queued on the main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void layout(View view) {
        // A RecyclerView creates no view holders until it is measured and laid out, and
        // findViewHolderForAdapterPosition would return null. The exact 1000 x 1600 spec gives
        // every list here the same room.
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 1600);
    }

    /** Lays out a list and taps its row. */
    private static void tapItem(RecyclerView list, int row) {
        // Scrolling first brings the row into the range that the next layout binds; a row below
        // the 1600 px would have no holder.
        list.scrollToPosition(row);
        layout(list);
        // Throws a NullPointerException if the row is still not bound after layout.
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        idle();
    }

    /** Taps a row of the Settings tab and returns the intent it starts. */
    private Intent tapRow(int row) {
        tapItem(main.get().findViewById(R.id.recycle_view), row);
        // Removes and returns the oldest intent the application recorded as started, or null if
        // the row started nothing.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Taps a row and shows the screen it opens, MainActivity going to the background. */
    private ActivityController<? extends Activity> open(int row) throws Exception {
        // For example, open(5) taps the sixth row and returns the SecurityActivity it starts, with
        // MainActivity paused and stopped.
        return show(tapRow(row), main);
    }

    private static ActivityController<? extends Activity> show(Intent intent, ActivityController<?> below)
            throws Exception {
        // Follows a device's order: the lower screen pauses, the new one is created and resumed,
        // and only then does the lower one stop.
        below.pause();
        // The class comes from the intent's component name, so the intent must be explicit and
        // name an activity in this app.
        ActivityController<? extends Activity> screen = build(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        below.stop();
        idle();
        return screen;
    }

    /** The screen on top closes (it finished) and the one below it comes back. */
    private static void back(ActivityController<?> top, ActivityController<?> below) {
        // Reverses show: top pauses, below restarts and resumes, then top stops and is destroyed.
        // Restarting below is what lets a screen redo its start work.
        top.pause();
        below.restart().resume();
        top.stop().destroy();
        idle();
    }

    /** Taps a view that opens a PulldownView and chooses its row. */
    private static void choose(Activity screen, int viewId, int row) {
        // The view's click is expected to open a ListPopupWindow; the latest one is used, so the
        // click must open a new popup each time.
        screen.findViewById(viewId).performClick();
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(row);
        idle();
    }

    private static String text(Activity screen, int id) {
        // Fails with a ClassCastException if the id is not a TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int count(View view, int id) {
        // Counts the view itself and then every descendant with the id. For example, a decor view
        // that holds one sw_navigation gives 1, while a screen that inflated its content twice
        // gives 2.
        int n = view.getId() == id ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                n += count(((ViewGroup) view).getChildAt(i), id);
            }
        }
        return n;
    }

    // T1: 12 rows, each opens its screen with its title; row 7 starts the system app.
    @Test
    public void settingsRowsOpenTheirScreens() throws Exception {
        RecyclerView list = main.get().findViewById(R.id.recycle_view);
        // Twelve rows, which match the twelve entries of screens below.
        assertEquals(12, list.getAdapter().getItemCount());
        // Registers a launcher activity under this component so the package manager knows of it;
        // row 7's intent must name exactly this component.
        ComponentName rk = new ComponentName("com.android.rk", "com.android.rk.Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(rk);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(rk, launcher);
        // Indexed by row; the null entry is row 7, which starts the component rk instead of a
        // screen of this app.
        String[] screens = {"UpdateAppActivity", "UpdateActivity", "LanguageActivity",
                "TimeDisplayActivity", "SchedulesActivity", "SecurityActivity",
                "ImportAndExportActivity", null, "StarcontrolActivity", "ScreensaverActivity",
                "SilentAppActivity", "AdvanceSettingActivity"};
        for (int row = 0; row < 12; row++) {
            list.scrollToPosition(row);
            layout(list);
            // The row's title is read before the tap and must equal the opened screen's top title.
            String rowTitle = ((TextView) list.findViewHolderForAdapterPosition(row).itemView
                    .findViewById(R.id.tv_title)).getText().toString();
            Intent intent = tapRow(row);
            assertNotNull("row " + row, intent);
            if (screens[row] == null) {
                assertEquals(rk, intent.getComponent());
                continue;
            }
            assertEquals("com.ralnefen.staros.activity." + screens[row], intent.getComponent().getClassName());
            // Built without pausing MainActivity, since only the screen's title is read.
            Activity screen = build(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).get();
            assertEquals(rowTitle, text(screen, R.id.tv_top_title));
        }
    }

    // T4: the chosen language is stored, the language screen closes and the screens come back
    // in its locale, rebuilt once.
    @Test
    public void languageChoiceComesBackInItsLocale() throws Exception {
        back(open(5), main); // MainActivity has been started twice now
        // The instance from before the language change; after it, the controller must hold a
        // different, live instance.
        MainActivity before = main.get();
        ActivityController<? extends Activity> language = open(2);
        // Seven languages are listed; row 1 is the one whose locale is then expected to be "es".
        assertEquals(7, ((RecyclerView) language.get().findViewById(R.id.recycle_language)).getAdapter().getItemCount());
        tapItem(language.get().findViewById(R.id.recycle_language), 1);
        // The stored value is the tapped row's index.
        assertEquals(1, PreferenceUtils.getInt("language", 0));
        assertTrue(language.get().isFinishing());
        back(language, main);
        MainActivity after = main.get();
        // MainActivity was destroyed and rebuilt, not kept in the old locale.
        assertTrue(before.isDestroyed());
        assertFalse(after.isDestroyed());
        assertEquals("es", after.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // a screen built on each start (Security) shows once after Unlock PIN, in that locale
        ActivityController<? extends Activity> security = open(5);
        security.get().findViewById(R.id.relative_unlock).performClick();
        // Opens Unlock PIN from Security and comes back, so Security goes through restart and
        // resume.
        back(show(shadowOf(security.get()).getNextStartedActivity(), security), security);
        View root = security.get().getWindow().getDecorView();
        // Exactly one navigation switch means the content redone on restart replaced the old
        // content instead of adding to it.
        assertEquals(1, count(root, R.id.sw_navigation));
        assertEquals("es", security.get().getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    // T5: hour, minute, zone and 12/24 h reach the system; the status clock refreshes.
    @Test
    public void timeAndZoneReachTheSystem() throws Exception {
        List<Long> timeSet = new ArrayList<>();
        // Puts a proxy in place of the alarm service. It records the millis passed to setTime and
        // returns true; other methods return false if they return boolean and null otherwise.
        ShadowServiceManager.addBinderService(Context.ALARM_SERVICE, IAlarmManager.class,
                (IAlarmManager) Proxy.newProxyInstance(IAlarmManager.class.getClassLoader(),
                        new Class<?>[]{IAlarmManager.class}, (proxy, method, args) -> {
                            if (method.getName().equals("setTime")) {
                                timeSet.add((Long) args[0]);
                                return true;
                            }
                            return method.getReturnType() == boolean.class ? false : null;
                        }));
        Activity time = open(3).get();
        // Read from the same array the zone picker lists, so row 3 maps to this id.
        String zone = time.getResources().getStringArray(R.array.time_zones)[3];
        // Rows 7 and 30 must give hour 7 and minute 30, so each row's index is its value.
        choose(time, R.id.tv_hour, 7);
        choose(time, R.id.tv_min, 30);
        choose(time, R.id.tv_time_zone, 3);
        ((CheckBox) time.findViewById(R.id.check_hour)).performClick();
        time.findViewById(R.id.tv_time_done).performClick();
        idle();
        // The checkbox is expected to select the 12-hour form, stored as "12".
        assertEquals("12", Settings.System.getString(time.getContentResolver(), Settings.System.TIME_12_24));
        assertEquals(zone, TimeZone.getDefault().getID());
        // Exactly one call to setTime, which carries 07:30.
        assertEquals(1, timeSet.size());
        Calendar set = Calendar.getInstance();
        set.setTimeInMillis(timeSet.get(0));
        assertEquals(7, set.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, set.get(Calendar.MINUTE));
        assertEquals("Set success", ShadowToast.getTextOfLatestToast());
        // the status strip's clock now shows the 12-hour form
        TextView clock = time.findViewById(R.id.tv_time);
        // The clock refreshes in real time, so the loop sleeps for real and idles to run what was
        // posted. It gives up after 200 rounds of 50 ms; a match looks like "7:30 PM".
        for (int i = 0; i < 200 && !clock.getText().toString().matches(".* [AP]M"); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(clock.getText().toString(), clock.getText().toString().matches(".* [AP]M"));
    }

    // T5 rules: the zone's list index is stored and shown again; a refresh replaces the clock's
    // timer instead of adding more.
    @Test
    public void timeZoneIndexAndClockRefresh() throws Exception {
        Activity time = open(3).get();
        String[] zones = time.getResources().getStringArray(R.array.time_zones);
        // With no stored index, the screen shows the zone at index 64.
        assertEquals(zones[64], text(time, R.id.tv_time_zone));
        choose(time, R.id.tv_hour, 8);
        choose(time, R.id.tv_min, 0);
        // Counts the live timer threads before the zone change, so the refresh can be checked
        // against it.
        int timers = timerThreads();
        choose(time, R.id.tv_time_zone, 30);
        time.findViewById(R.id.tv_time_done).performClick();
        idle();
        // The 64 is only the fallback when nothing is stored; the stored value is the list index
        // 30, not the zone id.
        assertEquals(30, PreferenceUtils.getInt("time_zone", 64));
        assertEquals(zones[30], TimeZone.getDefault().getID());
        // Waits up to 10 s for any extra timer thread to end.
        for (int i = 0; i < 200 && timerThreads() > timers; i++) {
            Thread.sleep(50);
        }
        // A refresh that added a timer without cancelling the old one would leave the count above
        // the earlier one.
        assertTrue(timerThreads() <= timers);
        // A freshly opened time screen reads the stored index and shows zones[30] again.
        assertEquals(zones[30], text(open(3).get(), R.id.tv_time_zone));
    }

    private static int timerThreads() {
        int n = 0;
        // java.util.Timer names its thread "Timer-0", "Timer-1" and so on by default, so the
        // prefix counts timer threads of any kind, not only the clock's.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-") && thread.isAlive()) n++;
        }
        return n;
    }

    // T7: the system-bars switch; PIN change; hot corner.
    @Test
    public void securityBarsPinAndHotCorner() throws Exception {
        ActivityController<? extends Activity> security = open(5);
        Switch bars = security.get().findViewById(R.id.sw_navigation);
        // The switch starts on when "status" has not been stored.
        assertTrue(bars.isChecked());
        bars.performClick();
        assertFalse(PreferenceUtils.getBoolean("status", true));
        bars.performClick();
        assertTrue(PreferenceUtils.getBoolean("status", false));
        // Off then on gives these two commands in that order.
        assertEquals(List.of("settings put global policy_control null",
                "settings put global policy_control immersive.full=*"), Stand.device());

        security.get().findViewById(R.id.relative_unlock).performClick();
        Intent intent = shadowOf(security.get()).getNextStartedActivity();
        ActivityController<? extends Activity> unlock = show(intent, security);
        assertEquals(security.get().getString(R.string.unlock_pin), text(unlock.get(), R.id.tv_top_title));
        // "0000" is accepted as the current PIN; after it the screen asks for a new one.
        enterPin(unlock.get(), "0000");
        // Type 1 asks for six digits, so "123456" is stored along with pin_options 1.
        setPinType(unlock.get(), 1);
        enterPin(unlock.get(), "123456");
        assertEquals("123456", PreferenceUtils.getString("password"));
        assertEquals(1, PreferenceUtils.getInt("pin_options", 0));
        ((Spinner) unlock.get().findViewById(R.id.spinner_unlock)).setSelection(0);
        idle();
        // The fallback 3 differs from the expected 0, so this fails if the spinner wrote nothing.
        assertEquals(0, PreferenceUtils.getInt("lock_position", 3));
    }

    /** Types a PIN and closes the keyboard (BaseActivity then posts "keyBoardHide"). */
    private static void enterPin(Activity unlock, String pin) {
        ((EditText) unlock.findViewById(R.id.edit_unlock_pin)).setText(pin);
        // No keyboard is shown in the test, so the test posts the message itself. The screen
        // checks the typed PIN when it hears it; the idle delivers the post.
        LiveDataBus.get().with("UnlockPin").postValue("keyBoardHide");
        idle();
    }

    private static void setPinType(Activity unlock, int type) {
        ((Spinner) unlock.findViewById(R.id.spinner_pin)).setSelection(type);
        // With real spinner selection the listener hears of the pick only after layout, which the
        // idle runs.
        idle();
    }

    // T7 rules: the PIN change's states.
    @Test
    public void pinChangeStates() throws Exception {
        ActivityController<? extends Activity> security = open(5);
        security.get().findViewById(R.id.relative_unlock).performClick();
        Activity unlock = show(shadowOf(security.get()).getNextStartedActivity(), security).get();
        // a wrong current PIN is refused and the screen keeps asking for it
        enterPin(unlock, "1111");
        // A wrong current PIN gives a toast and leaves the title at enter_pin.
        assertEquals(unlock.getString(R.string.enter_pin_tip), ShadowToast.getTextOfLatestToast());
        assertEquals(unlock.getString(R.string.enter_pin), text(unlock, R.id.tv_unlock_title));
        enterPin(unlock, "0000");
        assertEquals(unlock.getString(R.string.create_pin), text(unlock, R.id.tv_unlock_title));
        // 4 digits: a shorter PIN is refused
        enterPin(unlock, "12");
        assertEquals(unlock.getString(R.string.new_pin_tip), ShadowToast.getTextOfLatestToast());
        // "12" is refused under the 4-digit type and the password stays "0000".
        assertEquals("0000", PreferenceUtils.getString("password", "0000"));
        enterPin(unlock, "4321");
        assertEquals("4321", PreferenceUtils.getString("password"));
        // Type 0 is the 4-digit type; it is stored once a valid PIN is saved.
        assertEquals(0, PreferenceUtils.getInt("pin_options", -1));
        // 6 digits: 4 are refused
        setPinType(unlock, 1);
        enterPin(unlock, "4321");
        // Under the 6-digit type "4321" is refused, so the password from before stays.
        assertEquals("4321", PreferenceUtils.getString("password"));
        // none
        setPinType(unlock, 2);
        enterPin(unlock, "");
        // The fallback null makes this fail unless an empty string was really stored under type 2.
        assertEquals("", PreferenceUtils.getString("password", null));
        assertEquals(2, PreferenceUtils.getInt("pin_options", 0));
    }

    // T9: switching star control on asks first; Restart stores it and reboots.
    @Test
    public void starControlConfirmReboots() throws Exception {
        Activity star = open(8).get();
        Switch control = star.findViewById(R.id.sw_control);
        control.performClick();
        // Confirms the dialog; the switch, the stored state and the reboot command all follow.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_connect_yes).performClick();
        assertTrue(PreferenceUtils.getBoolean("server_status", false));
        assertTrue(control.isChecked());
        assertEquals(List.of("reboot"), Stand.device());
    }

    // T9 rule: cancel restores the switch and the stored state, either way, without a reboot.
    @Test
    public void starControlCancelRestoresSwitch() throws Exception {
        for (boolean on : new boolean[]{false, true}) {
            // Stored before the screen is built, so the switch starts in that state.
            PreferenceUtils.putBoolean("server_status", on);
            Activity star = open(8).get();
            Switch control = star.findViewById(R.id.sw_control);
            assertEquals(on, control.isChecked());
            control.performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_connect_cancel).performClick();
            assertEquals(on, control.isChecked());
            // The fallback !on makes this fail if the key was removed instead of kept.
            assertEquals(on, PreferenceUtils.getBoolean("server_status", !on));
        }
        // Checked after both rounds: neither cancel may record a command.
        assertEquals(List.of(), Stand.device());
    }

    // T10: the screensaver file (picker) and minutes; the browser's screensaver shows that file
    // after that many minutes.
    @Test
    public void screensaverFileAndMinutesReachTheBrowser() throws Exception {
        File usb = storage.newFolder("usb");
        File picture = new File(usb, "saver.png");
        // Three bytes are enough for the picker to list the file.
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        StorageManager storageManager = RuntimeEnvironment.getApplication().getSystemService(StorageManager.class);
        // Mounted and removable, so the picker lists this folder as a volume.
        shadowOf(storageManager).addStorageVolume(new StorageVolumeBuilder("usb", usb, "USB",
                UserHandle.SYSTEM, Environment.MEDIA_MOUNTED).setIsRemovable(true).build());

        FragmentActivity saver = (FragmentActivity) open(9).get();
        saver.findViewById(R.id.tv_screen_media).performClick();
        idle();
        // The picker is found by the tag the screen gives it.
        DialogFragment picker = (DialogFragment) saver.getSupportFragmentManager().findFragmentByTag("screensaver");
        View dialog = picker.getDialog().getWindow().getDecorView();
        // The dialog's lists bind rows only once its window is laid out.
        layout(dialog);
        idle();
        // Row 0 is the only volume, the usb folder.
        tapItem(dialog.findViewById(R.id.durectiry_Recul), 0);
        RecyclerView files = dialog.findViewById(R.id.deatail_Recyc);
        // The file list fills after the volume tap, possibly later, so it is polled for up to 10
        // s.
        for (int i = 0; i < 200 && (files.getAdapter() == null || files.getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(1, files.getAdapter().getItemCount());
        tapItem(files, 0);
        dialog.findViewById(R.id.text_sing).performClick();
        // Moves the looper's clock 1 s so delayed work from the confirm runs.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(picture.getPath(), PreferenceUtils.getString("screensaver_file"));
        assertEquals(picture.getPath(), text(saver, R.id.tv_screen_media));
        choose(saver, R.id.tv_screen_min, 1);
        // Row 1 gives 2 minutes; the fallback 1 differs, so nothing stored fails.
        assertEquals(2, PreferenceUtils.getInt("screen_saver_time", 1));
        assertEquals("2", text(saver, R.id.tv_screen_min));

        // The browser runs its screensaver only while this is true.
        PreferenceUtils.putBoolean("browser_screen", true);
        BrowserActivity browser = build(BrowserActivity.class, null).get();
        // 119 s is under the 2 minutes, so nothing starts yet; 2 s more reaches 121 s and
        // ShowActivity must start.
        ShadowLooper.idleMainLooper(119, java.util.concurrent.TimeUnit.SECONDS);
        assertNull(shadowOf(browser).getNextStartedActivity());
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        Intent shown = shadowOf(browser).getNextStartedActivity();
        assertEquals(ShowActivity.class.getName(), shown.getComponent().getClassName());
        ViewGroup media = build(ShowActivity.class, shown).get().findViewById(R.id.frame_media);
        // The PNG file is shown as an ImageView, the first child of the media frame.
        assertTrue(media.getChildAt(0) instanceof ImageView);
    }

    // T12: the registration timeout is stored within 32..300 s; anything else is refused.
    @Test
    public void registrationTimeoutRange() throws Exception {
        Activity advanced = open(11).get();
        EditText timeout = advanced.findViewById(R.id.edit_timeout);
        // The field starts at 32 when nothing has been stored.
        assertEquals("32", timeout.getText().toString());
        // Values just outside 32..300 are refused, the stored value stays 32 and the field is
        // emptied.
        for (String refused : new String[]{"31", "301"}) {
            timeout.setText(refused);
            advanced.findViewById(R.id.tv_timeout_save).performClick();
            assertEquals("Please enter an integer between 32 and 300", ShadowToast.getTextOfLatestToast());
            assertEquals(32, PreferenceUtils.getInt("default_time_out", 32));
            assertEquals("", timeout.getText().toString());
        }
        // Both ends of the range are accepted and stored as typed.
        for (String kept : new String[]{"32", "300"}) {
            timeout.setText(kept);
            advanced.findViewById(R.id.tv_timeout_save).performClick();
            assertEquals("Save success", ShadowToast.getTextOfLatestToast());
            assertEquals(Integer.parseInt(kept), PreferenceUtils.getInt("default_time_out", 32));
        }
    }
}
