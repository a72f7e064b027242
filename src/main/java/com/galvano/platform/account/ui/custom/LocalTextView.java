package com.galvano.platform.account.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView for text that is already localized (LanguageDataAdapter), set through setLocalText.
 */
public class LocalTextView extends TextView {

    public LocalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLocalText(CharSequence text) {
        setText(text);
    }
}
