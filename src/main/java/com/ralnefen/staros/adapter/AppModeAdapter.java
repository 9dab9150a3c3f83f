/*
 * Shows app cards in a RecyclerView and reports clicks to an OnItemClickListener, using the
 * adapter position stored as each card's tag. In "app" mode each bound card shows a selection
 * marker when its package matches the saved open_app_package_name setting. refreshSelection moves
 * that marker to a chosen index and saves the chosen package. mHolderMap records which holder
 * currently shows each position, so the marker can change without a rebind. The context and
 * settings come from the first parent seen in onCreateViewHolder, so a holder must be created
 * before either selection method runs.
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
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppModeAdapter extends RecyclerView.Adapter<AppModeAdapter.ViewHolder> implements View.OnClickListener{
    private List<AppInfo> appList;
    private Context context;
    private OnItemClickListener onItemClickListener;
    /**
     * Maps position to holder, with at most one entry per holder, because a holder is removed from
     * its old position before being re-added.
     */
    private Map<Integer,  ViewHolder> mHolderMap;
    private SharedPreferences sp_setting;
    private String type;

    @Override
    public void onClick(View v) {
        // The tag is the position set in onBindViewHolder. setOnItemClickListener must be called
        // before the first click, or the null listener throws.
        onItemClickListener.onItemClick(v, (int) v.getTag());
    }

    public interface OnItemClickListener{
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        ImageView app_image;
        TextView tv_name, tv_version;
        RelativeLayout selected;

        public ViewHolder(View view) {
            super(view);
            cardView = (CardView) view;
            app_image = (ImageView) view.findViewById(R.id.app_image);
            tv_name = (TextView) view.findViewById(R.id.app_name);
            tv_version = (TextView) view.findViewById(R.id.app_version);
            selected = (RelativeLayout) view.findViewById(R.id.select_layout);
        }
    }

    public AppModeAdapter(List<AppInfo> appList, String type) {
        this.appList = appList;
        this.type = type;
        mHolderMap = new HashMap<Integer, ViewHolder>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the first call captures the context and settings, and all later holders reuse them.
        if (context == null) {
            context = parent.getContext();
            sp_setting = SharedPreferencesUtil.getStarosInstance(context);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.app_item, parent, false);
        view.setOnClickListener(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AppInfo appInfo = appList.get(position);
        holder.app_image.setImageDrawable(appInfo.drawable);
        holder.tv_name.setText(appInfo.appName);
        holder.tv_version.setText(appInfo.verName);
        holder.itemView.setTag(position);

        // values().remove drops the entry mapping to this holder, so a recycled holder stops being
        // listed under the position it showed before.
        mHolderMap.values().remove(holder);
        mHolderMap.put(position, holder);
        // In any other mode, the marker visibility is left as the layout or an earlier binding set
        // it.
        if (type.equals("app")) {
            restoreSelectApp(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return appList.size();
    }

    public void restoreSelectApp(ViewHolder holder, int position){
        String openAppPackage = sp_setting.getString("open_app_package_name", null);

        // A null setting, meaning no app chosen yet, hides the marker on every card.
        if (openAppPackage != null && openAppPackage.equals(appList.get(position).packageName)) {
            holder.selected.setVisibility(View.VISIBLE);
        } else {
            holder.selected.setVisibility(View.GONE);
        }
    }

    public void refreshSelection(int index) {
        Set<Map.Entry<Integer, ViewHolder>> holderSet = mHolderMap.entrySet();
        for (Map.Entry<Integer, ViewHolder> entry : holderSet) {
            ViewHolder holder = entry.getValue();

            // The Integer key is unboxed and compared by value with index.
            if(entry.getKey() == index){
                holder.selected.setVisibility(View.VISIBLE);
                // The package is saved only when some holder is currently mapped to index; if that
                // row has never been bound, nothing is written.
                sp_setting.edit().putString("open_app_package_name", appList.get(index).packageName).commit();
            }else{
                holder.selected.setVisibility(View.GONE);
            }
        }
    }


}
