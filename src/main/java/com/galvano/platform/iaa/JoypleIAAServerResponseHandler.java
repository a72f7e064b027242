package com.galvano.platform.iaa;

import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.internal.net.JoypleServerResponseHandler;

import org.json.JSONObject;

/**
 * Reads the ad server's answers, which use the platform's envelope: the "result" object on
 * success, the server's error code and type otherwise, -30 for a transport failure.
 */
public class JoypleIAAServerResponseHandler extends JoypleServerResponseHandler {

    public JoypleIAAServerResponseHandler(String desc, IJoypleResultCallback<JSONObject> callback) {
        super(desc, callback);
    }
}
