package com.galvano.platform.common.notice;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of the game's notices, each with the URL of its page; a page of it when asked by page.
 */
public class JoypleNoticeInfos {

    public static class Notice {
        private final int mId;
        private final String mTitle;
        private final String mUrl;

        Notice(JSONObject json) {
            mId = json.optInt("id");
            mTitle = json.optString("title");
            mUrl = json.optString("url");
        }

        public int getId() {
            return mId;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getUrl() {
            return mUrl;
        }
    }

    private final int mTotalCount;
    private final List<Notice> mNotices = new ArrayList<>();

    JoypleNoticeInfos(JSONObject json) {
        mTotalCount = json.optInt("total");
        JSONArray notices = json.optJSONArray("notices");
        for (int i = 0; notices != null && i < notices.length(); i++) {
            mNotices.add(new Notice(notices.optJSONObject(i)));
        }
    }

    /**
     * All notices the server holds, also when this is one page of them.
     */
    public int getTotalCount() {
        return mTotalCount;
    }

    public List<Notice> getNotices() {
        return mNotices;
    }
}
