package com.galvano.platform.account.ui.common;

/**
 * The screens of the account activity. JOYPLE_ENROLL is the sign-up form adding an email account
 * to the logged-in user.
 */
public enum FragmentType {
    JOYPLE_REGISTER,
    JOYPLE_ENROLL,
    JOYPLE_ACCOUNT_SETTING,
    JOYPLE_CHANGE_PASSWORD,
    JOYPLE_CHANGE_PASSWORD_CONFIRM,
    JOYPLE_DELETE_ACCOUNT,
    JOYPLE_FIND_PASSWORD,
    JOYPLE_FIND_PASSWROD_FINISHED
}
