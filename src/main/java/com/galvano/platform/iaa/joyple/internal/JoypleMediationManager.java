/*
 * Keeps a process-wide registry of rewarded video ad views, keyed by a random UUID that the caller
 * receives through the callback. createRewardedAdView registers the view before it starts loading,
 * so the id can already be looked up while loading runs, and drops it again if loading fails.
 * Callers later fetch the view with getRewaredAdView and unregister it with removeRewaredAdView.
 * The map is concurrent because the render callback may arrive on a player or timer thread.
 */
package com.galvano.platform.iaa.joyple.internal;

import android.content.Context;

import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.iaa.JoypleIAAData;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class JoypleMediationManager {
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleMediationManager.class);

    Map<String, RewardedAdView> mRewardedAdViewMap = new ConcurrentHashMap<>();

    /**
     * Lazy holder idiom: the instance is built on first call, and JVM class initialisation makes
     * that thread-safe.
     */
    public static JoypleMediationManager GetInstance() {
        return JoypleMediationManagerHolder.INSTANCE;
    }

    public void createRewardedAdView(Context context, JoypleIAAData data, IJoypleResultCallback<String> callback) {
        final String uniqId = UUID.randomUUID().toString();

        // When no video view is needed, success still carries a fresh id, but nothing is
        // registered, so getRewaredAdView returns null for it.
        if(!data.checkCreateVideoView()) {
            callback.onResult(JoypleResult.GetSuccessResult(uniqId));
            return;
        }

        RewardedAdView rewardedAdView = new RewardedAdView(uniqId, data);
        mRewardedAdViewMap.put(uniqId, rewardedAdView);

        rewardedAdView.render(context, new IJoypleResultCallback<String>() {
            @Override
            public void onResult(JoypleResult<String> result) {
                if (!result.isSuccess()) {
                    JoypleLogger.d(TAG + "RewardedAdView Create Fail!!!");
                    mRewardedAdViewMap.remove(uniqId);
                }
                callback.onResult(result);
            }
        });
    }

    public RewardedAdView getRewaredAdView(String uniqId) {
        return mRewardedAdViewMap.get(uniqId);
    }

    public void removeRewaredAdView(String uniqId) {
        mRewardedAdViewMap.remove(uniqId);
    }

    private JoypleMediationManager() {
    }

    private static final class JoypleMediationManagerHolder {
        static final JoypleMediationManager INSTANCE = new JoypleMediationManager();
    }
}
