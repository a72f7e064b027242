package com.galvano.platform.account.model.local;

import com.galvano.platform.account.model.JoypleProfile;

/**
 * The logged-in user's profile as last received (at login and on each profile request); null
 * while nobody is logged in.
 */
public class JoypleData {

    private static final class JoypleDataHolder {
        static final JoypleData INSTANCE = new JoypleData();
    }

    public static JoypleData getInstance() {
        return JoypleDataHolder.INSTANCE;
    }

    private JoypleProfile profile;

    public JoypleProfile getProfile() {
        return profile;
    }

    public void setProfile(JoypleProfile profile) {
        this.profile = profile;
    }
}
