// Stand-in for the meipobang backend: HTTP/HTTPS API, uploads, update download and the chat websocket, all in one process.
// Keystore (SAN = every backend host; the "ca" entry makes it usable as the client trust store), made once in stubs/server with:
// keytool -genkeypair -storetype JKS -alias server -keyalg RSA -keysize 2048 -validity 36500 -keystore server.jks -storepass meipobang -keypass meipobang
//   -dname "CN=app-server.example" -ext "SAN=dns:app-server.example,dns:app-api.example,dns:api.example,dns:server.example,dns:app.example,dns:app-host.example,dns:matchmaker.example,dns:meipo.example,dns:api-server.example,dns:img.example,dns:images.example,dns:localhost,ip:127.0.0.1"
// keytool -exportcert -alias server -keystore server.jks -storepass meipobang -file server.crt
// keytool -importcert -noprompt -storetype JKS -alias ca -file server.crt -keystore server.jks -storepass meipobang
package com.beltevan.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Server implements HttpHandler {

    static final String APK = "/Uploads/app/meipobang.apk";
    static final int HTTP_PORT = Integer.getInteger("meipobang.http.port", 80);
    static final int HTTPS_PORT = Integer.getInteger("meipobang.https.port", 443);
    static final int WS_PORT = Integer.getInteger("meipobang.ws.port", 7272);
    static final String KEYSTORE = System.getProperty("meipobang.keystore", "stubs/server/server.jks");

    static Api api;
    static HttpServer http;
    static HttpsServer https;
    static Chat chat;
    static final Map<String, WebSocket> online = new ConcurrentHashMap<>();

    public static synchronized void start() throws Exception {
        if (api != null) return;
        File dir = Files.createTempDirectory("meipobang-uploads").toFile();
        writeApk(new File(dir, APK.substring("/Uploads/".length())));
        api = new Api(dir);
        Server handler = new Server();
        http = HttpServer.create(new InetSocketAddress(HTTP_PORT), 50);
        http.createContext("/", handler);
        http.setExecutor(Executors.newCachedThreadPool(daemon));
        http.start();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            ks.load(in, "meipobang".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "meipobang".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress(HTTPS_PORT), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", handler);
        https.setExecutor(Executors.newCachedThreadPool(daemon));
        https.start();
        chat = new Chat();
        chat.setReuseAddr(true);
        chat.setDaemon(true);
        chat.start();
        System.out.println("meipobang server: http " + HTTP_PORT + ", https " + HTTPS_PORT + ", ws " + WS_PORT);
    }

    public static synchronized void stop() throws Exception {
        if (api == null) return;
        http.stop(0);
        https.stop(0);
        chat.stop(1000);
        online.clear();
        api = null;
    }

    public static void main(String[] args) throws Exception {
        start();
        Thread.currentThread().join();
    }

    // ---------- test helpers ----------

    /** The last SMS code sent to this phone (null if none pending). */
    public static String lastCode(String phone) {
        synchronized (api) {
            return api.codes.get(phone);
        }
    }

    /** Billing stand-in: true makes Alipay/WeChat payments (pay_type 1/2) count as paid. Default false (unpaid). */
    public static void setBillingPaid(boolean paid) {
        synchronized (api) {
            api.billingPaid = paid;
        }
    }

    /** Test-only: makes the account with this phone a staff member of the agency with agencyPhone. */
    public static void joinAgency(String phone, String agencyPhone) {
        synchronized (api) {
            Map<String, Object> a = api.byPhone(agencyPhone), u = api.byPhone(phone);
            u.put("company", a.get("uid"));
            u.put("company_name", a.get("company_name"));
        }
    }

    /** Test-only: credits money to the account with this phone. */
    public static void credit(String phone, double amount) {
        synchronized (api) {
            api.credit(api.byPhone(phone), amount, "测试充值", "1");
        }
    }

    static final java.util.concurrent.ThreadFactory daemon = new java.util.concurrent.ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "meipobang-http");
            t.setDaemon(true);
            return t;
        }
    };

    static void writeApk(File f) throws Exception {
        f.getParentFile().mkdirs();
        try (ZipOutputStream z = new ZipOutputStream(new java.io.FileOutputStream(f))) {
            z.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            z.write("<manifest package=\"com.beltevan.meipobang\" android:versionCode=\"2\" android:versionName=\"1.1\"/>".getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }
    }

    // ---------- HTTP ----------
    public void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/Uploads/")) {
                File f = new File(api.uploads, path.substring("/Uploads/".length()));
                if (path.contains("..") || !f.isFile()) {
                    reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    reply(ex, 200, path.endsWith(".apk") ? "application/vnd.android.package-archive" : Files.probeContentType(f.toPath()), Files.readAllBytes(f.toPath()));
                }
                return;
            }
            String[] seg = path.replaceAll("^/+|/+$", "").split("/");
            Map<String, String> p = new LinkedHashMap<>();
            Map<String, Api.Upload> files = new HashMap<>();
            Map<String, Object> env = new LinkedHashMap<>();
            if (seg.length < 3 || !(seg[0].equalsIgnoreCase("api.php") || seg[0].equalsIgnoreCase("sj.php"))) {
                env.put("code", 404);
                env.put("msg", "接口不存在");
                env.put("data", new Object[0]);
                json(ex, env);
                return;
            }
            for (int i = 3; i + 1 < seg.length; i += 2) p.put(seg[i], URLDecoder.decode(seg[i + 1], "UTF-8"));
            form(ex.getRequestURI().getRawQuery(), p);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/form-data")) multipart(body, type, p, files);
            else form(new String(body, StandardCharsets.UTF_8), p);
            String route = (seg[0].equalsIgnoreCase("sj.php") ? "sj:" : "") + (seg[1] + "/" + seg[2]).toLowerCase();
            try {
                Api.Res r = api.call(route, p, files);
                if (r.html != null) {
                    reply(ex, 200, "text/html; charset=utf-8", r.html.getBytes(StandardCharsets.UTF_8));
                    return;
                }
                env.put("code", 0);
                env.put("msg", r.msg);
                env.put("data", r.data);
                if (r.page != null) env.put("page", r.page);
            } catch (Api.Err e) {
                env.put("code", e.code);
                env.put("msg", e.getMessage());
                env.put("data", new Object[0]);
            }
            json(ex, env);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
        }
    }

    static void json(HttpExchange ex, Object o) throws Exception {
        reply(ex, 200, "application/json; charset=utf-8", Api.GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    static void reply(HttpExchange ex, int code, String type, byte[] b) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void form(String s, Map<String, String> p) throws Exception {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    static void multipart(byte[] body, String type, Map<String, String> p, Map<String, Api.Upload> files) {
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delim = "--" + boundary;
        int pos = text.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            if (text.startsWith("--", start)) break;
            int headEnd = text.indexOf("\r\n\r\n", start);
            int next = text.indexOf("\r\n" + delim, headEnd);
            if (headEnd < 0 || next < 0) break;
            String head = text.substring(start, headEnd);
            String name = attr(head, "name"), filename = attr(head, "filename");
            byte[] part = java.util.Arrays.copyOfRange(body, headEnd + 4, next);
            if (filename != null) {
                Api.Upload u = new Api.Upload();
                u.filename = filename;
                u.bytes = part;
                files.put(name, u);
            } else if (name != null) p.put(name, new String(part, StandardCharsets.UTF_8));
            pos = next + 2;
        }
    }

    static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : null;
    }

    // ---------- WebSocket ----------
    static boolean push(String uid, String frame) {
        WebSocket ws = online.get(uid);
        if (ws == null || !ws.isOpen()) return false;
        ws.send(frame);
        return true;
    }

    static class Chat extends WebSocketServer {
        Chat() {
            super(new InetSocketAddress(WS_PORT));
        }

        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            conn.send("{\"msg\":\" link service \",\"code\":0}");
        }

        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            String uid = conn.getAttachment();
            if (uid != null) online.remove(uid, conn);
        }

        public void onMessage(WebSocket conn, String message) {
            JsonObject o = JsonParser.parseString(message).getAsJsonObject();
            String url = Api.str(o, "url");
            JsonObject d = o.has("data") && o.get("data").isJsonObject() ? o.getAsJsonObject("data") : new JsonObject();
            if (url.equalsIgnoreCase("Action/Login/login_uid")) {
                String uid = Api.str(d, "uid");
                conn.setAttachment(uid);
                online.put(uid, conn);
                conn.send("{\"type\":\"online\",\"client_id\":\"" + Integer.toHexString(System.identityHashCode(conn)) + uid + "\"}");
            } else if (url.equalsIgnoreCase("Msg/Msgget/no_read")) {
                conn.send(Api.GSON.toJson(Api.map("data", api.noRead(Api.str(d, "uid")))));
            } else if (url.equalsIgnoreCase("Msg/Msgsend/one")) {
                api.send(d);
            }
        }

        public void onError(WebSocket conn, Exception ex) {
            ex.printStackTrace();
        }

        public void onStart() {
        }
    }
}
