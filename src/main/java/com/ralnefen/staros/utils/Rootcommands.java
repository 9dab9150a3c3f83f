package com.ralnefen.staros.utils;

import android.util.Log;

import com.ralnefen.staros.bean.UpdateBean;
import com.ralnefen.staros.bean.Url;

import java.io.File;
import java.io.DataOutputStream;

/**
 * Runs shell commands as root through the "su" found on PATH.
 */
public class Rootcommands {
    private static final String TAG = "Rootcommands";

    /**
     * Starts su, writes the command and "exit" to its input and waits for it to finish.
     * Returns true when su exits with 0, false on any error.
     */
    public static boolean runRootCommand(String command) {
        Process process = null;
        DataOutputStream os = null;
        try {
            process = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(process.getOutputStream());
            os.writeBytes(command + "\n");
            os.writeBytes("exit\n");
            os.flush();
            os.close();
            os = null;
            return process.waitFor() == 0;
        } catch (Exception e) {
            Log.e(TAG, "runRootCommand failed: " + command, e);
            return false;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (Exception ignored) {
            }
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * Runs cmdPrefix + target as root, e.g. ("/sdcard/a.apk", "pm install -r ") or
     * ("com.example", "pm uninstall --user 0 ").
     */
    public static boolean installOrUninstallApk(String target, String cmdPrefix) {
        return runRootCommand(cmdPrefix + target);
    }

    /**
     * Firmware install: writes the recovery command for the package at Url.romDir and reboots
     * into recovery. Recovery sees the shared storage as /data/media/0.
     */
    public static void bootCommand() {
        runRootCommand("mount -o rw,remount /cache");
        runRootCommand("echo '" + UpdateBean.BrushfirmCommand + "/data/media/0/" + new File(Url.romDir).getName()
                + "' > /cache/recovery/command");
        runRootCommand("reboot recovery");
    }
}
