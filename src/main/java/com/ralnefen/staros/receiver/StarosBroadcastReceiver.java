package com.ralnefen.staros.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralnefen.staros.service.FloatService;
import com.ralnefen.staros.utils.StatusNavigationBarUtil;

/**
 * Handles bare action strings to start or stop the floating window and to hide or show the system
 * bars.
 */
public class StarosBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Logs every incoming action at error level.
        Log.e("StarosBroadcastReceiver",intent.getAction());
        if (intent.getAction().equals("on")) {
            String activity = intent.getStringExtra("activity");
            Intent mIntent = new Intent(context, FloatService.class);
            // Passed through as is; it is null when the sender sets no activity extra.
            mIntent.putExtra("activity", activity);
            context.startService(mIntent);
        }else if (intent.getAction().equals("off")){
            Intent mIntent = new Intent(context, FloatService.class);
            // Stops FloatService whether or not it is running.
            context.stopService(mIntent);
        }else if (intent.getAction().equals("HIDE_STATUS")){
            hideStatus(context);
        }else if (intent.getAction().equals("SHOW_STATUS")){
            StatusNavigationBarUtil statusNavigationBarUtil = new StatusNavigationBarUtil();
            // hide(false) shows the bars again, the opposite of hideStatus.
            statusNavigationBarUtil.hide(false,context);
        }
    }

    private void exitShowStatus(Context context) {
        StatusNavigationBarUtil statusNavigationBarUtil = new StatusNavigationBarUtil();
        statusNavigationBarUtil.hide(false,context);
        System.exit(0);
    }

    private void hideStatus(Context context) {
        StatusNavigationBarUtil statusNavigationBarUtil = new StatusNavigationBarUtil();
        statusNavigationBarUtil.hide(true,context);
    }
}
