package com.galvano.platform.account.api;

import android.app.Activity;

import com.galvano.platform.account.JoypleAccountAPI;
import com.galvano.platform.account.core.TokenManager;
import com.galvano.platform.account.model.JoypleUser;
import com.galvano.platform.account.model.local.JoypleData;
import com.galvano.platform.account.net.JoypleAppRequest;
import com.galvano.platform.common.core.IJoypleResultCallback;

/**
 * The logged-in user's account: its key, stored profile and the password and enrol requests.
 */
public class Profile {

    /**
     * The user key of the login, null while nobody is logged in.
     */
    public static String getLoginUserKey() {
        return TokenManager.getInstance().getUserKey();
    }

    /**
     * The user of the stored profile, null while none is stored.
     */
    public static JoypleUser getLocalUser() {
        if (JoypleData.getInstance().getProfile() == null) {
            return null;
        }
        return JoypleData.getInstance().getProfile().getUserInfo();
    }

    /**
     * Checks the logged-in user's password; -114 when it is not theirs.
     */
    public static void requestCheckPassword(Activity activity, String password, IJoypleResultCallback<Void> callback) {
        JoypleAppRequest request = new JoypleAppRequest(JoypleAccountAPI.CHECK_PASSWORD_URI);
        request.addParameter("password", password);
        request.post(JoypleAccountAPI.resultTo(callback));
    }

    /**
     * Sets a new password for the logged-in user; -124 when the server refuses it.
     */
    public static void requestEditPassword(Activity activity, String newPassword, IJoypleResultCallback<Void> callback) {
        JoypleAppRequest request = new JoypleAppRequest(JoypleAccountAPI.EDIT_PASSWORD_URI);
        request.addParameter("password", newPassword);
        request.post(JoypleAccountAPI.resultTo(callback));
    }

    /**
     * Has a temporary password mailed; -100 unknown email, -115 invalid email, -127 withdrawn
     * account, -141 email not certified.
     */
    public static void requestFindPassword(Activity activity, String email, IJoypleResultCallback<Void> callback) {
        JoypleAppRequest request = new JoypleAppRequest(JoypleAccountAPI.FIND_PASSWORD_URI);
        request.addParameter("email", email);
        request.post(JoypleAccountAPI.resultTo(callback));
    }

    /**
     * Adds an email account to the logged-in user; -137 when the email is taken.
     */
    public static void requestEnrollAccount(Activity activity, String email, String password, IJoypleResultCallback<Void> callback) {
        JoypleAppRequest request = new JoypleAppRequest(JoypleAccountAPI.ENROLL_URI);
        request.addParameter("email", email);
        request.addParameter("password", password);
        request.post(JoypleAccountAPI.resultTo(callback));
    }
}
