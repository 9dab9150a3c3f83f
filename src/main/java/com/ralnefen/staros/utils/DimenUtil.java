package com.ralnefen.staros.utils;

import android.content.res.Resources;

public class DimenUtil {

    // Screen width in pixels
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    // Screen height in pixels
    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
