package com.ralnefen.staros.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.ralnefen.staros.R;
import com.ralnefen.staros.activity.UpdateAppActivity;
import com.ralnefen.staros.adapter.UpdateSystemAdapter;
import com.ralnefen.staros.bean.FragmentData;
import com.ralnefen.staros.bean.OverAirData;
import com.ralnefen.staros.bean.SpaceItemDecoration;
import com.ralnefen.staros.bean.SystemUpdateInfo;
import com.ralnefen.staros.bean.Url;
import com.ralnefen.staros.bean.FragmentData.UpdateData;
import com.ralnefen.staros.widget.ToastUtil;
import com.ralnefen.staros.utils.VersionInfoUtil;

import java.util.ArrayList;
import java.util.List;

public class SystemUpdateFragment extends Fragment implements UpdateData, View.OnClickListener {
    private RecyclerView rv_system;
    private UpdateSystemAdapter updateSystemAdapter;
    private List<SystemUpdateInfo> systemUpdateInfoList =new ArrayList<>();
    OverAirData data_rom;
    OverAirData data_apk;
    OverAirData phone_data =new OverAirData();
    private LinearLayout linear_fresh;
    private ImageButton bt_refresh;
    private List<String> serialList;

    Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    linear_fresh.setVisibility(View.GONE);
                    data_rom = (OverAirData) msg.obj;
                    SystemUpdateInfo systemUpdateInfo = new SystemUpdateInfo();
                    systemUpdateInfo.version = data_rom.getLastVersion();
                    systemUpdateInfo.changeLog = data_rom.getUpdateLog().replace("-", "\n-");
                    systemUpdateInfo.fullpackage = System.getProperty("staros.firmware_url", "http://203.0.113.10/firmware/") + data_rom.getRomName();
                    systemUpdateInfo.md5 = data_rom.getMd5();
                    systemUpdateInfo.size = data_rom.getSize();
                    systemUpdateInfo.type = R.string.update_firmware_type;
                    systemUpdateInfo.update = R.string.update_system;
                    systemUpdateInfo.dismiss = R.string.dismiss_system;
                    systemUpdateInfo.icon = R.drawable.update_icon;
                    systemUpdateInfo.sysName = R.string.update_name;
                    systemUpdateInfoList.add(systemUpdateInfo);
                    updateSystemAdapter.notifyDataSetChanged();
                    break;

                case 1:
                    linear_fresh.setVisibility(View.GONE);
                    data_apk = (OverAirData) msg.obj;
                    SystemUpdateInfo systemUpdateInfo_apk = new SystemUpdateInfo();
                    systemUpdateInfo_apk.version = data_apk.getApkVersion();
                    systemUpdateInfo_apk.changeLog = data_apk.getUpdateInfo();
                    systemUpdateInfo_apk.fullpackage = data_apk.getApkUrl();
                    systemUpdateInfo_apk.type = R.string.update_software_type;
                    systemUpdateInfo_apk.update = R.string.update_system;
                    systemUpdateInfo_apk.dismiss = R.string.dismiss_system;
                    systemUpdateInfo_apk.icon = R.mipmap.staros_launcher;
                    systemUpdateInfo_apk.sysName = R.string.update_software;
                    systemUpdateInfoList.add(systemUpdateInfo_apk);
                    updateSystemAdapter.notifyDataSetChanged();
                    break;

                case 2:
                    ToastUtil.toastCenterText(getActivity(),R.string.no_update);
                    break;
                default:
                    break;

            }
        }
    };


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_system_update,container,false);
        linear_fresh = (LinearLayout)view.findViewById(R.id.linear_fresh);
        bt_refresh = (ImageButton)view.findViewById(R.id.bt_refresh);
        bt_refresh.setOnClickListener(this);
        rv_system = (RecyclerView)view.findViewById(R.id.recycler_view_system);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(),3);
        rv_system.setLayoutManager(gridLayoutManager);
        updateSystemAdapter = new UpdateSystemAdapter(systemUpdateInfoList);
        rv_system.addItemDecoration(new SpaceItemDecoration(5));
        rv_system.setAdapter(updateSystemAdapter);
        return view;
    }

    @Override
    public void success(List<OverAirData.DataBean> dataBeanList) {
    }

    @Override
    public void apkInfo(OverAirData data) {
        if (UpdateAppActivity.compareVersions(data.getApkVersion(), VersionInfoUtil.getVerName(getActivity())) > 0){
            Message msg =handler.obtainMessage();
            msg.obj =data;
            msg.what =1;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void romInfo(OverAirData data) {
      long lastVersion =Long.parseLong(data.getLastVersion(),10);
      long phoneVersion =Long.parseLong(phone_data.getPhone_version(),10);
      if (lastVersion>phoneVersion){
          Message msg =handler.obtainMessage();
          msg.obj =data;
          msg.what =0;
          handler.sendMessage(msg);
      }else {
          handler.sendEmptyMessage(2);
      }
    }

    @Override
    public void noUpdate() {
        handler.sendEmptyMessage(2);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.bt_refresh:
                new FragmentData().getOnlineData(Url.rom_url,this);
                new FragmentData().getApkData(Url.apkInfoUrl,this);
                break;
            default:
                break;
        }

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler!=null){
            handler.removeCallbacksAndMessages(null);
        }
        if (updateSystemAdapter.updateReceiver!=null){
            getActivity().unregisterReceiver(updateSystemAdapter.updateReceiver);
        }
    }

}
