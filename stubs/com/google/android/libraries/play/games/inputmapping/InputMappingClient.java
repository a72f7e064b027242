/*
 * Stands in for InputMappingClient of the Google Play Games on PC Input SDK. The real client hands the
 * provider to Google Play Games on PC, whose controls overlay asks it for the input map; this one keeps
 * the provider, and getInputMappingProvider() is the overlay's side of it (what a test reads).
 */
package com.google.android.libraries.play.games.inputmapping;

public class InputMappingClient {
    private InputMappingProvider mProvider;

    public void setInputMappingProvider(InputMappingProvider provider) {
        mProvider = provider;
    }

    public InputMappingProvider getInputMappingProvider() {
        return mProvider;
    }
}
