/*
 * Serves pages from a fixed list of fragment instances, so the page count and order are those of
 * the list.
 */
package com.ralnefen.staros.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/** Pages of fragments for a ViewPager (the file picker dialog's NoScrollViewPager). */
public class NoscviewPageAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragments;

    public NoscviewPageAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        // BEHAVIOR_SET_USER_VISIBLE_HINT reports the shown page through setUserVisibleHint and
        // gives every created page the same lifecycle state.
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
