/*
 * Screensaver settings screen: it shows the chosen media path and the idle time in minutes from
 * preferences, and highlights the browser modes that are switched on. Tapping the media label
 * opens SelectHTMLDialogFrament. When a "dismiss" value arrives on the LiveDataBus channel named
 * screensaver_file, the label is refreshed from the preference of the same name. Tapping the
 * minutes label opens a dropdown whose choice is shown and stored.
 */
package com.ralnefen.staros.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.ralnefen.staros.R;
import com.ralnefen.staros.fragment.fragmentdlog.SelectHTMLDialogFrament;
import com.ralnefen.staros.utils.DataInitialization;
import com.ralnefen.staros.utils.LiveDataBus;
import com.ralnefen.staros.utils.PreferenceUtils;
import com.ralnefen.staros.widget.PulldownView;
import com.lxj.xpopup.interfaces.OnSelectListener;

public class ScreensaverActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_choose_media;
    private TextView tv_min;
    private TextView tv_browser;
    private TextView tv_full_browser;


    @Override
    public void init() {
        super.init();
        setContentView(R.layout.activity_screensaver);
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_top_title);
        tv_browser=findViewById(R.id.tv_screen_browser);
        tv_full_browser=findViewById(R.id.tv_screen_full_browser);
        tv_choose_media = findViewById(R.id.tv_screen_media);
        tv_min = findViewById(R.id.tv_screen_min);
        tv_title.setText(getIntent().getStringExtra("setting_title"));
        // Both flags default to false, and only a set flag changes a label's look; neither of
        // these two labels gets a click listener here.
        boolean browser = PreferenceUtils.getBoolean("browser_screen", false);
        boolean fullBrowser = PreferenceUtils.getBoolean("fullscreen_browser_screen", false);
        if(browser){
            tv_browser.setBackgroundResource(R.drawable.screensaver_mode_selected_bg);
            tv_browser.setTextColor(getResources().getColor(R.color.white));
        }
        if(fullBrowser){
            tv_full_browser.setBackgroundResource(R.drawable.screensaver_mode_selected_bg);
            tv_full_browser.setTextColor(getResources().getColor(R.color.white));
        }
        iv_back.setOnClickListener(this);
        tv_choose_media.setOnClickListener(this);
        tv_min.setOnClickListener(this);
        restore();
    }

    private void restore() {
        // Without a stored path the label keeps its layout text.
        String path = PreferenceUtils.getString("screensaver_file", null);
        if (!TextUtils.isEmpty(path)) {
            tv_choose_media.setText(path);
        }
        // Defaults to 1 when no time has been chosen.
        int time = PreferenceUtils.getInt("screen_saver_time", 1);
        tv_min.setText(time + "");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Observing with this activity as owner ties delivery to its lifecycle. Only the "dismiss"
        // value triggers a refresh, and the label text is read back from preferences rather than
        // taken from the message.
        LiveDataBus.get().with("screensaver_file", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String str) {
                if (str.equals("dismiss")) {
                    String path = PreferenceUtils.getString("screensaver_file", null);
                    if (path != null) {
                        tv_choose_media.setText(path);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // The dialog is given "screensaver_file", the same string the preference key and the
            // bus channel use.
            case R.id.tv_screen_media:
                //选择屏保文件
                SelectHTMLDialogFrament.Companion.newInstance(DataInitialization.MediaplayerlData(), true, "screensaver_file", "").show(getSupportFragmentManager(), "screensaver");
                break;

            case R.id.tv_screen_min:
                screenPop();
                break;
        }
    }

    private void screenPop() {
        new PulldownView.Builder(this)
                .hasShadowBg(false)
                .atView(tv_min)
                .asAttachList(getResources().getStringArray(R.array.screen_time), null, new OnSelectListener() {
                    @Override
                    public void onSelect(int position, String text) {
                        tv_min.setText(text);
                        // Each entry of R.array.screen_time must be an integer string, since
                        // Integer.valueOf throws on anything else.
                        PreferenceUtils.putInt("screen_saver_time", Integer.valueOf(text));
                    }
                }).show();
    }
}
