/*
 * Drives a setup step that chooses between Wi-Fi and Ethernet. The Ethernet panel is built in
 * code: defaultEth lays out a centred icon and a disconnected caption, and showEth rebuilds the
 * panel with a connected caption, a hint and a Next button, while greying out and disabling the
 * Wi-Fi switch. A broadcast receiver registered in onResume switches between these two layouts
 * when Ethernet connectivity changes. Turning the Wi-Fi switch on enables the radio and opens
 * NetworkActivity, and the offline button asks for confirmation through DialogUtil.
 */
package com.ralnefen.staros.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralnefen.staros.R;
import com.ralnefen.staros.utils.DialogUtil;

public class ChooseNetwork extends AppCompatActivity {
    private Switch sw_wifi;
    private WifiManager wifiManager;
    private LinearLayout linear_back;
    private Button bt_offline;
    private ImageView iv_state;
    private ImageView iv_ethernet;
    private TextView tv_ethernet;
    private RelativeLayout relative_ethernet;
    private RelativeLayout relative_wifi;
    /**
     * These ids are given to views created in code so that RelativeLayout rules such as BELOW and
     * LEFT_OF can refer to them. They must stay distinct from each other within the panel.
     */
    private int image_id=1;
    private int state_text_id=2;
    private int tip_text_id=3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_network);
        // Adds this screen to the shared ActivityManager instance, as DateActivity also does.
        ActivityManager.getInstance().pushOneActivity(this);
        // The WifiManager is taken from the application context, so it is not tied to this
        // activity's lifetime.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        sw_wifi=findViewById(R.id.sw_wifi);
        relative_wifi=findViewById(R.id.relative_wifi);
        linear_back=findViewById(R.id.back);
        bt_offline=findViewById(R.id.bt_network_offline);
        iv_state=findViewById(R.id.iv_3);
        relative_ethernet=findViewById(R.id.relative_ethernet);

        iv_state.setBackgroundResource(R.drawable.indicator_ellipse);

        // The panel starts with the disconnected Ethernet layout; the receiver replaces it once a
        // connected Ethernet broadcast arrives.
        defaultEth();

        // The switch is set to the radio's current state before its listener is attached, so this
        // first setChecked neither toggles Wi-Fi nor opens NetworkActivity.
        if (wifiManager.isWifiEnabled()){
            sw_wifi.setChecked(true);
        }else {
            sw_wifi.setChecked(false);
        }

        sw_wifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switching on enables the radio and opens NetworkActivity straight away;
                // switching off only disables the radio. The receiver's setChecked(false) also
                // lands here when the switch was on, so it turns Wi-Fi off.
                if (isChecked){
                    wifiManager.setWifiEnabled(true);
                    startActivity(new Intent(ChooseNetwork.this,NetworkActivity.class));
                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                }else{
                    wifiManager.setWifiEnabled(false);
                }
            }
        });

        bt_offline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.confirmOfflineDialog(ChooseNetwork.this,"Setup offline","This will skip the setup process for Star Control. Continue?","Yes","No");
            }
        });

        linear_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void defaultEth(){
        // Clears the whole panel first, so calling this after showEth drops the hint and the Next
        // button and rebuilds the icon and caption as new views.
        relative_ethernet.removeAllViews();
        relative_ethernet.setBackgroundResource(R.drawable.ethernet_bg);
        relative_wifi.setBackgroundResource(R.drawable.wifi_bg);
        // Re-enables the Wi-Fi switch that showEth disables.
        sw_wifi.setEnabled(true);

        iv_ethernet=new ImageView(this);
        iv_ethernet.setImageResource(R.drawable.ic_guide_ethernet);
        iv_ethernet.setAdjustViewBounds(true);
        iv_ethernet.setId(image_id);

        tv_ethernet=new TextView(this);
        tv_ethernet.setId(state_text_id);
        tv_ethernet.setText("Ethernet is disconnected");
        tv_ethernet.setTextColor(getResources().getColor(R.color.grey_txt));
        tv_ethernet.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.network_text_size));

        // Icon size and margins are raw pixels (90x90 with a 20 top margin), not dp, so they do
        // not scale with screen density.
        RelativeLayout.LayoutParams params_image=new RelativeLayout.LayoutParams(90,90);
        params_image.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params_image.topMargin=20;
        iv_ethernet.setLayoutParams(params_image);
        relative_ethernet.addView(iv_ethernet);

        RelativeLayout.LayoutParams params_tv = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        params_tv.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Puts the caption under the icon by the id set above; without setId the BELOW rule would
        // have no anchor.
        params_tv.addRule(RelativeLayout.BELOW,iv_ethernet.getId());
        params_tv.topMargin=20;
        tv_ethernet.setLayoutParams(params_tv);
        relative_ethernet.addView(tv_ethernet);
    }

    private void showEth(){
        // Starts from the plain Ethernet views, so a repeated broadcast does not add the tip and
        // Next again.
        defaultEth();
        // The swapped backgrounds and the disabled switch show Wi-Fi as unavailable while Ethernet
        // is connected.
        relative_ethernet.setBackgroundResource(R.drawable.ethernet_white_bg);
        relative_wifi.setBackgroundResource(R.drawable.wifi_gray_bg);
        sw_wifi.setEnabled(false);

        tv_ethernet.setText("Ethernet is connected");
        RelativeLayout.LayoutParams params_tv = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        params_tv.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_LEFT);
        tv_ethernet.setLayoutParams(params_tv);

        // The hint text is created only here, so it exists only in the connected layout.
        TextView tv_net=new TextView(this);
        tv_net.setText("to connect to Wi-Fi, please disconnect ethernet");
        tv_net.setTextColor(getResources().getColor(R.color.colorGray));
        tv_net.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.ethernet_text_size));
        tv_net.setId(tip_text_id);

        Button bt_next=new Button(this);
        bt_next.setText("Next");
        bt_next.setAllCaps(false);
        bt_next.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.network_text_size));
        bt_next.setTextColor(getResources().getColor(R.color.colorWhite));
        bt_next.setBackgroundResource(R.drawable.bt_enter_bg);
        bt_next.setPadding(100,10,100,10);
        bt_next.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ChooseNetwork.this,ServerActivity.class));
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });

        // Moves the existing icon to a 60x60 pixel spot at the top right; the hint is kept to its
        // left through LEFT_OF.
        RelativeLayout.LayoutParams params_image=new RelativeLayout.LayoutParams(60,60);
        params_image.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params_image.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params_image.topMargin=8;
        iv_ethernet.setLayoutParams(params_image);

        RelativeLayout.LayoutParams params_net=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        params_net.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params_net.addRule(RelativeLayout.BELOW, tv_ethernet.getId());
        params_net.addRule(RelativeLayout.LEFT_OF,iv_ethernet.getId());
        tv_net.setLayoutParams(params_net);
        relative_ethernet.addView(tv_net);

        RelativeLayout.LayoutParams params_button=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Anchored under the hint by the hint's id, so the Next button sits below it with a 50
        // pixel gap.
        params_button.addRule(RelativeLayout.BELOW,tv_net.getId());
        params_button.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params_button.topMargin=50;
        bt_next.setLayoutParams(params_button);
        relative_ethernet.addView(bt_next);


    }



    /**
     * Only CONNECTIVITY_ACTION is handled. NETWORK_STATE_CHANGED_ACTION is also in the filter, but
     * it falls through without changing anything.
     */
    BroadcastReceiver networkChangeReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())){
                // The NetworkInfo describes the network that changed. A Wi-Fi event matches
                // neither Ethernet branch, so it leaves the panel as it is.
                NetworkInfo mNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                // Connected Ethernet unchecks Wi-Fi, which also turns the radio off through the
                // switch listener, and shows the connected layout. Disconnected Ethernet returns
                // to the default layout. Other network types are ignored in both branches.
                if(mNetworkInfo.isConnected()&&mNetworkInfo.isAvailable()){
                    if (mNetworkInfo.getType()==ConnectivityManager.TYPE_ETHERNET){
                        sw_wifi.setChecked(false);
                        showEth();
                    }
                }else if (mNetworkInfo.getType()==ConnectivityManager.TYPE_ETHERNET){
                    defaultEth();
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter wifiFilter = new IntentFilter();
        wifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        wifiFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // CONNECTIVITY_ACTION is a sticky broadcast, so registering delivers the latest
        // connectivity state at once. An Ethernet link that is already up is therefore shown right
        // after the screen resumes.
        registerReceiver(networkChangeReceiver, wifiFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (networkChangeReceiver !=null){
            unregisterReceiver(networkChangeReceiver);
        }
    }


}
