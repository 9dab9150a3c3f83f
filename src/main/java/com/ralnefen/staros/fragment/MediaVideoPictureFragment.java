/*
 * Manages the playlist of videos and pictures, plus a saved duration for pictures. The list comes
 * from MediaDAOImpl.findAll(). It is rebuilt at view creation, after the add dialog's OK button,
 * and whenever a REFRESH_DATA broadcast arrives. The video and picture buttons open a dialog that
 * lists candidates from FragmentData through AddVideoPictureAdapter. The duration button stores
 * the typed value as a long under "play_media_pictures_duration". The receiver is registered on
 * the activity in onCreateView and unregistered in onDetach.
 */
package com.ralnefen.staros.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnefen.staros.R;
import com.ralnefen.staros.adapter.AddVideoPictureAdapter;
import com.ralnefen.staros.adapter.DisplayVideoPictureAdapter;
import com.ralnefen.staros.bean.FragmentData;
import com.ralnefen.staros.bean.MediaData;
import com.ralnefen.staros.bean.MediaInfo;
import com.ralnefen.staros.db.MediaDAOImpl;
import com.ralnefen.staros.utils.SharedPreferencesUtil;
import com.ralnefen.staros.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class MediaVideoPictureFragment extends Fragment implements View.OnClickListener {

    private Button bt_addVideo, bt_addPicture,bt_second,bt_dialog_ok;

    private ListView lv_content, list_select;

    private AddVideoPictureAdapter addVideoPictureAdapter;

    private DisplayVideoPictureAdapter displayVideoPictureAdapter;

    private List<MediaInfo> mediaInfos;

    private MediaDAOImpl daoImpl;

    /**
     * Public action name; other components send a broadcast with it to make this fragment reload
     * its list from the database.
     */
    public static final String REFRESH_DATA = "refresh_data";

    private SharedPreferences sp_setting;

    private EditText edit_second;

    private long pictureTime;

    private View media_dialog_view;

    private TextView tv_media_dialog_title;

    private AlertDialog dialog;

    private int width, height;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_video_picture, container, false);
        sp_setting = SharedPreferencesUtil.getStarosInstance(getActivity());
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction(REFRESH_DATA);
        // The receiver is registered on the host activity rather than the view, so it must be
        // removed in onDetach.
        getActivity().registerReceiver(refreshDataReceiver,intentFilter);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bt_addVideo = view.findViewById(R.id.bt_video);
        bt_addPicture = view.findViewById(R.id.bt_picture);
        list_select = view.findViewById(R.id.list_select_item);
        bt_second=view.findViewById(R.id.bt_second);
        edit_second=view.findViewById(R.id.edit_second);
        // 0 is both the default and a stored zero; either way the field stays empty.
        pictureTime=sp_setting.getLong("play_media_pictures_duration",0);
        if (pictureTime!=0){
            edit_second.setText(String.valueOf(pictureTime));
        }
        daoImpl = new MediaDAOImpl(getActivity());
        mediaInfos = daoImpl.findAll();
        displayVideoPictureAdapter = new DisplayVideoPictureAdapter(getActivity(), mediaInfos);
        list_select.setAdapter(displayVideoPictureAdapter);
        bt_addVideo.setOnClickListener(this);
        bt_addPicture.setOnClickListener(this);
        bt_second.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_video:
                showAddVideoPictureDialog(R.string.video_dialog_title, new FragmentData().getVideoFile(getActivity()));
                break;
            case R.id.bt_picture:
                showAddVideoPictureDialog(R.string.picture_dialog_title, new FragmentData().getPictureFile(getActivity()));
                break;
            case R.id.bt_second:
                // Empty text is ignored. Otherwise the value is saved, the field loses focus, the
                // keyboard is hidden and a toast echoes the saved value.
                if (!TextUtils.isEmpty(edit_second.getText().toString())) {
                    sp_setting.edit().putLong("play_media_pictures_duration",Long.parseLong(edit_second.getText().toString())).commit();
                    edit_second.clearFocus();
                    hideSoftKeyboard(getActivity());
                    ToastUtil.toastCenterText(getActivity(), getString(R.string.time_tip) + edit_second.getText().toString());
                }
                break;
        }
    }

    /**
     * Each call inflates a fresh dialog view and adapter and overwrites the dialog fields. The
     * title resource id is used for the heading and also passed to the adapter.
     */
    private void showAddVideoPictureDialog(int title, ArrayList<MediaData> mediaData) {
        width=getResources().getDimensionPixelSize(R.dimen.x930);
        height=getResources().getDimensionPixelSize(R.dimen.y600);
        media_dialog_view=LayoutInflater.from(getActivity()).inflate(R.layout.add_video_picture_dialog,null);
        lv_content = media_dialog_view.findViewById(R.id.listview_media_content);
        bt_dialog_ok = media_dialog_view.findViewById(R.id.bt_media_ok);
        tv_media_dialog_title = media_dialog_view.findViewById(R.id.media_dialog_title);
        tv_media_dialog_title.setText(title);
        addVideoPictureAdapter = new AddVideoPictureAdapter(getActivity(), title, mediaData);
        lv_content.setAdapter(addVideoPictureAdapter);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Not cancelable, so the OK button is the only way out, and closing always reloads the
        // list.
        builder.setCancelable(false);
        dialog = builder.create();
        dialog.setView(media_dialog_view);
        dialog.show();
        // The size is set after show(), because the dialog applies its own window layout when
        // shown and would replace earlier values.
        dialog.getWindow().setLayout(width,height);
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.color.colorWhite));
        bt_dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads from the database after closing, so the main list matches what is stored
                // at that moment.
                dialog.dismiss();
                daoImpl = new MediaDAOImpl(getActivity());
                mediaInfos = daoImpl.findAll();
                displayVideoPictureAdapter = new DisplayVideoPictureAdapter(getActivity(), mediaInfos);
                list_select.setAdapter(displayVideoPictureAdapter);
            }
        });
    }

    /**
     * Created with the fragment instance, so it already exists when onCreateView registers it.
     */
    BroadcastReceiver refreshDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(REFRESH_DATA)){
                daoImpl = new MediaDAOImpl(getActivity());
                mediaInfos = daoImpl.findAll();
                displayVideoPictureAdapter = new DisplayVideoPictureAdapter(getActivity(), mediaInfos);
                list_select.setAdapter(displayVideoPictureAdapter);
            }
        }
    };

    /**
     * Hides the keyboard through the window token of whichever view currently has focus; when none
     * has focus, nothing is done.
     */
    public void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // No view may hold focus after the edit field gave it up
        View focusView = activity.getCurrentFocus();
        if (focusView != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    focusView.getWindowToken(), 0);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the registerReceiver call in onCreateView.
        if (refreshDataReceiver != null) {
            getActivity().unregisterReceiver(refreshDataReceiver);
        }
    }
}
