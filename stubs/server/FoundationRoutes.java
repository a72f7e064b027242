/*
 * Stands in for the platform's branch server (service URLs, country by IP), the common server's
 * key info and community URL, and the account server's Google-link check. Part of PlatformServer.
 */
package server;

import static server.PlatformServer.fail;
import static server.PlatformServer.json;
import static server.PlatformServer.ok;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class FoundationRoutes {
    /** The country /code/country answers; "us" after a reset, "" for an address it can't place. */
    public static volatile String country = "us";
    /** Device ids the account server knows as linked to a Google account; empty after a reset. */
    public static final Set<String> googleDevices = ConcurrentHashMap.newKeySet();

    private FoundationRoutes() {
    }

    static void install(PlatformServer s) {
        s.onReset(() -> {
            country = "us";
            googleDevices.clear();
        });
        s.route("/branch", req -> req.params.optInt("game_code") <= 0 ? fail(1001, "INVALID_GAME_CODE")
                : ok(json("account", "https://account.platform.example", "content", "https://content.platform.example",
                        "bill", "https://bill.platform.example", "common", "https://common.platform.example",
                        "push", "https://push.platform.example")));
        s.route("/code/country", req -> country.isEmpty() ? fail(1006, "COUNTRY_NOT_FOUND") : ok(json("code", country)));
        s.route("/key/info", req -> {
            String c = req.param("c");
            if (c.isEmpty()) return fail(1002, "INVALID_CLIENT_SECRET");
            return ok(json("i", md5(c), "k", md5(c + "k"), "t", 2, "webview_rotation", 1,
                    "helpdesk_webview_rotation", 2, "joyple_notice_ui", 1, "aos_log_level", 1));
        });
        s.route("/community/url", req -> req.param("gcode").isEmpty() ? fail(1001, "INVALID_GAME_CODE")
                : ok(json("url", "https://community.platform.example/" + req.param("gcode") + "?lan=" + req.param("lan"))));
        s.route("/v2/google/exist", req -> req.param("udid").isEmpty() ? fail(1003, "INVALID_PARAMETER")
                : ok(json("exist", googleDevices.contains(req.param("udid")))));
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }
}
