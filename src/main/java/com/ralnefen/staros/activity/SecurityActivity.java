/*
 * Security settings screen with a switch that hides or shows the system status and navigation
 * bars, and a row that opens UnlockPinActivity. The switch state is saved under the status
 * preference, the same flag PlayPictureActivity reads to decide whether to add its overlay.
 */
package com.ralnefen.staros.activity;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.ralnefen.staros.R;
import com.ralnefen.staros.application.MyApplication;
import com.ralnefen.staros.utils.PreferenceUtils;
import com.ralnefen.staros.utils.StatusNaviBarUitl;

public class SecurityActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private TextView tv_title;
    private Switch sw_navigation;
    private RelativeLayout relative_unlock;
    /**
     * Used only to seed the switch in init.
     */
    private boolean statusBar=false;

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.activity_security);
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_top_title);
        sw_navigation = findViewById(R.id.sw_navigation);
        relative_unlock = findViewById(R.id.relative_unlock);
        tv_title.setText(getIntent().getStringExtra("setting_title"));
         // Defaults to true when the key is missing, so the switch starts on.
         statusBar = PreferenceUtils.getBoolean("status",true);
        // Set before the listener is attached, so restoring the saved state does not call hide or
        // show.
        sw_navigation.setChecked(statusBar);
        sw_navigation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    // Uses the application context; the preference is written after the bars are
                    // changed.
                    StatusNaviBarUitl.hide(MyApplication.getContext());
                    PreferenceUtils.putBoolean("status",true);
                }else {
                    StatusNaviBarUitl.show(MyApplication.getContext());
                    PreferenceUtils.putBoolean("status",false);
                }
            }
        });
        iv_back.setOnClickListener(this);
        relative_unlock.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.relative_unlock:
                // Passes the title under setting_title, the same extra key this screen reads its
                // own title from.
                Intent intent = new Intent(this, UnlockPinActivity.class);
                intent.putExtra("setting_title",getString(R.string.unlock_pin));
                startActivity(intent);
                break;
        }

    }
}
