/*
 * Lists update packages found on USB storage and installs the one the user taps. Pressing the
 * refresh button resolves the USB path, reads the installed apps, and asks FragmentData for
 * matching install files, which fill a seven-column grid. A tap starts the system package
 * installer for that file and records its position in removeIndex. replaceReceiver is registered
 * when the view is created and unregistered in onDestroy, and it drops that entry once the
 * matching package is replaced. mAppInfos and removeIndex are the state shared between the click
 * handler and the receiver.
 */
package com.ralnefen.staros.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.ralnefen.staros.R;
import com.ralnefen.staros.adapter.UpdateAppAdapter;
import com.ralnefen.staros.bean.AppInfo;
import com.ralnefen.staros.bean.FragmentData;
import com.ralnefen.staros.bean.InstallFileInfo;
import com.ralnefen.staros.utils.DataInitialization;
import com.ralnefen.staros.widget.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UpdateAppFragment extends Fragment implements View.OnClickListener {

    private LinearLayout linear_app_refresh;
    private ImageButton bt_app_refresh;
    /**
     * Backs the grid adapter; it is replaced on each refresh and shrunk by replaceReceiver when an
     * update is installed.
     */
    private List<InstallFileInfo> mAppInfos = new ArrayList<>();
    private List<AppInfo> mInstalledApps = new ArrayList<>();
    private UpdateAppAdapter updateAppAdapter;
    private RecyclerView recyclerView;
    /**
     * Position of the last tapped item, starting at 0; replaceReceiver checks it against the list
     * size before using it.
     */
    private int removeIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_update_app, container, false);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: URI, so without this scheme the filter would match
        // none of them.
        filter.addDataScheme("package");
        getActivity().registerReceiver(replaceReceiver, filter);
        linear_app_refresh = (LinearLayout) view.findViewById(R.id.linear_app_fresh);
        bt_app_refresh = (ImageButton) view.findViewById(R.id.bt_app_refresh);
        bt_app_refresh.setOnClickListener(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_app);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 7);
        recyclerView.setLayoutManager(layoutManager);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_app_refresh:
                startCheckUpdate();
                break;
        }

    }

    private void startCheckUpdate() {
        String path = null;
        // The path is looked up only from API 24 on, and that lookup may yield null, which the
        // check below treats like a missing drive.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            path = DataInitialization.getUsbStoragePath(getActivity(), true);
        } else {
            path = "/mnt/usb_storage";
        }
        System.out.println(path);
        if (path != null && new File(path).exists()) {
            mInstalledApps = FragmentData.getSystemInstallApp(getActivity());
            FragmentData fragmentData = new FragmentData();
            mAppInfos = fragmentData.getUpdateAppData(getActivity(), mInstalledApps, path);
            // An empty result leaves the refresh layout and the grid untouched and only shows the
            // no-update toast.
            if (!mAppInfos.isEmpty()) {
                linear_app_refresh.setVisibility(View.GONE);
                updateAppAdapter = new UpdateAppAdapter(mAppInfos, new UpdateAppAdapter.OnRecyclerviewItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        updateAppAdapter.refreshSelection(position);
                        if (mAppInfos == null || mAppInfos.size() == 0) {
                            return;
                        }
                        String path = mAppInfos.get(position).installPath;
                        installApp(path);
                        // Set after the installer is launched; the install finishes later, when
                        // replaceReceiver reads this index.
                        removeIndex = position;
                    }
                });
                recyclerView.setAdapter(updateAppAdapter);
            } else {
                ToastUtil.toastCenterText(getActivity(), R.string.no_update);
            }
        } else {
            ToastUtil.toastCenterText(getActivity(), R.string.no_usb);
        }
    }

    //判断是否使用的是android7.0以上的系统
    public void installApp(String filePath) {
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        // From API 24 on, a file URI handed to another app is refused, so a FileProvider content
        // URI with read permission is sent instead; the authority must match the provider declared
        // by the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri apkUri = FileProvider.getUriForFile(getActivity(), "com.ralnefen.staros.fileProvider", new File(filePath));
            installIntent.setDataAndType(apkUri,
                    "application/vnd.android.package-archive");
        } else {
            installIntent.setDataAndType(Uri.parse("file://" + new File(filePath)),
                    "application/vnd.android.package-archive");
        }
        startActivity(installIntent);
    }


    BroadcastReceiver replaceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A data URI of package:com.example.app gives com.example.app here; the entry is
            // removed only if removeIndex is still in range and names that package.
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED) && removeIndex < mAppInfos.size()
                    && mAppInfos.get(removeIndex).packageName.equals(intent.getData().getSchemeSpecificPart())) {
                mAppInfos.remove(removeIndex);
                updateAppAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (replaceReceiver != null) {
            getActivity().unregisterReceiver(replaceReceiver);
        }
    }
}
