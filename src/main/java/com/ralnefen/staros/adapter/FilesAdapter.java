/*
 * Binds File entries to listview_content_item rows and tracks one checked entry by its position in
 * selected, where -1 means none. Each bind sets the check box from selected and installs a
 * listener that updates selected and redraws the list. As a result, checking one row unchecks the
 * previous one. getPath turns the stored position back into the File.
 */
package com.ralnefen.staros.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnefen.staros.R;

import java.io.File;
import java.util.List;

/**
 * The entries of one folder. A row's check box selects that entry (one at a time); tapping the
 * row itself is left to the list's item click listener.
 */
public class FilesAdapter extends BaseAdapter {

    private Context context;
    private List<File> files;
    private int selected = -1;

    public FilesAdapter(Context context, List<File> files) {
        this.context = context;
        this.files = files;
    }

    // The checked entry, or null when none is checked
    public File getPath() {
        return selected < 0 ? null : files.get(selected);
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_content_item, parent, false);
            holder.iv = convertView.findViewById(R.id.iv_content);
            holder.tv = convertView.findViewById(R.id.tv_content);
            holder.cb = convertView.findViewById(R.id.checkbox_html);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        File file = files.get(position);
        // Folders get the folder icon; resource 0 clears the image, so a recycled row does not
        // keep a folder icon on a file.
        holder.iv.setImageResource(file.isDirectory() ? R.drawable.file_manager : 0);
        holder.tv.setText(file.getName());
        holder.cb.setChecked(position == selected);
        // The listener is set again on every bind, because a recycled check box must report the
        // position it now shows.
        holder.cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecking the checked row gives -1. Checking row 3 while row 1 is checked sets
                // 3, and the redraw then unchecks row 1.
                selected = ((CheckBox) v).isChecked() ? position : -1;
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    static class Holder {
        public ImageView iv;
        public TextView tv;
        public CheckBox cb;
    }
}
