/*
 * Gathers static helpers that build the lists the screens need: page fragments, setting rows,
 * languages, time choices, installed user apps, media files from MediaStore, files from a
 * recursive folder walk, and storage roots found by reflection on StorageManager. The two instance
 * methods implement UpdateModel: each fetches a URL through OKHttpUtils and reports what it parsed
 * to an UpdateData listener from inside the HTTP callback. Several helpers read resources or query
 * content through MyApplication's context rather than a passed one, so that context must already
 * be available when they run.
 */
package com.ralnefen.staros.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Environment;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;

import com.ralnefen.staros.R;
import com.ralnefen.staros.activity.FulllscreenBrowserActivity;
import com.ralnefen.staros.application.MyApplication;
import com.ralnefen.staros.bean.AppInfo;
import com.ralnefen.staros.bean.FileInfo;
import com.ralnefen.staros.bean.MediaData;
import com.ralnefen.staros.bean.SettingItem;
import com.ralnefen.staros.bean.UpdateBean;
import com.ralnefen.staros.fragment.fragmentdlog.SelectdetailFrament;
import com.ralnefen.staros.fragment.fragmentdlog.SelectdirectoryFramnt;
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
import com.ralnefen.staros.interfaces.UpdateData;
import com.ralnefen.staros.interfaces.UpdateModel;
import com.ralnefen.staros.widget.ToastUtil;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DataInitialization implements UpdateModel {

    /**
     * Builds five new fragment instances on each call; a fragment's list position is its page
     * index for whoever shows the list, so reordering shifts every later page.
     */
    public static ArrayList<Fragment> GetpageViews() {

        ArrayList<Fragment> pageViews = new ArrayList<>();

        pageViews.add(new BrowserModeFrament());
        pageViews.add(new FullBrodeFrament());
        pageViews.add(new MediaplayerFrament());
        pageViews.add(new AppModeFrament());
        pageViews.add(new MultipleAppsModeFrament());

        return pageViews;
    }


    /**
     * Holds the Next-named fragments in the same order as GetpageViews, so index i in both lists
     * names the same mode.
     */
    public static ArrayList<Fragment> GetNoscvpageViews() {

        ArrayList<Fragment> pageViews = new ArrayList<>();

        pageViews.add(new BrowserModeNextFrament());
        pageViews.add(new FullBrodeNextFrament());
        pageViews.add(new MediaplayerNextFrament());
        pageViews.add(new AppModeNextFramen());
        pageViews.add(new MultipleAppsModeNextFrament());

        return pageViews;
    }


    /**
     * Index 0 is the directory picker; index 1 gets the filter types, mode flag, identifier and
     * key exactly as the caller passed them.
     */
    public static ArrayList<Fragment> SelectDialogFrament(List<String>fileTypes, Boolean fileMode, String identifier,String typeKey){

        ArrayList<Fragment> pages = new ArrayList<>();
        pages.add(new SelectdirectoryFramnt());
        pages.add(new SelectdetailFrament(fileTypes,fileMode,identifier,typeKey));
        return pages;
    }

    /**
     * Synchronized on the class, so concurrent callers scan one at a time. Label and icon are
     * loaded for every package before the filter runs, so skipped system packages still cost those
     * loads.
     */
    public static synchronized List<AppInfo> getSystemInstallApp(Context context) {
        List<AppInfo> userApps = new ArrayList<>();
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packageInfos.size(); i++) {
            PackageInfo packageInfo = packageInfos.get(i);
            AppInfo app = new AppInfo();
            app.appName = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
            app.drawable = packageInfo.applicationInfo.loadIcon(context.getPackageManager());
            app.packageName = packageInfo.packageName;
            app.verName = packageInfo.versionName;
            //查找非系统应用
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                // Packages carrying FLAG_SYSTEM, including updated preinstalled ones, were already
                // dropped; this also leaves out this app's own package so it never lists itself.
                if(!app.packageName.equals("com.ralnefen.staros")){
                    userApps.add(app);
                }
            }
        }
        return userApps;
    }

    /**
     * The caller keeps times between calls. Only down and up events are stamped, with uptime, so
     * changes to the wall clock have no effect.
     */
    public static  void displayPwdPopuwindow(MotionEvent event,List<Long> times,FulllscreenBrowserActivity activity) {
        if (event.getAction() == MotionEvent.ACTION_DOWN ||event.getAction() == MotionEvent.ACTION_UP) {
            times.add(SystemClock.uptimeMillis());
        }
        Log.e("generateFloatView","generateFloatView---"+times.size());
        // With five timestamps held, the exit popup opens only when they came quickly; then the
        // list restarts empty, else it slides by dropping the oldest one.
        if (times.size() == 5) {
            // For single taps the five stamps are down, up, down, up, down. The test needs index 2
            // minus index 0 under 500 ms and index 3 minus index 1 under 600 ms; index 4 is not
            // compared. Example: stamps 0, 80, 300, 380, 600 give 300 and 300, so the popup opens.
            if(times.get(times.size() - 3) - times.get(0) < 500
                    &&times.get(times.size() - 2) - times.get(times.size()-4) < 600) {
                DialogUtil.globalExitPop(activity,null,"");
                times.clear();
            }else {
                times.remove(0);
            }
        }
    }

    /**
     * Walks dir recursively and appends each file whose name contains type anywhere. "htm"
     * therefore also matches ".html", and ".mp4" matches "a.mp4.bak". Results go into the list
     * passed in, and that same list is returned.
     */
    public static ArrayList<FileInfo> search(File dir, String type,ArrayList<FileInfo> fileInfoArrayList) {
        try {
            // listFiles gives null for a path that is not a listable directory; reading its length
            // then throws, and this call's catch swallows it, so a nested failure skips only that
            // folder and the parent goes on with its next entry.
            File[] files = dir.listFiles();
            if (files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        search(files[i], type,fileInfoArrayList);
                    } else {
                        // indexOf is case-sensitive, so ".mp4" does not match "CLIP.MP4".
                        if (files[i].getName().indexOf(type) > -1) {
                            FileInfo dataBean = new FileInfo();
                            dataBean.name = files[i].getName();
                            dataBean.Path = files[i].getPath();
                            dataBean.type = type;
                            // Every match starts with duration "5" and quantity 0, whatever the
                            // file type.
                            dataBean.duration = "5";
                            dataBean.quantity = 0;
                            fileInfoArrayList.add(dataBean);
                        }
                    }
                }
            }
        } catch (Exception e) {

        }

        return fileInfoArrayList;
    }


    /**
     * Internal storage comes first when its fixed path exists, then the first removable volume if
     * it exists, so the list holds zero, one or two roots.
     */
    public static List<String> getStoragePath(Context context) {
        String sdCard = getUsbStoragePath(context,true);
        List<String>paths = new ArrayList<>();
        if (new File(INTERNAL_SD).exists()) {
            paths.add(INTERNAL_SD);
        }
        if (sdCard != null){
            if (new File(sdCard).exists()) {
                paths.add(sdCard);
            }
        }
        return paths;
    }

    /**
     * type chooses the kind: true returns the first removable volume's path, false the first
     * non-removable one. getVolumeList and the StorageVolume getters are reached by reflection; if
     * a lookup or call fails, or no volume matches, the result is null.
     */
    public static String getUsbStoragePath(Context context,boolean type) {
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = storageManager.getClass().getMethod("getVolumeList");
            Method getPath = storageVolumeClazz.getMethod("getPath");
            Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
            Object result = getVolumeList.invoke(storageManager);
            final int length = Array.getLength(result);
            for (int i = 0; i < length; i++) {
                Object storageVolumeElement = Array.get(result, i);
                String path = (String) getPath.invoke(storageVolumeElement);
                boolean removable = (Boolean) isRemovable.invoke(storageVolumeElement);
                if (type == removable) {
                    return path;
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Primary shared storage path, checked for existence by getStoragePath before use.
     */
    private static final String INTERNAL_SD = "/storage/emulated/0";

    public static List<String> HtmlData(){
        List<String>TypeList = new ArrayList<>();
        TypeList.add("htm");
        return TypeList;
    }

    /**
     * Puts video and image extensions in one list, so a single pass over it collects both kinds.
     */
    public static List<String> MediaplayerlData(){
        List<String>TypeList = new ArrayList<>();
        TypeList.add(".mp4");
        TypeList.add(".mpeg");
        TypeList.add(".mpg");
        TypeList.add(".mov");
        TypeList.add(".mkv");
        TypeList.add(".rmvb");
        TypeList.add(".jpg");
        TypeList.add(".png");
        TypeList.add(".jpeg");
        TypeList.add(".bmp");
        return TypeList;
    }

    /**
     * Twelve icon and title resource pairs, built fresh on each call in a fixed order.
     */
    public static ArrayList<SettingItem> getSettingItem() {
        ArrayList<SettingItem> settingItems = new ArrayList<>();

        settingItems.add(new SettingItem(R.drawable.ic_update, R.string.setting_update));
        settingItems.add(new SettingItem(R.drawable.ic_firmware_update,R.string.check_firmware));
        settingItems.add(new SettingItem(R.drawable.ic_language, R.string.setting_language));
        settingItems.add(new SettingItem(R.drawable.ic_restart, R.string.setting_display));
        settingItems.add(new SettingItem(R.drawable.ic_schedules, R.string.setting_schedule));
        settingItems.add(new SettingItem(R.drawable.ic_security, R.string.setting_security));
        settingItems.add(new SettingItem(R.drawable.ic_export, R.string.setting_export));
        settingItems.add(new SettingItem(R.drawable.ic_manager, R.string.setting_manager));
        settingItems.add(new SettingItem(R.drawable.ic_starcontrol, R.string.setting_control));
        settingItems.add(new SettingItem(R.drawable.ic_screensaver_setting, R.string.screensaver_settings));
        settingItems.add(new SettingItem(R.drawable.ic_silent_app, R.string.silent_app));
        settingItems.add(new SettingItem(R.drawable.ic_advanced_settings, R.string.advance_setting));

        return settingItems;
    }

    public static ArrayList<String> getSchedule(){
        ArrayList<String> schedules = new ArrayList<>();
        schedules.add("1");
        return schedules;
    }

    /**
     * This helper and the two below read string arrays through MyApplication's context, so they
     * work only once the application context is set.
     */
    public static String[] getHr(){
        String[] str = MyApplication.getContext().getResources().getStringArray(R.array.time_hour);
        return str;
    }

    public static String[] getMin(){
        String[] str = MyApplication.getContext().getResources().getStringArray(R.array.time_minute);
        return str;
    }


    public static String[] getTimeZone(){
        String[] str = MyApplication.getContext().getResources().getStringArray(R.array.time_zones);
        return str;
    }



    public static List<String> XmlData(){
        List<String>TypeList = new ArrayList<>();
        TypeList.add(".xml");
        return TypeList;
    }

    /**
     * 升级处理数据
     *
     */
    @Override
    public void getFirmwareData(String url, final UpdateData updateData) {
        // Only an HTTP success whose JSON has code 200 reaches romInfo, with the whole body parsed
        // by Gson as UpdateBean; any other code calls noUpdate. A network failure, a non-success
        // status or malformed JSON calls neither method, so the listener hears nothing in those
        // cases.
        OKHttpUtils.getInstance().doGet(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if (response.isSuccessful()) {
                    // An OkHttp body can be read only once, so the text is held in data and parsed
                    // twice: first for code, then into the bean.
                    String data = response.body().string();
                    System.out.println(data);

                    try {
                        JSONObject mJsonObject = new JSONObject(data);
                        int code = mJsonObject.getInt("code");
                        if (code == 200) {
                            UpdateBean updateBean = new Gson().fromJson(data, UpdateBean.class);
                            updateData.romInfo(updateBean);
                        } else {
                            updateData.noUpdate();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    @Override
    public void getApkData(String url, final UpdateData updateData) {
        // Unlike getFirmwareData there is no code check: any successful body goes straight into a
        // ContentBean, and a non-success status calls noUpdate. A network failure still calls
        // neither method.
        OKHttpUtils.getInstance().doGet(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()){
                    String res = response.body().string();
                    UpdateBean.ContentBean contentBean = new Gson().fromJson(res, UpdateBean.ContentBean.class);
                    updateData.apkInfo(contentBean);
                }else {
                    updateData.noUpdate();
                }

            }
        });
    }

    /**
     * Seven fixed display labels, each a language name with a short code or script tag.
     */
    public static ArrayList<String> getLanguage(){
        ArrayList<String> Languages = new ArrayList<>();
        Languages.add("English - EN");
        Languages.add("Español - ES");
        Languages.add("Deutsch - DE");
        Languages.add("Italian - IT");
        Languages.add("Simplified Chinese - 简体");
        Languages.add("Traditional Chinese - 繁体");
        Languages.add("Japanese - 日本");
        return Languages;
    }

    /**
     * Rows come sorted by DISPLAY_NAME. A row is kept only when its DATA path contains url and its
     * display name is new, so two files with the same name in different folders yield just the
     * first in sort order.
     */
    public static ArrayList<MediaData> getVideoFile(Context context ,String url)
    {
        ArrayList<MediaData>videoList = new ArrayList<>();
        String state = Environment.getExternalStorageState();
        // When external storage is not mounted, a toast is shown and the list comes back empty.
        if (state.equals(Environment.MEDIA_MOUNTED)) {

            Cursor mCursor= MyApplication.getContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    null, null, null, MediaStore.Video.Media.DISPLAY_NAME);
            // moveToFirst followed by one moveToNext per counted row visits each row once; with
            // zero rows the loop body never runs.
            mCursor.moveToFirst();
            ArrayList<String>fileNames = new ArrayList<>();

            for(int i=0; i<mCursor.getCount(); i++)
            {
                String path = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                String fileName = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                // A plain substring test: url "/Movies" also matches "/Movies2/a.mp4".
                // fileNames.contains scans the whole list for each row.
                if (!fileNames.contains(fileName) && path.contains(url)) {
                    MediaData mediaData = new MediaData();
                    mediaData.iv = R.mipmap.video_iconxxxhdpi;
                    mediaData.tv = fileName;
                    mediaData.path = path;
                    mediaData.type = "video";
                    videoList.add(mediaData);
                    fileNames.add(fileName);
                }
                mCursor.moveToNext();
            }
            mCursor.close();
        }else {
            ToastUtil.toastLongCenterText(MyApplication.getContext(),"SDCard is null");
        }
        return videoList;
    }


    /**
     * Uses the same filter as getVideoFile on image rows, but asks for no sort order, so which
     * copy of a repeated name is kept follows the provider's row order.
     */
    public static ArrayList<MediaData> getPictureFile(Context context,String url)
    {
        ArrayList<MediaData>imageList = new ArrayList<>();
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            //获取内容提供者 Cursor
            Cursor mCursor=MyApplication.getContext().getApplicationContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    null, null, null, null);
            mCursor.moveToFirst();
            ArrayList<String>fileNames = new ArrayList<>();

            for(int i=0; i<mCursor.getCount(); i++)
            {
                String path = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                String fileName = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                if (!fileNames.contains(fileName) && path.contains(url)) {
                    MediaData mediaData = new MediaData();
                    mediaData.iv = R.mipmap.image_iconxxxhdpi;
                    mediaData.tv = fileName;
                    mediaData.path = path;
                    mediaData.type = "image";
                    imageList.add(mediaData);
                    fileNames.add(fileName);
                }
                mCursor.moveToNext();
            }
            mCursor.close();
        }else {
            ToastUtil.toastLongCenterText(MyApplication.getContext(),"SDCard is null");
        }
        return imageList;
    }

    /**
     * Opens the same exit popup that the tap pattern in displayPwdPopuwindow opens, without
     * needing the taps.
     */
    public static void StartDialogUtil(Activity activity) {
        DialogUtil.globalExitPop(activity,null,"");
    }


}
