package com.galvano.platform;

import org.json.JSONObject;

/**
 * The game's listener for Galvano's server requests.
 */
public interface GalvanoEventReceiver {
    void onSuccessEvent(GalvanoEvent event, JSONObject data);

    void onFailedEvent(GalvanoEvent event, int errorCode, String errorMessage);
}
