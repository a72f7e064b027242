/*
 * Holds the maintenance flag, title and message, read once from the server's JSON and never
 * changed afterwards.
 */
package com.galvano.platform.common.notice.maintenance;

import org.json.JSONObject;

/**
 * The game's maintenance notice as the common server answers it.
 */
public class MaintenanceInfo {
    private final boolean mIsMaintenance;
    private final String mTitle;
    private final String mMessage;

    /**
     * The opt getters turn missing keys into false and empty strings, so a partial answer does not
     * throw.
     */
    MaintenanceInfo(JSONObject json) {
        mIsMaintenance = json.optBoolean("maintenance");
        mTitle = json.optString("title");
        mMessage = json.optString("message");
    }

    public boolean isMaintenance() {
        return mIsMaintenance;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getMessage() {
        return mMessage;
    }
}
