package com.ralnefen.staros.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of setup-guide screens (not android.app.ActivityManager). Each guide screen pushes
 * itself; the last step finishes them all.
 */
public class ActivityManager {

    private static ActivityManager instance;
    private final List<Activity> activities = new ArrayList<>();

    public static synchronized ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public void pushOneActivity(Activity activity) {
        activities.add(activity);
    }

    /** Finishes every pushed activity that is not already finishing, and empties the stack. */
    public void finishAllActivity() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
