/*
 * Exercises the ad load and show rules through IAAPlugin, reading the answers as the JSON messages
 * Unity hears through IaaTest's helpers. The tests cover precondition errors and the fallbacks for
 * no fill, a video that never prepares and an expired video. They also cover a download cut short
 * and the rule that only one show runs at a time.
 */
package com.galvano.platform.iaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galvano.platform.Answers;
import com.galvano.platform.account.core.TokenManager;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.internal.file.DiskCache;
import com.galvano.platform.common.internal.file.FileLoader;
import com.galvano.platform.unity.plugin.IAAPlugin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.Socket;

import server.IaaRoutes;

/** The rules the ad jobs rest on: the load checks, the fallbacks, the reward time and one show at a time. */
@RunWith(RobolectricTestRunner.class)
public class IaaRulesTest extends IaaTest {

    @Test
    public void loadNeedsInitAUserAndACharacter() {
        // The preconditions are removed one at a time: before init, after clearing the tokens, and
        // after logging in again with no character. Each missing precondition gives its own error
        // code.
        assertEquals(-5012, errorCode(load("reward-joyple")));
        init();
        TokenManager.getInstance().clear();
        assertEquals(-5002, errorCode(load("reward-joyple")));
        Answers.login(activity);
        JoypleGameInfoManager.GetInstance().setCurGameCharacterInfo(null);
        assertEquals(-5003, errorCode(load("reward-joyple")));
    }

    @Test
    public void noFillFallsBackToTheDefaultAdDownloadedIntoTheCache() throws Exception {
        init();
        JSONObject ad = data(load("reward-admob-nofill"));
        assertEquals("JOYPLE", ad.getString("iaa_type"));
        // The fallback comes back as a JOYPLE ad with an empty reward item id, and its download
        // leaves two files in the iaa cache folder.
        assertEquals("", ad.getJSONObject("reward").getString("item_id"));
        assertEquals(2, new File(activity.getCacheDir(), "iaa").listFiles().length);
    }

    @Test
    public void aVideoNotLoadedInTimeFallsBackToTheDefaultAd() throws Exception {
        init();
        // As on a device, stopping a player that is still preparing throws.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        // A preparation delay of -1 leaves http sources preparing forever, while local files
        // prepare at once. The streamed video therefore never loads in time, and the local default
        // one does.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000,
                ReflectionHelpers.<String>getField(source, "dataSource").startsWith("http") ? -1 : 0));
        // The answer comes after the load call returns, so the count taken first marks which
        // message to read. The longer wait gives the load time to give up.
        int n = count();
        IAAPlugin.LoadRewardedAd("load", "reward-joyple");
        Answers.idleUntil(() -> count() > n, 20000);
        assertEquals("", data(sent(n)).getJSONObject("reward").getString("item_id"));
    }

    @Test
    public void aDownloadCutShortLeavesNoFileInTheCache() throws Exception {
        // A one-off server on a free port answers with a chunked header and a single 4-byte chunk.
        // It then closes without the ending chunk, so the body is never complete.
        try (ServerSocket socket = new ServerSocket(0)) {
            new Thread(() -> {
                try (Socket s = socket.accept()) {
                    // Reads the request headers up to the blank line before answering.
                    BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    while (!request.readLine().isEmpty()) ;
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n4\r\nhalf\r\n".getBytes());
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }).start();
            String url = "http://localhost:" + socket.getLocalPort() + "/default.mp4";
            assertEquals(-500, Answers.call((IJoypleResultCallback<File> cb) -> FileLoader.GetInstance().loadFileWithUrl(activity, url, cb)).getErrorCode());
            // The cut-short download must leave no cache entry under its URL.
            assertNull(DiskCache.openCache(activity, "iaa").getCacheFile(url));
        }
    }

    @Test
    public void aVideoErrorExpiresTheVideoAndLoadsAgain() throws Exception {
        init();
        JSONObject ad = data(load("reward-joyple-gone"));
        // Loading this unit marks promo-gone as expired, and the ad finally delivered is tracked
        // to promo-b.
        assertTrue(IaaRoutes.expired.contains("promo-gone"));
        assertEquals("promo-b", IaaRoutes.tracked.get(ad.getString("tracking_id")));
    }

    @Test
    public void theRewardNeedsTheRewardTimeAndOneShowPlaysAtATime() throws Exception {
        init();
        String own = data(load("reward-joyple")).getString("uniq_id"), admob = data(load("reward-admob")).getString("uniq_id");
        // Counting from n, message n is the -5013 reply to the second show, so the outcome of the
        // first show is message n + 1. Watching two seconds short of the reward time gives -5006.
        int n = count();
        IAAPlugin.Show("show", own);
        assertEquals(-5013, errorCode(show(admob)));
        Viewer.watch(IaaRoutes.TIME_TO_REWARD - 2);
        assertEquals(-5006, errorCode(sent(n + 1)));
    }
}
