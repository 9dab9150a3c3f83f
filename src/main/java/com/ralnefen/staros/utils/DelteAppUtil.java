/*
 * Deletes a file by path and looks up an installed app's display label from its package name
 * through the PackageManager.
 */
package com.ralnefen.staros.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;

public class DelteAppUtil {

    /**
     * The boolean result of delete is ignored, so a failed or missing deletion goes unnoticed.
     */
    public static void removeFile(String filePath) {
        File file = new File(filePath);
        file.delete();
    }

    /**
     * Returns null when no package with that name is installed, after printing the stack trace.
     */
    public static String getProgramNameByPackageName(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        String name = null;
        try {
            name = pm.getApplicationLabel(
                    pm.getApplicationInfo(packageName,PackageManager.GET_META_DATA))
                    .toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return name;
    }

}
