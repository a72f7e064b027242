/*
 * Checks the policy links, the old and the click-wrap policy dialogs, and the record of which
 * policies a user agreed to. setUp turns the new policy UI off and clears the stored agreement, so
 * each test starts from the old dialog and no agreement. The tests drive the dialogs by finding
 * views through JR ids. They judge agreement by asking checkUserPolicy whether the required
 * policies are agreed.
 */
package com.galvano.platform.common.policy;

import static com.galvano.platform.Answers.call;
import static com.galvano.platform.Answers.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.galvano.platform.Answers;
import com.galvano.platform.Galvano;
import com.galvano.platform.common.JoypleCommonService;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.policy.model.JoyplePolicyInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;


@RunWith(RobolectricTestRunner.class)
public class JoyplePolicyTest {
    private final JoypleCommonService service = JoypleCommonService.GetInstance();
    private final Galvano galvano = Galvano.getInstance();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Answers.startService();
        // Both settings live outside the test instance, in the shared service and the preferences.
        // Without this reset, a test that turns the flag on or stores an agreement would change
        // the next test.
        service.setNewPolicyUi(false);
        JoypleSharedPreferenceManager.setAgreementStatus(activity, false);
    }



    /**
     * ShadowDialog keeps reporting the last dialog shown, so a second dialog has to be told apart
     * from the first by identity. Passing null waits for the test's first dialog.
     */
    private static Dialog awaitNewDialog(Dialog previous) {
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != previous);
        return ShadowDialog.getLatestDialog();
    }

    private static View view(Dialog dialog, String id) {
        return dialog.findViewById(JR.id(id));
    }

    private static List<Integer> ids(List<JoyplePolicyInfo> policies) {
        List<Integer> ids = new ArrayList<>();
        for (JoyplePolicyInfo policy : policies) ids.add(policy.getPolicyId());
        return ids;
    }

    /**
     * Reads the isAgreedRequirePolicy flag from a fresh checkUserPolicy answer, so each call
     * reflects what has been recorded so far.
     */
    private boolean agreedRequired() {
        return call((IJoypleResultCallback<JoypleCheckUserPolicyResult> cb) -> service.checkUserPolicy(activity, cb))
                .getContent().isAgreedRequirePolicy();
    }

    @Test
    public void clickBarLinksComeInTheAskedLanguage() {
        JSONObject links = call((IJoypleResultCallback<JSONObject> cb) -> service.requestPolicyUrl(activity, "ko", cb)).getContent();
        // The language asked for is carried into each link as its lan parameter.
        assertEquals("https://common.platform.example/policy/page?gcode=1&id=1&lan=ko", links.optString("terms_url"));

        // A blank language is answered with error 1003, the same code a bad page number gets in
        // the notice tests.
        JoypleResult<JSONObject> noLanguage = call(cb -> Galvano.getPolicyURL(activity, "", cb));
        assertEquals(1003, noLanguage.getErrorCode());
    }

    @Test
    public void clickWrapAgreesToTheCheckedPoliciesOnceTheRequiredAreChecked() {
        List<JoyplePolicyInfo> policies = call((IJoypleResultCallback<List<JoyplePolicyInfo>> cb) -> service.requestPolicyInfo(activity, cb)).getContent();
        assertEquals(List.of(1, 2, 3), ids(policies));

        AtomicReference<JoypleResult<List<JoyplePolicyInfo>>> agreed = new AtomicReference<>();
        service.showClickWrap(activity, agreed::set);
        Dialog dialog = awaitNewDialog(null);
        // With only the first box checked, the agree button stays disabled. Checking the second
        // enables it, and the third, left unchecked, is left out of the agreed list.
        LinearLayout rows = (LinearLayout) view(dialog, "joyple_policy_list_layout");
        ((CheckBox) rows.getChildAt(0)).setChecked(true);
        assertFalse(view(dialog, "joyple_policy_agree_btn").isEnabled());
        ((CheckBox) rows.getChildAt(1)).setChecked(true);
        view(dialog, "joyple_policy_agree_btn").performClick();
        // The agreement callback can arrive after the click returns, so the test idles until it is
        // set.
        idleUntil(() -> agreed.get() != null);

        assertEquals(List.of(1, 2), ids(agreed.get().getContent()));
        assertTrue(agreedRequired());
        assertTrue(JoypleSharedPreferenceManager.getAgreementStatus(activity));
    }

    @Test
    public void galvanoPolicyUiFollowsTheNewPolicyUiFlagAndItsCheckRecordsTheEula() {
        AtomicReference<JoypleResult<List<JoyplePolicyInfo>>> agreed = new AtomicReference<>();
        galvano.showPolicyUI(activity, agreed::set);
        Dialog oldUi = awaitNewDialog(null);
        // The old dialog lists its policies without check boxes, and its agree button agrees to
        // all three at once.
        assertFalse(((LinearLayout) view(oldUi, "joyple_policy_list_layout")).getChildAt(0) instanceof CheckBox);
        view(oldUi, "joyple_policy_agree_btn").performClick();
        idleUntil(() -> agreed.get() != null);
        assertEquals(List.of(1, 2, 3), ids(agreed.get().getContent()));

        JoypleResult<JoypleCheckUserPolicyResult> check = call(cb -> galvano.checkUserPolicy(activity, cb));
        assertTrue(check.getContent().isAgreedRequirePolicy());
        assertTrue(JoypleSharedPreferenceManager.getAgreementStatus(activity));

        // The Galvano setter writes through to the service's flag, so the next showPolicyUI builds
        // the check-box dialog.
        galvano.setNewPolicyUI(true);
        assertTrue(service.isEnableNewPolicyUi());
        galvano.showPolicyUI(activity, result -> { });
        Dialog newUi = awaitNewDialog(oldUi);
        assertTrue(((LinearLayout) view(newUi, "joyple_policy_list_layout")).getChildAt(0) instanceof CheckBox);
    }

    @Test
    public void updateUserPolicyOneAndManyWhileAnUnknownPolicyRecordsNothing() throws Exception {
        List<JoyplePolicyInfo> policies = call((IJoypleResultCallback<List<JoyplePolicyInfo>> cb) -> galvano.requestPolicyInfo(activity, cb)).getContent();
        // Agreeing to policy 1 alone succeeds but leaves the required set unmet.
        assertTrue(call((IJoypleResultCallback<Void> cb) -> galvano.updateUserPolicy(activity, policies.get(0), cb)).isSuccess());
        assertFalse(agreedRequired());

        // A list holding policy 2 and an unknown id 99 fails as a whole with 1004. The unchanged
        // check afterwards shows that policy 2 was not recorded either.
        List<JoyplePolicyInfo> withUnknown = List.of(policies.get(1), new JoyplePolicyInfo(new JSONObject().put("policy_id", 99)));
        assertEquals(1004, call((IJoypleResultCallback<Void> cb) -> service.updateUserPolicy(activity, withUnknown, cb)).getErrorCode());
        assertFalse(agreedRequired());

        // subList(1, 3) holds policies 2 and 3, which together with the earlier policy 1 meet the
        // requirement.
        assertTrue(call((IJoypleResultCallback<Void> cb) -> service.updateUserPolicy(activity, policies.subList(1, 3), cb)).isSuccess());
        assertTrue(agreedRequired());
    }
}
