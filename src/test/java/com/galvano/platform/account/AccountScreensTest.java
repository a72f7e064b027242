/*
 * Drives the account screens end to end under Robolectric, against the test server that
 * Answers.startService resets before each test. Each test prepares an account state through the
 * account API and opens a screen with open. It then types into fields looked up by resource name,
 * clicks, and waits until an error label shows the expected localized text or the activity
 * finishes. close hands the finished activity's result code back to the proxy and waits for the
 * session callback, so a test can check the code, the session state and what the server recorded.
 */
package com.galvano.platform.account;

import static com.galvano.platform.Answers.await;
import static com.galvano.platform.Answers.call;
import static com.galvano.platform.Answers.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galvano.platform.Answers;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.api.ui.Application;
import com.galvano.platform.account.core.JoypleSession;
import com.galvano.platform.account.core.TokenManager;
import com.galvano.platform.account.exception.JoypleException;
import com.galvano.platform.account.exception.type.JoypleExceptionType;
import com.galvano.platform.account.model.local.JoypleData;
import com.galvano.platform.account.ui.JoypleMainActivity;
import com.galvano.platform.account.ui.common.FragmentType;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.core.JoypleProxyActivity;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.internal.JoypleDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import server.AccountRoutes;
import server.FoundationRoutes;

/** The account screens, each opened through Application.main and driven by typed input. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * The game activity from Answers.startService; Application.main starts the proxy from it.
     */
    private Activity game;
    private ActivityController<JoypleProxyActivity> proxy;
    /**
     * The proxy's launch of JoypleMainActivity, kept so that close can return the result with the
     * same intent.
     */
    private ShadowActivity.IntentForResult launch;
    private JoypleMainActivity main;
    /**
     * Session state from Application.main's callback. open clears it, so close waits for the
     * answer to that opening and not an earlier one.
     */
    private final AtomicReference<JoypleSession.State> state = new AtomicReference<>();
    /**
     * The exception passed along with the last answer.
     */
    private JoypleException exception;

    /**
     * mainFlag is cleared and no profile is stored, so each test opens the screens from the same
     * state.
     */
    @Before
    public void setUp() {
        game = Answers.startService();
        Application.mainFlag = false;
        JoypleData.getInstance().setProfile(null);
    }

    /**
     * Plays the launch chain by hand. Application.main starts JoypleProxyActivity from the game,
     * the proxy starts JoypleMainActivity for a result, and each activity is built from the intent
     * its starter issued. The final idle lets the first screen lay out before views are looked up.
     */
    private void open(FragmentType first) {
        Bundle args = new Bundle();
        // Without a FRAGMENT_TYPE the activity opens on the email login screen, as the first test
        // shows.
        if (first != null) args.putString(JoypleMainActivity.FRAGMENT_TYPE, first.name());
        state.set(null);
        Application.main(game, args, (session, s, e) -> {
            exception = e;
            state.set(s);
        });
        proxy = Robolectric.buildActivity(JoypleProxyActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        launch = shadowOf(proxy.get()).getNextStartedActivityForResult();
        main = Robolectric.buildActivity(JoypleMainActivity.class, launch.intent).setup().get();
        idle();
    }

    /** The result the activity finished with, handed back as the proxy does; then Application's answer. */
    private int close() {
        // The two activities were built separately, so the code read from the finished activity is
        // passed to the proxy by hand. Application's callback then sets state.
        idleUntil(main::isFinishing);
        int code = shadowOf(main).getResultCode();
        shadowOf(proxy.get()).receiveResult(launch.intent, code, null);
        await(state);
        return code;
    }

    /**
     * Runs the tasks already queued on the main looper once, unlike idleUntil, which repeats until
     * a condition holds.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * JR.id looks the view id up by its resource name.
     */
    private View view(String id) {
        return main.findViewById(JR.id(id));
    }

    private String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void type(String id, String text) {
        ((TextView) view(id)).setText(text);
    }

    /** Clicks, then waits for the error text (or the screen) to change. */
    private void submit(String button, String errorId, String key) {
        view(button).performClick();
        // idleUntil fails the test after ten seconds if the text never matches.
        idleUntil(() -> text(errorId).equals(LanguageDataAdapter.GetInstance().getLocalizeString(key)));
        assertEquals(View.VISIBLE, view(errorId).getVisibility());
    }

    private static String s(String key) {
        return LanguageDataAdapter.GetInstance().getLocalizeString(key);
    }

    @Test
    public void leavingTheLoginScreenAnswersCancelledAndAFinishedLoginAnswersOpen() {
        // After logging in and out there is no session, yet the login screen opens with this email
        // filled in.
        String userKey = Answers.login(game);
        call((IJoypleResultCallback<Void> cb) -> JoypleAuthService.GetInstance().logout(game, cb));

        open(null);
        assertEquals(View.VISIBLE, view("joyple_email_contents_area").getVisibility());
        assertEquals("player@example.com", text("joyple_email_account_edit"));
        main.onBackPressed();
        // Backing out finishes with 15012, answered as ACCESS_FAILED with the login-cancelled
        // message.
        assertEquals(15012, close());
        assertEquals(JoypleSession.State.ACCESS_FAILED, state.get());
        assertEquals(JoypleExceptionType.USER_LOGIN_CANCELED.getMessage(), exception.getMessage());

        open(null);
        // Only the password is typed, because the email is already in place.
        type("joyple_email_password_edit", "secret1");
        view("joyple_email_login_try_btn").performClick();
        assertEquals(Activity.RESULT_OK, close());
        assertEquals(JoypleSession.State.OPEN, state.get());
        assertEquals(userKey, Profile.getLoginUserKey());
        assertEquals(userKey, Profile.getLocalUser().getUserKey());
    }

    @Test
    public void emailLoginShowsTheServersErrorsAndRefusesAnEmptyEmail() {
        Answers.login(game);
        // Clearing the tokens ends the session while the account stays on the server.
        TokenManager.getInstance().clear();
        open(null);

        // The prefilled email is cleared to reach the empty-email check.
        type("joyple_email_account_edit", "");
        type("joyple_email_password_edit", "secret1");
        submit("joyple_email_login_try_btn", "joyple_email_account_error_text", "errorui_common_emptyemail_label_title");
        type("joyple_email_account_edit", "nobody@example.com");
        type("joyple_email_password_edit", "secret1");
        submit("joyple_email_login_try_btn", "joyple_email_account_error_text", "errorui_findpw_notexist_label_title");
        // An unknown email leaves no access token behind.
        assertNull(TokenManager.getInstance().getAccessToken());

        type("joyple_email_account_edit", "player@example.com");
        type("joyple_email_password_edit", "wrong-one");
        submit("joyple_email_login_try_btn", "joyple_email_password_error_text", "errorui_invalid_account_password");
        // A wrong password also empties the password field.
        assertEquals("", text("joyple_email_password_edit"));
    }

    @Test
    public void signUpInKoreaNeedsMatchingPasswordsAndThe14PlusBoxAndRefusesATakenEmail() {
        Answers.login(game);
        TokenManager.getInstance().clear();
        // Switches the server's country to Korea and waits for the game info to take it up. The
        // finally block switches back to "us" and waits again, because later tests share that
        // state.
        FoundationRoutes.country = "kr";
        JoypleGameInfoManager.GetInstance().settingCountryCode();
        idleUntil(() -> JoypleGameInfoManager.GetInstance().isKorea());
        try {
            open(null);
            view("joyple_email_register_btn").performClick();
            idle();
            // On this Korean register screen the login layout is hidden and the policy section
            // with its 14+ box shows.
            assertEquals(View.GONE, view("joyple_main_login_layout").getVisibility());
            assertEquals(View.VISIBLE, view("joyple_register_policy_layout").getVisibility());

            type("joyple_register_email_edit", "player@example.com");
            type("joyple_register_password_edit", "secret22");
            type("joyple_register_confirm_password_edit", "");
            // An empty confirmation and then a mismatched one each get their own label.
            submit("joyple_register_try_btn", "joyple_register_confirm_password_error_text", "errorui_common_emptypw_label_title");
            type("joyple_register_confirm_password_edit", "secret23");
            submit("joyple_register_try_btn", "joyple_register_confirm_password_error_text", "errorui_login_differpw_label_title");
            type("joyple_register_confirm_password_edit", "secret22");
            // With matching passwords but the box unchecked, the policy error is visible right
            // after the click, without any wait.
            view("joyple_register_try_btn").performClick();
            assertEquals(View.VISIBLE, view("joyple_register_policy_error_text").getVisibility());

            ((CheckBox) view("joyple_register_policy_checkBox")).setChecked(true);
            // With the box checked, the server refuses the email that is already taken.
            submit("joyple_register_try_btn", "joyple_register_email_error_text", "errorui_common_duplemail_label_title");

            type("joyple_register_email_edit", "new@example.com");
            type("joyple_register_password_edit", "secret22");
            type("joyple_register_confirm_password_edit", "secret22");
            view("joyple_register_try_btn").performClick();
            // A new email signs up, finishing with 15011 and an open session whose token the
            // server maps to that email.
            assertEquals(15011, close());
            assertEquals(JoypleSession.State.OPEN, state.get());
            assertEquals("new@example.com", AccountRoutes.tokens.get(TokenManager.getInstance().getAccessToken()).email);
        } finally {
            FoundationRoutes.country = "us";
            JoypleGameInfoManager.GetInstance().settingCountryCode();
            idleUntil(() -> !JoypleGameInfoManager.GetInstance().isKorea());
        }
    }

    @Test
    public void enrollAddsAnEmailToTheLoggedInUserAndRefreshesTheProfile() {
        Answers.login(game);
        open(FragmentType.JOYPLE_ENROLL);
        // The enroll screen has no policy section.
        assertEquals(View.GONE, view("joyple_register_policy_layout").getVisibility());

        submit("joyple_register_try_btn", "joyple_register_email_error_text", "errorui_common_emptyemail_label_title");
        type("joyple_register_email_edit", "player@example.com");
        type("joyple_register_password_edit", "secret33");
        type("joyple_register_confirm_password_edit", "secret33");
        // The user's own email is refused as already taken.
        submit("joyple_register_try_btn", "joyple_register_email_error_text", "errorui_common_duplemail_label_title");

        type("joyple_register_email_edit", "second@example.com");
        // The passwords typed earlier stay in place; only the email changes, and the refreshed
        // profile then lists it.
        view("joyple_register_try_btn").performClick();
        assertEquals(15010, close());
        assertTrue(JoypleData.getInstance().getProfile().getServices().stream().anyMatch(sv -> sv.getServiceId().equals("second@example.com")));
    }

    @Test
    public void forgotPasswordSendsTheMailOrShowsWhyNot() {
        Answers.login(game);
        // Setup through the API: an extra email is enrolled on the player's account, and a second
        // account is joined and then withdrawn. withdraw acts on the account the join just logged
        // in, and none of these answers are checked.
        call((IJoypleResultCallback<Void> cb) -> Profile.requestEnrollAccount(game, "uncertified@example.com", "secret44", cb));
        call((IJoypleResultCallback<Void> cb) -> JoypleAuthService.GetInstance().loginWithJoin(game, "gone@example.com", "secret55", cb));
        call((IJoypleResultCallback<Void> cb) -> JoypleAuthService.GetInstance().withdraw(game, cb));

        open(null);
        view("joyple_email_forgot_password_btn").performClick();
        idle();
        type("joyple_find_password_email_edit", "");
        submit("joyple_find_password_next_btn", "joyple_find_password_email_error_text", "errorui_common_emptyemail_label_title");
        type("joyple_find_password_email_edit", "not-an-email");
        // A malformed address gets its own label, distinct from the one for an unknown address.
        submit("joyple_find_password_next_btn", "joyple_find_password_email_error_text", "errorui_common_invalidemail_label_title");
        type("joyple_find_password_email_edit", "nobody@example.com");
        submit("joyple_find_password_next_btn", "joyple_find_password_email_error_text", "errorui_findpw_notexist_label_title");
        type("joyple_find_password_email_edit", "gone@example.com");
        // A withdrawn account gets the withdrawn label.
        submit("joyple_find_password_next_btn", "joyple_find_password_email_error_text", "errorui_findpw_withdraw_label_title");
        type("joyple_find_password_email_edit", "uncertified@example.com");
        view("joyple_find_password_next_btn").performClick();
        // The uncertified email is answered with a JoypleDialog instead of a field error. It is
        // dismissed so that the next attempt starts from the form.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof JoypleDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        type("joyple_find_password_email_edit", "player@example.com");
        view("joyple_find_password_next_btn").performClick();
        // The null check guards the lookup until the finish step is in the layout.
        idleUntil(() -> view("joyple_find_send_finish") != null && view("joyple_find_send_finish").getVisibility() == View.VISIBLE);
        assertEquals(s("ui_forgot_passsword_temporary_password_sent"), text("joyple_find_send_finish_text"));
        // The server counts exactly one mail for the player.
        assertEquals(1, (int) AccountRoutes.mailsSent.get("player@example.com"));
    }

    @Test
    public void changePasswordChecksTheCurrentOneThenSetsTheNewOneAndLogsInAgain() {
        Answers.login(game);
        // Kept to show that a new token replaces it once the password changes.
        String oldToken = TokenManager.getInstance().getAccessToken();
        open(FragmentType.JOYPLE_CHANGE_PASSWORD);
        // This field starts with the account's email, and later in the flow the same field takes
        // the new password.
        assertEquals("player@example.com", text("joyple_change_email_n_pwd_edit"));

        submit("joyple_change_password_next_try_btn", "joyple_change_password_error_text", "errorui_common_emptypw_label_title");
        type("joyple_change_password_edit", "secret9");
        // A wrong current password gets the same mismatch label as unequal new passwords.
        submit("joyple_change_password_next_try_btn", "joyple_change_password_error_text", "errorui_login_differpw_label_title");
        type("joyple_change_password_edit", "secret1");
        view("joyple_change_password_next_try_btn").performClick();
        // The right current password moves the screen to the new-password step, which its label
        // shows.
        idleUntil(() -> text("joyple_change_email_n_pwd_text").equals(s("ui_email_new_password")));

        // The new password goes in the first field and its confirmation in the second; unequal
        // values are refused.
        type("joyple_change_email_n_pwd_edit", "newpass1");
        type("joyple_change_password_edit", "newpass2");
        submit("joyple_change_password_next_try_btn", "joyple_change_password_error_text", "errorui_login_differpw_label_title");
        type("joyple_change_password_edit", "newpass1");
        view("joyple_change_password_next_try_btn").performClick();
        // Changing the password logs in again. The wait ends when an access token other than the
        // old one is set, after which the server holds newpass1 and has dropped the old token.
        idleUntil(() -> !oldToken.equals(TokenManager.getInstance().getAccessToken()) && TokenManager.getInstance().getAccessToken() != null);
        idle();
        assertEquals(s("ui_register_email_account"), text("joyple_change_email_n_pwd_text"));
        assertEquals("newpass1", AccountRoutes.logins.get("player@example.com").password);
        assertFalse(AccountRoutes.tokens.containsKey(oldToken));
    }

    @Test
    public void deleteAccountShowsAndCopiesTheUserKeyAndWithdraws() {
        String userKey = Answers.login(game);
        open(FragmentType.JOYPLE_DELETE_ACCOUNT);
        assertEquals(userKey, text("joyple_delete_account_userkey_text"));

        // Copying puts the user key on the clipboard and shows the copy toast.
        view("joyple_delete_account_userkey_btn").performClick();
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(userKey, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(s("ui_profile_copy"), ShadowToast.getTextOfLatestToast());

        view("joyple_delete_account_delete_btn").performClick();
        // Deleting finishes with 15004, clears the local token and marks the account withdrawn on
        // the server.
        assertEquals(15004, close());
        assertNull(TokenManager.getInstance().getAccessToken());
        assertTrue(AccountRoutes.accounts.get(userKey).withdrawn);
    }
}
