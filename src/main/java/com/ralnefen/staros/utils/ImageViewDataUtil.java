package com.ralnefen.staros.utils;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageViewDataUtil {

    /**
     * One ImageView per path, in the same order, each showing its image file scaled to fit
     * inside the view.
     */
    public static List<ImageView> loadLocalImageView(Context context, List<String> paths) {
        List<ImageView> imageViews = new ArrayList<>();
        for (String path : paths) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Picasso.with(context).load(new File(path)).fit().centerInside().into(imageView);
            imageViews.add(imageView);
        }
        return imageViews;
    }
}
