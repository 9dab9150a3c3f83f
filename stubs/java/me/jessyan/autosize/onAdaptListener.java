// Stand-in for AndroidAutoSize (me.jessyan.autosize): the callbacks around adapting a screen (not the real library).
package me.jessyan.autosize;

import android.app.Activity;

public interface onAdaptListener {
    void onAdaptBefore(Object target, Activity activity);

    void onAdaptAfter(Object target, Activity activity);
}
