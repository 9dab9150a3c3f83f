/*
 * Shows the settings menu as a RecyclerView list and opens the screen that matches the tapped
 * entry. onCreate loads the entries from DataInitialization.getSettingItem() before any view
 * exists. onViewCreated then binds each entry's title and icon through an anonymous
 * BaseRecyclerAdapter and installs a click listener. The listener picks its target purely by list
 * position, so the order of the returned entries must stay in step with the switch cases. Each
 * launched activity receives the entry's localized title in the setting_title extra.
 */
package com.ralnefen.staros.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ralnefen.staros.R;
import com.ralnefen.staros.activity.AdvanceSettingActivity;
import com.ralnefen.staros.activity.ImportAndExportActivity;
import com.ralnefen.staros.activity.LanguageActivity;
import com.ralnefen.staros.activity.SchedulesActivity;
import com.ralnefen.staros.activity.ScreensaverActivity;
import com.ralnefen.staros.activity.SecurityActivity;
import com.ralnefen.staros.activity.SilentAppActivity;
import com.ralnefen.staros.activity.StarcontrolActivity;
import com.ralnefen.staros.activity.TimeDisplayActivity;
import com.ralnefen.staros.activity.UpdateActivity;
import com.ralnefen.staros.activity.UpdateAppActivity;
import com.ralnefen.staros.adapter.BaseRecyclerAdapter;
import com.ralnefen.staros.adapter.BaseRecyclerHolder;
import com.ralnefen.staros.application.MyApplication;
import com.ralnefen.staros.bean.SettingItem;
import com.ralnefen.staros.utils.DataInitialization;
import com.ralnefen.staros.utils.SystemLaucherUtil;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends Fragment {
    /**
     * Replaced in onCreate; the empty list only covers the time before that.
     */
    private List<SettingItem> dataList = new ArrayList<>();
    private RecyclerView recyclerView;
    private BaseRecyclerAdapter<SettingItem> dataAdapter;
    private ImageView iv_back;
    /**
     * Rebuilt on every click, so no extras carry over from an earlier tap.
     */
    private Intent mIntent = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded here rather than in onViewCreated so the list is ready before the adapter is
        // built, and it is not reloaded when only the view is recreated.
        dataList = DataInitialization.getSettingItem();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The back button in this layout is hidden, so this screen offers no back control of its
        // own.
        iv_back = view.findViewById(R.id.iv_back); iv_back.setVisibility(View.GONE);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);
        dataAdapter = new BaseRecyclerAdapter<SettingItem>(getActivity(), dataList, R.layout.setting_item) {
            @Override
            public void convert(BaseRecyclerHolder holder, SettingItem item, int position, boolean b, int type) {
                // getTxtId is a string resource id resolved at bind time, so titles follow the
                // current locale; getPic is an image resource id.
                holder.setText(R.id.tv_title,getString(item.getTxtId()));
                holder.setImageResource(R.id.iv_icon, item.getPic());
            }
        };
        dataAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<SettingItem>() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, SettingItem data, int position) {
                mIntent = new Intent();
                // The title is resolved again from the tapped item, so it matches the text shown
                // in that row.
                mIntent.putExtra("setting_title",getString(data.getTxtId()));
                // Positions are fixed indices: a tap on the sixth row (position 5) opens
                // SecurityActivity. Moving an entry in DataInitialization without changing these
                // cases sends the user to the wrong screen.
                switch (position){
                    case 0:
                        // setClass uses the application context only to resolve the package; the
                        // launch itself goes through the fragment's startActivity.
                        mIntent.setClass(MyApplication.getContext(), UpdateAppActivity.class);
                        startActivity(mIntent);
                        break;
                    case 1:
                        mIntent.setClass(MyApplication.getContext(), UpdateActivity.class);
                        startActivity(mIntent);
                        break;
                    case 2:
                        mIntent.setClass(MyApplication.getContext(), LanguageActivity.class);
                        startActivity(mIntent);
                        break;
                    case 3:
                        mIntent.setClass(MyApplication.getContext(), TimeDisplayActivity.class);
                        startActivity(mIntent);
                        break;
                    case 4:
                        mIntent.setClass(MyApplication.getContext(), SchedulesActivity.class);
                        startActivity(mIntent);
                        break;
                    case 5:
                        mIntent.setClass(MyApplication.getContext(), SecurityActivity.class);
                        startActivity(mIntent);
                        break;
                    case 6:
                        mIntent.setClass(MyApplication.getContext(), ImportAndExportActivity.class);
                        startActivity(mIntent);
                        break;
                    case 7:
                        // This entry starts none of this app's activities and does not use
                        // mIntent; instead it passes a package name string to
                        // SystemLaucherUtil.jumpToSystemApp.
                        SystemLaucherUtil.jumpToSystemApp(MyApplication.getContext(),"com.android.rk");
                        break;
                    case 8:
                        mIntent.setClass(MyApplication.getContext(), StarcontrolActivity.class);
                        startActivity(mIntent);
                        break;
                    case 9:
                        mIntent.setClass(MyApplication.getContext(), ScreensaverActivity.class);
                        startActivity(mIntent);
                        break;
                    case 10:
                        mIntent.setClass(MyApplication.getContext(), SilentAppActivity.class);
                        startActivity(mIntent);
                        break;
                    case 11:
                        mIntent.setClass(MyApplication.getContext(), AdvanceSettingActivity.class);
                        startActivity(mIntent);
                        break;
                    // Positions past 11 do nothing when tapped.
                    default:
                        break;
                }
            }
        });
        recyclerView.setAdapter(dataAdapter);
    }
}
