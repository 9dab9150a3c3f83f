/*
 * Lets the user view and change a timeout stored under the preference key default_time_out. The
 * value is loaded into the field on each start, and Save checks that it lies between 32 and 300
 * before writing it back.
 */
package com.ralnefen.staros.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnefen.staros.R;
import com.ralnefen.staros.utils.PreferenceUtils;
import com.ralnefen.staros.widget.ToastUtil;

public class AdvanceSettingActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private TextView tv_title;
    private EditText edt_timeout;

    private TextView tv_save;

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.activity_advance_setting);
        initView();
    }

    private void initView() {
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_top_title);
        edt_timeout = findViewById(R.id.edit_timeout);
        tv_save =findViewById(R.id.tv_timeout_save);

        // The heading comes from the launching intent's setting_title extra, so the caller decides
        // what this screen is titled.
        tv_title.setText(getIntent().getStringExtra("setting_title"));

        iv_back.setOnClickListener(this);
        tv_save.setOnClickListener(this);

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Read in onStart rather than init, so returning to the screen shows the saved value; 32
        // is shown when nothing is stored yet.
        int time_out = PreferenceUtils.getInt("default_time_out", 32);
        edt_timeout.setText(time_out+"");


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_timeout_save:
                String time_out = edt_timeout.getText().toString();
                // An empty field does nothing. Entering 20 or 301 shows the hint, clears the field
                // and leaves the stored value unchanged; 120 passes and is saved.
                if(!TextUtils.isEmpty(time_out)) {
                    if(Integer.valueOf(time_out)<32||Integer.valueOf(time_out)>300){
                        ToastUtil.toastBottomText(this,"Please enter an integer between 32 and 300");
                        edt_timeout.setText("");
                        break;
                    }

                    edt_timeout.clearFocus();

                    int time = Integer.valueOf(time_out);
                    PreferenceUtils.putInt("default_time_out", time);
                    ToastUtil.toastBottomText(this,"Save success");
                }



        }
    }
}
