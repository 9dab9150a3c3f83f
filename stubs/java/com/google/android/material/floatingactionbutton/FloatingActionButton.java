// Stand-in for the Material Components FloatingActionButton (com.google.android.material is not
// served here): a plain ImageButton, enough for a layout and a click listener (not the real library).
package com.google.android.material.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
