/*
 * Settings screen with one switch bound to the "server_status" preference, which SplashActivity
 * reads on start to decide whether to register the device with AWS IoT before opening the main
 * screen. The title comes from the "setting_title" intent extra. Each toggle saves at once and
 * shows the star dialog when the value moves away from the one the screen opened with.
 */
package com.ralnefen.staros.activity;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.ralnefen.staros.R;
import com.ralnefen.staros.utils.DialogUtil;
import com.ralnefen.staros.utils.PreferenceUtils;

/**
 * Star control
 */

public class StarcontrolActivity extends BaseActivity implements View.OnClickListener{
    private ImageView iv_back;
    private TextView tv_title;
    private Switch sw_control;
    /**
     * Holds the saved value from when the screen opened; toggling does not update it.
     */
    private boolean server_status=false;

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.activity_starcontrol);
        iv_back =  findViewById(R.id.iv_back);
        tv_title =  findViewById(R.id.tv_top_title);
        sw_control=findViewById(R.id.sw_control);
        tv_title.setText(getIntent().getStringExtra("setting_title"));
        server_status= PreferenceUtils.getBoolean("server_status",false);
        sw_control.setChecked(server_status);
        // The dialog appears only when the new state differs from the opening value. For example,
        // if the screen opened with the switch off, turning it on shows the dialog, and turning it
        // off again only saves.
        sw_control.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                if(isChecked){
                    if(!server_status){
                        DialogUtil.starDialog(StarcontrolActivity.this,sw_control);
                    }
                    PreferenceUtils.putBoolean("server_status",true);
                }else{
                    if(server_status){
                        DialogUtil.starDialog(StarcontrolActivity.this,sw_control);
                    }
                    PreferenceUtils.putBoolean("server_status",false);
                }
            }
        });
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The back button is the only click handled, and it closes the screen.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

}
