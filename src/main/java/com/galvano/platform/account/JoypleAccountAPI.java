/*
 * Builds account requests and sends them: getAbstractRequest wraps a caller's ObjectCallback in a
 * JoypleAppResponse that turns the answer into a typed object, requestAPI sends a Request and
 * feeds the server's result back into that Request's JoypleAppResponse, and resultTo adapts a
 * JoypleAppResponse to a plain success-or-failure callback. The Authorization header is built from
 * TokenManager when each request is sent, so tokens stored by a login are used by every later
 * request.
 */
package com.galvano.platform.account;

import com.galvano.platform.account.core.JoypleSession;
import com.galvano.platform.account.core.ObjectCallback;
import com.galvano.platform.account.core.TokenManager;
import com.galvano.platform.account.model.JoypleProfile;
import com.galvano.platform.account.model.common.JoypleAPIError;
import com.galvano.platform.account.model.local.JoypleData;
import com.galvano.platform.account.net.JoypleAppResponse;
import com.galvano.platform.account.net.Request;
import com.galvano.platform.account.net.Response;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.internal.net.JoypleServerResponseHandler;
import com.galvano.platform.common.internal.net.http.AbstractRequest;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.JSONRequestRunner;
import com.galvano.platform.common.server.JoypleServer;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.JoypleUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account server's paths, and the sending of account requests: to the account server URL with
 * the Authorization (client secret; access token; refresh token; "") and Device-Info headers,
 * answered on the main thread.
 */
public class JoypleAccountAPI {
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleAccountAPI.class);

    public static final String JOIN_URI = "/v2/account/join";
    public static final String LOGIN_URI = "/v2/account/login";
    public static final String LOGOUT_URI = "/v2/account/logout";
    public static final String WITHDRAW_URI = "/v2/account/withdraw";
    public static final String CHECK_PASSWORD_URI = "/v2/account/password/check";
    public static final String EDIT_PASSWORD_URI = "/v2/account/password/edit";
    public static final String FIND_PASSWORD_URI = "/v2/account/password/find";
    public static final String ENROLL_URI = "/v2/account/enroll";
    public static final String PROFILE_URI = "/v2/account/profile";
    public static final String FRIENDS_URI = "/v2/account/friends";
    public static final String ADD_FRIENDS_URI = "/v2/account/friends/add";
    public static final String UPDATE_FRIENDS_STATUS_URI = "/v2/account/friends/status";
    public static final String SEARCH_FRIENDS_URI = "/v2/account/users/search";
    public static final String INVITED_USER_COUNT = "/v2/account/invited/count";
    public static final String CUSTOMER_SERVICE_URI = "/v2/account/customer/url";

    /**
     * A request whose result is read into a new type(JSONObject); a profile is also kept in
     * JoypleData before the callback hears it.
     */
    public static <T> Request getAbstractRequest(Request.Method method, JoypleSession session, String uri,
                                                 final ObjectCallback<T> callback, final Class<T> type) {
        return new Request(method, uri, new JoypleAppResponse() {
            @Override
            public void onComplete(JSONObject response, Response r) throws JSONException {
                T object;
                try {
                    // T must have a public constructor taking a JSONObject, since getConstructor
                    // finds only public ones; otherwise the NoSuchMethodException is turned into a
                    // JSONException below.
                    object = type.getConstructor(JSONObject.class).newInstance(response);
                } catch (ReflectiveOperationException e) {
                    // A constructor that throws arrives as InvocationTargetException, so its
                    // cause's message is used; other reflective failures, which have no cause,
                    // give the exception's own text.
                    throw new JSONException(String.valueOf(e.getCause() != null ? e.getCause().getMessage() : e));
                }
                // The profile is stored before the callback runs, so the callback can already read
                // it from JoypleData.
                if (object instanceof JoypleProfile) {
                    JoypleData.getInstance().setProfile((JoypleProfile) object);
                }
                callback.onComplete(object, r);
            }

            @Override
            public void onError(Response response) {
                callback.onError(response);
            }
        });
    }

    public static void requestAPI(final Request request) {
        // Read at send time, not at build time, so the header carries the current client secret
        // and tokens; the fourth value is always empty.
        String authorization = Request.createAuthorizationHeaderValues(
                JoypleGameInfoManager.GetInstance().getClientSecret(),
                TokenManager.getInstance().getAccessToken(),
                TokenManager.getInstance().getRefreshToken(), "");

        // Only GET maps to GET; any other Request.Method is sent as POST. The URL is the account
        // server URL joined directly to the request's path, such as the server URL followed by
        // "/v2/account/login".
        AbstractRequest.Builder builder = new AbstractRequest.Builder(JoypleServer.getInstance().getAccountServerUrl() + request.getUri())
                .method(request.getMethod() == Request.Method.GET ? HttpMethod.GET : HttpMethod.POST)
                .addHeader("Authorization", authorization)
                .addHeader("Device-Info", DeviceUtilsManager.GetInstance().getEntireDeviceInfo())
                .addParameters(request.getParameters());

        new JSONRequestRunner(builder).call(new JoypleServerResponseHandler(TAG + request.getUri(), new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> result) {
                JoypleAppResponse response = request.getResponse();
                // A failed result becomes an error response carrying the server's code and
                // message, and onComplete is not reached.
                if (!result.isSuccess()) {
                    response.onError(new Response(new JoypleAPIError(result.getErrorCode(), result.getErrorMessage())));
                    return;
                }
                // A success with no content still reaches onComplete, with an empty JSONObject, so
                // handlers never get null.
                JSONObject content = result.getContent() == null ? new JSONObject() : result.getContent();
                try {
                    response.onComplete(content, new Response(null));
                } catch (JSONException e) {
                    // A JSONException thrown while handling the answer, such as for a missing
                    // field, turns into onError with code 0 and the exception's message.
                    response.onError(new Response(new JoypleAPIError(0, e.getMessage())));
                }
            }
        }));
    }

    /**
     * Answers the callback with success, or with the server's error code and type.
     */
    public static JoypleAppResponse resultTo(final IJoypleResultCallback<Void> callback) {
        // The response body is ignored on success; on failure the callback gets the error's code
        // together with its error type.
        return new JoypleAppResponse() {
            @Override
            public void onComplete(JSONObject response, Response r) {
                callback.onResult(JoypleResult.GetSuccessResult());
            }

            @Override
            public void onError(Response response) {
                callback.onResult(JoypleResult.<Void>GetFailResult(response.getAPIError().getErrorCode(), response.getAPIError().getErrorType()));
            }
        };
    }
}
