/*
 * Shows and edits the screen saver settings: an on/off switch and a timeout spinner, both kept in
 * shared preferences. restoreData applies the saved values before any listener is attached, so
 * restoring fires no switch listener. Turning the switch on stores true, locks the spinner and
 * broadcasts "screen_saver_start". Turning it off stores false, unlocks the spinner and broadcasts
 * "screen_saver_end". Picking a spinner item stores its text, parsed as an integer, under
 * "screen_saver_time".
 */
package com.ralnefen.staros.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;

import com.ralnefen.staros.R;
import com.ralnefen.staros.utils.SharedPreferencesUtil;

public class ScreenSaverFragment extends Fragment {

    private Spinner spinner_screen;

    private Switch screen_switch;

    private SharedPreferences sp_setting;

    private int second;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_screen_saver, container, false);
        sp_setting = SharedPreferencesUtil.getStarosInstance(getActivity());
        screen_switch= (Switch) view.findViewById(R.id.screen_switch);
        spinner_screen= (Spinner) view.findViewById(R.id.spinner_screen_time);
        restoreData();
        return view;
    }

    private void restoreData(){
        // Falls back to 15 when nothing is stored, which selects the first spinner entry.
        int time = sp_setting.getInt("screen_saver_time", 15);
        boolean isSwitch=sp_setting.getBoolean("screen_saver_switch",false);
        screen_switch.setChecked(isSwitch);
        if (isSwitch){
            spinner_screen.setEnabled(false);
        }
        // Maps a stored time to a spinner position, for example 120 to position 3. A value outside
        // 15, 30, 60, 120, 180 and 300 leaves the spinner on its default item.
        switch (time) {
            case 15:
                spinner_screen.setSelection(0);
                break;
            case 30:
                spinner_screen.setSelection(1);
                break;
            case 60:
                spinner_screen.setSelection(2);
                break;
            case 120:
                spinner_screen.setSelection(3);
                break;
            case 180:
                spinner_screen.setSelection(4);
                break;
            case 300:
                spinner_screen.setSelection(5);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Attached only after restoreData, so setChecked during restore does not write the
        // preference or send a broadcast.
        screen_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked){
                    sp_setting.edit().putBoolean("screen_saver_switch",true).commit();
                    spinner_screen.setEnabled(false);
                    getActivity().sendBroadcast(new Intent("screen_saver_start"));
                }else {
                    sp_setting.edit().putBoolean("screen_saver_switch",false).commit();
                    spinner_screen.setEnabled(true);
                    getActivity().sendBroadcast(new Intent("screen_saver_end"));
                }
            }
        });

        spinner_screen.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The item's text is the stored value, so a "60" entry saves 60. Position and id
                // are not used.
                second = Integer.valueOf(spinner_screen.getSelectedItem().toString());
                sp_setting.edit().putInt("screen_saver_time", second).commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
}
