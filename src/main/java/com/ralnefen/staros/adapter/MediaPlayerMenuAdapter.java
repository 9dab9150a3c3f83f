/*
 * Binds MenuItem entries to media_menu_item rows, caching each row's views in a Holder stored as
 * its tag so a recycled row skips the lookups. selectItem holds the checked position, with -1
 * meaning none. setSelectItem only stores the value, so the caller must call notifyDataSetChanged
 * for the check to move.
 */
package com.ralnefen.staros.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnefen.staros.R;
import com.ralnefen.staros.bean.MenuItem;

import java.util.List;

/**
 * The media player's menu: icon, title and tip of each page; the selected row is checked.
 */
public class MediaPlayerMenuAdapter extends BaseAdapter {

    private Activity activity;
    private List<MenuItem> menuList;
    private int selectItem = -1;

    public MediaPlayerMenuAdapter(Activity activity, List<MenuItem> menuList) {
        this.activity = activity;
        this.menuList = menuList;
    }

    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

    @Override
    public int getCount() {
        return menuList.size();
    }

    @Override
    public Object getItem(int position) {
        return menuList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.media_menu_item, parent, false);
            holder.iv = convertView.findViewById(R.id.iv_media_menu);
            holder.ck = convertView.findViewById(R.id.ck_media_menu);
            holder.tv_tip = convertView.findViewById(R.id.tv_media_menu_tip);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        MenuItem item = menuList.get(position);
        // item.iv is used as a drawable resource id, since setImageResource takes one.
        holder.iv.setImageResource(item.iv);
        // The title is set on the CheckedTextView itself, so the title and the check mark share
        // one view.
        holder.ck.setText(item.tv);
        holder.tv_tip.setText(item.tv_tip);
        // This is set on every bind, not only on new rows, so a recycled row drops the check of
        // the position it showed before; with selectItem 2, only row 2 is checked.
        holder.ck.setChecked(position == selectItem);
        return convertView;
    }

    public static class Holder {
        public ImageView iv;
        public CheckedTextView ck;
        public TextView tv_tip;
    }
}
