/*
 * Reacts to package-replaced broadcasts. It calls SystemOperate.rebootSystem when the replaced
 * package matches one of two hard-coded names or is listed in the stored
 * "all_silent_app_update_reboot" set. Otherwise it deletes an .apk file in external storage named
 * after the app's program name.
 */
package com.ralnefen.staros.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.ralnefen.staros.utils.DeleteAppUtil;
import com.ralnefen.staros.utils.PreferenceUtils;
import com.ralnefen.staros.utils.SystemOperate;

import java.util.HashSet;
import java.util.Set;

/**
 * Function: 覆盖安装后重启系统或删除安装包
 */
public class DeleteApkReceiver extends BroadcastReceiver {
    /**
     * This field is replaced with the stored set on every broadcast, and a null result is handled
     * below.
     */
    private Set<String> appSet=new HashSet<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
            // 覆盖安装删除安装包
            appSet=PreferenceUtils.getSet("all_silent_app_update_reboot");
            // For package broadcasts, the scheme-specific part of the data URI is the package
            // name.
            if (intent.getData().getSchemeSpecificPart().equals("com.ralnefen.staros")
                    ||intent.getData().getSchemeSpecificPart().equals("com.fenravio.tauri")){
                SystemOperate systemOperate = new SystemOperate();
                systemOperate.rebootSystem();
            }else if (appSet!=null && appSet.contains(intent.getData().getSchemeSpecificPart())) {
                SystemOperate systemOperate = new SystemOperate();
                systemOperate.rebootSystem();
            } else {
                // For an app whose program name is Player, the path is the external storage
                // directory followed by /Player.apk.
                String filePath = Environment.getExternalStorageDirectory() + "/" + DeleteAppUtil.getProgramNameByPackageName(context, intent.getData().getEncodedSchemeSpecificPart()) + ".apk";
                DeleteAppUtil.removeFile(filePath);
            }


        }

    }
}
