/*
 * Shows a drag-reorderable list of weekly restart rows. The rows start from
 * `FragmentData.getWeekDay()` and are padded with copies of a seven-day `WeekContent` up to the
 * count saved under "weekContentList". The floating button adds rows up to six. `onDestroy` saves
 * the current size, so the same number of rows is rebuilt next time. Dragging goes through an
 * `ItemTouchHelper` bound to the adapter.
 */
package com.ralnefen.staros.fragment;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnefen.staros.R;
import com.ralnefen.staros.adapter.AutoRestartAdapter;
import com.ralnefen.staros.bean.FragmentData;
import com.ralnefen.staros.bean.SimpleItemTouchHelperCallback;
import com.ralnefen.staros.bean.WeekContent;
import com.ralnefen.staros.utils.SharedPreferencesUtil;
import com.ralnefen.staros.widget.ToastUtil;

import java.util.List;

public class AutoRestartFragment extends Fragment implements View.OnClickListener {

	private RecyclerView lv_restart;
	private AutoRestartAdapter autoRestartAdapter;
	private FloatingActionButton floatingActionButton;
	private SharedPreferences sp_setting;
	private int item;

	/**
	 * Built when the fragment object is created; the padding in `onCreateView` treats two rows as
	 * the starting count.
	 */
	private List<WeekContent> weekContentList = new FragmentData().getWeekDay();
	/**
	 * A single instance holding the seven day-name resources. Every row added by padding or by the
	 * button is this same object.
	 */
	WeekContent weekContent = new WeekContent(R.string.monday, R.string.tuesday, R.string.wednesday,
			R.string.thursday, R.string.friday, R.string.saturday, R.string.sunday);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_auto_restart, container,false);
		sp_setting =SharedPreferencesUtil.getStarosInstance(getActivity());
		//获取floating按钮对象
		floatingActionButton = (FloatingActionButton) view.findViewById(R.id.fab);
		lv_restart = (RecyclerView) view.findViewById(R.id.list_restart);
		floatingActionButton.setOnClickListener(this);
		//创建默认的线性LayoutManager
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
		lv_restart.setLayoutManager(linearLayoutManager);
		// The default of 2 means no padding. A saved count of 5 makes the loop run 5 - 2 = 3
		// times, adding three rows.
		item = sp_setting.getInt("weekContentList",2);
		if (item>2){
			//通过循环添加需要显示的数据项
			for (int i=0;i<item-2;i++){
				weekContentList.add(weekContent);
			}
		}
		autoRestartAdapter = new AutoRestartAdapter(getActivity(),weekContentList,"restart");
		lv_restart.setAdapter(autoRestartAdapter);
		//创建拖拽监听
		ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(autoRestartAdapter);
		ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
		//触屏和recyclerview绑定
		itemTouchHelper.attachToRecyclerView(lv_restart);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		//存储当前的数据项个数
		sp_setting.edit().putInt("weekContentList",weekContentList.size()).commit();
	}

	@Override
	public void onClick(View view) {
		//判断数据项个数,添加数据项
		if (weekContentList.size()<6){
			weekContentList.add(weekContent);
			autoRestartAdapter.notifyDataSetChanged();
		}else{
			ToastUtil.toastCenterText(getActivity(),R.string.max_num);
		}
	}
}
