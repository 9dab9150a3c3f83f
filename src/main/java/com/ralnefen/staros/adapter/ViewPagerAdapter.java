/*
 * Pages a ViewPager through a ready-made list of ImageViews, using each view itself as the page
 * key, so isViewFromObject is an identity check. Returning POSITION_NONE makes
 * notifyDataSetChanged rebuild every page.
 */
package com.ralnefen.staros.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
    private List<ImageView> list;
    public ViewPagerAdapter(Context context, List<ImageView> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Attaches the list's view at this position; it must not already have a parent, which
     * destroyItem ensures by detaching it.
     */
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ((ViewPager) container).addView(list.get(position));
        return list.get(position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

}
