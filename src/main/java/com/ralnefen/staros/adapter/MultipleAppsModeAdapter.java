/*
 * Shows a list of apps as cards, each with a selection overlay, and keeps the set of selected app
 * names in shared preferences. Selection state lives in a public static map keyed by list
 * position, with every position starting at false. The constructor then restores saved names into
 * that map. Each bind shows or hides the overlay from the map and writes the updated name set back
 * under "app_launcher_package". Clicks go to the registered listener with the position stored in
 * the view tag, so code outside can change entries in the map and rebind.
 */
package com.ralnefen.staros.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnefen.staros.R;
import com.ralnefen.staros.bean.AppInfo;
import com.ralnefen.staros.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MultipleAppsModeAdapter extends RecyclerView.Adapter<MultipleAppsModeAdapter.ViewHolder> implements View.OnClickListener {
    private List<AppInfo> appList;
    private OnItemClickListener onItemClickListener;
    private Context context;
    private SharedPreferences sp_setting = SharedPreferencesUtil.getStarosInstance(context);
    /**
     * Keyed by adapter position; selectApp unboxes get(position) directly, so every bound position
     * needs an entry, which initMap provides for indexes 0 to size-1.
     */
    public static Map<Integer, Boolean> isSelected;
    /**
     * Holds appName values, not package names, and is the set written to preferences on each bind.
     */
    private Set<String> mSelectedApps;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        ImageView app_image;
        TextView tv_name;
        TextView tv_version;
        RelativeLayout selected;

        public ViewHolder(View view) {
            super(view);
            cardView = (CardView) view;
            app_image = view.findViewById(R.id.app_image);
            tv_name = view.findViewById(R.id.app_name);
            tv_version = view.findViewById(R.id.app_version);
            selected = view.findViewById(R.id.select_layout);
        }
    }

    public MultipleAppsModeAdapter(List<AppInfo> appList) {
        this.appList = appList;
        // initMap must run before restoreSelectApp, because restore sets entries to true and a
        // later initMap would reset them all to false.
        initMap();
        mSelectedApps = new HashSet<String>();
        restoreSelectApp();
    }

    public void initMap() {
        isSelected = new HashMap<>();
        for (int i = 0; i < appList.size(); i++) {
            isSelected.put(i, false);
        }
    }

    @Override
    public void onClick(View view) {
        // The tag is the position set in onBindViewHolder, so the listener receives the position
        // of the bound item.
        onItemClickListener.onItemClick(view, (int) view.getTag());
    }

    @Override
    public MultipleAppsModeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (context == null) {
            context = parent.getContext();
        }
        View view = LayoutInflater.from(context).inflate(R.layout.app_item, parent, false);
        // The adapter itself is the click listener for every item view and forwards clicks to
        // onItemClickListener.
        view.setOnClickListener(this);
        MultipleAppsModeAdapter.ViewHolder holder = new MultipleAppsModeAdapter.ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MultipleAppsModeAdapter.ViewHolder holder, int position) {
        AppInfo info = appList.get(position);
        holder.app_image.setImageDrawable(info.drawable);
        holder.tv_name.setText(info.appName);
        holder.tv_version.setText(info.verName);
        holder.itemView.setTag(position);
        selectApp(holder, position);
    }

    private void selectApp(MultipleAppsModeAdapter.ViewHolder holder, int position) {
        if (isSelected.get(position)) {
            holder.selected.setVisibility(View.VISIBLE);
            mSelectedApps.add(appList.get(position).appName);
        } else {
            holder.selected.setVisibility(View.GONE);
            mSelectedApps.remove(appList.get(position).appName);
        }
        // commit writes synchronously on every bind, so the stored set always reflects the
        // selection state of the positions bound so far.
        sp_setting.edit().putStringSet("app_launcher_package", mSelectedApps).commit();
    }

    @Override
    public int getItemCount() {
        return appList.size();
    }

    public void restoreSelectApp() {
        // Example: stored {"Maps"} with "Maps" at index 3 sets isSelected[3] to true and adds
        // "Maps". Stored names absent from the list are ignored, and every list entry that shares
        // a matching name is selected.
        Set set = sp_setting.getStringSet("app_launcher_package", null);
        if (set != null && !set.isEmpty()) {
            Iterator iterator = set.iterator();
            while (iterator.hasNext()) {
                String s = (String) iterator.next();
                for (int i = 0; i < appList.size(); i++) {
                    if (s.equals(appList.get(i).appName)) {
                        isSelected.put(i, true);
                        mSelectedApps.add(s);
                    }
                }
            }
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }
}
