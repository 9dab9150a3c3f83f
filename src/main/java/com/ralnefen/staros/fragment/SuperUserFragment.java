/*
 * Builds a screen for creating a user account with a chosen set of function permissions, kept in
 * the same SharedPreferences store as the other settings. All twelve switches report to
 * onCheckedChanged, which adds or removes a localized label in the functions set as each one is
 * toggled. The create button checks the three text fields and that at least one label is selected,
 * then confirmDialog shows the name and password. On CREATE it commits a password hash under
 * password_<lower-cased name> and the set under <lower-cased name>_functions. Touches outside text
 * fields hide the soft keyboard.
 */
package com.ralnefen.staros.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.ralnefen.staros.R;
import com.ralnefen.staros.utils.SharedPreferencesUtil;
import com.ralnefen.staros.widget.ToastUtil;

import java.util.HashSet;
import java.util.Set;

public class SuperUserFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

    private EditText edit_name, edit_pw, edit_confirm_pw;
    private Button bt_create;
    private Switch sw_mode, sw_restart, sw_scheduled, sw_apk, sw_system,
            sw_import, sw_about, sw_security, sw_screen, sw_files,
            sw_setting, sw_exit;
    /**
     * Dialog body, inflated again on every confirmDialog call.
     */
    private View createView;
    private TextView tv_name, tv_password;
    private SharedPreferences sp_setting;
    /**
     * Trimmed input captured on each create click; the dialog text and the CREATE handler read
     * these fields rather than the EditTexts.
     */
    private String inputName;
    private String inputPassword;
    private String inputSecondPaswd;
    /**
     * Holds the labels of switched-on permissions as resource strings, so the stored values are in
     * the current locale's wording.
     */
    private Set<String> functions;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_super_user, container, false);
        sp_setting = SharedPreferencesUtil.getStarosInstance(getActivity());
        // Created before any switch listener is attached, so onCheckedChanged never runs against a
        // null set.
        functions = new HashSet<>();
        edit_name = (EditText) view.findViewById(R.id.edit_user_name);
        edit_pw = (EditText) view.findViewById(R.id.edit_user_passwd);
        edit_confirm_pw = (EditText) view.findViewById(R.id.confirm_user_passwd);
        bt_create = (Button) view.findViewById(R.id.bt_create);
        sw_mode = (Switch) view.findViewById(R.id.sw_mode);
        sw_restart = (Switch) view.findViewById(R.id.sw_restart);
        sw_scheduled = (Switch) view.findViewById(R.id.sw_scheduled);
        sw_apk = (Switch) view.findViewById(R.id.sw_apk);
        sw_system = (Switch) view.findViewById(R.id.sw_system);
        sw_import = (Switch) view.findViewById(R.id.sw_import);
        sw_about = (Switch) view.findViewById(R.id.sw_about);
        sw_security = (Switch) view.findViewById(R.id.sw_security);
        sw_screen = (Switch) view.findViewById(R.id.sw_screen);
        sw_files = (Switch) view.findViewById(R.id.sw_files);
        sw_setting = (Switch) view.findViewById(R.id.sw_setting);
        sw_exit = (Switch) view.findViewById(R.id.sw_exit);

        //Listen the switch on or off
        sw_mode.setOnCheckedChangeListener(this);
        sw_restart.setOnCheckedChangeListener(this);
        sw_scheduled.setOnCheckedChangeListener(this);
        sw_apk.setOnCheckedChangeListener(this);
        sw_system.setOnCheckedChangeListener(this);
        sw_import.setOnCheckedChangeListener(this);
        sw_about.setOnCheckedChangeListener(this);
        sw_security.setOnCheckedChangeListener(this);
        sw_screen.setOnCheckedChangeListener(this);
        sw_files.setOnCheckedChangeListener(this);
        sw_setting.setOnCheckedChangeListener(this);
        sw_exit.setOnCheckedChangeListener(this);

        bt_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Values are captured at click time. The dialog and its CREATE handler use them
                // even if the fields are edited while the dialog is open.
                inputName = edit_name.getText().toString().trim();
                inputPassword = edit_pw.getText().toString().trim();
                inputSecondPaswd = edit_confirm_pw.getText().toString().trim();
                // Checks run in order. All three fields must be non-empty, the two passwords must
                // match exactly (case-sensitive), and at least one permission must be on. Each
                // failed check shows its own toast and stores nothing.
                if (!TextUtils.isEmpty(inputName) && !TextUtils.isEmpty(inputPassword) && !TextUtils.isEmpty(inputSecondPaswd)) {
                    if (inputPassword.equals(inputSecondPaswd)) {
                        edit_name.clearFocus();
                        edit_pw.clearFocus();
                        edit_confirm_pw.clearFocus();
                        if (functions != null && !functions.isEmpty()){
                            confirmDialog();
                        } else {
                            ToastUtil.toastCenterText(getActivity(), R.string.select_tip);
                        }
                    } else {
                        ToastUtil.toastCenterText(getActivity(), R.string.password_tip);
                    }
                } else {
                    ToastUtil.toastCenterText(getActivity(), R.string.info_empty);
                }

            }
        });
        setupUI(view);
        return view;
    }

    //Create a new user confirmation dialog box
    private void confirmDialog() {
        // Inflated without a parent because the dialog supplies its own container through setView.
        createView = getActivity().getLayoutInflater().inflate(R.layout.create_view, null);
        tv_name = (TextView) createView.findViewById(R.id.tv_new_name);
        tv_password = (TextView) createView.findViewById(R.id.tv_new_password);
        tv_name.setText(getString(R.string.login_name) + ":" + inputName);
        tv_password.setText(getString(R.string.login_password) + ":" + inputPassword);

        // The dialog has no title or message of its own; its whole body is the summary view.
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setView(createView);
        // The window type is set before show(), since it applies to the window that show() adds.
        alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "CREATE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                // The key uses the lower-cased name, so "Ann" and "ANN" both map to password_ann,
                // and a later create with either spelling overwrites this entry.
                sp_setting.edit().putString("password_" + inputName.toLowerCase(), SharedPreferencesUtil.passwordHash(inputName, inputPassword)).commit();
                // The permissions go under a second key built from the same lower-cased name, so
                // the two entries stay paired.
                sp_setting.edit().putStringSet(inputName.toLowerCase() + "_functions", functions).commit();
                ToastUtil.toastCenterText(getActivity(), R.string.create_success);
                dialog.dismiss();
            }
        });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
            }
        });
        // Width and button colours are set after show(), because the buttons and the final window
        // layout exist only once the dialog is shown.
        alertDialog.show();
        // The width comes from a dimension resource; the height follows the content.
        int width = getResources().getDimensionPixelSize(R.dimen.x360);
        alertDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorBlue));
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorBlue));
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // All switches share this handler and are told apart by view id. Each case maps one switch
        // to one label: checked adds it and unchecked removes it. Because functions is a Set,
        // turning a switch on twice leaves a single entry. Ids not listed are ignored.
        switch (compoundButton.getId()) {
            case R.id.sw_apk:
                if (b) {
                    functions.add(getString(R.string.staros_appupdate));
                } else {
                    functions.remove(getString(R.string.staros_appupdate));
                }
                break;
            case R.id.sw_about:
                if (b) {
                    functions.add(getString(R.string.staros_info));
                } else {
                    functions.remove(getString(R.string.staros_info));
                }
                break;
            case R.id.sw_exit:
                if (b) {
                    functions.add(getString(R.string.staros_exit));
                } else {
                    functions.remove(getString(R.string.staros_exit));
                }
                break;
            case R.id.sw_files:
                if (b) {
                    functions.add(getString(R.string.staros_file));
                } else {
                    functions.remove(getString(R.string.staros_file));
                }
                break;
            case R.id.sw_import:
                if (b) {
                    functions.add(getString(R.string.staros_import));
                } else {
                    functions.remove(getString(R.string.staros_import));
                }
                break;
            case R.id.sw_mode:
                if (b) {
                    functions.add(getString(R.string.staros_mode));
                } else {
                    functions.remove(getString(R.string.staros_mode));
                }
                break;

            case R.id.sw_restart:
                if (b) {
                    functions.add(getString(R.string.staros_restart));
                } else {
                    functions.remove(getString(R.string.staros_restart));
                }
                break;

            case R.id.sw_scheduled:
                if (b) {
                    functions.add(getString(R.string.staros_scheduled));
                } else {
                    functions.remove(getString(R.string.staros_scheduled));
                }
                break;

            case R.id.sw_screen:
                if (b) {
                    functions.add(getString(R.string.staros_screen));
                } else {
                    functions.remove(getString(R.string.staros_screen));
                }
                break;

            case R.id.sw_security:
                if (b) {
                    functions.add(getString(R.string.staros_security));
                } else {
                    functions.remove(getString(R.string.staros_security));
                }
                break;

            case R.id.sw_setting:
                if (b) {
                    functions.add(getString(R.string.staros_setting));
                } else {
                    functions.remove(getString(R.string.staros_setting));
                }
                break;

            case R.id.sw_system:
                if (b) {
                    functions.add(getString(R.string.staros_systemupdate));
                } else {
                    functions.remove(getString(R.string.staros_systemupdate));
                }
                break;

            default:
                break;

        }

    }


    //Hide the Soft Keyboard
    public static void hideSoftKeyboard(Activity activity) {
        // Hides the keyboard through the focused view's window token; with no focused view nothing
        // happens.
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View focusView = activity.getCurrentFocus();
        if (focusView != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    focusView.getWindowToken(), 0);
        }
    }

    /**
     * Recursively gives every non-EditText view in the tree a touch listener that hides the
     * keyboard. The listener returns false so the view still handles the touch.
     */
    public void setupUI(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            // Replaces any touch listener the view already had.
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(getActivity());
                    return false;
                }
            });
        }
        //If a layout container, iterate over children and seed recursion,
        if (view instanceof ViewGroup) {
            // Each child is handled the same way, so leaves inside nested layouts are covered too.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }
}
