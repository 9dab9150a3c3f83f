/*
 * Robolectric tests that drive the five kiosk modes from end to end. They select a tile and adjust
 * its settings page in MainActivity's ModesFragment, press Launch, then work the mode's screen:
 * the browser, the full-screen browser, the media and picture players, app mode with
 * FloatService's hot corner, and the multi-app launcher. Each mode is left through the PIN dialog.
 * The helpers at the top build device state (storage volumes, a media index behind the "media"
 * authority, installed apps) and move the virtual clock with later(). Tests share preferences, the
 * media DB and the window manager's overlay list, so @Before resets them and @After closes every
 * activity and service a test opened.
 */
package com.ralnefen.staros;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.dragswipe.DragAndSwipeCallback;
import com.ralnefen.staros.activity.AppLauncherActivity;
import com.ralnefen.staros.activity.BrowserActivity;
import com.ralnefen.staros.activity.FulllscreenBrowserActivity;
import com.ralnefen.staros.activity.MainActivity;
import com.ralnefen.staros.activity.PlayPictureActivity;
import com.ralnefen.staros.activity.PlayVideoPictureActivity;
import com.ralnefen.staros.activity.ShowActivity;
import com.ralnefen.staros.bean.MediaInfo;
import com.ralnefen.staros.db.MediaDAOImpl;
import com.ralnefen.staros.fragment.fragmentdlog.SelectHTMLDialogFrament;
import com.ralnefen.staros.fragment.fragmentdlog.SelectdetailFrament;
import com.ralnefen.staros.fragment.fragmentdlog.SelectdirectoryFramnt;
import com.ralnefen.staros.fragment.fragmentdlog.SelectedMediaFrament;
import com.ralnefen.staros.fragment.modesnext.AppModeNextFramen;
import com.ralnefen.staros.fragment.modesnext.BrowserModeNextFrament;
import com.ralnefen.staros.fragment.modesnext.FullBrodeNextFrament;
import com.ralnefen.staros.fragment.modesnext.MediaplayerNextFrament;
import com.ralnefen.staros.fragment.modesnext.MultipleAppsModeNextFrament;
import com.ralnefen.staros.fragment.modesup.AppModeFrament;
import com.ralnefen.staros.fragment.modesup.BrowserModeFrament;
import com.ralnefen.staros.fragment.modesup.FullBrodeFrament;
import com.ralnefen.staros.fragment.modesup.MediaplayerFrament;
import com.ralnefen.staros.fragment.modesup.MultipleAppsModeFrament;
import com.ralnefen.staros.service.FloatService;
import com.ralnefen.staros.utils.DataInitialization;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The five modes: tiles and settings pages (ModesFragment), launch, the mode screens and their exit (M1–M7). */
@RunWith(RobolectricTestRunner.class)
public class ModesTest {
    /**
     * A fresh folder per test, deleted afterwards; the files written into it become the volumes,
     * pages and media that the pickers and players see.
     */
    @Rule
    public final TemporaryFolder tmp = new TemporaryFolder();
    private final List<ServiceController<FloatService>> services = new ArrayList<>();

    /**
     * Runs before every test, so each test starts from reset app state with a clock already past a
     * minute.
     */
    @Before
    public void cleanStatics() {
        Stand.resetApp();
        // Written before any screen starts, so every activity a test opens reads it from its first
        // create onward.
        PreferenceUtils.putBoolean("guide", true);
        // A device has been up for a while: the app's debounces, tap windows and tile messages
        // count on an uptime far past a second (the run's clock starts near 0).
        later(60_000);
    }

    /**
     * Runs after every test, including failed ones, so no activity or service carries over.
     */
    @After
    public void destroyActivities() {
        Stand.closeAll(); // else BaseActivity's clock keeps ticking into later tests
        // Services go after the activities, in the order the test started them.
        for (ServiceController<FloatService> c : services) c.destroy();
    }

    /**
     * Builds the activity from intent (null for a plain start, as main() passes), runs it through
     * setup() to the resumed state, and idles so fragment transactions and bus posts have landed
     * before the test reads any view.
     */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // get() on the controller that Stand.opened returns hands back the live activity instance.
        T activity = Stand.opened(Robolectric.buildActivity(type, intent).setup()).get();
        // Without this idle, work the activity posts in onCreate or onResume would still be queued
        // when the first assertion runs.
        idle();
        return activity;
    }

    /** FloatService as StarosBroadcastReceiver starts it with this intent. */
    private void floatService(Intent intent) {
        // Created and then given one start command (flags 0, startId 1), which is how a single
        // startService reaches it.
        services.add(Robolectric.buildService(FloatService.class, intent).create().startCommand(0, 1));
    }

    private MainActivity main() {
        // Each call builds a new MainActivity. A second call therefore reads what the first
        // stored, which selectingAnotherTile... uses to check that the choice is kept.
        return start(MainActivity.class, null);
    }

    private static void idle() {
        // Runs what is already due on the main looper without moving the clock; delayed work needs
        // later().
        ShadowLooper.idleMainLooper();
    }

    private static Fragment modes(FragmentActivity main) {
        // ModesFragment is found by its tag. If it is absent this returns null, and the callers'
        // requireView then throws.
        return main.getSupportFragmentManager().findFragmentByTag("modes");
    }

    /** The child fragment of ModesFragment of the given class (a tile or a settings page). */
    private static <F extends Fragment> F child(FragmentActivity main, Class<F> type) {
        // Only the direct children of ModesFragment are searched, so dialogs opened by a settings
        // page are not found here.
        return childOf(modes(main), type);
    }

    private static void click(Fragment f, int id) {
        // The idle after the click lets the handler's posted work, such as bus posts and fragment
        // changes, finish before the caller checks the result.
        f.requireView().findViewById(id).performClick();
        idle();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A storage volume at dir, as the picker's StorageManager lists it. */
    private static void addVolume(File dir, String description) {
        // Robolectric's StorageManager shadow keeps the volume list that the picker's first page
        // reads.
        StorageManager sm = app().getSystemService(StorageManager.class);
        // The id is built from the folder name, so "card" gives "vol-card". Each volume is mounted
        // and owned by the current user, which lets the picker list it.
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("vol-" + dir.getName(), dir, description,
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
    }

    private static File write(File file) throws IOException {
        // Creates missing parents for nested paths such as site/index.html or copy/clip.mp4.
        file.getParentFile().mkdirs();
        // Three bytes, so every file exists and is non-empty; no code here reads its content.
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        return file;
    }

    /** Idles the main looper until cond holds (work done on other threads), or fails. */
    private static void waitFor(BooleanSupplier cond) throws InterruptedException {
        // At most 1000 rounds of a 10 ms real sleep, about ten seconds in all. The sleep lets
        // background threads progress, and idle() delivers what they post back to the main thread.
        for (int i = 0; i < 1000 && !cond.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        // A condition that never turns true ends in an assertion failure instead of a hang.
        assertTrue(cond.getAsBoolean());
    }

    private static RecyclerView laidOut(RecyclerView rv) {
        // An exact 1200 by 2400 pixel pass makes the RecyclerView bind and place its rows, so view
        // holders exist for the lookups that follow.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        // Layout has to follow measure; without it findViewHolderForAdapterPosition can return
        // null.
        rv.layout(0, 0, 1200, 2400);
        return rv;
    }

    private static View item(RecyclerView rv, int position) {
        // Throws a NullPointerException when position has no laid-out holder, for example a row
        // below the 2400 pixel height.
        return laidOut(rv).findViewHolderForAdapterPosition(position).itemView;
    }

    private static void clickItem(RecyclerView rv, int position) {
        // The idle lets the row's click handler, which may switch picker pages or write the
        // playlist, finish first.
        item(rv, position).performClick();
        idle();
    }

    @SuppressWarnings("unchecked")
    private static <F extends Fragment> F childOf(Fragment parent, Class<F> type) {
        // Returns the first child of the given class in the manager's list order.
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (F) f;
        }
        // The message names the missing class, so a failed lookup shows which page or tile was
        // absent.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** In the picker dialog: taps the volume at position, returns the page that lists its files. */
    private static SelectdetailFrament pickVolume(Fragment picker, int position) {
        // Position 0 is the first volume added with addVolume, since each test adds just one.
        clickItem(childOf(picker, SelectdirectoryFramnt.class).requireView().findViewById(R.id.durectiry_Recul), position);
        // Tapping a volume leaves a SelectdetailFrament among the picker's children, holding that
        // volume's files.
        return childOf(picker, SelectdetailFrament.class);
    }

    /** The device's media index (MediaStore): rows the run inserts through the ContentResolver. */
    public static class MediaIndex extends ContentProvider {
        /**
         * The rows insert adds to the video URIs, in insert order.
         */
        private final List<String> videos = new ArrayList<>();
        /**
         * The rows for every other URI, images included.
         */
        private final List<String> images = new ArrayList<>();

        private List<String> rows(Uri uri) {
            // Routes by URI path: a path containing "video" (MediaStore.Video) goes to videos, and
            // any other path goes to images.
            return uri.getPath().contains("video") ? videos : images;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Always returns the DATA and DISPLAY_NAME columns. Projection, selection, args and
            // order are ignored, so rows come back in insert order.
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME});
            // DISPLAY_NAME is taken from the path, so /…/usb/a.mp4 gives a.mp4.
            for (String path : rows(uri)) c.addRow(new Object[] {path, new File(path).getName()});
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Only DATA is kept. The given uri is returned instead of a row uri.
            rows(uri).add(values.getAsString(MediaStore.MediaColumns.DATA));
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Nothing is ever removed; the index only grows within a test.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates change nothing and report zero rows.
            return 0;
        }
    }

    /** Files as the device's media scanner would have indexed them. */
    private static void indexMedia(File... files) {
        // Mounted external storage, so a reader that checks the storage state before querying goes
        // on to query.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers MediaIndex under the "media" authority that MediaStore content URIs use, so
        // the ContentResolver's calls below reach it.
        Robolectric.setupContentProvider(MediaIndex.class, "media");
        for (File f : files) {
            ContentValues row = new ContentValues();
            row.put(MediaStore.MediaColumns.DATA, f.getPath());
            // A name ending in .mp4 goes to the video URI, anything else to the image URI; c.png
            // is therefore indexed as an image.
            app().getContentResolver().insert(f.getName().endsWith(".mp4")
                    ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        }
    }

    /** The paths of the media DB (the player's playlist), in order. */
    private static List<String> playlist() {
        List<String> paths = new ArrayList<>();
        // findAll's order is the order the tests assert as the play order.
        for (MediaInfo m : new MediaDAOImpl(app()).findAll()) paths.add(m.path);
        return paths;
    }

    /** In the media picker (page of files), taps the items at the positions in turn and confirms. */
    private static void pickMedia(Fragment picker, int... positions) {
        // Always the first volume, the only one the media tests add.
        SelectdetailFrament files = pickVolume(picker, 0);
        RecyclerView list = files.requireView().findViewById(R.id.deatail_Recyc);
        // Each tap is idled, so the picked order is the tapping order: 1, 2, 0 picks the second
        // item, then the third, then the first.
        for (int p : positions) clickItem(list, p);
        // In this picker, cancael_button confirms the choice. This click is not idled, so only the
        // later() below runs its result.
        picker.requireView().findViewById(R.id.cancael_button).performClick();
        later(1000); // the slide-down, then the dialog closes
    }

    /** An installed app with a launcher activity. */
    private static void install(String pkg, String label, String version) throws Exception {
        // versionName is what the launcher row shows; the multi-app test checks "2.1".
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // A non-localized label, so the app lists show exactly label, which appRow matches.
        info.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        // Adds the package to the shadow PackageManager, so package queries find it.
        pm.installPackage(info);
        // The launcher activity is named pkg + ".Main", so "org.example.kiosk" gets
        // org.example.kiosk.Main.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        // A MAIN and LAUNCHER filter, so a query for launchable activities returns this component.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /** The row of a list of apps whose app_name reads label. */
    private static View appRow(RecyclerView rv, String label) {
        // Only rows placed within the 2400 pixel layout are children, and only they are searched.
        laidOut(rv);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            // contentEquals compares against the CharSequence text, which need not be a String.
            if (label.contentEquals(((TextView) row.findViewById(R.id.app_name)).getText())) return row;
        }
        // The message gives the label that was missing from the list.
        throw new AssertionError("no row " + label);
    }

    /** The hot-corner overlay (float_view) added to the window manager last, or null. */
    private static View hotCorner() {
        // The shadow window manager lists the views added to it, oldest first.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE))).getViews();
        // Walks from the newest view, so when more than one corner exists (the floating one and
        // the launcher's own) the latest wins.
        for (int i = views.size() - 1; i >= 0; i--) {
            // Searches inside each added root, so the corner is found even when float_view is
            // nested in a larger layout.
            View corner = views.get(i).findViewById(R.id.float_view);
            if (corner != null) return corner;
        }
        return null;
    }

    private static void swipeTo(MainActivity main, int page) {
        ((ViewPager) modes(main).requireView().findViewById(R.id.mysin_viewpager)).setCurrentItem(page);
        idle();
    }

    private static String started(Intent intent) {
        // The started component's class name, or null when nothing was started.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Lets the clock run on by ms, running what falls due on the main looper. */
    private static void later(long ms) {
        // Moves the virtual clock forward by ms and runs everything that falls due on the way, in
        // order.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private static void pressLaunch(FragmentActivity main) {
        // Launch sits on ModesFragment itself, not on a tile.
        modes(main).requireView().findViewById(R.id.bt_launch).performClick();
        idle();
    }

    /** Selects the tile of the given class and presses Launch; returns the started intent. */
    private static Intent launch(MainActivity main, Class<? extends Fragment> tile) {
        // The tile's browse_clit toggles its selection, so calling this on a selected tile would
        // deselect it; M1 shows a second tap clearing the tick.
        click(child(main, tile), R.id.browse_clit);
        pressLaunch(main);
        // Takes the intent off the shadow's queue. A second call returns the next intent, or null
        // if Launch started nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    /** n taps (down, up 50 ms later), gapMs from one up to the next down. */
    private static void taps(Consumer<MotionEvent> target, int n, long gapMs) {
        // Each tap lasts 50 + gapMs of clock time. With a gap of 100, five taps put their downs at
        // 0, 150, 300, 450 and 600 ms, all within a second.
        for (int i = 0; i < n; i++) {
            // Every event carries eventTime 0, so the taps differ in time only through the looper
            // clock that later() moves.
            target.accept(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
            later(50);
            target.accept(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
            later(gapMs);
        }
    }

    /** The exit PIN dialog on screen, or null. */
    private static Dialog pinDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the latest dialog is checked, and only while it is showing and holds edit_pin; a
        // closed or different dialog gives null.
        return d != null && d.isShowing() && d.findViewById(R.id.edit_pin) != null ? d : null;
    }

    private static void enterPin(String pin) {
        // Throws a NullPointerException when no PIN dialog is open, which marks a failed
        // expectation in the callers.
        Dialog d = pinDialog();
        ((EditText) d.findViewById(R.id.edit_pin)).setText(pin);
        d.findViewById(R.id.bt_enter).performClick();
        // The idle lets the dialog close and the screen finish before the caller checks.
        idle();
    }

    // M1
    @Test
    public void tileSelectedThenLaunchStartsItsMode() {
        MainActivity main = main();
        // Launch with no tile selected must not start a mode; it opens the tip dialog, which is
        // then closed with its OK button.
        pressLaunch(main);
        Dialog tip = ShadowDialog.getLatestDialog();
        tip.findViewById(R.id.bt_mode_no_select_ok).performClick();

        // Page 1 shows the full-screen settings page and hides the browser's, so only one settings
        // page is visible per tile.
        swipeTo(main, 1);
        assertFalse(child(main, FullBrodeNextFrament.class).isHidden());
        assertTrue(child(main, BrowserModeNextFrament.class).isHidden());
        FullBrodeFrament tile = child(main, FullBrodeFrament.class);
        View tick = tile.requireView().findViewById(R.id.confirm_imang_button);
        // The first tap selects the tile, and its tick becomes visible.
        click(tile, R.id.browse_clit);
        assertEquals(View.VISIBLE, tick.getVisibility());
        pressLaunch(main);
        // With the full-screen tile selected, Launch starts FulllscreenBrowserActivity.
        assertEquals(FulllscreenBrowserActivity.class.getName(), started(shadowOf(main).getNextStartedActivity()));

        // A second tap on the same tile clears its selection, and the tick goes back to INVISIBLE.
        click(tile, R.id.browse_clit);
        assertEquals(View.INVISIBLE, tick.getVisibility());
        pressLaunch(main);
        // Launch with nothing selected again opens a new tip dialog, not the one closed earlier.
        assertNotSame(tip, ShadowDialog.getLatestDialog());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.bt_mode_no_select_ok));

        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        // Counted before the tap, so the check below sees exactly one view added by the guide
        // button.
        int before = decor.getChildCount();
        click(modes(main), R.id.iv_guide_info);
        // The guide info button adds one child to the window's decor view.
        assertEquals(before + 1, decor.getChildCount());
    }

    @Test
    public void selectingAnotherTileDeselectsTheFirstAndTheChoiceIsKept() {
        MainActivity main = main();
        // Media player tile first, then full-screen: selecting a second tile removes the first
        // one's tick.
        MediaplayerFrament media = child(main, MediaplayerFrament.class);
        click(media, R.id.browse_clit);
        assertEquals(View.VISIBLE, media.requireView().findViewById(R.id.confirm_imang_button).getVisibility());
        click(child(main, FullBrodeFrament.class), R.id.browse_clit);
        assertEquals(View.INVISIBLE, media.requireView().findViewById(R.id.confirm_imang_button).getVisibility());

        // A fresh MainActivity restores the stored choice, so the full-screen tile shows as
        // selected.
        MainActivity again = main();
        FullBrodeFrament kept = child(again, FullBrodeFrament.class);
        assertEquals(View.VISIBLE, kept.requireView().findViewById(R.id.confirm_imang_button).getVisibility());
        // The lock screen's Launch starts the stored choice this way.
        MainActivity.startApplicationSelectedItem(again, PreferenceUtils.getString("select_mode_item"), false);
        // The stored key leads to the full-screen browser, the same mode that Launch started in
        // M1.
        assertEquals(FulllscreenBrowserActivity.class.getName(), started(shadowOf(again).getNextStartedActivity()));
    }

    @Test
    public void aTileSelectedByItsPageIsCancelledByATap() {
        MainActivity main = main();
        // The list order matches the page index, so index page in this list is the tile that the
        // page posted on the bus selects.
        List<Class<? extends Fragment>> tiles = Arrays.asList(BrowserModeFrament.class, FullBrodeFrament.class,
                MediaplayerFrament.class, AppModeFrament.class);
        for (int page = 0; page < tiles.size(); page++) {
            // Posting the page index on "heightviewpage" selects that page's tile without a tap,
            // as the check below shows.
            LiveDataBus.get().with("heightviewpage").postValue(page);
            idle();
            Fragment tile = child(main, tiles.get(page));
            View tick = tile.requireView().findViewById(R.id.confirm_imang_button);
            assertEquals(View.VISIBLE, tick.getVisibility());
            // A tap then cancels that selection, the same as for a tile selected by tapping.
            click(tile, R.id.browse_clit);
            assertEquals(View.INVISIBLE, tick.getVisibility());
        }
    }

    /** How many observers the bus channel key holds. */
    private static int observers(String key) {
        // Reads the private mObservers map of the bus LiveData for key through reflection and
        // returns its size.
        return ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(LiveDataBus.get().with(key), "mObservers"), "size");
    }

    @Test
    public void modesPageKeepsOneBusObserverEachOverPausesAndResumes() {
        // The controller is kept so the test can drive pause and resume itself.
        ActivityController<MainActivity> c = Stand.opened(Robolectric.buildActivity(MainActivity.class).setup());
        idle();
        List<String> keys = Arrays.asList("launch_now", "BrowserModeNextFrament", "MediaplayerNextFrament", "ModesFragment");
        List<Integer> before = new ArrayList<>();
        // Counts taken after the first start, as the baseline.
        for (String key : keys) before.add(observers(key));
        // Two pause/resume rounds. A page that added an observer on every resume would show two
        // more per key.
        c.pause().resume().pause().resume();
        idle();
        // Each of the four channels must have the count it had before the rounds; the key is the
        // failure message.
        for (int i = 0; i < keys.size(); i++) assertEquals(keys.get(i), before.get(i).intValue(), observers(keys.get(i)));
    }

    // M2
    @Test
    public void browserModeStartsBeforeAPageIsSaved() {
        MainActivity main = main();
        // The same call the lock screen uses, here with no page saved yet.
        MainActivity.startApplicationSelectedItem(main, "BrowserModeFrament", false);
        BrowserActivity browser = start(BrowserActivity.class, shadowOf(main).getNextStartedActivity());
        // The browser still starts and loads no saved address.
        assertEquals("", shadowOf((WebView) browser.findViewById(R.id.browser_webView)).getLastLoadedUrl());
    }

    @Test
    public void browserModeLoadsTheSavedPageAndExitsThroughPin() {
        MainActivity main = main();
        BrowserModeNextFrament settings = child(main, BrowserModeNextFrament.class);
        ((EditText) settings.requireView().findViewById(R.id._EditText_ONLINE_HTML)).setText("http://127.0.0.1:9/home.html");
        // What BaseActivity's keyboard listener posts when the soft keyboard closes.
        LiveDataBus.get().with("BrowserModeNextFrament").postValue("keyBoardHide");
        idle();
        // Turns on the script and mixed-content options, which the launched browser applies to its
        // WebView.
        click(settings, R.id.ALlow_scripts);
        click(settings, R.id.mixed_content);

        // Launch goes through the browser tile, so the browser opens with the intent that
        // ModesFragment builds.
        BrowserActivity browser = start(BrowserActivity.class, launch(main, BrowserModeFrament.class));
        WebView web = browser.findViewById(R.id.browser_webView);
        assertEquals("http://127.0.0.1:9/home.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // The mixed-content option maps to MIXED_CONTENT_ALWAYS_ALLOW.
        assertEquals(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW, web.getSettings().getMixedContentMode());

        ((EditText) browser.findViewById(R.id.browser_edt_page)).setText("http://127.0.0.1:9/b.html");
        // The enter button loads what is in the page field.
        browser.findViewById(R.id.browser_btn_enter).performClick();
        assertEquals("http://127.0.0.1:9/b.html", shadowOf(web).getLastLoadedUrl());
        later(1100); // the toolbar ignores taps less than a second apart
        shadowOf(web).setCanGoBack(true); // the page's own history, kept by the web engine
        browser.findViewById(R.id.browser_btn_back).performClick();
        // Back calls goBack exactly once when the web engine reports history.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        later(1100);
        browser.findViewById(R.id.browser_btn_home).performClick();
        // Home returns to the saved page, not to the last typed one.
        assertEquals("http://127.0.0.1:9/home.html", shadowOf(web).getLastLoadedUrl());
        later(1100);
        browser.findViewById(R.id.browser_btn_clear).performClick();
        // Clear empties the WebView's cache.
        assertTrue(shadowOf(web).wasClearCacheCalled());
        later(1100);
        browser.findViewById(R.id.browser_btn_exit).performClick();
        // Exit opens the PIN dialog, and the idle lets it show.
        idle();
        enterPin("0000");
        // The right PIN finishes the browser.
        assertTrue(browser.isFinishing());
    }

    @Test
    public void browserClearsCacheOnItsTimerAndShowsTheScreensaverWhenIdle() throws IOException {
        // The screensaver file that ShowActivity must play later.
        File saver = write(tmp.newFile("saver.mp4"));
        PreferenceUtils.putString("browser_bundle", "http://127.0.0.1:9/");
        PreferenceUtils.putBoolean("browser_cache", true);
        // The interval comes with imported settings (nothing on the Modes page writes it).
        PreferenceUtils.putInt("browser_clear_cache_time_minute", 1);
        PreferenceUtils.putBoolean("browser_screen", true);
        // In minutes, as the timing below shows: the screensaver comes at 120 s.
        PreferenceUtils.putInt("screen_saver_time", 2);
        PreferenceUtils.putString("screensaver_file", saver.getPath());
        BrowserActivity browser = start(BrowserActivity.class, new Intent(app(), BrowserActivity.class));
        WebView web = browser.findViewById(R.id.browser_webView);

        // 58 s after the browser started, the one-minute cache timer has not fired yet.
        later(58_000);
        assertFalse(shadowOf(web).wasClearCacheCalled());
        later(2_000);
        // By 60 s it has fired: the cache is cleared and the page reloaded once.
        assertTrue(shadowOf(web).wasClearCacheCalled());
        assertEquals(1, shadowOf(web).getReloadInvocations());
        // The screensaver timer restarted by its broadcasts: due 2 minutes from now.
        browser.sendBroadcast(new Intent("screen_saver_end"));
        browser.sendBroadcast(new Intent("screen_saver_start"));
        // 118 s after the restart, no screensaver has started yet.
        later(118_000);
        assertNull(shadowOf(browser).getNextStartedActivity());
        later(2_000);
        // At 120 s, which is 2 minutes, the browser starts ShowActivity.
        Intent show = shadowOf(browser).getNextStartedActivity();
        assertEquals(ShowActivity.class.getName(), started(show));
        ShowActivity shown = start(ShowActivity.class, show);
        // ShowActivity puts a VideoView first in frame_media, playing the saved file.
        VideoView video = (VideoView) ((ViewGroup) shown.findViewById(R.id.frame_media)).getChildAt(0);
        assertEquals(saver.getPath(), shadowOf(video).getVideoPath());
    }

    @Test
    public void browserReloadsAtTheIntervalChosenInItsDialogWhileOffline() {
        PreferenceUtils.putString("browser_bundle", "http://127.0.0.1:9/");
        MainActivity main = main();
        BrowserModeNextFrament settings = child(main, BrowserModeNextFrament.class);
        // Turns on timed reload, then opens its interval dialog.
        click(settings, R.id.ck_refresh);
        click(settings, R.id.iv_refresh_setting);
        Dialog interval = ShadowDialog.getLatestDialog();
        ((Spinner) interval.findViewById(R.id.sp_refresh_second)).setSelection(4); // "5"
        interval.findViewById(R.id.bt_refresh_save).performClick();
        // No active network, so every check finds the device offline and reloads.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        ActivityController<BrowserActivity> c = Stand.opened(Robolectric.buildActivity(BrowserActivity.class,
                launch(main, BrowserModeFrament.class)).setup());
        WebView web = c.get().findViewById(R.id.browser_webView);
        // 4 s after start, before the first 5 s interval, there is no reload.
        later(4_000);
        assertEquals(0, shadowOf(web).getReloadInvocations());
        later(1_500);
        // At 5.5 s, one reload.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        c.pause().resume(); // the screensaver or another app came between: still one check an interval
        // Total 10.7 s. The next check at 10 s gives the second reload; a second timer started by
        // the resume near 5.5 s would add a third at 10.5 s.
        later(5_200);
        assertEquals(2, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void browserReloadsWhenItsPageFailsNotWhenAPartOfItFails() {
        PreferenceUtils.putString("browser_bundle", "http://127.0.0.1:9/");
        WebView web = start(BrowserActivity.class, new Intent(app(), BrowserActivity.class))
                .findViewById(R.id.browser_webView);
        // A connection-refused error shared by both calls below.
        WebResourceError refused = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return "net::ERR_CONNECTION_REFUSED"; }
        };
        for (boolean page : new boolean[] {false, true}) { // an image of the page, then the page
            // A proxy request: isForMainFrame answers page, and every other method, such as
            // getUrl, gets the same Uri.
            WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(
                    WebResourceRequest.class.getClassLoader(), new Class<?>[] {WebResourceRequest.class},
                    (proxy, m, args) -> m.getName().equals("isForMainFrame") ? page : Uri.parse("http://127.0.0.1:9/a"));
            // The error first for a part of the page, then for the page itself.
            shadowOf(web).getWebViewClient().onReceivedError(web, request, refused);
            idle();
        }
        // Only the page's own failure reloads; the failed part does not.
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void browserGivesCameraAndMicrophoneOnlyToItsOwnPage() {
        PreferenceUtils.putString("browser_bundle", "http://127.0.0.1:9/home.html");
        WebView web = start(BrowserActivity.class, new Intent(app(), BrowserActivity.class))
                .findViewById(R.id.browser_webView);
        // The chrome client that the browser installed receives the two requests.
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        List<String> answers = new ArrayList<>();
        // The first origin is the saved page's host and port; the second is another site.
        for (String origin : new String[] {"http://127.0.0.1:9/", "http://example.org/"}) {
            chrome.onPermissionRequest(new PermissionRequest() {
                public Uri getOrigin() { return Uri.parse(origin); }
                public String[] getResources() { return new String[] {RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE}; }
                // Records the origin and the number of resources granted.
                public void grant(String[] resources) { answers.add(origin + " " + resources.length); }
                public void deny() { answers.add(origin + " denied"); }
            });
        }
        // The saved page's origin gets both camera and microphone; the other origin is denied.
        assertEquals(Arrays.asList("http://127.0.0.1:9/ 2", "http://example.org/ denied"), answers);
    }

    // M3
    @Test
    public void fullScreenModeLoadsTheLocalPageChosenInThePickerAndFiveTapsAskThePin() throws Exception {
        File card = tmp.newFolder("card");
        // A page nested one folder down, next to a text file that the picker must not list.
        File page = write(new File(card, "site/index.html"));
        write(new File(card, "notes.txt"));
        addVolume(card, "SD card");
        MainActivity main = main();
        swipeTo(main, 1);
        FullBrodeNextFrament settings = child(main, FullBrodeNextFrament.class);
        // Switches the page source to local, turns on zoom, then opens the file picker on the path
        // field.
        click(settings, R.id._LOCAL_HTML);
        click(settings, R.id.ALlow_Zoom);
        click(settings, R.id._text_LOCAL_HTML);
        // The picker is the settings page's child tagged "_text_LOCAL_HTML", and its first volume
        // is the card.
        SelectdetailFrament files = pickVolume(settings.getChildFragmentManager().findFragmentByTag("_text_LOCAL_HTML"), 0);
        RecyclerView list = files.requireView().findViewById(R.id.deatail_Recyc);
        // The search runs off the main thread, so the test waits until only index.html is listed;
        // notes.txt is left out.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        clickItem(list, 0);
        // text_sing confirms the file, and its path goes into the settings field.
        click(files, R.id.text_sing);
        assertEquals(page.getPath(), ((TextView) settings.requireView().findViewById(R.id._text_LOCAL_HTML)).getText().toString());

        FulllscreenBrowserActivity full = start(FulllscreenBrowserActivity.class, launch(main, FullBrodeFrament.class));
        WebView web = full.findViewById(R.id.fullscreen_webView);
        assertEquals("file://" + page.getPath(), shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getBuiltInZoomControls());
        // Five quick taps anywhere on the screen ask for the PIN.
        taps(full::dispatchTouchEvent, 5, 100);
        assertNotNull(pinDialog());
        enterPin("0000");
        // The right PIN finishes the full-screen browser.
        assertTrue(full.isFinishing());
    }

    @Test
    public void fullScreenSettingsShowTheSavedMixedContentChoice() {
        // Stored before the page is built, so the check box must read it when it shows.
        PreferenceUtils.putBoolean("fullbrowser_mixed_content", true);
        MainActivity main = main();
        swipeTo(main, 1);
        View box = child(main, FullBrodeNextFrament.class).requireView().findViewById(R.id.mixed_content);
        assertTrue(((CheckBox) box).isChecked());
    }

    /** Once the Multiple apps tile has shown, a picker's blue Confirm bar is still drawn. */
    @Test
    public void pickerConfirmBarStaysVisibleAfterTheMultipleAppsTileShows() throws Exception {
        addVolume(tmp.newFolder("card"), "SD card");
        MainActivity main = main();
        // Page 4 shows the Multiple apps tile before the test returns to the full-screen settings
        // on page 1.
        swipeTo(main, 4);
        swipeTo(main, 1);
        FullBrodeNextFrament settings = child(main, FullBrodeNextFrament.class);
        click(settings, R.id._LOCAL_HTML);
        click(settings, R.id._text_LOCAL_HTML);
        SelectdetailFrament files = pickVolume(settings.getChildFragmentManager().findFragmentByTag("_text_LOCAL_HTML"), 0);
        // An alpha of 255 means the Confirm bar's background is fully opaque.
        assertEquals(255, files.requireView().findViewById(R.id.text_sing).getBackground().getAlpha());
    }

    @Test
    public void fullScreenExitTapsMustComeQuickly() {
        PreferenceUtils.putString("fullscreen_browser_bundle", "http://127.0.0.1:9/");
        FulllscreenBrowserActivity full = start(FulllscreenBrowserActivity.class, new Intent(app(), FulllscreenBrowserActivity.class));
        // Six taps with 650 ms between downs are too slow to ask for the PIN.
        taps(full::dispatchTouchEvent, 6, 600);
        assertNull(pinDialog());
        // Three more taps with 350 ms between downs open the dialog.
        taps(full::dispatchTouchEvent, 3, 300);
        assertNotNull(pinDialog());
    }

    // M7
    @Test
    public void exitPinIgnoresEmptyRefusesWrongAndExitsOnRight() {
        // A stored password replaces the one the other tests enter.
        PreferenceUtils.putString("password", "123456");
        PreferenceUtils.putString("browser_bundle", "http://127.0.0.1:9/");
        MainActivity main = main();
        BrowserActivity browser = start(BrowserActivity.class, launch(main, BrowserModeFrament.class));
        browser.findViewById(R.id.browser_btn_exit).performClick();
        idle();

        // An empty PIN leaves the dialog open and shows no toast.
        enterPin("");
        assertNotNull(pinDialog());
        assertNull(ShadowToast.getLatestToast());
        // A wrong PIN shows the confirm_password toast and keeps both the dialog and the browser.
        enterPin("0000");
        assertEquals(app().getString(R.string.confirm_password), ShadowToast.getTextOfLatestToast());
        assertNotNull(pinDialog());
        assertFalse(browser.isFinishing());
        // The stored password closes the dialog and finishes the browser.
        enterPin("123456");
        assertNull(pinDialog());
        assertTrue(browser.isFinishing());
    }

    // M4
    @Test
    public void mediaPlayerPlaysTheChosenMediaInTheChosenOrder() throws Exception {
        File usb = tmp.newFolder("usb");
        File a = write(new File(usb, "a.mp4"));
        File b = write(new File(usb, "b.mp4"));
        File c = write(new File(usb, "c.png"));
        // elsewhere.mp4 is indexed but lies outside the usb volume, so the picker does not list
        // it.
        indexMedia(a, b, write(tmp.newFile("elsewhere.mp4")), c);
        addVolume(usb, "USB");
        MainActivity main = main();
        swipeTo(main, 2);
        MediaplayerNextFrament settings = child(main, MediaplayerNextFrament.class);
        click(settings, R.id.HR_textview);
        // HR_textview opens a list popup of intervals; the item at position 4 reads "5" and sets 5
        // seconds per picture.
        ListView seconds = shadowOf(app()).getLatestListPopupWindow().getListView();
        seconds.performItemClick(null, 4, 4); // "5"
        click(settings, R.id.text_choose_media);
        // listed: a.mp4, b.mp4 (videos), c.png; picked b, c, a
        pickMedia(settings.getChildFragmentManager().findFragmentByTag("confirm_button"), 1, 2, 0);
        // The playlist keeps the picking order b, c, a, not the listed order.
        assertEquals(Arrays.asList(b.getPath(), c.getPath(), a.getPath()), playlist());
        // Once media is chosen, the button reads EDIT_SELECTION.
        assertEquals(app().getString(R.string.EDIT_SELECTION), ((TextView) settings.requireView().findViewById(R.id.text_choose_media)).getText().toString());

        PlayVideoPictureActivity player = start(PlayVideoPictureActivity.class, launch(main, MediaplayerFrament.class));
        ViewGroup screen = player.findViewById(R.id.ft);
        VideoView video = (VideoView) screen.getChildAt(0);
        // Playback starts at the front of the list with the video b.
        assertEquals(b.getPath(), shadowOf(video).getVideoPath());
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        // When b completes, the picture c replaces the video.
        assertTrue(screen.getChildAt(0) instanceof ImageView);
        later(4_500);
        // At 4.5 s the picture is still shown.
        assertTrue(screen.getChildAt(0) instanceof ImageView);
        later(500);
        // At 5 s, the chosen interval, the video a follows.
        assertEquals(a.getPath(), shadowOf((VideoView) screen.getChildAt(0)).getVideoPath());
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        // Completion of a, the last item, wraps round to b at the front.
        assertEquals(b.getPath(), shadowOf((VideoView) screen.getChildAt(0)).getVideoPath());

        // The player's own hot corner takes the five taps.
        taps(hotCorner()::dispatchTouchEvent, 5, 100);
        enterPin("0000");
        assertTrue(player.isFinishing());
    }

    private static void addToPlaylist(File... files) {
        // One row per file with the path given, appended in argument order.
        for (File f : files) new MediaDAOImpl(app()).add(new MediaInfo(f.getName(), f.getName(), f.getPath(), null, "media"));
    }

    @Test
    public void mediaPlayerCarriesOnOverAPauseOrARestartAndStopsWithItsScreen() throws Exception {
        File c = write(tmp.newFile("c.png"));
        File a = write(tmp.newFile("a.mp4"));
        // A picture first, then a video.
        addToPlaylist(c, a);
        ActivityController<PlayVideoPictureActivity> player = Stand.opened(Robolectric.buildActivity(PlayVideoPictureActivity.class).setup());
        ViewGroup screen = player.get().findViewById(R.id.ft);
        // 2 s into the picture before the activity is restarted.
        later(2000);
        player.pause().stop().restart().resume(); // onRestart, onStart, onResume
        later(1500); // 3 s since the first start, not since the restart
        // At 3.5 s from the first start, the picture is still up.
        assertTrue(screen.getChildAt(0) instanceof ImageView);
        later(1600);
        VideoView video = (VideoView) screen.getChildAt(0);
        // By 5.1 s, the video a has replaced it.
        assertEquals(a.getPath(), shadowOf(video).getVideoPath());
        player.pause().resume();
        // A pause and resume leave the video playing.
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

        shadowOf(video).getOnCompletionListener().onCompletion(null);
        // The completion brings back the picture c; the screen is then destroyed.
        player.pause().stop().destroy();
        later(5000);
        // 5 s later c is still shown, because the destroyed screen no longer advances.
        assertTrue(screen.getChildAt(0) instanceof ImageView);
    }

    @Test
    public void picturePlayerRestartsOnItsFirstDotWithOneHotCorner() throws Exception {
        // Turns on the option that the dots check below relies on.
        PreferenceUtils.putBoolean("status", true);
        addToPlaylist(write(tmp.newFile("a.png")), write(tmp.newFile("b.png")), write(tmp.newFile("c.png")));
        ActivityController<PlayPictureActivity> player = Stand.opened(Robolectric.buildActivity(PlayPictureActivity.class).setup());
        ((ViewPager) player.get().findViewById(R.id.picture_player_vp)).setCurrentItem(2);
        player.pause().stop().restart().resume(); // onRestart, onStart, onResume
        ViewGroup dots = player.get().findViewById(R.id.picture_player_lt);
        // After the restart the first dot shows the selected drawable, so the show starts again
        // from the first picture.
        assertEquals(R.drawable.btn_appraise_selected, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
        player.pause().stop().destroy();
        // No hot corner is left once the screen is destroyed.
        assertNull(hotCorner());
    }

    @Test
    public void playlistEditorKeepsTheDraggedOrderAndDeletesOnlyTheTappedItem() throws Exception {
        File usb = tmp.newFolder("usb");
        File a = write(new File(usb, "a.mp4"));
        File b = write(new File(usb, "b.png"));
        File c = write(new File(usb, "c.png"));
        File d = write(new File(usb, "d.png"));
        // One video and three pictures; the picker lists a, b, c, d.
        indexMedia(a, b, c, d);
        addVolume(usb, "USB");
        MainActivity main = main();
        MediaplayerNextFrament settings = child(main, MediaplayerNextFrament.class);
        click(settings, R.id.text_choose_media);
        // Picks a, b and c, in that order.
        pickMedia(settings.getChildFragmentManager().findFragmentByTag("confirm_button"), 0, 1, 2);
        // With media already chosen, the same button opens the editor tagged "_text_LOCAL_HTML"
        // instead of the picker.
        click(settings, R.id.text_choose_media);
        SelectedMediaFrament editor = (SelectedMediaFrament) settings.getChildFragmentManager().findFragmentByTag("_text_LOCAL_HTML");
        RecyclerView grid = laidOut(editor.requireView().findViewById(R.id.RelativeOverlap));
        ImageView icon = item(grid, 0).findViewById(R.id.date_imag);
        // A video item shows the video icon.
        assertEquals(R.mipmap.video_iconxxxhdpi, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // c dragged to the front, as the list's ItemTouchHelper reports it
        DragAndSwipeCallback drag = editor.getDragandswipeadapter().getDraggableModule().getItemTouchHelperCallback();
        RecyclerView.ViewHolder moving = grid.findViewHolderForAdapterPosition(2);
        // Drives the drag as ItemTouchHelper would: select the holder, move it from 2 to 0, then
        // release.
        drag.onSelectedChanged(moving, ItemTouchHelper.ACTION_STATE_DRAG);
        RecyclerView.ViewHolder target = grid.findViewHolderForAdapterPosition(0);
        assertTrue(drag.onMove(grid, moving, target));
        drag.onMoved(grid, moving, 2, target, 0, 0, 0);
        drag.clearView(grid, moving);
        // The new order c, a, b is written to the playlist on release.
        assertEquals(Arrays.asList(c.getPath(), a.getPath(), b.getPath()), playlist());

        item(grid, 2).findViewById(R.id.imageView).performClick(); // b
        // Deleting b leaves c, a; the slot at 2 is now the "add more" tile.
        assertEquals(Arrays.asList(c.getPath(), a.getPath()), playlist());
        item(grid, 2).findViewById(R.id.date_imag).performClick(); // "add more"
        idle();
        // Without this wait, the picker's answer would arrive before the editor page takes it.
        later(1100); // the page takes the picker's answer only a second after the request
        // Picks d, position 3 of the listed a, b, c, d, and appends it.
        pickMedia(settings.getChildFragmentManager().findFragmentByTag("SelectedMediaFrament"), 3);
        assertEquals(Arrays.asList(c.getPath(), a.getPath(), d.getPath()), playlist());

        // The editor is looked up again because picking may replace it.
        editor = (SelectedMediaFrament) settings.getChildFragmentManager().findFragmentByTag("_text_LOCAL_HTML");
        item(laidOut(editor.requireView().findViewById(R.id.RelativeOverlap)), 0).findViewById(R.id.imageView).performClick(); // c
        // Deleting the front item c leaves a, d.
        assertEquals(Arrays.asList(a.getPath(), d.getPath()), playlist());
    }

    @Test
    public void loopSwitchTurnsOffWithOneTapWhenOn() {
        PreferenceUtils.putBoolean("play_picture_auto", true);
        MainActivity main = main();
        // One tap on looptext turns the loop off when it was stored on.
        click(child(main, MediaplayerNextFrament.class), R.id.looptext);
        assertFalse(PreferenceUtils.getBoolean("play_picture_auto", true));
    }

    // M5
    @Test
    public void appModeLaunchesTheChosenAppWithAHotCornerAndFiveTapsAndThePinLeadBack() throws Exception {
        install("org.example.kiosk", "Kiosk", "2.1");
        install("org.example.maps", "Maps", "1.0");
        MainActivity main = main();
        swipeTo(main, 3);
        RecyclerView apps = child(main, AppModeNextFramen.class).requireView().findViewById(R.id.recy_app);
        // Installed apps are listed off the main thread, so the test waits for both rows.
        waitFor(() -> apps.getAdapter().getItemCount() == 2);
        appRow(apps, "Kiosk").performClick();
        idle();

        Intent app = launch(main, AppModeFrament.class);
        // Launch starts the chosen app's own launcher activity.
        assertEquals("org.example.kiosk", app.getComponent().getPackageName());
        Intent corner = shadowOf(app()).getNextStartedService();
        // App mode also starts FloatService, which is run here as the system would.
        assertEquals(FloatService.class.getName(), started(corner));
        floatService(corner);
        taps(hotCorner()::dispatchTouchEvent, 5, 100);
        enterPin("0000");
        // The PIN returns to MainActivity.
        assertEquals(MainActivity.class.getName(), started(shadowOf(app()).getNextStartedActivity()));
        idle();
        // After the return, FloatService is stopped.
        assertEquals(FloatService.class.getName(), started(shadowOf(app()).getNextStoppedService()));
    }

    @Test
    public void appListsRefillWhenShownAgainWithinASecond() throws Exception {
        install("org.example.kiosk", "Kiosk", "2.1");
        install("org.example.maps", "Maps", "1.0");
        MainActivity main = main();
        for (Class<? extends Fragment> page : Arrays.asList(AppModeNextFramen.class, MultipleAppsModeNextFrament.class)) {
            // Page 3 holds the app-mode list and page 4 the multiple-apps list.
            int index = page == AppModeNextFramen.class ? 3 : 4;
            swipeTo(main, index);
            RecyclerView apps = child(main, page).requireView().findViewById(R.id.recy_app);
            waitFor(() -> apps.getAdapter().getItemCount() == 2);
            View row = appRow(apps, "Kiosk");
            synchronized (DataInitialization.class) { // the reload waits here for the installed apps
                swipeTo(main, 0);
                swipeTo(main, index);
                // While the reload is held, a tap on a row left from the earlier list must not
                // break the page.
                row.performClick(); // a row still on screen
                idle();
            }
            // After the lock is released, the list refills to both apps.
            waitFor(() -> apps.getAdapter().getItemCount() == 2);
            appRow(apps, "Kiosk").performClick();
            idle();
        }
        assertEquals("org.example.kiosk", PreferenceUtils.getString("open_app_package_name"));
        // Both lists end with Kiosk chosen: app mode's package, and a set holding Kiosk once.
        assertEquals(Collections.singleton("Kiosk"), PreferenceUtils.getSet("app_launcher_package"));
    }

    @Test
    public void appCornerKeepsItsBackButtonAfterThePinInTheOtherOrientation() {
        RuntimeEnvironment.setQualifiers("land");
        // The stored orientation differs from the landscape device.
        PreferenceUtils.putInt("staros_orientation", Configuration.ORIENTATION_PORTRAIT);
        // The service is started with an "activity" extra, as StarosBroadcastReceiver sends it.
        floatService(new Intent(app(), FloatService.class).putExtra("activity", "A"));
        taps(hotCorner()::dispatchTouchEvent, 5, 100);
        assertNotNull(pinDialog());
        // The configuration change arrives while the PIN dialog is open.
        services.get(0).get().onConfigurationChanged(app().getResources().getConfiguration());
        // The corner's back button stays visible after the change.
        assertEquals(View.VISIBLE, hotCorner().getRootView().findViewById(R.id.iv_back).getVisibility());
    }

    @Test
    public void pinOptionTwoLeavesTheAppWithoutThePin() {
        // Option 2 skips the dialog: five taps go straight back to MainActivity.
        PreferenceUtils.putInt("pin_options", 2);
        floatService(new Intent(app(), FloatService.class).putExtra("activity", "M"));
        taps(hotCorner()::dispatchTouchEvent, 5, 100);
        assertNull(pinDialog());
        assertEquals(MainActivity.class.getName(), started(shadowOf(app()).getNextStartedActivity()));
    }

    // M6
    @Test
    public void multipleAppsModeListsTheChosenAppsStartsOneAndExitsThroughThePin() throws Exception {
        install("org.example.kiosk", "Kiosk", "2.1");
        install("org.example.maps", "Maps", "1.0");
        install("org.example.mail", "Mail", "3.0");
        MainActivity main = main();
        swipeTo(main, 4);
        RecyclerView apps = child(main, MultipleAppsModeNextFrament.class).requireView().findViewById(R.id.recy_app);
        // Three installed apps, listed off the main thread.
        waitFor(() -> apps.getAdapter().getItemCount() == 3);
        appRow(apps, "Kiosk").performClick();
        // Two taps choose two apps; Maps stays unchosen.
        appRow(apps, "Mail").performClick();

        AppLauncherActivity launcher = start(AppLauncherActivity.class, launch(main, MultipleAppsModeFrament.class));
        RecyclerView rows = launcher.findViewById(R.id.rc_apps);
        // The launcher lists only the two chosen apps.
        assertEquals(2, rows.getAdapter().getItemCount());
        View kiosk = appRow(rows, "Kiosk");
        // Each row shows the app's versionName.
        assertEquals("2.1", ((TextView) kiosk.findViewById(R.id.app_version)).getText().toString());
        kiosk.performClick();
        launcher.findViewById(R.id.startApp).performClick();
        idle();
        // Selecting a row and pressing startApp starts that app.
        assertEquals("org.example.kiosk", shadowOf(launcher).getNextStartedActivity().getComponent().getPackageName());
        Intent corner = shadowOf(app()).getNextStartedService();
        floatService(corner);
        // The floating corner's back button returns to the launcher.
        hotCorner().getRootView().findViewById(R.id.iv_back).performClick();
        assertEquals(AppLauncherActivity.class.getName(), started(shadowOf(app()).getNextStartedActivity()));

        taps(hotCorner()::dispatchTouchEvent, 5, 100); // the launcher's own corner
        enterPin("0000");
        // The PIN on the launcher's own corner returns to MainActivity and finishes the launcher.
        assertEquals(MainActivity.class.getName(), started(shadowOf(launcher).getNextStartedActivity()));
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void appLauncherKeepsOneHotCornerOverAPauseAndStartsEmptyBeforeAnyChoice() {
        ActivityController<AppLauncherActivity> c = Stand.opened(Robolectric.buildActivity(AppLauncherActivity.class).setup());
        // Before any choice, the launcher lists no apps.
        assertEquals(0, ((RecyclerView) c.get().findViewById(R.id.rc_apps)).getAdapter().getItemCount());
        View corner = hotCorner();
        c.pause().resume();
        // A pause and resume keep the same corner view.
        assertSame(corner, hotCorner());
        c.pause().stop();
        // Stopping the launcher removes its corner; starting it again adds a new one.
        assertNull(hotCorner());
        c.start().resume();
        assertNotNull(hotCorner());
    }

    @Test
    public void hotCornersOpenThePinOnlyForQuickTaps() {
        floatService(new Intent(app(), FloatService.class).putExtra("activity", "M"));
        View floating = hotCorner();
        // Each tap takes 550 ms.
        taps(floating::dispatchTouchEvent, 4, 500); // never 5 touches within a second
        assertNull(pinDialog());
        // At 450 ms per tap, the floating corner opens the PIN dialog.
        taps(floating::dispatchTouchEvent, 3, 400);
        assertNotNull(pinDialog());
        pinDialog().findViewById(R.id.tv_cancel).performClick();

        start(PlayVideoPictureActivity.class, new Intent(app(), PlayVideoPictureActivity.class));
        View corner = hotCorner();
        // The player's corner also refuses 550 ms taps.
        taps(corner::dispatchTouchEvent, 6, 500);
        assertNull(pinDialog());
        taps(corner::dispatchTouchEvent, 3, 400);
        assertNotNull(pinDialog());
        pinDialog().findViewById(R.id.tv_cancel).performClick();

        start(AppLauncherActivity.class, new Intent(app(), AppLauncherActivity.class));
        View launcherCorner = hotCorner();
        // The launcher's corner refuses 1050 ms taps but accepts 950 ms ones.
        taps(launcherCorner::dispatchTouchEvent, 6, 1000);
        assertNull(pinDialog());
        taps(launcherCorner::dispatchTouchEvent, 3, 900);
        assertNotNull(pinDialog());
    }

    @Test
    public void pickerListsMatchingFilesAndTheMediaOfTheChosenVolume() throws Exception {
        File card = tmp.newFolder("card");
        File page = write(new File(card, "index.html"));
        File nested = write(new File(card, "site/old.htm"));
        write(new File(card, "readme.txt"));
        File clip = write(new File(card, "clip.mp4"));
        // Three videos are indexed: one at the card's top, one under copy/, and one outside the
        // card.
        indexMedia(clip, write(new File(card, "copy/clip.mp4")), write(tmp.newFile("away.mp4")));
        addVolume(card, "SD card");
        MainActivity main = main();
        BrowserModeNextFrament browser = child(main, BrowserModeNextFrament.class);
        click(browser, R.id._LOCAL_HTML);
        click(browser, R.id._text_LOCAL_HTML);
        RecyclerView pages = pickVolume(browser.getChildFragmentManager().findFragmentByTag("_text_LOCAL_HTML"), 0)
                .requireView().findViewById(R.id.deatail_Recyc);
        // Both .html and .htm pages are listed, including the nested one; readme.txt is not.
        waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getItemCount() == 2);
        Set<String> names = new HashSet<>();
        for (int i = 0; i < 2; i++) names.add(((TextView) item(pages, i).findViewById(R.id.text_rsems)).getText().toString());
        // A set, because the background search does not fix the order.
        assertEquals(new HashSet<>(Arrays.asList(page.getName(), nested.getName())), names);

        MediaplayerNextFrament media = child(main, MediaplayerNextFrament.class);
        click(media, R.id.text_choose_media);
        RecyclerView clips = pickVolume(media.getChildFragmentManager().findFragmentByTag("confirm_button"), 0)
                .requireView().findViewById(R.id.deatail_Recyc);
        // Only clip.mp4 at the card's top is listed.
        assertEquals(1, clips.getAdapter().getItemCount());
        assertEquals(clip.getName(), ((TextView) item(clips, 0).findViewById(R.id.text_rsems)).getText().toString());
    }

    @Test
    public void pickerWithoutConfirmListsMatchingFilesAsTheMainThreadTakesThem() throws Exception {
        File card = tmp.newFolder("card");
        write(new File(card, "index.html"));
        write(new File(card, "site/old.htm"));
        addVolume(card, "SD card");
        MainActivity main = main();
        SelectHTMLDialogFrament.Companion.newInstance(Arrays.asList("htm"), false, "pick", "pick_type")
                .show(main.getSupportFragmentManager(), "pick");
        idle();
        Fragment picker = main.getSupportFragmentManager().findFragmentByTag("pick");
        SelectdetailFrament files = childOf(picker, SelectdetailFrament.class);
        CountDownLatch hold = new CountDownLatch(1); // the search waits until the volume is tapped
        // The executor runs one task at a time, so this blocking task keeps the search queued
        // until the latch opens.
        files.getSingleThreadExecutor().execute(() -> { try { hold.await(); } catch (InterruptedException e) { } });
        RecyclerView pages = pickVolume(picker, 0).requireView().findViewById(R.id.deatail_Recyc);
        hold.countDown();
        // An empty task queued last returns only after the search ahead of it has run.
        files.getSingleThreadExecutor().submit(() -> { }).get(); // the card's top folder is searched
        assertEquals(0, pages.getAdapter().getItemCount()); // the main thread has not taken the matches yet
        // The two matches appear once the main thread idles.
        waitFor(() -> pages.getAdapter().getItemCount() == 2);
    }

    @Test
    public void aClosedPickerNoLongerTakesItsChannels() {
        MainActivity main = main();
        BrowserModeNextFrament settings = child(main, BrowserModeNextFrament.class);
        click(settings, R.id._LOCAL_HTML);
        click(settings, R.id._text_LOCAL_HTML);
        TextView button = settings.getChildFragmentManager().findFragmentByTag("_text_LOCAL_HTML").requireView().findViewById(R.id.cancael_button);
        button.performClick(); // Cancel
        later(1000);
        // A second after Cancel, the picker is gone.
        assertNull(settings.getChildFragmentManager().findFragmentByTag("_text_LOCAL_HTML"));
        LiveDataBus.get().with("SelectHTMLDialogFrament").postValue("confirm");
        idle();
        // A later "confirm" on its channel leaves the old button's text unchanged.
        assertEquals(app().getString(R.string.Cancel), button.getText().toString());
    }

    @Test
    public void mainScreenRecreatedWithPickersOpenKeepsOneSetOfSettingsPages() {
        ActivityController<MainActivity> c = Stand.opened(Robolectric.buildActivity(MainActivity.class).setup());
        idle();
        BrowserModeNextFrament settings = child(c.get(), BrowserModeNextFrament.class);
        click(settings, R.id._LOCAL_HTML);
        click(settings, R.id._text_LOCAL_HTML);
        SelectedMediaFrament.Companion.newInstance(new ArrayList<>()).show(c.get().getSupportFragmentManager(), "editor");
        idle();
        // Both dialogs are still open when the activity is recreated.
        c.recreate();
        idle();
        int pages = 0;
        for (Fragment f : modes(c.get()).getChildFragmentManager().getFragments()) {
            if (f instanceof BrowserModeNextFrament) pages++;
        }
        // Exactly one browser settings page exists after restore, not one per creation.
        assertEquals(1, pages);
    }

    @Test
    public void addMoreTileStillAsksForMediaAfterAnItemIsDraggedPastIt() throws Exception {
        File usb = tmp.newFolder("usb");
        File a = write(new File(usb, "a.png"));
        File b = write(new File(usb, "b.png"));
        indexMedia(a, b);
        addVolume(usb, "USB");
        MainActivity main = main();
        MediaplayerNextFrament settings = child(main, MediaplayerNextFrament.class);
        click(settings, R.id.text_choose_media);
        // Picks a then b.
        pickMedia(settings.getChildFragmentManager().findFragmentByTag("confirm_button"), 0, 1);
        click(settings, R.id.text_choose_media);
        SelectedMediaFrament editor = (SelectedMediaFrament) settings.getChildFragmentManager().findFragmentByTag("_text_LOCAL_HTML");
        RecyclerView grid = laidOut(editor.requireView().findViewById(R.id.RelativeOverlap));

        // a dragged onto the last slot, past "add more"
        DragAndSwipeCallback drag = editor.getDragandswipeadapter().getDraggableModule().getItemTouchHelperCallback();
        RecyclerView.ViewHolder moving = grid.findViewHolderForAdapterPosition(0);
        drag.onSelectedChanged(moving, ItemTouchHelper.ACTION_STATE_DRAG);
        // a is dropped onto slot 2, the "add more" tile.
        drag.onMoved(grid, moving, 0, grid.findViewHolderForAdapterPosition(2), 2, 0, 0);
        drag.clearView(grid, moving);
        // The playlist becomes b, a; the tile is not stored.
        assertEquals(Arrays.asList(b.getPath(), a.getPath()), playlist());

        item(grid, 2).findViewById(R.id.date_imag).performClick(); // a
        idle();
        // Tapping a keeps the editor open.
        assertSame(editor, settings.getChildFragmentManager().findFragmentByTag("_text_LOCAL_HTML"));
        item(grid, 1).findViewById(R.id.date_imag).performClick(); // "add more"
        idle();
        // The tile at 1 still asks for media: the editor closes.
        assertNull(settings.getChildFragmentManager().findFragmentByTag("_text_LOCAL_HTML"));
    }
}
