/*
 * Checks that the default Unity send-object builder turns a success result and a failure result
 * into the JSON messages Unity receives. Both sends run inside an Answers.Printed capture. The
 * success message carries the response data and an error object holding only code 0. The failure
 * message has empty data and carries the result's code and message.
 */
package com.galvano.platform.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.galvano.platform.Answers;
import com.galvano.platform.common.core.JoypleResult;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnitySendObjectTest {
    @Test
    public void defaultBuilderSendsSuccessAndFailureToUnity() throws Exception {
        List<JSONObject> sent;
        // The captured list is read inside the try block, before the capture closes, so both sends
        // are on record.
        try (Answers.Printed printed = new Answers.Printed()) {
            UnitySendObject.CreateDefaultSendObjectBuilder("7", "Done(callbackID)", JoypleResult.GetSuccessResult("x"))
                    .responseData(new JSONObject().put("score", 5)).build().SendUnityMessage();
            UnitySendObject.CreateDefaultSendObjectBuilder("8", "Done(callbackID)", JoypleResult.GetFailResult(-5, "bad"))
                    .build().SendUnityMessage();
            sent = printed.sent;
        }
        assertEquals(2, sent.size());

        JSONObject ok = sent.get(0);
        assertEquals(1, ok.getInt("status"));
        assertEquals("Done(callbackID)", ok.getString("method_name"));
        assertEquals("7", ok.getString("callback_id"));
        assertFalse(ok.getBoolean("is_keep_callback"));
        assertEquals(5, ok.getJSONObject("result").getJSONObject("data").getInt("score"));
        // Comparing the whole serialized error object shows that a success carries no
        // error_message key at all.
        assertEquals("{\"error_code\":0}", ok.getJSONObject("result").getJSONObject("error").toString());

        JSONObject failed = sent.get(1);
        assertEquals(0, failed.getInt("status"));
        assertEquals("8", failed.getString("callback_id"));
        // No responseData was set for the failed send, so data is an empty object of length 0.
        assertEquals(0, failed.getJSONObject("result").getJSONObject("data").length());
        assertEquals(-5, failed.getJSONObject("result").getJSONObject("error").getInt("error_code"));
        assertEquals("bad", failed.getJSONObject("result").getJSONObject("error").getString("error_message"));
    }
}
