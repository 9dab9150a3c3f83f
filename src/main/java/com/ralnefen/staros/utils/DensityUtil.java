package com.ralnefen.staros.utils;

import android.content.Context;

public class DensityUtil {

    // Converts dp to pixels, rounded to the nearest pixel
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return Math.round(dpValue * scale);
    }
}
