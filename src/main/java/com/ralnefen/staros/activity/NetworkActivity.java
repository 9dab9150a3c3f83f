/*
 * Setup-guide step for joining Wi-Fi: it scans, lists networks in a spinner and connects with a
 * typed password. WifiBroadcastReceiver, live from onResume to onPause, rebuilds realWifiList on
 * scan results and, on connection changes, switches the button between "Connect" and "Next", shows
 * the check icons and reveals the password error. A disconnection counts as a failed password only
 * when isClick (set by a connect tap) and connecting (set by a CONNECTING broadcast) are both
 * true. Once connected, the button opens ServerActivity. Skip opens an offline confirmation
 * dialog.
 */
package com.ralnefen.staros.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralnefen.staros.R;
import com.ralnefen.staros.adapter.SpinnerSingleAdapter;
import com.ralnefen.staros.application.MyApplication;
import com.ralnefen.staros.bean.WifiBean;
import com.ralnefen.staros.bean.WifiSupport;
import com.ralnefen.staros.utils.CollectionUtils;
import com.ralnefen.staros.utils.DialogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NetworkActivity extends AppCompatActivity {
    private Button bt_skip, bt_connect;
    private ImageView iv_state, iv_wifi_name, iv_wifi_pw;
    private Spinner sp_wifi;
    private LinearLayout linear_back;
    private EditText edit_pw;
    private TextView tv_error;

    /**
     * The same list object is given to the spinner adapter, so every rebuild clears and refills it
     * in place rather than replacing it.
     */
    List<WifiBean> realWifiList = new ArrayList<>();
    private SpinnerSingleAdapter adapter;
    private WifiManager wifiManager;
    private String wifi_name = null;
    private String TAG = getClass().getSimpleName();
    private WifiBroadcastReceiver wifiReceiver;

    /**
     * isClick marks a connect attempt from the button, and connecting marks that the system
     * reported CONNECTING. A CONNECTED broadcast resets both.
     */
    private boolean isClick = false;
    private boolean connecting = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network);
        //加入此界面
        ActivityManager.getInstance().pushOneActivity(this);

        //获取WifiManager对象并开始扫描
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Results arrive later as SCAN_RESULTS_AVAILABLE_ACTION. They are only received while the
        // receiver registered in onResume is active (until onPause).
        wifiManager.startScan();

        bt_skip = findViewById(R.id.bt_network_skip);
        bt_connect = findViewById(R.id.bt_connect);
        iv_state = findViewById(R.id.iv_3);
        sp_wifi = findViewById(R.id.spinner_wifi);
        edit_pw = findViewById(R.id.edit_pw);
        linear_back = findViewById(R.id.back);
        tv_error = findViewById(R.id.tv_pw_error);
        iv_wifi_name = findViewById(R.id.iv_wifi_name);
        iv_wifi_pw = findViewById(R.id.iv_wifi_pw);

        iv_state.setBackgroundResource(R.drawable.indicator_ellipse);


        adapter = new SpinnerSingleAdapter(NetworkActivity.this, R.layout.spinner_item, realWifiList);
        sp_wifi.setAdapter(adapter);

        sp_wifi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a network other than the connected one drops the current connection
                // and clears the password, so the button then takes the password path instead of
                // "Next".
                wifi_name = realWifiList.get(position).getWifiName();
                // getSSID returns the name in double quotes, for example "\"Home\"", so the quotes
                // are stripped before it is compared with the scanned name Home.
                if (isWifiConnect() && wifi_name.equals(wifiManager.getConnectionInfo().getSSID().replaceAll("\"", ""))) {
                    return;
                }
                //断开其他的连接
                wifiManager.disconnect();
                edit_pw.getText().clear();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        bt_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtil.confirmOfflineDialog(NetworkActivity.this, "Setup offline",
                        "This will skip the setup process for Star Control. Continue?",
                        "Yes", "No");
            }
        });

        //连接wifi
        bt_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("wifi--->"+isWifiConnect());
                // When Wi-Fi is already connected the password is not checked and the guide moves
                // on.
                if (isWifiConnect()) {
                    startActivity(new Intent(NetworkActivity.this, ServerActivity.class));
                    overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
                } else {
                    String password = edit_pw.getText().toString();
                    // Nothing happens without a chosen network and a non-empty password.
                    if (wifi_name != null && !TextUtils.isEmpty(password)) {
                        isClick = true;
                        // Reset so that a DISCONNECTED broadcast arriving before CONNECTING does
                        // not show the password error.
                        connecting = false;
                        hideSoftKeyboard(NetworkActivity.this);
                        tv_error.setVisibility(View.INVISIBLE);
                        // The button stays disabled until a receiver broadcast re-enables it:
                        // CONNECTED, or DISCONNECTED while the password field has text.
                        bt_connect.setEnabled(false);
                        connectWifiPws(wifi_name, password);
                        edit_pw.clearFocus();
                    }
                }
            }
        });

        linear_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Connecting to a WiFi Network
     */
    public void connectWifiPws(String wifiName, String password) {
        ConnectivityManager connMgr = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Only when Wi-Fi is not connected: the current network is disabled, a configuration from
        // WifiSupport is added, and enableNetwork with true tries that network while disabling the
        // others.
        if (!connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                .isConnected()) {
            wifiManager.disableNetwork(wifiManager.getConnectionInfo().getNetworkId());
            WifiConfiguration config = WifiSupport.getWifiConfig(wifiManager, wifiName,
                    password, true);
            int netId = wifiManager.addNetwork(config);
            wifiManager.enableNetwork(netId, true);
        }
    }

    /**
     * 扫描到的wifi列表
     */
    public void sortScaResult() {
        //去重后返回list
        List<ScanResult> scanResults = WifiSupport
                .noSameName(WifiSupport.getWifiScanResult(MyApplication.getContext()));
        System.out.println(scanResults);

        realWifiList.clear();

        // Scan results are de-duplicated by name before this loop, so each SSID appears once in
        // the spinner.
        if (!CollectionUtils.isNullOrEmpty(scanResults)) {
            for (int i = 0; i < scanResults.size(); i++) {
                WifiBean bean = new WifiBean();
                bean.setWifiName(scanResults.get(i).SSID);
                bean.setCapabilities(scanResults.get(i).capabilities);
                // WifiSupport.getLevel maps the raw signal value to a level, which is stored as a
                // string.
                bean.setLevel(WifiSupport.getLevel(scanResults.get(i).level) + "");

                realWifiList.add(bean);
                // Sorting and notifying inside the loop keeps the list in WifiBean's natural order
                // after every insertion.
                Collections.sort(realWifiList);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * wifi列表状态改变
     */
    public void wifiListChange() {
        sortScaResult();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Registered in onResume and unregistered in onPause.
        wifiReceiver = new WifiBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // 监听wifi状态变化
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // 监听wifi连接状态
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // 监听扫描结果改变
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

        registerReceiver(wifiReceiver, intentFilter);
    }

    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token comes from the focused view. This is called while the password field is
        // in use.
        inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }


    /**
     * 判断当前wifi是否连接
     */
    public boolean isWifiConnect() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Reads the TYPE_WIFI NetworkInfo, so other network types do not count as connected.
        return wifiNetworkInfo.isConnected();
    }


    public class WifiBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if(WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())){
                //这个监听wifi的打开与关闭，与wifi的连接无关
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                // Turning Wi-Fi off empties the spinner. Other states in this broadcast are
                // ignored.
                if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                    realWifiList.clear();
                    adapter.notifyDataSetChanged();
                }
            }else if(WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())){
                //wifi连接状态发生变化
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                Log.d(TAG, "--NetworkInfo--" + networkInfo.toString());

                // Rebuilds the list if it is still empty, so the SSID match below has entries to
                // search.
                if (realWifiList.isEmpty()) {
                    sortScaResult();
                }

                if (NetworkInfo.State.DISCONNECTED == networkInfo.getState()) {
                    Log.d(TAG, "wifi没连接上");
                    adapter.notifyDataSetChanged();
                    iv_wifi_name.setVisibility(View.GONE);
                    iv_wifi_pw.setVisibility(View.GONE);
                    bt_connect.setText("Connect");
                    // The button comes back only if a password is present. The error shows only
                    // after a button attempt that reached CONNECTING.
                    if (!TextUtils.isEmpty(edit_pw.getText().toString())) {
                        bt_connect.setEnabled(true);
                        if (isClick && connecting) {
                            tv_error.setVisibility(View.VISIBLE);
                        }
                    }

                } else if (NetworkInfo.State.CONNECTED == networkInfo.getState()) {
                    Log.d(TAG, "wifi已连接上");
                    String connectSSID = null;
                    // Above API 26 the SSID is read from WifiManager; on older builds it comes
                    // from the broadcast's WIFI_INFO extra.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                        connectSSID = wifiManager.getConnectionInfo().getSSID();
                    }else{
                        if(wifiInfo!=null){
                            connectSSID = wifiInfo.getSSID();
                        }
                    }
                    for (int i = 0; i < realWifiList.size(); i++) {
                        // Selecting the connected network and filling "......" shows a saved
                        // state. While the connection holds, onItemSelected matches the SSID and
                        // returns before disconnecting or clearing this text.
                        if (realWifiList.get(i).getWifiName().equals(connectSSID.replaceAll("\"",""))) {
                            sp_wifi.setSelection(i);
                            edit_pw.setText("......");
                        }
                    }
                    iv_wifi_name.setVisibility(View.VISIBLE);
                    iv_wifi_pw.setVisibility(View.VISIBLE);
                    bt_connect.setEnabled(true);
                    bt_connect.setText("Next");
                    tv_error.setVisibility(View.INVISIBLE);
                    isClick = false;
                    connecting = false;

                } else if (NetworkInfo.State.CONNECTING == networkInfo.getState()) {
                    Log.d(TAG, "wifi正在连接");
                    // Records that the attempt reached the system, arming the failure check in the
                    // DISCONNECTED branch.
                    connecting = true;
                    tv_error.setVisibility(View.INVISIBLE);

                }
            }else if(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())){
                System.out.println("wifi 状态发生变化");
                //wifi列表改变
                wifiListChange();

            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // wifiReceiver is null if onResume never ran. Otherwise the receiver from the last
        // onResume is removed, so a pause and resume without a stop leaves none behind.
        if (wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
        }
    }

}
