/*
 * Builds a modal message dialog with an optional title, main text and sub text, plus either one
 * confirm button or a confirm/cancel pair. Builder collects the settings, and create() copies them
 * into a new dialog through private setters. When the dialog is first shown, onCreate inflates the
 * layout, sets the localized default button labels and calls init(), which applies the stored
 * values and picks the button row. One shared click handler then dismisses the dialog when
 * cancelable and forwards the click to the listener that is set.
 */
package com.galvano.platform.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.database.LanguageDataAdapter;

/**
 * Builder 로 생성하는 다이얼로그 Class
 */
public class JoypleDialog extends Dialog {

    /**
     * Views looked up in onCreate; suffix 1 belongs to the single-button row _layoutBtn1 and
     * suffix 2 to the two-button row _layoutBtn2, and init() leaves exactly one row visible.
     */
    private RelativeLayout _btnConfirm1, _btnConfirm2, _btnCancel2;

    private TextView _txtConfirm1, _txtConfirm2, _txtCancel2, _txtMainContent, _txtSubContent;
    private TextView _txtTitle;
    private View _viewCancel2;
    private Context _context;

    private RelativeLayout _layoutBtn1, _layoutBtn2;

    /**
     * Filled by Builder.create() before showing and read once in init(), so changing them after
     * the first show has no visible effect; a color of -1 means keep the layout's own color.
     */
    private CharSequence _title;
    private @ColorInt int _titleColor;
    private CharSequence _mainContent;
    private @ColorInt int _mainContentColor;
    private CharSequence _subContent;
    private @ColorInt int _subContentColor;
    private CharSequence _txtPositive;
    private DialogInterface.OnClickListener _positiveListener;
    private CharSequence _txtNegative;
    private DialogInterface.OnClickListener _negativeListener;
    /**
     * Decides only whether a button click dismisses the dialog; init() forces it to true when no
     * listener is set, so the lone button can always close.
     */
    private boolean _cancelable;
    /**
     * Drawable for the two-button cancel background, applied in onCreate; Builder supplies the
     * cancel drawable or, after setNegativeButtonBackGroundToLight, the confirm one.
     */
    private int _viewCancel2BackgroundResource;

    /**
     * Shared by all three buttons. It dismisses only when _cancelable is set. The cancel button
     * passes 0 as "which" and either confirm button passes 1, not the DialogInterface.BUTTON_*
     * constants. A null listener just closes the dialog, or does nothing if it is not cancelable.
     * With only a negative listener, the single confirm button calls it.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (_cancelable) {
                dismiss();
            }
            if (v.getId() == _btnCancel2.getId()) {
                if (_negativeListener != null) _negativeListener.onClick(JoypleDialog.this,0);
            } else {
                if (_positiveListener != null) _positiveListener.onClick(JoypleDialog.this,1);
                else if (_negativeListener != null) _negativeListener.onClick(JoypleDialog.this,0);
            }
        }
    };

    /**
     * Private so instances come only from Builder.create(), which sets every field before the
     * first show.
     */
    private JoypleDialog(Context context) {
        super(context);
        _context = context;
    }

    private void setTitle(@ColorInt int textColor, CharSequence text) {
        _titleColor = textColor;
        _title = text;
    }

    private void setMainContent(@ColorInt int textColor, CharSequence text) {
        _mainContentColor = textColor;
        _mainContent = text;
    }

    private void setSubContent(@ColorInt int textColor, CharSequence text) {
        _subContentColor = textColor;
        _subContent = text;
    }

    /**
     * Does not call super, so it changes only the button behaviour in onClickListener; back-key
     * cancelling stays with Dialog's own setting.
     */
    @Override
    public void setCancelable(boolean value) {
        _cancelable = value;
    }

    private void setPositiveListener(CharSequence positiveText, DialogInterface.OnClickListener listener) {
        _txtPositive = positiveText;
        _positiveListener = listener;
    }

    private void setNegativeListener(CharSequence negativeText, DialogInterface.OnClickListener listener) {
        _txtNegative = negativeText;
        _negativeListener = listener;
    }

    private void setNegativeButtonBackGround(int resId) {
        _viewCancel2BackgroundResource = resId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs during the first show(); the views are looked up by name through JR, so the layout
        // must define each id used below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        setContentView(JR.layout("joyple_dialog"));

        _layoutBtn1 = (RelativeLayout) findViewById(JR.id("joyple_dialog_confirm_1_layout"));
        _layoutBtn2 = (RelativeLayout) findViewById(JR.id("joyple_dialog_confirm_2_layout"));
        _btnConfirm1 = (RelativeLayout) findViewById(JR.id("joyple_dialog_confirm_1_btn"));
        _btnConfirm2 = (RelativeLayout) findViewById(JR.id("joyple_dialog_confirm_2_btn"));
        _btnCancel2 = (RelativeLayout) findViewById(JR.id("joyple_dialog_cancel_2_btn"));

        _txtConfirm1 = (TextView) findViewById(JR.id("joyple_dialog_confirm_1_text"));
        // Localized defaults, which init() replaces only when the Builder supplied non-empty
        // button text.
        _txtConfirm1.setText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_common_confirm_btn_title"));
        _txtConfirm2 = (TextView) findViewById(JR.id("joyple_dialog_confirm_2_text"));
        _txtConfirm2.setText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_common_confirm_btn_title"));
        _txtCancel2 = (TextView) findViewById(JR.id("joyple_dialog_cancel_2_text"));
        _txtCancel2.setText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_common_cancel_btn_title"));

        _viewCancel2 = findViewById(JR.id("joyple_dialog_cancel_2_bg"));
        _viewCancel2.setBackgroundResource(_viewCancel2BackgroundResource);

        _txtTitle = (TextView) findViewById(JR.id("joyple_dialog_title_txt"));
        _txtMainContent = (TextView) findViewById(JR.id("joyple_dialog_main_content_txt"));
        _txtSubContent = (TextView) findViewById(JR.id("joyple_dialog_sub_content_txt"));

        // Must come after every lookup above, since init() dereferences all these views.
        init();
    }

    @Override
    public void show() {
        // The window is shown non-focusable, takes the host Activity's system UI flags on its
        // decor view, and only then gets focus back by clearing the flag.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        // Assumes the context passed to Builder is an Activity; any other Context fails this cast
        // at show time.
        getWindow().getDecorView().setSystemUiVisibility(((Activity) _context).getWindow()
                .getDecorView().getSystemUiVisibility());
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    private void init() {
        _btnConfirm1.setOnClickListener(onClickListener);
        _btnConfirm2.setOnClickListener(onClickListener);
        _btnCancel2.setOnClickListener(onClickListener);

        // An empty title is made INVISIBLE, keeping its space, while empty main or sub text below
        // is GONE and collapses.
        if (TextUtils.isEmpty(_title)) {
            _txtTitle.setVisibility(View.INVISIBLE);
        } else {
            _txtTitle.setText(_title);
            // Builder's text-only setters pass -1, so the layout's default color is kept unless a
            // color was given.
            if (_titleColor != -1) {
                _txtTitle.setTextColor(_titleColor);
            }
        }
        if (TextUtils.isEmpty(_mainContent)) {
            _txtMainContent.setVisibility(View.GONE);
        } else {
            _txtMainContent.setText(_mainContent);
            if (_mainContentColor != -1) {
                _txtMainContent.setTextColor(_mainContentColor);
            }
        }
        if (TextUtils.isEmpty(_subContent)) {
            _txtSubContent.setVisibility(View.GONE);
        } else {
            _txtSubContent.setText(_subContent);
            if (_subContentColor != -1) {
                _txtSubContent.setTextColor(_subContentColor);
            }
        }

        // With no listener at all the dialog shows the single confirm button, which can only close
        // it; custom button texts are ignored on this path because of the early return.
        if (_positiveListener == null && _negativeListener == null) {
            _cancelable = true;
            _layoutBtn1.setVisibility(View.VISIBLE);
            _layoutBtn2.setVisibility(View.GONE);
            return;
        }

        // Positive text goes to both confirm buttons, since either may end up visible.
        if (!TextUtils.isEmpty(_txtPositive)) {
            _txtConfirm1.setText(_txtPositive);
            _txtConfirm2.setText(_txtPositive);
        }

        // Negative text reaches only the two-button cancel: with just a negative listener and text
        // "No", the single button still shows the positive text or the default confirm label, yet
        // clicking it calls the negative listener.
        if (!TextUtils.isEmpty(_txtNegative)) {
            _txtCancel2.setText(_txtNegative);
        }

        // Both listeners give the confirm/cancel pair; exactly one listener gives the single
        // button, which onClickListener routes to whichever listener exists.
        if (_positiveListener != null && _negativeListener != null) {
            _layoutBtn1.setVisibility(View.GONE);
            _layoutBtn2.setVisibility(View.VISIBLE);
        } else {
            _layoutBtn1.setVisibility(View.VISIBLE);
            _layoutBtn2.setVisibility(View.GONE);
        }
    }

    public static class Builder {

        private Context _context;
        /**
         * _negativeButtonColor and _positiveButtonColor have no setter here and are not passed on
         * by create().
         */
        private int _titleColor, _mainContentColor, _subContentColor,
                _negativeButtonColor, _positiveButtonColor;
        private CharSequence _title, _mainContent, _subContent,
                _txtNegativeBtn, _txtPositiveBtn;
        private boolean _cancelable;
        private int _negativeButtonBackGround;

        private DialogInterface.OnClickListener _positiveListener, _negativeListener;

        /**
         * Defaults are cancelable with the standard cancel drawable; colors stay 0 until a setter
         * runs, which only matters once matching text is set.
         */
        public Builder(Context context) {
            _cancelable = true;
            _negativeButtonBackGround = JR.drawable("joyple_dialog_cancel_btn");
            _context = context;
        }

        public Builder setTitle(String title) {
            // -1 tells init() to keep the layout's title color.
            return setTitle(-1, title);
        }

        public Builder setTitle(@ColorInt int textColor, CharSequence text) {
            _titleColor = textColor;
            _title = text;
            return this;
        }

        public Builder setMainContent(CharSequence text) {
            return setMainContent(-1, text);
        }

        public Builder setMainContent(@ColorInt int textColor, CharSequence text) {
            _mainContentColor = textColor;
            _mainContent = text;
            return this;
        }

        public Builder setSubContent(CharSequence text) {
            return setSubContent(-1, text);
        }

        public Builder setSubContent(@ColorInt int textColor, CharSequence text) {
            _subContentColor = textColor;
            _subContent = text;
            return this;
        }

        public Builder setCancelable(boolean value) {
            _cancelable = value;
            return this;
        }

        public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
            // Null text leaves the localized confirm label in place.
            return setPositiveButton(null, listener);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            _txtPositiveBtn = text;
            _positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
            return setNegativeButton(null, listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            _txtNegativeBtn = text;
            _negativeListener = listener;
            return this;
        }

        public Builder setNegativeButtonBackGroundToLight() {
            _negativeButtonBackGround = JR.drawable("joyple_dialog_confirm_btn");
            return this;
        }

        /**
         * Each call makes a new dialog from the current settings, so one Builder can produce
         * several dialogs.
         */
        public JoypleDialog create() {
            JoypleDialog dialog = new JoypleDialog(_context);
            // Outside touches never close it; only the buttons dismiss, and only when cancelable.
            dialog.setCanceledOnTouchOutside(false);

            dialog.setTitle(_titleColor, _title);
            dialog.setMainContent(_mainContentColor, _mainContent);
            dialog.setSubContent(_subContentColor, _subContent);
            dialog.setCancelable(_cancelable);
            dialog.setPositiveListener(_txtPositiveBtn, _positiveListener);
            dialog.setNegativeListener(_txtNegativeBtn, _negativeListener);

            dialog.setNegativeButtonBackGround(_negativeButtonBackGround);

            return dialog;
        }
    }
}
