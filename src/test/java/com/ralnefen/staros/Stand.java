package com.ralnefen.staros;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;

import com.ralnefen.staros.activity.SplashActivity;
import com.ralnefen.staros.application.MyApplication;
import com.ralnefen.staros.db.MediaDBHelper;
import com.ralnefen.staros.service.FloatService;
import com.ralnefen.staros.utils.LiveDataBus;
import com.ralnefen.staros.utils.SharedPreferencesUtil;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import mgmt.ManagementServer;

/** Test access to the stand-ins: the device's command log and the management server. */
public final class Stand {
    private static final Path DEVICE_LOG = Paths.get(System.getenv("STAROS_SU_LOG"));
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * Clears the app's process-wide singletons. Each test is a new process with fresh preferences
     * and databases, but under Robolectric the statics live on and would keep the earlier ones.
     */
    public static void resetApp() {
        ReflectionHelpers.setStaticField(MyApplication.class, "sp_setting", null);
        ReflectionHelpers.setStaticField(SharedPreferencesUtil.class, "sp_setting", null);
        ReflectionHelpers.setStaticField(MediaDBHelper.class, "sDbHelper", null);
        // A channel whose post was still queued when an earlier test ended would never deliver again.
        ((Map<?, ?>) ReflectionHelpers.getField(LiveDataBus.get(), "bus")).clear();
        FloatService.isShow = false;
        SplashActivity.clientKeyStore = null;
    }

    /** Keeps a set-up activity for closeAll(). */
    public static <T extends Activity> ActivityController<T> opened(ActivityController<T> controller) {
        opened.add(controller);
        return controller;
    }

    /** Destroys every activity kept, so that no BaseActivity clock ticks into the next test. */
    public static void closeAll() {
        for (ActivityController<?> controller : opened) {
            try {
                controller.close(); // the lifecycle steps left from the state it is in
            } catch (RuntimeException alreadyGone) {
            }
        }
        opened.clear();
    }

    /** The commands the device stand-in (stubs/bin/su) has recorded, in order. */
    public static List<String> device() throws IOException {
        return Files.exists(DEVICE_LOG) ? Files.readAllLines(DEVICE_LOG) : new ArrayList<>();
    }

    public static void clearDevice() throws IOException {
        Files.deleteIfExists(DEVICE_LOG);
    }

    /**
     * The folder the management server stand-in serves. It is started once per JVM, on the port
     * that the build gives Url through the system property staros.base_ip.
     */
    public static synchronized File server() throws IOException {
        File dir = new File(System.getProperty("mgmt.dir"));
        if (System.getProperty("mgmt.started") == null) {
            dir.mkdirs();
            new ManagementServer(dir, URI.create(System.getProperty("staros.base_ip")).getPort());
            System.setProperty("mgmt.started", "yes");
        }
        return dir;
    }

    /** A file server without Range support: each GET gets the whole body with 200. Counts the GETs. */
    public static String rangelessServer(byte[] body, AtomicInteger requests) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            requests.incrementAndGet();
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/file";
    }

    /** What the server stand-in has received: "<path> <body>" a POST. */
    public static List<String> received() throws IOException {
        Path log = new File(server(), "received.log").toPath();
        // Read in the charset the stand-in writes: pushed icons make the body binary.
        return Files.exists(log) ? Files.readAllLines(log, StandardCharsets.ISO_8859_1) : new ArrayList<>();
    }
}
