/*
 * Shows a spinning loading image and applies the saved language. On each start, it either opens
 * MainActivity at once or, when the saved server option is on, registers the device with AWS IoT
 * first. One Handler drives the flow with three message codes: 1 runs initAws, 2 opens the timeout
 * dialog, and 0 opens MainActivity. initAws reads the device identity, loads or creates a
 * certificate in a local keystore, and then calls updateThing and initData. updateThing writes the
 * device attributes to the thing on a worker thread. initData cancels the pending timeout, pushes
 * the installed-app list and schedules the move to MainActivity. If the timeout dialog opens, it
 * counts down ten seconds and reboots unless the user skips or goes to settings.
 */
package com.ralnefen.staros.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.iot.AWSIotKeystoreHelper;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttLastWillAndTestament;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttManager;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.iot.AWSIotClient;
import com.amazonaws.services.iot.model.AttachPrincipalPolicyRequest;
import com.amazonaws.services.iot.model.AttributePayload;
import com.amazonaws.services.iot.model.CreateKeysAndCertificateRequest;
import com.amazonaws.services.iot.model.CreateKeysAndCertificateResult;
import com.amazonaws.services.iot.model.CreateThingRequest;
import com.amazonaws.services.iot.model.SearchIndexRequest;
import com.amazonaws.services.iot.model.SearchIndexResult;
import com.amazonaws.services.iot.model.UpdateThingRequest;
import com.ralnefen.staros.R;
import com.ralnefen.staros.application.MyApplication;
import com.ralnefen.staros.bean.AppInfo;
import com.ralnefen.staros.bean.InstallApp;
import com.ralnefen.staros.bean.UpdateBean;
import com.ralnefen.staros.bean.Url;
import com.ralnefen.staros.utils.DataInitialization;
import com.ralnefen.staros.utils.LanguageUtil;
import com.ralnefen.staros.utils.NetworkUtils;
import com.ralnefen.staros.utils.OKHttpUtils;
import com.ralnefen.staros.utils.PreferenceUtils;
import com.ralnefen.staros.utils.StatusNaviBarUitl;
import com.ralnefen.staros.utils.SystemOperate;
import com.ralnefen.staros.widget.ToastUtil;

import java.io.IOException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 开机启动页
 */

public class SplashActivity extends AppCompatActivity {
    /**
     * Read from the "status" preference in onStart; true hides the status and navigation bars,
     * false shows them.
     */
    private boolean statusBar = false;
    /**
     * Read from "server_status" in onStart; only when true does the AWS registration run before
     * MainActivity opens.
     */
    private boolean server = false;
    /**
     * Seconds before the timeout dialog appears; onStart overwrites it with the saved
     * "default_time_out" value.
     */
    private int defaultTimeout = 32;
    /**
     * Non-null only while the timeout dialog exists, so initData and onDestroy can use it to tell
     * whether the countdown must be cancelled.
     */
    private AlertDialog skipDialog = null;
    private final String LOG_TAG = getClass().getSimpleName();
    /**
     * Static so the static pushInstallApp can fill it; it is cleared and replaced on every push.
     */
    private static List<AppInfo> appList = new ArrayList<>();
    private static List<InstallApp.DeviceAppsBean> deviceAppList = new ArrayList<>();
    /**
     * A random UUID saved under "registerId" on the first registration and read back on later
     * ones, so it stays the same across launches.
     */
    public static String registerId;
    /**
     * Set in initAws and sent with the installed-app push; it is static because pushInstallApp is
     * static.
     */
    private static String serialNumber;
    private String cpu, mac;
    private String version;

    /**
     * Thing attributes filled in initAws before updateThing reads them on its worker thread.
     */
    private Map<String, String> deviceInfo = new HashMap<>();

    CognitoCachingCredentialsProvider credentialsProvider;
    public static AWSIotMqttManager mqttManager;
    /**
     * Set once a certificate is loaded from or saved to the keystore; initAws creates a new
     * certificate only while this is still null.
     */
    public static KeyStore clientKeyStore = null;
    String certificateId;
    String keystorePath;
    String keystoreName;
    String keystorePassword;

    private ImageView image_loading;
    private Animation rotateAnimation;

    /**
     * clientId and thingName both hold the serial number plus "_star", so the MQTT client and the
     * registry thing share one name.
     */
    private String clientId;
    private String thingName;

    private AWSIotClient client;
    private TextView tv_second;

    private static final Regions MY_REGION = Regions.US_WEST_2;
    private static final String THING_TYPE_NAME = "android_iot";
    private static final String AWS_IOT_POLICY_NAME = "iot_example_policy";
    private static final String COGNITO_POOL_ID = "us-west-2:YOUR_COGNITO_POOL_ID";
    private static final String CUSTOMER_SPECIFIC_ENDPOINT = "iot-endpoint.example";
    /**
     * Alias under which the certificate and private key are saved to, and looked up in, the
     * keystore file.
     */
    private static final String CERTIFICATE_ID = "default";
    private static final String KEYSTORE_NAME = "iot_keystore";
    private static final String KEYSTORE_PASSWORD = "password";

    /**
     * Only the layout, animation and language are set here; the routing lives in onStart so it
     * runs again each time the activity returns to the foreground.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // 初始化控件
        initView();
    }

    private void initView() {
        image_loading = findViewById(R.id.progress_circle);
        //初始化加载动画
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.nim_circle_rotate);
        // A linear interpolator keeps the rotation at a constant speed, with no easing at the
        // start or end of each turn.
        LinearInterpolator lir = new LinearInterpolator();
        rotateAnimation.setInterpolator(lir);
        //加载进来就转
        image_loading.startAnimation(rotateAnimation);
        // The language id is saved under "language"; 0 is used when nothing has been saved.
        int language_id = PreferenceUtils.getInt("language", 0);
        LanguageUtil.changeLanguage(this, language_id);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Defaults to true, so the bars stay hidden until the option is turned off.
        statusBar = PreferenceUtils.getBoolean("status", true);
        server = PreferenceUtils.getBoolean("server_status", false);
        defaultTimeout = PreferenceUtils.getInt("default_time_out", 32);
        if (statusBar) {
            StatusNaviBarUitl.hide(MyApplication.getContext());
        } else {
            StatusNaviBarUitl.show(MyApplication.getContext());
        }
        if (server) {
            // With the server option on, AWS setup runs after 8 s, and the timeout dialog appears
            // after defaultTimeout seconds unless initData cancels it first (default 32 → 32000
            // ms). A start after a stop (back from the settings app) begins again: what the last
            // start still has queued is dropped, so one registration runs, not two.
            handler.removeMessages(1);
            handler.removeMessages(2);
            handler.sendEmptyMessageDelayed(1, 8000);
            handler.sendEmptyMessageDelayed(2, defaultTimeout * 1000);
        } else {
            // With the server option off, registration is skipped entirely and this screen closes.
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            finish();
        }
    }

    //初始化
    private void initData() {
        // Registration has finished, so the pending timeout message is dropped. If the dialog is
        // already up, it is closed and its countdown stopped so the device does not reboot.
        handler.removeMessages(2);
        if (skipDialog != null) {
            skipDialog.dismiss();
            skipDialog = null;
            countDownTimer.cancel();
        }
        //推送安装的APP
        pushInstallApp(getApplicationContext());
        // Leaves 3 s for the push request to go out before message 0 opens MainActivity.
        handler.sendEmptyMessageDelayed(0, 3000);
    }

    /**
     * 推送安装的APP
     *
     * @param context
     */
    public static void pushInstallApp(Context context) {
        // The old lists are emptied first; appList is then replaced by the freshly scanned list,
        // and deviceAppList is rebuilt from it.
        appList.clear();
        deviceAppList.clear();
        appList = DataInitialization.getSystemInstallApp(context);
        InstallApp installApp = new InstallApp();
        installApp.setSerialNumber(serialNumber);
        //获取设备上安装的所有软件
        if (appList.size() > 0) {
            for (int i = 0; i < appList.size(); i++) {
                // Each app becomes one bean whose icon file name is the app name plus ".png", for
                // example an app named "Clock" gives "Clock.png".
                InstallApp.DeviceAppsBean deviceAppsBean = new InstallApp.DeviceAppsBean();
                //设置app应用名称、包名、图标文件名
                deviceAppsBean.setAppIcon(appList.get(i).appName + ".png");
                deviceAppsBean.setAppName(appList.get(i).appName);
                deviceAppsBean.setAppPackage(appList.get(i).packageName);
                deviceAppList.add(deviceAppsBean);
            }
        }
        //将app应用列表集合填入
        installApp.setDeviceApps(deviceAppList);
        System.out.println(installApp.toString());
        //使用okhttp进行数据推送
        OKHttpUtils.getInstance().doFormPost(context, Url.PUSH_INSTALLED_APP, appList, installApp.toString(), new Callback() {
            // A failed push is ignored and not retried.
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                System.out.println("push install app---->" + response.code());
            }
        });
    }

    /**
     * Created on the main thread, so every message handled here runs on the main thread, even when
     * it was sent from the certificate-creation thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Drops any pending timeout so the dialog cannot open after this screen has
                    // left.
                    removeMessages(2);
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    finish();
                    break;
                case 1:
                    initAws();
                    break;
                case 2:
                    generateSkipPopupWindow();
                    break;
            }
        }
    };

    /**
     * Ten-second countdown that ticks once per second and is started by the timeout dialog.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(10000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left, rounded down; for example, 7600 ms left is shown as "7".
            String second = String.valueOf((int) (millisUntilFinished / 1000));
            tv_second.setText(String.format(getString(R.string.time_out_detail), second));
        }

        @Override
        public void onFinish() {
            // Reboots the device when the countdown runs out without any button having cancelled
            // it.
            SystemOperate operate = new SystemOperate();
            operate.rebootSystem();
        }
    };

    /**
     * Builds a dialog that cannot be cancelled with the back key, so only its two buttons, or the
     * countdown, can end it.
     */
    private void generateSkipPopupWindow() {
        View view = LayoutInflater.from(SplashActivity.this).inflate(R.layout.dialog_time_out, null);
        tv_second = view.findViewById(R.id.tv_second);
        TextView tv_skip = view.findViewById(R.id.tv_skip);
        TextView tv_go = view.findViewById(R.id.tv_go_setting);
        TextView tv_title = view.findViewById(R.id.tv_time_out);
        ImageView iv_icon = view.findViewById(R.id.iv_time_out);
        AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
        builder.setCancelable(false);
        skipDialog = builder.create();
        skipDialog.setView(view);
        // The skip button works in two stages. While it reads bt_skip, it stops the countdown and
        // turns the dialog into a confirmation with no/yes labels. Once it reads bt_no, it reboots
        // the device.
        tv_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tv_skip.getText().toString().equalsIgnoreCase(getString(R.string.bt_skip))) {
                    countDownTimer.cancel();
                    tv_skip.setText(getString(R.string.bt_no));
                    tv_go.setText(getString(R.string.bt_yes));
                    tv_title.setText(getString(R.string.skip_title));
                    iv_icon.setImageResource(R.drawable.ic_skip);
                    tv_second.setText(getString(R.string.skip_content));
                } else {
                    skipDialog.dismiss();
                    SystemOperate operate = new SystemOperate();
                    operate.rebootSystem();
                }
            }
        });
        // The go button opens the system settings app while its label reads bt_settings. After the
        // skip stage has relabelled it to bt_yes, it opens MainActivity instead.
        tv_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skipDialog.dismiss();
                if (tv_go.getText().toString().equalsIgnoreCase(getString(R.string.bt_settings))) {
                    countDownTimer.cancel();
                    // The bars are shown again so they can be used inside the settings app.
                    // Returning from settings restarts the flow through onStart.
                    StatusNaviBarUitl.show(MyApplication.getContext());
                    PackageManager packageManager = getPackageManager();
                    Intent intent = new Intent();
                    intent = packageManager.getLaunchIntentForPackage("com.android.settings");
                    startActivity(intent);
                } else {
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    finish();
                }

            }
        });
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        skipDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        skipDialog.show();
        // The countdown starts when the dialog appears, so the reboot comes 10 s later unless a
        // button cancels it.
        countDownTimer.start();
    }

    private void initAws() {
        // Without a network connection, this retries every 8 s until one appears; the timeout
        // message still pending from onStart can open the dialog meanwhile.
        if (!NetworkUtils.isConnected(getApplicationContext())) {
            handler.sendEmptyMessageDelayed(1, 8000);
        } else {
            version = UpdateBean.getPhone_version();
            // CPU信息
            cpu = android.os.Build.CPU_ABI;

            //android8.0起使用Build.getSerial()获取序列号
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //设备序列号
                serialNumber = Build.getSerial().trim();
            } else {
                serialNumber = Build.SERIAL.trim();
            }
            // An "unknown" serial stops registration here with only a toast; nothing reschedules
            // it, so the pending timeout dialog is what follows.
            if (serialNumber.equals("unknown")) {
                ToastUtil.toastBottomText(this, "Serialnumber cannot be empty!");
                return;
            } else {
                // For example, serial "ABC123" gives clientId and thingName "ABC123_star".
                clientId = serialNumber + "_star";
                thingName = clientId;
            }
            //mac地址
            mac = NetworkUtils.getMacAddress();
            // An empty or missing MAC address is sent as an empty string.
            if (TextUtils.isEmpty(mac)) mac = "";
            if (TextUtils.isEmpty(PreferenceUtils.getString("registerId"))) {
                registerId = UUID.randomUUID().toString();
                PreferenceUtils.putString("registerId", registerId);
            } else {
                registerId = PreferenceUtils.getString("registerId");
            }

            deviceInfo.put("cpu", cpu);
            deviceInfo.put("edition", version);
            deviceInfo.put("mac", mac);
            deviceInfo.put("model", android.os.Build.MODEL);
            deviceInfo.put("regesterId", registerId);
            deviceInfo.put("serialNumber", serialNumber);
            credentialsProvider = new CognitoCachingCredentialsProvider(
                    getApplicationContext(), COGNITO_POOL_ID, MY_REGION
            );
            Region region = Region.getRegion(MY_REGION);
            // The MQTT manager is only configured here, with a 30 s keep-alive and a QoS 0
            // last-will message; no connection is opened in this class.
            mqttManager = new AWSIotMqttManager(clientId, CUSTOMER_SPECIFIC_ENDPOINT);
            mqttManager.setKeepAlive(30);
            AWSIotMqttLastWillAndTestament lwt = new AWSIotMqttLastWillAndTestament("my/lwt/topic",
                    "Android client lost connection", AWSIotMqttQos.QOS0);
            mqttManager.setMqttLastWillAndTestament(lwt);
            client = new AWSIotClient(credentialsProvider);
            client.setRegion(region);
            // The keystore file is kept in the app's private files directory.
            keystorePath = getFilesDir().getPath();
            keystoreName = KEYSTORE_NAME;
            keystorePassword = KEYSTORE_PASSWORD;
            certificateId = CERTIFICATE_ID;
            try {
                // Reuse path: when the keystore file holds the alias, the stored key and
                // certificate are loaded, and updateThing and initData run straight away on the
                // main thread.
                if (AWSIotKeystoreHelper.isKeystorePresent(keystorePath, keystoreName)) {
                    if (AWSIotKeystoreHelper.keystoreContainsAlias(certificateId, keystorePath,
                            keystoreName, keystorePassword)) {
                        Log.i(LOG_TAG, "Certificate " + certificateId
                                + " found in keystore - using for MQTT.");
                        // load keystore from file into memory to pass on
                        // connection
                        clientKeyStore = AWSIotKeystoreHelper.getIotKeystore(certificateId,
                                keystorePath, keystoreName, keystorePassword);
                        updateThing();
                        initData();
                    } else {
                        Log.i(LOG_TAG, "Key/cert " + certificateId + " not found in keystore.");
                    }
                } else {
                    Log.i(LOG_TAG, "Keystore " + keystorePath + "/" + keystoreName + " not found.");
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "An error occurred retrieving cert/key from keystore.", e);
            }

            if (clientKeyStore == null) {
                Log.i(LOG_TAG, "Cert/key was not found in keystore - creating new key and certificate.");

                // Certificate creation makes network calls, so it runs on its own thread; Android
                // does not allow network calls on the main thread.
                Thread keyAndCertCreationThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Create a new private key and certificate. This call
                            // creates both on the server and returns them to the
                            // device.
                            CreateKeysAndCertificateRequest createKeysAndCertificateRequest = new CreateKeysAndCertificateRequest();
                            // Marking the new certificate active lets it be used for connections
                            // as soon as it is created.
                            createKeysAndCertificateRequest.setSetAsActive(true);
                            final CreateKeysAndCertificateResult createKeysAndCertificateResult;
                            createKeysAndCertificateResult = client.createKeysAndCertificate(createKeysAndCertificateRequest);
                            Log.i(LOG_TAG, "Cert ID: " + createKeysAndCertificateResult.getCertificateId() + " created.");

                            // Attach a policy to the newly created certificate.
                            // This flow assumes the policy was already created in
                            // AWS IoT and we are now just attaching it to the
                            // certificate.
                            AttachPrincipalPolicyRequest policyAttachRequest = new AttachPrincipalPolicyRequest();
                            policyAttachRequest.setPolicyName(AWS_IOT_POLICY_NAME);
                            policyAttachRequest.setPrincipal(createKeysAndCertificateResult.getCertificateArn());
                            // The policy is attached before the key is saved. If attaching fails,
                            // nothing is stored, and the next launch creates a new certificate.
                            client.attachPrincipalPolicy(policyAttachRequest);

                            // store in keystore for use in MQTT client
                            // saved as alias "default" so a new certificate isn't
                            // generated each run of this application
                            AWSIotKeystoreHelper.saveCertificateAndPrivateKey(certificateId,
                                    createKeysAndCertificateResult.getCertificatePem(),
                                    createKeysAndCertificateResult.getKeyPair().getPrivateKey(), keystorePath, keystoreName, keystorePassword);

                            // load keystore from file into memory to pass on connection
                            clientKeyStore = AWSIotKeystoreHelper.getIotKeystore(certificateId,keystorePath, keystoreName, keystorePassword);
                            // After a successful save, this follows the same path as the reuse
                            // branch.
                            updateThing();
                            initData();

                        } catch (Exception e) {
                            // Any failure is only logged; the pending timeout message then opens
                            // the dialog.
                            Log.e(LOG_TAG,"Exception occurred when generating new private key and certificate.",e);
                        }
                    }
                });
                keyAndCertCreationThread.start();
            }
        }
    }

    /**
     * Runs on a new thread because existThing and the create or update calls all go over the
     * network.
     */
    private void updateThing() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // existThing picks between the two branches: update the existing thing's
                // attributes, or create it with the thing type.
                if (existThing()) {
                    UpdateThingRequest updateThingRequest = new UpdateThingRequest();
                    AttributePayload attributePayload = new AttributePayload();
                    // 将设备信息更新到attributes
                    attributePayload.setAttributes(deviceInfo);
                    // 如果只是添加属性用true，全部重新设置时用false
                    attributePayload.setMerge(true);
                    updateThingRequest.setAttributePayload(attributePayload);
                    updateThingRequest.setThingName(thingName);
                    try {
                        client.updateThing(updateThingRequest);

                    } catch (AmazonClientException e) {
                        // Failures are logged only; the splash flow does not wait for this thread
                        // or check its result.
                        Log.e("AWSClient", "AmazonClient error:", e);
                    }
                } else {
                    CreateThingRequest createThingRequest = new CreateThingRequest();
                    AttributePayload attributePayload = new AttributePayload();
                    // 将设备信息写入attributes
                    attributePayload.setAttributes(deviceInfo);
                    createThingRequest.setAttributePayload(attributePayload);
                    createThingRequest.setThingName(thingName);
                    // New things get THING_TYPE_NAME as their type.
                    createThingRequest.setThingTypeName(THING_TYPE_NAME);

                    try {

                        client.createThing(createThingRequest);

                    } catch (AmazonClientException e) {
                        Log.e("AWSClient", "AmazonClient error:", e);
                    }
                }
            }
        }).start();
    }

    /**
     * Searches the "AWS_Things" index for the thing name and returns true on a case-insensitive
     * name match. A search error or no match returns false, which sends updateThing to the create
     * branch.
     */
    private boolean existThing() {
        SearchIndexRequest searchIndexRequest = new SearchIndexRequest();
        searchIndexRequest.withIndexName("AWS_Things");
        searchIndexRequest.withQueryString("thingName:" + thingName);
        try {
            SearchIndexResult searchIndexResult = client.searchIndex(searchIndexRequest);
            if (searchIndexResult.getThings().size() > 0) {
                for (int i = 0; i < searchIndexResult.getThings().size(); i++) {
                    if (searchIndexResult.getThings().get(i).getThingName().
                            equalsIgnoreCase(thingName)) {
                        return true;
                    }
                }
            }
        } catch (AmazonClientException e) {
            Log.e("AWSClient", "AmazonClient error:", e);
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown with the dialog so a reboot cannot fire after this screen is gone.
        if (skipDialog != null) {
            skipDialog.dismiss();
            skipDialog = null;
            countDownTimer.cancel();
        }
        image_loading.clearAnimation();
        // Clears every pending message (0, 1 and 2) so no navigation, registration or dialog runs
        // after destruction.
        handler.removeCallbacksAndMessages(null);
    }
}
