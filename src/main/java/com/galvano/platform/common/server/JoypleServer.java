/*
 * Keeps the branch server's JSON of service URLs in one process-wide instance and reads each
 * service's URL from it by key. Only code in this package can replace the JSON. Until then the
 * empty object makes every getter return "".
 */
package com.galvano.platform.common.server;

import org.json.JSONObject;

/**
 * The service URLs handed out by the branch server. Each is "" until the branch answer arrives.
 */
public class JoypleServer {
    private static final class JoypleServerHolder {
        /**
         * Built the first time getInstance runs, through the holder class.
         */
        static final JoypleServer INSTANCE = new JoypleServer();
    }

    public static JoypleServer getInstance() {
        return JoypleServerHolder.INSTANCE;
    }

    /**
     * Replaced whole rather than merged, so a key missing from the latest answer reads as "".
     */
    private JSONObject serversJson = new JSONObject();

    void setServersJson(JSONObject servers) {
        serversJson = servers;
    }

    public JSONObject getServersJson() {
        return serversJson;
    }

    public String getAccountServerUrl() {
        return serversJson.optString("account");
    }

    public String getContentServerUrl() {
        return serversJson.optString("content");
    }

    public String getBillServerUrl() {
        return serversJson.optString("bill");
    }

    public String getCommonServerUrl() {
        return serversJson.optString("common");
    }

    public String getPushServerUrl() {
        return serversJson.optString("push");
    }
}
