/*
 * Stores and reads per-device account state in one private preferences file: tokens, login type
 * and email, agreement and guest flags, advertising id data, notification icon names and local
 * push ids. Every accessor except getCommonPreferences goes through getPreference, which opens
 * that file once and caches it statically. Writes use apply, so they are queued asynchronously
 * rather than committed before the method returns. Local push ids are kept as a single
 * comma-joined string: adding appends to it, and removing parses it and rewrites it.
 * getCommonPreferences opens a separate file and does not cache it.
 */
package com.galvano.platform.common.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galvano.platform.common.AuthType;
import com.galvano.platform.common.log.JoypleLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JoypleSharedPreferenceManager {

    private static final String TAG = "[JoypleSharedPreferenceManager] ";
    private static final String TOKEN_LOCAL_STORE_KEY = "com.galvano.platform.account.sdk.PreferenceKey";
    private static final String SHORT_TOKEN_NAME = "accessToken";
    private static final String LONG_TOKEN_NAME = "refreshToken";
    private static final String ALREADY_LOGIN_NAME = "alreadyLogin";
    private static final String HASH_ADVERTISING_ID = "hashAdvertisingId";
    private static final String COLLECT_ADVERTISING_ID_STATE = "collectAdvertisingIdState";
    private static final String AGREEMENT_STATUS_NAME = "agreementStatus";
    private static final String AGREEMENT_PUSH_MARKETING_NAME = "agreementPushMarketing";
    private static final String LOGIN_TYPE_NAME = "loginType";
    private static final String LOGIN_EMAIL = "login_email";
    private static final String CONNECTED_PLAYGAMES = "connected_pgs";
    private static final String IS_GUEST = "isguest";
    private static final String GAME_LANGUAGE_NAME = "gameLanguage";
    private static final String NOTIFICATION_SMALL_ICON_NAME = "notification_small_icon_name";
    private static final String NOTIFICATION_LARGE_ICON_NAME = "notification_large_icon_name";
    private static final String GALVANO_COMMON_PREF_KEY = "com.galvano.platform.pref";

    private static final String NOTIFICATION_LOCAL_EVEND_IDS = "local_push_event_ids";

    /**
     * Set on first use and reused by every later call, whichever context is passed then.
     */
    private static SharedPreferences mPreferences;

    private static SharedPreferences getPreference(Context context) {
        if (mPreferences == null) {
            mPreferences = context.getSharedPreferences(TOKEN_LOCAL_STORE_KEY, Context.MODE_PRIVATE);
        }

        return mPreferences;
    }

    /**
     * Removes both tokens in one editor batch so they disappear together; login type, email and
     * the other keys stay.
     */
    public static void clearTokens(Context context) {
        SharedPreferences.Editor editor = getPreference(context).edit();
        editor.remove(SHORT_TOKEN_NAME);
        editor.remove(LONG_TOKEN_NAME);
        editor.apply();

        JoypleLogger.d(TAG + "%s", "access_token & refresh_token preferences has been removed.");
    }

    /**
     * Writes both tokens in one batch; passing null for either makes putString remove that key
     * instead of storing a value.
     */
    public static void setTokens(Context context, String accessToken, String refreshToken) {
        SharedPreferences.Editor editor = getPreference(context).edit();
        editor.putString(SHORT_TOKEN_NAME, accessToken);
        editor.putString(LONG_TOKEN_NAME, refreshToken);
        editor.apply();

        JoypleLogger.d(TAG + "%s", "access_token/refresh_token has been stored to preferences.");
    }

    /**
     * Returns null when no token has been stored, or after clearTokens.
     */
    public static String getAccessToken(Context context) {
        return getPreference(context).getString(SHORT_TOKEN_NAME, null);
    }

    public static String getRefreshToken(Context context) {
        return getPreference(context).getString(LONG_TOKEN_NAME, null);
    }

    public static void setHashAdvertisingId(Context context, String hash_advertising_id) {
        SharedPreferences.Editor editor = getPreference(context).edit();
        editor.putString(HASH_ADVERTISING_ID, hash_advertising_id);
        editor.apply();
    }

    public static String getHashAdvertisingId(Context context) {
        return getPreference(context).getString(HASH_ADVERTISING_ID, null);
    }

    public static void setCollectAdvertisingIdState(Context context, int state) {
        SharedPreferences.Editor editor = getPreference(context).edit();
        editor.putInt(COLLECT_ADVERTISING_ID_STATE, state);
        editor.apply();
    }

    /**
     * -1 is returned when no state has been stored yet.
     */
    public static int getCollectAdvertisingIdState(Context context) {
        return getPreference(context).getInt(COLLECT_ADVERTISING_ID_STATE, -1);
    }

    public static void setLoginType(Context context, AuthType loginType) {
        SharedPreferences.Editor editor = getPreference(context).edit();
        // Stores the enum constant's name, so getLoginType returns that string, e.g. "GOOGLE", not
        // the enum; a null loginType throws here.
        editor.putString(LOGIN_TYPE_NAME, loginType.name());
        editor.apply();
    }

    public static String getLoginType(Context context) {
        return getPreference(context).getString(LOGIN_TYPE_NAME, null);
    }

    public static void setAgreementStatus(Context context, boolean isAgreement) {
        SharedPreferences.Editor editor = getPreference(context).edit();
        editor.putBoolean(AGREEMENT_STATUS_NAME, isAgreement);
        editor.apply();
    }

    public static boolean getAgreementStatus(Context context) {
        // Defaults to false, so a device with nothing stored counts as not agreed.
        return getPreference(context).getBoolean(AGREEMENT_STATUS_NAME, false);
    }

    public static void setAgreementPushMarketing(Context context, boolean isAgreement) {
        SharedPreferences.Editor editor = getPreference(context).edit();
        editor.putBoolean(AGREEMENT_PUSH_MARKETING_NAME, isAgreement);
        editor.apply();
    }

    public static void setAlreadyLoginStatus(Context context, boolean status) {
        SharedPreferences.Editor editor = getPreference(context).edit();
        editor.putBoolean(ALREADY_LOGIN_NAME, status);
        editor.apply();
    }

    public static boolean getAlreadyLoginStatus(Context context) {
        return getPreference(context).getBoolean(ALREADY_LOGIN_NAME, false);
    }

    public static void setAllowedPlayGames(Context context, boolean status) {
        SharedPreferences.Editor editor = getPreference(context).edit();
        editor.putBoolean(CONNECTED_PLAYGAMES, status);
        editor.apply();
    }

    public static boolean getAllowedPlayGames(Context context) {
        return getPreference(context).getBoolean(CONNECTED_PLAYGAMES, false);
    }

    public static void setIsGuest(Context context, boolean status) {
        SharedPreferences.Editor editor = getPreference(context).edit();
        editor.putBoolean(IS_GUEST, status);
        editor.apply();
    }

    public static boolean getIsGuest(Context context) {
        return getPreference(context).getBoolean(IS_GUEST, false);
    }

    public static void setLoginEmail(Context context, String email) {
        SharedPreferences.Editor editor = getPreference(context).edit();
        editor.putString(LOGIN_EMAIL, email);
        editor.apply();
    }

    public static String getLoginEmail(Context context) {
        // Defaults to an empty string, unlike the token getters. A null email passed to
        // setLoginEmail removes the key, so this still returns "" and never null.
        return getPreference(context).getString(LOGIN_EMAIL, "");
    }

    public static void setNotificationIconName(Context context, String smallIconName, String largeIconName) {
        // Null or empty icon names are normalised to "" so both keys are always written, and the
        // getters below return "" either way.
        if(TextUtils.isEmpty(smallIconName)) {
            smallIconName = "";
        }

        if(TextUtils.isEmpty(largeIconName)) {
            largeIconName = "";
        }

        SharedPreferences.Editor editor = getPreference(context).edit();
        editor.putString(NOTIFICATION_SMALL_ICON_NAME, smallIconName);
        editor.putString(NOTIFICATION_LARGE_ICON_NAME, largeIconName);
        editor.apply();
    }

    public static String getNotificationSmallIconName(Context context) {
        return getPreference(context).getString(NOTIFICATION_SMALL_ICON_NAME, "");
    }

    public static String getNotificationLargeIconName(Context context) {
        return getPreference(context).getString(NOTIFICATION_LARGE_ICON_NAME, "");
    }

    public static void addLocalPushEventID(Context context, int id) {
        SharedPreferences preferences = getPreference(context);
        SharedPreferences.Editor editor = preferences.edit();
        // The stored string starts empty, so adding 5 stores ",5" and then adding 7 gives ",5,7".
        // The leading comma leaves an empty first piece that getLocalPushEventIDs skips. Adding an
        // id already present appends it again.
        String ids = preferences.getString(NOTIFICATION_LOCAL_EVEND_IDS, "");
        try {
            ids += "," + id;
            editor.putString(NOTIFICATION_LOCAL_EVEND_IDS, ids);
            editor.apply();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static List<Integer> getLocalPushEventIDs(Context context) {
        String ids = getPreference(context).getString(NOTIFICATION_LOCAL_EVEND_IDS, "");
        // Nothing stored yields a new empty mutable list.
        if(TextUtils.isEmpty(ids)) {
            return new ArrayList<>();
        }

        String[] arr = ids.split(",");
        List<Integer> arrayList = new ArrayList<>();
        // A piece that is not a valid integer, such as the empty piece before the leading comma,
        // is dropped silently; order and duplicates are kept.
        for(String id: arr) {
            try {
                Integer intID = Integer.parseInt(id);
                arrayList.add(intID);
            } catch (NumberFormatException e) {
                // Consume exception
            }
        }

        return arrayList;
    }

    public static void removeLocalPushEventID(Context context, int requestCode) {
        List<Integer> requestCodes = getLocalPushEventIDs(context);
        // With no ids stored, the preference is left untouched.
        if(requestCodes.size() == 0) {
            return;
        }

        // Arrays.asList boxes the int into a one-element list, so removeAll drops every occurrence
        // of that value rather than treating it as an index. For example, [5,7,5] minus 5 gives
        // [7], rewritten as "7" with no leading comma; an emptied list is stored as "".
        requestCodes.removeAll(Arrays.asList(requestCode));
        SharedPreferences.Editor editor = getPreference(context).edit();
        editor.putString(NOTIFICATION_LOCAL_EVEND_IDS, TextUtils.join(",", requestCodes));
        editor.apply();
    }

    /**
     * Opens a different file from the token store and never caches it, so the given context is
     * used on every call.
     */
    public static SharedPreferences getCommonPreferences(Context context) {
        return context.getSharedPreferences(GALVANO_COMMON_PREF_KEY, Context.MODE_PRIVATE);
    }
}
