/*
 * Backs a list of media rows, each with a checkbox, and keeps the checked paths in the shared
 * setting play_picture_select_picture. initData seeds a position-to-checked map from the saved
 * set. getView sets each box from that map. A click flips the position, rebuilds the path set from
 * every checked position, writes it back and refreshes the list. The map is filled once, in the
 * constructor, with one entry per list position.
 */
package com.ralnefen.staros.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnefen.staros.R;
import com.ralnefen.staros.bean.MediaData;
import com.ralnefen.staros.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class AddPictureAdapter extends BaseAdapter{

    private Context context;
    private ArrayList<MediaData> list;
    private SharedPreferences sp_setting;

    public AddPictureAdapter(Context c, ArrayList<MediaData> list){
        this.context=c;
        sp_setting = SharedPreferencesUtil.getStarosInstance(context);
        this.list=list;
        initData();
    }

    /**
     * Keyed by list position; the value is true when that row's path is in the saved set.
     */
    private HashMap<Integer, Boolean> isSelected;

    // 初始化数据
    private void initData() {
        isSelected = new HashMap<Integer, Boolean>();
        // the saved choice, so that a click adds to it rather than starting it anew
        Set<String> saved = sp_setting.getStringSet("play_picture_select_picture", null);
        for (int i = 0; i < list.size(); i++) {
            // A null saved set, meaning nothing has been stored yet, leaves every row unchecked.
            getIsSelect().put(i, saved != null && saved.contains(list.get(i).path));
        }
    }

    public HashMap<Integer, Boolean> getIsSelect() {
        return isSelected;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if(convertView==null){
            holder=new Holder();
            convertView=LayoutInflater.from(context).inflate(R.layout.listview_content_item, null);
            holder.iv=(ImageView)convertView.findViewById(R.id.iv_content);
            holder.tv=(TextView)convertView.findViewById(R.id.tv_content);
            holder.cb = (CheckBox)convertView.findViewById(R.id.checkbox_html);
            convertView.setTag(holder);
        }else{
            holder=(Holder)convertView.getTag();
        }
        MediaData bean=list.get(position);
        holder.iv.setImageResource(bean.iv);
        holder.tv.setText(bean.tv);
        // The map, not the recycled view, decides the checked state, so a reused row does not keep
        // the previous row's tick.
        holder.cb.setChecked(getIsSelect().get(position));
        final String path = bean.path;

        // Runs on every bind, so the click listener captures this row's position and path and
        // replaces any listener left on a recycled view.
        saveAndRestoreData(position, holder, path);

        return convertView;
    }

    private void saveAndRestoreData(final int position, Holder holder, final String path) {
        //save data
        holder.cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle, then rebuild from the whole map. Example: with rows a, b, c and only b
                // saved, clicking a's box stores {a, b}; clicking b's instead stores an empty set.
                if (getIsSelect().get(position)) {
                    getIsSelect().put(position, false);
                }else{
                    getIsSelect().put(position, true);
                }
                Set<String> set = new HashSet<>();
                for (int i=0; i< list.size(); i++){
                    if (getIsSelect().get(i)){
                        set.add(list.get(i).path);
                    }
                    // The set is written on each loop pass with the paths collected so far, so the
                    // write on the last pass holds the full selection.
                    sp_setting.edit().putStringSet("play_picture_select_picture", set).commit();
                }

                // Rebinds the visible rows so every box matches the map again.
                notifyDataSetChanged();
            }
        });

        //restore data
        Set<String> playPictures = sp_setting.getStringSet("play_picture_select_picture",null);
        // This can only tick a box. A path found in the saved set is set checked, while any other
        // path keeps the state taken from the map.
        if (playPictures != null){
            Iterator iterator = playPictures.iterator();
            while (iterator.hasNext()) {
                String savedPath = (String) iterator.next();
                if (path.equals(savedPath)){
                    holder.cb.setChecked(true);
                }
            }
        }
    }

    static class Holder{
        public ImageView iv;
        public TextView tv;
        public CheckBox cb;
    }
}
