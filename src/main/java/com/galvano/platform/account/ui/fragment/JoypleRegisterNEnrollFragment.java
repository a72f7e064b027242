/*
 * Runs an email sign-up form with email, password and confirmation fields, plus a policy checkbox
 * for Korea, and submits it either as a new join or as an extra email account on an existing user.
 * onCreateView binds and localizes the views and then calls init, which wires the focus,
 * editor-action and text listeners. The keyboard Next/Done keys and the register button run the
 * same validators, in field order, before any request is sent. The validators write into shared
 * error labels and move focus, so the first failing field is the one the user sees. The join path
 * ends with an activity result code, while the add-account path also reloads the profile and then
 * either pops back or finishes, depending on mMainFragmentType.
 */
package com.galvano.platform.account.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvano.platform.Joyple;
import com.galvano.platform.account.JoypleAuthService;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.model.JoypleProfile;
import com.galvano.platform.account.ui.common.BaseFragment;
import com.galvano.platform.account.ui.common.FragmentType;
import com.galvano.platform.account.ui.custom.BackPressEditText;
import com.galvano.platform.account.ui.custom.LocalTextView;
import com.galvano.platform.account.ui.custom.LockableScrollView;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.JoypleLoadingManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.AsyncErrorDialog;
import com.galvano.platform.common.utils.JoypleUtil;

public class JoypleRegisterNEnrollFragment extends BaseFragment {
	/**
	 * Used only as a prefix for the join-failure log line.
	 */
	private static String TAG = JoypleUtil.GetClassTagName(JoypleRegisterNEnrollFragment.class);

	private LockableScrollView mScrollView;

	/**
	 * Input fields that every validation path reads in the same order: email, then password, then
	 * confirmation.
	 */
	private BackPressEditText mEditEmailNPwd;
	private BackPressEditText mEditPwd;
	private BackPressEditText mEditPwdConfirm;

	private LocalTextView mTxtEmailNPwd;
	private LocalTextView mTxtEmailPwd;
	private LocalTextView mTxtEmailConfirm;

	/**
	 * Per-field error labels. They are set INVISIBLE rather than GONE when cleared, so they keep
	 * their space and the form does not jump when an error appears.
	 */
	private LocalTextView mTxtEmailNPwdErr;
	private LocalTextView mTxtEmailPwdErr;
	private LocalTextView mTxtEmailConfirmErr;
	private LocalTextView mTxtPolicy;
	private LocalTextView mTxtPolicyErr;

	/**
	 * Underlines shown only while their own field has focus, toggled by the shared focus listener.
	 */
	private View mLineEmailNPwd;
	private View mLinePassword;
	private View mLineConfirm;

	private RelativeLayout mLayoutPolicy;
	private CheckBox mCheckPolicy;

	/**
	 * mBtnRegister takes the clicks. The text watchers show mBtnDisableRegister only when all
	 * three fields are empty and hide it otherwise.
	 */
	private RelativeLayout mBtnRegister;
	private RelativeLayout mBtnDisableRegister;

	/**
	 * Chooses where a successful add-account flow goes. With the default JOYPLE_ACCOUNT_SETTING
	 * the fragment pops back; any other value sets result 15010 and finishes. It must be set
	 * before the request completes to take effect.
	 */
	private FragmentType mMainFragmentType = FragmentType.JOYPLE_ACCOUNT_SETTING;

	public JoypleRegisterNEnrollFragment() {
		// fragmentType picks the submit path: JOYPLE_REGISTER calls requestJoin, and any other
		// value calls requestAddEmailAccount. layoutId names the layout that the base class is
		// given.
		this.fragmentType = FragmentType.JOYPLE_REGISTER;
		this.layoutId = JR.layout("fragment_joyple_register_n_enroll");
	}

	public void setMainFragmentType(FragmentType type) {
		mMainFragmentType = type;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// rootView is read only after the base call. If it is still null, the fragment finishes
		// itself and returns no view instead of failing on the lookups below.
		if (this.rootView == null) {
			this.finish();
			return null;
		}

		mScrollView = (LockableScrollView) this.rootView.findViewById(JR.id("joyple_register_scroll"));
		mEditEmailNPwd = (BackPressEditText) this.rootView.findViewById(JR.id("joyple_register_email_edit"));
		String hint = LanguageDataAdapter.GetInstance().getLocalizeString("ui_register_enter_your_email_address");
		mEditEmailNPwd.setHint(hint);
		mEditPwd = (BackPressEditText) this.rootView.findViewById(JR.id("joyple_register_password_edit"));
		hint = LanguageDataAdapter.GetInstance().getLocalizeString("ui_register_enter_your_password");
		mEditPwd.setHint(hint);
		mEditPwdConfirm = (BackPressEditText) this.rootView.findViewById(JR.id("joyple_register_confirm_password_edit"));
		hint = LanguageDataAdapter.GetInstance().getLocalizeString("ui_register_enter_your_password_again");
		mEditPwdConfirm.setHint(hint);

		mTxtEmailNPwd = (LocalTextView) this.rootView.findViewById(JR.id("joyple_register_account_text"));
		mTxtEmailNPwd.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_register_email_account"));
		mTxtEmailPwd = (LocalTextView) this.rootView.findViewById(JR.id("joyple_register_password_text"));
		mTxtEmailPwd.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_register_password"));
		mTxtEmailConfirm = (LocalTextView) this.rootView.findViewById(JR.id("joyple_register_confirm_password_text"));
		mTxtEmailConfirm.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_comfirm_password"));

		mTxtEmailNPwdErr = (LocalTextView) this.rootView.findViewById(JR.id("joyple_register_email_error_text"));
		mTxtEmailPwdErr = (LocalTextView) this.rootView.findViewById(JR.id("joyple_register_password_error_text"));
		mTxtEmailConfirmErr = (LocalTextView) this.rootView.findViewById(JR.id("joyple_register_confirm_password_error_text"));

		mLineEmailNPwd = this.rootView.findViewById(JR.id("joyple_register_email_edit_focus_line"));
		mLinePassword = this.rootView.findViewById(JR.id("joyple_register_password_edit_focus_line"));
		mLineConfirm = this.rootView.findViewById(JR.id("joyple_register_confirm_password_edit_focus_line"));

		mLayoutPolicy = (RelativeLayout) this.rootView.findViewById(JR.id("joyple_register_policy_layout"));
		mCheckPolicy = (CheckBox) this.rootView.findViewById(JR.id("joyple_register_policy_checkBox"));
		mTxtPolicy = (LocalTextView) rootView.findViewById(JR.id("joyple_register_policy_text"));
		mTxtPolicyErr = (LocalTextView) this.rootView.findViewById(JR.id("joyple_register_policy_error_text"));

		LocalTextView textView = (LocalTextView) this.rootView.findViewById(JR.id("joyple_register_try_btn_text"));
		textView.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_button_title_next"));

		mBtnRegister = (RelativeLayout) this.rootView.findViewById(JR.id("joyple_register_try_btn"));
		mBtnDisableRegister = (RelativeLayout) this.rootView.findViewById(JR.id("joyple_register_try_disable_btn"));

		// init dereferences every field bound above, so it must stay after all the lookups.
		init();

		return rootView;
	}

	private void init() {

		// The policy row and its error start hidden. The row is revealed only for Korea, and only
		// there do the submit paths require the box to be checked.
		mLayoutPolicy.setVisibility(View.GONE);
		mTxtPolicyErr.setVisibility(View.GONE);
		mTxtPolicy.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_register_policy_14"));
		mTxtPolicyErr.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_register_policy_14"));

		if (JoypleGameInfoManager.GetInstance().isKorea()) {
			mLayoutPolicy.setVisibility(View.VISIBLE);
		}
		// Unchecking the box shows the policy error right away; checking it clears the error,
		// without waiting for another submit attempt.
		mCheckPolicy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mTxtPolicyErr.setVisibility(View.GONE);
				} else {
					mTxtPolicyErr.setVisibility(View.VISIBLE);
				}
			}
		});

		// Starts every field in its unfocused, error-free look. The focus listener and the
		// validators change these states later.
		mLineEmailNPwd.setVisibility(View.GONE);
		mLinePassword.setVisibility(View.GONE);
		mLineConfirm.setVisibility(View.GONE);
		mTxtEmailNPwdErr.setLocalText("");
		mTxtEmailPwdErr.setLocalText("");
		mTxtEmailConfirmErr.setLocalText("");
		mTxtEmailNPwdErr.setVisibility(View.INVISIBLE);
		mTxtEmailPwdErr.setVisibility(View.INVISIBLE);
		mTxtEmailConfirmErr.setVisibility(View.INVISIBLE);

		// One listener serves all three fields, told apart by view id. Returning true consumes the
		// key, so focus stays on the field that failed. Returning false lets the default Next/Done
		// behaviour go on.
		TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				int editId = v.getId();
				if (editId == mEditEmailNPwd.getId()) {
					if (actionId == EditorInfo.IME_ACTION_NEXT) {

						String strEmail = mEditEmailNPwd.getText().toString();

						// For example, with "abc" typed, the validator fails, clears the field and
						// shows the invalid-email error, and the method returns true so Next does
						// not move on to the password field.
						return !isValidateEmail(strEmail);
					}

				} else if (editId == mEditPwd.getId()) {
					if (actionId == EditorInfo.IME_ACTION_NEXT) {

						String strPwd = mEditPwd.getText().toString();

						return !isValidatePwd(strPwd);
					}

				} else if (editId == mEditPwdConfirm.getId()) {
					if (actionId == EditorInfo.IME_ACTION_DONE) {

						String strEmail = mEditEmailNPwd.getText().toString();
						String strPwd = mEditPwd.getText().toString();
						String strPwdConfirm = mEditPwdConfirm.getText().toString();

						// The || chain short-circuits, so only the first failing field gets its
						// error refreshed. With a valid email and an empty password, the email
						// error is cleared, the password error is shown, and the confirmation is
						// not checked at all.
						if (!isValidateEmail(strEmail) || !isValidatePwd(strPwd) || !isValidatePwdConfirm(strPwd, strPwdConfirm)) {
							return true; // event consume
						} else {
							// 회원가입 약관 동의
							if (JoypleGameInfoManager.GetInstance().isKorea()) {
								if (mCheckPolicy.isChecked() == false) {
									mTxtPolicyErr.setVisibility(View.VISIBLE);
									// Hides the keyboard and scrolls to the bottom so the policy
									// error under the form can be seen. The button click path
									// shows the error without doing either.
									hideSoftKeyboard(mEditEmailNPwd);
									mScrollView.fullScroll(View.FOCUS_DOWN);
									return true; // event consume
								}
							}
						}

						// strPwdConfirm is sent as the password, and it equals strPwd once
						// isValidatePwdConfirm has passed. After the request starts, the method
						// falls through and returns false.
						if (fragmentType == FragmentType.JOYPLE_REGISTER) {
							requestJoin(strEmail, strPwdConfirm);
						} else {
							// 계정 추가> 이메일로 가입 시도
							requestAddEmailAccount(strEmail, strPwdConfirm);
						}

					}
				}

				return false;
			}
		};

		View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				// Any focus change turns scrolling back on for the LockableScrollView.
				mScrollView.setScrollingEnabled(true);

				int editId = v.getId();
				// Gaining focus shows the field's underline and turns its label orange. Losing
				// focus hides the underline and turns the label gray.
				int visibilityType = hasFocus ? View.VISIBLE : View.GONE;
				String colorCode = hasFocus ? "JoypleOrangeText" : "JoypleGrayText";
				int txtColor = JR.colorData(colorCode);

				if (editId == mEditEmailNPwd.getId()) {
					mLineEmailNPwd.setVisibility(visibilityType);
					mTxtEmailNPwd.setTextColor(txtColor);
				} else if (editId == mEditPwd.getId()) {
					mLinePassword.setVisibility(visibilityType);
					mTxtEmailPwd.setTextColor(txtColor);
				} else if (editId == mEditPwdConfirm.getId()) {
					mLineConfirm.setVisibility(visibilityType);
					mTxtEmailConfirm.setTextColor(txtColor);
				}

			}
		};

		mEditEmailNPwd.setOnEditorActionListener(onEditorActionListener);
		mEditPwd.setOnEditorActionListener(onEditorActionListener);
		mEditPwdConfirm.setOnEditorActionListener(onEditorActionListener);

		mEditEmailNPwd.setOnFocusChangeListener(onFocusChangeListener);
		mEditPwd.setOnFocusChangeListener(onFocusChangeListener);
		mEditPwdConfirm.setOnFocusChangeListener(onFocusChangeListener);

		mEditEmailNPwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The button is disabled only when this field and both others are empty. Any
				// non-empty field enables it. For example, clearing the email while the password
				// still holds text leaves the button enabled. The two watchers below apply the
				// same rule to their own fields.
				if (TextUtils.isEmpty(s.toString())) {
					String strPwd = mEditPwd.getText().toString();
					String strPwdConfirm = mEditPwdConfirm.getText().toString();
					if (strPwd.length() == 0 && strPwdConfirm.length() == 0) {
						mBtnRegister.setEnabled(false);
						mBtnDisableRegister.setVisibility(View.VISIBLE);
					} else {
						mBtnRegister.setEnabled(true);
						mBtnDisableRegister.setVisibility(View.GONE);
					}
				} else {
					mBtnRegister.setEnabled(true);
					mBtnDisableRegister.setVisibility(View.GONE);
				}
			}  

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mEditPwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (TextUtils.isEmpty(s.toString())) {
					String strEmail = mEditEmailNPwd.getText().toString();
					String strPwdConfirm = mEditPwdConfirm.getText().toString();
					if (strEmail.length() == 0 && strPwdConfirm.length() == 0) {
						mBtnRegister.setEnabled(false);
						mBtnDisableRegister.setVisibility(View.VISIBLE);
					} else {
						mBtnRegister.setEnabled(true);
						mBtnDisableRegister.setVisibility(View.GONE);
					}
				} else {
					mBtnRegister.setEnabled(true);
					mBtnDisableRegister.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mEditPwdConfirm.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (TextUtils.isEmpty(s.toString())) {
					String strEmail = mEditEmailNPwd.getText().toString();
					String strPwd = mEditPwd.getText().toString();
					if (strEmail.length() == 0 && strPwd.length() == 0) {
						mBtnRegister.setEnabled(false);

						mBtnDisableRegister.setVisibility(View.VISIBLE);
					} else {
						mBtnRegister.setEnabled(true);
						mBtnDisableRegister.setVisibility(View.GONE);
					}
				} else {
					mBtnRegister.setEnabled(true);
					mBtnDisableRegister.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Starts disabled until a watcher sees text in some field. Input alone does not make the
		// form valid; the click handler still validates every field.
		mBtnRegister.setOnClickListener(onClickListener);
		mBtnRegister.setEnabled(false);

	}

	/**
	 * Assigned as an instance field initializer, so it is already set when init attaches it during
	 * onCreateView.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			if (viewId == mBtnRegister.getId()) {
				String strEmail = mEditEmailNPwd.getText().toString();
				String strPwd = mEditPwd.getText().toString();
				String strPwdConfirm = mEditPwdConfirm.getText().toString();

				// Same ordered, short-circuit validation as the Done key, so the first invalid
				// field takes focus and shows its error.
				if (!isValidateEmail(strEmail) || !isValidatePwd(strPwd) || !isValidatePwdConfirm(strPwd, strPwdConfirm)) {
					return;
				}

				// 회원가입 약관 동의
				if (JoypleGameInfoManager.GetInstance().isKorea()) {
					// Without a checked policy box in Korea, the click only reveals the error and
					// sends nothing.
					if (mCheckPolicy.isChecked() == false) {
						mTxtPolicyErr.setVisibility(View.VISIBLE);
						return;
					}
				}

				if (fragmentType == FragmentType.JOYPLE_REGISTER) {
					requestJoin(strEmail, strPwdConfirm);
				} else {
					// 계정 추가> 이메일로 가입 시도
					requestAddEmailAccount(strEmail, strPwdConfirm);
				}

			}

		}
	};

	/**
	 * On an empty value it shows the empty-email error and keeps the text. On a malformed value it
	 * also clears the field, which fires the email text watcher. On success it blanks and hides
	 * the label. Focus returns to the email field on either failure.
	 */
	private boolean isValidateEmail(String strEmail) {
		if (TextUtils.isEmpty(strEmail)) {
			mTxtEmailNPwdErr.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_common_emptyemail_label_title"));
			mTxtEmailNPwdErr.setVisibility(View.VISIBLE);
			mEditEmailNPwd.requestFocus();
			hideSoftKeyboard(mTxtEmailNPwdErr);
			return false;
		} else if (!JoypleUtil.isValidateEmailAddress(strEmail)) {
			mTxtEmailNPwdErr.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_common_invalidemail_label_title"));
			mTxtEmailNPwdErr.setVisibility(View.VISIBLE);
			mEditEmailNPwd.setText("");
			mEditEmailNPwd.requestFocus();
			hideSoftKeyboard(mTxtEmailNPwdErr);
			return false;

		}

		mTxtEmailNPwdErr.setLocalText("");
		mTxtEmailNPwdErr.setVisibility(View.INVISIBLE);
		return true;
	}

	/**
	 * Same pattern as the email check: empty shows one message, an invalid format shows another
	 * and clears the field, and success hides the label.
	 */
	private boolean isValidatePwd(String strPwd) {
		if (TextUtils.isEmpty(strPwd)) {
			mTxtEmailPwdErr.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_common_emptypw_label_title"));
			mTxtEmailPwdErr.setVisibility(View.VISIBLE);
			mEditPwd.requestFocus();
			hideSoftKeyboard(mTxtEmailPwdErr);
			return false;
		}

		else if (!JoypleUtil.isValidatePassword(strPwd)) {
			mTxtEmailPwdErr.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_common_invalidpw_label_title"));
			mTxtEmailPwdErr.setVisibility(View.VISIBLE);
			mEditPwd.setText("");
			mEditPwd.requestFocus();
			hideSoftKeyboard(mTxtEmailPwdErr);
			return false;
		}

		mTxtEmailPwdErr.setLocalText("");
		mTxtEmailPwdErr.setVisibility(View.INVISIBLE);
		return true;
	}

	/**
	 * The confirmation is compared with String.equals, so it must match exactly, case included. A
	 * mismatch clears only the confirmation field and keeps the password.
	 */
	private boolean isValidatePwdConfirm(String strPwd, String strPwdConfirm) {
		if (TextUtils.isEmpty(strPwdConfirm)) {
			mTxtEmailConfirmErr.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_common_emptypw_label_title"));
			mTxtEmailConfirmErr.setVisibility(View.VISIBLE);
			mEditPwdConfirm.requestFocus();
			hideSoftKeyboard(mTxtEmailConfirmErr);
			return false;
		} else if (!strPwd.equals(strPwdConfirm)) {
			mTxtEmailConfirmErr.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_login_differpw_label_title"));
			mTxtEmailConfirmErr.setVisibility(View.VISIBLE);
			mEditPwdConfirm.setText("");
			mEditPwdConfirm.requestFocus();
			hideSoftKeyboard(mTxtEmailConfirmErr);
			return false;
		}

		mTxtEmailConfirmErr.setLocalText("");
		mTxtEmailConfirmErr.setVisibility(View.INVISIBLE);

		return true;
	}

	/**
	 * Clears all three fields and reopens the keyboard on the email field. If the fields held
	 * text, the watchers see the email, then the password, then the confirmation emptied, so the
	 * last watcher finds all three empty and disables the button.
	 */
	private void initAccountsField() {
		mEditEmailNPwd.setText("");
		mEditPwd.setText("");
		mEditPwdConfirm.setText("");

		mEditEmailNPwd.requestFocus();
		showSoftkeyboard(mEditEmailNPwd);
	}

	// JOIN API call start
	private void requestJoin(String id, String password) {
		// The progress shown here is hidden at the start of the callback, before either branch.
		JoypleLoadingManager.GetInstance().showProgress(this.getActivity(), true);
		JoypleAuthService.GetInstance().loginWithJoin(this.getActivity(), id, password, new IJoypleResultCallback<Void>() {
			@Override
			public void onResult(JoypleResult<Void> result) {
				JoypleLoadingManager.GetInstance().hideProgress(getActivity(), true);
				if (!result.isSuccess()) {
					// On failure the form is reshown, and the fields are cleared before the error
					// label is set, so the label set next is not overwritten.
					setMainVisibility(View.VISIBLE);
					JoypleLogger.i(TAG + "callJoinAPI() - onException:%s", result.getErrorMessage());

					initAccountsField();

					// Error code -113 is answered with the duplicate-email message under the email
					// field. Every other failure opens a generic enrollment error dialog.
					if (result.getErrorCode() == -113) {
						mTxtEmailNPwdErr.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_common_duplemail_label_title"));
						mTxtEmailNPwdErr.setVisibility(View.VISIBLE);
					} else {

						AsyncErrorDialog errorDialog = new AsyncErrorDialog(getActivity(), LanguageDataAdapter.GetInstance().getLocalizeString("alert_enroll_unknown_label_title"));
						errorDialog.show();
					}
					return;

				}

				// On success the host activity gets result code 15011 before the fragment
				// finishes.
				getActivity().setResult(15011);
				finish();

			}
		});
	}
	// JOIN API call end

	private void requestAddEmailAccount(String email, String password) {
		JoypleLoadingManager.GetInstance().showProgress(this.getActivity(), true);
		// Enrolls the email and password as an additional account through Profile. The result
		// decides between an error, showing a duplicate, or the profile reload.
		Profile.requestEnrollAccount(getActivity(), email, password, new IJoypleResultCallback<Void>() {
			@Override
			public void onResult(JoypleResult<Void> result) {
				JoypleLoadingManager.GetInstance().hideProgress(getActivity(), true);

				if (!result.isSuccess()) {
					int statusCode = result.getErrorCode();

					// the e-mail address is already registered
					if (statusCode == -137) {
						mTxtEmailNPwdErr.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_common_duplemail_label_title"));
						mTxtEmailNPwdErr.setVisibility(View.VISIBLE);
						mEditEmailNPwd.requestFocus();
						showSoftkeyboard(mEditEmailNPwd);

					} else {
						initAccountsField();
						AsyncErrorDialog errorDialog = new AsyncErrorDialog(getActivity(), LanguageDataAdapter.GetInstance().getLocalizeString("alert_enroll_unknown_label_title"));
						errorDialog.show();
					}
					return;
				}

				// 계정 추가 가입 성공
				Joyple.User.RequestProfile(activity, new IJoypleResultCallback<JoypleProfile>() {
					@Override
					public void onResult(JoypleResult<JoypleProfile> result) {

						// hideProgress runs again here, after it already ran in the outer
						// callback.
						JoypleLoadingManager.GetInstance().hideProgress(getActivity(), true);

						if (!result.isSuccess()) {
							new AsyncErrorDialog(getActivity(), LanguageDataAdapter.GetInstance().getLocalizeString("ui_main_default_error")).show();
							return;
						}

						// With the default main type the fragment returns to the previous screen
						// through fragmentAware. Otherwise the activity gets result code 15010 and
						// the fragment finishes.
						if (mMainFragmentType == FragmentType.JOYPLE_ACCOUNT_SETTING) {
							fragmentAware.fragmentPushBack();
						} else {
							getActivity().setResult(15010);
							finish();
						}
					}
				});

			}
		});
	}

}
