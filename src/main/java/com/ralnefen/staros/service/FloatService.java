/*
 * Keeps a small overlay view on screen and turns rapid touches on it into an exit dialog.
 * onStartCommand stores the "activity" extra in info, and only while no view is attached does
 * onCreateView inflate the layout, pick a screen corner and add it through the WindowManager.
 * isExist records whether the view is attached, so remove and onConfigurationChanged touch the
 * view only when it is. With info "A" a back button is shown that opens AppLauncherActivity, tears
 * the overlay down and broadcasts "off". Bound clients reach the instance through MyBinder.
 */
package com.ralnefen.staros.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralnefen.staros.R;
import com.ralnefen.staros.activity.AppLauncherActivity;
import com.ralnefen.staros.application.MyApplication;
import com.ralnefen.staros.utils.DialogUtil;
import com.ralnefen.staros.utils.LanguageUtil;
import com.ralnefen.staros.utils.PreferenceUtils;

public class FloatService extends Service {

    public static boolean isShow;
    private View mFloatView;
    private WindowManager wm;
    private WindowManager.LayoutParams lp;
    private boolean isExist = false;
    private MyBinder myBinder = new MyBinder();
    /**
     * Used by timerShowSoftInput; its pending callbacks are cleared in onDestroy.
     */
    private Handler mHandler = new Handler();
    private Intent mIntent;
    /**
     * Value of the "activity" extra from the latest start command; read later for placement and
     * for the dialog mode.
     */
    private String info;
    private ImageView iv_back;
    static final long DURATION = 1000;
    static final int COUNTS = 5;//5击事件
    /**
     * Times of the last COUNTS touch events, oldest first; a trigger needs all of them within
     * DURATION milliseconds.
     */
    long[] mHits = new long[COUNTS];

    @Override
    public IBinder onBind(Intent intent) {
        Log.e("FloatService", "IBinder---");
        return myBinder;
    }

    public class MyBinder extends Binder {
        /**
         * Lets a bound client call the running service directly; it returns this same instance.
         */
        public FloatService getService() {
            Log.e("FloatService", "MyBinder---");
            return FloatService.this;

        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.e("FloatService", "onUnbind---");
        return super.onUnbind(intent);
    }

    public FloatService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("FloatService", "onCreate---");
    }

    /**
     * Adds a new view every time, so it must run only when none is attached; both of its callers
     * check isExist first.
     */
    private void onCreateView(String activity) {
        Log.e("FloatService", "onCreateView---");
        initFloatView();
        setFloatViewPosition();
        wm.addView(mFloatView, lp);
        mFloatView.setFocusable(true);
        View view = mFloatView.findViewById(R.id.float_view);
        // Only mode A gets a visible back button, wired to exitView.
        if (activity.equals("A")) {
            iv_back = mFloatView.findViewById(R.id.iv_back);
            iv_back.setVisibility(View.VISIBLE);
            System.out.println("66666666666666666666");
            iv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitView(activity);
                }
            });
        }
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Presses and releases both count, so five events can be three quick taps (down,
                // up, down, up, down), all within one second of the first.
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_UP) {
                    //每次按下时，数组向左移位
                    System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                    //为数组最后一位赋值
                    mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                    // mHits[0] is the oldest of the last five events; the array is reset after a
                    // trigger so the next dialog needs five fresh events.
                    if (mHits[0] >= (SystemClock.uptimeMillis() - DURATION)) {
                        mHits = new long[COUNTS];//重新初始化数组
                        initPWDPopupwindow();
                    }
                }
                // Returns true for every event so the view keeps receiving the rest of each
                // gesture.
                return true;
            }
        });
        isExist = true;
    }

    private void initFloatView() {
        Log.e("FloatService", "initFloatView---");
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent; wm and lp are created again on every rebuild.
        mFloatView = inflater.inflate(R.layout.floatservice, null);
        wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        // FLAG_NOT_FOCUSABLE keeps key input away from the overlay while touches still reach it.
        lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSPARENT);
        // With TOP|LEFT gravity, x and y are offsets from the top-left corner, so the width and
        // height values set in setFloatViewPosition push the view toward the right and bottom
        // edges.
        lp.gravity = Gravity.TOP | Gravity.LEFT;
    }

    private void setFloatViewPosition() {
        Log.e("FloatService", "setFloatViewPosition---");
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int w_screen = dm.widthPixels;
        int h_screen = dm.heightPixels;
        int lockPosition;
        // Mode A always uses corner 2, bottom-left; other modes read lock_position and default to
        // 3, bottom-right. A value outside 0 to 3 leaves x and y at 0.
        if (info.equals("A")) {
            lockPosition = 2;
        } else {
            lockPosition = PreferenceUtils.getInt("lock_position", 3);
        }
        Log.e("FloatService", "lockapp---" + lockPosition);
        switch (lockPosition) {
            case 0:
                lp.x = 0;
                lp.y = 0;
                break;
            case 1:
                lp.x = w_screen;
                lp.y = 0;
                break;
            case 2:
                lp.x = 0;
                lp.y = h_screen;
                break;
            case 3:
                lp.x = w_screen;
                lp.y = h_screen;
                break;

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("FloatService", "onStartCommand---");
        if (intent != null) {
            info = intent.getStringExtra("activity");
            // info is updated on every start, but the view is built only once; later starts affect
            // only the dialog mode and the next rebuild.
            if (isExist == false) {
                onCreateView(info);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.e("FloatService", "onDestroy---");
        super.onDestroy();
        // remove skips the WindowManager call when nothing is attached, so a second onDestroy call
        // does no harm there.
        remove();
        mHandler.removeCallbacksAndMessages(null);
    }

    private void remove() {
        if (isExist == true) {
            wm.removeView(mFloatView);
            isExist = false;
        }
        Log.e("FloatService", "remove---");
    }

    private void initPWDPopupwindow() {
        Log.e("FloatService", "initPWDPopupwindow---");
        // The stored language is applied before the dialog is built so its text follows that
        // setting.
        int language = PreferenceUtils.getInt("language", 0);
        int staros_orientation = PreferenceUtils.getInt("staros_orientation", Configuration.ORIENTATION_LANDSCAPE);
        LanguageUtil.changeLanguage(FloatService.this, language);
        Configuration mConfiguration = getResources().getConfiguration(); //获取设置的配置信息
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int rotation = wm.getDefaultDisplay().getRotation();
        String mode = info;
        // Example: info "M" with the screen rotated 90 degrees becomes "MX"; any other info that
        // is not forced to "MX" shows no dialog.
        if (mConfiguration.orientation != staros_orientation || rotation == Surface.ROTATION_90) {
            // 方向与设置不符或旋转90度时按横屏处理
            mode = "MX";
        }
        if (mode.equals("M")) {
            DialogUtil.globalExitPop(MyApplication.getContext(), null, "M");
        } else if (mode.equals("MX")) {
            DialogUtil.globalExitPop(MyApplication.getContext(), null, "MX");
        }
    }

    private void timerShowSoftInput(final EditText editText) {
        // Shows the keyboard after 200 ms; the request is dropped if onDestroy clears the handler
        // first.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 0);
            }
        }, 200);
    }

    private void exitView(String activity) {
        Log.e("FloatService", "exitView---");
        if (activity.equals("A")) {
            mIntent = new Intent(getApplicationContext(), AppLauncherActivity.class);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mIntent);
        }

        // Called directly to remove the overlay and clear the handler before the "off" broadcast
        // goes out.
        onDestroy();
        Intent intent_off = new Intent("off");
        sendBroadcast(intent_off);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.e("FloatService", "onConfigurationChanged---");
        super.onConfigurationChanged(newConfig);
        // Rebuilds the view so its placement uses the new screen size; the isExist check avoids
        // removing a view that was never added.
        if (isExist == true && mFloatView != null) {
            wm.removeView(mFloatView);
            isExist = false;
            onCreateView(info);
        }

    }
}
