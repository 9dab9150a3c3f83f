/*
 * Lets the user change the unlock PIN and choose the lock type, saving both through
 * PreferenceUtils. onCreate inflates the layout, initView restores the saved lock type and
 * PIN-length option into the two spinners, and initData wires their listeners and the back button.
 * The current step is kept only in the text of tv_unlock_title. A "keyBoardHide" message on the
 * LiveDataBus "UnlockPin" channel checks the typed PIN while the title reads enter_pin. A match
 * switches the title to create_pin and enables the length spinner. In the create_pin step the same
 * message stores the new PIN, provided its length fits the chosen option.
 */
package com.ralnefen.staros.activity;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.ralnefen.staros.R;
import com.ralnefen.staros.application.MyApplication;
import com.ralnefen.staros.utils.LiveDataBus;
import com.ralnefen.staros.utils.PreferenceUtils;
import com.ralnefen.staros.widget.ToastUtil;

public class UnlockPinActivity extends BaseActivity {
    private ImageView iv_back;
    private TextView tv_title, tv_unlock_title, tv_content;
    private Spinner spinner_pin, spinner_unlock;
    private EditText edit_pin;
    /**
     * These are used when nothing is saved: lock type index 3 and PIN option 0.
     */
    private int unlock_id = 3, pin_option_id = 0;
    private InputMethodManager im;
    /**
     * Input limits for the three PIN options: 4 characters, 6 characters, and 0, which lets no
     * character be typed.
     */
    private InputFilter[] filters_4 = {new InputFilter.LengthFilter(4)};
    private InputFilter[] filters_6 = {new InputFilter.LengthFilter(6)};
    private InputFilter[] filters_0 = {new InputFilter.LengthFilter(0)};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock_pin);
        initView();
        initData();
    }

    /**
     * Only calls super. The layout is set in onCreate.
     */
    @Override
    public void init() {
        super.init();
    }

    private void initView() {
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_top_title);
        spinner_pin = findViewById(R.id.spinner_pin);
        spinner_unlock = findViewById(R.id.spinner_unlock);
        edit_pin = findViewById(R.id.edit_unlock_pin);
        tv_unlock_title = findViewById(R.id.tv_unlock_title);
        tv_content = findViewById(R.id.tv_unlock_content);

        tv_title.setText(getIntent().getStringExtra("setting_title"));
        // The length spinner stays disabled until the old PIN is matched or option 2 is chosen.
        spinner_pin.setEnabled(false);
        unlock_id = PreferenceUtils.getInt("lock_position", unlock_id);
        pin_option_id = PreferenceUtils.getInt("pin_options", pin_option_id);
        spinner_unlock.setSelection(unlock_id);
        spinner_pin.setSelection(pin_option_id);
        im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }

    private void initData() {
        spinner_pin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.spinner_text_size));
                // Tracks the current choice. It is saved under "pin_options" only when a new PIN
                // is accepted.
                pin_option_id = position;
                edit_pin.requestFocus();
                im.showSoftInput(edit_pin, 0);
                // The option sets the input limit. For example, position 1 caps the field at 6
                // characters.
                if (position == 0) {
                    edit_pin.setFilters(filters_4);
                } else if (position == 1) {
                    edit_pin.setFilters(filters_6);
                } else if (position == 2) {
                    // Option 2 blocks input, clears the field and goes straight to the create_pin
                    // step, without the old-PIN check.
                    edit_pin.setFilters(filters_0);
                    edit_pin.setText("");
                    tv_unlock_title.setText(getString(R.string.create_pin));
                    tv_content.setText(getString(R.string.create_pin_tip));
                    spinner_pin.setEnabled(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinner_unlock.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.spinner_text_size));
                // The lock type is saved as soon as it is selected, independent of the PIN steps.
                PreferenceUtils.putInt("lock_position", position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The observer is tied to this activity's lifecycle, so messages reach it only while the
        // activity is active.
        LiveDataBus.get().with("UnlockPin", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String tag) {
                if (tag.equals("keyBoardHide")) {
                    // The title text decides which step handles the message.
                    if (tv_unlock_title.getText().toString().equals(getString(R.string.enter_pin))) {
                        // An empty field is ignored without a toast.
                        if (!TextUtils.isEmpty(edit_pin.getText().toString())) {
                            // The typed PIN is compared with the value
                            // MyApplication.getStarosInstance() returns for "password", which
                            // defaults to "0000".
                            if (edit_pin.getText().toString().equals(MyApplication.getStarosInstance().getString("password", "0000"))) {

                                // A match moves to the create_pin step and clears the field for
                                // the new PIN.
                                tv_unlock_title.setText(getString(R.string.create_pin));
                                tv_content.setText(getString(R.string.create_pin_tip));
                                edit_pin.setText("");
                                spinner_pin.setEnabled(true);
                            } else {
                                ToastUtil.toastBottomText(UnlockPinActivity.this, getString(R.string.enter_pin_tip));
                            }
                        }
                    } else if (tv_unlock_title.getText().toString().equals(getString(R.string.create_pin))) {
                        String text = edit_pin.getText().toString();
                        // Option 0 needs exactly 4 characters. For example, "123" shows
                        // new_pin_tip, and neither the password nor the option is saved.
                        if (pin_option_id == 0) {
                            if (!TextUtils.isEmpty(text) && text.length() == 4) {
                                PreferenceUtils.putString("password", text);
                                edit_pin.clearFocus();
                                PreferenceUtils.putInt("pin_options", pin_option_id);
                            } else {
                                ToastUtil.toastBottomText(UnlockPinActivity.this, getString(R.string.new_pin_tip));
                            }
                        } else if (pin_option_id == 1) {
                            if (!TextUtils.isEmpty(text) && text.length() == 6) {
                                PreferenceUtils.putString("password", text);
                                edit_pin.clearFocus();
                                PreferenceUtils.putInt("pin_options", pin_option_id);
                            } else {
                                ToastUtil.toastBottomText(UnlockPinActivity.this, getString(R.string.new_pin_tip));
                            }
                        } else {
                            PreferenceUtils.putString("password", text);
                            edit_pin.clearFocus();
                            PreferenceUtils.putInt("pin_options", pin_option_id);
                        }
                    }
                }
            }
        });
    }

}
