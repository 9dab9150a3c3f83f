/*
 * Inflates the fragment_media_video_update layout and returns it, with no listeners, data or state
 * of its own.
 */
package com.ralnefen.staros.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnefen.staros.R;

public class MediaVideoUpdateFragment extends Fragment{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_media_video_update, container, false);
        return view;
    }

}
