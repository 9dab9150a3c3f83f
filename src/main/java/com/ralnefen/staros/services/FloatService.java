/*
 * Shows a small overlay window on top of other apps that can only be closed with a password.
 * onStartCommand adds the view once, with the "activity" extra ("M" or "A") choosing which
 * activity exitView opens. A quick series of taps on the view opens a non-cancelable password
 * dialog; the right password relaunches that activity, removes the overlay and broadcasts "off".
 * isExist records whether the view is attached, so it is never added twice and is removed only
 * while present.
 */
package com.ralnefen.staros.services;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnefen.staros.R;
import com.ralnefen.staros.activity.AppLauncherActivity;
import com.ralnefen.staros.activity.MainActivity;
import com.ralnefen.staros.utils.SharedPreferencesUtil;
import com.ralnefen.staros.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class FloatService extends Service {

    /**
     * Gives bound clients direct access to this service instance.
     */
    public class MyBinder extends Binder {
        public FloatService getService() {
            return FloatService.this;
        }
    }

    private Handler mHandler = new Handler();
    private View mFloatView;
    private WindowManager wm;
    private WindowManager.LayoutParams lp;
    private SharedPreferences sp_setting;
    public Context context;
    private MyBinder myBinder = new MyBinder();
    private String info;
    private ImageView iv_back;
    /**
     * True while mFloatView is attached to the WindowManager; it guards adding and removing the
     * view.
     */
    private boolean isExist = false;
    private View mPopuwindow;
    private Intent mIntent;

    @Override
    public IBinder onBind(Intent intent) {
        return myBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sp_setting = SharedPreferencesUtil.getStarosInstance(this);
    }

    private void onCreateView(final String info) {
        initFloatView();
        setFloatViewPosition();
        wm.addView(mFloatView, lp);
        mFloatView.setFocusable(true);
        View view = mFloatView.findViewById(R.id.float_view);
        // Only the "A" caller gets a visible back button, and that button exits without asking for
        // the password.
        if (info.equals("A")) {
            iv_back = mFloatView.findViewById(R.id.iv_back);
            iv_back.setVisibility(View.VISIBLE);
            iv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitView(info);
                }
            });
        }

        // A quick series of taps on the float view opens the password dialog
        view.setOnTouchListener(new View.OnTouchListener() {
            private List<Long> time = new ArrayList<>();

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Records the time of every press and release, so one tap adds two entries.
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
                    time.add(SystemClock.uptimeMillis());
                }
                // Once nine events are stored, the gaps between entries 0, 3, 5 and 7 are each
                // compared with 400 ms.
                if (time.size() == 9) {
                    if ((time.get(time.size() - 6) - time.get(0)) < 400 &&
                            (time.get(time.size() - 4) - time.get(time.size() - 6)) < 400 &&
                            (time.get(time.size() - 2) - time.get(time.size() - 4)) < 400 &&
                            (time.get(0) - time.get(time.size() - 2)) < 400) {
                        initPWDPopupwindow();
                        time.clear();
                    } else {
                        // If the taps were too slow, only the oldest entry is dropped, so the next
                        // event is checked against a sliding window of nine.
                        time.remove(0);
                    }
                }
                return true;
            }
        });
        isExist = true;
    }

    private void initFloatView() {
        mFloatView = LayoutInflater.from(this).inflate(R.layout.floatservice, null);
        wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The system overlay type keeps the view above ordinary app windows. FLAG_NOT_FOCUSABLE
        // stops the overlay from taking key input away from the app underneath.
        lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSPARENT);
        lp.gravity = Gravity.LEFT | Gravity.TOP;
    }

    private void setFloatViewPosition() {
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Values 0 to 3 pick top-left, top-right, bottom-left or bottom-right, using the display
        // size in pixels. With no stored value, 3 (bottom-right) is used.
        switch (sp_setting.getInt("lock_position", 3)) {
            case 0:
                lp.x = 0;
                lp.y = 0;
                break;
            case 1:
                lp.x = dm.widthPixels;
                lp.y = 0;
                break;
            case 2:
                lp.x = 0;
                lp.y = dm.heightPixels;
                break;
            case 3:
                lp.x = dm.widthPixels;
                lp.y = dm.heightPixels;
                break;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            info = intent.getStringExtra("activity");
            // info is refreshed on every start, but the view is built only on the first start, so
            // a repeat start changes where exitView goes without rebuilding the view.
            if (!isExist) {
                onCreateView(info);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        remove();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Removes the view only when it is attached, so calling this twice is harmless.
     */
    private void remove() {
        if (isExist) {
            wm.removeView(mFloatView);
            isExist = false;
        }
    }


    private void initPWDPopupwindow() {
        mPopuwindow = LayoutInflater.from(this).inflate(R.layout.floatpopuwindow, null);
        final TextView firstTv = mPopuwindow.findViewById(R.id.floatpopu_firsttv);
        final TextView secondTv = mPopuwindow.findViewById(R.id.floatpopu_secondtv);
        final EditText edt_pwd = mPopuwindow.findViewById(R.id.floatpopu_editpwd);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be closed with Back; only ENTER, CANCEL or the timed dismiss below
        // closes it.
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.setView(mPopuwindow);
        // A system alert window type lets the dialog appear from a service, which has no activity
        // window to attach to.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "ENTER", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                enterPwdExitView(edt_pwd, dialog);
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Size and button colours are set after show(), because getButton returns the dialog's
        // buttons only once it has been shown.
        dialog.show();
        int width = getResources().getDimensionPixelSize(R.dimen.x400);
        dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.color.colorWhite));
        firstTv.setTextColor(getResources().getColor(R.color.defaultGray));
        secondTv.setTextColor(getResources().getColor(R.color.defaultGray));
        edt_pwd.setTextColor(getResources().getColor(R.color.defaultGray));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorBlue));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorBlue));

        // After 20 seconds the dialog is closed if the view is still in touch mode.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPopuwindow.isInTouchMode()) {
                    dialog.dismiss();
                }
            }
        }, 20000);
    }

    public void enterPwdExitView(EditText edt_pwd, AlertDialog dialog) {
        // Falls back to "0000" when no password has been saved. A wrong entry closes the dialog
        // and shows a toast, so every retry needs the tap sequence again.
        String yourPassword = sp_setting.getString("password", "0000");
        if (edt_pwd.getText().toString().equals(yourPassword)) {
            dialog.dismiss();
            exitView(info);
        } else {
            dialog.dismiss();
            ToastUtil.toastCenterText(getApplicationContext(), R.string.confirm_passwd);
        }
    }

    /**
     * Asks for the soft keyboard after 200 ms, giving the EditText time to be laid out.
     */
    private void timerShowSoftInput(final EditText editText) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) editText.getContext().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 0);
            }
        }, 200);
    }

    /**
     * "M" opens MainActivity and "A" opens AppLauncherActivity; the overlay is then removed and
     * the "off" broadcast sent.
     */
    private void exitView(String activity) {
        if (activity.equals("M"))
            mIntent = new Intent(getApplicationContext(), MainActivity.class);
        else if (activity.equals("A"))
            mIntent = new Intent(getApplicationContext(), AppLauncherActivity.class);
        // NEW_TASK is required when starting an activity from a service context.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mIntent);
        onDestroy();
        Intent intent = new Intent();
        intent.setAction("off");
        sendBroadcast(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the overlay after a configuration change such as rotation, so
        // setFloatViewPosition uses the new display size.
        if (isExist) {
            wm.removeView(mFloatView);
            onCreateView(info);
        }
    }
}
