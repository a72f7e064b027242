package com.galvano.platform.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.galvano.platform.common.core.JoypleResult;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnitySendObjectTest {
    private static final String SENT = "UnitySendMessage JoyplePluginObject onComplete ";

    @Test
    public void defaultBuilderSendsSuccessAndFailureToUnity() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            UnitySendObject.CreateDefaultSendObjectBuilder("7", "Done(callbackID)", JoypleResult.GetSuccessResult("x"))
                    .responseData(new JSONObject().put("score", 5)).build().SendUnityMessage();
            UnitySendObject.CreateDefaultSendObjectBuilder("8", "Done(callbackID)", JoypleResult.GetFailResult(-5, "bad"))
                    .build().SendUnityMessage();
        } finally {
            System.setOut(out);
        }
        List<JSONObject> sent = new ArrayList<>();
        for (String line : printed.toString().split("\n"))
            if (line.startsWith(SENT)) sent.add(new JSONObject(line.substring(SENT.length())));
        assertEquals(2, sent.size());

        JSONObject ok = sent.get(0);
        assertEquals(1, ok.getInt("status"));
        assertEquals("Done(callbackID)", ok.getString("method_name"));
        assertEquals("7", ok.getString("callback_id"));
        assertFalse(ok.getBoolean("is_keep_callback"));
        assertEquals(5, ok.getJSONObject("result").getJSONObject("data").getInt("score"));
        assertEquals("{\"error_code\":0}", ok.getJSONObject("result").getJSONObject("error").toString());

        JSONObject failed = sent.get(1);
        assertEquals(0, failed.getInt("status"));
        assertEquals("8", failed.getString("callback_id"));
        assertEquals(0, failed.getJSONObject("result").getJSONObject("data").length());
        assertEquals(-5, failed.getJSONObject("result").getJSONObject("error").getInt("error_code"));
        assertEquals("bad", failed.getJSONObject("result").getJSONObject("error").getString("error_message"));
    }
}
