/*
 * Binds the playlist to the platform's two-line list row, reusing the recycled row when the list
 * passes one in.
 */
package com.ralnefen.staros.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnefen.staros.bean.MediaInfo;

import java.util.List;

/**
 * The media playlist as stored: the name of each entry with its type below it.
 */
public class DisplayVideoPictureAdapter extends BaseAdapter {

    private Activity activity;
    private List<MediaInfo> mediaInfos;

    public DisplayVideoPictureAdapter(Activity activity, List<MediaInfo> mediaInfos) {
        this.activity = activity;
        // The list is kept by reference, so the caller changes it and then calls
        // notifyDataSetChanged to show the change.
        this.mediaInfos = mediaInfos;
    }

    @Override
    public int getCount() {
        return mediaInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mediaInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not stay with an entry when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // simple_list_item_2 has the views text1 and text2, which the next lines fill.
            convertView = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        MediaInfo info = mediaInfos.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(info.getName());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(info.getType());
        return convertView;
    }
}
