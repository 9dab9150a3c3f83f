/*
 * Lets the user pick an hour, minute and time zone from pull-down lists and switch between 12- and
 * 24-hour format, then applies the choices to the system clock. init inflates the layout, then
 * initView binds the views and click handlers, then initDatas restores the saved format and zone
 * from PreferenceUtils and wires the pickers. Each pick enables tv_done, and onClick treats that
 * enabled state as the sign that something changed. On Done it applies the zone and then the time
 * through AlarmManager, posts "refresh_time" on the LiveDataBus "setTime" channel and disables
 * tv_done again. The 24-hour checkbox writes Settings.System and the preference at once, without
 * waiting for Done.
 */
package com.ralnefen.staros.activity;

import android.app.AlarmManager;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnefen.staros.R;
import com.ralnefen.staros.utils.DataInitialization;
import com.ralnefen.staros.utils.LiveDataBus;
import com.ralnefen.staros.utils.PreferenceUtils;
import com.ralnefen.staros.widget.PulldownView;
import com.ralnefen.staros.widget.ToastUtil;
import com.lxj.xpopup.interfaces.OnSelectListener;

import java.util.Calendar;

public class TimeDisplayActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private TextView tv_title, tv_hour, tv_min, tv_time_zone, tv_done;
    private CheckBox ck_24_hour;
    /**
     * Zone text last restored or applied. Done compares the shown zone against it, so an unchanged
     * zone is not set again.
     */
    private String time_zone_def = null;
    /**
     * List position of the last picked zone. It is saved only after a pick changes the zone text,
     * so before any pick it is just the same fallback index that the preference read uses.
     */
    private int zone_index = 64;

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.activity_time_display);
        initView();
        initDatas();
    }

    private void initView() {
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_top_title);
        tv_hour = findViewById(R.id.tv_hour);
        tv_min = findViewById(R.id.tv_min);
        tv_time_zone = findViewById(R.id.tv_time_zone);
        tv_done = findViewById(R.id.tv_time_done);
        ck_24_hour = findViewById(R.id.check_hour);
        tv_title.setText(getIntent().getStringExtra("setting_title"));
        iv_back.setOnClickListener(TimeDisplayActivity.this);
        tv_done.setOnClickListener(TimeDisplayActivity.this);
    }

    private void initDatas() {
        // With nothing stored the format defaults to 24-hour. Writing TIME_12_24 here brings the
        // system setting in line with the preference each time the screen opens.
        boolean is24 = PreferenceUtils.getBoolean("is24", true);
        // setChecked runs before the change listener is attached further down, so restoring the
        // box does not fire that listener.
        ck_24_hour.setChecked(is24);
        if (is24) {
            Settings.System.putString(TimeDisplayActivity.this.getContentResolver(), Settings.System.TIME_12_24, "24");
        } else {
            Settings.System.putString(TimeDisplayActivity.this.getContentResolver(), Settings.System.TIME_12_24, "12");
        }

        // The stored index must lie within R.array.time_zones, or this lookup throws.
        time_zone_def = getResources().getStringArray(R.array.time_zones)[PreferenceUtils.getInt("time_zone", 64)];
        tv_time_zone.setText(time_zone_def);

        tv_hour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PulldownView.Builder xpopup = new PulldownView.Builder(TimeDisplayActivity.this);
                xpopup.atView(tv_hour);
                xpopup.hasShadowBg(false);
                xpopup.isCenterHorizontal(true);
                // The picked text replaces the shown hour, and tv_done is enabled so that Done
                // will apply it.
                xpopup.asAttachList(DataInitialization.getHr(), null, new OnSelectListener() {
                    @Override
                    public void onSelect(int position, String text) {
                        tv_hour.setText(text);
                        tv_done.setEnabled(true);
                    }
                }).show();
            }
        });

        tv_min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PulldownView.Builder xpopup = new PulldownView.Builder(TimeDisplayActivity.this);
                xpopup.atView(tv_min);
                xpopup.hasShadowBg(false);
                xpopup.isCenterHorizontal(true);
                xpopup.asAttachList(DataInitialization.getMin(), null, new OnSelectListener() {
                    @Override
                    public void onSelect(int position, String text) {
                        tv_min.setText(text);
                        tv_done.setEnabled(true);
                    }
                }).show();
            }
        });
        tv_time_zone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PulldownView.Builder xpopup = new PulldownView.Builder(TimeDisplayActivity.this);
                xpopup.atView(tv_time_zone);
                xpopup.hasShadowBg(false);
                xpopup.isCenterHorizontal(true);
                xpopup.asAttachList(DataInitialization.getTimeZone(), null, new OnSelectListener() {
                    @Override
                    public void onSelect(int position, String text) {
                        tv_time_zone.setText(text);
                        // This position is saved and later used to index R.array.time_zones in
                        // initDatas, so the two lists must be in the same order.
                        zone_index = position;
                        tv_done.setEnabled(true);
                    }
                }).show();
            }
        });
        ck_24_hour.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Settings.System.putString(TimeDisplayActivity.this.getContentResolver(), Settings.System.TIME_12_24, "24");
                    PreferenceUtils.putBoolean("is24", true);
                } else {
                    Settings.System.putString(TimeDisplayActivity.this.getContentResolver(), Settings.System.TIME_12_24, "12");
                    PreferenceUtils.putBoolean("is24", false);
                }
            }
        });

    }


    /**
     * Keeps today's date from Calendar.getInstance and replaces the time of day. For example, hour
     * 14 and min 5 give today at 14:05:00.000 local time.
     */
    public void setSysTime(int hour, int min) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, min);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long when = c.getTimeInMillis();
        // The clock is set only while the time in seconds stays below Integer.MAX_VALUE. Any later
        // time is skipped without notice.
        if (when / 1000 < Integer.MAX_VALUE) {
            ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).setTime(when);
        }
    }

    /**
     * The id is passed straight to AlarmManager.setTimeZone, so the picked list text must be a
     * zone ID that the platform accepts.
     */
    public void setTimeZone(String id) {
        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarm.setTimeZone(id);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_time_done:
                // Done does nothing unless a pick has enabled it since the last apply.
                if (!tv_done.isEnabled()) return;
                // The zone goes first, so the hour and minute are those of the chosen zone.
                String timeZone = tv_time_zone.getText().toString();
                // An empty zone, or one equal to time_zone_def, is skipped, and so is the save of
                // zone_index.
                if (!TextUtils.isEmpty(timeZone) && !timeZone.equals(time_zone_def)) {
                    setTimeZone(timeZone);
                    PreferenceUtils.putInt("time_zone", zone_index);
                    time_zone_def = timeZone;
                }

                // Both texts are parsed with Integer.valueOf. The time is set only when both are
                // filled, and an empty one leaves the clock as it is.
                String hour = tv_hour.getText().toString();
                String minute = tv_min.getText().toString();
                if (!TextUtils.isEmpty(hour) && !TextUtils.isEmpty(minute)) {
                    setSysTime(Integer.valueOf(hour), Integer.valueOf(minute));
                    LiveDataBus.get().with("setTime").postValue("refresh_time");
                }
                // The toast and the disabling of Done happen even when neither the zone nor the
                // time was applied.
                ToastUtil.toastBottomText(this, "Set success");
                tv_done.setEnabled(false);
                break;
        }
    }
}
