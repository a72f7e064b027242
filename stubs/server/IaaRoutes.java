/*
 * Stands in for the rewarded-ad servers: the ad API (iaa-api.example, QA iaa-api-qa.example) that picks
 * the ad for a Joyple ad unit, the ad console's video expiry (iaa-console.example, QA
 * iaa-console-qa.example), the view and click logs, and the ad media (own-ad videos, the default ad's
 * video and page). Part of PlatformServer. The media are tiny placeholders sent as they are, not in the
 * envelope; a video that is not in MEDIA is not served (404).
 */
package server;

import static server.PlatformServer.fail;
import static server.PlatformServer.json;
import static server.PlatformServer.ok;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class IaaRoutes {
    /** The ad server's "ad_network_type" values: the SDK's EAdNetworkType.ADMOB and EJoypleIAAType.JOYPLE. */
    private static final int ADMOB = 1, JOYPLE = 0;
    /** Seconds an own ad must play before it rewards. */
    public static final int TIME_TO_REWARD = 5;

    /**
     * The Joyple ad units: an AdMob unit id for units AdMob serves, else the own-ad videos in the order
     * they are served (an expired video is skipped). "…/0000000000" is a unit AdMob has no fill for.
     */
    private static final Map<String, String> ADMOB_UNITS = Map.of(
            "reward-admob", "ca-app-pub-1234567890123456/2345678901",
            "reward-admob-nofill", "ca-app-pub-1234567890123456/0000000000");
    private static final Map<String, List<String>> OWN_UNITS = Map.of(
            "reward-joyple", List.of("promo-a", "promo-b"),
            "reward-joyple-gone", List.of("promo-gone", "promo-b"));
    /** The videos served; "promo-gone" was deleted from the media server. */
    private static final Set<String> MEDIA = Set.of("promo-a", "promo-b", "default");

    /** Tracking id -> the video or AdMob unit it was issued for; empty after a reset. */
    public static final Map<String, String> tracked = new ConcurrentHashMap<>();
    /** Videos expired through the console; empty after a reset. */
    public static final Set<String> expired = ConcurrentHashMap.newKeySet();
    /** The "log" objects of the view and click logs received, in order; empty after a reset. */
    public static final List<JSONObject> views = new CopyOnWriteArrayList<>(), clicks = new CopyOnWriteArrayList<>();
    private static final AtomicInteger nextTracking = new AtomicInteger();

    private IaaRoutes() {
    }

    static void register(PlatformServer s) {
        s.onReset(() -> {
            tracked.clear();
            expired.clear();
            views.clear();
            clicks.clear();
        });
        // GET /v1/ads?ad_network_type=&ad_unit_id=&uid=, header Game-User-Info -> the ad template
        s.route("/v1/ads", IaaRoutes::ad);
        // POST /sdk/log/video/expire (QA: /sdk/video/expire) tracking_id=, Authorization "secret;gameCode;;;"
        s.route("/sdk/log/video/expire", IaaRoutes::expire);
        s.route("/sdk/video/expire", IaaRoutes::expire);
        // POST {"log":{"tracking_id","view_time","ad_network_type","ad_type"}} / {"log":{"tracking_id",…}}
        s.route("/v1/log/view", req -> log(req, views));
        s.route("/v1/log/click", req -> log(req, clicks));
        for (String name : MEDIA) s.route("/media/" + name + ".mp4", req -> "stand-in video " + name + "\n");
        s.route("/media/default.html", req -> page("Galvano Games"));
    }

    private static JSONObject ad(PlatformServer.Request req) throws Exception {
        String unit = req.param("ad_unit_id"), userInfo = req.header("Game-User-Info");
        if (req.param("uid").isEmpty()) return fail(2002, "INVALID_UID");
        if (userInfo == null || userInfo.startsWith("character_id=;")) return fail(2003, "NO_GAME_CHARACTER");
        String host = "https://" + req.header("Host");
        String tracking = "trk-" + nextTracking.incrementAndGet();
        JSONObject ad = json("tracking_id", tracking, "view_log_url", host + "/v1/log/view", "click_log_url", host + "/v1/log/click",
                "default_video_url", host + "/media/default.mp4", "default_video_html", host + "/media/default.html",
                "time_to_reward", TIME_TO_REWARD);
        if (ADMOB_UNITS.containsKey(unit)) {
            tracked.put(tracking, ADMOB_UNITS.get(unit));
            return ok(ad.put("ad_network_type", ADMOB).put("ad_network_ad_unit_id", ADMOB_UNITS.get(unit)));
        }
        if (!OWN_UNITS.containsKey(unit)) return fail(2001, "AD_UNIT_NOT_FOUND");
        for (String video : OWN_UNITS.get(unit)) {
            if (expired.contains(video)) continue;
            tracked.put(tracking, video);
            return ok(ad.put("ad_network_type", JOYPLE).put("video_url", host + "/media/" + video + ".mp4")
                    .put("ad_template_html", page("Promo " + video)).put("landing_url", "https://community.platform.example/promo/" + video)
                    .put("reward", json("item_id", "gem", "count", 10)));
        }
        return fail(2006, "NO_AD_LEFT");
    }

    private static JSONObject expire(PlatformServer.Request req) {
        String[] auth = String.valueOf(req.header("Authorization")).split(";", -1);
        if (auth.length < 2 || auth[0].isEmpty() || auth[1].isEmpty()) return fail(2004, "INVALID_AUTHORIZATION");
        String video = tracked.get(req.param("tracking_id"));
        if (video == null) return fail(2005, "TRACKING_NOT_FOUND");
        expired.add(video);
        return ok(json("tracking_id", req.param("tracking_id")));
    }

    private static JSONObject log(PlatformServer.Request req, List<JSONObject> into) {
        JSONObject log = req.params.optJSONObject("log");
        if (log == null || !tracked.containsKey(log.optString("tracking_id"))) return fail(2005, "TRACKING_NOT_FOUND");
        into.add(log);
        return ok(json("tracking_id", log.optString("tracking_id")));
    }

    /**
     * The ad page over the video: it shows the play time, asks for the reward once the reward time is
     * reached, and has Close, Mute and store buttons, all through the SDK's JoypleData bridge.
     */
    private static String page(String title) {
        return "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\"><style>"
                + "body{margin:0;background:transparent;color:#fff;font-family:sans-serif}"
                + "#bar{position:fixed;top:0;left:0;right:0;padding:8px;background:rgba(0,0,0,.6)}"
                + "button{float:right;margin-left:8px}#store{position:fixed;bottom:16px;right:16px}</style></head><body>"
                + "<div id=\"bar\"><button onclick=\"JoypleData.joypleResponse('Close')\">Close</button>"
                + "<button id=\"mute\" onclick=\"JoypleData.joypleResponse('Mute')\">Mute</button>"
                + "<span>" + title + "</span> <span id=\"time\"></span></div>"
                + "<button id=\"store\" onclick=\"JoypleData.joypleResponse('StoreView')\">Install</button>"
                + "<script>var reward=0,rewarded=false;"
                + "function setRewardTime(s){reward=parseInt(s)}"
                + "function setPlayTime(s){var t=parseInt(s);document.getElementById('time').textContent=t<reward?'Reward in '+(reward-t)+' s':'Reward earned';"
                + "if(t>=reward&&!rewarded){rewarded=true;JoypleData.joypleResponse('Reward')}}"
                + "function videoSoundToggle(m){document.getElementById('mute').textContent=m?'Unmute':'Mute'}"
                + "</script></body></html>";
    }
}
