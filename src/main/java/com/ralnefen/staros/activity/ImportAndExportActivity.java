/*
 * Copies the app's settings file, its media database and the external-storage "/fenravio" folder
 * to or from a folder on USB storage. The import row opens a file-picker dialog, and the activity
 * reads the chosen path from the "import_export_info" preference when a "dismiss" message arrives
 * on LiveDataBus. The export row just shows the start prompt. Tapping the prompt runs the copy on
 * a worker thread, which then sends message 0 to the handler. The handler fills the progress bar
 * and, after an import, schedules a system reboot. The type field set by the two rows decides
 * which branch every later step takes.
 */
package com.ralnefen.staros.activity;

import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.ralnefen.staros.R;
import com.ralnefen.staros.fragment.fragmentdlog.SelectHTMLDialogFrament;
import com.ralnefen.staros.utils.DataInitialization;
import com.ralnefen.staros.utils.FileUtil;
import com.ralnefen.staros.utils.LiveDataBus;
import com.ralnefen.staros.utils.PreferenceUtils;
import com.ralnefen.staros.utils.SystemOperate;

import java.io.File;

/**
 * 导入/导出页面
 * */
public class ImportAndExportActivity extends BaseActivity implements View.OnClickListener{

    private ImageView iv_back;
    private TextView tv_import, tv_title, tv_xml;
    private RelativeLayout relative_import, relative_export;

    /**
     * Null until a row is tapped, then "import" or "export". The observer, the prompt click and
     * the handler all branch on it.
     */
    private String type = null;
    private ProgressBar pb;

    private String importFilePath, settingsFilePath;
    private String filesDirPath, appDirPath;//files目录路径和App的根目录路径
    private String usbFolderPath = null;
    /**
     * Media folder on primary external storage. Export copies it to the USB folder, and import
     * copies the USB folder back into it.
     */
    private String root = Environment.getExternalStorageDirectory().getPath() + "/fenravio";
    /**
     * Appended to the app data directory to reach the staros_settings SharedPreferences XML, which
     * is the file exported and overwritten on import.
     */
    private String settingPath = "/shared_prefs/staros_settings.xml";


    @Override
    public void init() {
        super.init();
        setContentView(R.layout.activity_import_and_export);

        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_top_title);
        relative_import = findViewById(R.id.relative_import);
        relative_export = findViewById(R.id.relative_export);
        tv_xml = findViewById(R.id.tv_select_xml);
        tv_import = findViewById(R.id.tv_import_tip);
        pb = findViewById(R.id.progress_import);

        // The screen title comes from the "setting_title" extra of the launching intent.
        tv_title.setText(getIntent().getStringExtra("setting_title"));
        tv_import.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        relative_import.setOnClickListener(this);
        relative_export.setOnClickListener(this);

        // Above API 23 the USB path is looked up. On older builds only the models rk312x and
        // rk3288 get a fixed path, and any other model leaves usbFolderPath null.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M){
            usbFolderPath = DataInitialization.getUsbStoragePath(this, true) + "/fenravio";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // replace changes every occurrence, e.g. "/storage/ABCD-1234/fenravio" becomes
                // "/mnt/media_rw/ABCD-1234/fenravio".
                usbFolderPath = usbFolderPath.replace("storage", "mnt/media_rw");
            }
        }else{
            if (android.os.Build.MODEL.equals("rk312x")) {
                usbFolderPath = "/mnt/usb_storage/fenravio";
            } else if (android.os.Build.MODEL.equals("rk3288")){
                usbFolderPath = "/mnt/usb_storage/USB_DISK1/udisk0/fenravio";
            }
        }
    }

    /**
     * Built with no Looper argument, so it is bound to the thread that constructs the activity
     * (the main thread). The workers post message 0 here so that views are only touched on that
     * thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if(msg.what == 0){
                pb.setProgress(100);
                if (type.equals("import")) {
                    tv_import.setText(getString(R.string.import_complete));
                    // The reboot runs 2000 ms after the completion text is shown, so the text is
                    // visible first. onDestroy removes this callback if the activity goes away
                    // before it runs.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //重启系统
                            SystemOperate systemOperate = new SystemOperate();
                            systemOperate.rebootSystem();
                        }
                    }, 2000);
                } else if (type.equals("export")) {
                    tv_import.setText(getString(R.string.export_complete));
                }
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        LiveDataBus.get().with("import_export_info", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                // Only the "dismiss" value is acted on. The chosen path is not in the message; it
                // is read from the preference with the same key.
                if(s.equals("dismiss")){
                    importFilePath = PreferenceUtils.getString("import_export_info",null);
                    // A null or empty path, as left by the reset in the import click when nothing
                    // was stored afterwards, hides the prompt and blanks the file name.
                    if(!TextUtils.isEmpty(importFilePath)){
                        File file = new File(importFilePath);
                        tv_import.setVisibility(View.VISIBLE);
                        // In export mode the prompt is made visible, but its text stays as the
                        // export click set it.
                        if (type.equals("import")) {
                            tv_xml.setText(file.getName());
                            tv_import.setText(getString(R.string.setting_import) + " " + file.getName());
                        }
                    }else{
                        tv_import.setVisibility(View.GONE);
                        tv_xml.setText("");
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.relative_import:
                type = "import";
                //清空之前保存的文件路径
                PreferenceUtils.putString("import_export_info", null);
                // The key passed here is the preference the observer reads back after "dismiss",
                // which links the dialog's choice to importFilePath.
                SelectHTMLDialogFrament selectHTMLDialogFrament = SelectHTMLDialogFrament.Companion.newInstance(DataInitialization.XmlData(),true,"import_export_info","");
                selectHTMLDialogFrament.show(getSupportFragmentManager(),"import");
                break;
            case R.id.relative_export:
                type = "export";
                // Export needs no file choice, so the start prompt appears at once.
                tv_import.setVisibility(View.VISIBLE);
                tv_import.setText(getString(R.string.export));
                break;
            case R.id.tv_import_tip:
                pb.setVisibility(View.VISIBLE);
                // Paths are worked out on every tap, from getFilesDir, before either worker
                // starts.
                filesDirPath = getFilesDir().toString();
                // The parent of the files dir is the app data dir, e.g. "/data/user/0/pkg/files"
                // gives "/data/user/0/pkg". settingsFilePath then becomes
                // ".../shared_prefs/staros_settings.xml".
                appDirPath = filesDirPath.substring(0,  filesDirPath.lastIndexOf("/"));
                settingsFilePath = appDirPath + settingPath;
                if (type.equals("import")) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The chosen file always replaces the live settings file. The database
                            // and media folder are copied only if usbFolderPath also holds
                            // staros_settings.xml, which export writes there.
                            FileUtil.copySaveFile(importFilePath, settingsFilePath);
                            if(new File(usbFolderPath,"staros_settings.xml").exists()){
                                //如果导入根目录glorystar文件夹不存在 先创建
                                File file = new File(root);
                                if(!file.exists()){
                                    // mkdir makes only the final "fenravio" directory; its parent
                                    // is the external storage root.
                                    file.mkdir();
                                }
                                // Uses the same usbFolderPath + "/media.db" path that export
                                // writes to, with false instead of true as the flag.
                                FileUtil.copyDB(ImportAndExportActivity.this,usbFolderPath + "/media.db",false);
                                FileUtil.copyDir(usbFolderPath,root);
                            }
                            // Sent once the copies return, without checking their outcome. The
                            // handler then shows 100% and the completion text.
                            handler.sendEmptyMessage(0);
                        }
                    }).start();
                } else if (type.equals("export")) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            // Export writes the media folder, the settings file and the database
                            // into usbFolderPath, the same layout that import checks for.
                            FileUtil.copyDir(root, usbFolderPath);
                            FileUtil.copySaveFile(settingsFilePath, usbFolderPath+"/staros_settings.xml");
                            FileUtil.copyDB(ImportAndExportActivity.this,usbFolderPath + "/media.db",true);
                            // Same completion message as import, but the handler only shows the
                            // export text and schedules no reboot for this type.
                            handler.sendEmptyMessage(0);
                        }
                    }).start();
                }
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears queued messages and the pending reboot runnable, so a reboot that was scheduled
        // but had not yet run is dropped.
        handler.removeCallbacksAndMessages(null);
    }
}
