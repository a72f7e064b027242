/*
 * Requests recommendations for the logged-in user's character and checks the returned lists, the
 * view logs sent back and the error codes for bad requests. setUp logs in and sets a level-10
 * character. request wraps RequestInfo and returns only its error code, which is 0 on success.
 */
package com.galvano.platform.recommend;

import static com.galvano.platform.Answers.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvano.platform.Answers;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.recommend.model.JoypleRecommendItem;
import com.galvano.platform.recommend.model.JoypleRecommendRequestParam;
import com.galvano.platform.user.JoypleGameCharacter;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.BillingRoutes;
import server.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class JoypleRecommendServiceTest {
    /**
     * JUnit builds a new test instance per test, so each test gets its own service and no item
     * lists carry over.
     */
    private final JoypleRecommendService service = new JoypleRecommendService();

    @Before
    public void setUp() {
        Answers.login(Answers.startService());
        JoypleGameInfoManager.GetInstance().setCurGameCharacterInfo(new JoypleGameCharacter("hero-1", "Hero", "knight", 10, "server-1", ""));
    }

    private int request(JoypleRecommendRequestParam param) {
        return call((IJoypleResultCallback<Void> cb) -> service.RequestInfo(param, cb)).getErrorCode();
    }

    @Test
    public void recommendedItemsForTheCurrentCharacterAndTheirViewLogs() {
        JoypleRecommendRequestParam param = new JoypleRecommendRequestParam(Arrays.asList("recommend", "statistic", "item", "user"));
        // The item section works from a similar item id; the error test shows that without one,
        // the same section is refused with -525.
        param.setSimilarItemId("gem_100");
        assertEquals(0, request(param));
        assertEquals(4, service.GetItems(ItemType.ALGORITHM).size());
        assertEquals(4, service.GetItems(ItemType.STATISTIC).size());
        assertEquals("gem_500", service.GetItems(ItemType.ITEM).get(0).getItemId());
        assertEquals(0, service.GetUserPurchasePower().getInfo().optInt("paid_count"));

        // ViewLog sends one log per statistic item (4), and the single item log adds one more.
        // That makes 5 logs, and the last, at index 4, is the shop-top view.
        assertTrue(call((IJoypleResultCallback<Void> cb) -> service.ViewLog(service.GetItems(ItemType.STATISTIC), cb)).isSuccess());
        JoypleRecommendItem item = service.GetItems(ItemType.ITEM).get(1);
        item.setViewPosition("shop-top");
        assertTrue(call((IJoypleResultCallback<Void> cb) -> item.log(LogType.VIEW, cb)).isSuccess());
        assertEquals(5, BillingRoutes.viewLogs.size());
        JSONObject last = BillingRoutes.viewLogs.get(4);
        assertEquals("shop-top", last.optString("item_view_position"));
        // The level comes from the character set in setUp.
        assertEquals(10, last.optInt("user_game_level"));
    }

    @Test
    public void mistakesInTheRequestAreAnsweredWithTheirCodes() {
        assertEquals(-527, request(new JoypleRecommendRequestParam(Collections.emptyList())));
        assertEquals(-525, request(new JoypleRecommendRequestParam(Collections.singletonList("item"))));
        assertEquals(3002, request(new JoypleRecommendRequestParam(Collections.singletonList("bestsellers"))));
        // An unknown tracking id is answered with 3004 when it is logged.
        JoypleRecommendItem unknown = new JoypleRecommendItem("trk-unknown", ItemType.ALGORITHM, 1, new JSONObject());
        assertEquals(3004, call((IJoypleResultCallback<Void> cb) -> unknown.log(LogType.VIEW, cb)).getErrorCode());
        // Without a current character, even a valid section is refused with -526.
        JoypleGameInfoManager.GetInstance().setCurGameCharacterInfo(null);
        assertEquals(-526, request(new JoypleRecommendRequestParam(Collections.singletonList("recommend"))));
    }

    @Test
    public void anAnswerWithoutItemsEmptiesTheLists() {
        JoypleRecommendRequestParam param = new JoypleRecommendRequestParam(Collections.singletonList("statistic"));
        // The first request fills the statistic list, so the empty list afterwards shows that the
        // answer cleared it rather than never filling it.
        assertEquals(0, request(param));
        PlatformServer server = PlatformServer.start();
        // This route answers with only a purchasing_power object and no item lists. The finally
        // block restores the normal route so later tests get items again.
        server.route("/recommend/1/v2/item", req -> PlatformServer.ok(PlatformServer.json("purchasing_power", new JSONObject())));
        try {
            assertEquals(0, request(param));
            assertTrue(service.GetItems(ItemType.STATISTIC).isEmpty());
        } finally {
            server.route("/recommend/1/v2/item", BillingRoutes::recommend);
        }
    }
}
