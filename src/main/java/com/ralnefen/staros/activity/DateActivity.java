/*
 * Setup screen for the date, time, 12/24-hour format and time zone, writing each choice straight
 * to the device. The date and time pickers start from the clock read in onCreate and call
 * setSysDate or setSysTime, which set the system clock through AlarmManager. The format switch
 * writes Settings.System.TIME_12_24, and the zone spinner calls AlarmManager.setTimeZone and saves
 * its position. After each change the labels are refreshed through TimeUtil; restore fills them on
 * creation, and the confirm button moves on to ChooseNetwork.
 */
package com.ralnefen.staros.activity;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ralnefen.staros.R;
import com.ralnefen.staros.application.MyApplication;
import com.ralnefen.staros.utils.PreferenceUtils;
import com.ralnefen.staros.utils.TimeUtil;

import java.util.Calendar;
import java.util.Locale;

public class DateActivity extends BaseActivity {

    private Switch sw_24;
    private Spinner sp_zone;
    private Calendar calendar;
    private TextView tv_24;
    private TextView tv_date;
    private TextView tv_time;
    /**
     * Captured once in onCreate and used only as the pickers' starting values; later picks do not
     * update them.
     */
    private int year,month,day,hour,minute;
    private ImageView iv_state;
    private Button bt_confirm;
    private LinearLayout linear_back;
    private LinearLayout linear_status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date);
        ActivityManager.getInstance().pushOneActivity(this);
        bt_confirm=findViewById(R.id.bt_confirm);
        iv_state=findViewById(R.id.iv_2);

        tv_date=findViewById(R.id.tv_date);
        tv_time=findViewById(R.id.tv_date_time);
        sp_zone=findViewById(R.id.spinner_zone);
        tv_24=findViewById(R.id.tv_24_time);
        sw_24=findViewById(R.id.sw_24);
        linear_back=findViewById(R.id.back);
        linear_status=findViewById(R.id.linear_status);

        linear_status.setVisibility(View.GONE);

        calendar=Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based (January is 0), which is also what DatePickerDialog takes
        // and returns.
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);

        iv_state.setBackgroundResource(R.drawable.indicator_ellipse);

        // Fills the labels from the current clock and selects the saved time-zone position, or 64
        // when none is saved.
        restore();

        bt_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DateActivity.this,ChooseNetwork.class));
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });

        //时间格式变换
        sw_24.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    Settings.System.putString(getContentResolver(),Settings.System.TIME_12_24,"24");
                }else{
                    Settings.System.putString(getContentResolver(),Settings.System.TIME_12_24,"12");
                }
                // The label is refreshed after the setting is written, so it follows the newly
                // chosen format.
                tv_24.setText(TimeUtil.getTimeNoDate(MyApplication.getContext()));
            }
        });
        //时区设置
        sp_zone.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The item text is passed to AlarmManager.setTimeZone as a time-zone ID, so each
                // entry must be a valid ID. Only the position is saved, and restore uses it later.
                setTimeZone(sp_zone.getSelectedItem().toString());
                PreferenceUtils.putInt("time_zone",position);
                // The date and time labels are re-read because the same instant shows different
                // local values in the new zone.
                tv_date.setText(TimeUtil.getDate(System.currentTimeMillis(), Locale.ENGLISH));
                String time=TimeUtil.getTimeNoDate(MyApplication.getContext());
                tv_time.setText(time);
                tv_24.setText(time);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //设置日期
        tv_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dialog = new DatePickerDialog(DateActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // The dialog's zero-based month is passed unchanged to Calendar.MONTH.
                        setSysDate(year,month,day);
                        tv_date.setText(TimeUtil.getDate(System.currentTimeMillis(), Locale.ENGLISH));
                    }
                },year,month,day);
                dialog.show();
            }
        });
        //设置时间
        tv_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerDialog dialog=new TimePickerDialog(DateActivity.this, new TimePickerDialog.OnTimeSetListener(){
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        setSysTime(hourOfDay,minute);
                        String time=TimeUtil.getTimeNoDate(MyApplication.getContext());
                        tv_time.setText(time);
                        tv_24.setText(time);
                    }
                },hour,minute,true);
                dialog.show();
            }
        });

        linear_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    //自动获取时间
    public void setAutoDateTime(int i){
        // Writes AUTO_TIME in the global settings: 1 turns network-provided time on and 0 turns it
        // off.
        Settings.Global.putInt(getContentResolver(),Settings.Global.AUTO_TIME,i);
    }
    //设置时间
    public void setSysTime(int hour,int minute){
        // Keeps today's date and replaces only hour and minute, with seconds and milliseconds set
        // to zero. For example, picking 14:05 at 09:30:47 sets 14:05:00.000 on the same day.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND,0);
        c.set(Calendar.MILLISECOND,0);
        long when = c.getTimeInMillis();
        // The clock is set only while the epoch time in seconds is below Integer.MAX_VALUE
        // (2147483647); a later time is skipped without any message.
        if (when / 1000 < Integer.MAX_VALUE) {
            ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).setTime(when);
        }
    }

    //设置日期
    public void setSysDate(int year,int month,int day){
        // Keeps the current time of day, including seconds and milliseconds, and replaces only
        // year, month and day.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);
        long when = c.getTimeInMillis();
        if (when / 1000 < Integer.MAX_VALUE) {
            ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).setTime(when);
        }
    }

//设置时区
    public void setTimeZone(String zoneName){
        final AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarm.setTimeZone(zoneName);
    }

    private void restore(){
        // The stored value is a spinner position, not a zone name, so it only picks the same zone
        // while the spinner's entries keep their order.
        int item=PreferenceUtils.getInt("time_zone",64);
        sp_zone.setSelection(item);
        String timeNoDate=TimeUtil.getTimeNoDate(MyApplication.getContext());
        tv_time.setText(timeNoDate);
        String date=TimeUtil.getDate(System.currentTimeMillis(), Locale.ENGLISH);
        tv_date.setText(date);
        tv_24.setText(timeNoDate);

    }
}
