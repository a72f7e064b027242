/*
 * Holds the game's settings for the whole process in one lazily made instance: initialize records
 * the secret, game code and market and reads the app's version name, while setters record the
 * game's own options. Two server requests fill in more: requestCrytInfo hands the key info to its
 * caller, and settingCountryCode stores the IP country, which isKorea reads later.
 * SettingGoogleAdid hashes the advertising id on a background thread and stores it in shared
 * preferences rather than here.
 */
package com.galvano.platform.common;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.galvano.platform.GameInfoManager.Market;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.core.JoypleThreadManager;
import com.galvano.platform.common.idp.IIdpAuthInfo;
import com.galvano.platform.common.internal.net.JoypleServerResponseHandler;
import com.galvano.platform.common.internal.net.http.AbstractRequest;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.JSONRequestRunner;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.server.JoypleServer;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.user.JoypleGameCharacter;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Game settings of the current SDK: what initialize was given, the game's own options, and the
 * key info and country fetched from the server.
 */
public class JoypleGameInfoManager {
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleGameInfoManager.class);

    /**
     * The JVM runs this holder's initializer only on the first GetInstance call, and class loading
     * makes that creation thread-safe without locks.
     */
    private static final class JoypleGameInfoManagerHolder {
        static final JoypleGameInfoManager INSTANCE = new JoypleGameInfoManager();
    }

    public static JoypleGameInfoManager GetInstance() {
        return JoypleGameInfoManagerHolder.INSTANCE;
    }

    /**
     * Sent as parameter c by requestCrytInfo, so initialize must run before that request.
     */
    private String clientSecret = "";
    /**
     * Stays -1 until initialize runs.
     */
    private int gameCode = -1;
    private Market market;
    private String gameVer = "";
    private String joypleLanguage = "";
    /**
     * Written only by the settingCountryCode callback, which runs on whatever thread the response
     * handler uses.
     */
    private String countryCode = "";
    private boolean oneStoreIapRelease = true;
    private boolean chinaBuild = false;
    private boolean useChineseRealNameDuplicate = false;
    private boolean activeGuestTypeInLoginUI = false;
    private boolean ignoreEula = false;
    private boolean newPolicyUi = false;
    private boolean vtcEnabled = false;
    /**
     * An empty fixed-size list until registerAuthProviders runs.
     */
    private List<IIdpAuthInfo> authProviders = Arrays.asList();
    /**
     * setIAAVolume stores the value as given, with no range check.
     */
    private float iaaVolume = 1.0f;
    private boolean iaaTestMode = false;
    private JoypleGameCharacter curGameCharacter;

    public void initialize(Context context, String clientSecret, int gameCode, Market market) {
        this.clientSecret = clientSecret;
        this.gameCode = gameCode;
        this.market = market;
        try {
            // Reads versionName from the app's own package; a NameNotFoundException leaves gameVer
            // set to an empty string.
            gameVer = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            gameVer = "";
        }
    }

    /**
     * Each call replaces the previous list rather than adding to it, and a call with no arguments
     * leaves it empty.
     */
    public void registerAuthProviders(IIdpAuthInfo... authProviders) {
        this.authProviders = Arrays.asList(authProviders);
    }

    /**
     * Asks the common server for the game's key info; the callback, when given, gets it as text.
     */
    public void requestCrytInfo(final IJoypleResultCallback<String> callback) {
        // POSTs the client secret as form field c to the common server's key info path.
        AbstractRequest.Builder builder = new AbstractRequest.Builder(JoypleServer.getInstance().getCommonServerUrl() + "/key/info")
                .method(HttpMethod.POST)
                .addParameters("c", clientSecret);

        new JSONRequestRunner(builder).call(new JoypleServerResponseHandler(TAG + "requestCrytInfo", new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                // The request is still sent with a null callback; only its result is dropped.
                if (callback == null) {
                    return;
                }
                if (result.isSuccess()) {
                    // The whole JSON object is passed on as its text form, not parsed further.
                    callback.onResult(JoypleResult.GetSuccessResult(result.getContent().toString()));
                } else {
                    // The failure result is wrapped for the String callback.
                    callback.onResult(JoypleResult.GetFailResult(result));
                }
            }
        }));
    }

    /**
     * Stores the country of this device's IP; on failure the previous value stays.
     */
    public void settingCountryCode() {
        // A GET with no parameters.
        AbstractRequest.Builder builder = new AbstractRequest.Builder("https://gbranch.platform.example/code/country")
                .method(HttpMethod.GET);

        new JSONRequestRunner(builder).call(new JoypleServerResponseHandler(TAG + "settingCountryCode", new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                if (result.isSuccess()) {
                    // optString gives an empty string when the code field is missing, and that
                    // empty string still replaces the earlier value.
                    countryCode = result.getContent().optString("code");
                }
            }
        }));
    }

    public String getCountryCode() {
        return countryCode;
    }

    /**
     * A Korean SIM counts first, then the country of the IP.
     */
    public boolean isKorea() {
        // The SIM check comes first, so a matching MCC returns true even when countryCode is, say,
        // us.
        if (DeviceUtilsManager.GetInstance().getMcc().equals("450")) {
            return true;
        }
        // Until the country request succeeds, only the SIM check can return true.
        return countryCode.equalsIgnoreCase("kr");
    }

    /**
     * Run after a logged-in user's profile arrives: reads the device's advertising id (Google Play
     * services, off the main thread) and keeps its SHA-256 hash.
     */
    public void SettingGoogleAdid(final String userKey) {
        // The context is read on the calling thread, before the task is queued.
        final Context context = DeviceUtilsManager.GetInstance().getContext();
        // getAdvertisingIdInfo blocks, and Play services forbids calling it on the main thread, so
        // it runs in the pool.
        JoypleThreadManager.GetInstance().execute(JoypleThreadManager.EThreadType.DEFAULT, new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    byte[] digest = MessageDigest.getInstance("SHA-256").digest(info.getId().getBytes(StandardCharsets.UTF_8));
                    // BigInteger(1, digest) reads the 32 bytes as a positive number, and %064x
                    // pads with leading zeros, so a digest whose first byte is 0x0a still gives 64
                    // characters starting 0a.
                    JoypleSharedPreferenceManager.setHashAdvertisingId(context, String.format("%064x", new BigInteger(1, digest)));
                } catch (Exception e) {
                    // Any failure, such as a missing Play services or a null id, is only logged,
                    // and the stored hash is left unchanged; userKey is used only in this log
                    // line.
                    JoypleLogger.d(TAG + "SettingGoogleAdid %s : %s", userKey, e.getMessage());
                }
            }
        });
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public int getGameCode() {
        return gameCode;
    }

    public Market getMarket() {
        return market;
    }

    public String getGameVer() {
        return gameVer;
    }

    /**
     * When the language is empty, LanguageDataAdapter falls back to the device language.
     */
    public void setJoypleLanguage(String language) {
        joypleLanguage = language;
    }

    public String getJoypleLanguage() {
        return joypleLanguage;
    }

    public void setOneStoreIapRelease(boolean enable) {
        oneStoreIapRelease = enable;
    }

    public boolean isOneStoreIapRelease() {
        return oneStoreIapRelease;
    }

    public void setChinaBuild(boolean chinaBuild) {
        this.chinaBuild = chinaBuild;
    }

    public boolean isChinaBuild() {
        return chinaBuild;
    }

    public void setUseChineseRealNameDuplicate(boolean useDuplicateCheck) {
        useChineseRealNameDuplicate = useDuplicateCheck;
    }

    public void setActiveGuestTypeInLoginUI(boolean activeGuestType) {
        activeGuestTypeInLoginUI = activeGuestType;
    }

    public void setIgnoreEula(boolean ignoreEula) {
        this.ignoreEula = ignoreEula;
    }

    public void setNewPolicyUi(boolean useNewPolicyUi) {
        newPolicyUi = useNewPolicyUi;
    }

    public boolean isEnableNewPolicyUi() {
        return newPolicyUi;
    }

    public void setVTCEnabled(boolean enabled) {
        vtcEnabled = enabled;
    }

    public boolean getVTCEnabled() {
        return vtcEnabled;
    }

    /**
     * The QA phase is told by the service URLs the branch hands out (a "qa" host); live otherwise.
     */
    public boolean isQAServer() {
        // Any account server URL without the substring -qa counts as live.
        return JoypleServer.getInstance().getAccountServerUrl().contains("-qa");
    }

    /**
     * This is the exact negation of isQAServer, so exactly one of the two is true at any moment.
     */
    public boolean isLiveServer() {
        return !isQAServer();
    }

    public void setIAAVolume(float volume) {
        iaaVolume = volume;
    }

    public float getIAAVolume() {
        return iaaVolume;
    }

    public void setIAATestMode(boolean testMode) {
        iaaTestMode = testMode;
    }

    public boolean isIAATestMode() {
        return iaaTestMode;
    }

    /**
     * The character the game's user plays now; read by ads and recommendations, null until set.
     */
    public void setCurGameCharacterInfo(JoypleGameCharacter character) {
        curGameCharacter = character;
    }

    public JoypleGameCharacter getCurGameCharacterInfo() {
        return curGameCharacter;
    }
}
