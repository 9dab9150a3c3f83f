/*
 * Shows each root path as the text of a platform single-line row. filesList turns a chosen row
 * into the File list of that folder, read from disk on every call.
 */
package com.ralnefen.staros.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The storage roots, one path a row.
 */
public class FilePathAdapter extends BaseAdapter {

    private Context context;
    private List<String> paths;

    public FilePathAdapter(Context context, List<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    // The entries directly under the root at position; empty when it cannot be listed
    public List<File> filesList(int position) {
        // listFiles returns null when the path is not a folder or cannot be read, and it does not
        // sort the entries.
        File[] files = new File(paths.get(position)).listFiles();
        // A new mutable ArrayList is returned in both cases, so the caller may add or remove
        // entries.
        return files == null ? new ArrayList<File>() : new ArrayList<>(Arrays.asList(files));
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(paths.get(position));
        return convertView;
    }
}
