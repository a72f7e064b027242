/*
 * Fetches item recommendations and purchasing-power data from the billing server and caches them
 * in a process-wide singleton. RequestInfo validates its parameters and then calls
 * requestRecommendItem. That method issues a GET request and refills the three per-type lists and
 * the purchase-power object from the JSON response. GetItems and GetUserPurchasePower return those
 * live objects. ViewLog posts view logs for the chosen items, and clear resets all cached state,
 * for example on logout.
 */
package com.galvano.platform.recommend;

import androidx.annotation.NonNull;

import com.galvano.platform.account.api.Profile;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.internal.net.JoypleServerResponseHandler;
import com.galvano.platform.common.internal.net.http.AbstractRequest;
import com.galvano.platform.common.internal.net.http.HttpContentType;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.JSONRequestRunner;
import com.galvano.platform.common.server.JoypleServer;
import com.galvano.platform.common.utils.DeviceUtilsManager;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.recommend.model.JoypleRecommendItem;
import com.galvano.platform.recommend.model.JoypleRecommendRequestParam;
import com.galvano.platform.recommend.model.JoypleRecommendUserPurchasePower;
import com.galvano.platform.user.JoypleGameCharacter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JoypleRecommendService {
    private static final String TAG             = JoypleUtil.GetClassTagName(JoypleRecommendService.class);
    /**
     * The holder class builds INSTANCE on the first GetInstance call. Class-loading rules make
     * that creation happen once, with no explicit locking.
     */
    private static final class JoypleRecommendImplHolder {
        static final JoypleRecommendService INSTANCE = new JoypleRecommendService();
    }

    public static JoypleRecommendService GetInstance() {
        return JoypleRecommendImplHolder.INSTANCE;
    }

    /**
     * These lists are shared state. Callers of GetItems hold references to them, so each later
     * request clears and refills those same lists. The initial capacities are only sizing hints.
     */
    private final List<JoypleRecommendItem> mAlgorithm = new ArrayList<>(2),
            mSimilarItem = new ArrayList<>(4),
            mStatistic = new ArrayList<>(10);
    private final JoypleRecommendUserPurchasePower mUserPurchasePower = new JoypleRecommendUserPurchasePower();

    public JoypleRecommendService() {
    }

    /**
     * If checkValue fails, its result goes straight to the callback and no network request is
     * made.
     */
    public void RequestInfo(@NonNull JoypleRecommendRequestParam requestParam, IJoypleResultCallback<Void> callback) {
        JoypleResult<Void> checkValueResult = requestParam.checkValue();
        if (!checkValueResult.isSuccess()) {
            callback.onResult(checkValueResult);
            return;
        }
        requestRecommendItem(requestParam.getScope(), requestParam.getSimilarItemId(), callback);
    }

    /**
     * The returned list is the live cached list, not a copy. A null type matches no branch and
     * gets a new empty list.
     */
    public List<JoypleRecommendItem> GetItems(ItemType type) {
        if (type == ItemType.ALGORITHM) {
            return mAlgorithm;
        } else if (type == ItemType.STATISTIC) {
            return mStatistic;
        } else if (type == ItemType.ITEM) {
            return mSimilarItem;
        } else return new ArrayList<>();
    }

    public JoypleRecommendUserPurchasePower GetUserPurchasePower() {
        return mUserPurchasePower;
    }

    /**
     * Each item adds its own log JSON to a "logs" array that is posted as the request body. The
     * callback receives only the status and the error code and message, with no content.
     */
    public void ViewLog(@NonNull List<JoypleRecommendItem> items, IJoypleResultCallback<Void> callback) {
        try {
            String url = LogType.VIEW.getUrl();
            JSONObject jsonParams = new JSONObject();
            JSONArray logs = new JSONArray();
            for (JoypleRecommendItem item : items)
                logs.put(item.getLogJson());

            jsonParams.put("logs", logs);
            AbstractRequest.Builder builder = new AbstractRequest.Builder(url)
                    .method(HttpMethod.POST)
                    .contentType(HttpContentType.JSON)
                    .params(jsonParams);
            JSONRequestRunner requestRunner = new JSONRequestRunner(builder);
            requestRunner.call(new JoypleServerResponseHandler(TAG + "ViewLog", new IJoypleResultCallback<JSONObject>() {
                @Override
                public void onResult(JoypleResult<JSONObject> result) {
                    callback.onResult(new JoypleResult.Builder<Void>().status(result.getStatus()).error(result.getErrorCode(), result.getErrorMessage()).build());
                }
            }));
        } catch (JSONException e) {
            // A failure while building the JSON reports -500 through the callback instead of
            // throwing.
            callback.onResult(JoypleResult.GetFailResult(-500, "json parser error!!"));
        }
    }

    public void clear() {
        mAlgorithm.clear();
        mSimilarItem.clear();
        mStatistic.clear();
        // Purchase-power info is reset by passing null, which matches the state before any
        // request.
        mUserPurchasePower.setInfo(null);
    }

    private void requestRecommendItem(String scope, String similarItemId, IJoypleResultCallback<Void> callback) {
        // The endpoint is the billing server URL followed by /recommend/{gameCode}/v2/item.
        String serverUrl = JoypleServer.getInstance().getBillServerUrl() + "/recommend/" + JoypleGameInfoManager.GetInstance().getGameCode() + "/v2/item";
        JoypleGameCharacter characterInfo = JoypleGameInfoManager.GetInstance().getCurGameCharacterInfo();
        AbstractRequest.Builder builder = new AbstractRequest.Builder(serverUrl)
                .method(HttpMethod.GET)
                .addParameters("client_secret", JoypleGameInfoManager.GetInstance().getClientSecret())
                .addParameters("market_code", JoypleGameInfoManager.GetInstance().getMarket().getMarketCode(false))
                .addParameters("mcc", DeviceUtilsManager.GetInstance().getMcc())
                .addParameters("userkey", Profile.getLoginUserKey())
                .addParameters("scope", scope)
                .addParameters("similar_item", similarItemId)
                .addParameters("game_user_id", characterInfo.getCharacterId())
                .addParameters("user_game_level", characterInfo.getLevel());
        JSONRequestRunner recommendItemRequest = new JSONRequestRunner(builder);
        recommendItemRequest.call(new JoypleServerResponseHandler(TAG + "recommendItem", new IJoypleResultCallback<JSONObject>() {
            @Override
            public void onResult(JoypleResult<JSONObject> jsonResult) {
                // A failed request returns before any cached state changes, so the lists and
                // purchase power from the previous success remain.
                if (!jsonResult.isSuccess()) {
                    callback.onResult(JoypleResult.GetFailResult(jsonResult.getErrorCode(), jsonResult.getErrorMessage()));
                    return;
                }

                JSONObject jsonBody = jsonResult.getContent();
                // Purchase power is replaced only when the key is present; otherwise the earlier
                // value is kept.
                if (jsonBody.has("purchasing_power")) {
                    JSONObject purchaseInfo = jsonBody.optJSONObject("purchasing_power");
                    mUserPurchasePower.setInfo(purchaseInfo);
                }

                // The "user" scope asks only for purchase power. It returns before the item lists
                // are touched, so existing items remain.
                if (scope.equals("user")) {
                    callback.onResult(JoypleResult.GetSuccessResult());
                    return;
                }

                JSONArray items = jsonBody.optJSONArray("items");
                // All three lists are cleared before refilling. Types missing from this response,
                // or a response without items, leave them empty instead of keeping stale items.
                mAlgorithm.clear();
                mSimilarItem.clear();
                mStatistic.clear();
                // A null "items" array skips the loop, which leaves all three lists empty after
                // the clear above.
                for (int i = 0; items != null && i < items.length(); i++) {
                    JSONObject item = items.optJSONObject(i);
                    String typeName = item.optString("type");
                    // An entry without a "type" is skipped. An unrecognised type name still goes
                    // to the similar-item list through valueOfServerName.
                    if (!typeName.isEmpty()) {
                        ItemType type = ItemType.valueOfServerName(typeName);
                        String trackingId = item.optString("tracking_id");
                        int methodType = item.optInt("method_type");
                        JSONArray packageKinds = item.optJSONArray("package_kinds");
                        setItemInfo(packageKinds, trackingId, type, methodType);
                    }
                }
                callback.onResult(JoypleResult.GetSuccessResult());
            }
        }));
    }

    /**
     * Each element of package_kinds becomes one item that shares the entry's tracking id, type and
     * method type. For example, a STATISTIC entry with three package kinds adds three items to
     * mStatistic.
     */
    private void setItemInfo(JSONArray array, String trackingId, ItemType type, int methodType) {
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (type == ItemType.ALGORITHM) {
                mAlgorithm.add(new JoypleRecommendItem(trackingId, type, methodType, object));
            } else if (type == ItemType.STATISTIC) {
                mStatistic.add(new JoypleRecommendItem(trackingId, type, methodType, object));
            } else if (type == ItemType.ITEM) {
                mSimilarItem.add(new JoypleRecommendItem(trackingId, type, methodType, object));
            }
        }
    }
}
