package com.galvano.platform.account.core;

import com.galvano.platform.account.exception.JoypleException;

/**
 * The login session the account screens report to the game with the state their flow ended in.
 */
public class JoypleSession {

    public enum State {
        OPEN,
        ACCESS_FAILED
    }

    public interface JoypleStatusCallback {
        void callback(JoypleSession session, State state, JoypleException exception);
    }

    private static final JoypleSession ACTIVE = new JoypleSession();

    public static JoypleSession getActiveSession() {
        return ACTIVE;
    }
}
