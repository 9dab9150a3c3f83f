/*
 * Builds a security settings screen whose widgets read and write one SharedPreferences store from
 * SharedPreferencesUtil: a status flag, the login account name and its hashed password, the lock
 * corner index and an unlock password. onCreateView finds the views and the store, and
 * onViewCreated must run after it because it loads saved values into those views and attaches
 * their listeners. Renaming the login account replaces the per-user password key with one under
 * the new lower-cased name. For the super admin it also clears the current login record; for any
 * other account it moves the function permission set to the new name. Touching any non-text view
 * hides the soft keyboard.
 */
package com.ralnefen.staros.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import com.ralnefen.staros.R;
import com.ralnefen.staros.utils.SharedPreferencesUtil;
import com.ralnefen.staros.widget.ToastUtil;

import java.util.HashSet;
import java.util.Set;

public class SecuritySettingsFragment extends Fragment {
    private EditText edit_name, edit_unlock_passwd, edit_login_passwd;
    private Button bt_apply, bt_unlock_apply;
    private CheckBox ck_status;
    private Spinner spinner;
    /**
     * Settings store shared by every listener here; each write uses commit(), so it is saved
     * before the listener returns.
     */
    private SharedPreferences sp_setting;
    /**
     * Starts as an empty set but is replaced by whatever getStringSet returns during a rename,
     * which can be null.
     */
    private Set<String> function;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_security_settings, container, false);
        ck_status = (CheckBox)view.findViewById(R.id.checkbox_switch);
        edit_name = (EditText)view.findViewById(R.id.edit_name);
        edit_login_passwd = (EditText)view.findViewById(R.id.edit_login_passwd);
        edit_unlock_passwd = (EditText)view.findViewById(R.id.edit_unlock_passwd);
        bt_apply = (Button)view.findViewById(R.id.bt_login_apply);
        bt_unlock_apply = (Button)view.findViewById(R.id.bt_unlock_apply);
        spinner = (Spinner)view.findViewById(R.id.spinner_list);
        // The store is fetched here so that it already exists when onViewCreated reads from it.
        sp_setting = SharedPreferencesUtil.getStarosInstance(getActivity());
        function = new HashSet<>();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Defaults to false when no status has been stored yet, so the box starts unchecked.
        boolean status = sp_setting.getBoolean("status",false);
        ck_status.setChecked(status);
        // The listener is attached after setChecked, so loading the saved state does not write it
        // straight back.
        ck_status.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                sp_setting.edit().putBoolean("status", isChecked).commit();
            }
        });

        // Host activities that do not implement the callback simply skip the status and navigation
        // bar handling.
        if ( getActivity() instanceof StatusBarNavigationbarClickListener) {
            ((StatusBarNavigationbarClickListener) getActivity()).hideDisplayStatusNavigationbar(view);
        }
        setLoginAccount();
        initUnlockSetting();
        setupUI(view);
    }

    /**
     * Callback a host activity can implement to receive this fragment's root view once it is
     * created.
     */
    public interface StatusBarNavigationbarClickListener {
        void hideDisplayStatusNavigationbar(View view);
    }

    /**
     * Only registers the click handler; the rename itself happens on each click of the apply
     * button.
     */
    public void setLoginAccount(){
        bt_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = edit_name.getText().toString().trim();
                String pw = edit_login_passwd.getText().toString().trim();
                // Both keys default to admin, so on a fresh store the current account counts as
                // the super admin and takes the first branch.
                String loginAccount = sp_setting.getString("login_account","admin");
                String superUser = sp_setting.getString("super_admin","admin");
                // Nothing is changed unless both trimmed fields are non-empty.
                if(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pw)){
                    // The old entry is removed before the new one is written, so keeping the same
                    // name just replaces its hash. Keys use the lower-cased name, while the hash
                    // gets the name as typed: "Bob" is stored under password_bob.
                    sp_setting.edit().remove("password_" + loginAccount.toLowerCase()).commit();
                    sp_setting.edit().putString("password_" + name.toLowerCase(), SharedPreferencesUtil.passwordHash(name, pw)).commit();
                    // super_admin keeps the name as typed, so the comparison ignores case.
                    if(loginAccount.equalsIgnoreCase(superUser)){
                        // Renaming the super admin records the new name and blanks the current
                        // account, password and login status.
                        sp_setting.edit().putString("super_admin", name).commit();
                        //Reset the login status flag
                        sp_setting.edit().putInt("login_status",0).commit();
                        sp_setting.edit().putString("login_account","").commit();
                        sp_setting.edit().putString("login_password","").commit();
                    }else {
                    // For an ordinary account the current login becomes the new lower-cased name.
                    sp_setting.edit().putString("login_account", name.toLowerCase()).commit();
                    //Modify the permissions when changing the user name
                    function = sp_setting.getStringSet(loginAccount +"_functions",null);
                    //First remove the old user function
                    sp_setting.edit().remove(loginAccount + "_functions").commit();
                    // Only a non-empty set is copied, so an account with no stored functions ends
                    // up with no _functions entry under either name.
                    if (function != null && !function.isEmpty()){
                        //Stores a new name for the corresponding function permissions
                       sp_setting.edit().putStringSet(name.toLowerCase() + "_functions",function).commit();
                    }
                }
                     edit_name.clearFocus();
                     edit_login_passwd.clearFocus();
                     // The confirmation toast appends the new name and password to the resource
                     // text.
                     ToastUtil.toastCenterText(getActivity(),getString(R.string.apply_login_tip) + name +"," + pw);
                }
            }
        });

    }


    public void initUnlockSetting(){
        //Spinner position
        final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),R.array.spinner_corner,android.R.layout.simple_dropdown_item_1line);
        spinner.setAdapter(adapter);
        // The spinner choices come from the spinner_corner array, and the stored index defaults to
        // 3 when nothing is saved.
        int position = sp_setting.getInt("lock_position",3);
        spinner.setSelection(position);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Stores the selected index, not the item text.
                sp_setting.edit().putInt("lock_position", position).commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        //Unlock password
        bt_unlock_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pw = edit_unlock_passwd.getText().toString().trim();
                // Empty input is ignored; otherwise the trimmed text is stored under the password
                // key as entered.
                if(!TextUtils.isEmpty(pw)){
                    sp_setting.edit().putString("password",pw).commit();
                    edit_unlock_passwd.clearFocus();
                    ToastUtil.toastCenterText(getActivity(),getString(R.string.apply_unlock_tip) + pw);
                }
            }
        });
    }

    /**
     * Needs only an activity, so it is static. The window token comes from the focused view, so
     * nothing happens when no view has focus.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View focusView = activity.getCurrentFocus();
        if (focusView != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    focusView.getWindowToken(), 0);
        }
    }

    /**
     * Walks the view tree depth-first from the given root. Each non-EditText view gets a touch
     * listener that replaces any it had; the listener returns false so the touch still reaches the
     * view's own handling.
     */
    public void setupUI(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(getActivity());
                    return false;
                }
            });
        }
        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            // Recursion reaches nested layouts and their leaves. EditText views are skipped, so
            // tapping a field does not hide the keyboard.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

}
