/*
 * Application subclass that keeps process-wide static state: the application context, lazily
 * created settings preferences, orientation flags and a lazily opened serial port. At startup it
 * sets the AutoSize design size from the current orientation. It also records that orientation and
 * whether the display sits at 270 degrees, then builds and destroys a WebView. On each
 * configuration change it reapplies the saved language. Unless rotate is false, it also recomputes
 * the design size and posts "refresh" on the "startScreenRotation" LiveDataBus channel.
 */
package com.ralnefen.staros.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDex;

import com.ralnefen.staros.utils.LanguageUtil;
import com.ralnefen.staros.utils.LiveDataBus;
import com.ralnefen.staros.utils.PreferenceUtils;
import com.ralnefen.staros.serialport.SerialPort;
import com.ralnefen.staros.utils.SerialPortFileUtil;
import com.ralnefen.staros.utils.VerifyPermissions;

import java.io.IOException;

import me.jessyan.autosize.AutoSizeConfig;
import me.jessyan.autosize.onAdaptListener;
import me.jessyan.autosize.unit.Subunits;

public class MyApplication extends Application {

    public static Configuration mConfiguration;
    private static Context mContext;
    private static SharedPreferences sp_setting;
    public static Boolean backApp = false;
    /**
     * When false, configuration changes still reapply the language but skip re-adaptation and the
     * rotation broadcast.
     */
    public static boolean rotate = true;
    /**
     * Set true only on the first switchResolution call, when the display reports ROTATION_270;
     * nothing here resets it.
     */
    public static boolean rotate_180 = false;
    private int width;
    private int height;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first so getContext, getStarosInstance and getInstance work for everything that
        // runs after this line.
        mContext = getApplicationContext();
        switchResolution(true);

        // Any exception from the WebView check or the throwaway WebView is printed and swallowed,
        // so startup continues.
        try {
            VerifyPermissions.checkWebView();
            WebView webView = new WebView(this);
            webView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * Lazy and unsynchronized; calling it before onCreate has stored the context fails with a
     * NullPointerException on the null context.
     */
    public static SharedPreferences getStarosInstance() {
        if (sp_setting == null) {
            sp_setting = getContext().getSharedPreferences("staros_settings",
                    Context.MODE_PRIVATE);
        }

        return sp_setting;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before classes from secondary dex files are loaded.
        MultiDex.install(this);
    }

    /**
     * Portrait gives an 800x1280 design size and landscape 1920x1080; any other orientation keeps
     * the previous width and height, which are 0 on the first call.
     */
    private void switchResolution(boolean first) {
        mConfiguration = getResources().getConfiguration();
        int orientation = mConfiguration.orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            width = 800;
            height = 1280;
        } else if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = 1920;
            height = 1080;
        }

        // Only the startup call saves the orientation and checks the display rotation; later calls
        // just re-adapt.
        if (first) {
            PreferenceUtils.putInt("staros_orientation", mConfiguration.orientation);
            Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).
                    getDefaultDisplay();
            if (defaultDisplay.getRotation() == Surface.ROTATION_270)
                rotate_180 = true;
        }

        AutoSizeConfig.getInstance()
                .setLog(true)
                .setOnAdaptListener(new onAdaptListener() {
                    @Override
                    public void onAdaptBefore(Object target, Activity activity) {

                    }

                    @Override
                    public void onAdaptAfter(Object target, Activity activity) {

                    }
                })
                .getUnitsManager()
                .setSupportDP(false)
                .setDesignSize(width, height)
                .setSupportSubunits(Subunits.MM);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(mConfiguration);

        // Runs on every configuration change, before the rotate check, using the "language"
        // preference with 0 as the default.
        LanguageUtil.changeLanguage(MyApplication.this, PreferenceUtils.getInt("language", 0));

        if (!rotate) return;

        switchResolution(false);
        LiveDataBus.get().with("startScreenRotation").postValue("refresh");

    }

    private SerialPort mSerialPort;

    public static MyApplication getInstance() {
        // Relies on the application context being this Application object.
        return (MyApplication) mContext;
    }

    // The serial port of the board's MCU (SerialPortFileUtil picks the device by model), opened once
    public SerialPort getSerialPort() throws SecurityException, IOException {
        // Opened once at 9600 baud with flags 0; if the constructor throws, the field stays null
        // and the next call tries again.
        if (mSerialPort == null) {
            mSerialPort = new SerialPort(SerialPortFileUtil.getSerialPortFile(), 9600, 0);
        }
        return mSerialPort;
    }
}
