/*
 * Tests how JoypleServerResponseHandler turns replies from JSONRequestRunner into JoypleResult
 * values, and what the runner's blocking get sends and returns. call() starts a request and polls
 * for the answer while idling the main looper so that the callback can be delivered; it returns
 * null if nothing arrives. The PlatformServer is reset before each test.
 */
package com.galvano.platform.common.internal.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.internal.net.http.AbstractRequest;
import com.galvano.platform.common.internal.net.http.HttpContentType;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.JSONRequestRunner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

import server.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class JoypleServerResponseHandlerTest {

    @Before
    public void setUp() {
        PlatformServer.start().reset();
    }

    private static JoypleResult<JSONObject> call(AbstractRequest.Builder builder) throws InterruptedException {
        AtomicReference<JoypleResult<JSONObject>> answer = new AtomicReference<>();
        // The runner's call does not block; the handler passes its result to answer through the
        // callback.
        new JSONRequestRunner(builder).call(new JoypleServerResponseHandler("test", answer::set));
        // Sleeps before each idle so a reply from the background has time to post, for at most
        // 1000 rounds of 10 ms, about 10 seconds.
        for (int i = 0; i < 1000 && answer.get() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return answer.get();
    }

    @Test
    public void successEnvelopeGivesContent() throws Exception {
        JoypleResult<JSONObject> result = call(new AbstractRequest.Builder("https://gbranch.platform.example/branch")
                .addParameters("game_code", 1));
        assertTrue(result.isSuccess());
        // A success envelope yields its content object, here holding the common URL that the
        // branch reports.
        assertEquals("https://common.platform.example", result.getContent().getString("common"));
    }

    @Test
    public void errorEnvelopeWithHttpErrorStatusGivesServerCode() throws Exception {
        JoypleResult<JSONObject> result = call(new AbstractRequest.Builder("https://common.platform.example/no/such/path")
                .method(HttpMethod.POST).addParameters("c", "secret"));
        assertFalse(result.isSuccess());
        // An error envelope sent with HTTP 404 gives the server's own code and message rather than
        // a transport error.
        assertEquals(404, result.getErrorCode());
        assertEquals("NOT_FOUND", result.getErrorMessage());
    }

    @Test
    public void replyWithoutStatusOrErrorGivesFailure() {
        AtomicReference<JoypleResult<JSONObject>> answer = new AtomicReference<>();
        // onComplete is called directly with an empty object; with neither a status nor an error,
        // the result must be a failure.
        new JoypleServerResponseHandler("test", answer::set).onComplete(new JSONObject());
        assertFalse(answer.get().isSuccess());
    }

    @Test
    public void transportFailureGivesMinus30() throws Exception {
        // Nothing answers on localhost port 1, so the connection fails and the handler reports
        // -30.
        JoypleResult<JSONObject> result = call(new AbstractRequest.Builder("https://localhost:1/x"));
        assertFalse(result.isSuccess());
        assertEquals(-30, result.getErrorCode());
    }

    @Test
    public void getSendsHeadersWithFormOrJsonBodyAndGivesNullOnTransportFailure() throws Exception {
        // The echo route returns parameter c, the X-Test header and the Content-Type header joined
        // by spaces, showing what the runner actually sent.
        PlatformServer.start().route("/echo", req -> PlatformServer.ok(PlatformServer.json(
                "sent", req.param("c") + " " + req.header("X-Test") + " " + req.header("Content-Type"))));
        AbstractRequest.Builder builder = new AbstractRequest.Builder("https://common.platform.example/echo")
                .method(HttpMethod.POST).addHeader("X-Test", "h").addParameters("c", "a&=b");
        // The value a&=b survives form encoding, and the custom header goes out with the form
        // content type that the runner uses by default.
        assertEquals("a&=b h application/x-www-form-urlencoded",
                new JSONRequestRunner(builder).get().getJSONObject("result").getString("sent"));
        // Switching the same builder to JSON changes only the content type, and the parameter
        // still arrives as a&=b.
        builder.contentType(HttpContentType.JSON);
        assertEquals("a&=b h application/json; charset=utf-8",
                new JSONRequestRunner(builder).get().getJSONObject("result").getString("sent"));
        // get returns null rather than throwing when the connection fails.
        assertNull(new JSONRequestRunner(new AbstractRequest.Builder("https://localhost:1/x")).get());
    }
}
