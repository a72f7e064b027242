/*
 * Drives BillingPlugin as Unity would. BillingClient's static OWNED and CONSUMED lists and its
 * sFlowOnScreen field hold what the store owns, has consumed and is showing, and the BillingRoutes
 * payments map records what the server stored. Each test resets the billing service and those
 * statics, logs in for a user key, then calls the plugin with a callback id and polls the captured
 * Unity messages for that id. pay plays the user on the purchase sheet, so tests can check saved
 * receipts, consumed or acknowledged items, and restores of purchases the game never heard about.
 */
package com.galvano.platform.unity.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.galvano.platform.Answers;
import com.galvano.platform.JoypleActivityHelper;
import com.galvano.platform.account.api.ui.Application;
import com.galvano.platform.account.core.TokenManager;
import com.galvano.platform.billing.JoypleBillingService;
import com.galvano.platform.common.core.ActivityResultHelper;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import server.BillingRoutes;

@RunWith(RobolectricTestRunner.class)
public class BillingPluginTest {
    private Answers.Printed printed;
    private String userKey;

    @Before
    public void setUp() {
        printed = new Answers.Printed();
        Activity activity = Answers.startService();
        UnityPlayer.currentActivity = activity;
        // Stopping the service makes each test start uninitialised, which the first BuyItem of the
        // init test relies on to get code 15.
        JoypleBillingService.GetInstance().stopService();
        // These statics live beyond one test, so they are cleared here or purchases and an open
        // flow would carry into the next test.
        BillingClient.OWNED.clear();
        BillingClient.CONSUMED.clear();
        BillingClient.sFlowOnScreen = null;
        userKey = Answers.login(activity);
    }

    @After
    public void tearDown() {
        printed.close();
    }

    /** Unity's answer to the call, waited for with the main looper's clock running (the user takes a moment). */
    private JSONObject unity(String callbackId) throws InterruptedException {
        // Polls for up to 20 seconds of wall-clock time. Each round scans every captured message
        // for the id and fails once the deadline passes. It then advances the main looper's clock
        // by 50 ms so posted and delayed work runs, and sleeps 10 ms so other threads can
        // progress.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // The first match is returned, so callback ids must be unique within a test.
            for (JSONObject m : printed.sent) if (m.optString("callback_id").equals(callbackId)) return m;
            assertTrue("no answer to " + callbackId, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    private static int error(JSONObject m) {
        // Reads result.error.error_code, where optInt gives 0 if the code key is absent; the
        // message must hold result and error objects or the chained call throws
        // NullPointerException.
        return m.optJSONObject("result").optJSONObject("error").optInt("error_code");
    }

    private static JSONObject data(JSONObject m) {
        return m.optJSONObject("result").optJSONObject("data");
    }

    private void init() throws InterruptedException {
        // The id includes the current message count so repeated inits in one test get distinct
        // ids; the first call, with nothing captured yet, uses init0.
        String id = "init" + printed.sent.size();
        BillingPlugin.Init(id);
        assertEquals(1, unity(id).optInt("status"));
    }

    private static Purchase purchase(String productId, String orderId, String userKey, String paymentKey) throws JSONException {
        // Builds a Purchase in Play's JSON form: the token is derived from the order id, the state
        // is PURCHASED and it is not yet acknowledged. The account and profile ids carry the user
        // key and payment key, and the signature is empty.
        return new Purchase(new JSONObject().put("productId", productId).put("orderId", orderId).put("purchaseToken", "token-" + orderId)
                .put("purchaseState", Purchase.PurchaseState.PURCHASED).put("obfuscatedAccountId", userKey)
                .put("obfuscatedProfileId", paymentKey).put("acknowledged", false).toString(), "");
    }

    /** Test code plays the user paying on the purchase sheet: Play now owns the purchase and tells the listener. */
    private static Purchase pay(String orderId, String userKey) throws JSONException {
        // Waits until the plugin has launched a billing flow, then clears it so a later pay waits
        // for a fresh flow.
        Answers.idleUntil(() -> BillingClient.sFlowOnScreen != null);
        BillingFlowParams flow = BillingClient.sFlowOnScreen;
        BillingClient.sFlowOnScreen = null;
        // A null userKey reuses the account id the plugin put in the flow; any other key makes the
        // purchase belong to someone else, as the unsaved-receipt test needs.
        Purchase paid = purchase(flow.getSkuDetails().getSku(), orderId, userKey == null ? flow.getObfuscatedAccountId() : userKey,
                flow.getObfuscatedProfileId());
        // The purchase is owned before the listener hears of it, so the plugin can consume or
        // acknowledge it while handling the update.
        BillingClient.OWNED.add(paid);
        BillingClient.sFlowListener.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK), Collections.singletonList(paid));
        return paid;
    }

    @Test
    public void initStartsTheStoreServiceAndCallsNeedingItOrAUserAnswerErrorCodes() throws Exception {
        // Before Init the store service is not running, so BuyItem answers code 15.
        BillingPlugin.BuyItem("b1", "gem_100", 1990, "100 Gems", "payload", false);
        assertEquals(15, error(unity("b1")));
        init();
        // A second Init, here with an extra argument, still answers status 1.
        BillingPlugin.Init("i2", "kr");
        assertEquals(1, unity("i2").optInt("status"));
        // Clearing the tokens logs the user out, so the next purchase answers -3600.
        TokenManager.getInstance().clear();
        BillingPlugin.BuyItem("b2", "gem_100", 1990, "100 Gems", "payload", false);
        assertEquals(-3600, error(unity("b2")));
    }

    @Test
    public void queryInventoryAnswersTheItemsTheStoreKnows() throws Exception {
        init();
        // Three ids are asked for but the count is 2, so one yields no item in this query; gem_500
        // is answered as item1 at 8.99 with a dollar sign.
        BillingPlugin.QueryInventoryItemInfo("q1", false, "gem_100,gem_500,vip_monthly");
        JSONObject items = data(unity("q1"));
        assertEquals(2, items.optInt("count"));
        assertEquals("gem_500", items.optJSONObject("item1").optString("product_id"));
        assertEquals(8.99, items.optJSONObject("item1").optDouble("price"), 1e-9);
        assertEquals("$", items.optJSONObject("item1").optString("currency_symbol"));
        // With the flag set to true, both vip ids are counted.
        BillingPlugin.QueryInventoryItemInfo("q2", true, "vip_monthly,vip_yearly");
        assertEquals(2, data(unity("q2")).optInt("count"));
    }

    @Test
    public void buyItemUnpaidEndsCancelledAndAnUnknownProductFails() throws Exception {
        init();
        // No pay follows, and the clock that unity advances lets the purchase end with code 1. The
        // server has still created payment pk-1 for this user, without a receipt.
        BillingPlugin.BuyItem("b1", "gem_100", 1990, "100 Gems", "payload-1", false);
        assertEquals(1, error(unity("b1")));
        assertEquals(userKey, BillingRoutes.payments.get("pk-1").optString("userkey"));
        assertFalse(BillingRoutes.payments.get("pk-1").has("receipt"));
        // A product id the store does not know fails with -500.
        BillingPlugin.BuyItem("b2", "no_such_item", 100, "?", "", false);
        assertEquals(-500, error(unity("b2")));
    }

    @Test
    public void paidPurchasesSaveTheReceiptAndFinishTheItemThenListAsSubscriptions() throws Exception {
        init();
        BillingPlugin.BuyItem("b1", "gem_100", 1990, "100 Gems", "payload-1", false);
        // After payment the plugin saves the receipt under pk-1 with the order id and consumes the
        // gem, which moves it from OWNED to CONSUMED.
        Purchase gems = pay("GPA.1", null);
        assertEquals("pk-1", data(unity("b1")).optString("payment_key"));
        assertEquals("GPA.1", BillingRoutes.payments.get("pk-1").optString("order_id"));
        assertFalse(BillingClient.OWNED.contains(gems));
        assertTrue(BillingClient.CONSUMED.contains(gems));

        // The final true makes this purchase a subscription. It is acknowledged rather than
        // consumed, so it stays in OWNED.
        BillingPlugin.BuyItem("b2", "vip_monthly", 4990, "VIP", "payload-2", true);
        pay("GPA.2", null);
        assertEquals("pk-2", data(unity("b2")).optString("payment_key"));
        // Index 0 is the subscription, because the consumed gem already left OWNED.
        assertTrue(BillingClient.OWNED.get(0).getOriginalJson().contains("\"acknowledged\":true"));

        // Both subscription calls find the still-owned vip_monthly, and the restore also returns
        // its payment key and order id.
        BillingPlugin.RequestSubscriptions("s1");
        assertEquals("vip_monthly", data(unity("s1")).optJSONArray("subscriptions").optJSONObject(0).optString("product_id"));
        BillingPlugin.RestoreSubscriptionItems("s2");
        JSONObject restored = data(unity("s2")).optJSONArray("restore_items").optJSONObject(0);
        assertEquals("pk-2", restored.optString("payment_key"));
        assertEquals("GPA.2", restored.optString("order_id"));
    }

    @Test
    public void aReceiptThatCanNeverBeSavedStillFinishesTheItemAndReportsWhy() throws Exception {
        init();
        BillingPlugin.BuyItem("b1", "gem_100", 1990, "100 Gems", "payload-1", false);
        // The purchase's user key differs from the payment's, so the receipt is never saved. The
        // answer is -110, yet the item is still consumed and pk-1 keeps no receipt.
        Purchase other = pay("GPA.1", "someone-else");
        assertEquals(-110, error(unity("b1")));
        assertTrue(BillingClient.CONSUMED.contains(other));
        assertFalse(BillingRoutes.payments.get("pk-1").has("receipt"));
    }

    @Test
    public void anExternalPurchaseFoundByARestoreIsRegisteredAndConsumed() throws Exception {
        init();
        // With no matching owned purchase, the external buy answers -3523.
        BillingPlugin.BuyItemWithExternalPurchase("e1", "gem_500", "payload");
        assertEquals(-3523, error(unity("e1")));
        // A purchase with empty account and profile ids; the restore reports its product under
        // external_product_ids.
        BillingClient.OWNED.add(purchase("gem_500", "GPA.9", "", ""));
        BillingPlugin.RestoreItems("r1");
        assertEquals("gem_500", data(unity("r1")).optJSONArray("external_product_ids").optString(0));
        // Once the purchase is found, the external buy registers it as pk-1 with its order id and
        // consumes it, which empties OWNED.
        BillingPlugin.BuyItemWithExternalPurchase("e2", "gem_500", "payload");
        assertEquals("pk-1", data(unity("e2")).optString("payment_key"));
        assertEquals("GPA.9", BillingRoutes.payments.get("pk-1").optString("order_id"));
        assertTrue(BillingClient.OWNED.isEmpty());
    }

    @Test
    public void restoresFinishWhatTheStoreStillHoldsAndWhatItsHistoryShows() throws Exception {
        init();
        BillingPlugin.BuyItem("b1", "gem_100", 1990, "100 Gems", "payload-1", false);
        assertEquals(1, error(unity("b1")));
        BillingPlugin.BuyItem("b2", "gem_500", 8990, "500 Gems", "payload-2", false);
        assertEquals(1, error(unity("b2")));
        // Play charged both but the game never heard: one is still owned, the other was consumed without a receipt.
        BillingClient.OWNED.add(purchase("gem_100", "GPA.1", userKey, "pk-1"));
        BillingClient.CONSUMED.add(purchase("gem_500", "GPA.2", userKey, "pk-2"));

        // RestoreItems handles only what OWNED still holds: it saves pk-1's receipt and consumes
        // that purchase.
        BillingPlugin.RestoreItems("r1");
        assertEquals("pk-1", data(unity("r1")).optJSONArray("restore_items").optJSONObject(0).optString("payment_key"));
        assertTrue(BillingClient.OWNED.isEmpty());

        // The history restore also finds the consumed gem_500 and saves pk-2's receipt. pk-1,
        // finished by the previous restore, is not listed again, so the list holds one item.
        BillingPlugin.RestoreItemsWithHistory("r2");
        JSONObject history = data(unity("r2"));
        assertEquals(1, history.optJSONArray("restore_items").length());
        assertEquals("pk-2", history.optJSONArray("restore_items").optJSONObject(0).optString("payment_key"));
        assertEquals("GPA.2", BillingRoutes.payments.get("pk-2").optString("order_id"));
    }

    @Test
    public void lifecycleCallsOfUnityAndTheHostActivityReachWhatTheyForwardTo() throws Exception {
        init();
        // The billing plugin does not claim request code 10001 and answers false.
        assertFalse(BillingPlugin.onActivityResult(10001, Activity.RESULT_OK, null));
        // After stopService, calls answer 15 again, as they did before Init.
        BillingPlugin.stopService();
        BillingPlugin.QueryInventoryItemInfo("q1", false, "gem_100");
        assertEquals(15, error(unity("q1")));

        Activity activity = UnityPlayer.currentActivity;
        JoypleActivityHelper host = JoypleActivityHelper.getInstance();
        List<Integer> heard = new CopyOnWriteArrayList<>();
        // Registers a callback for request 7, so the host's onActivityResult routes that result to
        // it and returns true.
        ActivityResultHelper.startActivityForResult(activity, 7, new Intent(), (resultCode, data) -> heard.add(resultCode));
        assertTrue(host.onActivityResult(activity, 7, Activity.RESULT_OK, null));
        // The host does not claim request 15002, but handling it still clears
        // Application.mainFlag.
        Application.mainFlag = true;
        assertFalse(host.onActivityResult(activity, 15002, Activity.RESULT_CANCELED, null));
        assertFalse(Application.mainFlag);
        // Only the request 7 result reached the callback.
        assertEquals(Arrays.asList(Activity.RESULT_OK), heard);
        host.onRequestPermissionsResult(activity, 3, new String[]{"android.permission.CAMERA"}, new int[]{0});
        // The permission result is checked through the line logged under the Joyple tag.
        assertTrue(ShadowLog.getLogsForTag("Joyple").stream().anyMatch(l -> l.msg.endsWith("OnRequestPermissionsResult(3) [android.permission.CAMERA] [0]")));

        // Initialises again so the following lines show that onDestroy stops the service, which
        // gives 15 once more.
        init();
        host.onDestroy();
        BillingPlugin.QueryInventoryItemInfo("q2", false, "gem_100");
        assertEquals(15, error(unity("q2")));
    }
}
