/*
 * Lets the user browse storage and choose a directory, which is saved in shared preferences under
 * "play_video_directory_path" and shown after the "Directory:" label. Storage roots from
 * DataInitialization fill the left list. Tapping a root creates a FilesAdapter for the right list
 * and enables the select button. Tapping a readable directory there replaces that adapter with the
 * directory's contents. The browse button reveals the hidden panel. The select button saves the
 * adapter's current path only if it is a directory, then hides the panel again.
 */
package com.ralnefen.staros.fragment;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnefen.staros.R;
import com.ralnefen.staros.adapter.FilePathAdapter;
import com.ralnefen.staros.adapter.FilesAdapter;
import com.ralnefen.staros.utils.SharedPreferencesUtil;
import com.ralnefen.staros.utils.DataInitialization;
import com.ralnefen.staros.widget.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaVideoFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Button bt_browse,bt_select;

    private LinearLayout linearLayout;

    private ListView list_file_title,list_files;

    private FilePathAdapter filePathAdapter;

    private FilesAdapter filesAdapter;

    private final String BASE_PATH = "Directory:";

    private TextView tv_directory;

    /**
     * Holds the value read at view creation; a later selection updates the preference and the
     * label but not this field.
     */
    private String path;

    private SharedPreferences sp_setting;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_media_video, container, false);
        sp_setting = SharedPreferencesUtil.getStarosInstance(getActivity());
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bt_browse = (Button) view.findViewById(R.id.bt_browse);
        bt_select = (Button) view.findViewById(R.id.bt_select_video);
        linearLayout= (LinearLayout) view.findViewById(R.id.linear_vedio);
        tv_directory = (TextView) view.findViewById(R.id.tv_directory);
        list_file_title = (ListView) view.findViewById(R.id.list_video_title);
        list_files = (ListView) view.findViewById(R.id.list_video_content);
        // Null until a directory has been saved once; the label then keeps its layout text.
        path = sp_setting.getString("play_video_directory_path", null);
        if (path!=null){
            tv_directory.setText(BASE_PATH + path);
        }
        filePathAdapter = new FilePathAdapter(getActivity(), DataInitialization.getStoragePath(getActivity()));
        list_file_title.setAdapter(filePathAdapter);
        list_file_title.setOnItemClickListener(this);
        // The select button gets its listener only in onItemClick, so it does nothing until a
        // storage root has been tapped.
        bt_browse.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_browse:
                linearLayout.setVisibility(View.VISIBLE);
                bt_select.setVisibility(View.VISIBLE);
                break;
            case R.id.bt_select_video:
                // filesAdapter always exists here, because this case can only run after
                // onItemClick has attached the listener; a null path is ignored without feedback.
                if (filesAdapter.getPath() != null) {
                    if (filesAdapter.getPath().isDirectory()) {
                        // commit() writes synchronously, so the path is on disk before the panel
                        // closes.
                        sp_setting.edit().putString("play_video_directory_path", filesAdapter.getPath().getAbsolutePath()).commit();
                        tv_directory.setText(BASE_PATH + filesAdapter.getPath().getAbsolutePath());
                        linearLayout.setVisibility(View.GONE);
                        bt_select.setVisibility(View.GONE);
                    } else {
                        ToastUtil.toastCenterText(getActivity(), R.string.select_video_tip);
                    }
                }
                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A new adapter for the tapped root replaces any folder the user had browsed into.
        filesAdapter = new FilesAdapter(getActivity(), filePathAdapter.filesList(position));
        list_files.setAdapter(filesAdapter);
        bt_select.setOnClickListener(this);
        // The inner listener reads the filesAdapter field it reassigns, so each tap acts on the
        // folder currently shown, one level deeper each time.
        list_files.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = (File) filesAdapter.getItem(position);
                // Unreadable entries and plain files are ignored; only readable directories open.
                if (file.canRead()) {
                    if (file.isDirectory()) {
                        filesAdapter = new FilesAdapter(getActivity(), listFolderContents(file));
                        list_files.setAdapter(filesAdapter);
                    }
                }
            }
        });
    }

    /**
     * Shared buffer that every listFolderContents call replaces with a new list, which is then
     * returned.
     */
    private List<File> mList;

    /**
     * listFiles() returns null for a non-directory or on an I/O error, so those cases yield an
     * empty list; entries keep listFiles order, unsorted.
     */
    public List<File> listFolderContents(File folder) {
        mList = new ArrayList<>();
        listFolderAddList(folder.listFiles());
        return mList;
    }

    private void listFolderAddList(File[] files) {
        if (files != null && files.length > 0) {
            for (File f : files) {
                if (!f.equals(null)) {
                    mList.add(f);
                }
            }
        }
    }
}
