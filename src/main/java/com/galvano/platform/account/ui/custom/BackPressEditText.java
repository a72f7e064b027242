package com.galvano.platform.account.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The text field of the account screens.
 */
public class BackPressEditText extends EditText {

    public BackPressEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
