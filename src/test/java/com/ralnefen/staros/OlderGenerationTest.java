package com.ralnefen.staros;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralnefen.staros.activity.LoginActivity;
import com.ralnefen.staros.activity.MainActivity;
import com.ralnefen.staros.application.MyApplication;
import com.ralnefen.staros.bean.FragmentData;
import com.ralnefen.staros.bean.MediaInfo;
import com.ralnefen.staros.bean.OverAirData;
import com.ralnefen.staros.customview.MediaPlayerMode;
import com.ralnefen.staros.fragment.MediaPictureFragment;
import com.ralnefen.staros.fragment.MediaVideoFragment;
import com.ralnefen.staros.fragment.MediaVideoPictureFragment;
import com.ralnefen.staros.fragment.MediaVideoUpdateFragment;
import com.ralnefen.staros.receiver.RestartSystemReceiver;
import com.ralnefen.staros.services.DownloadService;
import com.ralnefen.staros.services.FloatService;
import com.ralnefen.staros.utils.AlarmManagerUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older generation: LoginActivity (O1) and customview/MediaPlayerMode with its pages (O2). */
@RunWith(RobolectricTestRunner.class)
public class OlderGenerationTest {
    @Rule
    public final TemporaryFolder tmp = new TemporaryFolder();

    /** MediaStore stand-in for the test: the pictures and videos the test made. */
    public static class Media extends ContentProvider {
        static File[] images = {}, videos = {};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[]{"_data", "_display_name"});
            for (File f : uri.getPath().contains("images") ? images : videos) {
                c.addRow(new Object[]{f.getPath(), f.getName()});
            }
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void cleanStatics() {
        Stand.resetApp();
        Media.images = Media.videos = new File[0];
    }

    @After
    public void destroyActivities() {
        Stand.closeAll();
    }

    private <T extends Activity> T start(Class<T> type) {
        return Stand.opened(Robolectric.buildActivity(type).setup()).get();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences prefs() {
        return app().getSharedPreferences("staros_settings", Context.MODE_PRIVATE);
    }

    private static void click(View v) {
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    // --- O1: LoginActivity ---

    private LoginActivity login(String account, String password) {
        LoginActivity a = start(LoginActivity.class);
        EditText acc = a.findViewById(R.id.staros_account);
        acc.requestFocus();
        shadowOf(a).setCurrentFocus(acc); // Robolectric keeps the activity's focus apart
        acc.setText(account);
        ((EditText) a.findViewById(R.id.staros_password)).setText(password);
        click(a.findViewById(R.id.staros_login));
        return a;
    }

    @Test
    public void login_rightAccount_orientationPopup_thenMainActivity() {
        LoginActivity a = login("Admin", "0000");

        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(1, prefs().getInt("login_status", 0));
        assertEquals("admin", prefs().getString("login_account", null));
        click(popup.getContentView().findViewById(R.id.bt_login_ok));
        assertEquals(MainActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void login_wrongPassword_orSecondLogin_errorDialog() {
        LoginActivity a = login("admin", "1234");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.login_error), shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(app()).getLatestPopupWindow());
        assertNull(shadowOf(a).getNextStartedActivity());

        // the login is made once: after it, the right entry is refused too
        prefs().edit().putInt("login_status", 1).commit();
        login("admin", "0000");
        assertEquals(a.getString(R.string.login_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(app()).getLatestPopupWindow());
    }

    // --- O2: MediaPlayerMode ---

    private static void menu(MediaPlayerMode a, int row) {
        ListView list = a.findViewById(R.id.list_media_menu);
        list.performItemClick(list.getChildAt(row), row, row);
        ShadowLooper.idleMainLooper();
    }

    private static android.app.Fragment page(MediaPlayerMode a) {
        return a.getFragmentManager().findFragmentById(R.id.media_player);
    }

    /** Checks row 0 of the media dialog that is showing, then presses its OK. */
    private static void pickFirstInDialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = d.findViewById(R.id.listview_media_content);
        click(list.getChildAt(0).findViewById(R.id.checkbox_html));
        click(d.findViewById(R.id.bt_media_ok));
    }

    /** The video folder page: Browse, open the first storage root, check its first entry, Select. */
    private static void selectFirstEntryOfFirstRoot(MediaPlayerMode a) {
        click(a.findViewById(R.id.bt_browse));
        ListView roots = a.findViewById(R.id.list_video_title);
        roots.performItemClick(roots.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        click(((ListView) a.findViewById(R.id.list_video_content)).getChildAt(0).findViewById(R.id.checkbox_html));
        click(a.findViewById(R.id.bt_select_video));
    }

    private File storage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(Media.class, "media");
        Media.images = new File[]{tmp.newFile("beach.jpg"), tmp.newFile("lake.jpg")};
        Media.videos = new File[]{tmp.newFile("clip.mp4")};
        File usb = tmp.newFolder("usb");
        shadowOf(app().getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("usb", usb, "USB", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                        .setIsRemovable(true).build());
        return usb;
    }

    @Test
    public void mediaPlayerMode_menuSwitchesItsFourPages() throws Exception {
        File films = new File(storage(), "films");
        films.mkdir();
        MediaPlayerMode a = start(MediaPlayerMode.class);

        // 0: the video and picture playlist (media.db)
        assertTrue(page(a) instanceof MediaVideoPictureFragment);
        click(a.findViewById(R.id.bt_picture));
        pickFirstInDialog();
        ListView playlist = a.findViewById(R.id.list_select_item);
        assertEquals(1, playlist.getAdapter().getCount());
        assertEquals(Media.images[0].getPath(), ((MediaInfo) playlist.getAdapter().getItem(0)).getPath());

        // 1: the pictures to play
        menu(a, 1);
        assertTrue(page(a) instanceof MediaPictureFragment);
        click(a.findViewById(R.id.bt_play_picture));
        pickFirstInDialog();
        assertEquals(Collections.singleton(Media.images[0].getPath()),
                prefs().getStringSet("play_picture_select_picture", null));

        // 2: the video folder, browsed from the storage roots
        menu(a, 2);
        assertTrue(page(a) instanceof MediaVideoFragment);
        selectFirstEntryOfFirstRoot(a);
        assertEquals(films.getPath(), prefs().getString("play_video_directory_path", null));
        assertEquals("Directory:" + films.getPath(), ((TextView) a.findViewById(R.id.tv_directory)).getText().toString());

        // 3: the static page
        menu(a, 3);
        assertTrue(page(a) instanceof MediaVideoUpdateFragment);
    }

    @Test
    public void mediaPlayerMode_pictures_keepEarlierChoices_andVideoFolder_refusesAFile() throws Exception {
        File usb = storage();
        new File(usb, "notes.txt").createNewFile();
        prefs().edit().putStringSet("play_picture_select_picture", Collections.singleton(Media.images[1].getPath()))
                .putInt("media_play_select_item", 1).commit();
        MediaPlayerMode a = start(MediaPlayerMode.class);

        // the page restored from "media_play_select_item"; a new choice joins the saved one
        assertTrue(page(a) instanceof MediaPictureFragment);
        click(a.findViewById(R.id.bt_play_picture));
        pickFirstInDialog();
        assertEquals(2, prefs().getStringSet("play_picture_select_picture", null).size());

        // a plain file is no video folder: the tip, and nothing stored
        menu(a, 2);
        selectFirstEntryOfFirstRoot(a);
        assertEquals(a.getString(R.string.select_video_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().contains("play_video_directory_path"));
    }

    // --- the older receiver and services, started by their intents ---

    private static Intent to(Class<?> type, String action) {
        return new Intent(action).setClass(app(), type);
    }

    @Test
    public void restartSystemReceiver_explicitIntentOnly_rebootsAndRestoresItsSchedules() throws Exception {
        Stand.clearDevice();
        // the implicit broadcast is AlarmReceiver's alone: one reboot, not two
        app().sendBroadcast(new Intent("staros.intent.action.RESTART_SYSTEM"));
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList("reboot"), Stand.device());
        Intent explicit = to(RestartSystemReceiver.class, "staros.intent.action.RESTART_SYSTEM");
        assertEquals(1, app().getPackageManager().queryBroadcastReceivers(explicit, 0).size());
        new RestartSystemReceiver().onReceive(app(), explicit);
        assertEquals(Arrays.asList("reboot", "reboot"), Stand.device());

        // boot: the saved restart row is armed again, the power-on time goes to the board
        ShadowBuild.setModel("rk3288");
        prefs().edit().putStringSet("restartset", Collections.singleton("0")).putBoolean("restart_monday0", true)
                .putStringSet("scheduledOnset", Collections.singleton("1")).putBoolean("scheduledOn_friday1", true)
                .putInt("scheduledOn_hour1", 7).commit();
        new RestartSystemReceiver().onReceive(app(), to(RestartSystemReceiver.class, Intent.ACTION_BOOT_COMPLETED));
        assertEquals(1, shadowOf(app().getSystemService(AlarmManager.class)).getScheduledAlarms().size());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        byte[] frame = ((ByteArrayOutputStream) MyApplication.getInstance().getSerialPort().getOutputStream()).toByteArray();
        assertEquals(9, frame.length);
        assertEquals(1, frame[4]);
        long seconds = ((frame[5] & 0xFFL) << 16) | ((frame[6] & 0xFFL) << 8) | (frame[7] & 0xFFL);
        assertEquals((AlarmManagerUtil.getTime(7, 0, 5) - System.currentTimeMillis()) / 1000, seconds, 2);
    }

    @Test
    public void downloadService_downloadsTheApkFromTheServerAndReportsIt() throws Exception {
        File apk = new File(Stand.server(), "app_storage/older.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[5000]);
        Intent intent = to(DownloadService.class, "fenravio.intent.action.DOWNLOAD_APK")
                .putExtra("downloadUrl", System.getProperty("staros.base_ip") + "app_storage/older.apk")
                .putExtra("name", "StarOS");
        Robolectric.buildIntentService(DownloadService.class, intent).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();

        File saved = new File(app().getExternalCacheDir(), "staros_update.apk");
        assertEquals(5000, saved.length());
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.fenravio.intent.APK_UPDATE_PERCENT", last.getAction());
        assertEquals(100, last.getIntExtra("percent", 0));
        assertEquals(saved.getPath(), last.getStringExtra("filePath"));
    }

    /** From a server without Range support, a partial APK is written again from its start. */
    @Test
    public void downloadService_serverWithoutRanges_rewritesAPartialApk() throws Exception {
        byte[] apk = new byte[5000];
        Arrays.fill(apk, (byte) 7);
        File saved = new File(app().getExternalCacheDir(), "staros_update.apk");
        Files.write(saved.toPath(), Arrays.copyOf(apk, 2000));
        Intent intent = to(DownloadService.class, "fenravio.intent.action.DOWNLOAD_APK")
                .putExtra("downloadUrl", Stand.rangelessServer(apk, new AtomicInteger())).putExtra("name", "StarOS");
        Robolectric.buildIntentService(DownloadService.class, intent).create().startCommand(0, 1);
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
    }

    /** The firmware answer's first element is read whole, lists inside it included. */
    @Test
    public void fragmentData_onlineData_keepsTheListsOfTheAnswer() throws Exception {
        File answer = new File(Stand.server(), "ota/latest.json");
        answer.getParentFile().mkdirs();
        Files.write(answer.toPath(), "[{\"lastVersion\":\"16\",\"data\":[{\"lastVersion\":\"16\"},{\"lastVersion\":\"15\"}]}]".getBytes());
        CompletableFuture<OverAirData> got = new CompletableFuture<>();
        new FragmentData().getOnlineData(System.getProperty("staros.base_ip") + "ota/latest.json", new FragmentData.UpdateData() {
            @Override public void success(List<OverAirData.DataBean> list) { }
            @Override public void apkInfo(OverAirData data) { }
            @Override public void romInfo(OverAirData data) { got.complete(data); }
            @Override public void noUpdate() { got.complete(null); }
        });
        assertEquals("15", got.get(10, TimeUnit.SECONDS).getData().get(1).getLastVersion());
    }

    /** The corner left through its back button is not added again on a rotation; a restart without intent adds none. */
    @Test
    public void floatService_noCornerAfterExitOrOnARestartWithoutIntent() {
        FloatService service = Robolectric.buildService(FloatService.class,
                new Intent(app(), FloatService.class).putExtra("activity", "A")).create().startCommand(0, 1).get();
        ShadowWindowManagerImpl wm = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
        wm.getViews().get(0).findViewById(R.id.iv_back).performClick();
        service.onConfigurationChanged(app().getResources().getConfiguration());
        assertTrue(wm.getViews().isEmpty());
        Robolectric.buildService(FloatService.class).create().get().onStartCommand(null, 0, 1);
        assertTrue(wm.getViews().isEmpty());
    }

    @Test
    public void floatService_nineQuickTouchesAndThePasswordLeadToMainActivity() {
        Robolectric.buildService(FloatService.class,
                new Intent(app(), FloatService.class).putExtra("activity", "M"))
                .create().startCommand(0, 1);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE))).getViews();
        View corner = views.get(views.size() - 1).findViewById(R.id.float_view);
        for (int i = 0; i < 9; i++) {
            corner.dispatchTouchEvent(MotionEvent.obtain(0, 0, i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 5, 5, 0));
        }
        AlertDialog pin = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) pin.findViewById(R.id.floatpopu_editpwd)).setText("0000");
        pin.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        assertEquals("off", sent.get(sent.size() - 1).getAction());
    }
}
