/*
 * Model of an update-check reply: an int code plus a nested ContentBean with the package path,
 * version, size, log text and MD5. Static helpers derive a version string from Build.DISPLAY and
 * read the device serial. Two constants give an update-package command prefix and a command-file
 * path under external storage.
 */
package com.ralnefen.staros.bean;

import android.os.Build;
import android.os.Environment;

public class UpdateBean {

    private int code;
    private ContentBean content;
    private static String phone_version;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public ContentBean getContent() {
        return content;
    }

    public void setContent(ContentBean content) {
        this.content = content;
    }
    public final static String BrushfirmCommand = "--update_package=" ;
    public final static String CommandPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AutoBrushTool/command" ;


    public static class ContentBean {

        private String starosPath;
        private String version;
        private String size;
        private String uploadLog;
        private String md5;

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public String getStarosPath() {
            return starosPath;
        }

        public void setStarosPath(String starosPath) {
            this.starosPath = starosPath;
        }

        public String getUploadLog() {
            return uploadLog;
        }

        public void setUploadLog(String uploadLog) {
            this.uploadLog = uploadLog;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

    }

    /**
     * Joins the last word of the second-to-last dot segment with the last segment, minus "
     * test-keys". For example "rom V1.5" gives "V1" plus "5", that is "V15". "abc 1.2.3 test-keys"
     * gives "2" plus "3", that is "23". Returns null when Build.DISPLAY has no dot.
     */
    public static String getPhone_version() {
        String version = null;
        int length = Build.DISPLAY.split("\\.").length;
        if (length > 1) {
            int subsize = Build.DISPLAY.split("\\.")[length - 2].split(" ").length;
            String subversion = subsize > 1 ? Build.DISPLAY.split("\\.")[length - 2].split(" ")[subsize - 1] : Build.DISPLAY.split("\\.")[length - 2];
            version = subversion + Build.DISPLAY.split("\\.")[length - 1].replace(" test-keys", "");
        }
        return version;
    }

    /**
     * On API 26 and above Build.getSerial is used, which throws SecurityException when the caller
     * lacks the needed permission; older releases read Build.SERIAL.
     */
    public static String getPhoneSerial() {
        String serial;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            serial = Build.getSerial();
        } else {
            serial = Build.SERIAL;
        }
        return serial;
    }
}
