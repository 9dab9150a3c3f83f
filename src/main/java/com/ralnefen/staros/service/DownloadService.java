/*
 * Downloads a file over HTTP on the IntentService worker thread, resuming from the length already
 * on disk, and reports progress as broadcasts. onHandleIntent picks the save path from the action.
 * startDownload marks the download in preferences and calls downloadFile, which streams the body
 * into the file and posts progress through sendMessage. mHandler turns each message into a
 * broadcast whose action depends on which stored path the message carries, so the path fields
 * written in onHandleIntent are also read by the handler. A ROM download ends with an MD5
 * broadcast of the saved file.
 */
package com.ralnefen.staros.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.ralnefen.staros.activity.MainActivity;
import com.ralnefen.staros.bean.Url;
import com.ralnefen.staros.utils.MD5;
import com.ralnefen.staros.utils.OKHttpUtils;
import com.ralnefen.staros.utils.PreferenceUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.Request;
import okhttp3.Response;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class DownloadService extends IntentService {

    /**
     * File written by the current downloadFile call; it is reassigned on each call.
     */
    private File downromfile;
    private String url;
    private String filePath;
    private String apkDir;
    private String name;
    /**
     * Holds the "code" extra from the last package request, or -1 when absent; a failed download
     * with code 13 is reported through MainActivity.installSuccess.
     */
    private int code = -1;

    /**
     * Created with the service instance, so without an explicit looper it runs on the thread that
     * built the service, not on the worker thread that downloads. what 0 is a progress step and
     * what 1 means the file was already complete. msg.obj is the save path, matched against the
     * ROM path, then apkDir, then filePath to choose the broadcast.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Intent intent = new Intent();
            switch (msg.what) {
                case 0:
                    if (msg.obj.equals(Url.romDir)) {
                        intent = new Intent();
                        intent.setAction("com.fenravio.intent.UPDATE_PERCENT");
                        intent.putExtra("percent", msg.arg1);
                        sendBroadcast(intent);
                    } else if (msg.obj.equals(apkDir)) {
                        intent = new Intent();
                        // An apk named staros gets its own progress action; every other name gets
                        // the generic apk action.
                        if(name.equals("staros"))
                        {
                            intent.setAction("com.fenravio.intent.STAROS_UPDATE_PERCENT");
                        }else{
                            intent.setAction("com.fenravio.intent.APK_UPDATE_PERCENT");
                        }
                        intent.putExtra("percent", msg.arg1);
                        intent.putExtra("filePath", apkDir);
                        sendBroadcast(intent);
                    }else if (msg.obj.equals(filePath)) {
                        intent.setAction("com.fenravio.intent.FILE_UPDATE_PERCENT");
                        intent.putExtra("percent", msg.arg1);
                        intent.putExtra("filePath", filePath);
                        sendBroadcast(intent);
                    }
                    break;
                // Sent with arg1 100 when the file on disk already matches the server length.
                case 1:
                    if (msg.obj.equals(Url.romDir)) {
                        intent = new Intent();
                        intent.setAction("com.fenravio.intent.UPDATE_PERCENT");
                        intent.putExtra("percent", msg.arg1);
                        sendBroadcast(intent);
                    } else if (msg.obj.equals(apkDir)) {
                        intent = new Intent();
                        intent.putExtra("percent", msg.arg1);
                        intent.putExtra("filePath", apkDir);
                        sendBroadcast(intent);
                    } else if (msg.obj.equals(filePath)) {
                        intent = new Intent();
                        intent.setAction("com.fenravio.intent.FILE_UPDATE_PERCENT");
                        intent.putExtra("percent", msg.arg1);
                        intent.putExtra("filePath", filePath);
                        sendBroadcast(intent);
                    }
                    break;
            }
            return true;
        }
    });

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The three actions are tested separately; each one fixes a save path and runs a
        // synchronous download before the next check.
        if (intent != null && intent.getAction().equals("fenravio.intent.action.DOWNLOAD_PACKAGE")) {
            url = intent.getStringExtra("downloadUrl");
            code = intent.getIntExtra("code",-1);
            startDownload(url, Url.romDir);
            // Runs after startDownload returns, whether the download finished, was skipped or
            // failed, so the hash covers whatever is on disk at that point.
            String md5 = MD5.getFileMD5(new File(Url.romDir));
            final Intent md5Intent=new Intent();
            md5Intent.setAction("com.fenravio.intent.CHECK_MD5");
            md5Intent.putExtra("md5",md5);
            // Sent through mHandler, after the progress broadcasts it has queued: the screen
            // must hear the check last, or a late progress would undo its result.
            mHandler.post(() -> sendBroadcast(md5Intent));
        }
        if (intent != null && intent.getAction().equals("fenravio.intent.action.DOWNLOAD_APK")) {
            url = intent.getStringExtra("downloadUrl");
            name = intent.getStringExtra("name");
            // A millisecond timestamp gives each request a new file name, so an apk request writes
            // a fresh file instead of resuming an earlier one.
            File file = new File(getExternalCacheDir().getAbsolutePath(), System.currentTimeMillis() + "_update.apk");
            apkDir = String.valueOf(file);
            startDownload(url, apkDir);
        }

        if (intent != null && intent.getAction().equals("fenravio.intent.action.DOWNLOAD_FILE")) {
            url = intent.getStringExtra("downloadUrl");
            // The extra key here is filesPath; the value is both the save path and the key the
            // handler matches progress against.
            filePath = intent.getStringExtra("filesPath");
            startDownload(url, filePath);
        }
    }

    private void startDownload(final String downloadUrl, final String path) {
        // Set before the download starts; exceptions from downloadFile are only printed, so a
        // failure ends the request quietly.
        PreferenceUtils.putBoolean("downloading", true);
        try {
            downloadFile(downloadUrl, path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries the save path in obj so the handler can tell which download a percent belongs to;
     * obtainMessage reuses a pooled Message.
     */
    public void sendMessage(int what, int arg1, String filesPath) {
        Message message = mHandler.obtainMessage();
        message.what = what;
        message.arg1 = arg1;
        message.obj = filesPath;
        mHandler.sendMessage(message);
    }

    private void downloadFile(String downloadUrl, String savePath) {
        RandomAccessFile saveFile = null;
        long downloadLength = 0;
        InputStream is = null;
        //定义文件长度
        long contentLength = 0;
        downromfile = new File(savePath);
        //文件已存在则从已下载的长度处继续
        if (downromfile.exists()) {
            downloadLength = downromfile.length();
        }

        // Fetched by a separate call before the download request; a result of 0 disables both the
        // completion shortcut and the percentage.
        contentLength = OKHttpUtils.getInstance().getTotalLength(downloadUrl);
        //如果已下载完成，通知进度100
        if (contentLength == downloadLength && contentLength != 0) {
            sendMessage(1, 100, savePath);
            return;
        }

        // RANGE asks the server for bytes from downloadLength onward, and the tag lets onDestroy
        // cancel this call.
        Request request = new Request.Builder()
                .header("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.90 Safari/537.36 2345Explorer/9.3.2.17331")
                .addHeader("RANGE", "bytes=" + downloadLength + "-")
                .url(downloadUrl)
                .tag("download_rom").build();
        try {

            Response response = OKHttpUtils.getInstance().client.newCall(request).execute();
            if (response.isSuccessful()) {
                // A success other than 206 means the server ignored the range and sent the whole
                // body, so writing restarts at offset zero.
                if (response.code() != 206) {
                    downloadLength = 0;
                }
                is = response.body().byteStream();
                saveFile = new RandomAccessFile(downromfile, "rw");
                //从已下载的位置继续写入
                saveFile.seek(downloadLength);
                byte[] b = new byte[2048];
                int total = 0;

                int len;
                int lastprogress = 0;
                while ((len = is.read(b)) != -1) {
                    //下载写入对应的位置
                    total = total + len;
                    saveFile.write(b, 0, len);
                    // The percent counts bytes from earlier runs too and uses long arithmetic:
                    // with contentLength 1000, downloadLength 400 and total 100 it gives
                    // (100+400)*100/1000 = 50.
                    int progress_now = contentLength > 0 ? (int) ((total + downloadLength) * 100 / contentLength) : 0;
                    // A message goes out only when the percent has risen by at least one since the
                    // last one sent, so 0 is never sent and an unknown length (contentLength 0)
                    // sends nothing.
                    if (lastprogress <= progress_now - 1) {
                        lastprogress = progress_now;
                        sendMessage(0, progress_now, savePath);
                    }
                }
            }
            // Reached for unsuccessful responses as well, so their body is closed too.
            response.body().close();

        } catch (Exception e) {
            e.printStackTrace();
            // Only a package request carrying code 13 reports a failed download, passing "2" and
            // the code as text.
            if (code == 13) {
                MainActivity.installSuccess(null, "2", 0, code + "");
            }
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (saveFile != null) {
                    // Closing keeps the bytes written so far in the file, which is the length a
                    // later request resumes from.
                    saveFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the in-flight call; all three download kinds share this tag.
        OKHttpUtils.getInstance().cancelTag("download_rom");

    }
}
