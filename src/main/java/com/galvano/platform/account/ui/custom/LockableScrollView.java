/*
 * Wraps ScrollView so that touch scrolling follows one flag, which setScrollingEnabled changes and
 * which starts out true.
 */
package com.galvano.platform.account.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView whose scrolling by touch can be turned off.
 */
public class LockableScrollView extends ScrollView {

    private boolean mScrollingEnabled = true;

    public LockableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollingEnabled(boolean enabled) {
        mScrollingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While disabled, false is returned without asking super, so touches are never taken away
        // from the children.
        return mScrollingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The view's own touch handling is skipped too, so it never scrolls by drag; scrolling
        // from code ignores the flag.
        return mScrollingEnabled && super.onTouchEvent(ev);
    }
}
