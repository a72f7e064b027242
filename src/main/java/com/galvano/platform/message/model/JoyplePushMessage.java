/*
 * Wraps a push payload Bundle together with the app Context and reads display fields from it, with
 * defaults. The constructor also loads the configured small and large icon names from shared
 * preferences. The icon getters resolve those names to drawable ids and fall back to the app icon.
 * The other getters read the bundle on each call, so only the icon names are held.
 */
package com.galvano.platform.message.model;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.log.JoypleLogger;

public class JoyplePushMessage {

    public static final String DISPLAY_TYPE_TAG = "display_type";
    public static final String DISABLE_JOYPLE_PUSH_TAG = "disableJoyplePush";
    public static final String TITLE_TAG = "title";
    public static final String MESSAGE_TAG = "body";
    public static final String MESSAGE_GCM_TAG = "msg";
    public static final String CAPTION_TAG = "img";

    //[Notification Icon]
    private String _smallIcon = "";
    private String _largeIcon = "";

    private Bundle _bundle;
    private Context _context;

    public JoyplePushMessage(Context context, Bundle bundle) {
        _context = context;
        _bundle = bundle;

        bundle.getString(MESSAGE_GCM_TAG, "");
        JoypleLogger.d("[JoyplePushMessage] " + _bundle.toString());

        _smallIcon = JoypleSharedPreferenceManager.getNotificationSmallIconName(_context);
        _largeIcon = JoypleSharedPreferenceManager.getNotificationLargeIconName(_context);
    }

    /**
     * Truncates the millisecond clock to int, so each call gives a new value. The handler uses it
     * as the notification id.
     */
    public int getNotificationId() {
        return (int) System.currentTimeMillis();
    }

    /**
     * Returns false only when display_type is the String "2" or the Integer 2. A missing key or
     * any other value means the message shows in the foreground, so "1" gives true and 2 gives
     * false.
     */
    public boolean isShowForground() {
        Object object = _bundle.get(DISPLAY_TYPE_TAG);

        if(object instanceof String) {
            return !object.equals("2");
        }
            return !(object instanceof Integer) || !object.equals(2);
    }

    /**
     * Returns true only for the exact String "true". A Boolean true or "TRUE" leaves push enabled.
     */
    public boolean disableJoyplePush() {
        Object object = _bundle.get(DISABLE_JOYPLE_PUSH_TAG);
        return object instanceof String && object.equals("true");
    }

    public String getTitle() {
        return _bundle.getString(TITLE_TAG, "");
    }

    /**
     * Falls back to the msg key when body is missing or empty.
     */
    public String getContent() {
        String body = _bundle.getString(MESSAGE_TAG, "");
        return TextUtils.isEmpty(body) ? _bundle.getString(MESSAGE_GCM_TAG, "") : body;
    }

    public String getCaptionUrl() {
        return _bundle.getString(CAPTION_TAG, "");
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT means all messages share one PendingIntent, updated
     * to the latest intent. CLEAR_TOP brings the launch activity forward instead of stacking a new
     * one above it.
     */
    public PendingIntent getAppPendingIntent() {
        Intent intent = _context.getPackageManager().getLaunchIntentForPackage(_context.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(_context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * getIdentifier returns 0 when no drawable has that name. An empty name and an unknown name
     * both end at the app icon.
     */
    public int getSmallIconResId() {
        if (TextUtils.isEmpty(_smallIcon)) {
            return _context.getApplicationInfo().icon;
        }

        int smallIconId = _context.getResources().getIdentifier(_smallIcon, "drawable", _context.getPackageName());
        if (smallIconId > 0) {
            return smallIconId;
        }

        return _context.getApplicationInfo().icon;
    }

    /**
     * Same lookup and fallback as the small icon, using the large icon name.
     */
    public int getLargeIconResId() {
        if (TextUtils.isEmpty(_largeIcon)) {
            return _context.getApplicationInfo().icon;
        }

        int largeIconId = _context.getResources().getIdentifier(_largeIcon, "drawable", _context.getPackageName());
        if (largeIconId > 0) {
            return largeIconId;
        }

        return _context.getApplicationInfo().icon;
    }

    public boolean isAvailable() {
        return _bundle != null;
    }

}
