/*
 * Shows a full-screen login form and checks the typed account and password against a hash kept in
 * the shared settings. On a match it records the login and opens a dimmed popup whose button
 * starts MainActivity and closes this screen. onCreate sets the window flags before
 * setContentView. It then runs initView, which binds the views and reads sp_setting and
 * login_status. Only after that does init attach the click handler that uses them. Stored hashes
 * sit under "password_" plus the lower-cased account, while the hash itself is computed from the
 * account as typed.
 */
package com.ralnefen.staros.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralnefen.staros.R;
import com.ralnefen.staros.utils.DialogUtil;
import com.ralnefen.staros.utils.SharedPreferencesUtil;
import com.ralnefen.staros.utils.VersionInfoUtil;

public class LoginActivity extends AppCompatActivity{
    /**
     * Built on the first successful login and reused by later calls to orientationPopupWindow;
     * onDestroy dismisses it if it exists.
     */
    private PopupWindow orientationPopupWindow = null;
    private View orientationView;
    private View view;
    private int width,height;
    private EditText account_edit, passwd_edit;
    private Button bt_login, bt_ok;
    private String appVersion;
    private TextView tv_version;
    private SharedPreferences sp_setting;
    /**
     * Read once in initView, so it reflects the setting as it was when the screen opened. The
     * login check requires it to be 0; a stored value of 1 makes every attempt show the error
     * dialog.
     */
    private int login_status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window settings come before setContentView, because the no-title feature has to be
        // requested before content is added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);
        initView();
        init();
    }

    private void initView(){
        sp_setting = SharedPreferencesUtil.getStarosInstance(this);

        // Runs when no login account is stored or the stored one is "admin". It rewrites the admin
        // password hash and the super_admin key on each start in that state; any other stored
        // account skips this.
        if (sp_setting.getString("login_account", "admin").equals("admin")){
            sp_setting.edit().putString("password_admin", SharedPreferencesUtil.passwordHash("admin", "0000")).commit();
            sp_setting.edit().putString("super_admin", "admin").commit();
        }

        login_status = sp_setting.getInt("login_status", 0);
        account_edit = findViewById(R.id.staros_account);
        passwd_edit = findViewById(R.id.staros_password);
        bt_login = findViewById(R.id.staros_login);
        tv_version = findViewById(R.id.staros_version);
        appVersion = VersionInfoUtil.getVerName(this);
        tv_version.setText("STAROS " + appVersion);
    }

    private void init(){
        bt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hashes the trimmed account as typed together with the trimmed password. The
                // lookup key instead uses the lower-cased account, so typing "Admin" reads
                // "password_admin". An unknown account makes getString return null, equals is then
                // false, and the error dialog is shown.
                String passwordHash = SharedPreferencesUtil.passwordHash(getAccount(), getPassword());
                if (passwordHash.equals(sp_setting.getString("password_" + getAccount().toLowerCase(), null)) && login_status == 0){
                    // Each value is committed synchronously in its own edit, so the login flag,
                    // account and hash are on disk before the popup opens.
                    sp_setting.edit().putInt("login_status", 1).commit();
                    sp_setting.edit().putString("login_account", getAccount().toLowerCase()).commit();
                    sp_setting.edit().putString("login_password", passwordHash).commit();
                    hideSoftKeyboard(LoginActivity.this);
                    orientationPopupWindow();
                }else {
                    DialogUtil.dialogCenter(LoginActivity.this, R.string.login_error);
                }
            }
        });
    }

    public String getAccount(){
        return account_edit.getText().toString().trim();
    }

    public String getPassword(){
        return passwd_edit.getText().toString().trim();
    }

    private void orientationPopupWindow() {
        // Size comes from dimension resources and is re-read on every call, though only the first
        // popup is built with it.
        width = getResources().getDimensionPixelSize(R.dimen.x600);
        height = getResources().getDimensionPixelSize(R.dimen.y400);
        orientationView = getLayoutInflater().inflate(R.layout.orientation_popupwindow, null);
        bt_ok = orientationView.findViewById(R.id.bt_login_ok);
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish removes the login screen, so Back from MainActivity does not return here.
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                finish();
            }
        });
        // The first call builds a popup of fixed size, sets the window to 0.3 alpha with
        // FLAG_DIM_BEHIND and shows it centred. The dismiss listener restores alpha 1 and clears
        // the flag. Later calls toggle: a showing popup is dismissed, and a hidden one gets alpha
        // 0.3 again and is re-shown without re-adding the flag.
        if (orientationPopupWindow == null) {
            orientationPopupWindow = new PopupWindow(orientationView, width, height, true);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.3f;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getWindow().setAttributes(lp);
            orientationPopupWindow.setOutsideTouchable(false);
            orientationPopupWindow.setFocusable(false);
            orientationPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    getWindow().setAttributes(lp);
                }
            });
            orientationPopupWindow.showAtLocation(orientationView, Gravity.CENTER, 0, 0);
        } else if (orientationPopupWindow.isShowing()) {
            orientationPopupWindow.dismiss();
        } else {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.3f;
            getWindow().setAttributes(lp);
            orientationPopupWindow.showAtLocation(orientationView, Gravity.CENTER, 0, 0);
        }
    }

    private void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here stops a showing popup from outliving the activity's window.
        if (orientationPopupWindow != null) {
            orientationPopupWindow.dismiss();
        }
    }
}
