/*
 * Wraps the billing server's HTTP endpoints for payment setup, restore, subscription checks and
 * receipt saving. Each public method builds an AbstractRequest.Builder, usually adding a
 * Device-Info header plus client secret and market code parameters, or the Authorization header
 * from getDefaultHeader. It then runs the request through JSONRequestRunner with a
 * JoypleServerResponseHandler that reports to the caller's callback. The payment key request
 * stores the returned key on the request item before reporting. Receipt saving first asks the
 * purchase for its parameters, then posts them from a background thread that retries with growing
 * pauses.
 */
package com.galvano.platform.billing;

import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.core.TokenManager;
import com.galvano.platform.account.net.Request;
import com.galvano.platform.billing.internal.BillingUtils;
import com.galvano.platform.billing.model.item.request.ARequestItem;
import com.galvano.platform.billing.model.purchase.APurchase;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.internal.net.JoypleServerResponseHandler;
import com.galvano.platform.common.internal.net.http.AbstractRequest;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.JSONRequestRunner;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.server.JoypleServer;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JoypleIabAPI {

	/**
	 * Prefix joined with each method name to label log lines and response handlers.
	 */
	private static final String TAG = JoypleUtil.GetClassTagName(JoypleIabAPI.class);
	
	/**
	 * Total attempts, not extra retries: the loop sends at most six requests and sleeps at most
	 * five times between them.
	 */
	private static final int RETRY_PAY_RECEIPT_COUNT = 6;
	/**
	 * Base pause in milliseconds, multiplied by the attempt number, so the waits are 1000, 2000,
	 * 3000, 4000 and 5000 ms, at most 15 seconds in total.
	 */
	private static final int RETRY_PAY_RECEIPT_CALL_THREAD_TIME = 1000;
	
	/*
	 * Server URL
	 */
	private static final String GALVANO_BILL_MARKETINFO_API = JoypleServer.getInstance().getBillServerUrl() + "/pay/init";
	/**
	 * Like the other endpoint URLs, this is built once when the class initializes, so the bill
	 * server URL must already be configured before this class is first touched.
	 */
	private static final String GALVANO_BILL_PAYMENT_KEY_API = JoypleServer.getInstance().getBillServerUrl() + "/pay/key";
	private static final String GALVANO_BILL_PAYMENT_KEY_INFO_API = JoypleServer.getInstance().getBillServerUrl() + "/v1/pay/key/info";
	private static final String GALVANO_BILL_RESTORE_API = JoypleServer.getInstance().getBillServerUrl() + "/pay/fail/restore";
	private static final String GALVANO_BILL_HISTORY_PURCHASE_RESTORE_API = JoypleServer.getInstance().getBillServerUrl() + "/pay/purchase-history/restore";
	private static final String GALVANO_BILL_HISTORY_PURCHASE_RESTORE_NEW_API = JoypleServer.getInstance().getBillServerUrl() + "/v1/restore/purchases";
	private static final String GALVANO_BILL_SUBSCRIPTION_RESTORE_API = JoypleServer.getInstance().getBillServerUrl() + "/pay/subscription/restore";
	private static final String GALVANO_BILL_SUBSCRIPTION_CHECK_API = JoypleServer.getInstance().getBillServerUrl() + "/pay/subscription/check";
	private static final String GALVANO_BILL_SUBSCRIPTION_EXPIRES_CHECK_API = JoypleServer.getInstance().getBillServerUrl() + "/pay/subscription/check-expires";
	private static final String GALVANO_BILL_RECEIPT_API = JoypleServer.getInstance().getBillServerUrl() + "/pay/receipt";
	private static final String GALVANO_BILL_LATEST_SUBSCRIPTIONS_API = JoypleServer.getInstance().getBillServerUrl() + "/purchases/latest-subscriptions";
	
	/*
	 * Parameters
	 */
	private static final String PRODUCT_ID_KEY = "product_id";
	private static final String DEVICE_INFO_KEY = "Device-Info";
	private static final String USERKEY_PARAMETER_KEY = "userkey";
	private static final String MERKET_CODE_KEY = "market_code";
	
	private static final String CLIENT_SECRET_PARAMETER_KEY = "client_secret";
	
	private static final int DELAY_RECEIPT_CALLBACK = -117;

	/**
	 * A failure is passed through untouched; on success the caller receives only the nested
	 * "market_info" object, not the whole response.
	 */
	public static void requestPaymentMarketInfo(final IJoypleResultCallback<JSONObject> callback) {

		AbstractRequest.Builder builder = new AbstractRequest.Builder(GALVANO_BILL_MARKETINFO_API)
				.method(HttpMethod.POST)
				.addHeader(DEVICE_INFO_KEY, DeviceUtilsManager.GetInstance().getEntireDeviceInfo())
				.addParameters(CLIENT_SECRET_PARAMETER_KEY, JoypleGameInfoManager.GetInstance().getClientSecret())
				.addParameters(MERKET_CODE_KEY, JoypleGameInfoManager.GetInstance().getMarket().getMarketCode(true));

		(new JSONRequestRunner(builder)).call(new JoypleServerResponseHandler(TAG + "requestPaymentMarketInfo", new IJoypleResultCallback<JSONObject>() {
			@Override public void onResult(JoypleResult<JSONObject> result) {
				if(!result.isSuccess()) {
					callback.onResult(result);
					return;
				}

				JSONObject jsonObject = result.getContent();
				// optJSONObject gives null when the key is missing or is not an object, so a
				// success result can carry null content.
				JSONObject content = jsonObject.optJSONObject("market_info");

				callback.onResult(JoypleResult.GetSuccessResult(content));
			}
		}));
	}
	
	/**
	 * Sends the user key with the client secret and market code; the server response goes to the
	 * callback without reshaping.
	 */
	public static void requestPaymentFailRestore(String userKey, IJoypleResultCallback<JSONObject> callback) {
		
		AbstractRequest.Builder builder = new AbstractRequest.Builder(GALVANO_BILL_RESTORE_API)
				.method(HttpMethod.POST)
				.addHeader(DEVICE_INFO_KEY, DeviceUtilsManager.GetInstance().getEntireDeviceInfo())
				.addParameters(CLIENT_SECRET_PARAMETER_KEY, JoypleGameInfoManager.GetInstance().getClientSecret())
				.addParameters(USERKEY_PARAMETER_KEY, userKey)
				.addParameters(MERKET_CODE_KEY, JoypleGameInfoManager.GetInstance().getMarket().getMarketCode(true));

		(new JSONRequestRunner(builder)).call(new JoypleServerResponseHandler(TAG + "requestPaymentFailRestore", callback));
	}

	/**
	 * purchasesList is sent as an already serialized string; nothing here checks or encodes its
	 * format.
	 */
	public static void requestPurchaseHistoryRestore(String userKey, String purchasesList, IJoypleResultCallback<JSONObject> callback) {
		AbstractRequest.Builder builder = new AbstractRequest.Builder(GALVANO_BILL_HISTORY_PURCHASE_RESTORE_API)
				.method(HttpMethod.POST)
				.addHeader(DEVICE_INFO_KEY, DeviceUtilsManager.GetInstance().getEntireDeviceInfo())
				.addParameters(CLIENT_SECRET_PARAMETER_KEY, JoypleGameInfoManager.GetInstance().getClientSecret())
				.addParameters(USERKEY_PARAMETER_KEY, userKey)
				.addParameters(MERKET_CODE_KEY, JoypleGameInfoManager.GetInstance().getMarket().getMarketCode(true))
				.addParameters("purchasesList", purchasesList);

		(new JSONRequestRunner(builder)).call(new JoypleServerResponseHandler(TAG + "requestPurchaseHistoryRestore", callback));
	}

	/**
	 * Unlike the older restore call, this one authenticates with the Authorization header instead
	 * of a client_secret parameter, and sends the market code under "billing_type".
	 */
	public static void requestPurchaseHistoryRestoreNew(String userKey, String purchases, IJoypleResultCallback<JSONObject> callback) {
		AbstractRequest.Builder builder = new AbstractRequest.Builder(GALVANO_BILL_HISTORY_PURCHASE_RESTORE_NEW_API)
				.method(HttpMethod.POST)
				.addHeaders(getDefaultHeader())
				.addParameters(USERKEY_PARAMETER_KEY, userKey)
				.addParameters("billing_type", JoypleGameInfoManager.GetInstance().getMarket().getMarketCode(true))
				.addParameters("purchases", purchases);

		(new JSONRequestRunner(builder)).call(new JoypleServerResponseHandler(TAG + "requestPurchaseHistoryRestoreNew", callback));
	}
	
	/**
	 * Uses the client secret parameter but names the market code "billing_type", as the newer
	 * restore call does.
	 */
	public static void requestSubscriptionItemsRestore(String userKey, IJoypleResultCallback<JSONObject> callback) {
		AbstractRequest.Builder builder = new AbstractRequest.Builder(GALVANO_BILL_SUBSCRIPTION_RESTORE_API)
				.method(HttpMethod.POST)
				.addHeader(DEVICE_INFO_KEY, DeviceUtilsManager.GetInstance().getEntireDeviceInfo())
				.addParameters(CLIENT_SECRET_PARAMETER_KEY, JoypleGameInfoManager.GetInstance().getClientSecret())
				.addParameters(USERKEY_PARAMETER_KEY, userKey)
				.addParameters("billing_type", JoypleGameInfoManager.GetInstance().getMarket().getMarketCode(true));

		(new JSONRequestRunner(builder)).call(new JoypleServerResponseHandler(TAG + "requestSubscriptionItemsRestore", callback));
	}
	
	/**
	 * Public entry point that sends an empty "to_userkey"; the private overload below builds and
	 * sends the request.
	 */
	public static void requestPaymentIabToken(ARequestItem requestItem, IJoypleResultCallback<JSONObject> callback) {
		requestPaymentIabToken(requestItem, "", callback);
	}

	/**
	 * GET request authorized through getDefaultHeader; the "scope" parameter asks for user
	 * purchase data tied to the given payment key.
	 */
	public static void reqeustPaymentInfo(String paymentKey, IJoypleResultCallback<JSONObject> callback) {
		AbstractRequest.Builder builder = new AbstractRequest.Builder(GALVANO_BILL_PAYMENT_KEY_INFO_API)
				.method(HttpMethod.GET)
				.addHeaders(getDefaultHeader())
				.addParameters("payment_key", paymentKey)
				.addParameters("scope", "user_purchase_data");

		(new JSONRequestRunner(builder)).call(new JoypleServerResponseHandler(TAG + "reqeustPaymentInfo", new IJoypleResultCallback<JSONObject>() {
			@Override public void onResult(JoypleResult<JSONObject> result) {
				callback.onResult(result);
			}
		}));
	}

	/**
	 * Takes the user key from the current login via Profile, not from an argument, and sends no
	 * Device-Info header.
	 */
	public static void requestPaySubscriptionCheck(String transactionId, IJoypleResultCallback<JSONObject> callback) {
		AbstractRequest.Builder builder = new AbstractRequest.Builder(GALVANO_BILL_SUBSCRIPTION_CHECK_API)
				.method(HttpMethod.POST)
				.addParameters(CLIENT_SECRET_PARAMETER_KEY, JoypleGameInfoManager.GetInstance().getClientSecret())
				.addParameters(USERKEY_PARAMETER_KEY, Profile.getLoginUserKey())
				.addParameters(MERKET_CODE_KEY, JoypleGameInfoManager.GetInstance().getMarket().getMarketCode(true))
				.addParameters("transaction_id", transactionId);

		(new JSONRequestRunner(builder)).call(new JoypleServerResponseHandler(TAG + "requestPaySubscriptionCheck", callback));
	}

	/**
	 * Works in two asynchronous stages: the purchase supplies its receipt parameters through a
	 * callback, and only on success is the receipt request built and handed to the retry thread.
	 */
	public static void requestSaveReceipt(APurchase purchase, final IJoypleResultCallback<JSONObject> callback) {
		purchase.getSaveReceiptParams(new IJoypleResultCallback<Map<String, Object>>() {
			@Override
			public void onResult(JoypleResult<Map<String, Object>> result) {
				if(!result.isSuccess()) {
					// Builds a fresh fail result carrying the parameter step's code and message,
					// so the caller never sees the map-typed result.
					callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
				} else {
					AbstractRequest.Builder builder = new AbstractRequest.Builder(GALVANO_BILL_RECEIPT_API)
							.method(HttpMethod.POST)
							.addHeader(DEVICE_INFO_KEY, DeviceUtilsManager.GetInstance().getEntireDeviceInfo())
							.addParameters(result.getContent());

					requestSaveReceiptRetry(builder, callback);
				}
			}
		});
	}

	/**
	 * GET request whose only inputs are the client secret and the given user key; there is no
	 * market code or device header.
	 */
	public static void requestSubscriptions(String userKey, IJoypleResultCallback<JSONObject> callback) {
		AbstractRequest.Builder builder = new AbstractRequest.Builder(GALVANO_BILL_LATEST_SUBSCRIPTIONS_API)
				.method(HttpMethod.GET)
				.addParameters(CLIENT_SECRET_PARAMETER_KEY, JoypleGameInfoManager.GetInstance().getClientSecret())
				.addParameters(USERKEY_PARAMETER_KEY, userKey);

		(new JSONRequestRunner(builder)).call(new JoypleServerResponseHandler(TAG + "requestSubscriptions", callback));
	}


	/**
	 * Combines the client secret with the current access and refresh tokens into one Authorization
	 * value, passing an empty string for the jct token argument.
	 */
	private static Map<String, String> getDefaultHeader() {
		String accessToken = TokenManager.getInstance().getAccessToken();
		String refreshToken = TokenManager.getInstance().getRefreshToken();
		String jctToken = "";
		String clientSecret = JoypleGameInfoManager.GetInstance().getClientSecret();

		String auth = Request.createAuthorizationHeaderValues(clientSecret, accessToken, refreshToken, jctToken);
		String deviceInfo = DeviceUtilsManager.GetInstance().getEntireDeviceInfo();

		Map<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("Authorization", auth);
		headerMap.put(DEVICE_INFO_KEY, deviceInfo);

		return headerMap;
	}

	/**
	 * Requests a payment key for the item, sending its product, extra data and purchase data
	 * together with the device IP and a rooted flag sent as 1 or 0.
	 */
	private static void requestPaymentIabToken(ARequestItem requestItem, String toUserKey, final IJoypleResultCallback<JSONObject> callback) {
		AbstractRequest.Builder builder = new AbstractRequest.Builder(GALVANO_BILL_PAYMENT_KEY_API)
				.method(HttpMethod.POST)
				.addHeader(DEVICE_INFO_KEY, DeviceUtilsManager.GetInstance().getEntireDeviceInfo())
				.addParameters(CLIENT_SECRET_PARAMETER_KEY, JoypleGameInfoManager.GetInstance().getClientSecret())
				.addParameters(USERKEY_PARAMETER_KEY, requestItem.getUserKey())
				.addParameters(MERKET_CODE_KEY, JoypleGameInfoManager.GetInstance().getMarket().getMarketCode(true))
				.addParameters("to_userkey", toUserKey)
				.addParameters("extra_data", requestItem.toExtraJSONString())
				.addParameters("ip", DeviceUtilsManager.GetInstance().getLocalIpAddress())
				.addParameters("rooting", DeviceUtilsManager.GetInstance().isRooted() ? 1 : 0)
				.addParameters(PRODUCT_ID_KEY, requestItem.getProductId())
				.addParameters("user_purchase_data", requestItem.getUserPurchaseData());

		(new JSONRequestRunner(builder)).call(new JoypleServerResponseHandler(TAG + "requestPaymentIabToken", new IJoypleResultCallback<JSONObject>() {
			@Override public void onResult(JoypleResult<JSONObject> result) {
				if(result.isSuccess()) {
					// optString yields an empty string if "payment_key" is absent, and that empty
					// value is still stored on the item.
					String payment_key = result.getContent().optString("payment_key");
					JoypleLogger.d(TAG + "requestPaymentIabToken onSuccess, payment_key : "+payment_key);
					// The key is stored before the callback runs, so the caller can read it from
					// requestItem inside its own callback.
					requestItem.setPaymentKey(payment_key);
				}
				
				callback.onResult(result);
			}
		}));
	}

	// Sends the receipt on a worker thread, retrying with a growing delay while the error is retryable
	private static void requestSaveReceiptRetry(final AbstractRequest.Builder builder, final IJoypleResultCallback<JSONObject> callback) {
		(new Thread(new Runnable() {
			// Runs on its own new thread because get() blocks and the loop sleeps; every callback
			// therefore arrives on this worker thread.
			@Override
			public void run() {
				int errorCode = 0;
				String errorType = "";
				JSONObject resultObj = null;
				boolean isSuccess = false;

				for(int i = 0; i < RETRY_PAY_RECEIPT_COUNT; i++) {
					// The same builder is reused for every attempt, so each retry sends identical
					// parameters.
					resultObj = (new JSONRequestRunner(builder)).get();
					
					if(resultObj == null) {
						// A null response counts as error 5 and is always retried, without the
						// retryability check used for server errors.
						errorCode = 5;
					} else if(resultObj.optInt("status") == 1) {
						// Only status 1 counts as success; any other status is read as an error
						// object.
						isSuccess = true;
						break;
					} else {
						errorCode = resultObj.optJSONObject("error").optInt("errorCode");
						errorType = resultObj.optJSONObject("error").optString("errorType");
						
						// BillingUtils decides which server error codes are worth retrying; any
						// other code ends the loop at once with that error.
						if(BillingUtils.IsSaveReceiptRetry(errorCode) == false) {
							break;
						}
					}

					// Skips the pause after the final attempt, so a run that fails every attempt
					// ends without waiting again.
					if(i < RETRY_PAY_RECEIPT_COUNT - 1) {
						int count = (i + 1);
						long delayTime = count * RETRY_PAY_RECEIPT_CALL_THREAD_TIME;

						try {
							JoypleLogger.d(TAG + "Save Receipt ErrorCode : " + errorCode + ", Retry count :" + count + ", delayTime : " + delayTime);
							Thread.sleep(delayTime);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

				if(isSuccess) {
					callback.onResult(JoypleResult.GetSuccessResult(resultObj));
				} else {
					// errorType keeps the last server error type, or stays empty if every failure
					// was a null response.
					callback.onResult(JoypleResult.GetFailResult(errorCode, errorType));
				}
			}
		}))
		.start();
	}
}
