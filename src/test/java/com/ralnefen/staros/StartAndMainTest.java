/*
 * Robolectric tests that start the app the way the device launcher does and drive it through the
 * first-run guide, server registration and the main screen, checking what reaches the device
 * command log and the management server. Before each test the command log and the app's singletons
 * are cleared, and every activity made through build() is kept so teardown can destroy it. Time on
 * the main thread is advanced by idling the main looper, measured from the clock value saved when
 * the last launch began. Work done on the app's own threads is awaited in real time by polling.
 * Two shadows replace the alarm clock and the IoT policy call in the tests that name them in
 * @Config.
 */
package com.ralnefen.staros;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.amazonaws.AmazonClientException;
import com.amazonaws.services.iot.AWSIotClient;
import com.amazonaws.services.iot.model.AttachPrincipalPolicyRequest;
import com.amazonaws.services.iot.model.SearchIndexRequest;
import com.ralnefen.staros.activity.BrowserActivity;
import com.ralnefen.staros.activity.ChooseNetwork;
import com.ralnefen.staros.activity.DateActivity;
import com.ralnefen.staros.activity.GuideEndActivity;
import com.ralnefen.staros.activity.MainActivity;
import com.ralnefen.staros.activity.NetworkActivity;
import com.ralnefen.staros.activity.ServerActivity;
import com.ralnefen.staros.activity.SplashActivity;
import com.ralnefen.staros.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs S1-S4: start, first-run guide, server registration, main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartAndMainTest {
    /**
     * The Robolectric application of the current test; every system service and preference the
     * tests touch is reached through it.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /** The clock when the last launch began (its onStart queues the splash's timers). */
    private long started;

    /**
     * Runs before each test, so no test sees commands or cached preferences, databases or bus
     * channels left by an earlier one.
     */
    @Before
    public void clean() throws Exception {
        Stand.clearDevice();
        Stand.resetApp();
    }

    /**
     * Without this, activities from one test would keep running their timers while the next test
     * idles the looper.
     */
    @After
    public void destroyActivities() {
        Stand.closeAll(); // BaseActivity's clock thread stops then
    }

    /** Records the system clock the app sets (Robolectric's AlarmManager ignores setTime). */
    @Implements(AlarmManager.class)
    public static class ClockShadow extends ShadowAlarmManager {
        /**
         * Static because the app reaches the shadow through its own AlarmManager, and the test has
         * to read the last value afterwards; it holds only the most recent setTime call.
         */
        static long time;

        @Implementation
        protected void setTime(long millis) {
            time = millis;
        }
    }

    /** The launcher activity as the device's launcher starts it. */
    private Activity launch() {
        // Saved before the activity is built so that at() measures from the moment the splash's
        // onStart queues its timers.
        started = SystemClock.uptimeMillis();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.ralnefen.staros");
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
        // Takes the first activity the package manager resolves for MAIN and LAUNCHER; if none is
        // declared, get(0) throws IndexOutOfBoundsException and the test fails here.
        intent.setClassName("com.ralnefen.staros", found.get(0).activityInfo.name);
        return start(intent);
    }

    /**
     * Runs the activity through create, start and resume, and registers the controller so
     * closeAll() destroys it after the test.
     */
    private <T extends Activity> ActivityController<T> build(Class<T> type, Intent intent) {
        return Stand.opened(Robolectric.buildActivity(type, intent).setup());
    }

    /** Builds the activity an intent names and runs it to resumed. */
    private Activity start(Intent intent) {
        try {
            // Resolves the class named in the intent's component; an intent with no component
            // would throw NullPointerException here.
            return build(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the activity that `from` started last. */
    private Activity next(Activity from) {
        // Takes, and removes from the shadow's queue, the latest intent the activity started, so a
        // second call sees the one before it or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("nothing started from " + from, intent != null);
        return start(intent);
    }

    /**
     * Runs every main-looper task due within the given span, moving the fake clock forward by that
     * span.
     */
    private static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /**
     * Runs the main looper until `millis` after the last launch. The splash's spinning animation
     * lets each idle overrun by a frame or so, hence the 100 ms margins around the splash's times.
     */
    private void at(long millis) {
        // Idles only the time still left until the target; when the looper has already passed it,
        // the clamp to 0 runs just what is due now, e.g. started 1000, now 9200, target 8100 gives
        // idle(0).
        idle(Math.max(0, started + millis - SystemClock.uptimeMillis()));
    }

    /**
     * Depth-first search for a visible view showing exactly this text; a hidden parent hides its
     * whole subtree, because the visibility check comes first.
     */
    private static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return false;
        // contentEquals compares the text as it stands, so styled text still matches its plain
        // characters.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * Looks a view up in the dialog's window; it throws if the id is missing or the view is not a
     * TextView.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Lets the handlers and UI changes the click posted run before the caller checks the
        // result.
        idle(0);
    }

    private static ScanResult scan(String ssid, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        // A WPA2 capability string, so the app treats the network as one that needs a password.
        result.capabilities = "[WPA2-PSK-CCMP][ESS]";
        result.level = level;
        return result;
    }

    /**
     * Fakes a network change broadcast the app's receivers would get from the system, then idles
     * so they handle it at once.
     */
    private void broadcastNetwork(String action, int type, NetworkInfo.State state) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(null, type, 0, true, state);
        // The connectivity broadcast and the Wi-Fi state broadcast keep their NetworkInfo under
        // different extra keys, so the key is picked from the action.
        String extra = action.equals(ConnectivityManager.CONNECTIVITY_ACTION)
                ? ConnectivityManager.EXTRA_NETWORK_INFO : WifiManager.EXTRA_NETWORK_INFO;
        app.sendBroadcast(new Intent(action).putExtra(extra, info));
        idle(0);
    }

    // The device joins the "Office" Wi-Fi and says so.
    private void joinOffice(WifiManager wifi) {
        // Marks Wi-Fi as connected in the connectivity manager first, so that a receiver querying
        // state while handling the broadcast sees it connected.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID is set with quotes because that is how Android reports the SSID of a connected
        // network.
        shadowOf(info).setSSID("\"Office\"");
        shadowOf(wifi).setConnectionInfo(info);
        broadcastNetwork(WifiManager.NETWORK_STATE_CHANGED_ACTION, ConnectivityManager.TYPE_WIFI,
                NetworkInfo.State.CONNECTED);
    }

    // S1 ---------------------------------------------------------------------------------------

    @Test
    public void s1_startShowsModesTabInTheSetLanguageWithBarsHidden() throws Exception {
        // The guide is marked done so the splash goes straight to the main screen; language 2 is
        // expected to select German below.
        PreferenceUtils.putBoolean("guide", true);
        PreferenceUtils.putInt("language", 2);
        Activity splash = launch();
        // The splash finishes itself once it has started the next screen, so back cannot return to
        // it.
        assertTrue(splash.isFinishing());
        Activity main = next(splash);
        assertTrue(main instanceof MainActivity);
        assertTrue(main.findViewById(R.id.tv_modes).isSelected());
        ViewPager tiles = main.findViewById(R.id.mysin_viewpager);
        assertTrue(tiles.isShown());
        assertEquals(5, tiles.getAdapter().getCount());
        assertEquals(Locale.GERMAN, main.getResources().getConfiguration().getLocales().get(0));
        // The app is expected to run this shell command through su to hide the system bars; the
        // recorded command list shows it.
        assertTrue(Stand.device().contains("settings put global policy_control immersive.full=*"));
    }

    // S2 ---------------------------------------------------------------------------------------

    @Test
    @Config(shadows = ClockShadow.class)
    public void s2_firstStartRunsTheSetupGuideToTheMainScreen() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Starts with Wi-Fi off so the test can check that the switch on the network choice screen
        // turns it on.
        wifi.setWifiEnabled(false);
        shadowOf(wifi).setScanResults(Arrays.asList(scan("Guest", -80), scan("Office", -50)));
        // With no guide flag, launch goes splash, then the first guide screen, then the date
        // screen.
        Activity date = next(next(launch()));
        assertTrue(date instanceof DateActivity);

        date.findViewById(R.id.tv_date).performClick();
        // The date field opens a DatePickerDialog; updateDate plus the positive button mimics the
        // user picking a date.
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        datePicker.updateDate(2031, Calendar.MARCH, 15);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The app's handler sets the system time through AlarmManager, which ClockShadow records,
        // so the date is read back from ClockShadow.time.
        idle(0);
        Calendar set = Calendar.getInstance();
        set.setTimeInMillis(ClockShadow.time);
        assertEquals(Arrays.asList(2031, Calendar.MARCH, 15), Arrays.asList(set.get(Calendar.YEAR),
                set.get(Calendar.MONTH), set.get(Calendar.DAY_OF_MONTH)));
        date.findViewById(R.id.tv_date_time).performClick();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(7, 45);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        set.setTimeInMillis(ClockShadow.time);
        assertEquals(Arrays.asList(7, 45), Arrays.asList(set.get(Calendar.HOUR_OF_DAY), set.get(Calendar.MINUTE)));
        Spinner zones = date.findViewById(R.id.spinner_zone);
        // Picks the zone by its index in the app's own zone array, so the test does not depend on
        // the order of that array.
        zones.setSelection(Arrays.asList(date.getResources().getStringArray(R.array.time_zones))
                .indexOf("Europe/Amsterdam"));
        idle(0);
        assertEquals("Europe/Amsterdam", TimeZone.getDefault().getID());
        date.findViewById(R.id.sw_24).performClick();
        // The 24-hour switch is expected to write "24" to the system TIME_12_24 setting.
        assertEquals("24", Settings.System.getString(app.getContentResolver(), Settings.System.TIME_12_24));
        date.findViewById(R.id.bt_confirm).performClick();

        Activity choose = next(date);
        choose.findViewById(R.id.sw_wifi).performClick();
        assertTrue(wifi.isWifiEnabled());
        Activity network = next(choose);
        idle(0);
        Spinner names = network.findViewById(R.id.spinner_wifi);
        assertEquals(2, names.getCount());
        // Scan results may reach the spinner in either order, so the test finds which of the two
        // positions holds "Office".
        int office = names.getItemAtPosition(0).toString().equals("Office") ? 0 : 1;
        assertEquals("Office", names.getItemAtPosition(office).toString());
        names.setSelection(office);
        idle(0);
        EditText password = network.findViewById(R.id.edit_pw);
        password.requestFocus(); // Robolectric's Activity reports the focus it is told
        shadowOf(network).setCurrentFocus(password);
        password.setText("secret-1");
        Button connect = network.findViewById(R.id.bt_connect);
        connect.performClick();
        // The connect click is expected to add a configuration whose SSID and key are both wrapped
        // in quotes, as WifiConfiguration requires.
        WifiConfiguration joined = wifi.getConfiguredNetworks().get(0);
        assertEquals("\"Office\"", joined.SSID);
        assertEquals("\"secret-1\"", joined.preSharedKey);
        // The device joins the network.
        joinOffice(wifi);
        // Once the network is joined the same button turns into Next, and a second click goes on
        // to the server screen.
        assertEquals("Next", connect.getText().toString());
        connect.performClick();

        Activity server = next(network);
        assertTrue(server instanceof ServerActivity);
        server.findViewById(R.id.bt_server_next).performClick();
        Activity end = next(server);
        end.findViewById(R.id.bt_continue).performClick();
        assertTrue(PreferenceUtils.getBoolean("guide", false));
        // Each guide screen must have finished itself, so none stays on the back stack behind the
        // main screen.
        for (Activity guide : new Activity[] {date, choose, network, server, end}) {
            assertTrue(guide + " still open", guide.isFinishing());
        }
        // After the guide the app starts the splash again rather than the main screen.
        Intent again = shadowOf(end).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), again.getComponent().getClassName());
        Activity main = next(start(again));
        assertTrue(main instanceof MainActivity);
        // The main screen must not open anything further, such as the guide again.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Ethernet: its Next button once however many broadcasts come, kept when Wi-Fi goes down;
     * Setup offline skips to the end.
     */
    @Test
    public void s2_ethernetNextShownOnceAndSetupOfflineConfirmed() {
        // A null intent builds the screen as if started with no extras.
        Activity choose = build(ChooseNetwork.class, null).get();
        broadcastNetwork(ConnectivityManager.CONNECTIVITY_ACTION, ConnectivityManager.TYPE_ETHERNET,
                NetworkInfo.State.CONNECTED);
        // The second Ethernet broadcast checks that the Next button is added once only, and the
        // Wi-Fi disconnect that it is not removed.
        broadcastNetwork(ConnectivityManager.CONNECTIVITY_ACTION, ConnectivityManager.TYPE_ETHERNET,
                NetworkInfo.State.CONNECTED);
        broadcastNetwork(ConnectivityManager.CONNECTIVITY_ACTION, ConnectivityManager.TYPE_WIFI,
                NetworkInfo.State.DISCONNECTED);
        RelativeLayout ethernet = choose.findViewById(R.id.relative_ethernet);
        // Four children means the Ethernet row gained exactly one Next view, at index 3, which is
        // then clicked.
        assertEquals(4, ethernet.getChildCount());
        ethernet.getChildAt(3).performClick();
        assertEquals(ServerActivity.class.getName(),
                shadowOf(choose).getNextStartedActivity().getComponent().getClassName());

        // The offline path asks for confirmation first, then starts the guide's end screen and
        // finishes the choice screen.
        choose.findViewById(R.id.bt_network_offline).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Setup offline", text(confirm, R.id.tv_dialog_title));
        click(confirm, R.id.bt_dialog_yes);
        assertEquals(GuideEndActivity.class.getName(),
                shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
        assertTrue(choose.isFinishing());
    }

    /** The Wi-Fi screen paused and resumed (no stop, e.g. under a dialog activity) leaves no receiver. */
    @Test
    public void s2_networkScreenLeavesNoReceiverWhenPausedAndResumed() {
        // Pause and resume without a stop in between, then a full teardown; a receiver registered
        // in onResume and not unregistered in onPause would remain.
        Robolectric.buildActivity(NetworkActivity.class).setup().pause().resume().pause().stop().destroy();
        // Any receiver still registered of this type after destroy would fail the test.
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(wrapper.broadcastReceiver instanceof NetworkActivity.WifiBroadcastReceiver);
        }
    }

    /** The device joins a saved network while the Wi-Fi screen shows: the list selects it and keeps it. */
    @Test
    public void s2_networkScreenKeepsTheNetworkJustJoined() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(scan("Guest", -80), scan("Office", -50)));
        Activity network = build(NetworkActivity.class, null).get();
        joinOffice(wifi);
        // Idling 100 ms gives the spinner a frame to lay out the selection the app made while
        // handling the broadcast.
        idle(100); // a frame: the spinner lays out its new selection
        assertEquals("Office", ((Spinner) network.findViewById(R.id.spinner_wifi)).getSelectedItem().toString());
        // A saved network is expected to show a masked placeholder in the password field instead
        // of an empty one.
        assertEquals("......", ((EditText) network.findViewById(R.id.edit_pw)).getText().toString());
    }

    // S3 ---------------------------------------------------------------------------------------

    private static File keystore(Activity splash) {
        // The file the app is expected to write the client keystore to inside its files folder.
        return new File(splash.getFilesDir(), "iot_keystore");
    }

    /** How many posts the server stand-in had when the test switched the server on. */
    private int pushedBefore;

    /** Waits (real time) for the registration thread: a push for serial reaching the server stand-in. */
    private String awaitPush(String serial) throws Exception {
        // Polls up to 200 times 50 ms, about ten seconds of real time, since the registration runs
        // on its own thread outside the looper.
        for (int i = 0; i < 200; i++) {
            List<String> received = Stand.received();
            // Only posts received after serverOn are searched, because the server is started once
            // per JVM and its log keeps posts from earlier tests.
            String all = String.join("\n", received.subList(pushedBefore, received.size()));
            if (all.contains("\"serialNumber\":\"" + serial + "\"")) {
                // Waits a further 200 ms so that posts sent just after the matching one are in the
                // log the caller then reads.
                Thread.sleep(200);
                return all;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("nothing pushed for " + serial);
    }

    /** Waits (real time) for the thread that registers the thing with the AWS IoT stand-in. */
    private static boolean thingExists(String name) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            // Searches the thing index for the given name; up to 100 tries of 50 ms, about five
            // seconds.
            if (!new AWSIotClient(null).searchIndex(new SearchIndexRequest().withIndexName("AWS_Things")
                    .withQueryString("thingName:" + name)).getThings().isEmpty()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    private void serverOn(String serial) throws Exception {
        // Records how many posts the log already holds so awaitPush ignores them.
        pushedBefore = Stand.received().size();
        PreferenceUtils.putBoolean("guide", true);
        PreferenceUtils.putBoolean("server_status", true);
        // The serial number becomes the device's identity in the pushed data and in the thing
        // name.
        ShadowBuild.setSerial(serial);
    }

    @Test
    public void s3_serverStartRegistersPushesAppsThenMainScreen() throws Exception {
        serverOn("S3-FIRST");
        // Installs a second app with a label so the pushed app list can be checked for its name
        // and package.
        PackageInfo other = new PackageInfo();
        other.packageName = "org.example.kiosk";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        other.applicationInfo.nonLocalizedLabel = "Kiosk Demo";
        shadowOf(app.getPackageManager()).installPackage(other);
        Activity splash = launch();
        // Registration is expected 8 s after launch; just before it, nothing has been stored.
        at(7_900);
        assertFalse(keystore(splash).exists());
        // Just after 8 s the registration thread has been started; awaitPush then waits for it in
        // real time.
        at(8_100);
        String pushed = awaitPush("S3-FIRST");
        assertTrue(pushed, pushed.contains("\"appName\":\"Kiosk Demo\",\"appPackage\":\"org.example.kiosk\""));
        assertTrue(keystore(splash).exists());
        // After registration the main screen is expected about 3 s later: at 2.9 s nothing has
        // started, at 3.1 s the main screen has.
        idle(2_900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(200);
        assertTrue(next(splash) instanceof MainActivity);
        assertTrue(thingExists("S3-FIRST_star"));
    }

    @Test
    public void s3_offlineRetriesEvery8Seconds() throws Exception {
        serverOn("S3-OFFLINE");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the first try at 8 s must fail and be retried.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity splash = launch();
        // The network comes back after the first failed try, so the next try, expected at 16 s,
        // succeeds.
        at(8_100);
        shadowOf(cm).setActiveNetworkInfo(online);
        // The retry must not come before 16 s, checked just before it.
        at(15_900);
        assertFalse(keystore(splash).exists());
        at(16_100);
        awaitPush("S3-OFFLINE");
        assertTrue(keystore(splash).exists());
    }

    @Test
    public void s3_laterStartReusesTheStoredCertificate() throws Exception {
        serverOn("S3-AGAIN");
        Activity first = launch();
        at(8_100);
        awaitPush("S3-AGAIN");
        // Keeps the bytes of the first keystore to show the second start reads the same file
        // instead of making a new one.
        byte[] stored = Files.readAllBytes(keystore(first).toPath());
        idle(3_100);
        assertTrue(next(first) instanceof MainActivity);
        // Without clearing the static, the second launch would use the keystore still in memory
        // and the file would not be tested.
        SplashActivity.clientKeyStore = null; // the device restarts: a new process
        Activity second = launch();
        // Registration at 8 s plus the 3 s to the main screen gives 11 s, checked at 11.1 s.
        at(11_100);
        assertTrue(next(second) instanceof MainActivity);
        assertArrayEquals(stored, Files.readAllBytes(keystore(second).toPath()));
        assertTrue(thingExists("S3-AGAIN_star"));
    }

    /** The AWS IoT stand-in with a policy service that cannot be reached. */
    @Implements(AWSIotClient.class)
    public static class PolicyDownShadow {
        /**
         * Volatile because the registration thread increments it and the test thread reads it.
         */
        static volatile int attempts;

        @Implementation
        protected void attachPrincipalPolicy(AttachPrincipalPolicyRequest request) {
            attempts++;
            // Every call fails as an unreachable service would, so the certificate made before it
            // can never get its policy.
            throw new AmazonClientException("Unable to execute HTTP request");
        }
    }

    @Test
    @Config(shadows = PolicyDownShadow.class)
    public void s3_certificateWhosePolicyFailsIsNotKept() throws Exception {
        // Reset by hand because the static outlives earlier tests in this JVM.
        PolicyDownShadow.attempts = 0;
        serverOn("S3-POLICY");
        Activity splash = launch();
        at(8_100);
        // Waits up to five seconds of real time for the first attempt.
        for (int i = 0; i < 100 && PolicyDownShadow.attempts == 0; i++) Thread.sleep(50);
        // Half a second more so that any second attempt would be counted before the check that
        // exactly one was made.
        Thread.sleep(500);
        assertEquals(1, PolicyDownShadow.attempts);
        assertFalse(keystore(splash).exists());
        assertNull(SplashActivity.clientKeyStore);
    }

    /** Starts offline with the given timeout and returns the timeout dialog once it shows. */
    private AlertDialog timeoutDialog(int seconds) throws Exception {
        serverOn("S3-TIMEOUT");
        // The timeout is read from preferences; the dialog is expected to show once it has passed
        // with no network.
        PreferenceUtils.putInt("default_time_out", seconds);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        launch();
        // Checked 100 ms either side of the timeout, computed in long; e.g. 40 s gives checks at
        // 39.9 s and 40.1 s.
        at(seconds * 1000L - 100);
        assertNull(shownTimeoutDialog());
        at(seconds * 1000L + 100);
        return shownTimeoutDialog();
    }

    private static AlertDialog shownTimeoutDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only a showing dialog that holds the seconds view counts, so other alert dialogs are not
        // taken for the timeout dialog.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.tv_second) != null
                ? dialog : null;
    }

    @Test
    public void s3_timeoutDialogCountsDownTenSecondsToReboot() throws Exception {
        // A 40 s timeout shows the dialog at 40 s, and its ten-second countdown is expected to
        // reboot at 50 s.
        AlertDialog dialog = timeoutDialog(40);
        // The first tick comes a moment after the start: 9 s and some.
        assertEquals(app.getString(R.string.time_out_detail, "9"), text(dialog, R.id.tv_second));
        // Checked at 49.9 s and 50.3 s, both relative to the launch, so the reboot falls inside
        // that window.
        at(49_900);
        assertFalse(Stand.device().contains("reboot"));
        at(50_300);
        assertTrue(Stand.device().contains("reboot"));
    }

    @Test
    public void s3_timeoutDialogSkipAsksThenNoRebootsAndYesOpensMain() throws Exception {
        AlertDialog dialog = timeoutDialog(32);
        // Skip turns the dialog into a question with No and Yes on the same two views.
        click(dialog, R.id.tv_skip);
        assertEquals(app.getString(R.string.skip_title), text(dialog, R.id.tv_time_out));
        assertEquals("No", text(dialog, R.id.tv_skip));
        assertEquals("Yes", text(dialog, R.id.tv_go_setting));
        // Ten seconds with the question open must not reboot, so asking has stopped the countdown.
        idle(10_000);
        assertFalse(Stand.device().contains("reboot"));
        // The same view now reads No, and No is expected to reboot at once.
        click(dialog, R.id.tv_skip);
        assertTrue(Stand.device().contains("reboot"));

        // A fresh launch resets the start time, so the dialog is found again at 32.1 s from it.
        Activity splash = launch();
        at(32_100);
        dialog = shownTimeoutDialog();
        click(dialog, R.id.tv_skip);
        click(dialog, R.id.tv_go_setting);
        assertTrue(next(splash) instanceof MainActivity);
    }

    /** Settings opens the system settings app; back from it, one registration runs to the end. */
    @Test
    public void s3_timeoutDialogSettingsOpensTheSystemSettingsApp() throws Exception {
        ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.Settings");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(settings);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(settings, filter);
        serverOn("S3-SETTINGS");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // The splash is built directly to keep its controller for pause, stop and restart, so the
        // start time that at() uses is set here by hand.
        started = SystemClock.uptimeMillis();
        ActivityController<SplashActivity> splash = build(SplashActivity.class, null);
        at(32_100);
        click(shownTimeoutDialog(), R.id.tv_go_setting);
        assertEquals(settings, shadowOf(splash.get()).getNextStartedActivity().getComponent());
        assertTrue(Stand.device().contains("settings put global policy_control null"));
        // Stopping the splash as when the settings app covers it; ten idle seconds after that must
        // bring no reboot.
        splash.pause().stop();
        idle(10_000);
        assertFalse(Stand.device().contains("reboot"));

        shadowOf(cm).setActiveNetworkInfo(online);
        started = SystemClock.uptimeMillis();
        // Coming back restarts the splash with the network up, so registration is expected 8 s
        // after this restart.
        splash.restart().resume();
        at(8_100);
        awaitPush("S3-SETTINGS");
        idle(3_100);
        // One second of real time lets a second registration thread, if one were started, push as
        // well.
        Thread.sleep(1_000);
        String pushes = awaitPush("S3-SETTINGS");
        // The quoted serial appears once among the new posts only when a single registration
        // pushed.
        assertEquals(pushes.indexOf("\"S3-SETTINGS\""), pushes.lastIndexOf("\"S3-SETTINGS\""));
        assertTrue(next(splash.get()) instanceof MainActivity);
    }

    // S4 ---------------------------------------------------------------------------------------

    /** The main screen after a start with the guide done. */
    private Activity mainScreen() {
        PreferenceUtils.putBoolean("guide", true);
        return next(launch());
    }

    @Test
    public void s4_tabsAndAboutWhoseRemoveInstallsTheLauncherAndReboots() throws Exception {
        // Build.DISPLAY is set so the about dialog's firmware version can be checked against the
        // digits of its fourth field with the dot removed.
        ReflectionHelpers.setStaticField(Build.class, "DISPLAY",
                "board-userdebug 11 RD2A.211001.002 eng.root.20240102.152315 test-keys");
        ShadowBuild.setSerial("S4-ABOUT");
        MainActivity main = (MainActivity) mainScreen();
        main.findViewById(R.id.tv_settings).performClick();
        idle(0);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("settings").isVisible());
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("modes").isVisible());
        main.findViewById(R.id.tv_modes).performClick();
        idle(0);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("modes").isVisible());
        main.findViewById(R.id.tv_about).performClick();
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("1.0", text(about, R.id.tv_staros_version));
        // Expects the about dialog's firmware version to be built from that fourth field.
        assertEquals("20240102152315", text(about, R.id.tv_firmware_version));
        assertEquals(Build.VERSION.RELEASE, text(about, R.id.tv_android_version));
        assertEquals("S4-ABOUT", text(about, R.id.tv_serialnumber));
        click(about, R.id.tv_dont_like);
        click(ShadowAlertDialog.getLatestAlertDialog(), R.id.bt_remove_staros);
        AlertDialog verify = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) verify.findViewById(R.id.edit_verify_admin)).setText("0000");
        click(verify, R.id.tv_remove_staros);
        File copy = new File(main.getCacheDir(), "Launcher.apk");
        // The last three recorded commands must be the launcher install from the cache copy,
        // restoring the bars, then the reboot, in that order.
        assertEquals(Arrays.asList("pm install -r " + copy.getPath(),
                "settings put global policy_control null", "reboot"),
                Stand.device().subList(Stand.device().size() - 3, Stand.device().size()));
        assertTrue(copy.exists());
        assertTrue(PreferenceUtils.getBoolean("uninstall_staros", false));
    }

    /** A network that goes down while another stays up leaves the icon of the one still up. */
    @Test
    public void s4_statusIconsKeepTheNetworkStillConnected() {
        PreferenceUtils.putBoolean("guide", true);
        Activity main = build(MainActivity.class, null).get();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi stays the active network while a broadcast reports mobile data going down.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        broadcastNetwork(ConnectivityManager.CONNECTIVITY_ACTION, ConnectivityManager.TYPE_WIFI,
                NetworkInfo.State.CONNECTED);
        // The icon choice must come from the still active Wi-Fi, not from the network the
        // broadcast names.
        broadcastNetwork(ConnectivityManager.CONNECTIVITY_ACTION, ConnectivityManager.TYPE_MOBILE,
                NetworkInfo.State.DISCONNECTED);
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_wifi).getVisibility());
    }

    @Test
    public void s4_removeWithAWrongAdminPasswordInstallsNothing() throws Exception {
        mainScreen().findViewById(R.id.tv_about).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), R.id.tv_dont_like);
        click(ShadowAlertDialog.getLatestAlertDialog(), R.id.bt_remove_staros);
        AlertDialog verify = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) verify.findViewById(R.id.edit_verify_admin)).setText("1234");
        click(verify, R.id.tv_remove_staros);
        assertEquals("Password error", ShadowToast.getTextOfLatestToast());
        // A wrong password shows a toast and closes the verify dialog without running any command.
        assertFalse(verify.isShowing());
        assertFalse(Stand.device().contains("reboot"));
        assertFalse(PreferenceUtils.getBoolean("uninstall_staros", false));
    }

    @Test
    public void s4_lockScreenLaunchesTheSelectedModeAndUnlocksWithThePin() throws Exception {
        PreferenceUtils.putBoolean("lock", true);
        PreferenceUtils.putString("select_mode_item",
                "com.ralnefen.staros.fragment.modesup.BrowserModeFrament");
        Activity main = mainScreen();
        Dialog lock = ShadowDialog.getLatestDialog();
        assertTrue(lock.isShowing());
        // shown once the main screen is laid out: its background is the blurred main screen
        assertNotNull(((BitmapDrawable) lock.getWindow().getDecorView().getBackground()).getBitmap());
        click(lock, R.id.tv_launch);
        assertEquals(BrowserActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(lock, R.id.linear_lock);
        // Tapping the lock area opens a PIN dialog; "0000" is the PIN this test expects the lock
        // to accept.
        AlertDialog pin = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) pin.findViewById(R.id.edit_pin)).setText("0000");
        click(pin, R.id.bt_enter);
        assertFalse(lock.isShowing());
        assertFalse(PreferenceUtils.getBoolean("lock", true));
        // After unlocking, the main screen is expected to show the first of eleven steps somewhere
        // in its visible views.
        assertTrue(shows(main.getWindow().getDecorView(), "Step 1 of 11"));
    }
}
