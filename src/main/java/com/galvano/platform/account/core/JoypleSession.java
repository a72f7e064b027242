package com.galvano.platform.account.core;

import android.text.TextUtils;

import com.galvano.platform.account.exception.JoypleException;

/**
 * The login as the account screens report it: OPEN while TokenManager holds a login, CLOSED
 * otherwise.
 */
public class JoypleSession {

    public enum State {
        OPEN,
        CLOSED,
        ACCESS_FAILED
    }

    public interface JoypleStatusCallback {
        void callback(JoypleSession session, State state, JoypleException exception);
    }

    private static final JoypleSession ACTIVE = new JoypleSession();

    public static JoypleSession getActiveSession() {
        return ACTIVE;
    }

    public State getState() {
        return isOpened() ? State.OPEN : State.CLOSED;
    }

    public boolean isOpened() {
        return !TextUtils.isEmpty(TokenManager.getInstance().getAccessToken());
    }

    public String getUserKey() {
        return TokenManager.getInstance().getUserKey();
    }
}
