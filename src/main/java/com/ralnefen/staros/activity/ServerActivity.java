/*
 * Shows one step of a guided setup with a switch whose on/off state is saved under the preference
 * key "server_status", and lets the user go on to GuideEndActivity or go back. The saved value is
 * read first to set the switch, and each later toggle writes the new state straight back to the
 * same key, so the preference and the switch stay in step.
 */
package com.ralnefen.staros.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import com.ralnefen.staros.R;
import com.ralnefen.staros.utils.PreferenceUtils;

public class ServerActivity extends AppCompatActivity{
    private Button bt_next;
    private ImageView iv_state;
    private Switch sw_server;
    private LinearLayout linear_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server);
        ActivityManager.getInstance().pushOneActivity(this);
        bt_next = findViewById(R.id.bt_server_next);
        iv_state =  findViewById(R.id.iv_4);
        iv_state.setBackgroundResource(R.drawable.indicator_ellipse);
        sw_server =  findViewById(R.id.sw_server);
        linear_back =  findViewById(R.id.back);
        // When nothing has been stored yet, the switch starts off, because false is the default.
        boolean server_status= PreferenceUtils.getBoolean("server_status",false);
        // The switch is set before its listener is attached further down, so restoring the saved
        // state does not trigger a write back.
        sw_server.setChecked(server_status);

        bt_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ServerActivity.this, GuideEndActivity.class);
                // This screen is not finished here, so going back from GuideEndActivity returns to
                // it.
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
            }
        });

        sw_server.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    PreferenceUtils.putBoolean("server_status",true);
                }else{
                    PreferenceUtils.putBoolean("server_status",false);
                }
            }
        });

        linear_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only this screen; the switch state needs no saving here because the
                // listener already stored it.
                finish();
            }
        });
    }
}
