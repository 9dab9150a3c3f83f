/*
 * Supplies the lists behind the app's screens and its update checks. The menu, mode, weekday and
 * media-menu builders pair string and drawable resource ids by array position. The main menu is
 * also filtered against the function set stored for the logged-in account. getUpdateAppData walks
 * a folder tree for apk archives newer than the installed apps, copies each one to external
 * storage and collects it in an instance list. getOnlineData and getApkData fetch JSON over HTTP
 * and pass the parsed OverAirData to the caller's UpdateData, while getVideoFile and
 * getPictureFile read the MediaStore and keep one entry per display name.
 */
package com.ralnefen.staros.bean;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.ralnefen.staros.R;
import com.ralnefen.staros.activity.UpdateAppActivity;
import com.ralnefen.staros.utils.CopyFile;
import com.ralnefen.staros.utils.OKHttpUtils;
import com.ralnefen.staros.utils.SharedPreferencesUtil;
import com.ralnefen.staros.widget.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Builds the menu, mode, weekday and media lists, and fetches update data for its UpdateData.
 */
public class FragmentData {
  /** Receives the update data fetched here (the older form of interfaces.UpdateData). */
  public interface UpdateData {
    /**
     * Declared here, but no method of this class calls success.
     */
    void success(List<OverAirData.DataBean> dataBeanList);
    /**
     * Called by getApkData with the parsed body of a successful response.
     */
    void apkInfo(OverAirData data);
    /**
     * Called by getOnlineData when the response yields a non-empty JSON text.
     */
    void romInfo(OverAirData data);
    /**
     * Called by getOnlineData when the body was an empty JSON array.
     */
    void noUpdate();
  }

  /**
   * Replaced on each getMenuData call and read by no other method.
   */
  private SharedPreferences sp_setting;
  private Set<String> functionSet;

  /**
   * Returns the main menu in the fixed order of the text array. An account equal to super_admin,
   * ignoring case, gets all thirteen items. Any other account gets only the items whose text,
   * resolved in the current locale, equals an entry of its stored function set. With no settings
   * stored, both keys default to "admin", so every item is shown.
   */
  public List<MenuItem> getMenuData(Context context) {
    // 获取application中存储的设置
    sp_setting = SharedPreferencesUtil.getStarosInstance(context);
    // text and icons are parallel arrays: entry i of each describes the same menu item, so both
    // must keep the same length and order.
    int[] text =
        new int[] {
          R.string.staros_mode,
          R.string.staros_super,
          R.string.staros_restart,
          R.string.staros_scheduled,
          R.string.staros_appupdate,
          R.string.staros_import,
          R.string.staros_systemupdate,
          R.string.staros_info,
          R.string.staros_security,
          R.string.staros_screen,
          R.string.staros_file,
          R.string.staros_setting,
          R.string.staros_exit
        };

    Integer[] icons =
        new Integer[] {
          R.drawable.mode,
          R.drawable.super_user,
          R.drawable.restart,
          R.drawable.scheduled,
          R.drawable.app,
          R.drawable.staros_import,
          R.drawable.system,
          R.drawable.info,
          R.drawable.security,
          R.drawable.screen_saver,
          R.drawable.file_manager,
          R.drawable.setting,
          R.drawable.exit
        };

    String account = sp_setting.getString("login_account", "admin");
    String admin = sp_setting.getString("super_admin", "admin");
    functionSet = new HashSet<String>();
    // The key is per account, e.g. account "op1" reads "op1_functions". A missing key yields null,
    // which leaves a non-admin with an empty menu.
    functionSet = sp_setting.getStringSet(account + "_functions", null);

    List<MenuItem> menuList = new ArrayList<>();
    for (int i = 0; i < text.length; i++) {
      MenuItem item = new MenuItem();
      if (admin.equalsIgnoreCase(account)) {
        item.tv = text[i];
        item.iv = icons[i];
        menuList.add(item);
      } else {
        if (null != functionSet && !functionSet.isEmpty()) {
          for (String str : functionSet) {
            // Matching is on displayed text, so a stored name matches only when it equals the
            // string in the current locale. A set holds each string once, so an item is added at
            // most once.
            if (context.getString(text[i]).equals(str)) {
              item.tv = text[i];
              item.iv = icons[i];
              menuList.add(item);
            }
          }
        }
      }
    }
    return menuList;
  }

  /**
   * Builds a new list of six modes on each call, in the order below. Every mode gets the same
   * select and setting label ids as its last two arguments.
   */
  public List<ModeContent> getModeData() {
    ModeContent[] modeDatas =
        new ModeContent[] {
          new ModeContent(
              R.string.browser_mode,
              R.drawable.big_bm,
              R.drawable.small_bm,
              R.string.bm_for,
              R.string.bm_function,
              R.string.select,
              R.string.setting),

          new ModeContent(
              R.string.full_browser_mode,
              R.drawable.big_fbm,
              R.drawable.small_fbm,
              R.string.fbm_for,
              R.string.fbm_function,
              R.string.select,
              R.string.setting),
          new ModeContent(
              R.string.media_mode,
              R.drawable.big_mm,
              R.drawable.small_mm,
              R.string.mm_for,
              R.string.mm_function,
              R.string.select,
              R.string.setting),
          new ModeContent(
              R.string.app_mode,
              R.drawable.big_app,
              R.drawable.small_app,
              R.string.am_for,
              R.string.am_function,
              R.string.select,
              R.string.setting),
          new ModeContent(
              R.string.apps_mode,
              R.drawable.big_app,
              R.drawable.small_app,
              R.string.mam_for,
              R.string.mam_function,
              R.string.select,
              R.string.setting),

          new ModeContent(
              R.string.none_mode,
              R.drawable.disable_all,
              R.drawable.small_disable,
              R.string.nm_for,
              R.string.nm_function,
              R.string.select,
              R.string.setting)
        };

    List<ModeContent> modeList = new ArrayList<>();
    for (int i = 0; i < modeDatas.length; i++) {
      modeList.add(modeDatas[i]);
    }
    return modeList;
  }

  /**
   * Shared by all getUpdateAppData calls, including the recursive ones. Entries are only ever
   * added, so repeated calls on one instance also return earlier results.
   */
  List<InstallFileInfo> mInstallFileInfos = new ArrayList<>();

  /**
   * 获取系统文件夹中的需要更新的文件，与设备中安装的apk对比。
   *
   * @param context
   * @param installAppList 已经安装的app列表
   * @param path           系统内置文件夹路径
   * @return 符合更新的文件信息
   */
  public List<InstallFileInfo> getUpdateAppData(
      Context context, List<AppInfo> installAppList, String path) {
    // A directory passes each child back into this method. A file is checked only if its name ends
    // in .apk, in any case, and context is non-null. For each installed app with the same package
    // and a larger version name, the archive is copied to the external storage root as
    // "<appName>.apk", and an entry pointing at that copy is added.
    File updateFile = new File(path);

    if (updateFile.isFile()) {
      if (updateFile.getName().toLowerCase().endsWith(".apk") && context != null) {
        // Only the package name, version name and version code are used from the result. A null
        // result means the file could not be read as a package, and the file is skipped.
        PackageInfo pkgInfo =
            context
                .getPackageManager()
                .getPackageArchiveInfo(updateFile.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
        if (pkgInfo != null) {
          String packageName = pkgInfo.packageName;
          String verName = pkgInfo.versionName;
          for (AppInfo appInfo : installAppList) {
            String installedPackageName = appInfo.packageName;
            // Version names compare part by part, numbers as numbers, so "1.10" beats "1.9" and an
            // equal name is not an update. A missing name on either side is not an update.
            if (packageName.equals(installedPackageName) && verName != null && appInfo.verName != null
                && UpdateAppActivity.compareVersions(verName, appInfo.verName) > 0) {
              String desFile =
                  Environment.getExternalStorageDirectory().getAbsolutePath()
                      + "/"
                      + appInfo.appName
                      + ".apk";
              // The copy runs before the entry is built, so installPath names the copy, not the
              // scanned file. Two archives for the same app write to the same destination name.
              CopyFile.copyFile(updateFile.getAbsolutePath(), desFile);
              InstallFileInfo updateFileInfo = new InstallFileInfo();
              updateFileInfo.appName = appInfo.appName;
              updateFileInfo.drawable = appInfo.drawable;
              updateFileInfo.installPath = desFile;
              updateFileInfo.packageName = installedPackageName;
              updateFileInfo.verName = verName;
              updateFileInfo.verCode = pkgInfo.versionCode;
              mInstallFileInfos.add(updateFileInfo);
            }
          }
        }
      }
    } else {
      // A path that is neither a file nor a listable directory gives null here and adds nothing.
      File[] files = new File(path).listFiles();
      if (files != null && files.length > 0) {
        for (File file : files) {
          getUpdateAppData(context, installAppList, file.getAbsolutePath());
        }
      }
    }
    return mInstallFileInfos;
  }

  /**
   * 获取已安装列表
   */
  public static List<AppInfo> getSystemInstallApp(Context context) {
    // Keeps installed packages without FLAG_SYSTEM and drops this app's own package. The label and
    // icon are loaded for every package before the filter, including the ones dropped.
    List<AppInfo> infos = new ArrayList<>();
    AppInfo appInfo;
    List<PackageInfo> packages =
        context.getPackageManager().getInstalledPackages(0);
    for (int i = 0; i < packages.size(); i++) {
      PackageInfo packageInfo = packages.get(i);
      appInfo = new AppInfo();
      appInfo.appName =
          packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
      appInfo.drawable = packageInfo.applicationInfo.loadIcon(context.getPackageManager());
      appInfo.packageName = packageInfo.packageName;
      appInfo.verName = packageInfo.versionName;
      if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
        if (!appInfo.packageName.equals("com.ralnefen.staros")) {
          infos.add(appInfo);
        }
      }
    }
    return infos;
  }

  /**
   * Fetches the ROM update description. Only a response with a successful status is parsed; a
   * failed request or an unsuccessful status calls nothing on updateData.
   */
  public void getOnlineData(final String url, final UpdateData updateData) {
    OKHttpUtils.doGet(
        url,
        new Callback() {
          @Override
          public void onFailure(Call call, IOException e) {
          }

          @Override
          public void onResponse(Call call, Response response) throws IOException {
            if (response.isSuccessful()) {
              ResponseBody body = response.body();
              String json = body.string();
              // An array stands for its first element, e.g. "[{...}]" becomes "{...}".
              JsonElement element = JsonParser.parseString(json);
              if (element.isJsonArray()) {
                json = element.getAsJsonArray().size() > 0 ? element.getAsJsonArray().get(0).toString() : "";
              }
              // An empty array leaves json empty, which ends in noUpdate. An object body passes
              // through unchanged to romInfo.
              if (!TextUtils.isEmpty(json)) {
                OverAirData data = new Gson().fromJson(json, OverAirData.class);
                updateData.romInfo(data);
              } else {
                // 无最新数据
                updateData.noUpdate();
              }
            }
          }
        });
  }

  /**
   * Fetches the apk update description and hands it to apkInfo. Unlike getOnlineData, it has no
   * array handling, so the body is parsed straight into OverAirData. A failed or unsuccessful
   * request calls nothing.
   */
  public void getApkData(final String url, final UpdateData updateData) {
    OKHttpUtils.doGet(
        url,
        new Callback() {
          @Override
          public void onFailure(Call call, IOException e) {
          }

          @Override
          public void onResponse(Call call, Response response) throws IOException {
            if (response.isSuccessful()) {
              ResponseBody body = response.body();
              OverAirData data = new Gson().fromJson(body.string(), OverAirData.class);
              updateData.apkInfo(data);
            }
          }
        });
  }

  /**
   * Returns two entries, each holding the seven weekday string ids from Monday to Sunday in that
   * order.
   */
  public List<WeekContent> getWeekDay() {
    WeekContent[] weeks =
        new WeekContent[] {
          new WeekContent(
              R.string.monday,
              R.string.tuesday,
              R.string.wednesday,
              R.string.thursday,
              R.string.friday,
              R.string.saturday,
              R.string.sunday),

          new WeekContent(
              R.string.monday,
              R.string.tuesday,
              R.string.wednesday,
              R.string.thursday,
              R.string.friday,
              R.string.saturday,
              R.string.sunday)
        };

    List<WeekContent> weekList = new ArrayList<>();
    for (int i = 0; i < weeks.length; i++) {
      weekList.add(weeks[i]);
    }
    return weekList;
  }

  /**
   * text, tips and icons are parallel arrays. tips holds string ids, like text.
   */
  public List<MenuItem> getMediaMenuData() {
    // The loop bound comes from text alone, so a tips or icons array shorter than text would throw
    // ArrayIndexOutOfBoundsException.
    int[] text = new int[] {
        R.string.media_video_picture,
        R.string.media_picture,
        R.string.media_video,
        R.string.media_sd
    };
    int[] tips = new int[]{
        R.string.media_video_picture_tip,
        R.string.media_picture_tip,
        R.string.media_video_tip,
        R.string.media_sd_tip
    };
    Integer[] icons =
        new Integer[]{R.drawable.media_viedo_picture, R.drawable.media_picture, R.drawable.media_video, R.drawable.media_sd};

    List<MenuItem> menuList = new ArrayList<>();
    for (int i = 0; i < text.length; i++) {
      MenuItem item = new MenuItem();
      item.tv = text[i];
      item.tv_tip = tips[i];
      item.iv = icons[i];
      menuList.add(item);
    }
    return menuList;
  }

  /**
   * Lists external videos sorted by display name and keeps the first row for each name. Two files
   * called clip.mp4 in different folders therefore yield one entry, with the path of the first.
   * When storage is not mounted, it shows a toast and returns an empty list.
   */
  public ArrayList<MediaData> getVideoFile(Context cx) {
    ArrayList<MediaData> myVideo = new ArrayList<MediaData>();
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      ContentResolver cr = cx.getContentResolver();
      Cursor cursor = cr.query(
          MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Video.Media.DISPLAY_NAME);
      cursor.moveToFirst();
      int num = cursor.getCount();
      ArrayList<String> videoNames = new ArrayList<>();
      for (int i = 0; i < num; i++) {
        // The null projection requests every column. These lookups throw IllegalArgumentException
        // if a column is absent.
        int pathColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
        String filePath = cursor.getString(pathColumn);
        int nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
        String fileName = cursor.getString(nameColumn);
        if (!videoNames.contains(fileName)) {
          MediaData video = new MediaData();
          video.iv = R.drawable.video;
          video.tv = fileName;
          video.path = filePath;
          myVideo.add(video);
          videoNames.add(fileName);

        }
        // The cursor advances once per row, matching the getCount bound, so each row is read
        // exactly once.
        cursor.moveToNext();
      }
      cursor.close();
    } else {
      ToastUtil.toastLongCenterText(cx, "SDCard is null");
    }
    return myVideo;
  }

  /**
   * Works like getVideoFile but for images, and the query gives no sort order. Which file wins for
   * a duplicate name therefore follows the provider's row order.
   */
  public ArrayList<MediaData> getPictureFile(Context cx) {
    ArrayList<MediaData> myPicture = new ArrayList<MediaData>();
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      ContentResolver cr = cx.getApplicationContext().getContentResolver();
      Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
      cursor.moveToFirst();
      int num = cursor.getCount();
      ArrayList<String> picNames = new ArrayList<>();
      for (int i = 0; i < num; i++) {
        int pathColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        String filePath = cursor.getString(pathColumn);
        int nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
        String fileName = cursor.getString(nameColumn);
        if (!picNames.contains(fileName)) {
          MediaData picture = new MediaData();
          picture.iv = R.drawable.picture;
          picture.tv = fileName;
          picture.path = filePath;
          myPicture.add(picture);
          picNames.add(fileName);
        }
        cursor.moveToNext();
      }
      cursor.close();
    } else {
      ToastUtil.toastLongCenterText(cx, "SDCard is null");
    }
    return myPicture;
  }
}
