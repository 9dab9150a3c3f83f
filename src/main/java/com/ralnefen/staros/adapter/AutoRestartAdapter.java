/*
 * Binds a list of weekly schedule rows and keeps each row's choices in SharedPreferences. Each row
 * has seven day checkboxes, hour and minute spinners and an on/off switch, stored under keys built
 * from fragmentType, a field name and the row position. onBindViewHolder first restores a row from
 * those keys with its checkbox and switch listeners detached, then attaches listeners that write
 * each change back. Turning a switch on or off schedules or cancels work by fragmentType:
 * "restart" and "scheduledOff" use AlarmManagerUtil alarms, while "scheduledOn" pools times from
 * all active rows and writes the earliest to the serial port. The active positions per type live
 * in three string sets that the constructor loads and every change writes back.
 */
package com.ralnefen.staros.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.ralnefen.staros.R;
import com.ralnefen.staros.application.MyApplication;
import com.ralnefen.staros.bean.WeekContent;
import com.ralnefen.staros.interfaces.ItemTouchHelperAdapter;
import com.ralnefen.staros.serialport.SerialPort;
import com.ralnefen.staros.utils.AlarmManagerUtil;
import com.ralnefen.staros.utils.DateUtil;
import com.ralnefen.staros.utils.SharedPreferencesUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One instance serves one fragmentType, and that string prefixes every preference key, so rows of
 * different types never share stored values. For example, row 2 of a "restart" list stores its
 * switch under "restart2" and its Monday box under "restart_monday2".
 */
public class AutoRestartAdapter extends RecyclerView.Adapter<AutoRestartAdapter.ViewHolder> implements ItemTouchHelperAdapter {

    /**
     * Supplies the layout inflater, the MyApplication object that holds the serial port, and the
     * application context handed to AlarmManagerUtil.
     */
    private Activity activity;
    private List<WeekContent> weekList;
    /**
     * Compared against "restart", "scheduledOn" and "scheduledOff". Any other value still stores
     * rows, but its switch schedules nothing beyond saving the switch key.
     */
    private String fragmentType;
    private SharedPreferences sp_setting;
    /**
     * Positions with an active restart alarm, mirrored to the "restartset" preference. The
     * constructor copies the stored set into a new HashSet because the instance that getStringSet
     * returns must not be modified.
     */
    private Set<String> mAlarm;
    /**
     * Serial port streams, set only by initSerialPort and so only for "scheduledOn". They stay
     * null if the port could not be obtained.
     */
    private OutputStream mOutputStream;
    private InputStream mInputStream;
    /**
     * Created on the thread that builds the adapter, so the delayed sends posted by reSetPowerOn
     * run on that thread's looper.
     */
    private Handler mHandler = new Handler();
    /**
     * Active positions for "scheduledOff", mirrored to "scheduledOffset". The next field does the
     * same for "scheduledOn" with "scheduledOnset".
     */
    private Set<String> powerAlarm;
    private Set<String> powerOn;
    /**
     * Pool of candidate power-on times from every active "scheduledOn" row. It is created only for
     * that type and stays null otherwise, so the power-on methods must not be reached from other
     * types.
     */
    private List<Long> openTime;
    /**
     * Shared by all rows: it holds whatever restore or a spinner listener set last. The scheduling
     * methods read hour and minute from preferences, not from these fields.
     */
    private int mHour;
    private int mMinute;
    private MyApplication mApplication;
    private SerialPort mSerialPort;

    /**
     * Loads the three position sets for every type, but opens the serial port and creates openTime
     * only for "scheduledOn". A null fragmentType would throw at the equals call.
     */
    public AutoRestartAdapter(Activity activity, List<WeekContent> weekList, String fragmentType) {
        this.activity = activity;
        sp_setting = SharedPreferencesUtil.getStarosInstance(activity);
        this.weekList = weekList;
        this.fragmentType = fragmentType;
        mAlarm=new HashSet<>(sp_setting.getStringSet("restartset", new HashSet<String>()));
        powerAlarm=new HashSet<>(sp_setting.getStringSet("scheduledOffset", new HashSet<String>()));
        powerOn=new HashSet<>(sp_setting.getStringSet("scheduledOnset", new HashSet<String>()));
        if (fragmentType.equals("scheduledOn")) {
            initSerialPort();
            openTime=new ArrayList<>();
        }
    }

    /**
     * Fetches the shared serial port from MyApplication and keeps both of its streams. Once the
     * output stream is set, a second call does nothing. Any exception is printed and swallowed,
     * which can leave one or both streams null.
     */
    public void initSerialPort() {
        mApplication = (MyApplication) activity.getApplication();
        if (mOutputStream == null) {
            try {
                mSerialPort = mApplication.getSerialPort();
                mOutputStream = mSerialPort.getOutputStream();
                mInputStream = mSerialPort.getInputStream();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public AutoRestartAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated against parent without being attached, so RecyclerView can add it
        // itself while the parent's layout params still apply.
        View view = LayoutInflater.from(activity).inflate(R.layout.auto_restart_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }

    /**
     * Looks up the row's seven day labels, seven checkboxes, switch and two spinners once per
     * created view, so binding only sets values. Both spinners use the restart ids for every
     * fragmentType.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_monday, tv_tuesday, tv_wednesday, tv_thursday, tv_friday, tv_saturday, tv_sunday;
        CheckBox ck_monday, ck_tuesday, ck_wednesday, ck_thursday, ck_friday, ck_saturday, ck_sunday;
        Switch switch_box;
        Spinner spinner_hour, spinner_minute;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_monday = (TextView) itemView.findViewById(R.id.tv_monday);
            tv_tuesday = (TextView) itemView.findViewById(R.id.tv_tuesday);
            tv_wednesday = (TextView) itemView.findViewById(R.id.tv_wednesday);
            tv_thursday = (TextView) itemView.findViewById(R.id.tv_thursday);
            tv_friday = (TextView) itemView.findViewById(R.id.tv_friday);
            tv_saturday = (TextView) itemView.findViewById(R.id.tv_saturday);
            tv_sunday = (TextView) itemView.findViewById(R.id.tv_sunday);
            ck_monday = (CheckBox) itemView.findViewById(R.id.ck_monday);
            ck_tuesday = (CheckBox) itemView.findViewById(R.id.ck_tuesday);
            ck_wednesday = (CheckBox) itemView.findViewById(R.id.ck_wednesday);
            ck_thursday = (CheckBox) itemView.findViewById(R.id.ck_thursday);
            ck_friday = (CheckBox) itemView.findViewById(R.id.ck_friday);
            ck_saturday = (CheckBox) itemView.findViewById(R.id.ck_saturday);
            ck_sunday = (CheckBox) itemView.findViewById(R.id.ck_sunday);
            switch_box = (Switch) itemView.findViewById(R.id.switch_box);
            spinner_hour = (Spinner) itemView.findViewById(R.id.spinner_restart_hour);
            spinner_minute = (Spinner) itemView.findViewById(R.id.spinner_restart_minute);
        }


    }

    /**
     * Only the day labels come from the WeekContent at this position; everything else comes from
     * preferences. restore detaches the checkbox and switch listeners, so it has to run before
     * saveSelect attaches this row's listeners. Run the other way round, those views would be left
     * with no listeners at all.
     */
    @Override
    public void onBindViewHolder(AutoRestartAdapter.ViewHolder holder, int position) {
        WeekContent weekContent = weekList.get(position);
        holder.tv_monday.setText(weekContent.getMonday());
        holder.tv_tuesday.setText(weekContent.getTuesday());
        holder.tv_wednesday.setText(weekContent.getWednesday());
        holder.tv_thursday.setText(weekContent.getThursday());
        holder.tv_friday.setText(weekContent.getFriday());
        holder.tv_saturday.setText(weekContent.getSaturday());
        holder.tv_sunday.setText(weekContent.getSunday());
        restore(position, holder);
        saveSelect(position, holder);
    }

    private void restore(int position, ViewHolder holder) {
        // Listeners left from the position this holder showed before are dropped first, so setting
        // the views writes nothing for that row. Days, hour and minute are restored for every row
        // and locked only when the switch is on.
        boolean switch_state = sp_setting.getBoolean(fragmentType + position, false);
        holder.switch_box.setOnCheckedChangeListener(null);
        holder.ck_monday.setOnCheckedChangeListener(null);
        holder.ck_tuesday.setOnCheckedChangeListener(null);
        holder.ck_wednesday.setOnCheckedChangeListener(null);
        holder.ck_thursday.setOnCheckedChangeListener(null);
        holder.ck_friday.setOnCheckedChangeListener(null);
        holder.ck_saturday.setOnCheckedChangeListener(null);
        holder.ck_sunday.setOnCheckedChangeListener(null);
        holder.switch_box.setChecked(switch_state);
        boolean mondayState = sp_setting.getBoolean(fragmentType + "_monday" + position, false);
        boolean tuesdayState = sp_setting.getBoolean(fragmentType + "_tuesday" + position, false);
        boolean wednesdayState = sp_setting.getBoolean(fragmentType + "_wednesday" + position, false);
        boolean thursdayState = sp_setting.getBoolean(fragmentType + "_thursday" + position, false);
        boolean fridayState = sp_setting.getBoolean(fragmentType + "_friday" + position, false);
        boolean saturdayState = sp_setting.getBoolean(fragmentType + "_saturday" + position, false);
        boolean sundayState = sp_setting.getBoolean(fragmentType + "_sunday" + position, false);
        holder.ck_monday.setChecked(mondayState);
        holder.ck_tuesday.setChecked(tuesdayState);
        holder.ck_wednesday.setChecked(wednesdayState);
        holder.ck_thursday.setChecked(thursdayState);
        holder.ck_friday.setChecked(fridayState);
        holder.ck_saturday.setChecked(saturdayState);
        holder.ck_sunday.setChecked(sundayState);
        mHour = sp_setting.getInt(fragmentType + "_hour" + position, 0);
        mMinute = sp_setting.getInt(fragmentType + "_minute" + position, 0);
        // The stored values are spinner indexes and are passed straight back. A row that was never
        // saved shows index 0 in both spinners.
        holder.spinner_hour.setSelection(mHour);
        holder.spinner_minute.setSelection(mMinute);
        holder.spinner_hour.setEnabled(!switch_state);
        holder.spinner_minute.setEnabled(!switch_state);
        holder.ck_monday.setClickable(!switch_state);
        holder.ck_tuesday.setClickable(!switch_state);
        holder.ck_wednesday.setClickable(!switch_state);
        holder.ck_thursday.setClickable(!switch_state);
        holder.ck_friday.setClickable(!switch_state);
        holder.ck_sunday.setClickable(!switch_state);
        holder.ck_saturday.setClickable(!switch_state);
    }

    @Override
    public int getItemCount() {
        return weekList.size();
    }

    /**
     * Attaches listeners that capture this position and holder, so every write goes to this row's
     * keys until the holder is bound again. Each write uses commit, which stores synchronously
     * before the listener returns. setAlarmTime, cancelAlarmTime and setPowerOn read the values
     * back from preferences and depend on that.
     */
    private void saveSelect(final int position, final ViewHolder holder) {
        holder.switch_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The switch key is committed before scheduling. The scheduling methods then read
                // the day and time keys that the checkbox and spinner listeners wrote earlier.
                if (isChecked) {
                    sp_setting.edit().putBoolean(fragmentType + position, true).commit();
                    if (fragmentType.equals("restart")) {
                        setAlarmTime(activity.getApplicationContext(), position);
                    } else if (fragmentType.equals("scheduledOn")) {
                        // setPowerOn adds this position to powerOn itself, so this branch does not
                        // touch the set.
                        setPowerOn(position);
                    } else if (fragmentType.equals("scheduledOff")) {
                        setAlarmTime(activity.getApplicationContext(), position);
                    }
                    // Lock editing once the schedule is active, the same as restore does.
                    holder.spinner_hour.setEnabled(false);
                    holder.spinner_minute.setEnabled(false);
                    holder.ck_monday.setClickable(false);
                    holder.ck_tuesday.setClickable(false);
                    holder.ck_wednesday.setClickable(false);
                    holder.ck_thursday.setClickable(false);
                    holder.ck_friday.setClickable(false);
                    holder.ck_sunday.setClickable(false);
                    holder.ck_saturday.setClickable(false);
                } else {
                    sp_setting.edit().putBoolean(fragmentType + position, false).commit();
                    if (fragmentType.equals("restart")) {
                        cancelAlarmTime(activity.getApplicationContext(), position);
                    } else if (fragmentType.equals("scheduledOn")) {
                        // The position leaves powerOn before cancelPowerOn runs, so the rebuild
                        // there collects times only from the rows still active.
                        powerOn.remove(position+"");
                        sp_setting.edit().putStringSet("scheduledOnset",powerOn).commit();
                        cancelPowerOn();
                    } else if (fragmentType.equals("scheduledOff")) {
                        cancelAlarmTime(activity.getApplicationContext(), position);
                    }
                    // Unlocking lets the days and time be edited again. The cancel step has
                    // already read the old day keys, so later edits do not change which alarms
                    // were cancelled.
                    holder.spinner_hour.setEnabled(true);
                    holder.spinner_minute.setEnabled(true);
                    holder.ck_monday.setClickable(true);
                    holder.ck_tuesday.setClickable(true);
                    holder.ck_wednesday.setClickable(true);
                    holder.ck_thursday.setClickable(true);
                    holder.ck_friday.setClickable(true);
                    holder.ck_sunday.setClickable(true);
                    holder.ck_saturday.setClickable(true);
                }
            }
        });
        // Each day checkbox writes its own key, for example "restart_tuesday4" for Tuesday on row
        // 4 of a restart list. While the switch is on the boxes are not clickable, which keeps the
        // stored days matching the alarms already set.
        holder.ck_monday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sp_setting.edit().putBoolean(fragmentType + "_monday" + position, true).commit();
                } else {
                    sp_setting.edit().putBoolean(fragmentType + "_monday" + position, false).commit();
                }
            }
        });
        holder.ck_tuesday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sp_setting.edit().putBoolean(fragmentType + "_tuesday" + position, true).commit();
                } else {
                    sp_setting.edit().putBoolean(fragmentType + "_tuesday" + position, false).commit();
                }
            }
        });
        holder.ck_wednesday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sp_setting.edit().putBoolean(fragmentType + "_wednesday" + position, true).commit();
                } else {
                    sp_setting.edit().putBoolean(fragmentType + "_wednesday" + position, false).commit();
                }
            }
        });
        holder.ck_thursday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sp_setting.edit().putBoolean(fragmentType + "_thursday" + position, true).commit();
                } else {
                    sp_setting.edit().putBoolean(fragmentType + "_thursday" + position, false).commit();
                }
            }
        });
        holder.ck_friday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sp_setting.edit().putBoolean(fragmentType + "_friday" + position, true).commit();
                } else {
                    sp_setting.edit().putBoolean(fragmentType + "_friday" + position, false).commit();
                }
            }
        });
        holder.ck_saturday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sp_setting.edit().putBoolean(fragmentType + "_saturday" + position, true).commit();
                } else {
                    sp_setting.edit().putBoolean(fragmentType + "_saturday" + position, false).commit();
                }
            }
        });
        holder.ck_sunday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sp_setting.edit().putBoolean(fragmentType + "_sunday" + position, true).commit();
                } else {
                    sp_setting.edit().putBoolean(fragmentType + "_sunday" + position, false).commit();
                }
            }
        });
        // Stores the selected index as this row's hour. mHour is updated too, but it is shared by
        // every row.
        holder.spinner_hour.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                mHour = pos;
                sp_setting.edit().putInt(fragmentType + "_hour" + position, mHour).commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Same as the hour spinner, for the minute key. onNothingSelected is left empty, so the
        // last stored minute stays as it was.
        holder.spinner_minute.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                mMinute = pos;
                sp_setting.edit().putInt(fragmentType + "_minute" + position, mMinute).commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Swaps the two entries in weekList and reports the move so RecyclerView animates it. Only
     * weekList changes here; no preference key is read or written.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        Collections.swap(weekList, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemDissmiss(int position) {
        // The row leaves the list and the screen first. The removed position is then used to look
        // up what that row had scheduled.
        weekList.remove(position);
        notifyItemRemoved(position);
        if (sp_setting.getBoolean(fragmentType + position, false)) {
            // For "scheduledOn" this uses the same remove-then-rebuild order as the switch's off
            // branch. Every other type, including an unknown one, goes to cancelAlarmTime.
            if (fragmentType.equals("scheduledOn")) {
                powerOn.remove(position+"");
                sp_setting.edit().putStringSet("scheduledOnset",powerOn).commit();
                cancelPowerOn();
            } else {
                cancelAlarmTime(activity.getApplicationContext(), position);
            }
        }
        // A row that was on has its schedule cancelled above. Only the switch key for this
        // position is removed. Day, hour and minute keys are left as they are.
        sp_setting.edit().remove(fragmentType + position).commit();
    }

    /**
     * Values are read back from preferences, not from the views, so they depend on the checkbox
     * and spinner listeners having committed first. The request code is position times
     * ten plus weekday, e.g. position 3 on Wednesday gives 3 * 10 + 3 = 33.
     */
    private void setAlarmTime(Context context, int position) {
        int hour = sp_setting.getInt(fragmentType + "_hour" + position, 0);
        int minute = sp_setting.getInt(fragmentType + "_minute" + position, 0);
        boolean mondayState = sp_setting.getBoolean(fragmentType + "_monday" + position, false);
        boolean tuesdayState = sp_setting.getBoolean(fragmentType + "_tuesday" + position, false);
        boolean wednesdayState = sp_setting.getBoolean(fragmentType + "_wednesday" + position, false);
        boolean thursdayState = sp_setting.getBoolean(fragmentType + "_thursday" + position, false);
        boolean fridayState = sp_setting.getBoolean(fragmentType + "_friday" + position, false);
        boolean saturdayState = sp_setting.getBoolean(fragmentType + "_saturday" + position, false);
        boolean sundayState = sp_setting.getBoolean(fragmentType + "_sunday" + position, false);
        // Week days are passed as 1 (Monday) to 7 (Sunday)
        if (mondayState) {
            // Each checked day gets its own alarm with its own request code. A row with Monday and
            // Friday checked sets two alarms, with codes position*10+1 and position*10+5, and
            // unchecked days set nothing. Because the weekday is at most 7, codes from
            // neighbouring rows never overlap.
            AlarmManagerUtil.setAlarm(context, 2, fragmentType, hour, minute, position * 10 + 1, 1);
        }
        if (tuesdayState) {
            AlarmManagerUtil.setAlarm(context, 2, fragmentType, hour, minute, position * 10 + 2, 2);
        }
        if (wednesdayState) {
            AlarmManagerUtil.setAlarm(context, 2, fragmentType, hour, minute, position * 10 + 3, 3);
        }
        if (thursdayState) {
            AlarmManagerUtil.setAlarm(context, 2, fragmentType, hour, minute, position * 10 + 4, 4);
        }
        if (fridayState) {
            AlarmManagerUtil.setAlarm(context, 2, fragmentType, hour, minute, position * 10 + 5, 5);
        }
        if (saturdayState) {
            AlarmManagerUtil.setAlarm(context, 2, fragmentType, hour, minute, position * 10 + 6, 6);
        }
        if (sundayState) {
            AlarmManagerUtil.setAlarm(context, 2, fragmentType, hour, minute, position * 10 + 7, 7);
        }
        // The sets are loaded from preferences in the constructor, so each putStringSet keeps the
        // positions stored earlier as well.
        if(fragmentType.equals("restart")) {
            // The position is recorded even when no day was checked, so a row can be listed as
            // active while having no alarm.
            mAlarm.add(position+"");
            sp_setting.edit().putStringSet("restartset",mAlarm).commit();
        } else if (fragmentType.equals("scheduledOff")) {
            powerAlarm.add(position+"");
            sp_setting.edit().putStringSet("scheduledOffset",powerAlarm).commit();
        }
    }

    /**
     * Uses the same position times ten plus weekday request codes as setAlarmTime. Only days still
     * checked in preferences are cancelled, which is why the day boxes are locked while the switch
     * is on.
     */
    private void cancelAlarmTime(Context context, int position) {
        boolean mondayState = sp_setting.getBoolean(fragmentType + "_monday" + position, false);
        boolean tuesdayState = sp_setting.getBoolean(fragmentType + "_tuesday" + position, false);
        boolean wednesdayState = sp_setting.getBoolean(fragmentType + "_wednesday" + position, false);
        boolean thursdayState = sp_setting.getBoolean(fragmentType + "_thursday" + position, false);
        boolean fridayState = sp_setting.getBoolean(fragmentType + "_friday" + position, false);
        boolean saturdayState = sp_setting.getBoolean(fragmentType + "_saturday" + position, false);
        boolean sundayState = sp_setting.getBoolean(fragmentType + "_sunday" + position, false);
        if (mondayState) {
            // Each cancel uses the same fragmentType and request code that setAlarm received for
            // that day.
            AlarmManagerUtil.cancelAlarm(context, fragmentType, position * 10 + 1);
        }
        if (tuesdayState) {
            AlarmManagerUtil.cancelAlarm(context, fragmentType, position * 10 + 2);
        }
        if (wednesdayState) {
            AlarmManagerUtil.cancelAlarm(context, fragmentType, position * 10 + 3);
        }
        if (thursdayState) {
            AlarmManagerUtil.cancelAlarm(context, fragmentType, position * 10 + 4);
        }
        if (fridayState) {
            AlarmManagerUtil.cancelAlarm(context, fragmentType, position * 10 + 5);
        }
        if (saturdayState) {
            AlarmManagerUtil.cancelAlarm(context, fragmentType, position * 10 + 6);
        }
        if (sundayState) {
            AlarmManagerUtil.cancelAlarm(context, fragmentType, position * 10 + 7);
        }
        // Removing a position that is not in the set leaves it unchanged, and the set is written
        // back either way.
        if(fragmentType.equals("restart")) {
            mAlarm.remove(position+"");
            sp_setting.edit().putStringSet("restartset", mAlarm).commit();
        } else if (fragmentType.equals("scheduledOff")) {
            powerAlarm.remove(position+"");
            sp_setting.edit().putStringSet("scheduledOffset", powerAlarm).commit();
        }
    }

    /**
     * Collects the epoch times from getTime for each checked day into openTime and sends only the
     * earliest to the device. openTime is first rebuilt from the other rows still in powerOn, so
     * no cancelled or passed time stays in the pool. Only "scheduledOn" rows may call this,
     * because openTime exists only for that type.
     */
    private void setPowerOn(int position) {
        int hour = sp_setting.getInt(fragmentType + "_hour" + position, 0);
        int minute = sp_setting.getInt(fragmentType + "_minute" + position, 0);
        boolean mondayState = sp_setting.getBoolean(fragmentType + "_monday" + position, false);
        boolean tuesdayState = sp_setting.getBoolean(fragmentType + "_tuesday" + position, false);
        boolean wednesdayState = sp_setting.getBoolean(fragmentType + "_wednesday" + position, false);
        boolean thursdayState = sp_setting.getBoolean(fragmentType + "_thursday" + position, false);
        boolean fridayState = sp_setting.getBoolean(fragmentType + "_friday" + position, false);
        boolean saturdayState = sp_setting.getBoolean(fragmentType + "_saturday" + position, false);
        boolean sundayState = sp_setting.getBoolean(fragmentType + "_sunday" + position, false);
        // Any runnables posted earlier by reSetPowerOn still read this same list when they run, so
        // clearing it here changes what they will send.
        openTime.clear();
        for (String on : powerOn) {
            // Each call here also posts a delayed send of the pool minimum. Besides the immediate
            // send below, up to one more send per already-active row follows 5000 ms later.
            reSetPowerOn(Integer.valueOf(on));
        }
        if (mondayState) {
            // Weekdays use the same 1 (Monday) to 7 (Sunday) numbering as the alarm methods.
            openTime.add(AlarmManagerUtil.getTime(hour, minute, 1));
        }
        if (tuesdayState) {
            openTime.add(AlarmManagerUtil.getTime(hour, minute, 2));
        }
        if (wednesdayState) {
            openTime.add(AlarmManagerUtil.getTime(hour, minute, 3));
        }
        if (thursdayState) {
            openTime.add(AlarmManagerUtil.getTime(hour, minute, 4));

        }
        if (fridayState) {
            openTime.add(AlarmManagerUtil.getTime(hour, minute, 5));
        }
        if (saturdayState) {
            openTime.add(AlarmManagerUtil.getTime(hour, minute, 6));
        }
        if (sundayState) {
            openTime.add(AlarmManagerUtil.getTime(hour, minute, 7));
        }
        // The position is added after this row's times are collected, so the loop above never
        // reads this row. A later setPowerOn or cancelPowerOn will include it.
        powerOn.add(position+"");
        sp_setting.edit().putStringSet("scheduledOnset",powerOn).commit();
        // If no active row has a day checked, the pool is empty and nothing is sent.
        if(openTime!=null&&!openTime.isEmpty()) {
            // Collections.min picks the smallest, and so earliest, epoch time in the pool,
            // whichever row or day it came from.
            AlarmManagerUtil.setOpenMachineTime(Collections.min(openTime), mOutputStream, mInputStream);
        }
    }

    /**
     * Writes the frame that DateUtil.longToByteArray1 builds from two zero arguments straight to
     * the serial port. The write is skipped when the output stream is null, and any exception is
     * printed. Then, if any row is still active, openTime is rebuilt from those rows, and each
     * reSetPowerOn call schedules a delayed send of the earliest pooled time. When powerOn is
     * empty, nothing is resent and openTime keeps its old contents.
     */
    private void cancelPowerOn() {
        byte[] frame;
        try {
            frame = DateUtil.longToByteArray1(0, 0L);
            if (mOutputStream != null)
                mOutputStream.write(frame);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(powerOn!=null&&!powerOn.isEmpty()) {
            // The pool is emptied once, then every position's times are added.
            openTime.clear();
            for (String position : powerOn) {
                reSetPowerOn(Integer.valueOf(position));
            }
        }
    }

    /**
     * Adds one row's times to openTime without clearing it, so callers clear the pool before a
     * round of calls. The position comes from strings written as position+"" in this class, so the
     * callers' Integer.valueOf parses plain numbers.
     */
    private void reSetPowerOn(int position) {
        int hour = sp_setting.getInt(fragmentType + "_hour" + position, 0);
        int minute = sp_setting.getInt(fragmentType + "_minute" + position, 0);
        boolean mondayState = sp_setting.getBoolean(fragmentType + "_monday" + position, false);
        boolean tuesdayState = sp_setting.getBoolean(fragmentType + "_tuesday" + position, false);
        boolean wednesdayState = sp_setting.getBoolean(fragmentType + "_wednesday" + position, false);
        boolean thursdayState = sp_setting.getBoolean(fragmentType + "_thursday" + position, false);
        boolean fridayState = sp_setting.getBoolean(fragmentType + "_friday" + position, false);
        boolean saturdayState = sp_setting.getBoolean(fragmentType + "_saturday" + position, false);
        boolean sundayState = sp_setting.getBoolean(fragmentType + "_sunday" + position, false);
        if (mondayState) {
            openTime.add(AlarmManagerUtil.getTime(hour, minute, 1));
        }
        if (tuesdayState) {
            openTime.add(AlarmManagerUtil.getTime(hour, minute, 2));
        }
        if (wednesdayState) {
            openTime.add(AlarmManagerUtil.getTime(hour, minute, 3));
        }
        if (thursdayState) {
            openTime.add(AlarmManagerUtil.getTime(hour, minute, 4));

        }
        if (fridayState) {
            openTime.add(AlarmManagerUtil.getTime(hour, minute, 5));
        }
        if (saturdayState) {
            openTime.add(AlarmManagerUtil.getTime(hour, minute, 6));
        }
        if (sundayState) {
            openTime.add(AlarmManagerUtil.getTime(hour, minute, 7));
        }
        // Each call posts its own runnable, and each one reads openTime when it runs, not when it
        // is posted. Sending happens 5000 ms after the frame from cancelPowerOn was written, so
        // the new time reaches the device after that frame; from setPowerOn it repeats its send.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The empty check guards Collections.min, which throws on an empty collection.
                if (!openTime.isEmpty()) {
                    AlarmManagerUtil.setOpenMachineTime(Collections.min(openTime), mOutputStream, mInputStream);
                }
            }
        },5000);
    }

}
