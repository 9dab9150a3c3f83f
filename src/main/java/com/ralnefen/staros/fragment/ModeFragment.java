/*
 * Shows the entries from FragmentData.getModeData() in a three-column RecyclerView grid. It hands
 * the host activity's Window to ModeAdapter, captured when the fragment attaches.
 */
package com.ralnefen.staros.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ralnefen.staros.R;
import com.ralnefen.staros.adapter.ModeAdapter;
import com.ralnefen.staros.bean.FragmentData;

public class ModeFragment extends Fragment {

    private ModeAdapter modeAdapter;

    private Window window;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreateView, so the window is set by the time the adapter is
        // built.
        window=activity.getWindow();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mode, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        modeAdapter = new ModeAdapter(new FragmentData().getModeData(),window);
        recyclerView.setAdapter(modeAdapter);
        return view;
    }
}
