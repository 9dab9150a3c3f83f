package com.ralnefen.staros.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralnefen.staros.R;
import com.ralnefen.staros.application.MyApplication;
import com.ralnefen.staros.bean.UpdateBean;
import com.ralnefen.staros.bean.Url;
import com.ralnefen.staros.fragment.ModesFragment;
import com.ralnefen.staros.fragment.SettingsFragment;
import com.ralnefen.staros.utils.DialogUtil;
import com.ralnefen.staros.utils.LiveDataBus;
import com.ralnefen.staros.utils.OKHttpUtils;
import com.ralnefen.staros.utils.PreferenceUtils;
import com.ralnefen.staros.utils.VersionInfoUtil;
import com.ralnefen.staros.widget.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The main screen: the Modes and Settings tabs, the About button, the first-run guide and the lock
 * screen. Modes are started through startApplicationSelectedItem.
 */
public class MainActivity extends BaseActivity {
    private TextView tv_modes;
    private TextView tv_settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tv_modes = findViewById(R.id.tv_modes);
        tv_settings = findViewById(R.id.tv_settings);
        tv_modes.setOnClickListener(v -> showTab(0));
        tv_settings.setOnClickListener(v -> showTab(1));
        findViewById(R.id.tv_about).setOnClickListener(v -> DialogUtil.aboutDialog(this,
                VersionInfoUtil.getVerName(this), UpdateBean.getPhone_version(), Build.VERSION.RELEASE,
                UpdateBean.getPhoneSerial()));
        showTab(0);
        // ModesFragment's Launch button posts the selected tile's name here.
        LiveDataBus.get().with("startApplicationSelectedItem", String.class)
                .observe(this, mode -> startApplicationSelectedItem(this, mode, false));
        // MyApplication and DialogUtil post "refresh" after the screen size changed.
        LiveDataBus.get().with("startScreenRotation", String.class).observe(this, s -> recreate());
        if (!PreferenceUtils.getBoolean("guide", false)) {
            startActivity(new Intent(this, DateActivity.class));
        } else if (PreferenceUtils.getBoolean("lock", false)) {
            // After the first layout, so that the lock screen's background is the blurred main screen.
            getWindow().getDecorView().post(() -> DialogUtil.lockDialog(this));
        }
    }

    /**
     * Shows one tab and hides the other. The fragments are found again by tag after a recreate.
     */
    private void showTab(int tab) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment modes = fm.findFragmentByTag("modes");
        Fragment settings = fm.findFragmentByTag("settings");
        FragmentTransaction ft = fm.beginTransaction();
        if (modes == null) {
            ft.add(R.id.frame_main, modes = new ModesFragment(), "modes");
        }
        if (settings == null) {
            ft.add(R.id.frame_main, settings = new SettingsFragment(), "settings");
        }
        if (tab == 0) {
            ft.show(modes).hide(settings);
        } else {
            ft.show(settings).hide(modes);
        }
        ft.commit();
        tv_modes.setSelected(tab == 0);
        tv_settings.setSelected(tab == 1);
    }

    /**
     * Starts a mode. mode is a mode tile's class name, simple (ModesFragment) or full
     * ("select_mode_item", stored by the tiles).
     */
    public static void startApplicationSelectedItem(Activity activity, String mode, boolean finish) {
        switch (mode.substring(mode.lastIndexOf('.') + 1)) {
            case "BrowserModeFrament":
                BrowserActivity.Companion.toStartActivity(activity);
                break;
            case "FullBrodeFrament":
                activity.startActivity(new Intent(activity, FulllscreenBrowserActivity.class));
                break;
            case "MediaplayerFrament":
                PlayVideoPictureActivity.toStartActivity(activity);
                break;
            case "AppModeFrament":
                String packageName = PreferenceUtils.getString("open_app_package_name", "");
                Intent launch = activity.getPackageManager().getLaunchIntentForPackage(packageName);
                if (launch == null) {
                    ToastUtil.toastBottomText(activity, "Please choose an app first");
                    return;
                }
                // Rotation by the other app must not resize this one; the exit sets it back.
                MyApplication.rotate = false;
                activity.sendBroadcast(new Intent("on").putExtra("activity", "M"));
                activity.startActivity(launch);
                break;
            case "MultipleAppsModeFrament":
                AppLauncherActivity.Companion.toStartActivity(activity);
                break;
        }
        if (finish) {
            activity.finish();
        }
    }

    /**
     * Tells the management server how a pushed download or install ended.
     */
    public static void installSuccess(String packageName, String status, int progress, String code) {
        JSONObject json = new JSONObject();
        try {
            json.put("serialNumber", UpdateBean.getPhoneSerial());
            json.put("packageName", packageName);
            json.put("status", status);
            json.put("progress", progress);
            json.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Request request = new Request.Builder().url(Url.NOTIFY_SUCCESS)
                .post(RequestBody.create(json.toString(), MediaType.get("application/json"))).build();
        OKHttpUtils.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });
    }
}
