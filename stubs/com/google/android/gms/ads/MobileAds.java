/*
 * Stands in for com.google.android.gms.ads.MobileAds of the Google Mobile Ads SDK (AdMob), which is
 * served from Google's repository only. Only the members the SDK calls: initialize, which answers on
 * the main looper after it returns with the one adapter this stand-in has (itself, ready), and
 * setAppVolume, which changes nothing here: the stand-in's ads play no sound.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;
import java.util.Map;

public class MobileAds {
    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        final AdapterStatus ready = new AdapterStatus() {
            @Override
            public State getInitializationState() {
                return State.READY;
            }

            @Override
            public String getDescription() {
                return "Ready";
            }
        };
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus() {
            @Override
            public Map<String, AdapterStatus> getAdapterStatusMap() {
                return Collections.singletonMap(MobileAds.class.getName(), ready);
            }
        }));
    }

    public static void setAppVolume(float volume) {
    }
}
