/*
 * Drives an email-and-password login form that sits inside a larger screen, finding its widgets by
 * resource name through JR and filling their text from LanguageDataAdapter. init must run first;
 * it binds the widgets, prefills the saved login email and attaches the listeners that every other
 * method relies on. Text watchers switch the login button between enabled and the disabled
 * overlay. Submitting by button click or by the keyboard's Done action runs both validators and
 * then hands the credentials to JoypleEmailLisener.result, while the register and forgot-password
 * buttons report through onClick. setResultInfo lets the caller show a failure code in the form.
 */
package com.galvano.platform.account.ui.view;

import android.app.Activity;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.galvano.platform.account.ui.common.JoypleActivity;
import com.galvano.platform.account.ui.custom.BackPressEditText;
import com.galvano.platform.account.ui.custom.LocalTextView;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.utils.JoypleUtil;

public class JoypleEmailLoginView {
	private JoypleActivity mMainActivity;
	private LocalTextView mTxtRegister, mTxtFindPassword, mTxtEmailError, mTxtEmailPasswordError, mTxtEmail, mTxtPassword;
	private RelativeLayout mBtnRegister, mBtnFindPassword, mBtnLogin, mBtnDisableLogin, mLayoutEmailContext;
	private BackPressEditText mEditEmail, mEditPassword;
	private View mLineEmail, mLinePassword;
	/**
	 * Visibility of the email content area, kept in a field so that init applies whatever
	 * onClickEmail last set; it starts hidden.
	 */
	private int mEmailVisible = View.GONE;
	private JoypleEmailLisener mJoypleEmailLisener;
	/**
	 * REGISTER_N_ENROLL is sent by the register button and FIND_EMAIL by the forgot-password
	 * button.
	 */
	public enum JoypleEmailClickEvent {REGISTER_N_ENROLL, FIND_EMAIL}

	/**
	 * The cast throws ClassCastException unless the activity is a JoypleActivity, whose keyboard
	 * helpers are used throughout.
	 */
	public JoypleEmailLoginView(Activity activity, JoypleEmailLisener joypleEmailLisener) 
	{
		mMainActivity = (JoypleActivity) activity;
		mJoypleEmailLisener = joypleEmailLisener;
	}

	/**
	 * Callback owned by the caller: onClick for navigation buttons, result only after both fields
	 * pass validation.
	 */
	public interface JoypleEmailLisener
	{
		void onClick(JoypleEmailClickEvent event);
		void result(String email, String password);
	}

	/**
	 * Every widget field is null until this runs, so the listeners, onClickEmail and setResultInfo
	 * all depend on it having been called with the inflated layout.
	 */
	public void init(View v) 
	{
		mLayoutEmailContext	= (RelativeLayout) v.findViewById(JR.id("joyple_email_contents_area"));
		mBtnRegister = (RelativeLayout) v.findViewById(JR.id("joyple_email_register_btn"));
		mBtnFindPassword = (RelativeLayout) v.findViewById(JR.id("joyple_email_forgot_password_btn"));
		mBtnLogin = (RelativeLayout) v.findViewById(JR.id("joyple_email_login_try_btn"));
		mBtnDisableLogin = (RelativeLayout) v.findViewById(JR.id("joyple_email_login_try_disable_btn"));
		((LocalTextView) v.findViewById(JR.id("joyple_email_login_try_text"))).setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_login_login_top_title"));
		mEditEmail = (BackPressEditText) v.findViewById(JR.id("joyple_email_account_edit"));
		mEditEmail.setHint(LanguageDataAdapter.GetInstance().getLocalizeString("ui_register_enter_your_email_address"));
		mEditPassword = (BackPressEditText) v.findViewById(JR.id("joyple_email_password_edit"));
		mEditPassword.setHint(LanguageDataAdapter.GetInstance().getLocalizeString("ui_register_enter_your_password"));
		mTxtRegister = (LocalTextView) v.findViewById(JR.id("joyple_email_register_text"));
		mTxtRegister.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_register_with_email"));
		mTxtFindPassword = (LocalTextView) v.findViewById(JR.id("joyple_email_forgot_password_text"));
		mTxtFindPassword.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_forgot_passsword"));
		mTxtEmailError = (LocalTextView) v.findViewById(JR.id("joyple_email_account_error_text"));
		mTxtEmailPasswordError = (LocalTextView) v.findViewById(JR.id("joyple_email_password_error_text"));
		mTxtEmail = (LocalTextView) v.findViewById(JR.id("joyple_email_account_text"));
		mTxtEmail.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_register_email_account"));
		mTxtPassword = (LocalTextView) v.findViewById(JR.id("joyple_email_password_text"));
		mTxtPassword.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_register_password"));
		mLineEmail = v.findViewById(JR.id("joyple_email_account_edit_focus_line"));
		mLinePassword = v.findViewById(JR.id("joyple_email_password_edit_focus_line"));

		// Focus underlines stay hidden until onFocusChangeListener shows them for the focused
		// field.
		mLineEmail.setVisibility(View.GONE);
		mLinePassword.setVisibility(View.GONE);
		mLayoutEmailContext.setVisibility(mEmailVisible);

		// Error labels start empty and INVISIBLE rather than GONE, so they keep their space and
		// showing one does not shift the layout.
		mTxtEmailError.setLocalText("");
		mTxtEmailPasswordError.setLocalText("");

		// 밑줄 표시
		SpannableString registerContent = new SpannableString(mTxtRegister.getText());
		// The underline spans the whole localized string, from 0 to its length, and is reapplied
		// through setLocalText so the label keeps it.
		registerContent.setSpan(new UnderlineSpan(), 0, registerContent.length(), 0);
		mTxtRegister.setLocalText(registerContent);

		SpannableString findPasswordContent = new SpannableString(mTxtFindPassword.getText());
		findPasswordContent.setSpan(new UnderlineSpan(), 0, findPasswordContent.length(), 0);
		mTxtFindPassword.setLocalText(findPasswordContent);

		mTxtEmailError.setVisibility(View.INVISIBLE);
		mTxtEmailPasswordError.setVisibility(View.INVISIBLE);

		// 저장된 로그인 이메일 세팅
		mEditEmail.setText(JoypleSharedPreferenceManager.getLoginEmail(mMainActivity));

		mBtnRegister.setOnClickListener(onClickListener);
		mBtnFindPassword.setOnClickListener(onClickListener);
		mBtnRegister.setOnTouchListener(onTouchListener);
		mBtnFindPassword.setOnTouchListener(onTouchListener);
		mBtnLogin.setOnClickListener(onClickListener);

		// The saved email is set before the watchers are attached, so it does not change the
		// button state; login stays disabled until either field is edited.
		mBtnLogin.setEnabled(false);

		mEditEmail.setOnEditorActionListener(onEditorActionListener);
		mEditPassword.setOnEditorActionListener(onEditorActionListener);
		mEditEmail.setOnFocusChangeListener(onFocusChangeListener);
		mEditPassword.setOnFocusChangeListener(onFocusChangeListener);
		mEditEmail.addTextChangedListener(new TextWatcher()
		{
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Enabled if either field has text: clearing the email while the password holds "abc"
			// leaves login enabled, and only both empty shows the disabled overlay.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (TextUtils.isEmpty(s.toString()))
				{
					if (mEditPassword.getText().toString().length() == 0)
					{
						mBtnLogin.setEnabled(false);
						mBtnDisableLogin.setVisibility(View.VISIBLE);
					}
					else
					{
						mBtnLogin.setEnabled(true);
						mBtnDisableLogin.setVisibility(View.GONE);
					}
				}
				else
				{
					mBtnLogin.setEnabled(true);
					mBtnDisableLogin.setVisibility(View.GONE);
				}
			}
		});

		mEditPassword.addTextChangedListener(new TextWatcher()
		{
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Login is enabled when either field has text, as in the email watcher.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (TextUtils.isEmpty(s.toString()))
				{
					if (mEditEmail.getText().toString().length() == 0)
					{
						mBtnLogin.setEnabled(false);
						mBtnDisableLogin.setVisibility(View.VISIBLE);
					}
					else
					{
						mBtnLogin.setEnabled(true);
						mBtnDisableLogin.setVisibility(View.GONE);
					}
				}
				else
				{
					mBtnLogin.setEnabled(true);
					mBtnDisableLogin.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Stricter than the watchers: both fields must be non-empty to enable login.
	 */
	private void settingEnableLoginBtn() {
		if (mEditEmail.getText().toString().length() > 0 && mEditPassword.getText().toString().length() > 0) {
			mBtnLogin.setEnabled(true);
			mBtnDisableLogin.setVisibility(View.GONE);
		}
		else {
			mBtnLogin.setEnabled(false);
			mBtnDisableLogin.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Register and find-password hide the keyboard before reporting, and login hides it only once
	 * validation passes.
	 */
	private OnClickListener onClickListener = new OnClickListener() 
	{
		public void onClick(View v) {
			int viewId = v.getId();

			if (viewId == mBtnRegister.getId()) {
				mMainActivity.hideSoftKeyboard(mEditEmail);
				mJoypleEmailLisener.onClick(JoypleEmailClickEvent.REGISTER_N_ENROLL);
			}
			else if (viewId == mBtnFindPassword.getId()) {
				mMainActivity.hideSoftKeyboard(mEditEmail);
				mJoypleEmailLisener.onClick(JoypleEmailClickEvent.FIND_EMAIL);
			}
			else if (viewId == mBtnLogin.getId()) {
				String sEmail = mEditEmail.getText().toString();
				String sPassword = mEditPassword.getText().toString();

				// The && short-circuits, so an invalid email stops before the password is checked
				// and the password error label is left unchanged.
				if(isValidateEmail(sEmail) && isValidatePassword(sPassword)) {	
					mMainActivity.hideSoftKeyboard(mEditEmail);
					mJoypleEmailLisener.result(sEmail, sPassword);
				}
			}
		}
	};

	/**
	 * Returning true consumes the keyboard action, which keeps focus in the current field;
	 * returning false lets the default action run.
	 */
	private OnEditorActionListener onEditorActionListener = new OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			int viewId = v.getId();

			if(viewId == mEditEmail.getId()) {

				// Next on the email field moves on only when the email is valid, because an
				// invalid one returns true and the validator has already shown the error.
				if(actionId == EditorInfo.IME_ACTION_NEXT){
					String sEmail = mEditEmail.getText().toString();
					boolean isValidEmail = isValidateEmail(sEmail);
					return !isValidEmail;
				}
			}
			else if(viewId == mEditPassword.getId()) {


				// Done re-checks the email first, because the user may have reached the password
				// field by touch without the Next check running.
				if(actionId == EditorInfo.IME_ACTION_DONE){
					String sEmail = mEditEmail.getText().toString();
					String sPassword = mEditPassword.getText().toString();
					boolean isValidEmail = isValidateEmail(sEmail);
					if(!isValidEmail)
						return true;

					boolean isValidPassword = isValidatePassword(sPassword);
					if(!isValidPassword)
						return true;

					mJoypleEmailLisener.result(sEmail, sPassword);
				}
			}
			// Reached for other action ids, for other views, and after a successful result call.
			return false ;
		}
	};

	/**
	 * Shared by both edit fields: the focused one shows its underline and an orange label, and
	 * losing focus hides the line and turns the label gray.
	 */
	private OnFocusChangeListener onFocusChangeListener = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			int viewId = v.getId();

			int visible = hasFocus ? View.VISIBLE : View.GONE;
			int color = hasFocus ? JR.colorData("JoypleOrangeText") : JR.colorData("JoypleGrayText");

			if(viewId == mEditEmail.getId()) {
				mLineEmail.setVisibility(visible);
				mTxtEmail.setTextColor(color);
			}
			else if (viewId == mEditPassword.getId()) {
				mLinePassword.setVisibility(visible);
				mTxtPassword.setTextColor(color);
			}
		}
	};

	/**
	 * Gives press feedback by turning a label orange on down and white on up or cancel.
	 */
	private OnTouchListener onTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int viewId = v.getId();

			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
			{
				if(viewId == mBtnRegister.getId())
					mTxtRegister.setTextColor(JR.colorData("JoypleOrangeText"));
				else if(viewId == mBtnFindPassword.getId())
					mTxtFindPassword.setTextColor(JR.colorData("JoypleOrangeText"));

				break;
			}
			case MotionEvent.ACTION_UP :
			case MotionEvent.ACTION_CANCEL :
			{
				if(viewId == mBtnRegister.getId())
					mTxtRegister.setTextColor(JR.colorData("JoypleWhiteText"));
				else if(viewId == mBtnFindPassword.getId())
					mTxtFindPassword.setTextColor(JR.colorData("JoypleWhiteText"));

				break;
			}
			default:
				break;
			}
			// Not consuming the touch lets the same gesture still reach onClickListener.
			return false;
		}
	};



	/**
	 * Stores VISIBLE so a later init keeps the area shown, then focuses the email field and opens
	 * the keyboard.
	 */
	public void onClickEmail() {
		mEmailVisible = View.VISIBLE;
		mLayoutEmailContext.setVisibility(mEmailVisible);
		mEditEmail.setFocusable(true);
		mEditEmail.requestFocus();
		mMainActivity.showSoftkeyboard(mEditEmail);
	}

	/**
	 * Each known code shows a localized message and clears fields. -100 and -113 use the email
	 * error label, clear both fields and refocus the email. -101 uses the password label and
	 * clears only the password.
	 */
	public void setResultInfo(int errorCode)
	{
		if(errorCode == -100)
		{
			mTxtEmailError.setVisibility(View.VISIBLE);
			mTxtEmailError.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_findpw_notexist_label_title"));
			mEditEmail.setText("");
			mEditPassword.setText("");
			mEditEmail.requestFocus();
		}
		else if(errorCode == -101)
		{
			mTxtEmailPasswordError.setVisibility(View.VISIBLE);
			mTxtEmailPasswordError.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_invalid_account_password"));
			mEditPassword.setText("");
			mEditPassword.requestFocus();
		}
		else if(errorCode == -113)
		{
			mTxtEmailError.setVisibility(View.VISIBLE);
			mTxtEmailError.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_common_duplemail_label_title"));
			mEditEmail.setText("");
			mEditPassword.setText("");
			mEditEmail.requestFocus();
		}
		else if(errorCode == -513){
			mEditPassword.setText("");
			mEditPassword.requestFocus();
		}
		else
		{
			mEditEmail.setText("");
			mEditPassword.setText("");
			mEditEmail.requestFocus();
		}
	}

	/**
	 * Besides returning the result, this updates the email error label, focus and keyboard, so
	 * calling it changes what is on screen.
	 */
	private boolean isValidateEmail(String sEmail) {
		if(TextUtils.isEmpty(sEmail))
		{
			mTxtEmailError.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_common_emptyemail_label_title"));
			mTxtEmailError.setVisibility(View.VISIBLE);
			mEditEmail.requestFocus();
			mMainActivity.hideSoftKeyboard(mEditEmail);
			return false;
		}
		else
		{
			if (!JoypleUtil.isValidateEmailAddress(sEmail))
			{
				mTxtEmailError.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_common_invalidemail_label_title"));
				mTxtEmailError.setVisibility(View.VISIBLE);
				// A malformed address is erased, which makes the email watcher run again and
				// recompute the login button from the password field.
				mEditEmail.setText("");
				mEditEmail.requestFocus();
				mMainActivity.hideSoftKeyboard(mEditEmail);
				return false;
			}

			// On success, any earlier email error is cleared so a stale message doesn't stay after
			// a corrected entry.
			mTxtEmailError.setLocalText("");
			mTxtEmailError.setVisibility(View.INVISIBLE);
		}
		return true;
	}

	/**
	 * Only emptiness is checked; a password of any non-empty length passes and clears the previous
	 * password error.
	 */
	private boolean isValidatePassword(String sPassword) {
		if(TextUtils.isEmpty(sPassword))
		{
			mTxtEmailPasswordError.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_common_emptypw_label_title"));
			mTxtEmailPasswordError.setVisibility(View.VISIBLE);
			mEditPassword.requestFocus();
			mMainActivity.hideSoftKeyboard(mEditPassword);
			return false;
		}
		else
		{
			mTxtEmailPasswordError.setLocalText("");
			mTxtEmailPasswordError.setVisibility(View.INVISIBLE);
		}
		return true;
	}
}
