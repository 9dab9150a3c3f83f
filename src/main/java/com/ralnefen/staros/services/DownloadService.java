/*
 * Downloads a file over HTTP with OkHttp, resuming from whatever part is already on disk, and
 * reports progress as broadcasts. Each start intent runs on the IntentService worker thread: one
 * action fetches the package to Url.romDir and then broadcasts its MD5, and another fetches an APK
 * into the external cache directory. downloadFile posts progress through sendMessage to mHandler,
 * which turns each message into an intent. The target path travels in msg.obj, and that is how the
 * handler decides which broadcast to send.
 */
package com.ralnefen.staros.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.ralnefen.staros.bean.Url;
import com.ralnefen.staros.utils.MD5;
import com.ralnefen.staros.utils.OKHttpUtils;
import com.ralnefen.staros.utils.SharedPreferencesUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadService extends IntentService {

    private File downromfile;
    private String url;
    private String name;
    private Context mContext;
    private String apkDir;
    private SharedPreferences sp_setting;
    private static final int NOTIFY_DOWNLOAD = 0;
    private static final int NOTIFY_FINISH = 1;
    /**
     * Created as a field, so it binds to the looper of the thread that builds the service rather
     * than to the worker thread. Both message kinds produce the same broadcast; msg.arg1 carries
     * the percentage.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case NOTIFY_DOWNLOAD:
                    // The path is compared with Url.romDir and with apkDir, the APK path saved
                    // most recently, so any other path sends nothing.
                    if (msg.obj.equals(Url.romDir)) {
                        Intent intent = new Intent();
                        intent.setAction("com.fenravio.intent.UPDATE_PERCENT");
                        intent.putExtra("percent", msg.arg1);
                        sendBroadcast(intent);
                    } else if (msg.obj.equals(apkDir)) {
                        Intent intent = new Intent();
                        intent.setAction("com.fenravio.intent.APK_UPDATE_PERCENT");
                        intent.putExtra("percent", msg.arg1);
                        intent.putExtra("filePath", apkDir);
                        sendBroadcast(intent);
                    }
                    break;
                case NOTIFY_FINISH:
                    if (msg.obj.equals(Url.romDir)) {
                        Intent intent = new Intent();
                        intent.setAction("com.fenravio.intent.UPDATE_PERCENT");
                        intent.putExtra("percent", msg.arg1);
                        sendBroadcast(intent);
                    } else if (msg.obj.equals(apkDir)) {
                        Intent intent = new Intent();
                        intent.setAction("com.fenravio.intent.APK_UPDATE_PERCENT");
                        intent.putExtra("percent", msg.arg1);
                        intent.putExtra("filePath", apkDir);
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
        // The package download runs to completion before the MD5 is taken, and startDownload
        // swallows errors. The hash therefore covers whatever bytes are on disk, complete or not.
        if (intent != null && intent.getAction().equals("fenravio.intent.action.DOWNLOAD_PACKAGE")) {
            final String md5;
            url = intent.getStringExtra("downloadUrl");
            startDownload(url, Url.romDir);
            md5 = MD5.getFileMD5(new File(Url.romDir));
            Intent md5Intent = new Intent();
            md5Intent.setAction("com.fenravio.intent.CHECK_MD5");
            md5Intent.putExtra("md5", md5);
            sendBroadcast(md5Intent);

        }
        if (intent != null && intent.getAction().equals("fenravio.intent.action.DOWNLOAD_APK")) {
            url = intent.getStringExtra("downloadUrl");
            name = intent.getStringExtra("name");
            File cacheDir = getExternalCacheDir();
            // The output name comes from the "name" extra, lowercased with a suffix; for example,
            // "Maps" becomes "maps_update.apk" in the cache directory.
            File apkFile = new File(cacheDir.getAbsolutePath(), name.toLowerCase() + "_update.apk");
            // Rejects names such as "../x" that would resolve outside the cache directory, before
            // any download starts.
            if (!isInsideDir(cacheDir, apkFile)) {
                return;
            }
            apkDir = String.valueOf(apkFile);
            startDownload(url,apkDir);
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links. The trailing separator stops a sibling such
     * as "/cache2" from matching the base "/cache". Any I/O error counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private void startDownload(String url,String outputPath) {
        // Sets the shared "downloading" flag; commit() writes it synchronously before the request
        // starts.
        sp_setting.edit().putBoolean("downloading", true).commit();
        try {
            downloadFile(url,outputPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps status, percentage and path into a Message for mHandler, so the broadcasts are sent on
     * the handler's thread.
     */
    public void sendMessage(int what, int arg1,String filePath) {
        Message message = mHandler.obtainMessage();
        message.what = what;
        message.arg1 = arg1;
        message.obj = filePath;
        mHandler.sendMessage(message);
    }

    private void downloadFile(String url,String outputPath) {

        OkHttpClient client;
        InputStream is = null;
        RandomAccessFile randomAccessFile = null;
        long total = 0;
        int percent = 0;
        int lastPercent = 0;
        downromfile = new File(outputPath);
        if (downromfile.exists()) {
            total = downromfile.length();
        }
        long contentLength = OKHttpUtils.getTotalLength(url);
        // If the file on disk is already as long as the remote content, it is treated as complete:
        // finish is reported at 100 and no request is made.
        if (contentLength == total && contentLength != 0) {
            sendMessage(NOTIFY_FINISH, 100,outputPath);
            return;
        }
        client = OKHttpUtils.getClient();
        // Resume from the bytes already on disk
        Request request = new Request.Builder().header("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64)" +
                " AppleWebKit/537.36 (KHTML, like Gecko) " +
                "Chrome/56.0.2924.90 Safari/537.36 2345Explorer/9.3.2.17331").addHeader(
                "RANGE", "bytes=" + total + "-")
                .url(url)
                .build();
        try {
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                // Only a 206 response honours the Range header. Any other success carries the
                // whole body, so writing restarts at offset 0.
                if (response.code() != 206) {
                    total = 0;
                }
                is = response.body().byteStream();
                randomAccessFile = new RandomAccessFile(downromfile, "rw");
                // Writes at the resume offset, keeping the bytes already downloaded.
                randomAccessFile.seek(total);
                int len = -1;
                byte[] buff = new byte[2048];
                while ((len = is.read(buff)) != -1) {
                    total = total + len;
                    randomAccessFile.write(buff, 0, len);
                    // Progress is measured against the full remote length, not the remaining part.
                    // For example, 250 of 1000 bytes gives 25; an unknown length keeps it at 0.
                    percent = contentLength > 0 ? (int) (total * 100 / contentLength) : 0;
                    // Posts only when the percentage has risen by at least one, so a 2048-byte
                    // read that does not move it sends nothing.
                    if (lastPercent <= percent - 1) {
                        sendMessage(NOTIFY_DOWNLOAD, percent,outputPath);
                        lastPercent = percent;
                    }
                    if (percent == 100) {
                        sendMessage(NOTIFY_FINISH, 100,outputPath);
                    }
                }
            }
            response.body().close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (randomAccessFile != null) {
                    randomAccessFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.mContext = this;
        // sp_setting must be loaded here, because startDownload writes to it on every request.
        sp_setting = SharedPreferencesUtil.getStarosInstance(mContext);
    }
}
