/*
 * Checks core rules that need no server: which LogLevel and Market each numeric code gives, how
 * JoypleLogger filters by level and formats only when arguments are passed, and how localized
 * strings resolve for the Joyple language.
 */
package com.galvano.platform;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.Log;

import com.galvano.platform.GameInfoManager.Market;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.DeviceUtilsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    @Test
    public void logLevelAndMarketCodes() {
        assertEquals(LogLevel.DEBUG, LogLevel.valueOf(1));
        assertEquals(LogLevel.RELEASE, LogLevel.valueOf(2));
        // Code 0 is expected to fall back to RELEASE, like 2.
        assertEquals(LogLevel.RELEASE, LogLevel.valueOf(0));

        assertEquals(Market.MYCARD, Market.valueOf(21));
        assertEquals(Market.GOOGLE, Market.valueOf(3));
        // ONESTORE's code depends on the flag: 2 when true, 5 when false. GalvanoTest expects the
        // same 2 from Galvano.getMarketCode after configuring with ONESTORE.
        assertEquals(2, Market.ONESTORE.getMarketCode(true));
        assertEquals(5, Market.ONESTORE.getMarketCode(false));
        assertEquals(27, Market.AMAZON.getMarketCode(false));
    }

    @Test
    public void loggerFormatsOnlyWithArgumentsAndHidesDebugInRelease() {
        // In RELEASE the debug line is dropped, and the warning's %d stays literal because no
        // arguments follow it.
        JoypleLogger.SetLogLevel(null, LogLevel.RELEASE);
        JoypleLogger.d("hidden");
        JoypleLogger.w("shown %d");

        JoypleLogger.SetLogLevel(null, LogLevel.DEBUG);
        // A bare % with no arguments passes through untouched, since no format parsing takes
        // place.
        JoypleLogger.d("{\"rate\":\"100%\"}");
        JoypleLogger.d("%s=%d", "code", 7);
        // A specifier that does not fit its argument leaves the message raw instead of failing the
        // call.
        JoypleLogger.d("bad %d", "text");

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Joyple");
        assertEquals(4, logs.size());
        assertEquals(Log.WARN, logs.get(0).type);
        assertEquals("shown %d", logs.get(0).msg);
        assertEquals("{\"rate\":\"100%\"}", logs.get(1).msg);
        assertEquals("code=7", logs.get(2).msg);
        assertEquals("bad %d", logs.get(3).msg);
    }

    @Test
    public void languageDataAnswersInTheJoypleLanguageWithEnglishFallback() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DeviceUtilsManager.GetInstance().initialize(activity);
        LanguageDataAdapter.GetInstance().initialize();

        JoypleGameInfoManager.GetInstance().setJoypleLanguage("ko");
        String confirm = LanguageDataAdapter.GetInstance().getLocalizeString("ui_common_confirm_btn_title");
        // Reset before the assertions, so that even a failing assertion leaves no "ko" on the
        // shared game info for later tests.
        JoypleGameInfoManager.GetInstance().setJoypleLanguage("");

        assertEquals("OK", confirm);
        // A key with no entry comes back as the key itself.
        assertEquals("no_such_key", LanguageDataAdapter.GetInstance().getLocalizeString("no_such_key"));
    }
}
