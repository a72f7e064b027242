/*
 * Static HTTP calls to the ad server. LoadRewardedAd asks which ad to serve, ExpireVideo expires a
 * tracking id, and LogViewEvent and LogClickEvent post tracking logs to URLs carried by
 * JoypleIAAData. Load and expire pick the live or QA endpoint from
 * JoypleGameInfoManager.isLiveServer. Each call builds its request with AbstractRequest.Builder
 * and runs it through JSONRequestRunner, and results reach the caller through a response handler.
 * Headers come from two helpers: one sends authorization, device info and character details, and
 * the other sends only an authorization value that includes the game code.
 */
package com.galvano.platform.iaa;

import android.util.Log;

import com.galvano.platform.account.net.Request;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.internal.net.JoypleServerResponseHandler;
import com.galvano.platform.common.internal.net.http.AbstractRequest;
import com.galvano.platform.common.internal.net.http.HttpContentType;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.JSONRequestRunner;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.user.JoypleGameCharacter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JoypleIAAServerApi {
	private static final String TAG = JoypleUtil.GetClassTagName(JoypleIAAServerApi.class);

	public static final String QA_LOAD_REWARDED_AD_URL = "https://iaa-api-qa.example/v1/ads";
	public static final String LIVE_LOAD_REWARDED_AD_URL = "https://iaa-api.example/v1/ads";
	public static final String QA_EXPIRE_VIDEO = "https://iaa-console-qa.example/sdk/video/expire";
	public static final String LIVE_EXPIRE_VIDEO = "https://iaa-console.example/sdk/log/video/expire";

	public static void LoadRewardedAd(String userKey
			, EAdNetworkType adNetworkType
			, String unitId
			, JoypleGameCharacter joypleGameCharacter
			, final IJoypleResultCallback<JSONObject> callback) {

		String iaaUrl;

		if (JoypleGameInfoManager.GetInstance().isLiveServer()) {
			iaaUrl = LIVE_LOAD_REWARDED_AD_URL;
		} else {
			iaaUrl = QA_LOAD_REWARDED_AD_URL;
		}

		// Sends the network's integer type value, the caller's unit id and the login user key as
		// uid in a GET request.
		AbstractRequest.Builder builder = new AbstractRequest.Builder(iaaUrl)
				.method(HttpMethod.GET)
				.contentType(HttpContentType.FORM_URL_ENCODED)
				.addHeaders(getHeaders(joypleGameCharacter))
				.addParameters("ad_network_type", adNetworkType.getTypeValue())
				.addParameters("ad_unit_id", unitId)
				.addParameters("uid", userKey);

		JSONRequestRunner runner = new JSONRequestRunner(builder);

		// The wrapper forwards the handler's result unchanged to the caller.
		runner.call(new JoypleIAAServerResponseHandler(TAG + "loadRewardedAd", new IJoypleResultCallback<JSONObject>() {
			@Override
			public void onResult(JoypleResult<JSONObject> result) {
				callback.onResult(result);
			}
		}));
	}

	public static void ExpireVideo(String trackingId, final IJoypleResultCallback<JSONObject> callback) {
		String iaaUrl;

		if (JoypleGameInfoManager.GetInstance().isLiveServer()) {
			iaaUrl = LIVE_EXPIRE_VIDEO;
		} else {
			iaaUrl = QA_EXPIRE_VIDEO;
		}

		try {
			// Blocks the calling thread for 500 ms before building the request. An interrupt is
			// swallowed and the request still goes out. JoypleIAAImpl calls this from inside a
			// load callback.
			Thread.sleep(500);
		} catch (InterruptedException e) {

		}

		// Uses the game-code headers, without device or character info.
		AbstractRequest.Builder builder = new AbstractRequest.Builder(iaaUrl)
				.method(HttpMethod.POST)
				.contentType(HttpContentType.FORM_URL_ENCODED)
				.addHeaders(getHeadersWithGameCode())
				.addParameters("tracking_id", trackingId);

		JSONRequestRunner runner = new JSONRequestRunner(builder);

		runner.call(new JoypleIAAServerResponseHandler(TAG + "loadRewardedAd", new IJoypleResultCallback<JSONObject>() {
			@Override
			public void onResult(JoypleResult<JSONObject> result) {
				callback.onResult(result);
			}
		}));
	}

	/**
	 * Posts a JSON body shaped as {"log": {tracking_id, view_time, ad_network_type, ad_type}} to
	 * the view-log URL from the ad data. The outcome is only logged and never reported to the
	 * caller. A JSONException while building the body skips the request without a trace.
	 */
	public static void LogViewEvent(JoypleIAAData joypleIAAData, int viewTime) {
		try {
			String viewLogUrl = joypleIAAData.getViewLogUrl();

			JSONObject logInfo = new JSONObject();
			logInfo.put("tracking_id", joypleIAAData.getTrackingId());
			logInfo.put("view_time", viewTime);
			logInfo.put("ad_network_type", joypleIAAData.getAdNetworkType());
			logInfo.put("ad_type", joypleIAAData.getAdType());

			JSONObject paramJson = new JSONObject();
			paramJson.put("log", logInfo);

			// Headers use the character that is current at send time, not the one captured when
			// the ad loaded.
			JoypleGameCharacter joypleGameCharacter = JoypleGameInfoManager.GetInstance().getCurGameCharacterInfo();

			AbstractRequest.Builder builder = new AbstractRequest.Builder(viewLogUrl)
					.method(HttpMethod.POST)
					.contentType(HttpContentType.JSON)
					.addHeaders(getHeaders(joypleGameCharacter))
					.params(paramJson);

			JSONRequestRunner runner = new JSONRequestRunner(builder);

			runner.call(new JoypleIAAServerResponseHandler(TAG + "LogViewEvent", new IJoypleResultCallback<JSONObject>() {
				@Override
				public void onResult(JoypleResult<JSONObject> result) {
					if (!result.isSuccess()) {
						Log.d(TAG, "LogViewEvent Failed!!!" + "\nErrorCode : " + result.getErrorCode() + ", ErrorMsg : " + result.getErrorMessage());
						return;
					}

					Log.d(TAG, "LogViewEvent Success!!!");
				}
			}));
		} catch (JSONException e) {

		}
	}

	public static void LogClickEvent(JoypleIAAData joypleIAAData) {
		// The flag is set before the request is built. A later failure, including a JSON error,
		// still makes later calls for the same data return here.
		if (joypleIAAData.isClickLogFinish()) {
			return;
		}

		try {
			joypleIAAData.setClickLogFinish(true);

			String clickLogUrl = joypleIAAData.getClickLogUrl();

			JSONObject logInfo = new JSONObject();
			logInfo.put("tracking_id", joypleIAAData.getTrackingId());
			logInfo.put("ad_network_type", joypleIAAData.getAdNetworkType());
			logInfo.put("ad_type", joypleIAAData.getAdType());

			JSONObject paramJson = new JSONObject();
			paramJson.put("log", logInfo);

			JoypleGameCharacter joypleGameCharacter = JoypleGameInfoManager.GetInstance().getCurGameCharacterInfo();

			AbstractRequest.Builder builder = new AbstractRequest.Builder(clickLogUrl)
					.method(HttpMethod.POST)
					.contentType(HttpContentType.JSON)
					.addHeaders(getHeaders(joypleGameCharacter))
					.params(paramJson);

			JSONRequestRunner runner = new JSONRequestRunner(builder);

			// Uses the common JoypleServerResponseHandler rather than the
			// JoypleIAAServerResponseHandler used by the other calls.
			runner.call(new JoypleServerResponseHandler(TAG + "LogClickEvent", new IJoypleResultCallback<JSONObject>() {
				@Override
				public void onResult(JoypleResult<JSONObject> result) {
					if (!result.isSuccess()) {
						Log.d(TAG, "LogClickEvent Failed!!!" + "\nErrorCode : " + result.getErrorCode() + ", ErrorMsg : " + result.getErrorMessage());
						return;
					}

					Log.d(TAG, "LogClickEvent Success!!!");
				}
			}));
		} catch (JSONException e) {

		}
	}

	/**
	 * Authorization is built from the client secret followed by three empty fields. With no
	 * current character, Game-User-Info still lists every key, each with an empty value.
	 */
	private static Map<String, String> getHeaders(JoypleGameCharacter joypleGameCharacter) {
		String authorization = Request.createAuthorizationHeaderValues(
				new String[]{JoypleGameInfoManager.GetInstance().getClientSecret(), "", "", ""});
		String deviceInfo = DeviceUtilsManager.GetInstance().getEntireDeviceInfo();
		String gameUserInfo;

		if (joypleGameCharacter != null) {
			gameUserInfo = joypleGameCharacter.getHeaderValue();
		} else {
			gameUserInfo = "character_id=" + ";"
					+ "character_name=" + ";"
					+ "character_job=" + ";"
					+ "character_level=" + ";"
					+ "game_server_id=" + ";"
					+ "game_extra_info=";
		}

		Map<String, String> headers = new HashMap<>();
		headers.put("Authorization", authorization);
		headers.put("Device-Info", deviceInfo);
		headers.put("Game-User-Info", gameUserInfo);
		return headers;
	}

	/**
	 * Uses the same authorization builder, but the game code, converted to a string, is the second
	 * field and three empty fields follow, giving five values where getHeaders passes four.
	 */
	private static Map<String, String> getHeadersWithGameCode() {
		String authorization = Request.createAuthorizationHeaderValues(
				new String[]{JoypleGameInfoManager.GetInstance().getClientSecret(), JoypleGameInfoManager.GetInstance().getGameCode() + "", "", "", ""});

		Map<String, String> headers = new HashMap<>();
		headers.put("Authorization", authorization);

		return headers;
	}



}
