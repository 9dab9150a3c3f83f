package com.ralnefen.staros.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SystemLaucherUtil {

    // Opens the launch screen of the app with this package name; logs when it is not installed
    public static void jumpToSystemApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            Log.e("SystemLaucherUtil", packageName + " is not installed");
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
