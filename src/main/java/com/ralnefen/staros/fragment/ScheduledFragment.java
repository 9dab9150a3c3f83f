/*
 * Shows two vertical RecyclerViews, one for scheduled-on and one for scheduled-off times. Each is
 * backed by an AutoRestartAdapter over its own week-day list from FragmentData. Layout managers
 * are attached when the view is inflated. Adapters are attached in onViewCreated, with a
 * "scheduledOn" or "scheduledOff" tag that tells the two adapters apart.
 */
package com.ralnefen.staros.fragment;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnefen.staros.R;
import com.ralnefen.staros.adapter.AutoRestartAdapter;
import com.ralnefen.staros.bean.FragmentData;
import com.ralnefen.staros.bean.WeekContent;
import com.ralnefen.staros.utils.SharedPreferencesUtil;

import java.util.List;

public class ScheduledFragment extends Fragment {

    private RecyclerView lv_scheduled_on, lv_scheduled_off;

    private AutoRestartAdapter scheduledonAdapter, scheduledoffAdapter;

    private LinearLayoutManager onLayoutManager,offLayoutManager;

    private SharedPreferences sp_setting;

    /**
     * Each list comes from a separate FragmentData call and is built once per fragment instance,
     * so recreating the view reuses the same lists.
     */
    private List<WeekContent> onWeekContentList=new FragmentData().getWeekDay();

    private List<WeekContent> offWeekContentList=new FragmentData().getWeekDay();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scheduled, container, false);
        sp_setting = SharedPreferencesUtil.getStarosInstance(getActivity());
        lv_scheduled_on = (RecyclerView) view.findViewById(R.id.list_scheduled_on);
        onLayoutManager = new LinearLayoutManager(getActivity());
        lv_scheduled_on.setLayoutManager(onLayoutManager);
        lv_scheduled_off = (RecyclerView) view.findViewById(R.id.list_scheduled_off);
        offLayoutManager = new LinearLayoutManager(getActivity());
        lv_scheduled_off.setLayoutManager(offLayoutManager);
        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The string tag is the only constructor difference between the two adapters, so it
        // determines which schedule each one handles.
        scheduledonAdapter = new AutoRestartAdapter(getActivity(),onWeekContentList,"scheduledOn");
        scheduledoffAdapter = new AutoRestartAdapter(getActivity(),offWeekContentList,"scheduledOff");
        lv_scheduled_on.setAdapter(scheduledonAdapter);
        lv_scheduled_off.setAdapter(scheduledoffAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
