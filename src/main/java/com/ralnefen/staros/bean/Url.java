/*
 * Server endpoint strings built once, when the class loads, so changing BASE_IP or PORT later does
 * not change URLs already assembled from them.
 */
package com.ralnefen.staros.bean;

import android.os.Build;
import android.os.Environment;

public class Url {
    // The system properties point the app at another server (README: the management server stand-in).
    public static String BASE_IP = System.getProperty("staros.base_ip", "https://www.vendor.example/");
    public static String PORT = "prod-iot-api";
    /**
     * Fixed zip file name at the root of external storage.
     */
    public static String romDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/glory_update.zip";
    public static String apkInfoUrl = System.getProperty("staros.apk_info_url", "http://203.0.113.10/app_storage/starosInfos.json");

    /**
     * The Build.SERIAL value is appended as-is as the number query value.
     */
    public static final String rom_url = System.getProperty("staros.rom_url", "http://203.0.113.20:8080/updateManager/checkUpdate?number=") + Build.SERIAL;
    /**
     * BASE_IP must end with "/" because PORT has no leading slash; each route is base, then
     * "prod-iot-api", then the path.
     */
    public static final String PUSH_REGISTRATIONID = BASE_IP + PORT + "/api/star/updateDevice";
    public static final String PUSH_INSTALLED_APP = BASE_IP + PORT + "/api/star/updateDeviceApp";
    public static final String PUSH_SCREENSHOT = BASE_IP + PORT + "/api/star/uploadDeviceScreenshot";
    public static final String PUSH_STATUS = BASE_IP + PORT + "/start/api/uploadDeviceIsOnLine";
    public static final String PUSH_LOG = BASE_IP + PORT + "/api/star/uploadDeviceLog";

    // Formatted with the serial number and the firmware version
    public static final String GET_UPDATE = BASE_IP + PORT + "/api/star/queryDeviceFirmware?serialNumber=%s&firmwareVersion=%s";
    public static final String NOTIFY_SUCCESS = BASE_IP + PORT + "/api/star/updateApkNotice";
    public static final String HEART_POST = BASE_IP + PORT + "/api/star/updateInstallTime";

}
