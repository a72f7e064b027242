/*
 * Builds and shows a modal message dialog with a title, a main line, an optional sub line, and
 * either one confirm button or a confirm/cancel pair. Callers fill a Builder, and its create()
 * copies every value into a new dialog through private setters. Nothing reaches the views until
 * onCreate runs on the first show; it finds the views and calls init, which applies the stored
 * text, colors and button layout. The single click listener shared by all buttons reads the stored
 * cancelable flag and listeners at click time. show() needs the context to be an Activity, because
 * it copies that activity's system UI visibility onto the dialog window.
 */
package com.galvano.platform.common.internal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.ColorInt;

import com.galvano.platform.account.ui.custom.LocalTextView;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.database.LanguageDataAdapter;

public class JoypleDialog extends Dialog {

  private FrameLayout mContentFrameLayout;

  private RelativeLayout mLayoutBtn1;// 확인 버튼 1개
  private RelativeLayout mLayoutBtn2;// 확인 버튼 1개 + 취소 버튼 1개
  private RelativeLayout mBtnConfirm1;
  private RelativeLayout mBtnConfirm2;
  private RelativeLayout mBtnCancel2;
  private LocalTextView mTxtConfirm1;
  private LocalTextView mTxtConfirm2;
  private LocalTextView mTxtCancel2;
  private View mViewCancel2;//취소버튼의 배경을 light로 만들때의 VIEW 객체

  private LocalTextView mTxtTitle;
  /**
   * A value of -1 means the layout's own text color is kept; since -1 is also 0xFFFFFFFF, an
   * explicit opaque white is treated the same way. The two content colors below follow the same
   * rule.
   */
  private int mTitleColor;
  private LocalTextView mTxtMainContent;
  private int mMainContentColor;
  private LocalTextView mTxtSubContent;
  private int mSubContentColor;

  /**
   * Read at click time: when true, a button click dismisses the dialog before its listener runs;
   * init forces it to true when neither listener is set.
   */
  private boolean mCancelable;

  private Context mContext;

  private CharSequence mTxtPositive;
  private CharSequence mTxtNegative;

  private CharSequence mTitle;
  private CharSequence mMainContent;
  private CharSequence mSubContent;

  /**
   * Drawable applied to the cancel button's background in onCreate; Builder.create always passes
   * one, the cancel drawable by default or the confirm drawable after
   * setNegativeButtonBackGroundToLight.
   */
  private int mViewCancel2BackgroundResource;//취소버튼의 배경을 지정

  private OnClickListener mPositiveListener;
  private OnClickListener mNegativeListener;

  /**
   * All three buttons share this listener. The cancel button is told apart by id, so both confirm
   * buttons report as positive, unless only a negative listener is set.
   */
  private View.OnClickListener mOnClickListener = new View.OnClickListener() {
    // Listeners receive 1 for positive and 0 for negative, not the DialogInterface BUTTON_
    // constants, so callers comparing the which argument must use these values.
    @Override
    public void onClick(View v) {
      // When not cancelable the dialog stays open after the listener returns unless something else
      // dismisses it.
      if (mCancelable) {
        dismiss();
      }

      if (v.getId() == mBtnCancel2.getId()) {
        if (mNegativeListener != null) {
          mNegativeListener.onClick(JoypleDialog.this, 0);
        }
      } else {
        if (mPositiveListener != null) {
          mPositiveListener.onClick(JoypleDialog.this, 1);
        } else if (mNegativeListener != null) {
          mNegativeListener.onClick(JoypleDialog.this, 0);
        }
      }
    }
  };

  /**
   * Private, so instances come only from Builder.create, which fills every field before the first
   * show.
   */
  private JoypleDialog(Context context) {
    super(context);
    mContext = context;
  }

  private void setTitle(@ColorInt int color, CharSequence title) {
    mTitleColor = color;
    mTitle = title;
  }

  private void setMainContent(@ColorInt int color, CharSequence content) {
    mMainContentColor = color;
    mMainContent = content;
  }

  private void setSubContent(@ColorInt int color, CharSequence content) {
    mSubContentColor = color;
    mSubContent = content;
  }

  /**
   * Only records the flag for the click listener and init; it does not call the Dialog
   * implementation.
   */
  @Override public void setCancelable(boolean flag) {
    mCancelable = flag;
  }

  private void setPositiveListener(CharSequence text, OnClickListener listener) {
    mTxtPositive = text;
    mPositiveListener = listener;
  }

  private void setNegativeListener(CharSequence text, OnClickListener listener) {
    mTxtNegative = text;
    mNegativeListener = listener;
  }

  private void setNegativeButtonBackGround(int resource) {
    mViewCancel2BackgroundResource = resource;
  }

  /**
   * Runs once, during the first show; the localized default button labels set here are overwritten
   * in init when custom labels were given, so init must stay after them.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // requestWindowFeature must come before setContentView, otherwise Android throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

    setContentView(JR.layout("joyple_dialog"));

    mContentFrameLayout = findViewById(JR.id("joylpe_dialog_content_frame"));
    mLayoutBtn1 = findViewById(JR.id("joyple_dialog_confirm_1_layout"));
    mLayoutBtn2 = findViewById(JR.id("joyple_dialog_confirm_2_layout"));
    mBtnConfirm1 = findViewById(JR.id("joyple_dialog_confirm_1_btn"));
    mBtnConfirm2 = findViewById(JR.id("joyple_dialog_confirm_2_btn"));
    mBtnCancel2 = findViewById(JR.id("joyple_dialog_cancel_2_btn"));
    mTxtConfirm1 = findViewById(JR.id("joyple_dialog_confirm_1_text"));
    mTxtConfirm1.setLocalText(
        LanguageDataAdapter.GetInstance().getLocalizeString("ui_common_confirm_btn_title"));
    mTxtConfirm2 = findViewById(JR.id("joyple_dialog_confirm_2_text"));
    mTxtConfirm2.setLocalText(
        LanguageDataAdapter.GetInstance().getLocalizeString("ui_common_confirm_btn_title"));
    mTxtCancel2 = findViewById(JR.id("joyple_dialog_cancel_2_text"));
    mTxtCancel2.setLocalText(
        LanguageDataAdapter.GetInstance().getLocalizeString("ui_common_cancel_btn_title"));
    mViewCancel2 = findViewById(JR.id("joyple_dialog_cancel_2_bg"));
    mViewCancel2.setBackgroundResource(mViewCancel2BackgroundResource);

    mTxtTitle = findViewById(JR.id("joyple_dialog_title_txt"));
    mTxtMainContent = findViewById(JR.id("joyple_dialog_main_content_txt"));
    mTxtSubContent = findViewById(JR.id("joyple_dialog_sub_content_txt"));

    // Must follow every findViewById above, since init dereferences all the view fields.
    init();
  }

  /**
   * Showing with the window unfocusable and then copying the activity's system UI flags keeps the
   * dialog from resetting those flags, such as a hidden navigation bar, as it appears; focus is
   * restored afterwards so the dialog can take input. The cast throws ClassCastException unless
   * the dialog was built with an Activity context.
   */
  @Override
  public void show() {
    // Set the dialog to not focusable.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    super.show();
    // Copy the activity's system UI visibility onto the dialog window.
    getWindow().getDecorView()
        .setSystemUiVisibility(((Activity) mContext).getWindow().getDecorView().getSystemUiVisibility());
    // Clear the not focusable flag from the window
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
  }

  /**
   * Applies the stored values once; changing the private fields after the first show has no effect
   * because only onCreate calls this.
   */
  private void init() {
    mBtnConfirm1.setOnClickListener(mOnClickListener);
    mBtnConfirm2.setOnClickListener(mOnClickListener);
    mBtnCancel2.setOnClickListener(mOnClickListener);

    // A missing title is INVISIBLE and keeps its space in the layout, while the content lines
    // below use GONE and collapse.
    if (TextUtils.isEmpty(mTitle)) {
      mTxtTitle.setVisibility(View.INVISIBLE);
    } else {
      mTxtTitle.setLocalText(mTitle);
      if (mTitleColor != -1) {
        mTxtTitle.setTextColor(mTitleColor);
      }
    }

    if (TextUtils.isEmpty(mMainContent)) {
      mTxtMainContent.setVisibility(View.GONE);
    } else {
      mTxtMainContent.setLocalText(mMainContent);
      if (mMainContentColor != -1) {
        mTxtMainContent.setTextColor(mMainContentColor);
      }
    }

    // Without a sub line the content frame's bottom margin is halved with integer division, e.g.
    // 25px becomes 12px; this happens once, because init runs only from onCreate.
    if (TextUtils.isEmpty(mSubContent)) {
      mTxtSubContent.setVisibility(View.GONE);
      FrameLayout.LayoutParams lp =
          (FrameLayout.LayoutParams) mContentFrameLayout.getLayoutParams();
      lp.bottomMargin = lp.bottomMargin / 2;
      mContentFrameLayout.setLayoutParams(lp);
    } else {
      mTxtSubContent.setLocalText(mSubContent);
      if (mSubContentColor != -1) {
        mTxtSubContent.setTextColor(mSubContentColor);
      }
    }
    // listener 가 없으면 모두 cancel 가능하다.
    if (mPositiveListener == null && mNegativeListener == null) {
      mCancelable = true;
      mLayoutBtn1.setVisibility(View.VISIBLE);
      mLayoutBtn2.setVisibility(View.GONE);
    } else {
      // The positive label goes to both confirm buttons because the visible layout is chosen only
      // below.
      if (!TextUtils.isEmpty(mTxtPositive)) {
        mTxtConfirm1.setLocalText(mTxtPositive);
        mTxtConfirm2.setLocalText(mTxtPositive);
      }
      if (!TextUtils.isEmpty(mTxtNegative)) {
        mTxtCancel2.setLocalText(mTxtNegative);
      }

      // 둘중 하나라도 없으면 확인버튼한개 가 된다.
      if (mPositiveListener == null || mNegativeListener == null) {
        mLayoutBtn1.setVisibility(View.VISIBLE);
        mLayoutBtn2.setVisibility(View.GONE);
      } else {
        mLayoutBtn1.setVisibility(View.GONE);
        mLayoutBtn2.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Collects settings in any order; each create() call gives a new dialog built from the current
   * values.
   */
  public static class Builder {
    private Context mContext;
    private int mTitleColor;
    private CharSequence mTitle;
    private int mMainContentColor;
    private CharSequence mMainContent;
    private int mSubContentColor;
    private CharSequence mSubContent;

    /**
     * Cancelable by default, so button clicks dismiss the dialog unless setCancelable(false) is
     * called.
     */
    private boolean mCancelable = true;

    private CharSequence mTxtPositiveBtn;
    private CharSequence mTxtNegativeBtn;

    private int mPositiveButtonColor;
    private int mNegativeButtonColor;
    /**
     * Resolved when the Builder is constructed; setNegativeButtonBackGroundToLight replaces it
     * with the confirm button's drawable.
     */
    private int mNegativeButtonBackGround = JR.drawable("joyple_dialog_cancel_btn");

    private OnClickListener mPositiveListener;
    private OnClickListener mNegativeListener;

    public Builder(Context context) {
      mContext = context;
    }

    /**
     * The one-argument setters pass -1, which init reads as keep the layout's text color.
     */
    public Builder setTitle(String title) {
      return setTitle(-1, title);
    }

    public Builder setTitle(@ColorInt int textColor, CharSequence text) {
      mTitleColor = textColor;
      mTitle = text;
      return this;
    }

    public Builder setMainContent(CharSequence text) {
      return setMainContent(-1, text);
    }

    public Builder setMainContent(@ColorInt int textColor, CharSequence textContent) {
      mMainContentColor = textColor;
      mMainContent = textContent;
      return this;
    }

    public Builder setSubContent(CharSequence message) {
      return setSubContent(-1, message);
    }

    public Builder setSubContent(@ColorInt int textColor, CharSequence message) {
      mSubContentColor = textColor;
      mSubContent = message;
      return this;
    }

    public Builder setCancelable(boolean cancelable) {
      mCancelable = cancelable;
      return this;
    }

    /**
     * A null label keeps the localized default text that onCreate sets; the same holds for
     * setNegativeButton.
     */
    public Builder setPositiveButton(final OnClickListener listener) {
      return setPositiveButton(null, listener);
    }

    public Builder setPositiveButton(CharSequence text, final OnClickListener listener) {
      mTxtPositiveBtn = text;
      mPositiveListener = listener;
      return this;
    }

    public Builder setNegativeButton(final OnClickListener listener) {
      return setNegativeButton(null, listener);
    }

    public Builder setNegativeButton(CharSequence text, final OnClickListener listener) {
      mTxtNegativeBtn = text;
      mNegativeListener = listener;
      return this;
    }

    public Builder setNegativeButtonBackGroundToLight() {
      mNegativeButtonBackGround = JR.drawable("joyple_dialog_confirm_btn");
      return this;
    }

    public JoypleDialog create() {
      JoypleDialog dialog = new JoypleDialog(mContext);
      // Touching outside never closes the dialog, whatever the cancelable flag is.
      dialog.setCanceledOnTouchOutside(false);
      dialog.setTitle(mTitleColor, mTitle);
      dialog.setMainContent(mMainContentColor, mMainContent);
      dialog.setSubContent(mSubContentColor, mSubContent);
      dialog.setCancelable(mCancelable);
      dialog.setPositiveListener(mTxtPositiveBtn, mPositiveListener);
      dialog.setNegativeListener(mTxtNegativeBtn, mNegativeListener);
      dialog.setNegativeButtonBackGround(mNegativeButtonBackGround);
      return dialog;
    }
  }
}
