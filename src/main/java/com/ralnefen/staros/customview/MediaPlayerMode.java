/*
 * Shows a window-sized activity with a media menu list and a fragment container,
 * `R.id.media_player`. `onCreate` sizes the window from two dimension resources. It fills the list
 * from `FragmentData.getMediaMenuData()` and registers itself as the click listener. It then opens
 * the page whose index is saved under "media_play_select_item". Menu clicks and that saved index
 * both map positions 0 to 3 onto the same four fragments, and both highlight the matching row
 * through `updateMediaMenu`.
 */
package com.ralnefen.staros.customview;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralnefen.staros.R;
import com.ralnefen.staros.adapter.MediaPlayerMenuAdapter;
import com.ralnefen.staros.bean.FragmentData;
import com.ralnefen.staros.fragment.MediaPictureFragment;
import com.ralnefen.staros.fragment.MediaVideoFragment;
import com.ralnefen.staros.fragment.MediaVideoPictureFragment;
import com.ralnefen.staros.fragment.MediaVideoUpdateFragment;
import com.ralnefen.staros.utils.SharedPreferencesUtil;

public class MediaPlayerMode extends Activity implements AdapterView.OnItemClickListener {

	private ListView list_mediaplayer;
	private MediaPlayerMenuAdapter mediaPlayerMenuAdapter;
	/**
	 * Index read from settings. A value outside 0 to 3 falls to the default branch, so no fragment
	 * is placed and no row is highlighted.
	 */
	private 	int defaultItem;
	private SharedPreferences sp_setting;
	private int width;
	private int height;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mediaplayer_mode);
		// The pixel sizes are applied with `setLayout` after `setContentView`, so the activity
		// window takes exactly this width and height instead of the theme's size.
		width = getResources().getDimensionPixelSize(R.dimen.x930);
		height = getResources().getDimensionPixelSize(R.dimen.y600);
		getWindow().setLayout(width, height);
		//初始化sharedpreferences,便于数据缓存
		sp_setting = SharedPreferencesUtil.getStarosInstance(this);
		list_mediaplayer = (ListView) findViewById(R.id.list_media_menu);
		mediaPlayerMenuAdapter = new MediaPlayerMenuAdapter(this, new FragmentData().getMediaMenuData());
		list_mediaplayer.setAdapter(mediaPlayerMenuAdapter);
		list_mediaplayer.setOnItemClickListener(this);
		// Must run after the adapter is created, because the highlight step calls methods on
		// `mediaPlayerMenuAdapter`.
		defaultFragment();
	}
	private void defaultFragment() {
		// With no saved value the default is 0, so a first launch opens
		// `MediaVideoPictureFragment`.
		defaultItem = sp_setting.getInt("media_play_select_item", 0);
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		switch (defaultItem) {
			//期望显示图片的页面
			case 0:
				updateMediaMenu(defaultItem);
				transaction.replace(R.id.media_player, new MediaVideoPictureFragment()).commit();
				break;
			case 1:
				updateMediaMenu(defaultItem);
				transaction.replace(R.id.media_player, new MediaPictureFragment()).commit();
				break;
			case 2:
				updateMediaMenu(defaultItem);
				transaction.replace(R.id.media_player, new MediaVideoFragment()).commit();
				break;
			case 3:
				updateMediaMenu(defaultItem);
				transaction.replace(R.id.media_player, new MediaVideoUpdateFragment()).commit();
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Each row view carries the adapter's `Holder` as its tag, and toggling its checkbox `ck`
		// flips the tapped row's check mark.
		MediaPlayerMenuAdapter.Holder holder = (MediaPlayerMenuAdapter.Holder) view.getTag();
		holder.ck.toggle();
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		// The list position picks the fragment: for example, tapping the third row (position 2)
		// replaces the container with `MediaVideoFragment`.
		switch (position) {
			//期望显示图片的页面
			case 0:
				updateMediaMenu(position);
				transaction.replace(R.id.media_player, new MediaVideoPictureFragment()).commit();
				break;
			case 1:
				updateMediaMenu(position);
				transaction.replace(R.id.media_player, new MediaPictureFragment()).commit();
				break;
			case 2:
				updateMediaMenu(position);
				transaction.replace(R.id.media_player, new MediaVideoFragment()).commit();
				break;
			case 3:
				updateMediaMenu(position);
				transaction.replace(R.id.media_player, new MediaVideoUpdateFragment()).commit();
				break;
			default:
				break;
		}
	}
	/**
	 * Stores the selected index in the adapter and calls `notifyDataSetChanged`, so every visible
	 * row rebinds and redraws its highlight.
	 */
	public void updateMediaMenu(int position){
		mediaPlayerMenuAdapter.setSelectItem(position);
		mediaPlayerMenuAdapter.notifyDataSetChanged();
	}
}
