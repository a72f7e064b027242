/*
 * Stands in for Input of the Google Play Games on PC Input SDK (com.google.android.libraries.play.games:inputmapping,
 * served from Google's Maven repository, not Maven Central). Only the member the SDK calls: one input-mapping
 * client per activity.
 */
package com.google.android.libraries.play.games.inputmapping;

import android.app.Activity;

import java.util.Map;
import java.util.WeakHashMap;

public final class Input {
    private static final Map<Activity, InputMappingClient> sClients = new WeakHashMap<Activity, InputMappingClient>();

    public static synchronized InputMappingClient getInputMappingClient(Activity activity) {
        InputMappingClient client = sClients.get(activity);
        if (client == null) {
            client = new InputMappingClient();
            sClients.put(activity, client);
        }
        return client;
    }
}
