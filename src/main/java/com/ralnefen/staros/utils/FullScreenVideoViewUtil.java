package com.ralnefen.staros.utils;

import android.content.Context;
import android.widget.VideoView;

/**
 * A VideoView that always takes all the space its parent offers, so the video fills the screen
 * instead of keeping its aspect ratio.
 */
public class FullScreenVideoViewUtil extends VideoView {

    public FullScreenVideoViewUtil(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
