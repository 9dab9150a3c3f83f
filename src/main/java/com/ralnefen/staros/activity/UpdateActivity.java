/*
 * Checks a server for a firmware update, shows its details, downloads it through DownloadService
 * and offers to install it once the file's MD5 matches the server's. init inflates the layout.
 * initView registers updateReceiver and starts the spinning check icon. initDatas asks
 * DataInitialization.getFirmwareData for the update info, which answers through the UpdateData
 * callbacks romInfo or noUpdate. These callbacks only post messages to handler, and handleMessage
 * changes the views and records ub and cloud_md5. Download progress and the downloaded file's MD5
 * arrive as broadcasts, and bt_download's label decides whether a press downloads or installs.
 * onDestroy unregisters the receiver and drops pending messages.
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

import com.ralnefen.staros.R;
import com.ralnefen.staros.application.MyApplication;
import com.ralnefen.staros.bean.UpdateBean;
import com.ralnefen.staros.bean.Url;
import com.ralnefen.staros.interfaces.UpdateData;
import com.ralnefen.staros.service.DownloadService;
import com.ralnefen.staros.utils.DataInitialization;
import com.ralnefen.staros.utils.FileUtil;
import com.ralnefen.staros.utils.Rootcommands;
import com.ralnefen.staros.widget.ToastUtil;

import java.io.File;

public class UpdateActivity extends BaseActivity implements UpdateData, View.OnClickListener {
    private ImageView iv_back, iv_check;
    private TextView tv_title, tv_log, tv_percent, tv_size, tv_version, tv_check_result;
    private RelativeLayout relative_download;
    private LinearLayout linear_check;
    private Button bt_download, bt_dismiss;
    private ProgressBar pb_update;
    private Animation rotateAnimation;
    /**
     * Message codes that romInfo and noUpdate send to handler.
     */
    private final int UPDATE_FIRMWARE = 0, NO_UPDATE = 1;
    private UpdateBean ub;
    /**
     * cloud_md5 comes from the update info and rom_md5 from the CHECK_MD5 broadcast. Install is
     * offered only when both are present and equal, ignoring case.
     */
    private String rom_md5 = null, cloud_md5 = null, version = null, size = null, update_log = null;


    @Override
    public void init() {
        super.init();
        setContentView(R.layout.activity_update);
        initView();
        initDatas();
    }

    private void initDatas() {
        // The request URL is filled by String.format from the device serial and the current
        // version.
        String url = String.format(Url.GET_UPDATE, UpdateBean.getPhoneSerial(), UpdateBean.getPhone_version());
        DataInitialization dataInitialization = new DataInitialization();
        dataInitialization.getFirmwareData(url, UpdateActivity.this);
    }

    private void initView() {
        // 监听下载进度和MD5校验结果
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fenravio.intent.UPDATE_PERCENT");
        intentFilter.addAction("com.fenravio.intent.CHECK_MD5");
        // Registered with a permission named after the package, so only senders that hold it can
        // deliver progress and MD5 results.
        registerReceiver(updateReceiver, intentFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_top_title);
        tv_log = findViewById(R.id.tv_log);
        tv_size = findViewById(R.id.tv_size);
        tv_percent = findViewById(R.id.tv_percent);
        tv_version = findViewById(R.id.tv_firmware_version);
        linear_check = findViewById(R.id.linear_check);
        relative_download = findViewById(R.id.relative_download);
        bt_download = findViewById(R.id.bt_download);
        bt_dismiss = findViewById(R.id.bt_dismiss);
        pb_update = findViewById(R.id.pb_update);
        tv_check_result = findViewById(R.id.tv_check_result);
        iv_check = findViewById(R.id.iv_check);
        tv_title.setText(getIntent().getStringExtra("setting_title"));
        tv_log.setMovementMethod(ScrollingMovementMethod.getInstance());
        iv_back.setOnClickListener(UpdateActivity.this);
        bt_download.setOnClickListener(this);
        bt_dismiss.setOnClickListener(this);
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.nim_circle_rotate);
        //使用ImageView显示动画
        LinearInterpolator lin = new LinearInterpolator();//实例化LinearInterpolator设置动画匀速运动
        rotateAnimation.setInterpolator(lin);
        // The icon keeps spinning until noUpdate arrives or the activity is destroyed.
        iv_check.startAnimation(rotateAnimation);//设置动画

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_download:
                // The label doubles as state: it reads update_install only after a matching MD5,
                // and then the press goes to Rootcommands.bootCommand instead of a new download.
                if (bt_download.getText().toString().equals(getString(R.string.update_install))) {
                    Rootcommands.bootCommand();
                    return;
                }
                Intent intent = new Intent(MyApplication.getContext()
                        , DownloadService.class);
                intent.setAction("fenravio.intent.action.DOWNLOAD_PACKAGE");
                // ub is set in handleMessage for UPDATE_FIRMWARE, which is also when
                // relative_download is made visible. The download URL is BASE_IP joined with the
                // package path from that info.
                intent.putExtra("downloadUrl", Url.BASE_IP + ub.getContent().getStarosPath());
                startService(intent);
                break;
            case R.id.bt_dismiss:
                finish();
                break;
        }
    }

    @Override
    public void romInfo(UpdateBean updateBean) {
        // obtainMessage takes a pooled Message bound to handler, which carries the bean to
        // handleMessage.
        Message message = handler.obtainMessage();
        message.what = UPDATE_FIRMWARE;
        message.obj = updateBean;
        handler.sendMessage(message);
    }

    @Override
    public void noUpdate() {
        handler.sendEmptyMessage(NO_UPDATE);
    }


    /**
     * Left empty, because this screen handles only firmware info.
     */
    @Override
    public void apkInfo(UpdateBean.ContentBean apkBean) {

    }

    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.fenravio.intent.UPDATE_PERCENT")) {
                int percent = intent.getIntExtra("percent", 0);
                // Each progress broadcast shows the bar, greys the button and hides dismiss. For
                // example, percent 42 shows "42%".
                pb_update.setVisibility(View.VISIBLE);
                pb_update.setProgress(percent);
                tv_percent.setText(percent + "%");
                bt_download.setText(getString(R.string.update_downloading));
                bt_download.setTextColor(getResources().getColor(R.color.grey_line));
                bt_dismiss.setVisibility(View.GONE);
            } else if (intent.getAction().equals("com.fenravio.intent.CHECK_MD5")) {
                rom_md5 = intent.getStringExtra("md5");
                // The MD5 result is ignored if the update info has not arrived yet or the
                // broadcast carried no md5.
                if (cloud_md5 == null || rom_md5 == null) return;
                if (cloud_md5.equalsIgnoreCase(rom_md5)) {
                    bt_download.setText(getString(R.string.update_install));
                    bt_download.setTextColor(getResources().getColor(R.color.blue));
                } else {
                    // On a mismatch the downloaded file at Url.romDir is deleted. The progress
                    // reset and the toast happen only if that delete reports success.
                    if (FileUtil.deleteFile(new File(Url.romDir))) {
                        pb_update.setProgress(0);
                        tv_percent.setText("0%");
                        ToastUtil.toastBottomText(UpdateActivity.this, getString(R.string.check_fail));
                    }
                }
            }
        }
    };
    //处理固件更新检查结果
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_FIRMWARE:
                    ub = (UpdateBean) msg.obj;
                    // Swaps the checking panel for the download panel and fills in version, size
                    // and log.
                    linear_check.setVisibility(View.GONE);
                    relative_download.setVisibility(View.VISIBLE);
                    cloud_md5 = ub.getContent().getMd5();
                    version = ub.getContent().getVersion();
                    size = ub.getContent().getSize();
                    update_log = ub.getContent().getUploadLog();
                    tv_version.setText("Android " + version);
                    tv_size.setText(size);
                    tv_log.setText(update_log);

                    break;
                case NO_UPDATE:
                    // No update: the spinner stops and hides, and update_version is shown.
                    iv_check.setVisibility(View.GONE);
                    iv_check.clearAnimation();
                    tv_check_result.setText(getString(R.string.update_version));
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView. Removing all messages keeps a late callback
        // from touching views after destroy.
        unregisterReceiver(updateReceiver);
        iv_check.clearAnimation();
        handler.removeCallbacksAndMessages(null);
    }


}
