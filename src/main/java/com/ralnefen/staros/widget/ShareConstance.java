/*
 * Holds the string constants shared by the widget code, plus one int and a few default strings.
 * Each value is a short lowercase token that mostly follows its constant's name. The browser
 * settings come in pairs, one for the normal browser and one for the fullscreen browser. Every
 * field is a static final literal, so Java copies the value into each class that reads it when
 * that class is compiled, and a changed value reaches other classes only after they are
 * recompiled.
 */
package com.ralnefen.staros.widget;

public class ShareConstance {

    /**
     * A fixed prefix string with no key-style token, unlike most of the other fields.
     */
    public final static String STAROS_INTERNET_CONSTANT = "www.";

    public final static String DOWNLOAD_ROM_TAG = "download_rom";
    public final static String SYSTEM_UPDATE_DOWNLOADING = "downloading";

    public final static String STAROS_SETTING = "staros_settings";
    public final static String STAROS_SETTING_LOCK_POSITION = "lock_position";
    public final static String STAROS_SETTING_STATUS = "status";
    public final static String STAROS_SETTING_PASSWORD = "password";
    /**
     * A four-digit string literal that sits next to the password key, paired with it the same way
     * the other default fields pair with their keys.
     */
    public final static String STAROS_SETTING_DEFAULT_PASSWORD = "0000";

    public final static String STAROS_SETTING_SELECT_MODE_ITEM = "select_mode_item";
    /**
     * This default and the one for the package name are empty strings rather than null, so a value
     * compared against them needs equals, not a null check.
     */
    public final static String STAROS_SETTING_SELECT_DEFAULT_MODE_ITEM = "";

    public final static String STAROS_SETTING_OPEN_APP_PACKAGE_NAME = "open_app_package_name";
    public final static String STAROS_SETTING_OPEN_DEFAULT_APP_PACKAGE_NAME = "";

    /**
     * These names spell BOWSER while the values spell browser, so search by value when tracing
     * usages.
     */
    public final static String STAROS_SETTING_BOWSER_TYPE = "browser_type";
    public final static String STAROS_SETTING_BOWSER_BUNDLE = "browser_bundle";
    public final static String STAROS_SETTING_BOWSER_LOCAL_BUNDLE = "browser_bundle_local";

    /**
     * The fullscreen variants put a "fullscreen_" prefix before the matching normal token, so each
     * pair stays distinct.
     */
    public final static String STAROS_SETTING_FULLSCREEN_BOWSER_TYPE = "fullscreen_browser_type";
    public static final String STAROS_SETTING_FULLSCREEN_BROWSER_BUNDLE = "fullscreen_browser_bundle";
    public static final String STAROS_SETTING_FULLSCREEN_BROWSER_LOCAL_BUNDLE = "fullscreen_browser_bundle_local";

    public final static String STAROS_SETTING_BROWSER_SCRIPT = "browser_script";
    public final static String STAROS_SETTING_FULLSCREEN_BROWSER_SCRIPT = "fullscreen_browser_script";

    public final static String STAROS_SETTING_BROWSER_ZOOM = "browser_zoom";
    public final static String STAROS_SETTING_FULLSCREEN_BROWSER_ZOOM = "fullscreen_browser_zoom";

    public final static String STAROS_SETTING_BROWSER_CACHE = "browser_cache";
    public final static String STAROS_SETTING_FULLSCREEN_BROWSER_CACHE = "fullscreen_browser_cache";

    /**
     * The value stops at "screen" rather than "screensaver", so a name-based guess at the token
     * would not match.
     */
    public final static String STAROS_SETTING_BROWSER_SCREENSAVER = "browser_screen";
    public final static String STAROS_SETTING_FULLSCREEN_BROWSER_SCREENSAVER = "fullscreen_browser_screen";

    public final static String STAROS_SETTING_BROWSER_CLEAR_CACHE_TIME_HOUR = "browser_clear_cache_time_hour";
    public static final String STAROS_SETTING_FULLSCREEN_BROWSER_CLEAR_CACHE_TIME_HOUR = "fullscreen_browser_clear_cache_time_hour";

    public final static String STAROS_SETTING_BROWSER_CLEAR_CACHE_TIME_MINUTE = "browser_clear_cache_time_minute";
    public static final String STAROS_SETTING_FULLSCREEN_BROWSER_CLEAR_CACHE_TIME_MINUTE = "fullscreen_browser_clear_cache_time_minute";

    /**
     * The value "server_status" does not follow the constant's name, so the constant must be used
     * rather than a string rebuilt from the name.
     */
    public final static String CONNECT_STAR_CONTROL = "server_status";
    public final static String STAROS_ORIENTATION = "staros_orientation";
    public final static String BROWSER_MIXED_CONTENT = "browser_mixed_content";
    public final static String PIN_OPTIONS = "pin_options";
    public final static String PIN_LOCK = "lock";
    public final static String TIME_IS_24 = "is24";
    public final static String GUIDE_STATUS = "guide";
    public final static String TIME_ZONE = "time_zone";


    public static final String STAROS_SETTING_APP_LAUNCHER_PACKAGE = "app_launcher_package";

    public static final String  REFRESH_BROWSER_PAGE_TIME  = "refresh_browser_page_time";
    /**
     * The full-browser refresh keys use "fullbrowser" with no underscore, unlike the
     * "fullscreen_browser" tokens above, so the two naming schemes cannot be joined by a simple
     * prefix swap.
     */
    public static final String  REFRESH_FULL_BROWSER_PAGE_TIME = "refresh_fullbrowser_page_time";

    public static final String  REFRESH_BROWSER_PAGE  = "refresh_browser_page";
    public static final String  REFRESH_FULL_BROWSER_PAGE  = "refresh_fullbrowser_page";
    /**
     * Same "fullbrowser" spelling as the refresh keys, and the mixed-content counterpart of
     * BROWSER_MIXED_CONTENT.
     */
    public static final String  FULL_BROWSER_MIXED_CONTENT  = "fullbrowser_mixed_content";

    public  static  final  String  STAROS_LOGIN_STATUS = "login_status";
    public  static  final  String  STAROS_LOGIN_ACCOUNT = "login_account";
    public  static  final  String  STAROS_SUPER_ADMIN = "super_admin";
    public  static  final  String  STAROS_LOGIN_PASSWORD = "login_password";

    public static final String IMPORT_EXPORT_INFO = "import_export_info";
    public static final String SETTING_TITLE = "setting_title";

    //media
    public static final String PLAY_VIDEO_DIRECTORY_PATH = "play_video_directory_path";
    public static final String MEDIA_PLAY_SELECT_ITEM = "media_play_select_item";
    public static final String PLAYING_HTML_FILE = "playing_html";
    public static final String PLAY_MEDIA_PICTURES_DURATION = "play_media_pictures_duration";

    //play picture
    public static final String PLAY_PICTURE_DURATION = "play_picture_duration";
    public static final String PLAY_PICTURE_AUTO= "play_picture_auto";
    public static final String PLAY_PICTURE_SELECT_PICTURE= "play_picture_select_picture";

    //play_video_and_website
    public static final String PLAY_VIDEO_AND_WEBSITE_TO_WEBSITE = "play_video_and_website_to_website";
    public static final String PLAY_VIDEO_AND_WEBSITE_HOUR = "play_video_and_website_hour";
    public static final String PLAY_VIDEO_AND_WEBSITE_MINUTE = "play_video_and_website_minute";
    public static final String PLAY_VIDEO_AND_WEBSITE_AUTO_CLEAR_CACHE = "play_video_and_website_auto_clear_cache";
    public static final String PLAY_VIDEO_AND_WEBSITE_RETURN_ICON = "play_video_and_website_return_icon";
    public static final String PLAY_VIDEO_AND_WEBSITE_RETURN_POSITION = "play_video_and_website_return_position";

    //screen saver
    public static final String SCREENSAVER_FILE = "screensaver_file";
    public static final String SCREEN_SAVER_SWITCH = "screen_saver_switch";
    public static final String SCREEN_SAVER_TIME = "screen_saver_time";

    // silent app update and reboot
    public static final String ALL_SILENT_APP_UPDATE_REBOOT = "all_silent_app_update_reboot";
    public static final String SELECT_SILENT_APP_UPDATE_REBOOT = "select_silent_app_update_reboot";
    public static final String DEFAULT_TIME_OUT = "default_time_out";

    public static final String GLOBAL_LANGUAGE = "language";

    /**
     * The only int constant here, so it cannot be used where the String constants are expected.
     */
    public static final int INIT_DEFAULT_TIME = 0;
    /**
     * A two-dash placeholder string, distinct from the empty-string defaults above.
     */
    public static final String SCHEDULE_DEFAULT = "--";

}
