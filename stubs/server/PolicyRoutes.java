/*
 * Stands in for the common server's policy routes (click-bar links, the pop-up list, the user's
 * agreements, kept per game and device) and the account server's third-party collect.
 * Part of PlatformServer.
 */
package server;

import static server.PlatformServer.fail;
import static server.PlatformServer.json;
import static server.PlatformServer.ok;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PolicyRoutes {
    /** The policies of every game: id, title, required. */
    private static final Object[][] POLICIES = {
            {1, "Terms of Service", true}, {2, "Privacy Policy", true}, {3, "Night-time Push Notifications", false}};

    /** Policy ids agreed to, by "gcode/udid"; empty after a reset. */
    public static final Map<String, Set<Integer>> agreements = new ConcurrentHashMap<>();
    /** One entry per collect request received (access_token, refresh_token, auth_type, auth_token); empty after a reset. */
    public static final List<JSONObject> collected = new CopyOnWriteArrayList<>();

    private PolicyRoutes() {
    }

    static void register(PlatformServer s) {
        s.onReset(() -> {
            agreements.clear();
            collected.clear();
        });
        s.route("/policy/url", req -> req.param("lan").isEmpty() ? fail(1003, "INVALID_PARAMETER")
                : ok(json("terms_url", page(req, 1), "privacy_url", page(req, 2))));
        s.route("/policy/info", req -> {
            JSONArray policies = new JSONArray();
            for (Object[] p : POLICIES) {
                policies.put(json("policy_id", p[0], "title", p[1], "required", p[2], "url", page(req, (int) p[0])));
            }
            return ok(json("policies", policies));
        });
        s.route("/policy/user", req -> {
            Set<Integer> agreed = agreements.getOrDefault(key(req), Set.of());
            boolean agreedRequired = true;
            for (Object[] p : POLICIES) {
                if ((boolean) p[2] && !agreed.contains((int) p[0])) agreedRequired = false;
            }
            return ok(json("agreed_require_policy", agreedRequired));
        });
        s.route("/policy/user/update", req -> {
            Set<Integer> ids = new HashSet<>();
            for (String id : req.param("policy_ids").split(",")) {
                if (id.isEmpty()) continue;
                int n = Integer.parseInt(id);
                if (n < 1 || n > POLICIES.length) return fail(1004, "INVALID_POLICY_ID");
                ids.add(n);
            }
            agreements.computeIfAbsent(key(req), k -> ConcurrentHashMap.newKeySet()).addAll(ids);
            return ok(json());
        });
        // Authorization: client secret;access token;refresh token;... (Request.createAuthorizationHeaderValues)
        s.route("/v2/thirdparty/collect", req -> {
            String[] auth = (req.header("Authorization") + ";;").split(";", -1);
            collected.add(json("access_token", auth[1], "refresh_token", auth[2],
                    "auth_type", req.param("auth_type"), "auth_token", req.param("auth_token")));
            return auth[1].isEmpty() ? fail(1005, "INVALID_TOKEN") : ok(json());
        });
    }

    private static String key(PlatformServer.Request req) {
        return req.param("gcode") + "/" + req.param("udid");
    }

    private static String page(PlatformServer.Request req, int policyId) {
        return "https://common.platform.example/policy/page?gcode=" + req.param("gcode") + "&id=" + policyId + "&lan=" + req.param("lan");
    }
}
