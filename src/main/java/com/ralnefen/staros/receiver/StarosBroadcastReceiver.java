/*
 * Turns custom broadcast actions into UI changes. "on" starts FloatService and passes along the
 * sender's "activity" extra, and "off" stops it. HIDE_STATUS and SHOW_STATUS go to
 * StatusNaviBarUitl. Any other action is only logged.
 */
package com.ralnefen.staros.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralnefen.staros.service.FloatService;
import com.ralnefen.staros.utils.StatusNaviBarUitl;

public class StarosBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Every incoming action is logged at error level before it is dispatched.
        Log.e("StarosBroadcastReceiver",intent.getAction());
        if (intent.getAction().equals("on")) {
            // If the sender gave no "activity" extra, null is passed through to FloatService.
            String activity = intent.getStringExtra("activity");
            Intent mIntent = new Intent(context, FloatService.class);
            mIntent.putExtra("activity", activity);
            context.startService(mIntent);
        }else if (intent.getAction().equals("off")){
            Intent mIntent = new Intent(context, FloatService.class);
            context.stopService(mIntent);
        }else if (intent.getAction().equals("HIDE_STATUS")){
            hideStatus(context);
        }else if (intent.getAction().equals("SHOW_STATUS")){
            // Shows the bars again, the opposite of hideStatus.
            StatusNaviBarUitl.show(context);
        }
    }

    /**
     * Shows the bars, then System.exit(0) terminates the whole process, so nothing after it runs.
     */
    private void exitShowStatus(Context context) {
        StatusNaviBarUitl.show(context);
        System.exit(0);
    }

    private void hideStatus(Context context) {
        StatusNaviBarUitl.hide(context);
    }
}
