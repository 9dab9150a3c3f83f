/*
 * Holds two small helpers: deleting a file by path, and finding an installed app's display label
 * from its package name.
 */
package com.ralnefen.staros.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * APK工具类
 */
public class DeleteAppUtil {

    /**
     * 删除文件
     * @param filePath
     */
    public static void removeFile(String filePath) {
        File file = new File(filePath);
        if(file.exists()){
            file.delete();
        }
    }

    //通过包名获取应用名
    public  static  String getProgramNameByPackageName(Context context, String packageName){
        PackageManager pm = context.getPackageManager();
        String name = null;
        try{
            // Returns null when the package is not installed; the lookup error is only printed.
            name = pm.getApplicationLabel(pm.getApplicationInfo(packageName,PackageManager.GET_META_DATA)).toString();
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        return name;
    }

}
