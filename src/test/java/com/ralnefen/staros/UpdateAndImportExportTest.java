/*
 * Robolectric tests that drive the app's update and import/export screens as a user would, through
 * clicks on real views. Each test writes the files it needs under the served folder from
 * Stand.server(), and the app fetches them through the prefix in staros.base_ip. Services are not
 * started automatically here, so runStartedService builds DownloadService from the intent the
 * screen sent. waitFor then idles the main looper until the screen shows the result that
 * background threads post back. Commands the app issues are checked through the list
 * Stand.device() returns, compared as a whole and in order.
 */
package com.ralnefen.staros;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ralnefen.staros.activity.ImportAndExportActivity;
import com.ralnefen.staros.activity.MainActivity;
import com.ralnefen.staros.activity.UpdateActivity;
import com.ralnefen.staros.activity.UpdateAppActivity;
import com.ralnefen.staros.adapter.UpdateSystemAdapter;
import com.ralnefen.staros.bean.OverAirData;
import com.ralnefen.staros.bean.MediaInfo;
import com.ralnefen.staros.bean.Url;
import com.ralnefen.staros.db.MediaDAOImpl;
import com.ralnefen.staros.fragment.SystemUpdateFragment;
import com.ralnefen.staros.fragment.UpdateAppFragment;
import com.ralnefen.staros.service.DownloadService;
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
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs T2 (app update), T3 (firmware update) and T8 (import / export). */
@RunWith(RobolectricTestRunner.class)
public class UpdateAndImportExportTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private File served;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Files written by serve() land under this folder; the app reaches the same relative path
        // under base().
        served = Stand.server();
        Stand.clearDevice();
        app = RuntimeEnvironment.getApplication();
        Stand.resetApp();
        PreferenceUtils.putBoolean("guide", true);
        // The serial and Build.DISPLAY are fixed so the firmware check always sees the same
        // device; DEVICE_FIRMWARE below is derived from the "V1.5" in this display string.
        ShadowBuild.setSerial("SN-0042");
        ReflectionHelpers.setStaticField(Build.class, "DISPLAY", "board-userdebug 9 V1.5 test-keys");
        // Url.romDir is on the external storage of the run that first loaded Url; keep its folder.
        File rom = new File(Url.romDir);
        // The parent folder must exist for the download to be written. Deleting the file means no
        // test inherits a partial or finished firmware download from another.
        rom.getParentFile().mkdirs();
        rom.delete();
    }

    @After
    public void closeScreens() {
        Stand.closeAll();
    }

    private static void clear(File dir) {
        File[] files = dir.listFiles();
        // Deletes only the plain files directly inside dir, not subfolders; listFiles is null when
        // dir does not exist, and then nothing happens.
        if (files != null) for (File f : files) f.delete();
    }

    /** MainActivity → Settings tab → the row: the screen it starts, built. */
    private <T extends Activity> T openSetting(int row, Class<T> screen) throws Exception {
        MainActivity main = Stand.opened(Robolectric.buildActivity(MainActivity.class).setup()).get();
        main.findViewById(R.id.tv_settings).performClick();
        idle();
        // The settings list lives in the fragment tagged "settings", which the Settings tab click
        // adds.
        RecyclerView list = main.getSupportFragmentManager().findFragmentByTag("settings").getView()
                .findViewById(R.id.recycle_view);
        // A measure spec of 0 means UNSPECIFIED, and the layout at 1000×2000 makes the
        // RecyclerView bind its rows; findViewHolderForAdapterPosition returns null for a row that
        // is not laid out.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        // The started intent is taken from the shadow and used to build the screen, so the screen
        // gets the same component and extras the row click sent.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Stand.opened(Robolectric.buildActivity(screen, started).setup()).get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (work on other threads posts to it). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The 10-second limit is real wall-clock time, because the condition depends on other
        // threads. Each pass sleeps 20 ms to let them run and then idles the looper to deliver
        // what they posted.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }

    /** Runs the service the screen started, as the platform would, until its work is done. */
    private void runStartedService() throws Exception {
        // getNextStartedService removes the intent it returns; checking its class makes the test
        // fail if the screen started some other service.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildIntentService(DownloadService.class, intent).create().startCommand(0, 1);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private File serve(String path, byte[] bytes) throws Exception {
        File file = new File(served, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return file;
    }

    private static byte[] bytes(int n) {
        byte[] b = new byte[n];
        // Fills a repeatable, non-uniform pattern, so a truncated or shifted copy compares
        // unequal. For example, i=0 gives 7, i=1 gives 38, and i=9 gives 286, which casts to the
        // byte 30.
        for (int i = 0; i < n; i++) b[i] = (byte) (i * 31 + 7);
        return b;
    }

    private String base() {
        // Paths are appended straight after this value ("app_storage/…"), so it must end with a
        // slash.
        return System.getProperty("staros.base_ip");
    }

    // ---- T2 app update

    private void serveApp(String version, byte[] apk) throws Exception {
        serve("app_storage/staros-" + version + ".apk", apk);
        // The size in the JSON is a fixed label that the screen shows as given, not computed from
        // the APK. The test expects "293 KB" while the APK is 300,000 bytes.
        serve("app_storage/starosInfos.json", ("{\"starosPath\":\"" + base() + "app_storage/staros-" + version
                + ".apk\",\"version\":\"" + version + "\",\"size\":\"293 KB\",\"uploadLog\":\"Fixes\"}").getBytes());
    }

    @Test
    public void appUpdate_newerVersion_downloadsWithProgressAndInstallsByRoot() throws Exception {
        byte[] apk = bytes(300_000);
        serveApp("2.0", apk);

        UpdateAppActivity screen = openSetting(0, UpdateAppActivity.class);
        // The version check runs off the main thread; the download panel becomes visible only once
        // a newer release is found.
        waitFor(() -> screen.findViewById(R.id.relative_download).getVisibility() == View.VISIBLE);
        assertEquals("Staros 2.0", text(screen, R.id.tv_firmware_version));
        assertEquals("293 KB", text(screen, R.id.tv_size));
        assertEquals("Fixes", text(screen, R.id.tv_log));

        Button download = screen.findViewById(R.id.bt_download);
        download.performClick();
        runStartedService();
        // The button's label turns to the install text once the service reports completion. The
        // percent and progress bar must then read exactly 100.
        waitFor(() -> download.getText().toString().equals(screen.getString(R.string.update_install)));
        assertEquals("100%", text(screen, R.id.tv_percent));
        assertEquals(100, ((ProgressBar) screen.findViewById(R.id.pb_update)).getProgress());

        // The second click on the same button installs. The first recorded command must name the
        // downloaded file, and its bytes must equal the served APK.
        download.performClick();
        String command = Stand.device().get(0);
        assertTrue(command, command.startsWith("pm install -r "));
        assertArrayEquals(apk, Files.readAllBytes(new File(command.substring("pm install -r ".length())).toPath()));
    }

    /** Only a served version newer than the installed one is offered; versions compare as numbers. */
    @Test
    public void appUpdate_offersOnlyNewerVersions() throws Exception {
        // Each case is {installed, served, offered}. As numbers, 1.10 is above 1.9, so it is
        // offered; string order would put "1.10" below "1.9" and give the opposite answers.
        String[][] cases = {{"1.0", "1.0", "no"}, {"1.9", "1.10", "yes"}, {"1.10", "1.9", "no"}};
        for (String[] c : cases) {
            // Rewrites the installed versionName in the shadow package manager, so each case
            // starts the screen against a new installed version.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = c[0];
            serveApp(c[1], bytes(10));
            UpdateAppActivity screen = Stand.opened(Robolectric.buildActivity(UpdateAppActivity.class).setup()).get();
            // Waits for either outcome, the download panel or the "up to date" text, so the
            // assertion can tell which one the screen chose.
            waitFor(() -> screen.findViewById(R.id.relative_download).getVisibility() == View.VISIBLE
                    || text(screen, R.id.tv_check_result).equals(screen.getString(R.string.update_app_version)));
            assertEquals(Arrays.toString(c), c[2].equals("yes"),
                    screen.findViewById(R.id.relative_download).getVisibility() == View.VISIBLE);
        }
    }

    private ActivityController<Activity> host(android.app.Fragment fragment) {
        // The fragments here are platform android.app fragments, so a plain Activity hosts them.
        // commitNow attaches the fragment synchronously, so its view exists when this returns.
        ActivityController<Activity> c = Stand.opened(Robolectric.buildActivity(Activity.class).setup());
        c.get().getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return c;
    }

    private long updateReceivers() {
        // Matching by prefix also counts the adapter's nested and anonymous receiver classes,
        // whose names start with the adapter's name followed by '$'.
        return shadowOf(app).getRegisteredReceivers().stream().filter(w ->
                w.getBroadcastReceiver().getClass().getName().startsWith(UpdateSystemAdapter.class.getName())).count();
    }

    /** The older update page offers a newer app by number, keeps one receiver per item, and drops it at the end. */
    @Test
    public void olderUpdatePage_newerAppByNumber_oneReceiverPerItem() throws Exception {
        // With 1.9 installed, 1.10 is newer and 1.8 older, so the list must hold exactly one row.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
        SystemUpdateFragment page = new SystemUpdateFragment();
        ActivityController<Activity> c = host(page);
        for (String version : new String[]{"1.10", "1.8"}) {
            OverAirData data = new OverAirData();
            data.setApkVersion(version);
            data.setApkUrl(base() + "app_storage/staros-" + version + ".apk");
            // apkInfo is fed directly with each release, so no server is needed for this page.
            page.apkInfo(data);
        }
        idle();
        RecyclerView list = page.getView().findViewById(R.id.recycler_view_system);
        assertEquals(1, list.getAdapter().getItemCount());

        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View download = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_download);
        download.performClick();
        // Two clicks on the same row must still leave a single registered receiver. Destroying the
        // host must then remove it.
        download.performClick();
        assertEquals(1, updateReceivers());
        c.destroy();
        assertEquals(0, updateReceivers());
    }

    /** The older app update page ignores a replaced package that it does not list. */
    @Test
    public void olderAppUpdatePage_otherPackageReplaced_ignored() throws Exception {
        ActivityController<Activity> c = host(new UpdateAppFragment());
        // The broadcast names a package the page does not list, so the refresh layout must stay
        // visible.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.example.other")));
        idle();
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.linear_app_fresh).getVisibility());
    }

    // ---- T3 firmware update

    /** The device's firmware version as the app reads it from Build.DISPLAY ("V1.5" → "V15"). */
    private static final String DEVICE_FIRMWARE = "V15";

    private byte[] serveFirmware(String version) throws Exception {
        // Removes zips left by another test, so only the version given here is served.
        clear(new File(served, "firmware"));
        // firmware.txt is the release note the screen shows in tv_log.
        Files.write(new File(served, "firmware.txt").toPath(), "New kernel".getBytes());
        byte[] zip = bytes(200_000);
        // The zip's name is the version: "V16" shows as "Android V16", and the size field shows
        // the byte count, 200000.
        serve("firmware/" + version + ".zip", zip);
        return zip;
    }

    private UpdateActivity firmwareScreen(UpdateActivity screen) throws Exception {
        waitFor(() -> screen.findViewById(R.id.relative_download).getVisibility() == View.VISIBLE
                || text(screen, R.id.tv_check_result).equals(screen.getString(R.string.update_version)));
        return screen;
    }

    /** Download pressed, the service run, and its broadcasts delivered until the screen settles. */
    private void downloadFirmware(UpdateActivity screen) throws Exception {
        screen.findViewById(R.id.bt_download).performClick();
        runStartedService();
        // Either the install label appears or a toast is shown, which is how a failed check ends.
        // The extra idle then delivers any broadcasts still queued.
        waitFor(() -> text(screen, R.id.bt_download).equals(screen.getString(R.string.update_install))
                || ShadowToast.getTextOfLatestToast() != null);
        idle();
    }

    @Test
    public void firmwareUpdate_downloadsChecksMd5AndInstallsThroughRecovery() throws Exception {
        byte[] zip = serveFirmware("V16");
        UpdateActivity screen = firmwareScreen(openSetting(1, UpdateActivity.class));
        assertEquals("Android V16", text(screen, R.id.tv_firmware_version));
        assertEquals(String.valueOf(zip.length), text(screen, R.id.tv_size));
        assertEquals("New kernel", text(screen, R.id.tv_log));

        downloadFirmware(screen);
        assertEquals(screen.getString(R.string.update_install), text(screen, R.id.bt_download));
        assertEquals("100%", text(screen, R.id.tv_percent));
        // The download is written to Url.romDir and must match the served zip byte for byte.
        assertArrayEquals(zip, Files.readAllBytes(new File(Url.romDir).toPath()));

        screen.findViewById(R.id.bt_download).performClick();
        // Installing issues exactly these three commands in this order: remount /cache writable,
        // write the recovery command, reboot into recovery.
        assertEquals(Arrays.asList("mount -o rw,remount /cache",
                "echo '--update_package=/data/media/0/glory_update.zip' > /cache/recovery/command", "reboot recovery"),
                Stand.device());
    }

    /**
     * The server answers code 404 for the device's own version (as for no firmware at all). A
     * closed screen no longer takes the download broadcasts.
     */
    @Test
    public void firmwareUpdate_answerWithoutCode200_saysUpToDate() throws Exception {
        // Serving a zip named after the device's own version makes the check report "up to date";
        // no download panel is shown.
        serveFirmware(DEVICE_FIRMWARE);
        ActivityController<UpdateActivity> closed = Stand.opened(Robolectric.buildActivity(UpdateActivity.class).setup());
        UpdateActivity same = firmwareScreen(closed.get());
        assertEquals(same.getString(R.string.update_version), text(same, R.id.tv_check_result));
        // After pause, stop and destroy, a percent broadcast of 40 must not reach the closed
        // screen's percent text.
        closed.pause().stop().destroy();
        app.sendBroadcast(new Intent("com.fenravio.intent.UPDATE_PERCENT").putExtra("percent", 40));
        idle();
        assertNotEquals("40%", text(same, R.id.tv_percent));
    }

    /** A partial file is continued from its length (Range); the whole file then passes the MD5 check. */
    @Test
    public void firmwareUpdate_resumesPartialDownload() throws Exception {
        byte[] zip = serveFirmware("V16");
        // The first 120,000 of the 200,000 bytes already exist, so only bytes 120,000 onward
        // should be requested, and the joined file must equal the zip.
        Files.write(new File(Url.romDir).toPath(), Arrays.copyOf(zip, 120_000));
        UpdateActivity screen = firmwareScreen(Stand.opened(Robolectric.buildActivity(UpdateActivity.class).setup()).get());
        downloadFirmware(screen);
        assertEquals(screen.getString(R.string.update_install), text(screen, R.id.bt_download));
        assertArrayEquals(zip, Files.readAllBytes(new File(Url.romDir).toPath()));
    }

    /** From a server without Range support a partial file is written again from its start, and a whole one is not fetched again. */
    @Test
    public void firmwareDownload_serverWithoutRanges_keepsTheFileWhole() throws Exception {
        byte[] zip = bytes(200_000);
        AtomicInteger requests = new AtomicInteger();
        // The service is started directly, without a screen. rangelessServer returns the URL and
        // counts each request in requests.
        Intent download = new Intent(app, DownloadService.class).setAction("fenravio.intent.action.DOWNLOAD_PACKAGE")
                .putExtra("downloadUrl", Stand.rangelessServer(zip, requests));
        // The server ignores Range, so the 120,000-byte prefix must be overwritten from the start.
        // Appending would leave 320,000 bytes.
        Files.write(new File(Url.romDir).toPath(), Arrays.copyOf(zip, 120_000));
        Robolectric.buildIntentService(DownloadService.class, download).create().startCommand(0, 1);
        assertArrayEquals(zip, Files.readAllBytes(new File(Url.romDir).toPath()));
        // The counter is reset so the second run counts only its own requests; with the file
        // already whole it must make just one.
        requests.set(0);
        Robolectric.buildIntentService(DownloadService.class, download).create().startCommand(0, 1);
        assertEquals(1, requests.get()); // its length only
    }

    /** A file whose MD5 differs from the server's is deleted, with a toast, and Install is not offered. */
    @Test
    public void firmwareUpdate_md5Mismatch_deletesFile() throws Exception {
        serveFirmware("V16");
        // A 120,000-byte prefix of zeros differs from the served bytes, which start with 7.
        // Continuing from it yields a file whose MD5 cannot match.
        Files.write(new File(Url.romDir).toPath(), new byte[120_000]);
        UpdateActivity screen = firmwareScreen(Stand.opened(Robolectric.buildActivity(UpdateActivity.class).setup()).get());
        downloadFirmware(screen);
        assertEquals(screen.getString(R.string.check_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Url.romDir).exists());
        // After the failed check the percent drops back to 0% and the button does not offer
        // Install.
        assertEquals("0%", text(screen, R.id.tv_percent));
        assertNotEquals(screen.getString(R.string.update_install), text(screen, R.id.bt_download));
    }

    // ---- T8 import / export

    /** A removable storage volume (the USB stick) with a folder behind it. */
    private File plugUsb() throws Exception {
        File usb = temp.newFolder("usb");
        // The volume is mounted and marked removable under the id "usb1", and its path is the temp
        // folder. The import picker lists it by that path.
        StorageVolume volume = new StorageVolumeBuilder("usb1", usb, "USB", UserHandle.getUserHandleForUid(0),
                Environment.MEDIA_MOUNTED).setIsRemovable(true).build();
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(volume);
        return usb;
    }

    private File mediaFolder() {
        return new File(Environment.getExternalStorageDirectory(), "fenravio");
    }

    private File settingsFile() {
        // SharedPreferences files live in shared_prefs under the data directory, one XML file per
        // preferences name.
        return new File(app.getDataDir(), "shared_prefs/staros_settings.xml");
    }

    private static void addMedia(String path) {
        MediaInfo media = new MediaInfo("1", "clip", path, null, "video");
        new MediaDAOImpl(RuntimeEnvironment.getApplication()).add(media);
    }

    @Test
    public void export_writesSettingsDbAndMediaFolderToUsb() throws Exception {
        File usb = plugUsb();
        // A distinctive value, so the exported settings XML can be recognised by its contents.
        PreferenceUtils.putString("browser_url", "http://kiosk.test/");
        addMedia("/sdcard/fenravio/a.mp4");
        byte[] clip = bytes(1000);
        mediaFolder().mkdirs();
        Files.write(new File(mediaFolder(), "a.mp4").toPath(), clip);

        ImportAndExportActivity screen = openSetting(6, ImportAndExportActivity.class);
        // The export row only sets the tip text to the export label; the click on the tip starts
        // the export itself.
        screen.findViewById(R.id.relative_export).performClick();
        assertEquals(screen.getString(R.string.export), text(screen, R.id.tv_import_tip));
        screen.findViewById(R.id.tv_import_tip).performClick();
        waitFor(() -> text(screen, R.id.tv_import_tip).equals(screen.getString(R.string.export_complete)));

        File out = new File(usb, "fenravio");
        assertTrue(new String(Files.readAllBytes(new File(out, "staros_settings.xml").toPath())).contains("http://kiosk.test/"));
        assertArrayEquals(clip, Files.readAllBytes(new File(out, "a.mp4").toPath()));
        // The exported media.db is opened read-only from the USB copy and must hold the one row
        // added above.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(out, "media.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("select count(*) from media", null)) {
            c.moveToFirst();
            assertEquals(1, c.getInt(0));
        }
    }

    /** Lays the list out and clicks the row showing that text. */
    private static void clickRow(RecyclerView list, String text) {
        // EXACTLY specs give the rows a real width and height, and rows exist as children only
        // after layout.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        // Only rows currently laid out as children are scanned; a row beyond the 2000-pixel height
        // is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static boolean shows(View view, String text) {
        // A TextView, which includes a Button, matches only on equal full text. Groups are
        // searched depth-first, and any matching descendant counts.
        if (view instanceof TextView) return ((TextView) view).getText().toString().equals(text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Import: the picker (storage volume → the XML file → confirm), then the import itself. */
    private ImportAndExportActivity importFromUsb(File usb, String xmlName) throws Exception {
        ImportAndExportActivity screen = openSetting(6, ImportAndExportActivity.class);
        screen.findViewById(R.id.relative_import).performClick();
        idle();
        // The picker is the dialog fragment tagged "import". Its first list shows storage volumes
        // by path, and its second shows the files in the chosen one.
        View picker = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("import")).getView();
        clickRow(picker.findViewById(R.id.durectiry_Recul), usb.getPath());
        RecyclerView files = picker.findViewById(R.id.deatail_Recyc);
        // The file list fills asynchronously after a volume is picked.
        waitFor(() -> files.getAdapter().getItemCount() > 0);
        clickRow(files, xmlName);
        picker.findViewById(R.id.text_sing).performClick();
        idle();
        // Confirming the picker sets the tip to the import label followed by the chosen file name.
        assertEquals(screen.getString(R.string.setting_import) + " " + xmlName, text(screen, R.id.tv_import_tip));

        screen.findViewById(R.id.tv_import_tip).performClick();
        waitFor(() -> text(screen, R.id.tv_import_tip).equals(screen.getString(R.string.import_complete)));
        // No command is issued at the moment import completes. After two more seconds of looper
        // time the single command "reboot" must have been issued.
        assertEquals(Arrays.asList(), Stand.device());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("reboot"), Stand.device());
        return screen;
    }

    private static byte[] settingsXml(String url) {
        // A minimal SharedPreferences file holding only browser_url, for the import to copy
        // verbatim.
        return ("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n"
                + "    <string name=\"browser_url\">" + url + "</string>\n</map>\n").getBytes();
    }

    /** A media DB as the app makes it, with one row. */
    private static void writeMediaDb(File file, String path) {
        try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null)) {
            db.execSQL("create table media(_id integer primary key autoincrement, file_id varchar(50), type text, "
                    + "name text, path text, duration varchar(50))");
            // The path is bound through the ? placeholder, so it is inserted as a plain value.
            db.execSQL("insert into media(file_id,type,name,path,duration) values('1','video','clip',?,null)",
                    new Object[] {path});
        }
    }

    private List<String> appMediaPaths() {
        List<String> paths = new ArrayList<>();
        // Reads the app's own media.db and returns the path column of every row, in the order the
        // cursor gives them.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("media.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY); Cursor c = db.rawQuery("select path from media", null)) {
            while (c.moveToNext()) paths.add(c.getString(0));
        }
        return paths;
    }

    /** The exported layout (settings, media.db and media in USB/fenravio): all three come back. */
    @Test
    public void import_withDbBesideSettings_replacesSettingsDbAndMediaThenReboots() throws Exception {
        File usb = plugUsb();
        File in = new File(usb, "fenravio");
        in.mkdirs();
        byte[] xml = settingsXml("http://imported.test/");
        Files.write(new File(in, "staros_settings.xml").toPath(), xml);
        // A media.db beside the settings file, in the same folder, makes the import replace the
        // app's database as well.
        writeMediaDb(new File(in, "media.db"), "/sdcard/fenravio/b.mp4");
        byte[] clip = bytes(1000);
        Files.write(new File(in, "b.mp4").toPath(), clip);
        PreferenceUtils.putString("browser_url", "http://old.test/");
        // This old row must be gone after the import: the database is replaced, not merged.
        addMedia("/sdcard/old.mp4");

        importFromUsb(usb, "staros_settings.xml");
        assertArrayEquals(xml, Files.readAllBytes(settingsFile().toPath()));
        // Only the imported path remains, and the clip beside the database is copied into the
        // media folder.
        assertEquals(Arrays.asList("/sdcard/fenravio/b.mp4"), appMediaPaths());
        assertArrayEquals(clip, Files.readAllBytes(new File(mediaFolder(), "b.mp4").toPath()));
    }

    /** A settings file alone replaces only the settings; the media DB stays. */
    @Test
    public void import_settingsAlone_keepsDb() throws Exception {
        File usb = plugUsb();
        byte[] xml = settingsXml("http://imported.test/");
        // The settings file sits at the USB root with no media.db beside it, so only the settings
        // should change.
        Files.write(new File(usb, "backup.xml").toPath(), xml);
        PreferenceUtils.putString("browser_url", "http://old.test/");
        addMedia("/sdcard/old.mp4");

        importFromUsb(usb, "backup.xml");
        assertArrayEquals(xml, Files.readAllBytes(settingsFile().toPath()));
        // The row added before the import survives, because the database was not touched.
        assertEquals(Arrays.asList("/sdcard/old.mp4"), appMediaPaths());
    }
}
