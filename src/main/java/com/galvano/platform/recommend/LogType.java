package com.galvano.platform.recommend;

import com.galvano.platform.common.server.JoypleServer;

/**
 * Where recommended-item logs go; the URL is built from the bill server URL in effect when sent.
 */
public enum LogType {
    VIEW("/recommend/v2/log/view");

    private final String mPath;

    LogType(String path) {
        mPath = path;
    }

    public String getUrl() {
        return JoypleServer.getInstance().getBillServerUrl() + mPath;
    }
}
