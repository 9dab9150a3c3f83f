/*
 * Final page of the setup guide: it marks its step indicator, and Continue saves the "guide"
 * preference as true and relaunches SplashActivity as the root of a fresh task. The back area only
 * closes this page and leaves the preference unchanged.
 */
package com.ralnefen.staros.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.ralnefen.staros.R;
import com.ralnefen.staros.utils.PreferenceUtils;

public class GuideEndActivity extends AppCompatActivity {

    private Button bt_continue;
    private LinearLayout linear_back;
    private ImageView iv_state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_end);
        bt_continue = findViewById(R.id.bt_continue);
        iv_state = findViewById(R.id.iv_5);
        linear_back = findViewById(R.id.back);
        // Fills the iv_5 dot with the ellipse drawable so the indicator shows this page as
        // current.
        iv_state.setBackgroundResource(R.drawable.indicator_ellipse);
        bt_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityManager.getInstance().finishAllActivity();
                // Written before SplashActivity is started, so the stored value is already in
                // place when the new task begins.
                PreferenceUtils.putBoolean("guide", true);
                Intent intent = new Intent(GuideEndActivity.this, SplashActivity.class);
                // NEW_TASK with CLEAR_TASK drops whatever is left in the task, so Back from the
                // splash cannot return into the guide.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
            }
        });

        linear_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
