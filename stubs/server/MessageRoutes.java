/*
 * Stands in for the push server's paths: token registration, push on/off status (kept per game and
 * user), sending a push to users, and the advertising-push consent. Part of PlatformServer.
 */
package server;

import static server.PlatformServer.fail;
import static server.PlatformServer.json;
import static server.PlatformServer.ok;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MessageRoutes {
    /** Registrations by "game_code/userkey": token, market, status (0 on, 1 unregistered, 2 off); empty after a reset. */
    public static final Map<String, JSONObject> registrations = new ConcurrentHashMap<>();
    /** One entry per push sent to a user (userkey, title, body); empty after a reset. */
    public static final List<JSONObject> sent = new CopyOnWriteArrayList<>();
    /** Advertising-push consent ("on"/"off") by access token; empty after a reset. */
    public static final Map<String, String> adConsent = new ConcurrentHashMap<>();

    private MessageRoutes() {
    }

    static void register(PlatformServer s) {
        s.onReset(() -> {
            registrations.clear();
            sent.clear();
            adConsent.clear();
        });
        // POST /push/token userkey, game_code, market, token, mcc, lan -> {"userkey","status"}; a new token keeps the user's status
        s.route("/push/token", req -> {
            if (req.params.optInt("game_code") <= 0) return fail(1001, "INVALID_GAME_CODE");
            if (req.param("userkey").isEmpty() || req.param("token").isEmpty()) return fail(1003, "INVALID_PARAMETER");
            JSONObject old = registrations.get(key(req));
            int status = old != null && old.optInt("status") != 1 ? old.optInt("status") : 0;
            registrations.put(key(req), json("token", req.param("token"), "market", req.params.optInt("market"), "status", status));
            return ok(json("userkey", req.param("userkey"), "status", status));
        });
        // POST /push/status/update userkey, game_code, status (0 on, 2 off, 1 unregister: the token is dropped) -> {"status"}
        s.route("/push/status/update", req -> {
            int status = req.params.optInt("status", -1);
            if (status < 0 || status > 2) return fail(1003, "INVALID_PARAMETER");
            JSONObject reg = registrations.get(key(req));
            if (reg == null || reg.optInt("status") == 1) return fail(2001, "PUSH_TOKEN_NOT_REGISTERED");
            reg.put("status", status);
            if (status == 1) reg.remove("token");
            return ok(json("status", status));
        });
        // GET /push/status?userkey=&game_code= -> {"status"}
        s.route("/push/status", req -> {
            JSONObject reg = registrations.get(key(req));
            return reg == null ? fail(2001, "PUSH_TOKEN_NOT_REGISTERED") : ok(json("status", reg.optInt("status")));
        });
        // POST /push/send userkey_list (comma separated), game_code, title, body -> {"sent":[userkeys whose push is on]}
        s.route("/push/send", req -> {
            if (req.param("userkey_list").isEmpty() || req.param("body").isEmpty()) return fail(1003, "INVALID_PARAMETER");
            JSONArray to = new JSONArray();
            for (String user : req.param("userkey_list").split(",")) {
                JSONObject reg = registrations.get(req.param("game_code") + "/" + user.trim());
                if (reg == null || reg.optInt("status") != 0) continue;
                to.put(user.trim());
                sent.add(json("userkey", user.trim(), "title", req.param("title"), "body", req.param("body")));
            }
            return ok(json("sent", to));
        });
        // POST /push/ad/status status (on/off), time_type, location_type; Authorization "secret;access;refresh;"
        // -> {"changed_ad_type","changed_ad_status","changed_date" (seconds)}
        s.route("/push/ad/status", req -> {
            String[] auth = String.valueOf(req.header("Authorization")).split(";", -1);
            if (auth.length < 2 || auth[1].isEmpty()) return fail(3001, "INVALID_ACCESS_TOKEN");
            String status = req.param("status");
            if (!status.equals("on") && !status.equals("off")) return fail(1003, "INVALID_PARAMETER");
            adConsent.put(auth[1], status);
            return ok(json("changed_ad_type", req.param("time_type"), "changed_ad_status", status,
                    "changed_date", System.currentTimeMillis() / 1000));
        });
    }

    private static String key(PlatformServer.Request req) {
        return req.param("game_code") + "/" + req.param("userkey");
    }
}
