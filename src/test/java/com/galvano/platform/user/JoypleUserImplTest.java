/*
 * Exercises the user service through both Joyple.User and JoypleUserImpl.GetInstance(), with each
 * request answered in process. Answers.call runs an asynchronous request and returns the
 * JoypleResult its callback received. setUp starts the service and clears the profile cached in
 * JoypleData, so profile requests must fetch again. Tests switch the logged-in account through
 * JoypleAuthService, and each later request acts as whichever account logged in last.
 */
package com.galvano.platform.user;

import static com.galvano.platform.Answers.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galvano.platform.Answers;
import com.galvano.platform.Joyple;
import com.galvano.platform.account.JoypleAuthService;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.model.JoypleFriends;
import com.galvano.platform.account.model.JoypleProfile;
import com.galvano.platform.account.model.JoypleUsers;
import com.galvano.platform.account.model.local.JoypleData;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The user service through Joyple.User and JoypleUserImpl, answered by the stand-in for the logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class JoypleUserImplTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Answers.startService();
        // Clearing the cached profile keeps one test's user from answering another test's profile
        // request.
        JoypleData.getInstance().setProfile(null);
    }

    @Test
    public void profileIsTheLoggedInUsersAndIsKept() {
        // login returns the new user's key. The cached profile and the stored login email are then
        // emptied, so the request below has to fill them again.
        String userKey = Answers.login(activity);
        JoypleData.getInstance().setProfile(null);
        JoypleSharedPreferenceManager.setLoginEmail(activity, "");

        JoypleResult<JoypleProfile> profile = call((IJoypleResultCallback<JoypleProfile> cb) -> Joyple.User.RequestProfile(activity, cb));
        assertTrue(profile.isSuccess());
        // A successful RequestProfile shows the user key in three places: the result, Profile's
        // login key and Joyple.User's local user. It also writes the account's login email and a
        // non-guest flag into shared preferences.
        assertEquals(userKey, profile.getContent().getUserInfo().getUserKey());
        assertEquals(userKey, Profile.getLoginUserKey());
        assertEquals(userKey, Joyple.User.GetLocalUser().getUserKey());
        assertEquals("player@example.com", JoypleSharedPreferenceManager.getLoginEmail(activity));
        assertFalse(JoypleSharedPreferenceManager.getIsGuest(activity));

        call((IJoypleResultCallback<Void> cb) -> JoypleAuthService.GetInstance().logout(activity, cb));
        // After logout, the same request fails with error code 1005 instead of returning the old
        // profile.
        JoypleResult<JoypleProfile> loggedOut = call((IJoypleResultCallback<JoypleProfile> cb) -> Joyple.User.RequestProfile(activity, cb));
        assertEquals(1005, loggedOut.getErrorCode());
    }

    @Test
    public void friendsSearchAndInvitedCount() {
        Answers.login(activity);
        // The first account's key is kept as the future friend. Then a second account joins and
        // becomes the logged-in user for the calls below.
        String friendKey = Profile.getLoginUserKey();
        call((IJoypleResultCallback<Void> cb) -> JoypleAuthService.GetInstance().loginWithJoin(activity, "buddy@example.com", "secret2", cb));

        JoypleResult<JoypleUsers> found = call((IJoypleResultCallback<JoypleUsers> cb) -> JoypleUserImpl.GetInstance().RequestSearchedUsers(activity, "play", cb));
        // Searching for "play" returns the first account as its first hit.
        assertEquals(friendKey, found.getContent().getUsers().get(0).getUserKey());
        // Friend ids are ints, so the user key must be numeric for parseInt. Adding the friend and
        // then setting its status to 2 both succeed.
        assertTrue(call((IJoypleResultCallback<Void> cb) -> JoypleUserImpl.GetInstance().RequestAddFriends(activity, Integer.parseInt(friendKey), cb)).isSuccess());
        assertTrue(call((IJoypleResultCallback<Void> cb) -> JoypleUserImpl.GetInstance().RequestUpdateFriendsStatus(activity, Integer.parseInt(friendKey), 2, cb)).isSuccess());
        // An id of 999, which belongs to no known user, fails with error code 1007.
        assertEquals(1007, call((IJoypleResultCallback<Void> cb) -> JoypleUserImpl.GetInstance().RequestAddFriends(activity, 999, cb)).getErrorCode());

        JoypleFriends friends = call((IJoypleResultCallback<JoypleFriends> cb) -> JoypleUserImpl.GetInstance().RequestFriends(activity, cb)).getContent();
        assertEquals(friendKey, friends.getFriends().get(0).getUserKey());

        // Logging back in as the first account switches the acting user for the invite count.
        call((IJoypleResultCallback<Void> cb) -> JoypleAuthService.GetInstance().loginWithEmail(activity, "player@example.com", "secret1", cb));
        JSONObject invited = call((IJoypleResultCallback<JSONObject> cb) -> JoypleUserImpl.GetInstance().RequestInvitedUserCount(activity, cb)).getContent();
        // optInt reads a missing count as 0, so this passes only when the reply really holds 1.
        assertEquals(1, invited.optInt("count"));
    }
}
