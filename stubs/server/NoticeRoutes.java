/*
 * Stands in for the platform common server's maintenance notice and notice list paths. Part of
 * PlatformServer.
 */
package server;

import static server.PlatformServer.fail;
import static server.PlatformServer.json;
import static server.PlatformServer.ok;

import org.json.JSONArray;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class NoticeRoutes {
    /** Game code -> maintenance message of the games under maintenance; empty after a reset. */
    public static final Map<String, String> maintenance = new ConcurrentHashMap<>();
    /** Every game has this many notices, numbered from 1. */
    public static final int NOTICE_COUNT = 5;

    private NoticeRoutes() {
    }

    static void register(PlatformServer s) {
        s.onReset(maintenance::clear);
        // GET /maintenance/info?gcode=&lan= -> {"maintenance":bool,"title","message"}
        s.route("/maintenance/info", req -> {
            if (req.params.optInt("gcode") <= 0) return fail(1001, "INVALID_GAME_CODE");
            String message = maintenance.get(req.param("gcode"));
            return ok(json("maintenance", message != null, "title", message != null ? "Maintenance" : "",
                    "message", message != null ? message : ""));
        });
        // GET /notice/list?gcode=&lan= -> {"total":N,"notices":[{"id","title","url"}...]}
        s.route("/notice/list", req -> req.params.optInt("gcode") <= 0 ? fail(1001, "INVALID_GAME_CODE")
                : notices(req, 1, NOTICE_COUNT));
        // GET /notice/list/user?gcode=&lan=&udid=&page=&size= -> the same, one page (page from 1)
        s.route("/notice/list/user", req -> {
            int page = req.params.optInt("page"), size = req.params.optInt("size");
            if (req.params.optInt("gcode") <= 0) return fail(1001, "INVALID_GAME_CODE");
            if (req.param("udid").isEmpty() || page < 1 || size < 1) return fail(1003, "INVALID_PARAMETER");
            return notices(req, (page - 1) * size + 1, Math.min(page * size, NOTICE_COUNT));
        });
    }

    private static org.json.JSONObject notices(PlatformServer.Request req, int from, int to) throws Exception {
        JSONArray list = new JSONArray();
        for (int id = from; id <= to; id++) {
            list.put(json("id", id, "title", "Notice " + id, "url", "https://community.platform.example/"
                    + req.param("gcode") + "/notice/" + id + "?lan=" + req.param("lan")));
        }
        return ok(json("total", NOTICE_COUNT, "notices", list));
    }
}
