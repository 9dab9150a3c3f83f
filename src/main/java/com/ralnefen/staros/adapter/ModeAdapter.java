/*
 * Shows a list of mode cards, lets the user pick at most one of them, and opens a settings screen
 * for the picked mode. Each bind reads the shared map and checkedPosition state. The checked row
 * shows its settings area, saves its position to select_mode_item, and gets a click handler chosen
 * by its position: a browser popup, the media player activity, or an app picker popup. The browser
 * popup saves its title resource id as browser_type. Later button clicks, checkbox changes and URL
 * saves read that value back to choose between browser_ and fullscreen_browser_ preference keys.
 * Every setting is committed to SharedPreferences as soon as it changes.
 */
package com.ralnefen.staros.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralnefen.staros.R;
import com.ralnefen.staros.bean.FragmentData;
import com.ralnefen.staros.bean.ModeContent;
import com.ralnefen.staros.customview.MediaPlayerMode;
import com.ralnefen.staros.utils.SharedPreferencesUtil;
import com.ralnefen.staros.utils.DataInitialization;
import com.ralnefen.staros.widget.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModeAdapter extends RecyclerView.Adapter<ModeAdapter.ViewHolder> implements View.OnClickListener,
		CheckBox.OnCheckedChangeListener, AdapterView.OnItemClickListener {

	/**
	 * Taken from the first parent in onCreateViewHolder, so it is null until the first view holder
	 * is created, and every popup method depends on it.
	 */
	private Context context;
	private Window window;
	private List<ModeContent> modeContentList;
	private SharedPreferences sp_setting;
	/**
	 * mHour and mMinute are spinner indices. restore fills them from preferences, and
	 * loadSpinnerData uses them as the starting selection.
	 */
	private int width, height, mHour, mMinute;
	private View view, browserView, local_html_view;
	private TextView tv_browser_title, tv_title, tv_tips;
	private CheckBox ck_script, ck_zoom, ck_clear;
	private Button bt_http, bt_https, bt_local, bt_ok, bt_dialog_cancel, bt_dialog_ok;
	private EditText edit_url;
	private Spinner spinner_hour, spinner_minute;
	private ArrayAdapter<CharSequence> adapter_hour, adapter_minute;
	private String webUrl, pagePath;
	/**
	 * onBind is true only while saveAndRestoreData is setting row state, so the checkbox listener
	 * can tell a programmatic setChecked apart from a user tap.
	 */
	private boolean script_checked, zoom_checked, clear_checked, onBind;
	private ListView lv_title, lv_content;
	private FilePathAdapter filePathAdapter;
	private FilesAdapter filesAdapter;
	private AlertDialog dialog;
	private TextView tv_browser_dialog_title;
	private List<File> mList;

	/**
	 * Keys are the positions drawn as checked. The checked-change listener clears the map before
	 * it adds a key, so it holds at most one chosen row.
	 */
	Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
	/**
	 * Position of the chosen row, or -1 for none. It is mirrored to the select_mode_item
	 * preference.
	 */
	private int checkedPosition = -1;// 缺省

	/**
	 * window is the host window. The popups dim it while they are open and restore it when they
	 * are dismissed.
	 */
	public ModeAdapter(List<ModeContent> modeContentList, Window window) {
		this.modeContentList = modeContentList;
		this.window = window;
	}

	@Override
	public ModeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The context and preferences are set up once. Later calls reuse the same instance.
		if (context == null) {
			context = parent.getContext();
			sp_setting = SharedPreferencesUtil.getStarosInstance(context);
		}

		view = LayoutInflater.from(context).inflate(R.layout.mode_item, parent, false);
		// The saved choice is reloaded each time a holder is created. With the default -1, the map
		// gets key -1, which matches no row, so nothing is drawn checked.
		checkedPosition = sp_setting.getInt("select_mode_item", -1);
		map.put(checkedPosition, true);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ModeAdapter.ViewHolder holder, final int position) {
		ModeContent modeContent = modeContentList.get(position);
		Glide.with(context).load(modeContent.getBigImageId()).into(holder.modeImage);
		Glide.with(context).load(modeContent.getSmallImageId()).into(holder.smallImage);
		holder.modeName.setText(modeContent.getModeId());
		holder.tv_function.setText(modeContent.getFunctonTextId());
		holder.tv_for.setText(modeContent.getForTextId());
		holder.ck_select.setText(modeContent.getSelectId());
		// Only rows other than the none mode get a settings label.
		if (modeContent.getModeId() != R.string.none_mode) {
			holder.tv_setting.setText(modeContent.getSettingId());
		}
		saveAndRestoreData(holder, position);
	}

	@Override
	public int getItemCount() {
		return modeContentList.size();
	}

	/**
	 * Binds the selection state of one row. The listener is attached before setChecked runs below,
	 * so setChecked calls it too. Inside that call, onBind stops notifyDataSetChanged from being
	 * called in the middle of a bind.
	 */
	public void saveAndRestoreData(ViewHolder holder, int position) {
		holder.ck_select.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking a row replaces the whole map with that one position. For example,
				// tapping row 3 while row 1 is chosen leaves the map as {3}. The refresh then
				// redraws row 1 unchecked.
				if (isChecked) {
					map.clear();
					map.put(position, true);
					checkedPosition = position;
				} else {
					map.remove(position);
					if (map.size() == 0) {
						checkedPosition = -1;
					}
				}
				// A user tap refreshes every row, so the previously chosen row hides its settings
				// area.
				if (!onBind) {
					notifyDataSetChanged();
				}
			}
		});

		onBind = true;
		// Only the chosen row gets a settings click handler. Other rows keep any old handler, but
		// their tv_setting is made not clickable below.
		if (checkedPosition == position) {
			switch (position) {
			case 0:
				holder.tv_setting.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						// The title resource id also chooses which browser's preference keys the
						// popup reads and writes.
						generateBrowserModePopupWindow(R.string.browser_title);
					}
				});
				break;

			case 1:
				holder.tv_setting.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						generateBrowserModePopupWindow(R.string.full_browser_title);
					}
				});
				break;

			case 2:
				holder.tv_setting.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						context.startActivity(new Intent(context, MediaPlayerMode.class));
					}
				});
				break;

			case 3:
				holder.tv_setting.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						generateAppModePopupWindow(new AppModeAdapter(FragmentData.getSystemInstallApp(context), "app"),
								R.string.app_title, R.string.app_tips);
					}
				});
				break;

			case 4:
				holder.tv_setting.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						generateAppModePopupWindow(
								new MultipleAppsModeAdapter(FragmentData.getSystemInstallApp(context)),
								R.string.multiple_apps_title, R.string.multiple_apps_tips);
					}
				});
				break;
			// Row 5 has no settings screen. Clearing map makes it draw unchecked below, and
			// select_mode_item is set to -1, no row chosen.
			case 5:
				map.clear();
				sp_setting.edit().putInt("select_mode_item", -1).commit();
				break;
			default:
				break;
			}
		}
		// The chosen row cannot be unchecked by tapping it, because its checkbox is made not
		// clickable. The only way to move the choice is to check another row. Its position is
		// committed on every bind.
		if (map != null && map.containsKey(position)) {
			holder.ck_select.setChecked(true);
			holder.ck_select.setClickable(false);
			holder.tv_setting.setClickable(true);
			holder.select_layout.setVisibility(View.VISIBLE);
			sp_setting.edit().putInt("select_mode_item", position).commit();
		} else {
			holder.ck_select.setChecked(false);
			holder.ck_select.setClickable(true);
			holder.tv_setting.setClickable(false);
			holder.select_layout.setVisibility(View.GONE);
		}
		onBind = false;
	}

	/**
	 * Opens the settings popup for one browser type. The title id is saved as browser_type first,
	 * because onClick, onCheckedChanged, saveWebUrl and showLocalHtml all read it back. The
	 * listeners are attached before restore, so restoring the checkboxes writes the same values
	 * back to preferences. loadSpinnerData must run after restore, because it uses the mHour and
	 * mMinute values that restore loads.
	 */
	public void generateBrowserModePopupWindow(int title) {

		sp_setting.edit().putInt("browser_type", title).commit();
		width = context.getResources().getDimensionPixelSize(R.dimen.x900);
		height = context.getResources().getDimensionPixelSize(R.dimen.y600);
		browserView = LayoutInflater.from(context).inflate(R.layout.popupwindow_browser_mode, null);
		tv_browser_title = (TextView) browserView.findViewById(R.id.browser_title);
		tv_browser_title.setText(title);
		bt_http = (Button) browserView.findViewById(R.id.bt_http);
		bt_https = (Button) browserView.findViewById(R.id.bt_https);
		bt_local = (Button) browserView.findViewById(R.id.bt_local);
		bt_ok = (Button) browserView.findViewById(R.id.bt_ok);
		edit_url = (EditText) browserView.findViewById(R.id.edit_url);
		ck_script = (CheckBox) browserView.findViewById(R.id.checkbox_script);
		ck_zoom = (CheckBox) browserView.findViewById(R.id.checkbox_zoom);
		ck_clear = (CheckBox) browserView.findViewById(R.id.checkbox_cache);
		spinner_hour = (Spinner) browserView.findViewById(R.id.spinner_hour);
		spinner_minute = (Spinner) browserView.findViewById(R.id.spinner_minute);

		bt_http.setOnClickListener(this);
		bt_https.setOnClickListener(this);
		bt_local.setOnClickListener(this);
		bt_ok.setOnClickListener(this);
		ck_script.setOnCheckedChangeListener(this);
		ck_zoom.setOnCheckedChangeListener(this);
		ck_clear.setOnCheckedChangeListener(this);

		// Any title other than browser_title uses the fullscreen_browser_ keys.
		if (title == R.string.browser_title) {
			restore("browser_bundle", "browser_script", "browser_zoom", "browser_cache",
					"browser_clear_cache_time_hour", "browser_clear_cache_time_minute");
			loadSpinnerData("browser_clear_cache_time_hour", "browser_clear_cache_time_minute");
		} else {
			restore("fullscreen_browser_bundle", "fullscreen_browser_script", "fullscreen_browser_zoom",
					"fullscreen_browser_cache", "fullscreen_browser_clear_cache_time_hour",
					"fullscreen_browser_clear_cache_time_minute");
			loadSpinnerData("fullscreen_browser_clear_cache_time_hour",
					"fullscreen_browser_clear_cache_time_minute");
		}

		final PopupWindow popupWindow = new PopupWindow(browserView, width, height, true);
		WindowManager.LayoutParams params = window.getAttributes();
		// The host window is dimmed to 0.4 alpha while the popup is open. The dismiss listener
		// sets it back to 1 and clears the flag.
		params.alpha = 0.4f;
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.setAttributes(params);
		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.color.colorWhite));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams params = window.getAttributes();
				params.alpha = 1f;
				window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				window.setAttributes(params);
			}
		});
		popupWindow.showAtLocation(browserView, Gravity.CENTER, 0, 0);
	}

	/**
	 * Fills both spinners from array resources and selects the restored indices. Each later
	 * selection saves its index, not the item text, under the key passed in.
	 */
	private void loadSpinnerData(final String hourKey, final String minuteKey) {

		adapter_hour = ArrayAdapter.createFromResource(context, R.array.spinner_hour,
				android.R.layout.simple_spinner_item);
		spinner_hour.setAdapter(adapter_hour);
		spinner_hour.setSelection(mHour);
		spinner_hour.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				mHour = position;
				sp_setting.edit().putInt(hourKey, mHour).commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		adapter_minute = ArrayAdapter.createFromResource(context, R.array.spinner_minute,
				android.R.layout.simple_spinner_item);
		spinner_minute.setAdapter(adapter_minute);
		spinner_minute.setSelection(mMinute);
		spinner_minute.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				mMinute = position;
				sp_setting.edit().putInt(minuteKey, mMinute).commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_http:
			edit_url.setText(bt_http.getText().toString().toLowerCase() + "www.");
			break;

		case R.id.bt_https:
			edit_url.setText(bt_https.getText().toString().toLowerCase() + "www.");
			break;

		case R.id.bt_local:
			showLocalHtml();
			break;

		case R.id.bt_ok:
			saveWebUrl();
			edit_url.clearFocus();
			hideSoftKeyboard(context, browserView);
			ToastUtil.toastCenterText(context, webUrl);
			break;
		}
	}

	/**
	 * Uses the given view's window token to close the keyboard that edit_url opened.
	 */
	public void hideSoftKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Opens a dialog with storage roots on the left and their contents on the right. Its title is
	 * the saved browser_type id. setCancelable(false) means only the cancel button, or picking a
	 * file, closes it. The size is set after show().
	 */
	private void showLocalHtml() {
		int title = sp_setting.getInt("browser_type", 0);
		width = context.getResources().getDimensionPixelSize(R.dimen.x930);
		height = context.getResources().getDimensionPixelSize(R.dimen.y600);
		local_html_view = LayoutInflater.from(context).inflate(R.layout.browser_dialog_view, null);
		lv_title = (ListView) local_html_view.findViewById(R.id.listview_title);
		lv_content = (ListView) local_html_view.findViewById(R.id.listview_content);
		bt_dialog_cancel = (Button) local_html_view.findViewById(R.id.bt_html_cancel);
		bt_dialog_ok = (Button) local_html_view.findViewById(R.id.bt_local_html);
		tv_browser_dialog_title = (TextView) local_html_view.findViewById(R.id.browser_dialog_title);
		tv_browser_dialog_title.setText(title);

		filePathAdapter = new FilePathAdapter(context, DataInitialization.getStoragePath(context));
		lv_title.setAdapter(filePathAdapter);
		lv_title.setOnItemClickListener(this);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(false);
		dialog = builder.create();
		dialog.setView(local_html_view);
		dialog.show();
		dialog.getWindow().setLayout(width, height);

		bt_dialog_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Runs when a storage root is tapped: it loads that root's entries into the content list. The
	 * OK handler reads the filesAdapter field when it is clicked, not when it was set, so it sees
	 * the folder the user has opened since.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		filesAdapter = new FilesAdapter(context, filePathAdapter.filesList(position));
		lv_content.setAdapter(filesAdapter);

		bt_dialog_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (filesAdapter.getPath() != null) {
					if (filesAdapter.getPath().isFile()) {
						dialog.dismiss();
						edit_url.setText("file://" + filesAdapter.getPath().getAbsolutePath());
					} else {
						ToastUtil.toastCenterText(context, R.string.select_html_file);
					}
				}
			}
		});

		lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				File listingFolder = (File) filesAdapter.getItem(position);
				// Opening a folder replaces the adapter with that folder's listing. Tapping a file
				// or an unreadable folder leaves the list as it is.
				if (listingFolder.canRead() && listingFolder.isDirectory()) {
					filesAdapter = new FilesAdapter(context, listFolderContents(listingFolder));
					lv_content.setAdapter(filesAdapter);
				}
			}
		});
	}

	/**
	 * Saves each browser checkbox under the script, zoom or cache key of the browser type in
	 * browser_type. The saved value is simply isChecked.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int title = sp_setting.getInt("browser_type", 0);
		switch (buttonView.getId()) {
		case R.id.checkbox_script:
			if (title == R.string.browser_title) {
				if (isChecked) {
					sp_setting.edit().putBoolean("browser_script", true).commit();
				} else {
					sp_setting.edit().putBoolean("browser_script", false).commit();
				}
			} else {
				if (isChecked) {
					sp_setting.edit().putBoolean("fullscreen_browser_script", true).commit();
				} else {
					sp_setting.edit().putBoolean("fullscreen_browser_script", false).commit();
				}
			}

			break;

		case R.id.checkbox_zoom:
			if (title == R.string.browser_title) {
				if (isChecked) {
					sp_setting.edit().putBoolean("browser_zoom", true).commit();
				} else {
					sp_setting.edit().putBoolean("browser_zoom", false).commit();
				}
			} else {
				if (isChecked) {
					sp_setting.edit().putBoolean("fullscreen_browser_zoom", true).commit();
				} else {
					sp_setting.edit().putBoolean("fullscreen_browser_zoom", false).commit();
				}
			}
			break;
		case R.id.checkbox_cache:
			if (title == R.string.browser_title) {
				if (isChecked) {
					sp_setting.edit().putBoolean("browser_cache", true).commit();
				} else {
					sp_setting.edit().putBoolean("browser_cache", false).commit();
				}
			} else {
				if (isChecked) {
					sp_setting.edit().putBoolean("fullscreen_browser_cache", true).commit();
				} else {
					sp_setting.edit().putBoolean("fullscreen_browser_cache", false).commit();
				}
			}
			break;
		}
	}

	/**
	 * Saves the URL field exactly as typed, under the page key of the current browser type.
	 * onClick then shows it in a toast.
	 */
	private void saveWebUrl() {
		webUrl = edit_url.getText().toString();
		int type = sp_setting.getInt("browser_type", 0);
		if (type == R.string.browser_title) {
			sp_setting.edit().putString("browser_bundle", webUrl).commit();
		} else {
			sp_setting.edit().putString("fullscreen_browser_bundle", webUrl).commit();
		}
	}

	/**
	 * Loads one browser's saved settings into the popup. A missing or empty page leaves the URL
	 * field as the layout set it. Missing flags default to false, and missing times default to
	 * index 0.
	 */
	private void restore(String pageKey, String scriptKey, String zoomKey, String cacheKey, String hourKey, String minuteKey) {

		pagePath = sp_setting.getString(pageKey, null);
		if (!TextUtils.isEmpty(pagePath)) {
			edit_url.setText(pagePath);
		}
		script_checked = sp_setting.getBoolean(scriptKey, false);
		ck_script.setChecked(script_checked);
		zoom_checked = sp_setting.getBoolean(zoomKey, false);
		ck_zoom.setChecked(zoom_checked);
		clear_checked = sp_setting.getBoolean(cacheKey, false);
		ck_clear.setChecked(clear_checked);
		mHour = sp_setting.getInt(hourKey, 0);
		mMinute = sp_setting.getInt(minuteKey, 0);
	}

	/**
	 * Opens a popup with a five-column grid of installed apps. Clicks go to AppModeAdapter, which
	 * marks a single choice, or to MultipleAppsModeAdapter, which toggles one app. The host window
	 * is dimmed in the same way as the browser popup.
	 */
	public void generateAppModePopupWindow(RecyclerView.Adapter adapter, int title, int tips) {

		width = context.getResources().getDimensionPixelSize(R.dimen.x900);
		height = context.getResources().getDimensionPixelSize(R.dimen.y600);
		View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_app_mode, null);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText(title);
		tv_tips = (TextView) view.findViewById(R.id.tv_tips);
		tv_tips.setText(tips);
		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_app_mode);

		GridLayoutManager layoutManager = new GridLayoutManager(context, 5);
		recyclerView.setLayoutManager(layoutManager);
		// The single-app adapter marks the tapped position through refreshSelection.
		if (adapter instanceof AppModeAdapter) {
			((AppModeAdapter) adapter).setOnItemClickListener(new AppModeAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(View view, int position) {
					((AppModeAdapter) adapter).refreshSelection(position);
				}
			});
		}

		if (adapter instanceof MultipleAppsModeAdapter) {
			((MultipleAppsModeAdapter) adapter).setOnItemClickListener(new MultipleAppsModeAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(View view, int position) {
					// Flips the selected flag of the tapped position, then redraws the whole grid
					// so the change shows.
					if (!((MultipleAppsModeAdapter) adapter).isSelected.get(position)) {
						((MultipleAppsModeAdapter) adapter).isSelected.put(position, true);
						adapter.notifyDataSetChanged();
					} else {
						((MultipleAppsModeAdapter) adapter).isSelected.put(position, false);
						adapter.notifyDataSetChanged();
					}
				}
			});
		}
		recyclerView.setAdapter(adapter);

		final PopupWindow popupWindow = new PopupWindow(view, width, height, true);
		WindowManager.LayoutParams params = window.getAttributes();
		params.alpha = 0.4f;
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.setAttributes(params);
		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.color.colorWhite));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams params = window.getAttributes();
				params.alpha = 1f;
				window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				window.setAttributes(params);
			}
		});
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	/**
	 * Holds the views of one mode card. The cast of itemView means the root of mode_item must be a
	 * CardView.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {

		CardView cardView;
		ImageView modeImage, smallImage;
		TextView modeName, tv_function, tv_for, tv_setting;
		CheckBox ck_select;
		RelativeLayout select_layout;

		public ViewHolder(View itemView) {
			super(itemView);
			cardView = (CardView) itemView;
			modeImage = (ImageView) itemView.findViewById(R.id.mode_image);
			smallImage = (ImageView) itemView.findViewById(R.id.small_image);
			modeName = (TextView) itemView.findViewById(R.id.mode_name);
			tv_function = (TextView) itemView.findViewById(R.id.tv_function);
			tv_for = (TextView) itemView.findViewById(R.id.tv_for);
			ck_select = (CheckBox) itemView.findViewById(R.id.ck_select);
			tv_setting = (TextView) itemView.findViewById(R.id.tv_setting);
			select_layout = (RelativeLayout) itemView.findViewById(R.id.select_layout);
		}
	}

	/**
	 * Builds a new list holding the direct entries of a folder and replaces the previous mList.
	 * listFiles returns null for a path that is not a directory or cannot be read, and that case
	 * gives an empty list.
	 */
	public List<File> listFolderContents(File listingFolder) {
		mList = new ArrayList<File>();
		listFolderAddList(listingFolder.listFiles());
		return mList;
	}

	private void listFolderAddList(File[] filesAndFolders) {

		// A null or empty array adds nothing. The order of the array is kept.
		if (filesAndFolders != null && filesAndFolders.length > 0) {
			for (File file : filesAndFolders) {
				if (!file.equals(null)) {
					mList.add(file);
				}
			}
		}
	}
}
