/*
 * Checks the maintenance notice and the notice list through both JoypleCommonService and the
 * Galvano entry point, each test using the activity Answers.startService returns. The maintenance
 * test registers a message with NoticeRoutes, requests the info, then passes each show call to
 * showAndPress, which reads the pop-up Robolectric last recorded and presses its button. The
 * notice test asks for the whole list and then for pages, comparing notice ids in order.
 */
package com.galvano.platform.common.notice;

import static com.galvano.platform.Answers.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.galvano.platform.Answers;
import com.galvano.platform.Galvano;
import com.galvano.platform.common.JoypleCommonService;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.notice.maintenance.MaintenanceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import server.NoticeRoutes;

@RunWith(RobolectricTestRunner.class)
public class MaintenanceAndNoticeTest {
    private final JoypleCommonService service = JoypleCommonService.GetInstance();
    private final Galvano galvano = Galvano.getInstance();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Answers.startService();
    }


    /** Shows the maintenance pop-up, checks its text, presses its button and returns the result. */
    private static JoypleResult<Void> showAndPress(Consumer<IJoypleResultCallback<Void>> show) {
        AtomicReference<JoypleResult<Void>> ended = new AtomicReference<>();
        show.accept(ended::set);
        // ShadowDialog reports the most recently shown dialog, so this has to run right after the
        // show call and before any other dialog opens.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Back at 10:00 UTC", ((TextView) dialog.findViewById(JR.id("joyple_dialog_main_content_txt"))).getText().toString());
        assertNull(ended.get());
        dialog.findViewById(JR.id("joyple_dialog_confirm_1_btn")).performClick();
        assertFalse(dialog.isShowing());
        return ended.get();
    }

    @Test
    public void maintenanceNoticeIsShownAndItsButtonEndsTheCallback() {
        NoticeRoutes.maintenance.put("1", "Back at 10:00 UTC");
        MaintenanceInfo info = call((IJoypleResultCallback<MaintenanceInfo> cb) -> service.requestMaintenanceInfo(activity, cb)).getContent();
        assertTrue(info.isMaintenance());
        // The getter hands back the very object the request delivered, which is why assertSame is
        // used rather than assertEquals.
        assertSame(info, service.getMaintenanceInfo());
        assertTrue(showAndPress(cb -> service.showMaintenanceInfoByUi(activity, cb)).isSuccess());

        info = call((IJoypleResultCallback<MaintenanceInfo> cb) -> galvano.requestMaintenanceInfo(activity, cb)).getContent();
        assertSame(info, galvano.getMaintenanceInfo());
        assertTrue(showAndPress(cb -> galvano.showMaintenanceInfoByUI(activity, cb)).isSuccess());

        // With no activity no pop-up can be shown, so the callback gets -500 and this message
        // instead of waiting for a button press.
        JoypleResult<Void> noActivity = call((IJoypleResultCallback<Void> cb) -> galvano.showMaintenanceInfoByUI(null, cb));
        assertEquals(-500, noActivity.getErrorCode());
        assertEquals("ACTIVTY_IS_NULL", noActivity.getErrorMessage());
    }

    /**
     * Collects a result's notice ids in the order the result lists them, so the assertions also
     * check ordering.
     */
    private static List<Integer> ids(JoypleResult<JoypleNoticeInfos> result) {
        List<Integer> ids = new ArrayList<>();
        for (JoypleNoticeInfos.Notice notice : result.getContent().getNotices()) ids.add(notice.getId());
        return ids;
    }

    @Test
    public void noticesComeWholeOrByPage() {
        JoypleResult<JoypleNoticeInfos> all = call(cb -> service.requestNoticeInfos(activity, cb));
        assertEquals(List.of(1, 2, 3, 4, 5), ids(all));
        assertTrue(all.getContent().getNotices().get(0).getUrl().startsWith("https://community.platform.example/1/notice/1"));
        assertEquals(List.of(1, 2, 3, 4, 5), ids(call(cb -> galvano.requestNoticeInfos(activity, cb))));

        // Page 2 with size 2 starts after (2 - 1) * 2 = 2 notices, so it holds ids 3 and 4, while
        // the total still counts all 5. Page 3 keeps only the last notice, id 5.
        JoypleResult<JoypleNoticeInfos> page = call(cb -> galvano.requestNoticeInfosWithUserData(activity, 2, 2, cb));
        assertEquals(List.of(3, 4), ids(page));
        assertEquals(5, page.getContent().getTotalCount());
        assertEquals(List.of(5), ids(call(cb -> service.requestNoticeInfosWithUserData(activity, 3, 2, cb))));

        // Pages count from 1, so page 0 is refused with 1003 rather than read as the first page.
        JoypleResult<JoypleNoticeInfos> noPage = call(cb -> service.requestNoticeInfosWithUserData(activity, 0, 2, cb));
        assertEquals(1003, noPage.getErrorCode());
        assertEquals("INVALID_PARAMETER", noPage.getErrorMessage());
    }
}
