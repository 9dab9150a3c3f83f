/*
 * Shows a horizontal list of up to seven numbered on/off schedules plus one fixed restart
 * schedule. Each field is kept in PreferenceUtils under a key suffixed by the row id, and weekly
 * alarms are registered through AlarmManagerUtil. init reads the row ids from the stored set, or
 * from DataInitialization defaults, and binds rows through an anonymous adapter whose convert
 * restores each row from storage and wires its pickers, weekday toggles, switch and delete button.
 * Edits are written to storage at once. Turning a switch on reads them back, sets one alarm per
 * selected weekday and locks the row; turning it off cancels the same alarm ids and unlocks it.
 * The edit toggle gates all editing, and deletion cancels alarms, clears keys and saves the id set
 * again.
 */
package com.ralnefen.staros.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralnefen.staros.R;
import com.ralnefen.staros.adapter.BaseRecyclerAdapter;
import com.ralnefen.staros.adapter.BaseRecyclerHolder;
import com.ralnefen.staros.application.MyApplication;
import com.ralnefen.staros.utils.AlarmManagerUtil;
import com.ralnefen.staros.utils.DataInitialization;
import com.ralnefen.staros.utils.DialogUtil;
import com.ralnefen.staros.utils.PreferenceUtils;
import com.ralnefen.staros.widget.PulldownView;
import com.ralnefen.staros.widget.ToastUtil;
import com.lxj.xpopup.interfaces.OnSelectListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SchedulesActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Read by convert on every bind to choose between the editable and the read-only row layout,
     * so flipping it only takes effect on rows after notifyDataSetChanged rebinds them.
     */
    private boolean isEditMode = false;
    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_number;
    private RecyclerView schedule_view;
    private Switch sw_restart;
    private RelativeLayout relative_restart_line;
    private TextView tv_restart_hour;
    private TextView tv_restart_min;
    private TextView tv_restart_cut;
    private TextView tv_restart_week_1;
    private TextView tv_restart_week_2;
    private TextView tv_restart_week_3;
    private TextView tv_restart_week_4;
    private TextView tv_restart_week_5;
    private TextView tv_restart_week_6;
    private TextView tv_restart_week_7;
    private TextView tv_edit;
    private ImageView iv_add;
    /**
     * The restart minute view's own params object, captured once in initViews and then mutated and
     * reapplied whenever edit mode changes its left margin.
     */
    private FrameLayout.LayoutParams restart_params;
    /**
     * Created in initRows. Every later notify call goes through it, so initRows must run before
     * any click handler that refreshes the list.
     */
    private BaseRecyclerAdapter<String> scheduleAdapter;
    /**
     * Ids of rows whose alarms are currently set. setAlarmTime adds to it, cancelAlarmTime removes
     * from it, and both save the whole set under "scheduleAlarm" right after changing it.
     */
    private Set<String> scheduleAlarm = new HashSet<>();
    /**
     * Ordered row ids shown by the adapter. The adapter holds this same list, so adding or
     * removing here and then notifying is how rows appear or vanish.
     */
    private List<String> scheduleList = new ArrayList<>();
    /**
     * The same ids as scheduleList, kept as a set because that is what PreferenceUtils.putSet
     * stores under "scheduleList". Every add or remove must touch both collections to keep them in
     * step.
     */
    private Set<String> scheduleSet = new HashSet<>();

    /**
     * The layout must be set before initViews looks up views. initViews must fill scheduleList and
     * find schedule_view before initRows builds the adapter.
     */
    @Override
    public void init() {
        super.init();
        setContentView(R.layout.activity_schedules);
        initViews();
        initRows();
    }

    /**
     * Builds the row adapter and attaches it to schedule_view, then restores and wires the single
     * restart row. It relies on initViews having already found every restart view and filled
     * scheduleList.
     */
    private void initRows() {
        // convert receives the row id as data and uses it as the suffix of every preference key
        // the row reads or writes. For example, id "3" stores its on hour under
        // "scheduledOn_hour3".
        scheduleAdapter = new BaseRecyclerAdapter<String>(this, scheduleList, R.layout.schedule_item) {
            @Override
            public void convert(BaseRecyclerHolder holder, final String data, final int position, boolean isScrolling, int visiblePosition) {
                // Views are looked up on each bind because holders are reused across rows. The
                // listeners created below therefore capture this bind's data and position, not
                // those of whatever row used the holder before.
                RelativeLayout relativeLine = holder.getView(R.id.relative_line);
                RelativeLayout relativeLine2 = holder.getView(R.id.relative_line_2);
                TextView tvCut = holder.getView(R.id.tv_cut);
                TextView tvOffCut = holder.getView(R.id.tv_off_cut);
                TextView week_1 = holder.getView(R.id.tv_week_1);
                TextView week_2 = holder.getView(R.id.tv_week_2);
                TextView week_3 = holder.getView(R.id.tv_week_3);
                TextView week_4 = holder.getView(R.id.tv_week_4);
                TextView week_5 = holder.getView(R.id.tv_week_5);
                TextView week_6 = holder.getView(R.id.tv_week_6);
                TextView week_7 = holder.getView(R.id.tv_week_7);
                ImageView ivDelete = holder.getView(R.id.iv_delete);
                TextView week_off_1 = holder.getView(R.id.tv_off_week_1);
                TextView week_off_2 = holder.getView(R.id.tv_off_week_2);
                TextView week_off_3 = holder.getView(R.id.tv_off_week_3);
                TextView week_off_4 = holder.getView(R.id.tv_off_week_4);
                TextView week_off_5 = holder.getView(R.id.tv_off_week_5);
                TextView week_off_6 = holder.getView(R.id.tv_off_week_6);
                TextView week_off_7 = holder.getView(R.id.tv_off_week_7);
                TextView tv_hour = holder.getView(R.id.tv_hr);
                TextView tv_min = holder.getView(R.id.tv_min);
                TextView tv_hour_2 = holder.getView(R.id.tv_off_hr);
                TextView tv_min_2 = holder.getView(R.id.tv_off_min);
                Switch sw_schedule = holder.getView(R.id.sw_schedule);

                //解决RecyclerView item重用导致的Switch状态错乱问题
                sw_schedule.setOnCheckedChangeListener(null);

                // restore sets the switch's checked state while no listener is attached. Reversing
                // this order would let a restored state trigger setAlarmTime or cancelAlarmTime
                // for the row.
                restore(data, holder);

                // One params object taken from the on-minute view. Both minute views below get it
                // with the same left margin.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tv_min.getLayoutParams();

                // In edit mode the switch is always usable, but the time and weekday controls open
                // only while the row's switch is off. Outside edit mode everything is locked and
                // greyed.
                if (isEditMode) {
                    sw_schedule.setEnabled(true);
                    // Editing is allowed only while the switch is off. This keeps the weekday
                    // choices unchanged while alarms exist, so cancelAlarmTime later reads the
                    // same days that setAlarmTime used.
                    boolean unlocked = !sw_schedule.isChecked();
                    ivDelete.setVisibility(View.VISIBLE);
                    relativeLine.setVisibility(View.VISIBLE);
                    tvCut.setVisibility(View.GONE);
                    tv_min.setTextColor(getResources().getColor(R.color.blue));
                    tv_hour.setTextColor(getResources().getColor(R.color.blue));
                    // setLayoutParams is called again after changing the margin so the new value
                    // is applied to the view.
                    layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.schedule_margin_left);
                    tv_min.setLayoutParams(layoutParams);
                    tv_hour.setEnabled(unlocked);
                    tv_min.setEnabled(unlocked);
                    week_1.setEnabled(unlocked);
                    week_2.setEnabled(unlocked);
                    week_3.setEnabled(unlocked);
                    week_4.setEnabled(unlocked);
                    week_5.setEnabled(unlocked);
                    week_6.setEnabled(unlocked);
                    week_7.setEnabled(unlocked);
                    relativeLine2.setVisibility(View.VISIBLE);
                    tvOffCut.setVisibility(View.GONE);
                    tv_min_2.setTextColor(getResources().getColor(R.color.blue));
                    tv_hour_2.setTextColor(getResources().getColor(R.color.blue));
                    layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.schedule_margin_left);
                    tv_min_2.setLayoutParams(layoutParams);
                    tv_hour_2.setEnabled(unlocked);
                    tv_min_2.setEnabled(unlocked);
                    week_off_1.setEnabled(unlocked);
                    week_off_2.setEnabled(unlocked);
                    week_off_3.setEnabled(unlocked);
                    week_off_4.setEnabled(unlocked);
                    week_off_5.setEnabled(unlocked);
                    week_off_6.setEnabled(unlocked);
                    week_off_7.setEnabled(unlocked);
                } else {
                    // The read-only branch also disables the switch, so outside edit mode no alarm
                    // can be set or cancelled from a row.
                    sw_schedule.setEnabled(false);
                    ivDelete.setVisibility(View.INVISIBLE);
                    relativeLine.setVisibility(View.INVISIBLE);
                    tvCut.setVisibility(View.VISIBLE);
                    tv_min.setTextColor(getResources().getColor(R.color.grey_line));
                    tv_hour.setTextColor(getResources().getColor(R.color.grey_line));
                    layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.schedule_margin_original);
                    tv_min.setLayoutParams(layoutParams);
                    tv_hour.setEnabled(false);
                    tv_min.setEnabled(false);
                    week_1.setEnabled(false);
                    week_2.setEnabled(false);
                    week_3.setEnabled(false);
                    week_4.setEnabled(false);
                    week_5.setEnabled(false);
                    week_6.setEnabled(false);
                    week_7.setEnabled(false);
                    relativeLine2.setVisibility(View.INVISIBLE);
                    tvOffCut.setVisibility(View.VISIBLE);
                    tv_min_2.setTextColor(getResources().getColor(R.color.grey_line));
                    tv_hour_2.setTextColor(getResources().getColor(R.color.grey_line));
                    layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.schedule_margin_original);
                    tv_min_2.setLayoutParams(layoutParams);
                    tv_hour_2.setEnabled(false);
                    tv_min_2.setEnabled(false);
                    week_off_1.setEnabled(false);
                    week_off_2.setEnabled(false);
                    week_off_3.setEnabled(false);
                    week_off_4.setEnabled(false);
                    week_off_5.setEnabled(false);
                    week_off_6.setEnabled(false);
                    week_off_7.setEnabled(false);
                }

                // Opens a dropdown anchored to the hour view. Picking an entry shows it and stores
                // it at once, without touching any alarm; alarms read the stored value the next
                // time the switch is turned on.
                tv_hour.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PulldownView.Builder builder = new PulldownView.Builder(SchedulesActivity.this);
                        builder.atView(tv_hour);
                        builder.hasShadowBg(false);
                        builder.isCenterHorizontal(true);
                        // The entries come from DataInitialization.getHr(). The chosen text is
                        // stored as is and later parsed with Integer.valueOf by setAlarmTime, so
                        // those entries must be numeric strings.
                        builder.asAttachList(DataInitialization.getHr(), null,
                                new OnSelectListener() {
                                    @Override
                                    public void onSelect(int position, String text) {
                                        tv_hour.setText(text);
                                        PreferenceUtils.putString("scheduledOn_hour" + data, text);
                                    }
                                }).show();
                    }
                });

                // Same flow as the hour picker, using the minute list and the "scheduledOn_minute"
                // key.
                tv_min.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PulldownView.Builder builder = new PulldownView.Builder(SchedulesActivity.this);
                        builder.atView(tv_min);
                        builder.hasShadowBg(false);
                        builder.isCenterHorizontal(true);
                        builder.asAttachList(DataInitialization.getMin(), null,
                                new OnSelectListener() {
                                    @Override
                                    public void onSelect(int position, String text) {
                                        tv_min.setText(text);
                                        PreferenceUtils.putString("scheduledOn_minute" + data, text);
                                    }
                                }).show();
                    }
                });

                // Each weekday view is a toggle. Its selected state is the visual mark, and the
                // stored boolean mirrors it after every tap.
                week_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The state is flipped first and then read back, so the value written
                        // below is always the new state.
                        week_1.setSelected(!week_1.isSelected());
                        if (week_1.isSelected()) {
                            PreferenceUtils.putBoolean("scheduledOn_monday" + data, true);
                        } else {
                            PreferenceUtils.putBoolean("scheduledOn_monday" + data, false);
                        }
                    }
                });

                week_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        week_2.setSelected(!week_2.isSelected());
                        if (week_2.isSelected()) {
                            PreferenceUtils.putBoolean("scheduledOn_tuesday" + data, true);
                        } else {
                            PreferenceUtils.putBoolean("scheduledOn_tuesday" + data, false);
                        }
                    }
                });

                week_3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        week_3.setSelected(!week_3.isSelected());
                        if (week_3.isSelected()) {
                            PreferenceUtils.putBoolean("scheduledOn_wednesday" + data, true);
                        } else {
                            PreferenceUtils.putBoolean("scheduledOn_wednesday" + data, false);
                        }
                    }
                });

                week_4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        week_4.setSelected(!week_4.isSelected());
                        if (week_4.isSelected()) {
                            PreferenceUtils.putBoolean("scheduledOn_thursday" + data, true);
                        } else {
                            PreferenceUtils.putBoolean("scheduledOn_thursday" + data, false);
                        }
                    }
                });

                week_5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        week_5.setSelected(!week_5.isSelected());
                        if (week_5.isSelected()) {
                            PreferenceUtils.putBoolean("scheduledOn_friday" + data, true);
                        } else {
                            PreferenceUtils.putBoolean("scheduledOn_friday" + data, false);
                        }
                    }
                });

                week_6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        week_6.setSelected(!week_6.isSelected());
                        if (week_6.isSelected()) {
                            PreferenceUtils.putBoolean("scheduledOn_saturday" + data, true);
                        } else {
                            PreferenceUtils.putBoolean("scheduledOn_saturday" + data, false);
                        }
                    }
                });

                week_7.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        week_7.setSelected(!week_7.isSelected());
                        if (week_7.isSelected()) {
                            PreferenceUtils.putBoolean("scheduledOn_sunday" + data, true);
                        } else {
                            PreferenceUtils.putBoolean("scheduledOn_sunday" + data, false);
                        }
                    }
                });

                // Off time pickers work like the on time ones but write the "scheduledOff_" keys.
                // The off time has its own hour, minute and weekday set, independent of the on
                // time.
                tv_hour_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PulldownView.Builder builder = new PulldownView.Builder(SchedulesActivity.this);
                        builder.atView(tv_hour_2);
                        builder.hasShadowBg(false);
                        builder.isCenterHorizontal(true);
                        builder.asAttachList(DataInitialization.getHr(), null,
                                new OnSelectListener() {
                                    @Override
                                    public void onSelect(int position, String text) {
                                        tv_hour_2.setText(text);
                                        PreferenceUtils.putString("scheduledOff_hour" + data, text);
                                    }
                                }).show();
                    }
                });

                tv_min_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PulldownView.Builder builder = new PulldownView.Builder(SchedulesActivity.this);
                        builder.atView(tv_min_2);
                        builder.hasShadowBg(false);
                        builder.isCenterHorizontal(true);
                        builder.asAttachList(DataInitialization.getMin(), null,
                                new OnSelectListener() {
                                    @Override
                                    public void onSelect(int position, String text) {
                                        tv_min_2.setText(text);
                                        PreferenceUtils.putString("scheduledOff_minute" + data, text);
                                    }
                                }).show();
                    }
                });

                // Off weekday toggles are independent of the on ones. For example, a row can
                // switch on Monday and off Tuesday.
                week_off_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        week_off_1.setSelected(!week_off_1.isSelected());
                        if (week_off_1.isSelected()) {
                            PreferenceUtils.putBoolean("scheduledOff_monday" + data, true);
                        } else {
                            PreferenceUtils.putBoolean("scheduledOff_monday" + data, false);
                        }
                    }
                });

                week_off_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        week_off_2.setSelected(!week_off_2.isSelected());
                        if (week_off_2.isSelected()) {
                            PreferenceUtils.putBoolean("scheduledOff_tuesday" + data, true);
                        } else {
                            PreferenceUtils.putBoolean("scheduledOff_tuesday" + data, false);
                        }
                    }
                });

                week_off_3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        week_off_3.setSelected(!week_off_3.isSelected());
                        if (week_off_3.isSelected()) {
                            PreferenceUtils.putBoolean("scheduledOff_wednesday" + data, true);
                        } else {
                            PreferenceUtils.putBoolean("scheduledOff_wednesday" + data, false);
                        }
                    }
                });

                week_off_4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        week_off_4.setSelected(!week_off_4.isSelected());
                        if (week_off_4.isSelected()) {
                            PreferenceUtils.putBoolean("scheduledOff_thursday" + data, true);
                        } else {
                            PreferenceUtils.putBoolean("scheduledOff_thursday" + data, false);
                        }
                    }
                });

                week_off_5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        week_off_5.setSelected(!week_off_5.isSelected());
                        if (week_off_5.isSelected()) {
                            PreferenceUtils.putBoolean("scheduledOff_friday" + data, true);
                        } else {
                            PreferenceUtils.putBoolean("scheduledOff_friday" + data, false);
                        }
                    }
                });

                week_off_6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        week_off_6.setSelected(!week_off_6.isSelected());
                        if (week_off_6.isSelected()) {
                            PreferenceUtils.putBoolean("scheduledOff_saturday" + data, true);
                        } else {
                            PreferenceUtils.putBoolean("scheduledOff_saturday" + data, false);
                        }
                    }
                });

                week_off_7.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        week_off_7.setSelected(!week_off_7.isSelected());
                        if (week_off_7.isSelected()) {
                            PreferenceUtils.putBoolean("scheduledOff_sunday" + data, true);
                        } else {
                            PreferenceUtils.putBoolean("scheduledOff_sunday" + data, false);
                        }
                    }
                });

                // This listener is attached after restore, so it fires only for user taps or for
                // the setChecked(false) call below, never for the restored state.
                sw_schedule.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        if (isChecked) {
                            // The stored values are checked rather than the view text, because
                            // setAlarmTime reads storage and the "--" default marks a field never
                            // picked.
                            String hour_on = PreferenceUtils.getString("scheduledOn_hour" + data, "--");
                            String min_on = PreferenceUtils.getString("scheduledOn_minute" + data, "--");
                            String hour_off = PreferenceUtils.getString("scheduledOff_hour" + data, "--");
                            String min_off = PreferenceUtils.getString("scheduledOff_minute" + data, "--");
                            // All four time fields must be set; weekdays are not checked. With no
                            // weekday selected, no alarm is registered, but the id is still added
                            // to scheduleAlarm. The guard also keeps Integer.valueOf in
                            // setAlarmTime from seeing "--".
                            if (!hour_on.equals("--") && !min_on.equals("--") && !hour_off.equals("--") && !min_off.equals("--")) {
                                // The flag is stored before the alarms are set. restore reads it
                                // on later binds to show the switch state.
                                PreferenceUtils.putBoolean("schedule" + data, true);
                                // Integer.valueOf(data) requires row ids to be numeric strings.
                                // Ids from the add button always are, being max plus one.
                                setAlarmTime(MyApplication.getContext(), Integer.valueOf(data), "schedule");
                                // Locking every time and weekday control while alarms are active
                                // keeps storage matching the registered alarms.
                                tv_hour.setEnabled(false);
                                tv_min.setEnabled(false);
                                week_1.setEnabled(false);
                                week_2.setEnabled(false);
                                week_3.setEnabled(false);
                                week_4.setEnabled(false);
                                week_5.setEnabled(false);
                                week_6.setEnabled(false);
                                week_7.setEnabled(false);
                                tv_hour_2.setEnabled(false);
                                tv_min_2.setEnabled(false);
                                week_off_1.setEnabled(false);
                                week_off_2.setEnabled(false);
                                week_off_3.setEnabled(false);
                                week_off_4.setEnabled(false);
                                week_off_5.setEnabled(false);
                                week_off_6.setEnabled(false);
                                week_off_7.setEnabled(false);
                            } else {
                                // Unchecking here re-enters this listener with isChecked
                                // false. That stores false, runs cancelAlarmTime for this id and
                                // re-enables the controls.
                                sw_schedule.setChecked(false);
                                ToastUtil.toastBottomText(SchedulesActivity.this, "Wrong setting, please reset!");
                            }
                        } else {
                            // Turning off clears the flag and cancels the alarms before unlocking
                            // the controls, so cancelAlarmTime reads the weekday choices that were
                            // in force when the alarms were set.
                            PreferenceUtils.putBoolean("schedule" + data, false);
                            cancelAlarmTime(MyApplication.getContext(), Integer.valueOf(data), "schedule");
                            tv_hour.setEnabled(true);
                            tv_min.setEnabled(true);
                            week_1.setEnabled(true);
                            week_2.setEnabled(true);
                            week_3.setEnabled(true);
                            week_4.setEnabled(true);
                            week_5.setEnabled(true);
                            week_6.setEnabled(true);
                            week_7.setEnabled(true);
                            tv_hour_2.setEnabled(true);
                            tv_min_2.setEnabled(true);
                            week_off_1.setEnabled(true);
                            week_off_2.setEnabled(true);
                            week_off_3.setEnabled(true);
                            week_off_4.setEnabled(true);
                            week_off_5.setEnabled(true);
                            week_off_6.setEnabled(true);
                            week_off_7.setEnabled(true);
                        }
                    }
                });

                // The delete icon is visible only in edit mode and asks for confirmation before
                // anything is removed.
                ivDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // position is the adapter position at bind time. It is used only for the
                        // removal animation, while the row itself is removed by its id.
                        removeDialog(SchedulesActivity.this, data, position);
                    }
                });
            }
        };
        // Rows scroll horizontally. The application context is used for the layout manager rather
        // than the activity.
        schedule_view.setLayoutManager(new LinearLayoutManager(MyApplication.getContext(), RecyclerView.HORIZONTAL, false));
        schedule_view.setAdapter(scheduleAdapter);
        schedule_view.setItemAnimator(new DefaultItemAnimator());

        // Restored before the switch listener below is attached, so showing the stored state sets
        // and cancels no alarm.
        restoreRestart();

        // Restart picker: the same dropdown flow as the rows, but with fixed keys, since only one
        // restart schedule exists.
        tv_restart_hour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PulldownView.Builder builder = new PulldownView.Builder(SchedulesActivity.this);
                builder.atView(tv_restart_hour);
                builder.hasShadowBg(false);
                builder.isCenterHorizontal(true);
                builder.asAttachList(DataInitialization.getHr(), null,
                        new OnSelectListener() {
                            @Override
                            public void onSelect(int position, String text) {
                                tv_restart_hour.setText(text);
                                PreferenceUtils.putString("restart_hour", text);
                            }
                        }).show();
            }
        });

        tv_restart_min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PulldownView.Builder builder = new PulldownView.Builder(SchedulesActivity.this);
                builder.atView(tv_restart_min);
                builder.hasShadowBg(false);
                builder.isCenterHorizontal(true);
                builder.asAttachList(DataInitialization.getMin(), null,
                        new OnSelectListener() {
                            @Override
                            public void onSelect(int position, String text) {
                                tv_restart_min.setText(text);
                                PreferenceUtils.putString("restart_minute", text);
                            }
                        }).show();
            }
        });

        // Restart weekday toggles store under fixed "restart_" day keys and are read by both
        // setAlarmTime and cancelAlarmTime.
        tv_restart_week_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_restart_week_1.setSelected(!tv_restart_week_1.isSelected());
                if (tv_restart_week_1.isSelected()) {
                    PreferenceUtils.putBoolean("restart_monday", true);
                } else {
                    PreferenceUtils.putBoolean("restart_monday", false);
                }
            }
        });

        tv_restart_week_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_restart_week_2.setSelected(!tv_restart_week_2.isSelected());
                if (tv_restart_week_2.isSelected()) {
                    PreferenceUtils.putBoolean("restart_tuesday", true);
                } else {
                    PreferenceUtils.putBoolean("restart_tuesday", false);
                }
            }
        });

        tv_restart_week_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_restart_week_3.setSelected(!tv_restart_week_3.isSelected());
                if (tv_restart_week_3.isSelected()) {
                    PreferenceUtils.putBoolean("restart_wednesday", true);
                } else {
                    PreferenceUtils.putBoolean("restart_wednesday", false);
                }
            }
        });

        tv_restart_week_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_restart_week_4.setSelected(!tv_restart_week_4.isSelected());
                if (tv_restart_week_4.isSelected()) {
                    PreferenceUtils.putBoolean("restart_thursday", true);
                } else {
                    PreferenceUtils.putBoolean("restart_thursday", false);
                }
            }
        });

        tv_restart_week_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_restart_week_5.setSelected(!tv_restart_week_5.isSelected());
                if (tv_restart_week_5.isSelected()) {
                    PreferenceUtils.putBoolean("restart_friday", true);
                } else {
                    PreferenceUtils.putBoolean("restart_friday", false);
                }
            }
        });

        tv_restart_week_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_restart_week_6.setSelected(!tv_restart_week_6.isSelected());
                if (tv_restart_week_6.isSelected()) {
                    PreferenceUtils.putBoolean("restart_saturday", true);
                } else {
                    PreferenceUtils.putBoolean("restart_saturday", false);
                }
            }
        });

        tv_restart_week_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_restart_week_7.setSelected(!tv_restart_week_7.isSelected());
                if (tv_restart_week_7.isSelected()) {
                    PreferenceUtils.putBoolean("restart_sunday", true);
                } else {
                    PreferenceUtils.putBoolean("restart_sunday", false);
                }
            }
        });

        // Mirrors the row switch. Turning it on needs a stored hour and minute, sets alarms with
        // id 1 and locks the controls; turning it off cancels and unlocks.
        sw_restart.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    String hour = PreferenceUtils.getString("restart_hour", "--");
                    String minute = PreferenceUtils.getString("restart_minute", "--");
                    // Weekdays are not required. With no day selected, the flag is still stored
                    // but no alarm is registered.
                    if (!hour.equals("--") && !minute.equals("--")) {
                        PreferenceUtils.putBoolean("restart", true);
                        // The restart schedule always uses timeId 1, which setAlarmTime multiplies
                        // into ids 1000 through 7000.
                        setAlarmTime(MyApplication.getContext(), 1, "restart");
                        tv_restart_hour.setEnabled(false);
                        tv_restart_min.setEnabled(false);
                        tv_restart_week_1.setEnabled(false);
                        tv_restart_week_2.setEnabled(false);
                        tv_restart_week_3.setEnabled(false);
                        tv_restart_week_4.setEnabled(false);
                        tv_restart_week_5.setEnabled(false);
                        tv_restart_week_6.setEnabled(false);
                        tv_restart_week_7.setEnabled(false);
                    } else {
                        // Unchecking re-enters this listener with isChecked false. That stores
                        // false, runs cancelAlarmTime for the restart row and re-enables its
                        // controls.
                        sw_restart.setChecked(false);
                        ToastUtil.toastBottomText(SchedulesActivity.this, "Wrong setting, please reset!");
                    }
                } else {
                    PreferenceUtils.putBoolean("restart", false);
                    // Cancels using the weekday choices as stored now. They cannot have changed
                    // since the alarms were set, because the controls stayed locked while the
                    // switch was on.
                    cancelAlarmTime(MyApplication.getContext(), 1, "restart");
                    tv_restart_hour.setEnabled(true);
                    tv_restart_min.setEnabled(true);
                    tv_restart_week_1.setEnabled(true);
                    tv_restart_week_2.setEnabled(true);
                    tv_restart_week_3.setEnabled(true);
                    tv_restart_week_4.setEnabled(true);
                    tv_restart_week_5.setEnabled(true);
                    tv_restart_week_6.setEnabled(true);
                    tv_restart_week_7.setEnabled(true);
                }
            }
        });
    }

    /**
     * Deletes every key a row owns: the flag, the four time fields and the fourteen weekday
     * booleans. It must run after cancelAlarmTime, which needs the weekday booleans to know which
     * alarm ids exist.
     */
    private void removeScheduleData(String data) {
        PreferenceUtils.removeData("schedule" + data);
        PreferenceUtils.removeData("scheduledOn_hour" + data);
        PreferenceUtils.removeData("scheduledOn_minute" + data);
        PreferenceUtils.removeData("scheduledOff_hour" + data);
        PreferenceUtils.removeData("scheduledOff_minute" + data);
        PreferenceUtils.removeData("scheduledOn_monday" + data);
        PreferenceUtils.removeData("scheduledOff_monday" + data);
        PreferenceUtils.removeData("scheduledOn_tuesday" + data);
        PreferenceUtils.removeData("scheduledOff_tuesday" + data);
        PreferenceUtils.removeData("scheduledOn_wednesday" + data);
        PreferenceUtils.removeData("scheduledOff_wednesday" + data);
        PreferenceUtils.removeData("scheduledOn_thursday" + data);
        PreferenceUtils.removeData("scheduledOff_thursday" + data);
        PreferenceUtils.removeData("scheduledOn_friday" + data);
        PreferenceUtils.removeData("scheduledOff_friday" + data);
        PreferenceUtils.removeData("scheduledOn_saturday" + data);
        PreferenceUtils.removeData("scheduledOff_saturday" + data);
        PreferenceUtils.removeData("scheduledOn_sunday" + data);
        PreferenceUtils.removeData("scheduledOff_sunday" + data);
    }

    /**
     * Fills a bound row from storage. Missing keys show "--" for times, leave weekdays unselected
     * and leave the switch off, so a freshly added id shows as an empty row.
     */
    private void restore(String data, BaseRecyclerHolder holder) {
        // Read first so the switch state can be applied before the caller attaches its listener.
        boolean schedule = PreferenceUtils.getBoolean("schedule" + data, false);
        String hour_on = PreferenceUtils.getString("scheduledOn_hour" + data, "--");
        String min_on = PreferenceUtils.getString("scheduledOn_minute" + data, "--");
        String hour_off = PreferenceUtils.getString("scheduledOff_hour" + data, "--");
        String min_off = PreferenceUtils.getString("scheduledOff_minute" + data, "--");

        TextView tvHour = holder.getView(R.id.tv_hr);
        TextView tvMinute = holder.getView(R.id.tv_min);
        TextView tvHour2 = holder.getView(R.id.tv_off_hr);
        TextView tvMinute2 = holder.getView(R.id.tv_off_min);
        TextView tvWeek1 = holder.getView(R.id.tv_week_1);
        TextView tvWeek2 = holder.getView(R.id.tv_week_2);
        TextView tvWeek3 = holder.getView(R.id.tv_week_3);
        TextView tvWeek4 = holder.getView(R.id.tv_week_4);
        TextView tvWeek5 = holder.getView(R.id.tv_week_5);
        TextView tvWeek6 = holder.getView(R.id.tv_week_6);
        TextView tvWeek7 = holder.getView(R.id.tv_week_7);
        TextView tvOffWeek1 = holder.getView(R.id.tv_off_week_1);
        TextView tvOffWeek2 = holder.getView(R.id.tv_off_week_2);
        TextView tvOffWeek3 = holder.getView(R.id.tv_off_week_3);
        TextView tvOffWeek4 = holder.getView(R.id.tv_off_week_4);
        TextView tvOffWeek5 = holder.getView(R.id.tv_off_week_5);
        TextView tvOffWeek6 = holder.getView(R.id.tv_off_week_6);
        TextView tvOffWeek7 = holder.getView(R.id.tv_off_week_7);
        Switch sw = holder.getView(R.id.sw_schedule);

        // Called while the row switch has no listener, so this only sets the visual state.
        sw.setChecked(schedule);
        tvHour.setText(hour_on);
        tvMinute.setText(min_on);
        // Each weekday view's selected state comes straight from its stored boolean, so a reused
        // holder never keeps a previous row's marks.
        tvWeek1.setSelected(PreferenceUtils.getBoolean("scheduledOn_monday" + data, false));
        tvWeek2.setSelected(PreferenceUtils.getBoolean("scheduledOn_tuesday" + data, false));
        tvWeek3.setSelected(PreferenceUtils.getBoolean("scheduledOn_wednesday" + data, false));
        tvWeek4.setSelected(PreferenceUtils.getBoolean("scheduledOn_thursday" + data, false));
        tvWeek5.setSelected(PreferenceUtils.getBoolean("scheduledOn_friday" + data, false));
        tvWeek6.setSelected(PreferenceUtils.getBoolean("scheduledOn_saturday" + data, false));
        tvWeek7.setSelected(PreferenceUtils.getBoolean("scheduledOn_sunday" + data, false));
        tvHour2.setText(hour_off);
        tvMinute2.setText(min_off);
        tvOffWeek1.setSelected(PreferenceUtils.getBoolean("scheduledOff_monday" + data, false));
        tvOffWeek2.setSelected(PreferenceUtils.getBoolean("scheduledOff_tuesday" + data, false));
        tvOffWeek3.setSelected(PreferenceUtils.getBoolean("scheduledOff_wednesday" + data, false));
        tvOffWeek4.setSelected(PreferenceUtils.getBoolean("scheduledOff_thursday" + data, false));
        tvOffWeek5.setSelected(PreferenceUtils.getBoolean("scheduledOff_friday" + data, false));
        tvOffWeek6.setSelected(PreferenceUtils.getBoolean("scheduledOff_saturday" + data, false));
        tvOffWeek7.setSelected(PreferenceUtils.getBoolean("scheduledOff_sunday" + data, false));
    }

    /**
     * Restores the restart row. It runs from initRows before sw_restart gets its listener, so
     * setChecked here fires nothing.
     */
    private void restoreRestart() {
        boolean restart = PreferenceUtils.getBoolean("restart", false);
        String hour = PreferenceUtils.getString("restart_hour", "--");
        String minute = PreferenceUtils.getString("restart_minute", "--");
        sw_restart.setChecked(restart);
        tv_restart_hour.setText(hour);
        tv_restart_min.setText(minute);
        tv_restart_week_1.setSelected(PreferenceUtils.getBoolean("restart_monday", false));
        tv_restart_week_2.setSelected(PreferenceUtils.getBoolean("restart_tuesday", false));
        tv_restart_week_3.setSelected(PreferenceUtils.getBoolean("restart_wednesday", false));
        tv_restart_week_4.setSelected(PreferenceUtils.getBoolean("restart_thursday", false));
        tv_restart_week_5.setSelected(PreferenceUtils.getBoolean("restart_friday", false));
        tv_restart_week_6.setSelected(PreferenceUtils.getBoolean("restart_saturday", false));
        tv_restart_week_7.setSelected(PreferenceUtils.getBoolean("restart_sunday", false));
    }

    /**
     * Registers one alarm per selected weekday from values already in storage, so callers must
     * store hour, minute and days first. The timeId maps to distinct alarm ids per day and per
     * kind, which cancelAlarmTime recomputes the same way.
     */
    private void setAlarmTime(Context context, int timeId, String type) {
        // Only "schedule" and "restart" are handled; any other type does nothing.
        if (type.equals("schedule")) {
            // The callers have already checked that these four are not "--". Integer.valueOf below
            // would throw on that default.
            String hour_on = PreferenceUtils.getString("scheduledOn_hour" + timeId, "--");
            String min_on = PreferenceUtils.getString("scheduledOn_minute" + timeId, "--");
            String hour_off = PreferenceUtils.getString("scheduledOff_hour" + timeId, "--");
            String min_off = PreferenceUtils.getString("scheduledOff_minute" + timeId, "--");
            boolean week_1_on = PreferenceUtils.getBoolean("scheduledOn_monday" + timeId, false);
            boolean week_2_on = PreferenceUtils.getBoolean("scheduledOn_tuesday" + timeId, false);
            boolean week_3_on = PreferenceUtils.getBoolean("scheduledOn_wednesday" + timeId, false);
            boolean week_4_on = PreferenceUtils.getBoolean("scheduledOn_thursday" + timeId, false);
            boolean week_5_on = PreferenceUtils.getBoolean("scheduledOn_friday" + timeId, false);
            boolean week_6_on = PreferenceUtils.getBoolean("scheduledOn_saturday" + timeId, false);
            boolean week_7_on = PreferenceUtils.getBoolean("scheduledOn_sunday" + timeId, false);
            boolean week_1_off = PreferenceUtils.getBoolean("scheduledOff_monday" + timeId, false);
            boolean week_2_off = PreferenceUtils.getBoolean("scheduledOff_tuesday" + timeId, false);
            boolean week_3_off = PreferenceUtils.getBoolean("scheduledOff_wednesday" + timeId, false);
            boolean week_4_off = PreferenceUtils.getBoolean("scheduledOff_thursday" + timeId, false);
            boolean week_5_off = PreferenceUtils.getBoolean("scheduledOff_friday" + timeId, false);
            boolean week_6_off = PreferenceUtils.getBoolean("scheduledOff_saturday" + timeId, false);
            boolean week_7_off = PreferenceUtils.getBoolean("scheduledOff_sunday" + timeId, false);

            // On alarm id is 10 * timeId + day. For example, row 3 gives 31 for Monday through 37
            // for Sunday. The last argument is the same 1 to 7 index as the weekday key read
            // above.
            if (week_1_on) {
                AlarmManagerUtil.setAlarm(context, 2, "scheduledOn", Integer.valueOf(hour_on), Integer.valueOf(min_on), 10 * timeId + 1, 1);
            }
            if (week_2_on) {
                AlarmManagerUtil.setAlarm(context, 2, "scheduledOn", Integer.valueOf(hour_on), Integer.valueOf(min_on), 10 * timeId + 2, 2);
            }
            if (week_3_on) {
                AlarmManagerUtil.setAlarm(context, 2, "scheduledOn", Integer.valueOf(hour_on), Integer.valueOf(min_on), 10 * timeId + 3, 3);
            }
            if (week_4_on) {
                AlarmManagerUtil.setAlarm(context, 2, "scheduledOn", Integer.valueOf(hour_on), Integer.valueOf(min_on), 10 * timeId + 4, 4);
            }
            if (week_5_on) {
                AlarmManagerUtil.setAlarm(context, 2, "scheduledOn", Integer.valueOf(hour_on), Integer.valueOf(min_on), 10 * timeId + 5, 5);
            }
            if (week_6_on) {
                AlarmManagerUtil.setAlarm(context, 2, "scheduledOn", Integer.valueOf(hour_on), Integer.valueOf(min_on), 10 * timeId + 6, 6);
            }
            if (week_7_on) {
                AlarmManagerUtil.setAlarm(context, 2, "scheduledOn", Integer.valueOf(hour_on), Integer.valueOf(min_on), 10 * timeId + 7, 7);
            }
            // Off alarm id is 100 * timeId + day. For example, row 3 gives 301 for Monday through
            // 307 for Sunday, apart from its on ids 31 to 37.
            if (week_1_off) {
                AlarmManagerUtil.setAlarm(context, 2, "scheduledOff", Integer.valueOf(hour_off), Integer.valueOf(min_off), 100 * timeId + 1, 1);
            }
            if (week_2_off) {
                AlarmManagerUtil.setAlarm(context, 2, "scheduledOff", Integer.valueOf(hour_off), Integer.valueOf(min_off), 100 * timeId + 2, 2);
            }
            if (week_3_off) {
                AlarmManagerUtil.setAlarm(context, 2, "scheduledOff", Integer.valueOf(hour_off), Integer.valueOf(min_off), 100 * timeId + 3, 3);
            }
            if (week_4_off) {
                AlarmManagerUtil.setAlarm(context, 2, "scheduledOff", Integer.valueOf(hour_off), Integer.valueOf(min_off), 100 * timeId + 4, 4);
            }
            if (week_5_off) {
                AlarmManagerUtil.setAlarm(context, 2, "scheduledOff", Integer.valueOf(hour_off), Integer.valueOf(min_off), 100 * timeId + 5, 5);
            }
            if (week_6_off) {
                AlarmManagerUtil.setAlarm(context, 2, "scheduledOff", Integer.valueOf(hour_off), Integer.valueOf(min_off), 100 * timeId + 6, 6);
            }
            if (week_7_off) {
                AlarmManagerUtil.setAlarm(context, 2, "scheduledOff", Integer.valueOf(hour_off), Integer.valueOf(min_off), 100 * timeId + 7, 7);
            }
            // The row is recorded as armed once its alarms are set, and the whole set is saved
            // right away so storage matches memory.
            scheduleAlarm.add("" + timeId);
            PreferenceUtils.putSet("scheduleAlarm", scheduleAlarm);
        } else if (type.equals("restart")) {
            String hour = PreferenceUtils.getString("restart_hour", "--");
            String minute = PreferenceUtils.getString("restart_minute", "--");
            boolean restartDay_1 = PreferenceUtils.getBoolean("restart_monday", false);
            boolean restartDay_2 = PreferenceUtils.getBoolean("restart_tuesday", false);
            boolean restartDay_3 = PreferenceUtils.getBoolean("restart_wednesday", false);
            boolean restartDay_4 = PreferenceUtils.getBoolean("restart_thursday", false);
            boolean restartDay_5 = PreferenceUtils.getBoolean("restart_friday", false);
            boolean restartDay_6 = PreferenceUtils.getBoolean("restart_saturday", false);
            boolean restartDay_7 = PreferenceUtils.getBoolean("restart_sunday", false);
            // Restart id is timeId times day times 1000. With timeId 1, Monday is 1000 and Sunday
            // is 7000.
            if (restartDay_1) {
                AlarmManagerUtil.setAlarm(context, 2, "restart", Integer.valueOf(hour), Integer.valueOf(minute), timeId * 1000, 1);
            }
            if (restartDay_2) {
                AlarmManagerUtil.setAlarm(context, 2, "restart", Integer.valueOf(hour), Integer.valueOf(minute), timeId * 2000, 2);
            }
            if (restartDay_3) {
                AlarmManagerUtil.setAlarm(context, 2, "restart", Integer.valueOf(hour), Integer.valueOf(minute), timeId * 3000, 3);
            }
            if (restartDay_4) {
                AlarmManagerUtil.setAlarm(context, 2, "restart", Integer.valueOf(hour), Integer.valueOf(minute), timeId * 4000, 4);
            }
            if (restartDay_5) {
                AlarmManagerUtil.setAlarm(context, 2, "restart", Integer.valueOf(hour), Integer.valueOf(minute), timeId * 5000, 5);
            }
            if (restartDay_6) {
                AlarmManagerUtil.setAlarm(context, 2, "restart", Integer.valueOf(hour), Integer.valueOf(minute), timeId * 6000, 6);
            }
            if (restartDay_7) {
                AlarmManagerUtil.setAlarm(context, 2, "restart", Integer.valueOf(hour), Integer.valueOf(minute), timeId * 7000, 7);
            }
        }
    }

    /**
     * Cancels the alarms setAlarmTime registered, recomputing the same ids from the same timeId.
     * Only days currently stored as selected are cancelled, so the stored days must still match
     * those used when the alarms were set.
     */
    private void cancelAlarmTime(Context context, int timeId, String type) {
        if (type.equals("schedule")) {
            boolean week_1_on = PreferenceUtils.getBoolean("scheduledOn_monday" + timeId, false);
            boolean week_2_on = PreferenceUtils.getBoolean("scheduledOn_tuesday" + timeId, false);
            boolean week_3_on = PreferenceUtils.getBoolean("scheduledOn_wednesday" + timeId, false);
            boolean week_4_on = PreferenceUtils.getBoolean("scheduledOn_thursday" + timeId, false);
            boolean week_5_on = PreferenceUtils.getBoolean("scheduledOn_friday" + timeId, false);
            boolean week_6_on = PreferenceUtils.getBoolean("scheduledOn_saturday" + timeId, false);
            boolean week_7_on = PreferenceUtils.getBoolean("scheduledOn_sunday" + timeId, false);
            boolean week_1_off = PreferenceUtils.getBoolean("scheduledOff_monday" + timeId, false);
            boolean week_2_off = PreferenceUtils.getBoolean("scheduledOff_tuesday" + timeId, false);
            boolean week_3_off = PreferenceUtils.getBoolean("scheduledOff_wednesday" + timeId, false);
            boolean week_4_off = PreferenceUtils.getBoolean("scheduledOff_thursday" + timeId, false);
            boolean week_5_off = PreferenceUtils.getBoolean("scheduledOff_friday" + timeId, false);
            boolean week_6_off = PreferenceUtils.getBoolean("scheduledOff_saturday" + timeId, false);
            boolean week_7_off = PreferenceUtils.getBoolean("scheduledOff_sunday" + timeId, false);
            // Same id formula as setAlarmTime: row 3 Monday cancels "scheduledOn" id 31. The tag
            // string passed must also match the one used when setting.
            if (week_1_on) {
                AlarmManagerUtil.cancelAlarm(context, "scheduledOn", 10 * timeId + 1);
            }
            if (week_2_on) {
                AlarmManagerUtil.cancelAlarm(context, "scheduledOn", 10 * timeId + 2);
            }
            if (week_3_on) {
                AlarmManagerUtil.cancelAlarm(context, "scheduledOn", 10 * timeId + 3);
            }
            if (week_4_on) {
                AlarmManagerUtil.cancelAlarm(context, "scheduledOn", 10 * timeId + 4);
            }
            if (week_5_on) {
                AlarmManagerUtil.cancelAlarm(context, "scheduledOn", 10 * timeId + 5);
            }
            if (week_6_on) {
                AlarmManagerUtil.cancelAlarm(context, "scheduledOn", 10 * timeId + 6);
            }
            if (week_7_on) {
                AlarmManagerUtil.cancelAlarm(context, "scheduledOn", 10 * timeId + 7);
            }
            // Off ids follow 100 * timeId + day. For example, row 3 Sunday cancels 307.
            if (week_1_off) {
                AlarmManagerUtil.cancelAlarm(context, "scheduledOff", 100 * timeId + 1);
            }
            if (week_2_off) {
                AlarmManagerUtil.cancelAlarm(context, "scheduledOff", 100 * timeId + 2);
            }
            if (week_3_off) {
                AlarmManagerUtil.cancelAlarm(context, "scheduledOff", 100 * timeId + 3);
            }
            if (week_4_off) {
                AlarmManagerUtil.cancelAlarm(context, "scheduledOff", 100 * timeId + 4);
            }
            if (week_5_off) {
                AlarmManagerUtil.cancelAlarm(context, "scheduledOff", 100 * timeId + 5);
            }
            if (week_6_off) {
                AlarmManagerUtil.cancelAlarm(context, "scheduledOff", 100 * timeId + 6);
            }
            if (week_7_off) {
                AlarmManagerUtil.cancelAlarm(context, "scheduledOff", 100 * timeId + 7);
            }
            // The row is dropped from the armed set and the set is saved again, even when no
            // weekday was selected and nothing was cancelled.
            scheduleAlarm.remove("" + timeId);
            PreferenceUtils.putSet("scheduleAlarm", scheduleAlarm);
        } else if (type.equals("restart")) {
            // Restart ids are recomputed as timeId times day times 1000, matching setAlarmTime.
            boolean restartDay_1 = PreferenceUtils.getBoolean("restart_monday", false);
            boolean restartDay_2 = PreferenceUtils.getBoolean("restart_tuesday", false);
            boolean restartDay_3 = PreferenceUtils.getBoolean("restart_wednesday", false);
            boolean restartDay_4 = PreferenceUtils.getBoolean("restart_thursday", false);
            boolean restartDay_5 = PreferenceUtils.getBoolean("restart_friday", false);
            boolean restartDay_6 = PreferenceUtils.getBoolean("restart_saturday", false);
            boolean restartDay_7 = PreferenceUtils.getBoolean("restart_sunday", false);
            if (restartDay_1) {
                AlarmManagerUtil.cancelAlarm(context, "restart", timeId * 1000);
            }
            if (restartDay_2) {
                AlarmManagerUtil.cancelAlarm(context, "restart", timeId * 2000);
            }
            if (restartDay_3) {
                AlarmManagerUtil.cancelAlarm(context, "restart", timeId * 3000);
            }
            if (restartDay_4) {
                AlarmManagerUtil.cancelAlarm(context, "restart", timeId * 4000);
            }
            if (restartDay_5) {
                AlarmManagerUtil.cancelAlarm(context, "restart", timeId * 5000);
            }
            if (restartDay_6) {
                AlarmManagerUtil.cancelAlarm(context, "restart", timeId * 6000);
            }
            if (restartDay_7) {
                AlarmManagerUtil.cancelAlarm(context, "restart", timeId * 7000);
            }
        }
    }

    /**
     * Loads row ids and armed ids from storage, finds every view and hooks the three header
     * buttons to this activity's onClick. It must run before initRows, which uses scheduleList and
     * the restart views found here.
     */
    private void initViews() {
        // init() runs on every start with a new layout, which shows edit mode off, so the rows
        // are read again from storage, not added twice, and edit mode starts off.
        scheduleList.clear();
        isEditMode = false;
        // getSet is called again after the null check. Any stored armed ids are merged into the
        // in-memory set.
        if (PreferenceUtils.getSet("scheduleAlarm") != null) {
            scheduleAlarm.addAll(PreferenceUtils.getSet("scheduleAlarm"));
        }
        // A missing or empty stored list falls back to the defaults, so the screen never starts
        // with zero rows.
        if (PreferenceUtils.getSet("scheduleList") != null && PreferenceUtils.getSet("scheduleList").size() > 0) {
            scheduleSet.addAll(PreferenceUtils.getSet("scheduleList"));
            // The stored set has no order, so the list is sorted after each add. This is string
            // order, which equals numeric order for one-digit ids: {"3","1","2"} becomes
            // ["1","2","3"].
            for (String s : scheduleSet) {
                scheduleList.add(s);
                Collections.sort(scheduleList);
            }
        } else {
            // First run, or after every row was deleted: the default ids from
            // DataInitialization.getSchedule fill both collections. They are not saved until the
            // next add or delete.
            scheduleList.addAll(DataInitialization.getSchedule());
            scheduleSet.addAll(scheduleList);
        }

        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_top_title);
        schedule_view = findViewById(R.id.schedule_view);
        iv_add = findViewById(R.id.iv_add);
        tv_number = findViewById(R.id.tv_number);
        // The count label shows current rows out of the cap of 7 that the add button enforces, for
        // example "(3/7)".
        tv_number.setText("(" + scheduleList.size() + "/7)");
        tv_edit = findViewById(R.id.tv_edit);
        sw_restart = findViewById(R.id.sw_restart_schedule);
        tv_restart_hour = findViewById(R.id.tv_restart_hr);
        tv_restart_min = findViewById(R.id.tv_restart_min);
        tv_restart_cut = findViewById(R.id.tv_restart_cut);
        tv_restart_week_1 = findViewById(R.id.tv_restart_week_1);
        tv_restart_week_2 = findViewById(R.id.tv_restart_week_2);
        tv_restart_week_3 = findViewById(R.id.tv_restart_week_3);
        tv_restart_week_4 = findViewById(R.id.tv_restart_week_4);
        tv_restart_week_5 = findViewById(R.id.tv_restart_week_5);
        tv_restart_week_6 = findViewById(R.id.tv_restart_week_6);
        tv_restart_week_7 = findViewById(R.id.tv_restart_week_7);
        relative_restart_line = findViewById(R.id.relative_restart_line);
        // Kept so onClick can change this view's left margin without fetching the params again.
        restart_params = (FrameLayout.LayoutParams) tv_restart_min.getLayoutParams();
        // The title comes from the launching intent's "setting_title" extra.
        tv_title.setText(getIntent().getStringExtra("setting_title"));

        // All three header buttons share this activity's onClick, which switches on the view id.
        iv_back.setOnClickListener(this);
        tv_edit.setOnClickListener(this);
        iv_add.setOnClickListener(this);
    }

    /**
     * Handles back, the edit toggle and add. Edit and add change state that convert reads, so both
     * end by notifying the adapter.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_edit:
                // Entering edit mode turns on the restart switch and underline, and unlocks the
                // restart fields only if its switch is off, the same rule each row applies in
                // convert.
                if (!isEditMode) {
                    tv_edit.setText(R.string.schedule_done);
                    isEditMode = true;
                    sw_restart.setEnabled(true);
                    relative_restart_line.setVisibility(View.VISIBLE);
                    tv_restart_cut.setVisibility(View.GONE);
                    tv_restart_min.setTextColor(getResources().getColor(R.color.blue));
                    tv_restart_hour.setTextColor(getResources().getColor(R.color.blue));
                    // The margin is changed on the stored params object and set again so the view
                    // picks up the new value.
                    restart_params.leftMargin = getResources().getDimensionPixelSize(R.dimen.schedule_restart_margin_left);
                    tv_restart_min.setLayoutParams(restart_params);
                    if (!sw_restart.isChecked()) {
                        tv_restart_hour.setEnabled(true);
                        tv_restart_min.setEnabled(true);
                        tv_restart_week_1.setEnabled(true);
                        tv_restart_week_2.setEnabled(true);
                        tv_restart_week_3.setEnabled(true);
                        tv_restart_week_4.setEnabled(true);
                        tv_restart_week_5.setEnabled(true);
                        tv_restart_week_6.setEnabled(true);
                        tv_restart_week_7.setEnabled(true);
                    }
                } else {
                    // Leaving edit mode locks every restart control regardless of its switch and
                    // then calls DialogUtil.reminderDialog.
                    tv_edit.setText(R.string.schedule_edit);
                    isEditMode = false;
                    sw_restart.setEnabled(false);
                    relative_restart_line.setVisibility(View.GONE);
                    tv_restart_cut.setVisibility(View.VISIBLE);
                    tv_restart_min.setTextColor(getResources().getColor(R.color.grey_line));
                    tv_restart_hour.setTextColor(getResources().getColor(R.color.grey_line));
                    restart_params.leftMargin = getResources().getDimensionPixelSize(R.dimen.schedule_restart_margin_original);
                    tv_restart_min.setLayoutParams(restart_params);
                    tv_restart_hour.setEnabled(false);
                    tv_restart_min.setEnabled(false);
                    tv_restart_week_1.setEnabled(false);
                    tv_restart_week_2.setEnabled(false);
                    tv_restart_week_3.setEnabled(false);
                    tv_restart_week_4.setEnabled(false);
                    tv_restart_week_5.setEnabled(false);
                    tv_restart_week_6.setEnabled(false);
                    tv_restart_week_7.setEnabled(false);
                    DialogUtil.reminderDialog(this);
                }
                // A full rebind is needed because each row's editable or locked look is decided
                // only inside convert from isEditMode.
                scheduleAdapter.notifyDataSetChanged();
                break;
            case R.id.iv_add:
                // Add works only in edit mode. Outside it, the tap does nothing.
                if (isEditMode) {
                    // The cap is 7 rows, matching the "/7" in the count label. At 7 a toast is
                    // shown instead.
                    if (scheduleList.size() < 7) {
                        if (scheduleList.size() > 0) {
                            // ids are compared as numbers, not as strings, so "10" counts above "9"
                            int number = 0;
                            for (String s : scheduleList) {
                                // For example, rows "1", "2" and "5" give max 5, so the new id is
                                // "6". Ids freed by deletion below the max are not reused.
                                number = Math.max(number, Integer.valueOf(s));
                            }
                            number += 1;
                            // The new id goes at the end of the list, not in sorted place. The
                            // next start sorts it in with the rest.
                            scheduleList.add(String.valueOf(number));
                            scheduleSet.add("" + number);
                        } else {
                            // After every row has been deleted, adding restores the default ids
                            // from DataInitialization rather than one new id.
                            scheduleList.addAll(DataInitialization.getSchedule());
                            scheduleSet.addAll(scheduleList);
                        }
                        scheduleAdapter.notifyDataSetChanged();
                        tv_number.setText("(" + scheduleList.size() + "/7)");
                        // Only the id set is saved. A new row has no keys yet, so restore shows it
                        // empty with its switch off.
                        PreferenceUtils.putSet("scheduleList", scheduleSet);
                    } else {
                        ToastUtil.toastBottomText(this, "Only add up to 7 groups");
                    }
                }
                break;
        }
    }

    /**
     * Shows a non-cancellable confirmation built from a custom layout. Confirming removes the row
     * from both collections, cancels its alarms, deletes its keys and saves the id set.
     */
    private void removeDialog(Context context, String data, int position) {
        // Inflated with no parent because the dialog window becomes the parent once setView is
        // applied.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_remove_schedule, null);
        Button button_yes = view.findViewById(R.id.bt_remove_yes);
        Button button_no = view.findViewById(R.id.bt_remove_no);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        // Back and outside taps do not close the dialog; only the two buttons do.
        builder.setCancelable(false);

        final AlertDialog dialog = builder.create();
        button_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // data is a String, so this is List.remove(Object) and removes the row by its id,
                // not by index.
                scheduleList.remove(data);
                scheduleSet.remove(data);
                // Must come before removeScheduleData, because cancelAlarmTime reads the row's
                // weekday keys to know which alarm ids to cancel. It also drops the id from
                // scheduleAlarm.
                cancelAlarmTime(MyApplication.getContext(), Integer.valueOf(data), "schedule");
                removeScheduleData(data);
                // Animates only the removed row. The delayed message below rebinds the rest, whose
                // captured positions and the count label are now stale.
                scheduleAdapter.notifyItemRemoved(position);
                PreferenceUtils.putSet("scheduleList", scheduleSet);
                // Scheduled one second later, so the full rebind does not replace the removal
                // animation at once.
                handler.sendEmptyMessageDelayed(0, 1000);
                dialog.dismiss();
            }
        });

        button_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // A transparent window background leaves only the inflated layout visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }

    /**
     * Created on the thread that builds the activity, so handleMessage runs there and may touch
     * views. Message 0 is the delayed refresh sent after a deletion.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Refreshes the count and rebinds every row, so each delete listener captures its
            // row's current position again.
            if (msg.what == 0) {
                tv_number.setText("(" + scheduleList.size() + "/7)");
                scheduleAdapter.notifyDataSetChanged();
            }
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending refresh, so a deletion just before leaving does not touch this
        // activity's views after it is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
