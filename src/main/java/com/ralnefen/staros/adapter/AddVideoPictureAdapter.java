/*
 * Lists videos or pictures with one checkbox per row, and each box mirrors whether the media
 * database already holds an entry for the row's path. Ticking a box adds a MediaInfo with a random
 * UUID id when no entry exists for that path. Unticking deletes by path. The type passed in is
 * compared with two string resource ids to choose the stored media type and duration.
 */
package com.ralnefen.staros.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnefen.staros.R;
import com.ralnefen.staros.bean.MediaData;
import com.ralnefen.staros.bean.MediaInfo;
import com.ralnefen.staros.db.MediaDAOImpl;
import com.ralnefen.staros.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.UUID;

public class AddVideoPictureAdapter extends BaseAdapter{

    private Context context;
    private ArrayList<MediaData> list;
    private SharedPreferences sp_setting;
    /**
     * Holds a string resource id, not text; only R.string.video_dialog_title and
     * R.string.picture_dialog_title select a media type.
     */
    private int type;
    private MediaDAOImpl daoImpl;

    public AddVideoPictureAdapter(Context c, int type, ArrayList<MediaData> list){
        this.context=c;
        sp_setting = SharedPreferencesUtil.getStarosInstance(context);
        this.list=list;
        this.type = type;
        daoImpl = new MediaDAOImpl(context);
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
        final String path = bean.path;
        final String name = bean.tv;
        // The old listener is removed before setChecked. Otherwise, restoring a recycled row's
        // state would fire the previous row's listener and add or delete that row's path.
        holder.cb.setOnCheckedChangeListener(null);
        holder.cb.setChecked(daoImpl.isExist(path));
        holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    // Checked again at tick time, so a path already stored is not inserted twice.
                    boolean isExist = daoImpl.isExist(path);
                    // Read for every tick but used only for pictures, with a default of 5 when
                    // unset. It is stored as text, so 5 becomes "5".
                    long duration = sp_setting.getLong("play_media_pictures_duration", 5);

                    if (!isExist){
                        MediaInfo mediaInfo = new MediaInfo();
                        mediaInfo.setId(UUID.randomUUID().toString());
                        mediaInfo.setName(name);

                        mediaInfo.setPath(path);
                        // A type matching neither resource still stores the id, name and path, but
                        // no type or duration.
                        if (type == R.string.video_dialog_title) {
                            mediaInfo.setType("video");
                            mediaInfo.setDuration(null);
                        }else if(type == R.string.picture_dialog_title){
                            mediaInfo.setType("image");
                            mediaInfo.setDuration(""+duration);
                        }
                        daoImpl.add(mediaInfo);
                    }
                } else {
                    daoImpl.deleteWithPath(path);
                }
            }
        });

        return convertView;
    }
    static class Holder{
        public ImageView iv;
        public TextView tv;
        public CheckBox cb;
    }
}
