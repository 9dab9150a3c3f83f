package com.ralnefen.staros.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** A TextView with a rounded solid background, used as a badge. */
public class RTextView extends AppCompatTextView {

    public RTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets a solid background of the given colour with fully rounded ends. */
    public void setBackgroundColorNormal(int color) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        // Larger than any badge: the drawable clamps it to half the height, giving round ends.
        background.setCornerRadius(1000f);
        setBackground(background);
    }
}
