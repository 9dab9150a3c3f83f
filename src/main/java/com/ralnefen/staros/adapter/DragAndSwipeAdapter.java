/*
 * Binds each MediaInfo to a row showing an icon chosen from its type string, its name and a
 * numbered badge. The draggable module lets rows be reordered, and each badge number comes from
 * the item's index in the data list at bind time.
 */
package com.ralnefen.staros.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.DraggableModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ralnefen.staros.R;
import com.ralnefen.staros.bean.MediaInfo;
import com.ralnefen.staros.widget.RTextView;

import java.util.List;

public class DragAndSwipeAdapter extends BaseQuickAdapter<MediaInfo, BaseViewHolder> implements DraggableModule {

    private ImageView imageView;
    private RTextView badge_view;

    public DragAndSwipeAdapter(List<MediaInfo> data) {
        super(R.layout.selectdeatail_item, data);
        // Registers the picture and the type icon for the adapter's child-click listener, so taps
        // on either are reported.
        addChildClickViewIds(R.id.imageView);
        addChildClickViewIds(R.id.date_imag);
    }

    @Override
    protected void convert(BaseViewHolder holder, MediaInfo item) {
        imageView = holder.getView(R.id.imageView);
        badge_view = holder.getView(R.id.badge_view);

        // Order matters: a type containing "image" wins over "video" and ".add". Anything
        // unmatched gets the html icon.
        if (item.type.contains("image")){
            imageView.setVisibility(View.VISIBLE);
            badge_view.setVisibility(View.VISIBLE);
            holder.setImageResource(R.id.date_imag,R.mipmap.image_iconxxxhdpi);
        }else if (item.type.contains("video")){
            imageView.setVisibility(View.VISIBLE);
            badge_view.setVisibility(View.VISIBLE);
            holder.setImageResource(R.id.date_imag,R.mipmap.video_iconxxxhdpi);
        }else if (item.type.contains(".add")){
            // The add tile shows only its icon; the other branches set the picture and badge back
            // to visible because rows are recycled.
            imageView.setVisibility(View.GONE);
            holder.setImageResource(R.id.date_imag,R.mipmap.addmore);
            badge_view.setVisibility(View.GONE);
        }else {
            imageView.setVisibility(View.VISIBLE);
            badge_view.setVisibility(View.VISIBLE);
            holder.setImageResource(R.id.date_imag,R.mipmap.html_iconxxxhdpi);
        }

        holder.setText(R.id.text_rsems,item.name);
        // One-based position, so the third item shows "3"; indexOf matches by equals, so equal
        // items share the first one's number.
        badge_view.setText(""+(getData().indexOf(item)+1));
        badge_view.setBackgroundColorNormal(Color.parseColor("#0095FF"));

    }
}
