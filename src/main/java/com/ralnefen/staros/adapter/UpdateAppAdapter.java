/*
 * Shows install-file entries as cards with at most one selected overlay visible, tracked by
 * selectedPosition. The adapter remembers which holder is currently bound to each position, so
 * refreshSelection can update visible cards without rebinding them. onBindViewHolder applies the
 * same selectedPosition, so recycled or newly bound cards match. A click passes the tagged
 * position to the listener given to the constructor.
 */
package com.ralnefen.staros.adapter;

import android.content.Context;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnefen.staros.R;
import com.ralnefen.staros.bean.InstallFileInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdateAppAdapter extends RecyclerView.Adapter<UpdateAppAdapter.ViewHolder> implements View.OnClickListener {
    private List<InstallFileInfo> updateList;
    private OnRecyclerviewItemClickListener mOnRecyclerviewItemClickListener = null;
    private Context context;
    /**
     * Maps each position to the holder last bound there; onBindViewHolder keeps a holder under at
     * most one key.
     */
    private Map<Integer, ViewHolder> mHolderMap;
    /**
     * -1 matches no position, so no overlay shows until refreshSelection is called.
     */
    private int selectedPosition = -1;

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

    public UpdateAppAdapter(List<InstallFileInfo> updateList, OnRecyclerviewItemClickListener mOnRecyclerviewItemClickListener) {
        this.updateList = updateList;
        this.mOnRecyclerviewItemClickListener = mOnRecyclerviewItemClickListener;
        mHolderMap = new HashMap<>();
    }

    @Override
    public void onClick(View view) {
        mOnRecyclerviewItemClickListener.onItemClick(view, (int) view.getTag());
    }

    @Override
    public UpdateAppAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (context == null) {
            context = parent.getContext();
        }
        View view = LayoutInflater.from(context).inflate(R.layout.app_item, parent, false);
        view.setOnClickListener(this);
        UpdateAppAdapter.ViewHolder holder = new UpdateAppAdapter.ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(UpdateAppAdapter.ViewHolder holder, int position) {
        InstallFileInfo info = updateList.get(position);
        holder.app_image.setImageDrawable(info.drawable);
        holder.tv_name.setText(info.appName);
        holder.tv_version.setText(info.verName);
        holder.itemView.setTag(position);
        // Covers holders bound after refreshSelection ran, which were not in mHolderMap when the
        // loop updated visibility.
        holder.selected.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        // Drops the holder's old key before re-adding it. Example: a holder recycled from position
        // 2 to 9 loses key 2, so refreshSelection(2) no longer toggles the card now showing item
        // 9.
        mHolderMap.values().remove(holder);
        mHolderMap.put(position, holder);
    }

    @Override
    public int getItemCount() {
        return updateList.size();
    }

    /**
     * Stores the position first so later binds agree, then updates only the holders in the map.
     * Example: pos 4 shows the holder under key 4 and hides all others, and pos -1 hides them all.
     */
    public void refreshSelection(int pos) {
        selectedPosition = pos;
        for (Map.Entry<Integer, ViewHolder> entry : mHolderMap.entrySet()) {
            ViewHolder holder = entry.getValue();
            int position = entry.getKey();
            if (position == pos) {
                holder.selected.setVisibility(View.VISIBLE);
            } else {
                holder.selected.setVisibility(View.GONE);
            }
        }
    }

    public interface OnRecyclerviewItemClickListener {
        void onItemClick(View view, int position);
    }
}
