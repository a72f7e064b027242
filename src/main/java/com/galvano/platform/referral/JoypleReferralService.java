/*
 * Runs the referral, credit and point features for the logged-in user against remote servers and
 * in-app web pages. Each public operation first asks JoypleGameInfoManager.requestCrytInfo for
 * crypto info and AES-encrypts the login user key with it into a "uid" value. It then either sends
 * a JSON HTTP request carrying an Authorization header from getHeadersWithGameCode, or opens a
 * web-view activity built by getReferralWebViewIntent and turns that activity's result into a
 * callback. inviteFriend and registerCode chain calls: a user-info check, a certification page
 * only when needed, and then the share or code-registration step. The only shared state is the
 * cached referral code and the user key it was fetched for, which requestCode writes and
 * requestInviteShare reads.
 */
package com.galvano.platform.referral;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galvano.platform.Joyple;
import com.galvano.platform.account.JoypleAuthService;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.net.Request;
import com.galvano.platform.common.JoypleCommonService;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.ActivityResultHelper;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.internal.net.JoypleNewServerResponseHandler;
import com.galvano.platform.common.internal.net.http.AbstractRequest;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.JSONRequestRunner;
import com.galvano.platform.common.server.JoypleServer;
import com.galvano.platform.common.utils.CryptoUtil;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.referral.model.CreditHistory;
import com.galvano.platform.referral.model.CreditInfo;
import com.galvano.platform.referral.model.FriendsInfo;
import com.galvano.platform.referral.model.PaycoPointInfo;
import com.galvano.platform.referral.model.PaycoUserInfo;
import com.galvano.platform.referral.model.ReferralCode;
import com.galvano.platform.referral.model.ReferralUserInfo;
import com.galvano.platform.referral.model.RegisterCodeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every result, success or failure, reaches the caller through an IJoypleResultCallback from
 * inside nested asynchronous callbacks, and nothing is returned directly. When an upstream step
 * fails, its own error code and message are passed on unchanged. Codes created in this class are
 * -500 for a synchronous exception while a request is built, -501 when a web page returns without
 * RESULT_FIRST_USER, -540 for a missing login and -541 for an already used code.
 */
public class JoypleReferralService {
    /**
     * Tag prefix that each JoypleNewServerResponseHandler receives, joined with a per-call suffix
     * such as "referralItem" or "reqeustPaycoUserInfo".
     */
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleReferralService.class);
    /**
     * Cache written only by a successful requestCode response and read by requestInviteShare. It
     * stays null until the first successful fetch, and holds for the user key it was fetched for.
     */
    ReferralCode mReferralCode;
    /**
     * Login user key that was read right after mReferralCode was stored. requestInviteShare
     * compares it with Objects.equals, so a change of login user makes the cache miss and forces a
     * new fetch.
     */
    String mReferralCodeUserKey;

    /**
     * Holder idiom: INSTANCE is built only when GetInstance first touches this class, and JVM
     * class initialization ensures that exactly one instance is created, even when several threads
     * call at once.
     */
    private static final class JoypleReferralServiceHolder {
        static final JoypleReferralService INSTANCE = new JoypleReferralService();
    }

    /**
     * Returns the process-wide singleton, so the referral-code cache is shared by every caller in
     * the app.
     */
    public static JoypleReferralService GetInstance() {
        return JoypleReferralServiceHolder.INSTANCE;
    }

    /**
     * Fetches the current user's referral code and, on success, refreshes the cache that
     * requestInviteShare uses. Unlike requestUserInfo, it does not check for a login first.
     * Whatever Profile.getLoginUserKey returns is encrypted and sent as is.
     */
    public void requestCode(final IJoypleResultCallback<ReferralCode> callback) {

        // The crypto info arrives asynchronously, so the encryption and the request must happen
        // inside this callback and not after the call returns.
        JoypleGameInfoManager.GetInstance().requestCrytInfo(new IJoypleResultCallback<String>() {
            @Override
            public void onResult(JoypleResult<String> result) {
                // A failure to get crypto info ends the operation here with that failure's own
                // code and message, and no network request to the referral server is made.
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                    return;
                }
                try {
                    // The crypto-info string is the key material for AES encryption of the login
                    // user key. The ciphertext is sent as "uid", so the server never receives the
                    // raw key in the parameters.
                    String crypt = CryptoUtil.AesEncryptWithCryptoInfo(Profile.getLoginUserKey(), result.getContent());
                    // The system service base URL is read on every call, so a base URL changed at
                    // runtime is used by the next request.
                    String url = Joyple.Common.GetSystemServiceURL() + "/referral/get/code";

                    // GET request that carries the encrypted uid and the current platform language
                    // ("lan"), so the server can localize what it returns, such as the share URL.
                    AbstractRequest.Builder builder = new AbstractRequest.Builder(url)
                            .method(HttpMethod.GET)
                            .addHeaders(getHeadersWithGameCode())
                            .addParameters("uid", crypt)
                            .addParameters("lan", JoypleGameInfoManager.GetInstance().getJoypleLanguage());

                    JSONRequestRunner runner = new JSONRequestRunner(builder);
                    // The inner callback runs when the HTTP response has been handled. Its result
                    // variable shadows the outer crypto-info result, so only the server response
                    // is visible here.
                    runner.call(new JoypleNewServerResponseHandler(TAG + "referralItem", new IJoypleResultCallback<JSONObject>() {
                        @Override
                        public void onResult(JoypleResult<JSONObject> result) {
                            if (!result.isSuccess()) {
                                callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                                return;
                            }
                            JSONObject jsonObject = result.getContent();

                            // ReferralCode parses the raw JSON object. Its getURL value later
                            // becomes the text of the share UI.
                            ReferralCode referralCode = new ReferralCode(jsonObject);
                            // The cache is written only on this success path. A failed fetch
                            // leaves any older cached code and user key as they were.
                            mReferralCode = referralCode;
                            mReferralCodeUserKey = Profile.getLoginUserKey();

                            callback.onResult(JoypleResult.GetSuccessResult(referralCode));
                        }
                    }));
                } catch (Exception e) {
                    // This catch covers any exception thrown synchronously in the try block,
                    // whether from encryption or from building the request. Each one is reported
                    // as -500 "Crypt Fail!!", whatever its real cause.
                    e.printStackTrace();
                    callback.onResult(JoypleResult.GetFailResult(-500, "Crypt Fail!!"));
                }
            }
        });
    }

    /**
     * Checks the user's referral status, including whether the cell phone is verified.
     * inviteFriend and registerCode both call it first, so they also get its login check and its
     * failure codes.
     */
    public void requestUserInfo(final IJoypleResultCallback<ReferralUserInfo> callback) {

        // Only this request checks the login before asking for crypto info. Without a login it
        // fails with -540 at once, and no network request is made.
        if (!JoypleAuthService.GetInstance().isLoggedIn()) {
            callback.onResult(JoypleResult.GetFailResult(-540, "This service requires login!!"));
            return;
        }

        JoypleGameInfoManager.GetInstance().requestCrytInfo(new IJoypleResultCallback<String>() {
            @Override
            public void onResult(JoypleResult<String> result) {
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                    return;
                }

                try {
                    String crypt = CryptoUtil.AesEncryptWithCryptoInfo(Profile.getLoginUserKey(), result.getContent());
                    // Same encrypted uid and game-code header as requestCode, but no language
                    // parameter is sent.
                    String url = Joyple.Common.GetSystemServiceURL() + "/referral/validate/user";
                    AbstractRequest.Builder builder = new AbstractRequest.Builder(url)
                            .method(HttpMethod.GET)
                            .addHeaders(getHeadersWithGameCode())
                            .addParameters("uid", crypt);

                    // 생성한 Request 로 네트워킹 처리
                    JSONRequestRunner runner = new JSONRequestRunner(builder);
                    runner.call(new JoypleNewServerResponseHandler(TAG + "referralItem", new IJoypleResultCallback<JSONObject>() {
                        @Override
                        public void onResult(JoypleResult<JSONObject> result) {
                            if (!result.isSuccess()) {
                                callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                                return;
                            }
                            JSONObject jsonObject = result.getContent();

                            // ReferralUserInfo wraps the whole JSON body. inviteFriend and
                            // registerCode read isCellPhoneVerified from it to decide whether the
                            // certification page is needed.
                            ReferralUserInfo referralUserInfo = new ReferralUserInfo(jsonObject);
                            callback.onResult(JoypleResult.GetSuccessResult(referralUserInfo));
                        }

                    }));
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onResult(JoypleResult.GetFailResult(-500, "Crypt Fail!!"));
                }
            }
        });
    }

    /**
     * Lists the friends linked to the current user's referral code and returns them as FriendsInfo
     * objects in the order the server sent them.
     */
    public void requestFriends(final IJoypleResultCallback<List<FriendsInfo>> callback) {
        JoypleGameInfoManager.GetInstance().requestCrytInfo(new IJoypleResultCallback<String>() {
            @Override
            public void onResult(JoypleResult<String> result) {
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                    return;
                }

                try {
                    String crypt = CryptoUtil.AesEncryptWithCryptoInfo(Profile.getLoginUserKey(), result.getContent());
                    String url = Joyple.Common.GetSystemServiceURL() + "/referral/owner/friends";
                    AbstractRequest.Builder builder = new AbstractRequest.Builder(url)
                            .method(HttpMethod.GET)
                            .addHeaders(getHeadersWithGameCode())
                            .addParameters("uid", crypt);

                    // 생성한 Request 로 네트워킹 처리
                    JSONRequestRunner runner = new JSONRequestRunner(builder);
                    runner.call(new JoypleNewServerResponseHandler(TAG + "referralItem", new IJoypleResultCallback<JSONObject>() {
                        @Override
                        public void onResult(JoypleResult<JSONObject> result) {
                            if (!result.isSuccess()) {
                                callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                                return;
                            }
                            // A new list is built for each response. If there is no "friends" key,
                            // the caller still gets a success with an empty list, not a failure.
                            List<FriendsInfo> friendsList = new ArrayList<>();
                            JSONObject jsonObject = result.getContent();

                            if (jsonObject.has("friends")) {
                                JSONArray friends = jsonObject.optJSONArray("friends");

                                for (int i = 0; i < friends.length(); i++) {
                                    // org.json's optJSONObject returns null for an element that is
                                    // not a JSON object, and that null is passed straight to the
                                    // FriendsInfo constructor.
                                    JSONObject friendsItem = friends.optJSONObject(i);
                                    friendsList.add(new FriendsInfo(friendsItem));
                                }
                            }

                            callback.onResult(JoypleResult.GetSuccessResult(friendsList));
                        }
                    }));
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onResult(JoypleResult.GetFailResult(-500, "Crypt Fail!!"));
                }
            }
        });
    }

    /**
     * Pages through the user's credit history on the billing server. page and recordPerPage are
     * forwarded unchanged, with no range check. For example, page 2 with recordPerPage 20 sends
     * current_page 2 and record_per_page 20, and the server decides what those mean.
     */
    public void requestCreditHistory(final int page, final int recordPerPage, final IJoypleResultCallback<CreditHistory> callback) {
        JoypleGameInfoManager.GetInstance().requestCrytInfo(new IJoypleResultCallback<String>() {
            @Override
            public void onResult(JoypleResult<String> result) {
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                    return;
                }

                try {
                    String crypt = CryptoUtil.AesEncryptWithCryptoInfo(Profile.getLoginUserKey(), result.getContent());
                    // Credit history and credit balance come from the billing service base URL,
                    // not the system service URL that the referral endpoints use.
                    String url = Joyple.Common.GetBillingServiceURL() + "/point/credit/history";
                    AbstractRequest.Builder builder = new AbstractRequest.Builder(url)
                            .method(HttpMethod.GET)
                            .addHeaders(getHeadersWithGameCode())
                            .addParameters("uid", crypt)
                            .addParameters("current_page", page)
                            .addParameters("record_per_page", recordPerPage);

                    // 생성한 Request 로 네트워킹 처리
                    JSONRequestRunner runner = new JSONRequestRunner(builder);
                    runner.call(new JoypleNewServerResponseHandler(TAG + "referralItem", new IJoypleResultCallback<JSONObject>() {
                        @Override
                        public void onResult(JoypleResult<JSONObject> result) {
                            if (!result.isSuccess()) {
                                callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                                return;
                            }
                            JSONObject jsonObject = result.getContent();

                            // CreditHistory parses the whole response object. Any paging fields
                            // are whatever the server included.
                            CreditHistory response = new CreditHistory(jsonObject);
                            callback.onResult(JoypleResult.GetSuccessResult(response));
                        }
                    }));
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onResult(JoypleResult.GetFailResult(-500, "Crypt Fail!!"));
                }
            }
        });
    }

    /**
     * Reads the current user's credit balance from the billing server as a CreditInfo. It takes no
     * paging parameters, unlike requestCreditHistory.
     */
    public void requestCredit(final IJoypleResultCallback<CreditInfo> callback) {
        JoypleGameInfoManager.GetInstance().requestCrytInfo(new IJoypleResultCallback<String>() {
            @Override
            public void onResult(JoypleResult<String> result) {
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                    return;
                }

                try {
                    String crypt = CryptoUtil.AesEncryptWithCryptoInfo(Profile.getLoginUserKey(), result.getContent());
                    String url = Joyple.Common.GetBillingServiceURL() + "/point/get";
                    AbstractRequest.Builder builder = new AbstractRequest.Builder(url)
                            .method(HttpMethod.GET)
                            .addHeaders(getHeadersWithGameCode())
                            .addParameters("uid", crypt);

                    // 생성한 Request 로 네트워킹 처리
                    JSONRequestRunner runner = new JSONRequestRunner(builder);
                    runner.call(new JoypleNewServerResponseHandler(TAG + "referralItem", new IJoypleResultCallback<JSONObject>() {
                        @Override
                        public void onResult(JoypleResult<JSONObject> result) {
                            if (!result.isSuccess()) {
                                callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                                return;
                            }
                            JSONObject jsonObject = result.getContent();

                            CreditInfo response = new CreditInfo(jsonObject);
                            callback.onResult(JoypleResult.GetSuccessResult(response));
                        }
                    }));

                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onResult(JoypleResult.GetFailResult(-500, "Crypt Fail!!"));
                }
            }
        });
    }

    /**
     * Opens the identity-certification web page in a web-view activity and reports only whether it
     * succeeded. inviteFriend and registerCode call it for users flagged as KR whose cell phone is
     * not verified.
     */
    public void showKRUserCertificationUI(final Activity activity, final IJoypleResultCallback<Void> callback) {
        JoypleGameInfoManager.GetInstance().requestCrytInfo(new IJoypleResultCallback<String>() {
            @Override
            public void onResult(JoypleResult<String> result) {
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                    return;
                }
                try {
                    String crypt = CryptoUtil.AesEncryptWithCryptoInfo(Profile.getLoginUserKey(), result.getContent());
                    // This page is on the account server, not the common server that the other web
                    // pages use.
                    String url = JoypleServer.getInstance().getAccountServerUrl() + "/indentification/pcc/index";

                    // The game code is turned into a string by concatenating it with "", because
                    // the web view's parameter bundle holds only strings.
                    Map<String, String> parameters = new HashMap<>();
                    parameters.put("game_code", "" + JoypleGameInfoManager.GetInstance().getGameCode());
                    parameters.put("uid", crypt);

                    // The same request code, 15013, is used by every web-view page in this class.
                    // ActivityResultHelper is given a separate listener for each launch.
                    int requestCode = 15013;
                    // This is the only web page opened with POST, so getReferralWebViewIntent
                    // writes the http-method key only for this call.
                    ActivityResultHelper.startActivityForResult(activity, requestCode, getReferralWebViewIntent(activity, url, HttpMethod.POST, parameters), new ActivityResultHelper.ActivityResultListener() {
                        @Override
                        public void onActivityResult(int resultCode, Intent data) {
                            // Only RESULT_FIRST_USER counts as the page finishing with a result.
                            // RESULT_OK, RESULT_CANCELED and any other code are all reported as
                            // -501 "User canceled.".
                            if (resultCode != Activity.RESULT_FIRST_USER) {
                                callback.onResult(JoypleResult.GetFailResult(-501, "User canceled."));
                                return;
                            }
                            Bundle bundle = data.getExtras();

                            if (bundle != null) {
                                // The page reports its outcome in extras. A missing "success" flag
                                // reads as false under Bundle.getBoolean, so it takes the error
                                // branch.
                                if (bundle.getBoolean("success")) {
                                    callback.onResult(JoypleResult.GetSuccessResult());
                                } else {
                                    // Bundle.getInt returns 0 when "error_code" is absent. The
                                    // "error_type" string becomes the failure message, and it may
                                    // be null.
                                    int errorCode = bundle.getInt("error_code");
                                    String errorType = bundle.getString("error_type");
                                    callback.onResult(JoypleResult.GetFailResult(errorCode, errorType));
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onResult(JoypleResult.GetFailResult(-500, "Crypt Fail!!"));
                }
            }
        });
    }

    /**
     * Opens the terms-agreement page on the common server with GET. Its result is mapped exactly
     * as in showKRUserCertificationUI.
     */
    public void showPaycoAgreeUI(final Activity activity, final IJoypleResultCallback<Void> callback) {
        JoypleGameInfoManager.GetInstance().requestCrytInfo(new IJoypleResultCallback<String>() {
            @Override
            public void onResult(JoypleResult<String> result) {
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                    return;
                }
                try {
                    String crypt = CryptoUtil.AesEncryptWithCryptoInfo(Profile.getLoginUserKey(), result.getContent());
                    // The page path is the only thing that sets this flow apart from
                    // showPaycoAgreeCancelUI and showExchangePaycoPointUI. Parameters, request
                    // code and result mapping are the same in all three.
                    String url = JoypleServer.getInstance().getCommonServerUrl() + "/referral/payco/index";

                    Map<String, String> parameters = new HashMap<>();
                    parameters.put("game_code", "" + JoypleGameInfoManager.GetInstance().getGameCode());
                    parameters.put("uid", crypt);

                    int requestCode = 15013;
                    ActivityResultHelper.startActivityForResult(activity, requestCode, getReferralWebViewIntent(activity, url, HttpMethod.GET, parameters), new ActivityResultHelper.ActivityResultListener() {
                        @Override
                        public void onActivityResult(int resultCode, Intent data) {
                            if (resultCode != Activity.RESULT_FIRST_USER) {
                                callback.onResult(JoypleResult.GetFailResult(-501, "User canceled."));
                                return;
                            }
                            Bundle bundle = data.getExtras();

                            if (bundle != null) {
                                if (bundle.getBoolean("success")) {
                                    callback.onResult(JoypleResult.GetSuccessResult());
                                } else {
                                    int errorCode = bundle.getInt("error_code");
                                    String errorType = bundle.getString("error_type");
                                    callback.onResult(JoypleResult.GetFailResult(errorCode, errorType));
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onResult(JoypleResult.GetFailResult(-500, "Crypt Fail!!"));
                }
            }
        });
    }

    /**
     * Opens the terms page at "/referral/payco/terms" with GET, the same parameters and the same
     * result mapping as the other common-server pages.
     */
    public void showPaycoAgreeCancelUI(final Activity activity, final IJoypleResultCallback<Void> callback) {
        JoypleGameInfoManager.GetInstance().requestCrytInfo(new IJoypleResultCallback<String>() {
            @Override
            public void onResult(JoypleResult<String> result) {
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                    return;
                }
                try {
                    String crypt = CryptoUtil.AesEncryptWithCryptoInfo(Profile.getLoginUserKey(), result.getContent());
                    String url = JoypleServer.getInstance().getCommonServerUrl() + "/referral/payco/terms";

                    Map<String, String> parameters = new HashMap<>();
                    parameters.put("game_code", "" + JoypleGameInfoManager.GetInstance().getGameCode());
                    parameters.put("uid", crypt);

                    int requestCode = 15013;
                    ActivityResultHelper.startActivityForResult(activity, requestCode, getReferralWebViewIntent(activity, url, HttpMethod.GET, parameters), new ActivityResultHelper.ActivityResultListener() {
                        @Override
                        public void onActivityResult(int resultCode, Intent data) {
                            if (resultCode != Activity.RESULT_FIRST_USER) {
                                callback.onResult(JoypleResult.GetFailResult(-501, "User canceled."));
                                return;
                            }
                            Bundle bundle = data.getExtras();

                            if (bundle != null) {
                                if (bundle.getBoolean("success")) {
                                    callback.onResult(JoypleResult.GetSuccessResult());
                                } else {
                                    int errorCode = bundle.getInt("error_code");
                                    String errorType = bundle.getString("error_type");
                                    callback.onResult(JoypleResult.GetFailResult(errorCode, errorType));
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onResult(JoypleResult.GetFailResult(-500, "Crypt Fail!!"));
                }
            }
        });
    }

    /**
     * Reads the linked member list from the common server and flattens it into PaycoUserInfo
     * objects, in the order the server sent them.
     */
    public void requestPaycoUserInfo(final IJoypleResultCallback<List<PaycoUserInfo>> callback) {
        JoypleGameInfoManager.GetInstance().requestCrytInfo(new IJoypleResultCallback<String>() {
            @Override
            public void onResult(JoypleResult<String> result) {
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                    return;
                }

                try {
                    String crypt = CryptoUtil.AesEncryptWithCryptoInfo(Profile.getLoginUserKey(), result.getContent());
                    String url = JoypleServer.getInstance().getCommonServerUrl() + "/referral/user-info/payco";
                    AbstractRequest.Builder builder = new AbstractRequest.Builder(url)
                            .method(HttpMethod.GET)
                            .addHeaders(getHeadersWithGameCode())
                            .addParameters("uid", crypt);
                    JSONRequestRunner runner = new JSONRequestRunner(builder);
                    // The handler tag suffix is "reqeustPaycoUserInfo", spelled as it stands, not
                    // the "referralItem" suffix that the referral calls share.
                    runner.call(new JoypleNewServerResponseHandler(TAG + "reqeustPaycoUserInfo", new IJoypleResultCallback<JSONObject>() {
                        @Override
                        public void onResult(JoypleResult<JSONObject> result) {
                            if (!result.isSuccess()) {
                                callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                                return;
                            }

                            List<PaycoUserInfo> paycoUsers = new ArrayList<>();
                            JSONObject jsonIn = result.getContent();

                            // The list sits two levels deep, under paycoUserInfo and then
                            // paycoMemberList. A null body or either missing level gives a success
                            // with an empty list.
                            if (jsonIn != null && jsonIn.optJSONObject("paycoUserInfo") != null) {
                                JSONArray paycoMemberListJsonArray = jsonIn.optJSONObject("paycoUserInfo").optJSONArray("paycoMemberList");
                                if (paycoMemberListJsonArray != null) {
                                    for (int i = 0; i < paycoMemberListJsonArray.length(); i++) {
                                        // Any element that is not a JSON object becomes null
                                        // through optJSONObject and is passed to PaycoUserInfo as
                                        // is.
                                        JSONObject paycoMemberListItem = paycoMemberListJsonArray.optJSONObject(i);
                                        paycoUsers.add(new PaycoUserInfo(paycoMemberListItem));
                                    }
                                }
                            }

                            callback.onResult(JoypleResult.GetSuccessResult(paycoUsers));

                        }
                    }));
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onResult(JoypleResult.GetFailResult(-500, "Crypt Fail!!"));
                }
            }
        });
    }

    /**
     * Asks the common server to exchange credit for points for the given member key. credit is
     * sent unchanged, with no check for zero or negative values, and the server's reply is parsed
     * into a PaycoPointInfo.
     */
    public void requestExchangePaycoPoint(final String payco_memberKey, final int credit, final IJoypleResultCallback<PaycoPointInfo> callback) {
        JoypleGameInfoManager.GetInstance().requestCrytInfo(new IJoypleResultCallback<String>() {
            @Override
            public void onResult(JoypleResult<String> result) {
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                    return;
                }

                try {
                    String crypt = CryptoUtil.AesEncryptWithCryptoInfo(Profile.getLoginUserKey(), result.getContent());
                    String url = JoypleServer.getInstance().getCommonServerUrl() + "/referral/exchage-credit/payco";
                    // POST, because this call changes the balance on the server. The encrypted
                    // uid, the member key and the credit amount go as parameters.
                    AbstractRequest.Builder builder = new AbstractRequest.Builder(url)
                            .method(HttpMethod.POST)
                            .addHeaders(getHeadersWithGameCode())
                            .addParameters("uid", crypt)
                            .addParameters("payco_memberKey", payco_memberKey)
                            .addParameters("credit", credit);
                    JSONRequestRunner runner = new JSONRequestRunner(builder);
                    runner.call(new JoypleNewServerResponseHandler(TAG + "reqeustExchangePaycoPoint", new IJoypleResultCallback<JSONObject>() {
                        @Override
                        public void onResult(JoypleResult<JSONObject> result) {
                            if (!result.isSuccess()) {
                                callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                                return;
                            }
                            // The whole response body is handed to PaycoPointInfo without checking
                            // any field here.
                            PaycoPointInfo paycoPointInfo = new PaycoPointInfo(result.getContent());

                            callback.onResult(JoypleResult.GetSuccessResult(paycoPointInfo));
                        }
                    }));
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onResult(JoypleResult.GetFailResult(-500, "Crypt Fail!!"));
                }
            }
        });
    }

    /**
     * Invite flow: requestUserInfo, which fails with -540 if logged out. If isKRUser is true and
     * the cell phone is unverified, the certification page is shown first. The share UI comes
     * last. Any failed step, including cancelling certification (-501), ends the chain and passes
     * its result to callback.
     */
    public void inviteFriend(final Activity activity, final boolean isKRUser, final IJoypleResultCallback<Void> callback) {
        requestUserInfo(new IJoypleResultCallback<ReferralUserInfo>() {
            @Override
            public void onResult(JoypleResult<ReferralUserInfo> result) {
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                    return;
                }

                ReferralUserInfo referralUser = result.getContent();

                // Certification is needed only when both conditions hold. When isKRUser is false,
                // the phone check is skipped entirely.
                if (isKRUser && !referralUser.isCellPhoneVerified()) {
                    showKRUserCertificationUI(activity, new IJoypleResultCallback<Void>() {
                        @Override
                        public void onResult(JoypleResult<Void> result) {
                            if (!result.isSuccess()) {
                                callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                                return;
                            }

                            // The share step runs only after certification reports success. The
                            // certification result itself is not forwarded.
                            requestInviteShare(activity, callback);
                        }
                    });
                } else {
                    requestInviteShare(activity, callback);
                }
            }
        });
    }

    /**
     * Registration flow with the same gate as inviteFriend: check the user info, then certify if
     * the user is KR and unverified, and only then send referralCode to the server through
     * requestRegisterCode.
     */
    public void registerCode(final Activity activity, final boolean isKRUser, final String referralCode, final IJoypleResultCallback<RegisterCodeInfo> callback) {
        requestUserInfo(new IJoypleResultCallback<ReferralUserInfo>() {
            @Override
            public void onResult(JoypleResult<ReferralUserInfo> result) {
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                    return;
                }

                ReferralUserInfo referralUser = result.getContent();

                if (isKRUser && !referralUser.isCellPhoneVerified()) {
                    showKRUserCertificationUI(activity, new IJoypleResultCallback<Void>() {
                        @Override
                        public void onResult(JoypleResult<Void> result) {
                            if (!result.isSuccess()) {
                                callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                                return;
                            }

                            // Each step of the chain (user info, certification and registration)
                            // asks requestCrytInfo again, rather than reusing a value from an
                            // earlier step.
                            requestRegisterCode(referralCode, callback);
                        }
                    });
                } else {
                    requestRegisterCode(referralCode, callback);
                }
            }
        });
    }

    /**
     * Opens the trade page at "/referral/payco/trade" with GET. Its result mapping is the same as
     * that of the agreement pages, so the caller learns success or failure but no exchanged
     * amount.
     */
    public void showExchangePaycoPointUI(final Activity activity, final IJoypleResultCallback<Void> callback) {
        JoypleGameInfoManager.GetInstance().requestCrytInfo(new IJoypleResultCallback<String>() {
            @Override
            public void onResult(JoypleResult<String> result) {
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                    return;
                }
                try {
                    String crypt = CryptoUtil.AesEncryptWithCryptoInfo(Profile.getLoginUserKey(), result.getContent());
                    String url = JoypleServer.getInstance().getCommonServerUrl() + "/referral/payco/trade";

                    Map<String, String> parameters = new HashMap<>();
                    parameters.put("game_code", "" + JoypleGameInfoManager.GetInstance().getGameCode());
                    parameters.put("uid", crypt);

                    int requestCode = 15013;
                    ActivityResultHelper.startActivityForResult(activity, requestCode, getReferralWebViewIntent(activity, url, HttpMethod.GET, parameters), new ActivityResultHelper.ActivityResultListener() {
                        @Override
                        public void onActivityResult(int resultCode, Intent data) {
                            if (resultCode != Activity.RESULT_FIRST_USER) {
                                callback.onResult(JoypleResult.GetFailResult(-501, "User canceled."));
                                return;
                            }
                            Bundle bundle = data.getExtras();

                            if (bundle != null) {
                                if (bundle.getBoolean("success")) {
                                    callback.onResult(JoypleResult.GetSuccessResult());
                                } else {
                                    int errorCode = bundle.getInt("error_code");
                                    String errorType = bundle.getString("error_type");
                                    callback.onResult(JoypleResult.GetFailResult(errorCode, errorType));
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onResult(JoypleResult.GetFailResult(-500, "Crypt Fail!!"));
                }
            }
        });
    }

    /**
     * Sends the entered referral code with the platform country code to the system server by POST.
     * The caller sees success only when the server accepts the call and does not flag the code as
     * used.
     */
    private void requestRegisterCode(String referralCode, final IJoypleResultCallback<RegisterCodeInfo> callback) {
        JoypleGameInfoManager.GetInstance().requestCrytInfo(new IJoypleResultCallback<String>() {
            @Override
            public void onResult(JoypleResult<String> result) {
                if (!result.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                    return;
                }

                try {
                    String crypt = CryptoUtil.AesEncryptWithCryptoInfo(Profile.getLoginUserKey(), result.getContent());
                    String url = Joyple.Common.GetSystemServiceURL() + "/referral/validate/code";
                    AbstractRequest.Builder builder = new AbstractRequest.Builder(url)
                            .method(HttpMethod.POST)
                            .addHeaders(getHeadersWithGameCode())
                            .addParameters("uid", crypt)
                            .addParameters("referral_code", referralCode)
                            .addParameters("country_code", JoypleGameInfoManager.GetInstance().getCountryCode());

                    // 생성한 Request 로 네트워킹 처리
                    JSONRequestRunner runner = new JSONRequestRunner(builder);
                    runner.call(new JoypleNewServerResponseHandler(TAG + "referralItem", new IJoypleResultCallback<JSONObject>() {
                        @Override
                        public void onResult(JoypleResult<JSONObject> result) {
                            if (!result.isSuccess()) {
                                callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                                return;
                            }

                            // The response object is built before the used-code check, but it is
                            // dropped on the failure path and the caller never sees it.
                            JSONObject jsonObject = result.getContent();
                            RegisterCodeInfo response = new RegisterCodeInfo(jsonObject);
                            // A reply that the server accepted can still fail here. If "is_used"
                            // is true, the result is -541 "used Code". A missing or non-boolean
                            // "is_used" reads as false under optBoolean, so the result is a
                            // success.
                            if (jsonObject.optBoolean("is_used")) {
                                callback.onResult(JoypleResult.GetFailResult(-541, "used Code"));
                                return;
                            }
                            callback.onResult(JoypleResult.GetSuccessResult(response));
                        }
                    }));
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onResult(JoypleResult.GetFailResult(-500, "Crypt Fail!!"));
                }
            }
        });
    }

    /**
     * Shows the share UI with the referral code's URL as the message. It passes the share UI's own
     * result straight on to callback.
     */
    private void requestInviteShare(Activity activity, IJoypleResultCallback<Void> callback) {
        // The cached code from an earlier successful requestCode is reused for every later share
        // of the same user. The server is asked for a code while none is cached for this user.
        if (mReferralCode != null && Objects.equals(mReferralCodeUserKey, Profile.getLoginUserKey())) {
            String message = mReferralCode.getURL();
            JoypleCommonService.GetInstance().showShareUI(activity, message, new IJoypleResultCallback<Void>() {
                @Override
                public void onResult(JoypleResult<Void> result) {
                    callback.onResult(result);
                }
            });
        } else {
            // On a cache miss, requestCode fetches the code and also fills the cache. A later
            // share by the same login user then skips the network request.
            requestCode(new IJoypleResultCallback<ReferralCode>() {
                @Override
                public void onResult(JoypleResult<ReferralCode> result) {
                    if (!result.isSuccess()) {
                        callback.onResult(JoypleResult.GetFailResult(result.getErrorCode(), result.getErrorMessage()));
                        return;
                    }
                    // The URL comes from the fresh result, not from mReferralCode, though both
                    // hold the same object after a success.
                    String message = result.getContent().getURL();
                    JoypleCommonService.GetInstance().showShareUI(activity, message, new IJoypleResultCallback<Void>() {
                        @Override
                        public void onResult(JoypleResult<Void> result) {
                            callback.onResult(result);

                        }
                    });
                }
            });
        }
    }

    /**
     * Builds the explicit intent for the internal web-view activity. It turns the URL, the HTTP
     * method, the auth headers and the string parameters into extras.
     */
    private Intent getReferralWebViewIntent(final Activity activity, String url, HttpMethod method, Map<String, String> parameters) throws ClassNotFoundException {
        Bundle bundle = new Bundle();
        // The loading bar, back button and exit button are all turned off, and the title is empty,
        // so the page can end only by producing an activity result.
        bundle.putBoolean("joyple_webview_enable_loading_bar", false);
        bundle.putBoolean("joyple_webview_enable_back_buttion", false);
        bundle.putBoolean("joyple_webview_enable_exit_buttion", false);
        bundle.putString("joyple_webview_url", url);
        bundle.putString("joyple_webview_title", "");

        // The method key is written only for POST. For GET the key is left out entirely, and the
        // web view uses whatever it does when the key is absent.
        if (method == HttpMethod.POST) {
            bundle.putString("joyple_webview_http_method", HttpMethod.POST.name());
        }

        // The headers are built again here with getHeadersWithGameCode, so the web page is sent
        // the same Authorization value as the JSON requests.
        Bundle headersBundle = new Bundle();
        Map<String, String> headers = getHeadersWithGameCode();
        for (String key : headers.keySet()) {
            headersBundle.putString(key, headers.get(key));
        }
        bundle.putBundle("joyple_webview_headers", headersBundle);

        // Every parameter is copied as a string into a nested bundle. In this class that means
        // "game_code" and the encrypted "uid".
        Bundle bundleParam = new Bundle();
        for (String key : parameters.keySet()) {
            bundleParam.putString(key, parameters.get(key));
        }
        bundle.putBundle("joyple_webview_parameter", bundleParam);

        // The activity class is looked up by name at runtime. If it is absent,
        // ClassNotFoundException goes to the caller's catch block and is reported as -500 "Crypt
        // Fail!!".
        Intent intent = new Intent(activity, Class.forName("com.galvano.platform.common.webview.JoypleWebViewActivity"));
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Returns a new single-entry map on each call, holding only the Authorization header. Callers
     * may add to the map without touching any shared state.
     */
    private Map<String, String> getHeadersWithGameCode() {
        // The header value is built from a fixed five-slot array: the client secret, the game code
        // as a string, and three empty strings. The order of the slots is set by
        // Request.createAuthorizationHeaderValues.
        String auth = Request.createAuthorizationHeaderValues(new String[]{
                JoypleGameInfoManager.GetInstance().getClientSecret(),
                "" + JoypleGameInfoManager.GetInstance().getGameCode(),
                "",
                "",
                ""});

        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Authorization", auth);
        return headerMap;
    }
}
