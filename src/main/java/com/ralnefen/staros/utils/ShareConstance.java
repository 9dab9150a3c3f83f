/*
 * Holds string constants used as names for saved settings, grouped by screen or mode, plus one int
 * default and two plain strings.
 */
package com.ralnefen.staros.utils;

/**
 * Every field is a compile-time constant, so Java copies its value into each class that reads it;
 * changing a value requires rebuilding those classes, and any data saved under the old string is
 * no longer found under the new one.
 */
public class ShareConstance {
    //STAROS 登陆保存信息
    public static final String STAROS_LOGIN_ACCOUNT = "login_account";
    public static final String STAROS_LOGIN_PASSWORD = "login_password";
    public static final String STAROS_LOGIN_STATUS = "login_status";

    public static final String STAROS_SUPER_ADMIN = "super_admin";

    //  首页（主界面）保存选择的模式和选项
    public static final String STAROS_SETTING = "staros_settings";
    public static final String STAROS_SETTING_SELECT_MODE_ITEM = "select_mode_item";
    /**
     * These two values are the bare words "status" and "password", which are distinct from the
     * "login_" keys above, so the two sets of values never collide.
     */
    public static final String STAROS_SETTING_STATUS = "status";
    public static final String STAROS_SETTING_PASSWORD = "password";
    public static final String STAROS_SETTING_LOCK_POSITION = "lock_position";
    public static final String STAROS_SETTING_APP_LAUNCHER_PACKAGE = "app_launcher_package";
    public static final String STAROS_SETTING_OPEN_APP_PACKAGE_NAME = "open_app_package_name";
    // 浏览器模式
    public static final String STAROS_SETTING_BOWSER_TYPE = "browser_type";
    public static final String STAROS_SETTING_BOWSER_BUNDLE = "browser_bundle";//书签
    public static final String STAROS_SETTING_BROWSER_CACHE = "browser_cache";//缓存
    public static final String STAROS_SETTING_BROWSER_ZOOM = "browser_zoom";//缩放
    public static final String STAROS_SETTING_BROWSER_SCRIPT = "browser_script";//脚本
    public static final String STAROS_SETTING_BROWSER_CLEAR_CACHE_TIME_HOUR = "browser_clear_cache_time_hour";//自动清除缓存时（24小时）
    public static final String STAROS_SETTING_BROWSER_CLEAR_CACHE_TIME_MINUTE = "browser_clear_cache_time_minute";//自动清除缓存分（0-59）
    // 全屏浏览器模式
    public static final String STAROS_SETTING_FULLSCREEN_BROWSER_BUNDLE = "fullscreen_browser_bundle";//书签
    public static final String STAROS_SETTING_FULLSCREEN_BROWSER_CACHE = "fullscreen_browser_cache";//缓存
    public static final String STAROS_SETTING_FULLSCREEN_BROWSER_ZOOM = "fullscreen_browser_zoom";//缩放
    public static final String STAROS_SETTING_FULLSCREEN_BROWSER_SCRIPT = "fullscreen_browser_script";//脚本
    public static final String STAROS_SETTING_FULLSCREEN_BROWSER_CLEAR_CACHE_TIME_HOUR = "fullscreen_browser_clear_cache_time_hour";//自动清除缓存时（24小时）
    public static final String STAROS_SETTING_FULLSCREEN_BROWSER_CLEAR_CACHE_TIME_MINUTE = "fullscreen_browser_clear_cache_time_minute";//自动清除缓存分（0-59）

    // 播放模式
    public static final String MEDIA_PLAY_SELECT_ITEM = "media_play_select_item";
    public static final String PLAY_MEDIA_PICTURES_DURATION = "play_media_pictures_duration";//播放多张图片时切换时间
    public static final String PLAY_VIDEO_DIRECTORY_PATH = "play_video_directory_path";//目录路径
    //播放网页和本地视频
    public static final String PLAY_VIDEO_AND_WEBSITE_TO_WEBSITE = "play_video_and_website_to_website";//刷新播放器的网站
    public static final String PLAY_VIDEO_AND_WEBSITE_HOUR = "play_video_and_website_hour";
    public static final String PLAY_VIDEO_AND_WEBSITE_MINUTE = "play_video_and_website_minute";
    public static final String PLAY_VIDEO_AND_WEBSITE_AUTO_CLEAR_CACHE = "play_video_and_website_auto_clear_cache";//刷新缓存
    public static final String PLAY_VIDEO_AND_WEBSITE_RETURN_POSITION = "play_video_and_website_return_position";//回首页位置
    public static final String PLAY_VIDEO_AND_WEBSITE_RETURN_ICON = "play_video_and_website_return_icon";//回首页图标
    // 显示单张图片（剪切，放大，投屏）
    public static final String PLAY_PICTURE_SELECT_PICTURE = "play_picture_select_picture";//选择的图片
    public static final String PLAY_PICTURE_DURATION = "play_picture_duration";//切换时间
    public static final String PLAY_PICTURE_AUTO = "play_picture_auto";//自动

    /**
     * An int, unlike the string constants around it.
     */
    public static final int INIT_DEFAULT_TIME = 0;

    // 首页保存正在播放的html文件
    public static final String PLAYING_HTML_FILE = "playing_html";

    // 导入导出信息
    public static final String IMPORT_EXPORT_INFO = "import_export_info";

    /**
     * 屏保
     */

    public static final String SCREEN_SAVER_SWITCH = "screen_saver_switch";//屏保开关
    public static final String SCREEN_SAVER_TIME = "screen_saver_time";//屏保时间

    /**
     * 公共
     */
    public static final String STAROS_INTERNET_CONSTANT = "www.";//网页输入字符
    /**
     * 版本更新
     */
    public static final String SYSTEM_UPDATE_DOWNLOADING = "downloading";//版本更新
}
