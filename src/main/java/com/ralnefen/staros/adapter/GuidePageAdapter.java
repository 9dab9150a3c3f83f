package com.ralnefen.staros.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

/**
 * Pages of fragments for ModesFragment's ViewPager. Every page is resumed (not only the current
 * one), since the mode tiles observe their events from onResume.
 */
public class GuidePageAdapter extends NoscviewPageAdapter {

    public GuidePageAdapter(Context context, FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm, fragments);
    }
}
