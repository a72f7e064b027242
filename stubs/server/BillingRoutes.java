/*
 * Stands in for the platform's bill server: market info, payment keys, receipts (verified against the
 * payment key they were issued for), the restores, subscriptions, and item recommendations with their
 * view logs. Part of PlatformServer. Receipt error codes as the SDK's BillingUtils reads them: -104
 * unknown payment key, -110 another user's key, -115 another product, -6 receipt saved before (all
 * four: consume, no retry), -106 no receipt (no retry).
 */
package server;

import static server.PlatformServer.fail;
import static server.PlatformServer.json;
import static server.PlatformServer.ok;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class BillingRoutes {
    /** Payment key -> {payment_key, userkey, product_id, extra_data, user_purchase_data, receipt?, order_id?, item_type?, restored?}, in issue order; empty after a reset. */
    public static final Map<String, JSONObject> payments = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Each view log received ({tracking_id, item_game_id, rank, userkey, ...}); empty after a reset. */
    public static final List<JSONObject> viewLogs = new CopyOnWriteArrayList<>();
    /** The game item kinds recommendations choose from. */
    private static final List<String> KINDS = Arrays.asList("gem_100", "gem_500", "vip_monthly", "vip_yearly");
    /** The games whose recommendations the stand-in serves: 1 (tests) and 1001 (the Unity host example). */
    private static final int[] GAMES = {1, 1001};
    private static final Set<String> trackingIds = ConcurrentHashMap.newKeySet();
    private static final AtomicInteger counter = new AtomicInteger();

    private BillingRoutes() {
    }

    static void register(PlatformServer s) {
        s.onReset(() -> {
            payments.clear();
            viewLogs.clear();
            trackingIds.clear();
            counter.set(0);
        });
        // POST /pay/init client_secret, market_code -> {"market_info":{"market_code"}}
        s.route("/pay/init", req -> {
            if (req.param("client_secret").isEmpty()) return fail(1002, "INVALID_CLIENT_SECRET");
            if (!Arrays.asList("1", "2", "21", "25", "27").contains(req.param("market_code"))) return fail(2001, "INVALID_MARKET_CODE");
            return ok(json("market_info", json("market_code", req.params.optInt("market_code"))));
        });
        // POST /pay/key userkey, product_id, extra_data, user_purchase_data, ... -> {"payment_key"}
        s.route("/pay/key", req -> {
            if (req.param("userkey").isEmpty()) return fail(2002, "INVALID_USERKEY");
            if (req.param("product_id").isEmpty()) return fail(2003, "INVALID_PRODUCT_ID");
            String key = "pk-" + counter.incrementAndGet();
            payments.put(key, json("payment_key", key, "userkey", req.param("userkey"), "product_id", req.param("product_id"),
                    "extra_data", new JSONObject(req.params.optString("extra_data", "{}")), "user_purchase_data", req.param("user_purchase_data")));
            return ok(json("payment_key", key));
        });
        // GET /v1/pay/key/info payment_key, scope (Authorization) -> {"payment_key","user_purchase_data"}
        s.route("/v1/pay/key/info", req -> {
            if (accessToken(req).isEmpty()) return fail(1005, "INVALID_TOKEN");
            JSONObject p = payments.get(req.param("payment_key"));
            return p == null ? fail(-104, "PAYMENT_KEY_NOT_FOUND")
                    : ok(json("payment_key", p.get("payment_key"), "user_purchase_data", p.get("user_purchase_data")));
        });
        // POST /pay/receipt userkey, payment_key, product_id, item_type, order_id, purchase_token, receipt -> {"payment_key"}
        s.route("/pay/receipt", req -> {
            if (req.param("receipt").isEmpty() || req.param("purchase_token").isEmpty()) return fail(-106, "INVALID_RECEIPT");
            JSONObject p = payments.get(req.param("payment_key"));
            if (p == null) return fail(-104, "PAYMENT_KEY_NOT_FOUND");
            if (!p.getString("userkey").equals(req.param("userkey"))) return fail(-110, "USERKEY_MISMATCH");
            JSONObject receipt = new JSONObject(req.param("receipt"));
            if (!p.getString("product_id").equals(req.param("product_id")) || !p.getString("product_id").equals(receipt.optString("productId"))) {
                return fail(-115, "PRODUCT_MISMATCH");
            }
            if (p.has("receipt")) return fail(-6, "ALREADY_SAVED_RECEIPT");
            save(p, receipt, req.param("item_type"));
            return ok(json("payment_key", p.get("payment_key")));
        });
        // POST /pay/fail/restore userkey -> {"payment_keys":[the user's paid keys no restore has reported yet]}
        s.route("/pay/fail/restore", req -> {
            if (req.param("userkey").isEmpty()) return fail(2002, "INVALID_USERKEY");
            JSONArray keys = new JSONArray();
            for (JSONObject p : paid(req.param("userkey"), null)) {
                if (p.optBoolean("restored")) continue;
                p.put("restored", true);
                keys.put(p.get("payment_key"));
            }
            return ok(json("payment_keys", keys));
        });
        // POST /v1/restore/purchases userkey, billing_type, purchases (the store's history as a JSON array; Authorization)
        //   -> {"payment_keys":[the user's keys whose receipt was missing and is saved from the history now]}
        s.route("/v1/restore/purchases", req -> {
            if (accessToken(req).isEmpty()) return fail(1005, "INVALID_TOKEN");
            if (req.param("userkey").isEmpty()) return fail(2002, "INVALID_USERKEY");
            JSONArray history = new JSONArray(req.params.optString("purchases", "[]")), keys = new JSONArray();
            for (int i = 0; i < history.length(); i++) {
                JSONObject purchase = history.getJSONObject(i);
                JSONObject p = payments.get(purchase.optString("obfuscatedProfileId"));
                if (p == null || p.has("receipt") || !p.getString("userkey").equals(req.param("userkey"))
                        || !p.getString("product_id").equals(purchase.optString("productId"))) continue;
                save(p, purchase, "inapp");
                keys.put(p.get("payment_key"));
            }
            return ok(json("payment_keys", keys));
        });
        // POST /pay/subscription/restore userkey, billing_type -> {"payment_keys":[the user's paid subscriptions]}
        s.route("/pay/subscription/restore", req -> {
            if (req.param("userkey").isEmpty()) return fail(2002, "INVALID_USERKEY");
            JSONArray keys = new JSONArray();
            for (JSONObject p : paid(req.param("userkey"), "subs")) keys.put(p.get("payment_key"));
            return ok(json("payment_keys", keys));
        });
        // GET /purchases/latest-subscriptions userkey -> {"subscriptions":[{product_id, payment_key, order_id}, ...]}, the latest per product
        s.route("/purchases/latest-subscriptions", req -> {
            if (req.param("userkey").isEmpty()) return fail(2002, "INVALID_USERKEY");
            Map<String, JSONObject> latest = new LinkedHashMap<>();
            for (JSONObject p : paid(req.param("userkey"), "subs")) {
                latest.put(p.getString("product_id"), json("product_id", p.get("product_id"), "payment_key", p.get("payment_key"), "order_id", p.get("order_id")));
            }
            return ok(json("subscriptions", new JSONArray(latest.values())));
        });
        // GET /recommend/{game}/v2/item userkey, scope (user, recommend, statistic, item), similar_item, game_user_id, user_game_level
        //   -> {"purchasing_power":{paid_count, paid_amount}, "items":[{type, tracking_id, method_type, package_kinds:[{kind, rank}]}]}
        for (int game : GAMES) s.route("/recommend/" + game + "/v2/item", BillingRoutes::recommend);
        // POST /recommend/v2/log/view {"logs":[{tracking_id, ...}]} -> {"saved":n}
        s.route("/recommend/v2/log/view", req -> {
            JSONArray logs = req.params.optJSONArray("logs");
            if (logs == null) return fail(1003, "INVALID_PARAMETER");
            for (int i = 0; i < logs.length(); i++) {
                if (!trackingIds.contains(logs.getJSONObject(i).optString("tracking_id"))) return fail(3004, "UNKNOWN_TRACKING_ID");
            }
            for (int i = 0; i < logs.length(); i++) viewLogs.add(logs.getJSONObject(i));
            return ok(json("saved", logs.length()));
        });
    }

    public static JSONObject recommend(PlatformServer.Request req) throws Exception {
        if (req.param("userkey").isEmpty()) return fail(2002, "INVALID_USERKEY");
        if (req.param("game_user_id").isEmpty()) return fail(3001, "INVALID_GAME_USER");
        List<JSONObject> paid = paid(req.param("userkey"), null);
        int amount = 0;
        List<String> bought = new ArrayList<>();
        for (JSONObject p : paid) {
            amount += p.getJSONObject("extra_data").optInt("product_price");
            bought.add(p.getString("product_id"));
        }
        JSONObject answer = json("purchasing_power", json("paid_count", paid.size(), "paid_amount", amount));
        JSONArray items = new JSONArray();
        for (String scope : req.param("scope").split(",")) {
            List<String> kinds = new ArrayList<>();
            switch (scope) {
                case "user":
                    continue;
                case "recommend": // what the user has not bought yet
                    for (String k : KINDS) if (!bought.contains(k)) kinds.add(k);
                    items.put(group("RECOMMEND", 1, kinds));
                    break;
                case "statistic": // every kind, the most bought by all users first
                    kinds.addAll(KINDS);
                    kinds.sort((a, b) -> sold(b) - sold(a));
                    items.put(group("STATISTIC", 2, kinds));
                    break;
                case "item": // the other kinds, beside the one asked about
                    if (!KINDS.contains(req.param("similar_item"))) return fail(3003, "UNKNOWN_ITEM");
                    for (String k : KINDS) if (!k.equals(req.param("similar_item"))) kinds.add(k);
                    items.put(group("SIMILAR_ITEM", 3, kinds));
                    break;
                default:
                    return fail(3002, "INVALID_SCOPE");
            }
        }
        return ok(answer.put("items", items));
    }

    private static JSONObject group(String type, int methodType, List<String> kinds) throws Exception {
        String tracking = "trk-" + counter.incrementAndGet();
        trackingIds.add(tracking);
        JSONArray packageKinds = new JSONArray();
        for (int i = 0; i < kinds.size(); i++) packageKinds.put(json("kind", kinds.get(i), "rank", i + 1));
        return json("type", type, "tracking_id", tracking, "method_type", methodType, "package_kinds", packageKinds);
    }

    private static void save(JSONObject payment, JSONObject receipt, String itemType) throws Exception {
        payment.put("receipt", receipt).put("order_id", receipt.optString("orderId")).put("item_type", itemType);
    }

    /** The user's payments with a saved receipt, of the item type (any when null), in issue order. */
    private static List<JSONObject> paid(String userKey, String itemType) {
        List<JSONObject> list = new ArrayList<>();
        synchronized (payments) {
            for (JSONObject p : payments.values()) {
                if (p.has("receipt") && p.optString("userkey").equals(userKey) && (itemType == null || itemType.equals(p.optString("item_type")))) list.add(p);
            }
        }
        return list;
    }

    private static int sold(String kind) {
        int n = 0;
        synchronized (payments) {
            for (JSONObject p : payments.values()) if (p.has("receipt") && kind.equals(p.optString("product_id"))) n++;
        }
        return n;
    }

    /** The access token of "Authorization: client secret;access token;refresh token;..." ("" when none). */
    private static String accessToken(PlatformServer.Request req) {
        return (req.header("Authorization") + ";;").split(";", -1)[1];
    }
}
