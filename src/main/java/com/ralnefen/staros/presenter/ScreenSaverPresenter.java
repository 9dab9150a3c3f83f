/*
 * Runs a delayed screen-saver callback. A timer posts a Runnable on a Handler after the given
 * number of milliseconds. The Runnable sends a SHOW_SCREEN_SAVER message, and the Handler answers
 * it by calling the view's showScreenSaver. resetScreenTimer restarts the countdown and
 * endScreenTimer cancels a pending one.
 */
package com.ralnefen.staros.presenter;

import android.os.Handler;
import android.os.Message;

import com.ralnefen.staros.interfaces.ScreenSaverView;

public class ScreenSaverPresenter {
    private ScreenSaverView screenSaverView;
    private MyHandler myHandler;
    private static final int SHOW_SCREEN_SAVER = 1;

    public ScreenSaverPresenter(ScreenSaverView screenSaverView) {
        this.screenSaverView = screenSaverView;
        // The no-argument Handler binds to the Looper of the thread that constructs it, so the
        // presenter must be built on a thread that has one, such as the main thread.
        myHandler = new MyHandler();
    }

    private Runnable screenShowRunnable = new Runnable() {

        @Override
        public void run() {
            myHandler.obtainMessage(SHOW_SCREEN_SAVER).sendToTarget();
        }
    };

    /**
     * Calling this twice leaves two pending posts, while resetScreenTimer removes the pending one
     * first so only one remains.
     */
    public void startScreenTimer(int screen_saver_delay_time) {
        myHandler.postDelayed(screenShowRunnable, screen_saver_delay_time);
    }

    public void endScreenTimer() {
        myHandler.removeCallbacks(screenShowRunnable);
    }

    public void resetScreenTimer(int screen_saver_delay_time) {

        myHandler.removeCallbacks(screenShowRunnable);
        myHandler.postDelayed(screenShowRunnable, screen_saver_delay_time);
    }

    public class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SHOW_SCREEN_SAVER) {
                screenSaverView.showScreenSaver();
            }

        }
    }
}
