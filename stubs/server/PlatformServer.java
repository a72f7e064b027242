/*
 * Stands in for the platform's own servers (branch, common, account, content, bill, push, community
 * and the ad servers) that the SDK calls over HTTPS. One JDK HttpsServer on port 443 of the address
 * the hosts file gives its names (127.0.0.1) answers every host named in the hosts file beside this file, with the certificate in server.p12; tests and
 * the example start it in-process. Routes match on the path only and answer the platform's envelope:
 * {"status":1,"result":{...}} or {"status":0,"error":{"errorCode":N,"errorType":"..."}}.
 */
package server;

import com.sun.net.httpserver.*;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.*;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class PlatformServer {
    /** Answers one request with an envelope (use {@link #ok} / {@link #fail}), or with a file's text. */
    public interface Route {
        Object handle(Request req) throws Exception;
    }

    /** A request: method, path, params (query, then form or JSON body, merged) and headers. */
    public static final class Request {
        public final String method, path;
        public final JSONObject params = new JSONObject();
        public final Headers headers;

        Request(HttpExchange ex) throws Exception {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            headers = ex.getRequestHeaders();
            parseForm(ex.getRequestURI().getRawQuery());
            String body;
            try (InputStream in = ex.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            }
            if (body.startsWith("{")) {
                JSONObject json = new JSONObject(body);
                for (String k : (Iterable<String>) json::keys) params.put(k, json.get(k));
            } else {
                parseForm(body);
            }
        }

        private void parseForm(String s) throws JSONException {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }

        /** The parameter as text, "" when absent. */
        public String param(String name) {
            return params.optString(name, "");
        }

        /** The first value of a header, null when absent. */
        public String header(String name) {
            return headers.getFirst(name);
        }
    }

    // Robolectric loads this class once per sandbox, but the port is one per JVM: the HttpsServer
    // and the instance it serves now are kept in the system properties.
    private static final String KEY = "platform.server.http", OWNER = "platform.server.owner";
    private static PlatformServer current;

    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final List<Runnable> resets = new CopyOnWriteArrayList<>();

    private PlatformServer() {
        // Each route file registers its routes and its reset here.
        FoundationRoutes.install(this);
        NoticeRoutes.register(this);
        PolicyRoutes.register(this);
        MessageRoutes.register(this);
        BillingRoutes.register(this);
        IaaRoutes.register(this);
        AccountRoutes.register(this);
        reset();
    }

    /** Starts the server once per JVM and returns the running instance. */
    public static synchronized PlatformServer start() {
        if (current == null) current = new PlatformServer();
        Properties jvm = System.getProperties();
        synchronized (jvm) {
            HttpServer http = (HttpServer) jvm.get(KEY);
            if (http == null) jvm.put(KEY, http = open());
            if (jvm.get(OWNER) != current) {
                if (jvm.get(OWNER) != null) http.removeContext("/");
                http.createContext("/", current::handle);
                jvm.put(OWNER, current);
            }
        }
        return current;
    }

    private static HttpServer open() {
        try {
            File dir = new File(System.getProperty("jdk.net.hosts.file", "stubs/server/hosts")).getAbsoluteFile().getParentFile();
            char[] pass = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(new File(dir, "server.p12"))) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer http = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("gbranch.platform.example"), 443), 0);
            http.setHttpsConfigurator(new HttpsConfigurator(ssl));
            // Started from a daemon thread, so its dispatcher thread is a daemon and never keeps the JVM alive.
            Thread t = new Thread(http::start);
            t.setDaemon(true);
            t.start();
            t.join();
            return http;
        } catch (Exception e) {
            throw new IllegalStateException("platform server stand-in did not start", e);
        }
    }

    /** Puts the in-memory state of every route file back to its defaults (for tests). */
    public void reset() {
        for (Runnable r : resets) r.run();
    }

    /** Registers the route for a path (paths are distinct across hosts). */
    public void route(String path, Route r) {
        routes.put(path, r);
    }

    /** Registers what {@link #reset()} runs to put a route file's state back to its defaults. */
    public void onReset(Runnable r) {
        resets.add(r);
    }

    public static JSONObject ok(JSONObject result) {
        return json("status", 1, "result", result);
    }

    public static JSONObject fail(int code, String type) {
        return json("status", 0, "error", json("errorCode", code, "errorType", type));
    }

    /** A JSONObject from alternating keys and values. */
    public static JSONObject json(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        Object answer;
        try {
            Route r = routes.get(ex.getRequestURI().getPath());
            answer = r != null ? r.handle(new Request(ex)) : fail(404, "NOT_FOUND");
            if (r == null) code = 404;
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            answer = fail(500, "SERVER_ERROR");
        }
        byte[] b = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", answer instanceof JSONObject ? "application/json; charset=utf-8" : "application/octet-stream");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }
}
