package com.galvano.platform.account.model;

import org.json.JSONObject;

/**
 * A sign-in service of the user's account: its type ("guest", "joyple" for email, ...), its id
 * (the email for "joyple") and whether it is connected (1).
 */
public class JoypleService {

    private final String serviceType;
    private final String serviceId;
    private final int connected;

    public JoypleService(JSONObject json) {
        serviceType = json.optString("service_type");
        serviceId = json.optString("service_id");
        connected = json.optInt("is_connected");
    }

    public int isConnected() {
        return connected;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getServiceId() {
        return serviceId;
    }
}
