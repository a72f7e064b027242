package com.galvano.platform.common.database;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.utils.DeviceUtilsManager;

import java.util.Locale;

/**
 * UI text of the SDK by key. The texts are Android string resources named by the key (English in
 * values/, other languages in values-xx/), read in the current Joyple language.
 */
public class LanguageDataAdapter {

    private static final class LanguageDataAdapterHolder {
        static final LanguageDataAdapter INSTANCE = new LanguageDataAdapter();
    }

    public static LanguageDataAdapter GetInstance() {
        return LanguageDataAdapterHolder.INSTANCE;
    }

    private Context mContext;

    /**
     * Takes the application context kept by DeviceUtilsManager, so it runs after
     * DeviceUtilsManager.initialize.
     */
    public void initialize() {
        mContext = DeviceUtilsManager.GetInstance().getContext();
    }

    /**
     * The text in the Joyple language, or in the device language while none is set. A language
     * without the text falls back to English; an unknown key comes back as it is.
     */
    public String getLocalizeString(String key) {
        String language = JoypleGameInfoManager.GetInstance().getJoypleLanguage();
        if (TextUtils.isEmpty(language)) {
            language = DeviceUtilsManager.getDeviceLanguage(mContext);
        }

        Configuration configuration = new Configuration(mContext.getResources().getConfiguration());
        configuration.setLocale(Locale.forLanguageTag(language));
        Resources resources = mContext.createConfigurationContext(configuration).getResources();

        int id = resources.getIdentifier(key, "string", mContext.getPackageName());
        if (id == 0) {
            return key;
        }
        return resources.getString(id);
    }
}
