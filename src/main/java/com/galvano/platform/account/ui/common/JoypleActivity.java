/*
 * Gives the account screens keyboard helpers that go through the input method service;
 * BaseFragment reaches them by casting its host activity to this type.
 */
package com.galvano.platform.account.ui.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Base of the account activity: the soft keyboard helpers its screens use.
 */
public class JoypleActivity extends Activity {

    public void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view's window token tells the input method which window's keyboard to hide; no flags
        // are passed.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void showSoftkeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard without forcing it, so the system may decline.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
