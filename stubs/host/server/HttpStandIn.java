// Stands in for the app's HTTP back ends (CMS boot pages, hot-reload server, upload-token servers,
// Qiniu storage, download/image hosts), which can't be had here. Loopback only, data from
// stubs/data/http (copied at start to a temp folder, `data`; tests may rewrite its files with put).
//   http://127.0.0.1:8090/ (the manifest's `host`):
//     GET  api/cms/bootPageAdvertisement/valid            eep ad from bootpages.json "eep"
//     GET  api/cms/advertisement?typeCode=cposBootPage     cpos ads from bootpages.json "cpos"
//     POST upload/token?tokenCount=n   IM Uploader shape: response_code "000000", response_data.url/tokens
//     GET  upload/token?count=n        UploadFileModule shape: isSuccess/success, data.url/tokens
//          (both need an Authorization header; tokens are random, each bound to its key)
//     POST /  multipart key, token, file (Qiniu stand-in): stored under key in `files`, 200 {key, hash};
//          a token not issued here, or for another key: 401 {"error": ...}
//     GET  files/<name>                plain files: `files` (seeded from stubs/data/http/files)
//   https://127.0.0.1:443/ the hot-reload names (MainApplication.HOT_RELOAD_SERVER_URL_*), reached with
//     -Djdk.net.hosts.file=stubs/data/hosts and -Djavax.net.ssl.trustStore=stubs/data/http/trust.p12
//     (password standin): GET .../getVersion?channelCode=c -> hotreload.json[c] as
//     {"code":"200","data":{app, version, packageUrl = <base>files/<package>}}.
// Certificate (keytool): keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 36500
//   -dname "CN=api-t.hotreload.example" -ext "SAN=dns:api-t.hotreload.example,dns:api-p.hotreload.example,
//   dns:api.hotreload.example" -keystore server.p12 -storetype PKCS12 -storepass standin; then
//   keytool -exportcert -rfc ... | keytool -importcert -noprompt -alias standin -keystore trust.p12
//   -storetype PKCS12 -storepass standin.
// Other test JVMs reach these fixed ports too while one runs, so the seeded data changes nothing they
// check: its hot-reload entry is for another app version, and an ad shows only once its image is cached.
// Robolectric loads this class again in its sandbox: the copy adopts the running server's folders
// through the system property http.standin.data. The ports are fixed: JVMs needing them take turns
// (a lock file in java.io.tmpdir, held until the JVM exits). Requests are logged on stderr
// ("http GET /files/x -> 200").
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.Security;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class HttpStandIn {
    public static final String BASE = "http://127.0.0.1:8090/";
    private static final String SHARED = "http.standin.data";
    private static final File SOURCE = new File("stubs/data/http");
    /** Temp copy of stubs/data/http (bootpages.json, hotreload.json, files/). */
    private static File data;
    /** Served at /files/<name>; uploads land here under their key. */
    public static File files;
    private static FileChannel lock;
    private static final Map<String, String> issued = new ConcurrentHashMap<>();

    public static synchronized String start() {
        if (data != null) {
            return BASE;
        }
        String shared = System.getProperty(SHARED);
        if (shared != null) {
            data = new File(shared);
            files = new File(data, "files");
            return BASE;
        }
        try {
            // The ports are fixed, so JVMs that need them (forked test classes, the console) take
            // turns: the lock is held until this JVM exits.
            lock = FileChannel.open(new File(System.getProperty("java.io.tmpdir"), "http-standin.lock")
                    .toPath(), StandardOpenOption.CREATE, StandardOpenOption.WRITE);
            if (lock.tryLock() == null) {
                System.err.println("HttpStandIn: waiting for another run to free 127.0.0.1:8090 and :443");
                lock.lock();
            }
            File dir = Files.createTempDirectory("http-standin").toFile();
            new File(dir, "files").mkdir();
            copy(SOURCE, dir);
            copy(new File(SOURCE, "files"), new File(dir, "files"));
            HttpServer http = HttpServer.create();
            bind(http, 8090);
            http.createContext("/", HttpStandIn::handle);
            http.setExecutor(Executors.newCachedThreadPool());
            http.start();
            data = dir;
            files = new File(dir, "files");
            System.setProperty(SHARED, dir.getPath());
            startHttps();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return BASE;
    }

    /** Replaces a data file of the running server (bootpages.json, hotreload.json). */
    public static void put(String name, String text) throws IOException {
        start();
        Files.write(new File(data, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static void startHttps() {
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(new File(SOURCE, "server.p12"))) {
                ks.load(in, "standin".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "standin".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            // The JDK's TLS classes take their EC parameters from the first provider when first used;
            // under Robolectric that is Conscrypt, which can't give them: set them up without it.
            Provider first = Security.getProviders()[0];
            boolean conscrypt = first.getName().equals("Conscrypt");
            if (conscrypt) {
                Security.removeProvider(first.getName());
            }
            try {
                ssl.createSSLEngine();
            } finally {
                if (conscrypt) {
                    Security.insertProviderAt(first, 1);
                }
            }
            HttpsServer https = HttpsServer.create();
            bind(https, 443);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", HttpStandIn::handle);
            https.setExecutor(Executors.newCachedThreadPool());
            https.start();
        } catch (Exception e) {
            System.err.println("HttpStandIn: no HTTPS listener on 127.0.0.1:443 (" + e + ")");
        }
    }

    /** Binds, retrying a few seconds while the previous holder's socket closes. */
    private static void bind(HttpServer server, int port) throws IOException {
        for (int i = 0; ; i++) {
            try {
                server.bind(new InetSocketAddress("127.0.0.1", port), 0);
                return;
            } catch (BindException e) {
                if (i == 50) {
                    throw e;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ignored) {
                    throw e;
                }
            }
        }
    }

    private static void copy(File from, File to) throws IOException {
        File[] list = from.listFiles();
        for (File f : list == null ? new File[0] : list) {
            if (f.isFile()) {
                Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (path.startsWith("/files/") && method.equals("GET")) {
                File f = new File(files, path.substring(7));
                if (f.isFile() && f.getParentFile().equals(files)) {
                    send(ex, 200, Files.readAllBytes(f.toPath()), "application/octet-stream");
                } else {
                    json(ex, 404, "{\"error\":\"no such file\"}");
                }
            } else if (path.equals("/api/cms/bootPageAdvertisement/valid")) {
                Object eep = read("bootpages.json").get("eep");
                json(ex, 200, eep != null ? cms(eep) : cmsFailure("no valid boot page"));
            } else if (path.equals("/api/cms/advertisement")) {
                if ("cposBootPage".equals(query(ex, "typeCode"))) {
                    Object cpos = read("bootpages.json").get("cpos");
                    json(ex, 200, cms(cpos != null ? cpos : new JSONArray()));
                } else {
                    json(ex, 200, cmsFailure("unknown typeCode"));
                }
            } else if (path.endsWith("/hotReload/getVersion")) {
                hotReload(ex);
            } else if (path.equals("/upload/token")) {
                token(ex, method.equals("POST"));
            } else if (path.equals("/") && method.equals("POST")) {
                storage(ex);
            } else {
                json(ex, 404, "{\"error\":\"not found\"}");
            }
        } catch (Exception e) {
            json(ex, 500, "{\"error\":" + JSON.toJSONString(String.valueOf(e)) + "}");
        }
    }

    private static String cms(Object data) {
        JSONObject body = new JSONObject(true);
        body.put("isSuccess", true);
        body.put("code", "200");
        body.put("message", "ok");
        body.put("data", data);
        return body.toJSONString();
    }

    private static String cmsFailure(String message) {
        return "{\"isSuccess\":false,\"code\":\"404\",\"message\":" + JSON.toJSONString(message) + ",\"data\":null}";
    }

    private static void hotReload(HttpExchange ex) throws IOException {
        JSONObject entry = read("hotreload.json").getJSONObject(String.valueOf(query(ex, "channelCode")));
        if (entry == null) {
            json(ex, 200, "{\"code\":\"404\",\"message\":\"no version for this channel\",\"data\":null}");
            return;
        }
        JSONObject d = new JSONObject(true);
        d.put("app", entry.getString("app"));
        d.put("version", entry.getString("version"));
        d.put("packageUrl", BASE + "files/" + entry.getString("package"));
        json(ex, 200, "{\"code\":\"200\",\"message\":\"ok\",\"data\":" + d.toJSONString() + "}");
    }

    private static void token(HttpExchange ex, boolean im) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Matcher m = Pattern.compile("(\\d+)$").matcher(ex.getRequestURI().toString());
        int count = m.find() ? Integer.parseInt(m.group(1)) : 0;
        if (auth == null || auth.trim().isEmpty() || auth.trim().equals("Bearer") || count < 1 || count > 100) {
            String why = count < 1 || count > 100 ? "bad token count" : "unauthorized";
            json(ex, 401, im ? "{\"response_code\":\"100401\",\"response_msg\":\"" + why + "\"}"
                    : "{\"isSuccess\":false,\"success\":false,\"code\":\"401\",\"message\":\"" + why + "\"}");
            return;
        }
        JSONArray tokens = new JSONArray();
        for (int i = 0; i < count; i++) {
            String key = UUID.randomUUID().toString().replace("-", "");
            String token = UUID.randomUUID().toString();
            issued.put(token, key);
            JSONObject t = new JSONObject(true);
            t.put(im ? "token" : "key", im ? token : key);
            t.put(im ? "key" : "token", im ? key : token);
            tokens.add(t);
        }
        JSONObject d = new JSONObject(true);
        d.put("url", BASE + "files/");
        d.put("tokens", tokens);
        JSONObject body = new JSONObject(true);
        if (im) {
            body.put("response_code", "000000");
            body.put("response_msg", "ok");
            body.put("response_data", d);
        } else {
            body.put("isSuccess", true);
            body.put("success", true);
            body.put("code", "200");
            body.put("message", "ok");
            body.put("data", d);
        }
        json(ex, 200, body.toJSONString());
    }

    private static void storage(HttpExchange ex) throws Exception {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        if (b < 0) {
            json(ex, 400, "{\"error\":\"not multipart\"}");
            return;
        }
        Map<String, byte[]> parts = multipart(ex.getRequestBody().readAllBytes(), "--" + type.substring(b + 9).replace("\"", ""));
        String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : "";
        String scope = issued.get(token);
        String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : scope;
        byte[] file = parts.get("file");
        if (scope == null) {
            json(ex, 401, "{\"error\":\"bad token\"}");
        } else if (!scope.equals(key)) {
            json(ex, 401, "{\"error\":\"key doesn't match with scope\"}");
        } else if (file == null) {
            json(ex, 400, "{\"error\":\"file is empty\"}");
        } else {
            Files.write(new File(files, key).toPath(), file);
            String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(file));
            json(ex, 200, "{\"key\":" + JSON.toJSONString(key) + ",\"hash\":\"" + hash + "\"}");
        }
    }

    /** Splits a multipart/form-data body into its parts by field name (ISO-8859-1 keeps the bytes as they are). */
    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, Math.max(head, 0)));
            if (name.find()) {
                parts.put(name.group(1), part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
    }

    private static JSONObject read(String name) throws IOException {
        return JSON.parseObject(new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8));
    }

    private static String query(HttpExchange ex, String name) throws IOException {
        String q = ex.getRequestURI().getRawQuery();
        for (String pair : q == null ? new String[0] : q.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }

    private static void json(HttpExchange ex, int status, String body) throws IOException {
        send(ex, status, body.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        System.err.println("http " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
