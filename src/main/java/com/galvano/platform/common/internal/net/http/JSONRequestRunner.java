/*
 * Sends one HTTP request and turns its body into a JSONObject, either on a worker thread with the
 * outcome posted to the main looper (call) or on the calling thread (get). Both paths go through
 * send, which copies the built request's method, URL, parameters and headers into an
 * OKHttpTemplate, switches to a JSON body when asked, and returns the raw response text. A failed
 * transfer or a body that is not a JSON object becomes an OkHttpException for call and null for
 * get.
 */
package com.galvano.platform.common.internal.net.http;

import android.os.Handler;
import android.os.Looper;

import com.galvano.platform.common.core.JoypleThreadManager;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

/**
 * Sends the request a Builder describes and reads the answer as a JSON object. The builder is
 * only read, so it can be handed to several runners.
 */
public class JSONRequestRunner {
    private static final String TAG = JoypleUtil.GetClassTagName(JSONRequestRunner.class);
    private static final String JSON_CONTENT_TYPE = "application/json; charset=utf-8";

    private final AbstractRequest request;

    public JSONRequestRunner(AbstractRequest.Builder builder) {
        // The request is built once here, so every later call or get sends the same method, URL,
        // parameters and headers.
        request = builder.build();
    }

    /**
     * Runs on a worker thread; the listener hears the answer, or the failure, on the main looper.
     */
    public void call(final ResponseListener<JSONObject> listener) {
        JoypleThreadManager.GetInstance().execute(JoypleThreadManager.EThreadType.DEFAULT, new Runnable() {
            @Override
            public void run() {
                // Only one of answer and error ends up set, and that decides below whether
                // onComplete or onException runs.
                JSONObject answer = null;
                OkHttpException error = null;
                try {
                    answer = new JSONObject(send());
                } catch (IOException | JSONException e) {
                    JoypleLogger.e(e, TAG + "call failed: %s", request.getUrl());
                    // The listener gets only the exception message; the stack trace goes to the
                    // log just above.
                    error = new OkHttpException(e.getMessage());
                }

                // These are copied into final locals so the posted Runnable can capture them.
                final JSONObject fAnswer = answer;
                final OkHttpException fError = error;
                // Posting to a Handler on the main looper moves the listener off the worker
                // thread, so the listener may touch views.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (fError != null) {
                            listener.onException(fError);
                        } else {
                            listener.onComplete(fAnswer);
                        }
                    }
                });
            }
        });
    }

    /**
     * Synchronous; null when the request fails or the answer is not a JSON object.
     */
    public JSONObject get() {
        try {
            return new JSONObject(send());
        } catch (IOException | JSONException e) {
            JoypleLogger.e(e, TAG + "get failed: %s", request.getUrl());
            return null;
        }
    }

    private String send() throws IOException {
        OKHttpTemplate template = OkHttpFactory.create(request.getMethod(), request.getUrl());
        for (Map.Entry<String, Object> entry : request.getParameters().entrySet()) {
            template.addParameter(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, String> entry : request.getHeaders().entrySet()) {
            template.addHeader(entry.getKey(), entry.getValue());
        }
        // Either the JSON content type or the request's own JSON flag switches the template to a
        // JSON body with a UTF-8 JSON content type.
        if (request.getContentType() == HttpContentType.JSON || request.enableJsonBody()) {
            template.setContentType(JSON_CONTENT_TYPE);
            template.enableJsonBody();
        }

        // The parameters are logged at debug level and the raw response at verbose, so
        // JoypleLogger drops both unless the level is DEBUG.
        JoypleLogger.d(TAG + "request %s %s %s", request.getMethod(), request.getUrl(), request.getParameters());
        String response = template.getResponse();
        JoypleLogger.v(TAG + "response %s: %s", request.getUrl(), response);
        return response;
    }
}
