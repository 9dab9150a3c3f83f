package com.ralnefen.staros.utils;

import android.content.Context;

/**
 * Hides or shows the system status and navigation bars for the whole device, through a root
 * command.
 */
public class StatusNaviBarUitl {

    public static void hide(Context context) {
        Rootcommands.runRootCommand("settings put global policy_control immersive.full=*");
    }

    public static void show(Context context) {
        Rootcommands.runRootCommand("settings put global policy_control null");
    }
}
