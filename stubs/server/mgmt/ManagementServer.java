// Stand-in for the management server (not the real one): a small HTTP server on 127.0.0.1 that
// works from the files in the folder it is given.
//   POST .../api/star/*              recorded (path and body) in <dir>/received.log
//   GET  .../api/star/queryDeviceFirmware?serialNumber=&firmwareVersion=
//                                    answers from the one file in <dir>/firmware/ (its name without
//                                    the extension is the version; size and md5 from the file;
//                                    the log from <dir>/firmware.txt), code 404 when there is none
//                                    or it is the version asked about
//   GET  anything else               the file at that path under <dir>, with Content-Length and Range
// Run it alone: java stubs/server/mgmt/ManagementServer.java <dir> [port]
package mgmt;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;

public class ManagementServer {
    private final File dir;
    private final HttpServer http;

    public ManagementServer(File dir, int port) throws IOException {
        this.dir = dir;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** The base address to give the app, e.g. http://127.0.0.1:8080/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (ex.getRequestMethod().equals("POST")) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
                Files.writeString(new File(dir, "received.log").toPath(), path + " " + body + "\n",
                        StandardCharsets.ISO_8859_1, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                send(ex, 200, "{\"code\":200}");
            } else if (path.endsWith("/api/star/queryDeviceFirmware")) {
                send(ex, 200, firmware(query(ex, "firmwareVersion")));
            } else {
                sendFile(ex, new File(dir, URLDecoder.decode(path, StandardCharsets.UTF_8)));
            }
        } catch (Exception e) {
            send(ex, 500, String.valueOf(e));
        }
    }

    private String firmware(String askedVersion) throws Exception {
        File[] files = new File(dir, "firmware").listFiles();
        if (files == null || files.length == 0) return "{\"code\":404}";
        File file = files[0];
        String version = file.getName().replaceFirst("\\.[^.]*$", "");
        if (version.equals(askedVersion)) return "{\"code\":404}";
        File logFile = new File(dir, "firmware.txt");
        String log = logFile.exists() ? Files.readString(logFile.toPath()) : "";
        return "{\"code\":200,\"content\":{\"starosPath\":\"firmware/" + file.getName() + "\",\"version\":\""
                + version + "\",\"size\":\"" + file.length() + "\",\"uploadLog\":\"" + json(log)
                + "\",\"md5\":\"" + md5(file) + "\"}}";
    }

    private static String json(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
    }

    private static String md5(File file) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static String query(HttpExchange ex, String name) {
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String pair : q.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return "";
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The file, or from the "Range: bytes=N-" offset on with 206. */
    private static void sendFile(HttpExchange ex, File file) throws IOException {
        if (!file.isFile()) {
            send(ex, 404, "{\"code\":404}");
            return;
        }
        long start = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            start = Long.parseLong(range.substring(6, range.indexOf('-')));
        }
        long length = file.length() - start;
        if (start > 0) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (file.length() - 1) + "/" + file.length());
        }
        ex.sendResponseHeaders(start > 0 ? 206 : 200, length == 0 ? -1 : length);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(start);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        }
    }

    public static void main(String[] args) throws IOException {
        ManagementServer server = new ManagementServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("management server stand-in at " + server.baseUrl() + " serving " + args[0]);
    }
}
