/*
 * Checks a remote server for a newer version of the app, shows the result, starts a download
 * service and installs the downloaded apk. init builds the views, registers a receiver for
 * download progress and starts a spinning check icon before asking DataInitialization for apk
 * info, with this activity as the UpdateData callback. Callback results go to the handler as
 * UPDATE_APP or NO_UPDATE messages, and those messages switch the views. The receiver stores the
 * downloaded file path and turns the download button into an install button at 100 percent, and
 * onClick tells the two modes apart by the button's text.
 */
package com.ralnefen.staros.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnefen.staros.R;
import com.ralnefen.staros.application.MyApplication;
import com.ralnefen.staros.bean.UpdateBean;
import com.ralnefen.staros.bean.Url;
import com.ralnefen.staros.interfaces.UpdateData;
import com.ralnefen.staros.service.DownloadService;
import com.ralnefen.staros.utils.DataInitialization;
import com.ralnefen.staros.utils.Rootcommands;
import com.ralnefen.staros.utils.VersionInfoUtil;

/**
 * app update
 */

public class UpdateAppActivity extends BaseActivity implements UpdateData, View.OnClickListener {

    private ImageView iv_back,iv_check;
    private TextView tv_title,tv_log,tv_size,tv_version,tv_check_result,tv_percent;
    private LinearLayout linear_check;
    private RelativeLayout relative_download;
    private Button bt_download,bt_dismiss;
    private UpdateBean.ContentBean ub;
    private Animation rotateAnimation;
    private ProgressBar pb_update;

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.activity_update_app);
        // Views and the receiver are set up before the request starts, so a callback never finds
        // them unset.
        initView();
        initDatas();
    }

    private void initDatas() {
        DataInitialization di=new DataInitialization();
        di.getApkData(Url.apkInfoUrl,this);
    }

    //register the progress receiver and set up the views
    private void initView() {
        IntentFilter filter=new IntentFilter();
        filter.addAction("com.fenravio.intent.STAROS_UPDATE_PERCENT");
        // The permission string is built from the package name, so only senders that hold that
        // permission can deliver progress. onDestroy unregisters this receiver.
        registerReceiver(updateReceiver,filter,getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);

        iv_back=findViewById(R.id.iv_back);
        tv_title=findViewById(R.id.tv_top_title);
        tv_log=findViewById(R.id.tv_log);
        tv_size=findViewById(R.id.tv_size);
        tv_percent=findViewById(R.id.tv_percent);
        tv_version=findViewById(R.id.tv_firmware_version);
        linear_check=findViewById(R.id.linear_check);
        relative_download=findViewById(R.id.relative_download);
        bt_download=findViewById(R.id.bt_download);
        bt_dismiss=findViewById(R.id.bt_dismiss);
        pb_update=findViewById(R.id.pb_update);
        tv_check_result=findViewById(R.id.tv_check_result);
        iv_check=findViewById(R.id.iv_check);


        tv_title.setText(getIntent().getStringExtra("setting_title"));
        tv_log.setMovementMethod(ScrollingMovementMethod.getInstance());
        iv_back.setOnClickListener(this);
        bt_download.setOnClickListener(this);
        bt_dismiss.setOnClickListener(this);
        
        //check update animation
        rotateAnimation= AnimationUtils.loadAnimation(this, R.anim.nim_circle_rotate);
        LinearInterpolator interpolator=new LinearInterpolator();
        rotateAnimation.setInterpolator(interpolator);
        // The spin runs until a NO_UPDATE message stops it. On UPDATE_APP the whole linear_check
        // block is hidden instead.
        iv_check.startAnimation(rotateAnimation);
    }

    //view click event handling
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_download:

                // The button text is the only state that separates install mode from download
                // mode. The receiver sets it to update_install when a broadcast reports exactly
                // 100 percent.
                if (bt_download.getText().toString().equals(getString(R.string.update_install))) {
                    // filePath comes only from progress broadcasts, so it stays null until the
                    // first one arrives.
                    if (filePath!=null){
                        // The "-r" flag makes pm replace the installed package.
                        Rootcommands.installOrUninstallApk(filePath,"pm install -r ");
                    }else {
                        Toast.makeText(this,"Please download the app first",Toast.LENGTH_SHORT).show();
                    }
                } else {
                    //not ready to install yet, so start DownloadService.class
                    Intent intent=new Intent(MyApplication.getContext(),DownloadService.class);
                    intent.setAction("fenravio.intent.action.DOWNLOAD_APK");
                    // ub is assigned only in the UPDATE_APP branch of the handler, the same branch
                    // that makes relative_download visible.
                    intent.putExtra("downloadUrl",ub.getStarosPath());
                    intent.putExtra("name","staros");
                    startService(intent);
                }
                break;
            case R.id.bt_dismiss:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void noUpdate() {
        // The result goes through the handler, so view changes happen in handleMessage and not in
        // the callback.
        handler.sendEmptyMessage(NO_UPDATE);
    }

    @Override
    public void romInfo(UpdateBean ub) {
    }

    @Override
    public void apkInfo(UpdateBean.ContentBean apkBean) {
        String serviceVersion=apkBean.getVersion();
        // An update is offered only when the server version is strictly greater. An equal or older
        // version is reported as no update.
        if (compareVersions(serviceVersion, VersionInfoUtil.getVerName(this))>0){
            Message msg=handler.obtainMessage();
            msg.obj=apkBean;
            msg.what=UPDATE_APP;
            handler.sendMessage(msg);
        }else {
            handler.sendEmptyMessage(NO_UPDATE);
        }
    }

    // Compares dotted versions part by part, numbers as numbers ("1.10" is newer than "1.9")
    public static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // A missing part counts as "0", so "1.2" and "1.2.0" compare equal.
            String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
            // Two all-digit parts compare as numbers, so "10" vs "9" gives 1. Otherwise the parts
            // compare as strings, so "2a" vs "10" is positive because '2' > '1'.
            int c = p.matches("\\d+") && q.matches("\\d+") ? Long.compare(Long.parseLong(p), Long.parseLong(q)) : p.compareTo(q);
            // The first part that differs decides, and callers use only the sign of the result.
            if (c != 0) return c;
        }
        return 0;
    }

    /**
     * These are the message codes that apkInfo and noUpdate send to the handler.
     */
    private final int UPDATE_APP=0;
    private final int NO_UPDATE=1;
    /**
     * This field is written by the progress receiver and read by onClick when installing.
     */
    private String filePath=null;
    private String version=null;
    private String size=null;
    private String update_log=null;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, so
     * handleMessage runs there.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case UPDATE_APP:
                    ub=(UpdateBean.ContentBean)msg.obj;
                    linear_check.setVisibility(View.GONE);
                    relative_download.setVisibility(View.VISIBLE);
                    version=ub.getVersion();
                    size=ub.getSize();
                    update_log=ub.getUploadLog();
                    tv_version.setText("Staros "+version);
                    tv_size.setText(size);
                    tv_log.setText(update_log);
                    break;
                case NO_UPDATE:
                    iv_check.setVisibility(View.GONE);
                    iv_check.clearAnimation();
                    tv_check_result.setText(getString(R.string.update_app_version));
                    break;
            }
        }
    };

    //get the update download progress and update interface
    BroadcastReceiver updateReceiver=new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.fenravio.intent.STAROS_UPDATE_PERCENT")){
                // A broadcast without a percent extra counts as 0.
                int percent=intent.getIntExtra("percent",0);
                // Each broadcast overwrites the path, so a broadcast without the extra sets it
                // back to null.
                filePath=intent.getStringExtra("filePath");
                pb_update.setVisibility(View.VISIBLE);
                pb_update.setProgress(percent);
                tv_percent.setText(percent+"%");
                // Every broadcast first resets the button to "downloading", so only a broadcast of
                // exactly 100 leaves it in install mode.
                bt_download.setText(getString(R.string.update_downloading));
                bt_download.setTextColor(getResources().getColor(R.color.grey_line));
                // Once progress arrives the dismiss button is hidden, which leaves the back icon
                // as the way out.
                bt_dismiss.setVisibility(View.GONE);
                if (percent==100){
                    bt_download.setText(getString(R.string.update_install));
                    bt_download.setTextColor(getResources().getColor(R.color.blue));
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(updateReceiver);
        iv_check.clearAnimation();
        // Pending messages are dropped so the handler does not touch views after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
