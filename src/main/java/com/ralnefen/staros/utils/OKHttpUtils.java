package com.ralnefen.staros.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.ralnefen.staros.bean.AppInfo;

import java.io.ByteArrayOutputStream;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One shared OkHttpClient. The members are static, and callers reach them either directly or
 * through getInstance().
 */
public class OKHttpUtils {

    public static OkHttpClient client = new OkHttpClient();
    private static final OKHttpUtils instance = new OKHttpUtils();

    public static OKHttpUtils getInstance() {
        return instance;
    }

    public static OkHttpClient getClient() {
        return client;
    }

    // Asynchronous GET; the callback runs on OkHttp's thread
    public static void doGet(String url, Callback callback) {
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * Asynchronous multipart POST: the part "json" holds the JSON text, and each app adds a part
     * "file" named "<appName>.png" holding its icon as PNG.
     */
    public static void doFormPost(Context context, String url, List<AppInfo> apps, String json, Callback callback) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("json", json);
        MediaType png = MediaType.parse("image/png");
        for (AppInfo app : apps) {
            builder.addFormDataPart("file", app.appName + ".png", RequestBody.create(drawableToPng(app.drawable), png));
        }
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        client.newCall(request).enqueue(callback);
    }

    private static byte[] drawableToPng(Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int w = Math.max(drawable.getIntrinsicWidth(), 1);
            int h = Math.max(drawable.getIntrinsicHeight(), 1);
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Content-Length of the resource at url, from a synchronous GET whose body is not read.
     * Returns 0 when the request fails, -1 when the server gives no length.
     */
    public static long getTotalLength(String url) {
        Request request = new Request.Builder().url(url).build();
        try (Response response = client.newCall(request).execute()) {
            if (response.isSuccessful() && response.body() != null) {
                return response.body().contentLength();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    // Cancels the queued and running calls whose request has this tag
    public static void cancelTag(String tag) {
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
