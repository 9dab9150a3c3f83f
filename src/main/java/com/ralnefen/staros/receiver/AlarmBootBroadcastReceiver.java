/*
 * Reacts to three broadcasts. After boot it opens SplashActivity unless a running task already
 * shows this app's package. A custom action shuts the device down through SystemOperate, and
 * "rebootapplication" reopens SplashActivity unconditionally.
 */
package com.ralnefen.staros.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnefen.staros.activity.SplashActivity;
import com.ralnefen.staros.utils.SystemOperate;

import java.util.List;

public class AlarmBootBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
              String action = intent.getAction();
        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            if (!getIsExists(context)) {
                startActivity(context);
            }
        } else if (action.equals("android.intent.action.SIMAHUAN")) {
            SystemOperate operate = new SystemOperate();
            operate.shutDown();
        } else if (action.equals("rebootapplication")) {
            startActivity(context);
        }

    }
    /**
     * A receiver context has no activity task, so FLAG_ACTIVITY_NEW_TASK is needed to start the
     * activity from it.
     */
    private void startActivity(Context context){
        Intent mainIntent = new Intent(context, SplashActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mainIntent);
    }
    /**
     * Looks at up to 100 running tasks and returns true if any top activity belongs to
     * com.ralnefen.staros; the loop keeps going after a match, which does not change the result.
     */
    private boolean getIsExists(Context context) {
        boolean isExists = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(100);
        for (int i = 0; i < taskList.size(); i++) {
            if (taskList.get(i).topActivity.getPackageName().equals("com.ralnefen.staros")) {
                isExists = true;
            }
        }
        return isExists;
    }

}
