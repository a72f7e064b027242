/*
 * Singleton facade that apps call for rewarded ads. init and loadRewardedAd refuse to run when
 * Joyple.GooglePC.IsGooglePC reports true. init creates the JoypleIAAImpl core by reflection on
 * first use and forwards to it, and a failed init drops the core so the next init builds a fresh
 * one. Results from the core, which can arrive on a worker thread, are reposted to the main
 * thread, while early failures are returned on the caller's thread. Volume and test mode are
 * stored in JoypleGameInfoManager.
 */
package com.galvano.platform.iaa;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.galvano.platform.Joyple;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

import java.lang.reflect.Constructor;

public class JoypleIAAService {
	private static final String TAG = JoypleUtil.GetClassTagName(JoypleIAAService.class);
	private static final String JOYPLE_IAA_CORE_PATH = "com.galvano.platform.iaa.JoypleIAAImpl";

	private final Handler mUiThreadHandler = new Handler(Looper.getMainLooper());
	/**
	 * Stays null until init creates it and is reset by a failed init. loadRewardedAd reports
	 * NOT_INIT while it is null.
	 */
	private IJoypleIAAHelper mJoypleIAAHelper;

	public static JoypleIAAService GetInstance() {
		return JoypleIAAServiceHolder.INSTANCE;
	}

	public void init(final Activity activity, final EAdNetworkType adNetworkType, final IJoypleResultCallback<Void> callback) {
		try {
			if (Joyple.GooglePC.IsGooglePC(activity)) {
				callback.onResult(JoypleResult.GetFailResult(JoypleIAAErrorCode.ANDROID_ON_PC, "Joyple IAA cannot be called on Android On PC.!"));
				return;
			}

			if (mJoypleIAAHelper == null) {
				mJoypleIAAHelper = getJoypleIAAHelper();
			}

			mJoypleIAAHelper.init(activity, adNetworkType, new IJoypleResultCallback<Void>() {
				@Override
				public void onResult(final JoypleResult<Void> initResult) {
					if (!initResult.isSuccess()) {
						// A new core comes with an empty adapter map, so the next init starts from
						// scratch.
						mJoypleIAAHelper = null;
					}

					mUiThreadHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onResult(initResult);
						}
					});
				}
			});
		} catch (Exception e) {
			// Reflection failures on the core class, and exceptions thrown synchronously by its
			// init, land here. This callback is delivered on the caller's thread, not posted.
			e.printStackTrace();

			JoypleLogger.d(TAG + "Not Found JoypleIAACore!!");
			callback.onResult(JoypleResult.GetFailResult(JoypleIAAErrorCode.NOT_FOUND_JOYPLE_IAA_CORE, "Not Found JoypleIAACore!!"));
		}

	}

	public void setVolume(float volume) {
		JoypleGameInfoManager.GetInstance().setIAAVolume(volume);
	}

	public void setTestMode(boolean isTestMode) {
		JoypleGameInfoManager.GetInstance().setIAATestMode(isTestMode);
	}

	public void loadRewardedAd(final Activity activity, final String unitId, final IJoypleResultCallback<JoypleRewardedAd> callback) {
		if (Joyple.GooglePC.IsGooglePC(activity)) {
			callback.onResult(JoypleResult.GetFailResult(JoypleIAAErrorCode.ANDROID_ON_PC, "Joyple IAA cannot be called on Android On PC.!"));
			return;
		}

		// Read once into a local so that a failing init resetting the field cannot null it between
		// the check and the call.
		IJoypleIAAHelper joypleIAAHelper = mJoypleIAAHelper;
		if (joypleIAAHelper == null) {
			callback.onResult(JoypleResult.GetFailResult(JoypleIAAErrorCode.NOT_INIT, "Joyple IAA Not Init!!"));
			return;
		}

		joypleIAAHelper.loadRewardedAd(activity, unitId, new IJoypleResultCallback<JoypleRewardedAd>() {
			@Override
			public void onResult(final JoypleResult<JoypleRewardedAd> loadRewardedAdResult) {
				mUiThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onResult(loadRewardedAdResult);
					}
				});
			}
		});
	}

	private IJoypleIAAHelper getJoypleIAAHelper() throws Exception {
		Class<?> clazz = Class.forName(JOYPLE_IAA_CORE_PATH);
		Constructor<?> clazzConstructor = clazz.getConstructor();
		return (IJoypleIAAHelper) clazzConstructor.newInstance();
	}

	/**
	 * Holder idiom: the instance is created on the first GetInstance call, and class
	 * initialization makes that thread-safe.
	 */
	private static final class JoypleIAAServiceHolder {
		static final JoypleIAAService INSTANCE = new JoypleIAAService();
	}
}
