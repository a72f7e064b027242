/*
 * Manages ad-network adapters and runs the rewarded-ad load flow. init runs on a background
 * thread: it first registers the built-in JoypleMediationImpl adapter, then the adapter for the
 * requested network, which is created by reflection, and caches each one that initializes in a
 * concurrent map keyed by type value. loadRewardedAd validates the login and character state and
 * asks the server which network and unit to use. It then hands the server data to the matching
 * cached adapter. Some error codes fall back to a downloaded default ad played by the built-in
 * adapter, and one expires the tracking id and loads again.
 */
package com.galvano.platform.iaa;

import android.app.Activity;
import android.content.Context;

import com.galvano.platform.account.api.Profile;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.internal.file.FileLoader;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.ObjectUtils;
import com.galvano.platform.iaa.joyple.JoypleMediationImpl;
import com.galvano.platform.user.JoypleGameCharacter;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JoypleIAAImpl implements IJoypleIAAHelper {
	private static final String TAG = JoypleUtil.GetClassTagName(JoypleIAAImpl.class);

	private static final String ADMOB_ADPTER_PATH = "com.galvano.platform.iaa.admob.AdmobMediationImpl";
	/**
	 * getIAAAdpter uses this for every network other than ADMOB.
	 */
	private static final String FAN_ADPTER_PATH = "";

	/**
	 * init sets this synchronously, before the adapter thread runs, and checkLoadRewardedAd only
	 * tests it for null.
	 */
	private EAdNetworkType mAdNetworkType;
	/**
	 * Holds adapters whose init succeeded, keyed by their integer type value. The network type in
	 * the server response is looked up here, and the JOYPLE entry serves default ads. It is
	 * concurrent because init writes it on a worker thread while load callbacks read it.
	 */
	private final ConcurrentHashMap<Integer, IJoypleIAAAdapter> mIAAHelperList = new ConcurrentHashMap<>();

	@Override
	public void init(final Activity activity, final EAdNetworkType adNetworkType, final IJoypleResultCallback<Void> callback) {
		mAdNetworkType = null;

		mAdNetworkType = adNetworkType;

		// Adapter init runs off the calling thread, so the callback fires on this worker thread;
		// JoypleIAAService reposts it to the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The built-in adapter is set up once. If its init fails it is not cached and is
				// tried again on the next init, and setup of the requested network continues
				// either way.
				if (!mIAAHelperList.containsKey(EJoypleIAAType.JOYPLE.getTypeValue())) {

					IJoypleIAAAdapter joypleIAAAdapter = new JoypleMediationImpl();
					JoypleResult<Void> joypleIAAPromotionResult = joypleIAAAdapter.init(activity);
					if (joypleIAAPromotionResult.isSuccess()) {
						mIAAHelperList.put(EJoypleIAAType.JOYPLE.getTypeValue(), joypleIAAAdapter);
					}
				}

				try {
					// A network already cached by an earlier init reports success without being
					// initialized again.
					if (null != mIAAHelperList.get(adNetworkType.getTypeValue())) {
						callback.onResult(JoypleResult.GetSuccessResult());
						return;

					}

					// Reflection failures throw here: a missing class, no public no-arg
					// constructor, or the wrong type. The catch reports them as
					// NOT_FOUND_JOYPLE_IAA_ADMOB whichever network was requested.
					IJoypleIAAAdapter joypleIAAAdapter = getIAAAdpter(adNetworkType);
					JoypleResult<Void> joypleIAAHelperResult = joypleIAAAdapter.init(activity);
					if (!joypleIAAHelperResult.isSuccess()) {
						callback.onResult(joypleIAAHelperResult);
						return;
					}

					// The adapter is cached only after a successful init, so a failed network is
					// tried again on the next init call.
					mIAAHelperList.put(adNetworkType.getTypeValue(), joypleIAAAdapter);

					callback.onResult(JoypleResult.GetSuccessResult());

				} catch (Exception e) {
					e.printStackTrace();
					callback.onResult(JoypleResult.GetFailResult(JoypleIAAErrorCode.NOT_FOUND_JOYPLE_IAA_ADMOB, e.getMessage()));
				}
			}
		}).start();
	}

	/**
	 * Public entry point. The wrapper callback reads the inner load's error code and chooses one
	 * of three paths: pass the result on, fall back to the default ad, or expire the tracking id
	 * and load again.
	 */
	@Override
	public void loadRewardedAd(final Activity activity, final String unitId, final IJoypleResultCallback<JoypleRewardedAd> callback) {
		// The login key and character are read once here and reused by the retry after an expiry.
		String userKey = Profile.getLoginUserKey();
		JoypleGameCharacter joypleGameCharacter = JoypleGameInfoManager.GetInstance().getCurGameCharacterInfo();
		JoypleResult<JoypleRewardedAd> checkResult = checkLoadRewardedAd(unitId, userKey, joypleGameCharacter);
		if (!checkResult.isSuccess()) {
			callback.onResult(checkResult);
			return;
		}

		loadRewardedAd(activity, userKey, unitId, joypleGameCharacter, new IJoypleResultCallback<JoypleRewardedAd>() {
			@Override
			public void onResult(JoypleResult<JoypleRewardedAd> loadRewardedAdResult) {
				try {
					// Codes -5011 and 3 switch to the default ad, whose URLs come from the server
					// data the inner load attached as extra data.
					if (loadRewardedAdResult.getErrorCode() == -5011 ||
							loadRewardedAdResult.getErrorCode() == 3) {

						JoypleIAAData iaaData = new JoypleIAAData(loadRewardedAdResult.getExtraData());
						loadDefaultAd(activity, iaaData, callback);
					} else if (loadRewardedAdResult.getErrorCode() == -5004) {
						JoypleIAAData joypleIAAData = new JoypleIAAData(loadRewardedAdResult.getExtraData());

						JoypleIAAServerApi.ExpireVideo(joypleIAAData.getTrackingId(), new IJoypleResultCallback<JSONObject>() {
							@Override
							public void onResult(JoypleResult<JSONObject> expireVideoResult) {
								if (!expireVideoResult.isSuccess()) {
									callback.onResult(JoypleResult.GetFailResult(expireVideoResult.getErrorCode(), expireVideoResult.getErrorMessage()));
									return;
								}

								// The retry is given the caller's callback directly, so its
								// result, including another -5004 or a fallback code, is delivered
								// as-is.
								loadRewardedAd(activity, userKey, unitId, joypleGameCharacter, callback);
							}
						});

					} else {
						callback.onResult(loadRewardedAdResult);
					}
				} catch (JSONException e) {
					// If the attached extra data cannot be parsed into JoypleIAAData, the original
					// load result is returned unchanged.
					callback.onResult(loadRewardedAdResult);
				}
			}
		});
	}

	/**
	 * Checks run in order and return the first failure: network type not set by init, null unit
	 * id, empty login key, then no current character.
	 */
	private JoypleResult<JoypleRewardedAd> checkLoadRewardedAd(String unitId, String userKey, JoypleGameCharacter joypleGameCharacter) {
		if (mAdNetworkType == null) {
			return JoypleResult.GetFailResult(JoypleIAAErrorCode.NOT_FOUND_AD_NETWORK_TYPE, "AdNetworkType is null.");
		} else if (unitId == null) {
			return JoypleResult.GetFailResult(JoypleIAAErrorCode.NOT_AD_UNIT_ID, "Ad unitId is null!!");
		} else if (ObjectUtils.isEmpty(userKey)) {
			return JoypleResult.GetFailResult(JoypleIAAErrorCode.NOT_USER_KEY, "userkey is null!!");
		} else if (joypleGameCharacter == null) {
			return JoypleResult.GetFailResult(JoypleIAAErrorCode.NOT_GAME_USER_INFO, "joypleGameCharacter is null!!");
		}

		return JoypleResult.GetSuccessResult(null);
	}

	/**
	 * Makes the server round trip, then the adapter load. The server response becomes
	 * JoypleIAAData, and its network type selects the cached adapter.
	 */
	private void loadRewardedAd(final Context context, String userKey, final String unitId, JoypleGameCharacter joypleGameCharacter
			, final IJoypleResultCallback<JoypleRewardedAd> callback) {
		JoypleIAAServerApi.LoadRewardedAd(userKey, mAdNetworkType, unitId, joypleGameCharacter, new IJoypleResultCallback<JSONObject>() {
			@Override
			public void onResult(JoypleResult<JSONObject> result) {
				if (!result.isSuccess()) {
					// Server failures are rebuilt with only their code and message, so they carry
					// no extra data.
					callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
					return;
				}

				final JoypleIAAData iaaData = new JoypleIAAData(unitId, result.getContent());

				IJoypleIAAAdapter mIAAHelper = mIAAHelperList.get(iaaData.getAdNetworkType());
				if (mIAAHelper == null) {
					// Returned when the server names a network type for which init cached no
					// adapter.
					callback.onResult(JoypleResult.GetFailResult(-5000, "Not Found IAA..."));
					return;
				}

				mIAAHelper.loadRewardedAd(context, iaaData, new IJoypleResultCallback<JoypleRewardedAd>() {
					@Override
					public void onResult(JoypleResult<JoypleRewardedAd> loadRewardedAdResult) {
						// iaaData 에 담긴 정보를 에러가 나더라도 넘겨준다.
						loadRewardedAdResult.setExtraData(iaaData.getRawInfo());

						callback.onResult(loadRewardedAdResult);
					}
				});
			}
		});
	}

	/**
	 * Downloads the default-ad HTML and then its video, one after the other, stores both on
	 * iaaData, and plays them through the JOYPLE adapter. A failure at any step becomes
	 * FAIL_LOAD_AD.
	 */
	private void loadDefaultAd(final Context context, final JoypleIAAData iaaData, final IJoypleResultCallback<JoypleRewardedAd> callback) {
		FileLoader.GetInstance()
				.loadFileWithUrl(context, iaaData.getDefaultAdHtml(), new IJoypleResultCallback<File>() {
					@Override
					public void onResult(JoypleResult<File> loadDefaultAdHtmlFileResult) {
						if (!loadDefaultAdHtmlFileResult.isSuccess()) {
							callback.onResult(JoypleResult.GetFailResult(JoypleIAAErrorCode.FAIL_LOAD_AD, "Default Ad Video Load Error"));
							return;
						}

						// The try covers setDefaultAd and the start of the video download;
						// exceptions thrown later inside the video callback are not caught here.
						try {
							iaaData.setDefaultAd(loadDefaultAdHtmlFileResult.getContent());

							FileLoader.GetInstance()
									.loadFileWithUrl(context, iaaData.getDefaultAdVideoUrl(), new IJoypleResultCallback<File>() {
										@Override
										public void onResult(JoypleResult<File> loadDefaultAdVideoFileResult) {
											if (!loadDefaultAdVideoFileResult.isSuccess()) {
												callback.onResult(JoypleResult.GetFailResult(JoypleIAAErrorCode.FAIL_LOAD_AD, "Default Ad Video Load Error"));
												return;
											}

											File videoFile = loadDefaultAdVideoFileResult.getContent();
											iaaData.setDefaultLocalVideoPath(videoFile.getAbsolutePath());

											// The default ad always uses the JOYPLE adapter,
											// whatever mAdNetworkType is, so it works only if that
											// adapter's init succeeded.
											IJoypleIAAAdapter mIAAHelper = mIAAHelperList.get(EJoypleIAAType.JOYPLE.getTypeValue());
											if (mIAAHelper == null) {
												callback.onResult(JoypleResult.GetFailResult(JoypleIAAErrorCode.FAIL_LOAD_AD, "Default Ad Video Load Error"));
												return;
											}

											mIAAHelper.loadRewardedAd(context, iaaData, callback);
										}
									});
						} catch (Exception e) {
							callback.onResult(JoypleResult.GetFailResult(JoypleIAAErrorCode.FAIL_LOAD_AD, "Default Ad Video Load Error"));
						}
					}
				});
	}

	/**
	 * Picks a class name by network and instantiates it through its public no-arg constructor. The
	 * class is resolved by name at runtime, so an absent class throws ClassNotFoundException to
	 * init's catch.
	 */
	private IJoypleIAAAdapter getIAAAdpter(EAdNetworkType adNetworkType) throws Exception {
		String adapterPath;
		switch (adNetworkType) {
			case ADMOB:
				adapterPath = ADMOB_ADPTER_PATH;
				break;
			default:
				adapterPath = FAN_ADPTER_PATH;
				break;
		}

		Class<?> clazz = Class.forName(adapterPath);
		Constructor<?> clazzConstructor = clazz.getConstructor();
		return (IJoypleIAAAdapter) clazzConstructor.newInstance();
	}
}
