/*
 * Settings page for picture playback. It keeps the per-picture duration under
 * "play_picture_duration" (a long, where 0 means not set) and the loop flag under
 * "play_picture_auto". `onCreateView` opens the preferences and `onViewCreated` reads them into
 * the input box and checkbox. The duration button saves the typed number and hides the keyboard,
 * and the checkbox writes its state on every change. The play button opens a fixed-size dialog
 * listing the pictures from `FragmentData.getPictureFile`.
 */
package com.ralnefen.staros.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnefen.staros.R;
import com.ralnefen.staros.adapter.AddPictureAdapter;
import com.ralnefen.staros.bean.FragmentData;
import com.ralnefen.staros.bean.MediaData;
import com.ralnefen.staros.utils.SharedPreferencesUtil;
import com.ralnefen.staros.widget.ToastUtil;

import java.util.ArrayList;

public class MediaPictureFragment extends Fragment implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {

	private EditText edit_picture_second;
	private CheckBox checkBox_loop;
	private boolean checked;
	private SharedPreferences sp_setting;
	private long pictureTime;
	private Button bt_picture_second;
	private Button bt_picture;

	private AlertDialog dialog;
	private View picture_dialog_view;
	private Button bt_picture_ok;
	private int width;
	private int height;
	private ListView lv_picture;
	private TextView tv_picture_title;
	private AddPictureAdapter	addPictureAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_media_picture,container,false);
		// Assigned here because `onViewCreated` runs after `onCreateView` returns and reads
		// settings through `sp_setting` at once.
		sp_setting = SharedPreferencesUtil.getStarosInstance(getActivity());
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bt_picture = (Button) view.findViewById(R.id.bt_play_picture);
		bt_picture_second = (Button) view.findViewById(R.id.bt_picture_second);
		edit_picture_second = (EditText) view.findViewById(R.id.edit_picture_second);
		checkBox_loop = (CheckBox) view.findViewById(R.id.checkbox_loop);
		pictureTime = sp_setting.getLong("play_picture_duration",0);
		// Zero doubles as "not set", so a stored 0 leaves the input box empty.
		if (pictureTime!=0) {
			edit_picture_second.setText(String.valueOf(pictureTime));
		}
		// The listener is attached after `setChecked`, so restoring the saved state does not
		// trigger a write back.
		checked = sp_setting.getBoolean("play_picture_auto", false);
		checkBox_loop.setChecked(checked);
		checkBox_loop.setOnCheckedChangeListener(this);
		bt_picture.setOnClickListener(this);
		bt_picture_second.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.bt_picture_second:
				// Empty text is ignored. Otherwise `Long.parseLong` turns, say, "5" into 5L for
				// storage, and it throws `NumberFormatException` for text that is not a whole
				// number, such as "2.5".
				if (!TextUtils.isEmpty(edit_picture_second.getText().toString())) {
					//获取当前编辑框的信息
					sp_setting.edit().putLong("play_picture_duration", Long.parseLong(edit_picture_second.getText().toString())).commit();
					//使输入框清除焦点
					edit_picture_second.clearFocus();
					//隐藏软键盘
					hideSoftKeyboard(getActivity());
					// The toast appends the raw typed text to the `time_tip` string, for example
					// the tip followed by "5".
					ToastUtil.toastCenterText(getActivity(),getString(R.string.time_tip)+edit_picture_second.getText().toString());
				}
				break;
			case R.id.bt_play_picture:
				//通过fragmentdata类加载固定图片文件，也可以加载图片
				showAddVideoPictureDialog(R.string.picture_dialog_title,new FragmentData().getPictureFile(getActivity()));
				break;

			default:
				break;
		}
	}

	/**
	 * Builds a fresh content view and `AddPictureAdapter` on each call. The dialog is not
	 * cancelable, so back presses and outside taps are ignored and only the OK button closes it.
	 * The size and white background are set after `show()` so they apply to the created window.
	 */
	private void showAddVideoPictureDialog(int stringRes, ArrayList<MediaData> pictureFile) {
		width = getResources().getDimensionPixelSize(R.dimen.x930);
		height = getResources().getDimensionPixelSize(R.dimen.y600);
		picture_dialog_view = LayoutInflater.from(getActivity()).inflate(R.layout.add_video_picture_dialog, null);
		lv_picture = (ListView) picture_dialog_view.findViewById(R.id.listview_media_content);
		bt_picture_ok = (Button) picture_dialog_view.findViewById(R.id.bt_media_ok);
		tv_picture_title = (TextView) picture_dialog_view.findViewById(R.id.media_dialog_title);
		tv_picture_title.setText(stringRes);
		addPictureAdapter = new AddPictureAdapter(getActivity(), pictureFile);
		lv_picture.setAdapter(addPictureAdapter);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		      builder.setCancelable(false);
		dialog = builder.create();
		dialog.setView(picture_dialog_view);
		dialog.show();
		dialog.getWindow().setLayout(width,height);
		dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.color.colorWhite));

		bt_picture_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		// Both branches store the new checked state, so the saved flag always matches the
		// checkbox.
		if (isChecked) {
			sp_setting.edit().putBoolean("play_picture_auto", true).commit();
		}else {
			sp_setting.edit().putBoolean("play_picture_auto", false).commit();
		}
	}
	//隐藏软件盘
	public void hideSoftKeyboard(Activity activity) {
		InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		//清除焦点后可能没有获得焦点的视图
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}
}
