package com.ralnefen.staros.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
    private static SharedPreferences sp_setting;
    /**
     * The first caller's context fixes the instance for the process, and later contexts are
     * ignored.
     */
    public static SharedPreferences getStarosInstance(Context pkg) {
        if(sp_setting == null ){
            sp_setting = pkg.getSharedPreferences("staros_settings",Context.MODE_PRIVATE);
            return sp_setting;
        }else{
            return sp_setting;
        }
    }
}
