/*
 * Robolectric tests that drive the older login screen, settings fragments, media player pages,
 * list adapters, restart receiver and services through their real views and intents, then check
 * what each one leaves behind. Most checks read one private SharedPreferences file, the alarms
 * scheduled in the shadow AlarmManager, the latest dialog, popup or toast, and the bytes written
 * to the application's serial port output. Media files come from the nested content provider,
 * whose static arrays each test fills through storage(). Before each test the Stand helper resets
 * the application and the arrays are emptied; after each test every activity opened through Stand
 * is closed, so tests do not depend on their order.
 */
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.ralnefen.staros.activity.LoginActivity;
import com.ralnefen.staros.activity.MainActivity;
import com.ralnefen.staros.adapter.AppModeAdapter;
import com.ralnefen.staros.adapter.AutoRestartAdapter;
import com.ralnefen.staros.adapter.ModeAdapter;
import com.ralnefen.staros.adapter.MultipleAppsModeAdapter;
import com.ralnefen.staros.adapter.UpdateAppAdapter;
import com.ralnefen.staros.application.MyApplication;
import com.ralnefen.staros.bean.AppInfo;
import com.ralnefen.staros.bean.FragmentData;
import com.ralnefen.staros.bean.InstallFileInfo;
import com.ralnefen.staros.bean.MediaInfo;
import com.ralnefen.staros.bean.OverAirData;
import com.ralnefen.staros.bean.WeekContent;
import com.ralnefen.staros.db.MediaDAOImpl;
import com.ralnefen.staros.customview.MediaPlayerMode;
import com.ralnefen.staros.fragment.MediaPictureFragment;
import com.ralnefen.staros.fragment.MediaVideoFragment;
import com.ralnefen.staros.fragment.MediaVideoPictureFragment;
import com.ralnefen.staros.fragment.MediaVideoUpdateFragment;
import com.ralnefen.staros.fragment.SecuritySettingsFragment;
import com.ralnefen.staros.fragment.SuperUserFragment;
import com.ralnefen.staros.receiver.RestartSystemReceiver;
import com.ralnefen.staros.services.DownloadService;
import com.ralnefen.staros.services.FloatService;
import com.ralnefen.staros.utils.AlarmManagerUtil;
import com.ralnefen.staros.utils.SharedPreferencesUtil;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older generation: LoginActivity (O1) and customview/MediaPlayerMode with its pages (O2). */
@RunWith(RobolectricTestRunner.class)
public class OlderGenerationTest {
    /**
     * Gives each test a fresh folder for the picture, video and storage-volume files made in
     * storage(), deleted when the test ends.
     */
    @Rule
    public final TemporaryFolder tmp = new TemporaryFolder();

    /** MediaStore stand-in for the test: the pictures and videos the test made. */
    public static class Media extends ContentProvider {
        /**
         * Static so that the provider instance Robolectric creates and the test body share the
         * same files; cleanStatics() empties both before each test, and an empty array yields a
         * cursor with no rows.
         */
        static File[] images = {}, videos = {};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor carries only the file path and display name columns; the projection,
            // selection and sort arguments are ignored, so every query returns every file of its
            // kind.
            MatrixCursor c = new MatrixCursor(new String[]{"_data", "_display_name"});
            // Chooses the list by the URI path: any path containing "images" gets the pictures,
            // and every other path, the video one included, gets the videos.
            for (File f : uri.getPath().contains("images") ? images : videos) {
                c.addRow(new Object[]{f.getPath(), f.getName()});
            }
            return c;
        }

        /**
         * The remaining operations do nothing, because the code under test only reads media lists
         * from this provider.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void cleanStatics() {
        Stand.resetApp();
        // One chained assignment makes both fields point to the same empty array, which is
        // harmless because they are only ever replaced, never written into.
        Media.images = Media.videos = new File[0];
    }

    @After
    public void destroyActivities() {
        Stand.closeAll();
    }

    private <T extends Activity> T start(Class<T> type) {
        // setup() runs the activity through create, start and resume before it is returned;
        // handing the controller to Stand lets destroyActivities() close it after the test.
        return Stand.opened(Robolectric.buildActivity(type).setup()).get();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences prefs() {
        // The same preferences file the app writes, so each assertion reads exactly what the code
        // under test stored.
        return app().getSharedPreferences("staros_settings", Context.MODE_PRIVATE);
    }

    private static void click(View v) {
        v.performClick();
        // Runs the work the click posted to the main looper, such as dialogs, popups and
        // preference writes, before the test looks at the result.
        ShadowLooper.idleMainLooper();
    }

    // --- O1: LoginActivity ---

    private LoginActivity login(String account, String password) {
        // Fills the account and password fields of a freshly started LoginActivity and presses the
        // login button; each call starts a new activity, so a second call does not reuse the first
        // screen.
        LoginActivity a = start(LoginActivity.class);
        EditText acc = a.findViewById(R.id.staros_account);
        acc.requestFocus();
        // Sets the activity's current focus as well as the view's focus, since the shadow tracks
        // the activity's focus apart from requestFocus().
        shadowOf(a).setCurrentFocus(acc); // Robolectric keeps the activity's focus apart
        acc.setText(account);
        ((EditText) a.findViewById(R.id.staros_password)).setText(password);
        click(a.findViewById(R.id.staros_login));
        return a;
    }

    @Test
    public void login_rightAccount_orientationPopup_thenMainActivity() {
        // The account is typed as "Admin" but expected back as "admin", so the check also covers
        // the login lowercasing the account before storing it.
        LoginActivity a = login("Admin", "0000");

        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // A successful login marks login_status as 1; the next test relies on that value blocking
        // a second login.
        assertEquals(1, prefs().getInt("login_status", 0));
        assertEquals("admin", prefs().getString("login_account", null));
        // Only the popup's OK button starts MainActivity and finishes the login screen; the popup
        // alone does not navigate.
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
        // On a refused login, neither the orientation popup nor any activity start may follow the
        // error dialog.
        assertNull(shadowOf(app()).getLatestPopupWindow());
        assertNull(shadowOf(a).getNextStartedActivity());

        // the login is made once: after it, the right entry is refused too
        prefs().edit().putInt("login_status", 1).commit();
        login("admin", "0000");
        assertEquals(a.getString(R.string.login_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(app()).getLatestPopupWindow());
    }

    private <F extends android.app.Fragment> View host(F fragment) {
        // commitNow() attaches the fragment synchronously, so getView() below already returns its
        // inflated layout instead of null.
        start(Activity.class).getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    /** Users made in SuperUserFragment log in with their own password, also when two share one. */
    @Test
    public void superUser_newUsers_logInWithTheirPasswords_keptUnreadable() {
        // Both users get the same password so the test covers two stored users sharing one
        // password without either entry overwriting the other.
        for (String name : new String[]{"bob", "eve"}) {
            View v = host(new SuperUserFragment());
            ((EditText) v.findViewById(R.id.edit_user_name)).setText(name);
            ((EditText) v.findViewById(R.id.edit_user_passwd)).setText("1234");
            ((EditText) v.findViewById(R.id.confirm_user_passwd)).setText("1234");
            ((Switch) v.findViewById(R.id.sw_mode)).setChecked(true);
            click(v.findViewById(R.id.bt_create));
            // Creating a user asks for confirmation; the positive button of that dialog is what
            // saves the user.
            click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        }
        // Scans the text of every stored preference value: the plain password must not appear
        // anywhere, so it is kept in an unreadable form.
        assertFalse(prefs().getAll().toString().contains("1234"));

        // Logging in as "Bob" with a capital letter still matches the user created as "bob", and
        // the stored account comes back lowercased.
        login("Bob", "1234");
        assertTrue(shadowOf(app()).getLatestPopupWindow().isShowing());
        assertEquals("bob", prefs().getString("login_account", null));
    }

    /** SecuritySettingsFragment: each new name and password replaces the user's last one; the box is saved. */
    @Test
    public void securitySettings_newLoginReplacesTheLast_statusBoxSaved() {
        // SecuritySettingsFragment changes the login of the account already stored here, so the
        // test names that user first.
        prefs().edit().putString("login_account", "bob").commit();
        View v = host(new SecuritySettingsFragment());
        // Two entries are applied in turn; the first, "carl" with password "status", is expected
        // to be replaced by the second.
        for (String[] entry : new String[][]{{"carl", "status"}, {"dave", "5555"}}) {
            ((EditText) v.findViewById(R.id.edit_name)).setText(entry[0]);
            ((EditText) v.findViewById(R.id.edit_login_passwd)).setText(entry[1]);
            click(v.findViewById(R.id.bt_login_apply));
        }
        // Toggles the checkbox once, which the test expects to save true under the "status" key.
        click(v.findViewById(R.id.checkbox_switch));
        assertTrue(prefs().getBoolean("status", false));

        // The replaced login fails, so no popup appears, while the last one applied
        // ("dave"/"5555") succeeds.
        login("carl", "status");
        assertNull(shadowOf(app()).getLatestPopupWindow());
        login("dave", "5555");
        assertTrue(shadowOf(app()).getLatestPopupWindow().isShowing());
    }

    // --- O2: MediaPlayerMode ---

    private static void menu(MediaPlayerMode a, int row) {
        // Clicks a row of the side menu the way a user would; the row index also serves as the
        // position and id passed to the click listener.
        ListView list = a.findViewById(R.id.list_media_menu);
        list.performItemClick(list.getChildAt(row), row, row);
        ShadowLooper.idleMainLooper();
    }

    private static android.app.Fragment page(MediaPlayerMode a) {
        // The fragment currently hosted in the media_player container, used to check which page
        // the menu switched to.
        return a.getFragmentManager().findFragmentById(R.id.media_player);
    }

    /** Checks row 0 of the media dialog that is showing, then presses its OK. */
    private static void pickFirstInDialog() {
        // Assumes a media selection dialog was just opened and that its list has at least one row.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = d.findViewById(R.id.listview_media_content);
        click(list.getChildAt(0).findViewById(R.id.checkbox_html));
        click(d.findViewById(R.id.bt_media_ok));
    }

    /** The video folder page: Browse, open the first storage root, check its first entry, Select. */
    private static void selectFirstEntryOfFirstRoot(MediaPlayerMode a) {
        // Browse shows the storage roots; clicking root 0 lists its entries, checking row 0 and
        // pressing Select stores that entry if it is a folder.
        click(a.findViewById(R.id.bt_browse));
        ListView roots = a.findViewById(R.id.list_video_title);
        roots.performItemClick(roots.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        click(((ListView) a.findViewById(R.id.list_video_content)).getChildAt(0).findViewById(R.id.checkbox_html));
        click(a.findViewById(R.id.bt_select_video));
    }

    private File storage() throws Exception {
        // The media pages only list files when external storage reports as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers the nested provider under the "media" authority so the app's media queries
        // reach the files set just below.
        Robolectric.setupContentProvider(Media.class, "media");
        Media.images = new File[]{tmp.newFile("beach.jpg"), tmp.newFile("lake.jpg")};
        Media.videos = new File[]{tmp.newFile("clip.mp4")};
        File usb = tmp.newFolder("usb");
        // Adds one removable, mounted volume backed by the temporary "usb" folder; it becomes the
        // storage root that selectFirstEntryOfFirstRoot() opens.
        shadowOf(app().getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("usb", usb, "USB", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                        .setIsRemovable(true).build());
        return usb;
    }

    @Test
    public void mediaPlayerMode_menuSwitchesItsFourPages() throws Exception {
        // The "films" folder is the only entry on the volume, so it is row 0 when the video page
        // lists the first root.
        File films = new File(storage(), "films");
        films.mkdir();
        // With no saved page index the activity opens on page 0.
        MediaPlayerMode a = start(MediaPlayerMode.class);

        // 0: the video and picture playlist (media.db)
        assertTrue(page(a) instanceof MediaVideoPictureFragment);
        click(a.findViewById(R.id.bt_picture));
        // Picks the first picture, beach.jpg, which is then expected as the single playlist entry.
        pickFirstInDialog();
        ListView playlist = a.findViewById(R.id.list_select_item);
        assertEquals(1, playlist.getAdapter().getCount());
        assertEquals(Media.images[0].getPath(), ((MediaInfo) playlist.getAdapter().getItem(0)).getPath());

        // 1: the pictures to play
        menu(a, 1);
        assertTrue(page(a) instanceof MediaPictureFragment);
        click(a.findViewById(R.id.bt_play_picture));
        pickFirstInDialog();
        // Page 1 stores the chosen picture paths as a string set under its own key instead of in
        // the playlist.
        assertEquals(Collections.singleton(Media.images[0].getPath()),
                prefs().getStringSet("play_picture_select_picture", null));

        // 2: the video folder, browsed from the storage roots
        menu(a, 2);
        assertTrue(page(a) instanceof MediaVideoFragment);
        selectFirstEntryOfFirstRoot(a);
        // Selecting a folder stores its path and shows it behind the "Directory:" prefix on the
        // page.
        assertEquals(films.getPath(), prefs().getString("play_video_directory_path", null));
        assertEquals("Directory:" + films.getPath(), ((TextView) a.findViewById(R.id.tv_directory)).getText().toString());

        // 3: the static page
        menu(a, 3);
        // Page 3 is only checked for its type; it has no actions in this test.
        assertTrue(page(a) instanceof MediaVideoUpdateFragment);
    }

    @Test
    public void mediaPlayerMode_addDialog_rowShowsItsOwnEntry_andUncheckingRemovesIt() throws Exception {
        storage();
        MediaPlayerMode a = start(MediaPlayerMode.class);
        click(a.findViewById(R.id.bt_picture));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = d.findViewById(R.id.listview_media_content);
        // Calls getView directly instead of relying on ListView layout, so the test can pass a
        // view back in as convertView and reproduce recycling.
        View row = list.getAdapter().getView(0, null, list);
        click(row.findViewById(R.id.checkbox_html));

        // the row's view, reused for the second picture, shows that picture unchecked
        list.getAdapter().getView(1, row, list);
        CheckBox box = row.findViewById(R.id.checkbox_html);
        assertFalse(box.isChecked());
        click(box);
        // Binding position 0 back into the same view shows its checked state again, so the adapter
        // keeps the state per entry, not per view.
        list.getAdapter().getView(0, row, list);
        assertTrue(box.isChecked());
        click(box);
        // Unchecking a row removes its picture from the media database at once, not only from the
        // dialog.
        assertFalse(new MediaDAOImpl(a).isExist(Media.images[0].getPath()));

        // added again: the two entries keep apart ids
        click(box);
        click(d.findViewById(R.id.bt_media_ok));
        ListView playlist = a.findViewById(R.id.list_select_item);
        assertEquals(2, playlist.getAdapter().getCount());
        assertNotEquals(((MediaInfo) playlist.getAdapter().getItem(0)).getId(),
                ((MediaInfo) playlist.getAdapter().getItem(1)).getId());
    }

    @Test
    public void mediaPlayerMode_pictures_keepEarlierChoices_andVideoFolder_refusesAFile() throws Exception {
        File usb = storage();
        // A plain file added next to nothing else becomes row 0 of the volume listing, so the
        // selection below picks a file, not a folder.
        new File(usb, "notes.txt").createNewFile();
        // Saves picture 1 as an earlier choice and page 1 as the open page, so the activity starts
        // on the picture page with that choice in place.
        prefs().edit().putStringSet("play_picture_select_picture", Collections.singleton(Media.images[1].getPath()))
                .putInt("media_play_select_item", 1).commit();
        MediaPlayerMode a = start(MediaPlayerMode.class);

        // the page restored from "media_play_select_item"; a new choice joins the saved one
        assertTrue(page(a) instanceof MediaPictureFragment);
        click(a.findViewById(R.id.bt_play_picture));
        pickFirstInDialog();
        // Choosing picture 0 adds to the saved set instead of replacing it: one saved plus one new
        // makes two.
        assertEquals(2, prefs().getStringSet("play_picture_select_picture", null).size());

        // a plain file is no video folder: the tip, and nothing stored
        menu(a, 2);
        selectFirstEntryOfFirstRoot(a);
        // Selecting a file only shows the video folder tip and stores no path.
        assertEquals(a.getString(R.string.select_video_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().contains("play_video_directory_path"));
    }

    // --- the older adapters, their holders made and bound as a list recycles them ---

    private Activity host() {
        // Same as start(Activity.class): a plain activity that only provides a context and window
        // for the adapters.
        return Stand.opened(Robolectric.buildActivity(Activity.class).setup()).get();
    }

    @SuppressWarnings("unchecked")
    private static RecyclerView.ViewHolder holder(RecyclerView.Adapter adapter, Activity a) {
        // Gives the adapter a real parent with a layout manager, because onCreateViewHolder
        // inflates the row against it.
        RecyclerView list = new RecyclerView(a);
        list.setLayoutManager(new LinearLayoutManager(a));
        // Every adapter here is asked for view type 0; binding the same holder to several
        // positions in turn mimics how a list recycles it while scrolling.
        return adapter.onCreateViewHolder(list, 0);
    }

    @SuppressWarnings("unchecked")
    private static void bind(RecyclerView.Adapter adapter, RecyclerView.ViewHolder h, int position) {
        adapter.onBindViewHolder(h, position);
    }

    private static int selected(RecyclerView.ViewHolder h) {
        // VISIBLE marks the chosen row and GONE an unchosen one in the app and update lists.
        return h.itemView.findViewById(R.id.select_layout).getVisibility();
    }

    private static int alarms() {
        // Counts the alarms the shadow AlarmManager has pending; switching a row on adds one and
        // cancelling removes it.
        return shadowOf(app().getSystemService(AlarmManager.class)).getScheduledAlarms().size();
    }

    /**
     * Index 0 is unused so that the 1..7 weekday numbers from dayFromToday() index the day names
     * directly.
     */
    private static final String[] DAYS = {"", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"};

    /** The weekday (1 Monday .. 7 Sunday) that comes the given number of days from today. */
    private static int dayFromToday(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        // Calendar counts Sunday as 1 through Saturday as 7; (d + 5) % 7 + 1 moves that to Monday
        // 1 through Sunday 7, e.g. Monday 2 gives 7 % 7 + 1 = 1 and Sunday 1 gives 6 % 7 + 1 = 7.
        return (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
    }

    /** The seconds of the last power-on frame written to the board. */
    private static long powerOnSent() throws Exception {
        // Reads everything written to the serial port so far and looks only at the last 9-byte
        // frame.
        byte[] out = ((ByteArrayOutputStream) MyApplication.getInstance().getSerialPort().getOutputStream()).toByteArray();
        int f = out.length - 9;
        // Bytes 5 to 7 of that frame form a big-endian 24-bit number, e.g. 0x00, 0x0E, 0x10 gives
        // 3600 seconds.
        return ((out[f + 5] & 0xFFL) << 16) | ((out[f + 6] & 0xFFL) << 8) | (out[f + 7] & 0xFFL);
    }

    private static void switchRow(RecyclerView.ViewHolder h) {
        // Clicking the row's switch turns the row on or off, which arms or cancels its alarm.
        click(h.itemView.findViewById(R.id.switch_box));
    }

    @Test
    public void autoRestart_recycledRowShowsItsOwnDays_andLeavesTheOtherRowOn() {
        Activity a = host();
        // Row 0 is on Monday and row 1 on Tuesday, both under the "restart" prefix the adapter is
        // given.
        prefs().edit().putBoolean("restart_monday0", true).putBoolean("restart_tuesday1", true).commit();
        RecyclerView.Adapter adapter = new AutoRestartAdapter(a, new FragmentData().getWeekDay(), "restart");
        RecyclerView.ViewHolder h = holder(adapter, a);
        bind(adapter, h, 0);
        switchRow(h);
        // Switching row 0 on schedules exactly one alarm.
        assertEquals(1, alarms());

        // Rebinding the holder to row 1 must not switch row 0 off: its flag stays true and its
        // alarm stays pending.
        bind(adapter, h, 1);
        assertTrue(prefs().getBoolean("restart0", false));
        assertEquals(1, alarms());
        CheckBox monday = h.itemView.findViewById(R.id.ck_monday);
        // The recycled view shows row 1's days (Tuesday checked, Monday clear), and Monday stays
        // clickable for editing.
        assertFalse(monday.isChecked());
        assertTrue(((CheckBox) h.itemView.findViewById(R.id.ck_tuesday)).isChecked());
        assertTrue(monday.isClickable());
    }

    @Test
    public void autoRestart_rowsKeepApartAlarms_earlierRowsStay_andASwipedRowIsCancelled() {
        Activity a = host();
        // "2" stands for a row switched on earlier; rows 0 and 1 are given a day each so switching
        // them on can schedule alarms.
        prefs().edit().putStringSet("restartset", Collections.singleton("2"))
                .putBoolean("restart_tuesday0", true).putBoolean("restart_monday1", true).commit();
        AutoRestartAdapter adapter = new AutoRestartAdapter(a, new FragmentData().getWeekDay(), "restart");
        RecyclerView.ViewHolder row0 = holder(adapter, a), row1 = holder(adapter, a);
        bind(adapter, row0, 0);
        bind(adapter, row1, 1);
        switchRow(row0);
        switchRow(row1);
        assertEquals(2, alarms());
        // Each row switched on adds its index to the set, and the earlier "2" is kept.
        assertEquals(new HashSet<>(Arrays.asList("0", "1", "2")), prefs().getStringSet("restartset", null));

        // Swiping row 1 away cancels its alarm and drops "1" from the set while row 0 and the
        // earlier "2" remain.
        adapter.onItemDissmiss(1);
        assertEquals(1, alarms());
        assertEquals(new HashSet<>(Arrays.asList("0", "2")), prefs().getStringSet("restartset", null));
    }

    @Test
    public void scheduledOn_theBoardGetsTheEarliestTimeOfTheRowsStillOn() throws Exception {
        // Sets the shadow Build model to the value the power-on code checks before writing frames
        // to the board.
        ShadowBuild.setModel("rk3288");
        Activity a = host();
        SharedPreferences.Editor e = prefs().edit();
        for (int row = 0; row < 3; row++) {
            // Row r is on for the weekday r + 1 days from today at 8:00, so row 0 has the earliest
            // time and row 2 the latest.
            e.putBoolean("scheduledOn_" + DAYS[dayFromToday(row + 1)] + row, true).putInt("scheduledOn_hour" + row, 8);
        }
        e.commit();
        List<WeekContent> rows = new FragmentData().getWeekDay();
        // Appends the first entry again so the adapter has one more row to bind.
        rows.add(rows.get(0));
        RecyclerView.Adapter adapter = new AutoRestartAdapter(a, rows, "scheduledOn");
        RecyclerView.ViewHolder[] h = new RecyclerView.ViewHolder[3];
        for (int row = 0; row < 3; row++) {
            h[row] = holder(adapter, a);
            bind(adapter, h[row], row);
            // Each row gets its own holder, so switching one row does not rebind another.
            switchRow(h[row]);
        }
        // row 2 off: rows 0 and 1 stay, and row 0 comes first
        switchRow(h[2]);
        // Runs the main looper ahead by five seconds so the delayed write to the board has
        // happened before the frame is read.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        long row0 = AlarmManagerUtil.getTime(8, 0, dayFromToday(1)), row2 = AlarmManagerUtil.getTime(8, 0, dayFromToday(3));
        // The frame must hold the seconds from now until row 0's time, within a two-second
        // tolerance, since row 0 is the earliest row still on.
        assertEquals((row0 - System.currentTimeMillis()) / 1000, powerOnSent(), 2);

        // every row off, then row 2 on again: only its time is left
        switchRow(h[1]);
        switchRow(h[0]);
        // Switching rows 1 and 0 off and then row 2 on again leaves row 2 as the only row on.
        switchRow(h[2]);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals((row2 - System.currentTimeMillis()) / 1000, powerOnSent(), 2);
    }

    @Test
    public void appLists_markOnlyTheChosenRow_whenHoldersAreRecycled() {
        Activity a = host();
        // "a" is the package of the first app, so row 0 starts out marked as chosen.
        prefs().edit().putString("open_app_package_name", "a").commit();
        RecyclerView.Adapter apps = new AppModeAdapter(Arrays.asList(new AppInfo("A", null, "a", "1", false),
                new AppInfo("B", null, "b", "1", false), new AppInfo("C", null, "c", "1", false)), "app");
        RecyclerView.ViewHolder h = holder(apps, a);
        bind(apps, h, 0);
        assertEquals(View.VISIBLE, selected(h));
        bind(apps, h, 2);
        // The same holder rebound to row 2 must drop the mark it showed for row 0.
        assertEquals(View.GONE, selected(h));
        bind(apps, h, 1);
        ((AppModeAdapter) apps).refreshSelection(1);
        assertEquals(View.VISIBLE, selected(h));
        assertEquals("b", prefs().getString("open_app_package_name", null));

        // the update list: the row tapped after its holder showed another row, then scrolled on
        List<InstallFileInfo> files = Arrays.asList(new InstallFileInfo(), new InstallFileInfo(), new InstallFileInfo());
        // The click listener does nothing; only the selection mark is checked.
        UpdateAppAdapter updates = new UpdateAppAdapter(files, (view, position) -> { });
        h = holder(updates, a);
        bind(updates, h, 2);
        // The holder shows row 2 first and then row 0, which is then chosen; scrolling it on to
        // row 1 must clear the mark.
        bind(updates, h, 0);
        updates.refreshSelection(0);
        assertEquals(View.VISIBLE, selected(h));
        bind(updates, h, 1);
        assertEquals(View.GONE, selected(h));
    }

    @Test
    public void multipleApps_firstScreenKeepsTheSavedAppsBelowIt() {
        Activity a = host();
        SharedPreferencesUtil.getStarosInstance(a); // made by the mode cards before this list opens
        // "D" is the fourth app, not shown by the holder bound below, so binding rows 0 and 1 must
        // leave it in the saved set.
        prefs().edit().putStringSet("app_launcher_package", Collections.singleton("D")).commit();
        RecyclerView.Adapter adapter = new MultipleAppsModeAdapter(Arrays.asList(new AppInfo("A", null, "a", "1", false),
                new AppInfo("B", null, "b", "1", false), new AppInfo("C", null, "c", "1", false),
                new AppInfo("D", null, "d", "1", false)));
        RecyclerView.ViewHolder h = holder(adapter, a);
        bind(adapter, h, 0);
        bind(adapter, h, 1);
        assertEquals(Collections.singleton("D"), prefs().getStringSet("app_launcher_package", null));
    }

    @Test
    public void modeCards_noModeIsKeptAsTheChoice() {
        Activity a = host();
        // Mode 2 starts as the saved choice; the test expects -1 after card 5 is selected and
        // rebound.
        prefs().edit().putInt("select_mode_item", 2).commit();
        RecyclerView.Adapter adapter = new ModeAdapter(new FragmentData().getModeData(), a.getWindow());
        RecyclerView.ViewHolder h = holder(adapter, a);
        bind(adapter, h, 5);
        click(h.itemView.findViewById(R.id.ck_select));
        bind(adapter, h, 5);
        assertEquals(-1, prefs().getInt("select_mode_item", 0));
    }

    // --- the older receiver and services, started by their intents ---

    private static Intent to(Class<?> type, String action) {
        // An explicit intent to one component, so the action alone does not decide which receiver
        // or service gets it.
        return new Intent(action).setClass(app(), type);
    }

    @Test
    public void restartSystemReceiver_explicitIntentOnly_rebootsAndRestoresItsSchedules() throws Exception {
        // Empties Stand's record of device actions so the lists below count only this test's
        // reboots.
        Stand.clearDevice();
        // the implicit broadcast is AlarmReceiver's alone: one reboot, not two
        app().sendBroadcast(new Intent("staros.intent.action.RESTART_SYSTEM"));
        ShadowLooper.idleMainLooper();
        // The implicit broadcast must produce a single "reboot" entry, so RestartSystemReceiver
        // does not also answer it.
        assertEquals(Collections.singletonList("reboot"), Stand.device());
        Intent explicit = to(RestartSystemReceiver.class, "staros.intent.action.RESTART_SYSTEM");
        // The explicit intent resolves to exactly one receiver in the manifest.
        assertEquals(1, app().getPackageManager().queryBroadcastReceivers(explicit, 0).size());
        // Calling onReceive directly with the explicit intent adds the second reboot.
        new RestartSystemReceiver().onReceive(app(), explicit);
        assertEquals(Arrays.asList("reboot", "reboot"), Stand.device());

        // boot: the saved restart row is armed again, the power-on time goes to the board
        ShadowBuild.setModel("rk3288");
        // Restart row 0 is saved on Monday and power-on row 1 on Friday at 7:00, as the boot
        // handler will find them.
        prefs().edit().putStringSet("restartset", Collections.singleton("0")).putBoolean("restart_monday0", true)
                .putStringSet("scheduledOnset", Collections.singleton("1")).putBoolean("scheduledOn_friday1", true)
                .putInt("scheduledOn_hour1", 7).commit();
        new RestartSystemReceiver().onReceive(app(), to(RestartSystemReceiver.class, Intent.ACTION_BOOT_COMPLETED));
        // Only the restart row becomes an alarm; the power-on row goes to the board instead.
        assertEquals(1, shadowOf(app().getSystemService(AlarmManager.class)).getScheduledAlarms().size());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        byte[] frame = ((ByteArrayOutputStream) MyApplication.getInstance().getSerialPort().getOutputStream()).toByteArray();
        // The whole output is a single 9-byte frame, so exactly one frame was written after boot.
        assertEquals(9, frame.length);
        assertEquals(1, frame[4]);
        long seconds = ((frame[5] & 0xFFL) << 16) | ((frame[6] & 0xFFL) << 8) | (frame[7] & 0xFFL);
        // getTime(7, 0, 5) is Friday 7:00, the saved power-on row; the frame holds the seconds
        // until then, within two seconds.
        assertEquals((AlarmManagerUtil.getTime(7, 0, 5) - System.currentTimeMillis()) / 1000, seconds, 2);
    }

    @Test
    public void downloadService_downloadsTheApkFromTheServerAndReportsIt() throws Exception {
        // Places the APK under Stand's server folder so the URL built below, from the base address
        // system property, serves it.
        File apk = new File(Stand.server(), "app_storage/older.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[5000]);
        Intent intent = to(DownloadService.class, "fenravio.intent.action.DOWNLOAD_APK")
                .putExtra("downloadUrl", System.getProperty("staros.base_ip") + "app_storage/older.apk")
                .putExtra("name", "StarOS");
        // startCommand delivers the intent to the service; the download is expected to be finished
        // once it returns and the looper has run.
        Robolectric.buildIntentService(DownloadService.class, intent).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();

        File saved = new File(app().getExternalCacheDir(), "staros_update.apk");
        // The file is saved under a fixed name in the external cache folder, and all 5000 bytes
        // must arrive.
        assertEquals(5000, saved.length());
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        // The last progress broadcast reports 100 percent and carries the saved file's path.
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
        // Leaves the first 2000 bytes of the same APK in place, as a download cut short would.
        Files.write(saved.toPath(), Arrays.copyOf(apk, 2000));
        Intent intent = to(DownloadService.class, "fenravio.intent.action.DOWNLOAD_APK")
                .putExtra("downloadUrl", Stand.rangelessServer(apk, new AtomicInteger())).putExtra("name", "StarOS");
        Robolectric.buildIntentService(DownloadService.class, intent).create().startCommand(0, 1);
        // The server ignores Range, so the whole file comes back; the result must equal the 5000
        // bytes, not the 2000 saved followed by 5000 more.
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
    }

    /** The firmware answer's first element is read whole, lists inside it included. */
    @Test
    public void fragmentData_onlineData_keepsTheListsOfTheAnswer() throws Exception {
        File answer = new File(Stand.server(), "ota/latest.json");
        answer.getParentFile().mkdirs();
        // The answer is a JSON array whose first element holds a nested "data" list of two
        // entries.
        Files.write(answer.toPath(), "[{\"lastVersion\":\"16\",\"data\":[{\"lastVersion\":\"16\"},{\"lastVersion\":\"15\"}]}]".getBytes());
        CompletableFuture<OverAirData> got = new CompletableFuture<>();
        // The result comes through callbacks, so a future collects it; only romInfo and noUpdate
        // complete it.
        new FragmentData().getOnlineData(System.getProperty("staros.base_ip") + "ota/latest.json", new FragmentData.UpdateData() {
            @Override public void success(List<OverAirData.DataBean> list) { }
            @Override public void apkInfo(OverAirData data) { }
            @Override public void romInfo(OverAirData data) { got.complete(data); }
            @Override public void noUpdate() { got.complete(null); }
        });
        // Waits up to ten seconds; a noUpdate answer completes with null and makes the check fail,
        // while a result whose nested list was lost would fail to reach index 1.
        assertEquals("15", got.get(10, TimeUnit.SECONDS).getData().get(1).getLastVersion());
    }

    /** The corner left through its back button is not added again on a rotation; a restart without intent adds none. */
    @Test
    public void floatService_noCornerAfterExitOrOnARestartWithoutIntent() {
        FloatService service = Robolectric.buildService(FloatService.class,
                new Intent(app(), FloatService.class).putExtra("activity", "A")).create().startCommand(0, 1).get();
        ShadowWindowManagerImpl wm = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
        // The back button on the added corner removes it.
        wm.getViews().get(0).findViewById(R.id.iv_back).performClick();
        // A configuration change, such as a rotation, must not add the corner back after the user
        // left it.
        service.onConfigurationChanged(app().getResources().getConfiguration());
        assertTrue(wm.getViews().isEmpty());
        // A restart with a null intent, as the system may deliver after killing the service, must
        // not add a corner either.
        Robolectric.buildService(FloatService.class).create().get().onStartCommand(null, 0, 1);
        assertTrue(wm.getViews().isEmpty());
    }

    @Test
    public void floatService_nineQuickTouchesAndThePasswordLeadToMainActivity() {
        Robolectric.buildService(FloatService.class,
                new Intent(app(), FloatService.class).putExtra("activity", "M"))
                .create().startCommand(0, 1);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE))).getViews();
        // The last view added to the window manager is the one holding the corner the touches go
        // to.
        View corner = views.get(views.size() - 1).findViewById(R.id.float_view);
        for (int i = 0; i < 9; i++) {
            // Nine alternating events, five downs and four ups, all with time 0 so they count as
            // quick touches at one point.
            corner.dispatchTouchEvent(MotionEvent.obtain(0, 0, i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 5, 5, 0));
        }
        AlertDialog pin = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) pin.findViewById(R.id.floatpopu_editpwd)).setText("0000");
        pin.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        // Besides starting MainActivity, accepting the password sends a broadcast whose action is
        // "off" as its last one.
        assertEquals("off", sent.get(sent.size() - 1).getAction());
    }
}
