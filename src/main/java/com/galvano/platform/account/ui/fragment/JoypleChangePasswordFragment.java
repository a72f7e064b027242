/*
 * Runs a two-step password change on one screen layout, with a flag in the arguments choosing the
 * step. In the first step the top field shows the account email read-only, the user enters the
 * current password, and requestCheckPassword verifies it. On success it opens a second instance of
 * this fragment in change mode, passing the email along. In change mode both fields are masked,
 * and the new password and its confirmation are validated locally before requestEditPassword sends
 * them. On success the session is logged out and logged in again with the email and new password,
 * then the screen goes back.
 */
package com.galvano.platform.account.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvano.platform.account.JoypleAuthService;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.ui.common.BaseFragment;
import com.galvano.platform.account.ui.common.FragmentType;
import com.galvano.platform.account.ui.custom.BackPressEditText;
import com.galvano.platform.account.ui.custom.LocalTextView;
import com.galvano.platform.account.ui.custom.LockableScrollView;
import com.galvano.platform.common.JoypleLoadingManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.utils.AsyncErrorDialog;
import com.galvano.platform.common.utils.JoypleUtil;

public class JoypleChangePasswordFragment extends BaseFragment {

    /**
     * Argument keys read in init() and written by requestCheckPassword when it builds the
     * change-mode instance. REQUEST_CHANGE_PWD selects the mode and EMAIL_ACCOUNT carries the
     * account email.
     */
    public static String REQUEST_CHANGE_PWD = "request_change_pwd";
    public static String EMAIL_ACCOUNT = "email_account";

    private LockableScrollView mScrollView;
    /**
     * The "EmailNPwd" views serve double duty: they show the email in the verify step and hold the
     * new password in change mode.
     */
    private LocalTextView mTxtEmailNPwd, mTxtPassword, mTxtBtnNext;
    private LocalTextView mTxtEmailNPwdErr, mTxtPasswordErr;
    private BackPressEditText mEditEmailNPwd, mEditPassword;
    /**
     * mBtnDisableNext is shown while Next is disabled and hidden while it is enabled; the text
     * watchers in init() keep the two in step.
     */
    private RelativeLayout mBtnNext, mBtnDisableNext;
    private View mLineEmailNPwd, mLinePassword;

    private String mEmail;
    /**
     * Set only in init() from the arguments and read by every listener, so it fixes the mode for
     * the life of this view.
     */
    private boolean mbIsRequestChangePwd = false;

    public JoypleChangePasswordFragment() {
        super();

        // Defaults to the first-step type; requestCheckPassword overrides it with setFragmentType
        // on the instance it creates for change mode.
        fragmentType = FragmentType.JOYPLE_CHANGE_PASSWORD;
        layoutId = JR.layout("fragment_joyple_change_password");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class is expected to inflate rootView; if it did not, the fragment finishes
        // itself, since every lookup below would fail.
        super.onCreateView(inflater, container, savedInstanceState);
        if (null == rootView) {
            finish();
            return null;
        }

        // Layout bind.
        mScrollView = (LockableScrollView)rootView.findViewById(JR.id("joyple_change_email_scroll"));
        mTxtEmailNPwd = (LocalTextView)rootView.findViewById(JR.id("joyple_change_email_n_pwd_text"));
        mTxtEmailNPwd.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_register_email_account"));
        mTxtPassword = (LocalTextView)rootView.findViewById(JR.id("joyple_change_password_password_text"));
        mTxtPassword.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_register_password"));
        mTxtEmailNPwdErr = (LocalTextView)rootView.findViewById(JR.id("joyple_change_email_n_pwd_error_text"));
        mTxtPasswordErr = (LocalTextView)rootView.findViewById(JR.id("joyple_change_password_error_text"));
        mEditEmailNPwd = (BackPressEditText)rootView.findViewById(JR.id("joyple_change_email_n_pwd_edit"));
        mEditEmailNPwd.setHint(LanguageDataAdapter.GetInstance().getLocalizeString("ui_register_enter_your_email_address"));
        mEditPassword = (BackPressEditText)rootView.findViewById(JR.id("joyple_change_password_edit"));
        mEditPassword.setHint(LanguageDataAdapter.GetInstance().getLocalizeString("ui_register_enter_your_password"));
        mLineEmailNPwd = rootView.findViewById(JR.id("joyple_change_email_n_pwd_edit_focus_line"));
        mLinePassword = rootView.findViewById(JR.id("joyple_change_password_edit_focus_line"));
        mBtnNext = (RelativeLayout)rootView.findViewById(JR.id("joyple_change_password_next_try_btn"));
        mBtnDisableNext = (RelativeLayout)rootView.findViewById(JR.id("joyple_change_password_next_try_disable_btn"));
        mTxtBtnNext = (LocalTextView)rootView.findViewById(JR.id("joyple_change_password_try_btn_text"));
        mTxtBtnNext.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_button_title_next"));
        // init() must run after all views are bound, because it attaches listeners to them and
        // reads the arguments.
        init();

        return rootView;
    }

    private void init() {
        // Error labels start blank and INVISIBLE rather than GONE, so showing an error later does
        // not shift the layout.
        mTxtEmailNPwdErr.setLocalText("");
        mTxtPasswordErr.setLocalText("");

        mTxtEmailNPwdErr.setVisibility(View.INVISIBLE);
        mTxtPasswordErr.setVisibility(View.INVISIBLE);

        // The focus lines stay hidden until onFocusChangeListener shows the one under the focused
        // field.
        mLineEmailNPwd.setVisibility(View.GONE);
        mLinePassword.setVisibility(View.GONE);

        mEditEmailNPwd.setOnEditorActionListener(onEditorActionListener);
        mEditPassword.setOnEditorActionListener(onEditorActionListener);
        mEditEmailNPwd.setOnFocusChangeListener(onFocusChangeListener);
        mEditPassword.setOnFocusChangeListener(onFocusChangeListener);

        // Reset before reading arguments, so a fragment created without a bundle behaves as the
        // verify step with an empty email.
        mEmail = "";
        mbIsRequestChangePwd = false;

        if (null != getArguments()) {
            mbIsRequestChangePwd = getArguments().getBoolean(REQUEST_CHANGE_PWD);
            mEmail = getArguments().getString(EMAIL_ACCOUNT);
        }

        if (mbIsRequestChangePwd) {
            mTxtEmailNPwd.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_email_new_password"));
            mTxtPassword.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_comfirm_password"));

            // In change mode the top field holds a new password, so its input type is switched to
            // masked text and its labels and hints are replaced.
            mEditEmailNPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mEditEmailNPwd.setHint(LanguageDataAdapter.GetInstance().getLocalizeString("ui_email_enter_your_new_password"));
            mEditPassword.setHint(LanguageDataAdapter.GetInstance().getLocalizeString("ui_email_confirm_your_new_password"));
        } else {
            // In the verify step the email is display-only: the field can't take focus and is
            // greyed out.
            mEditEmailNPwd.setFocusable(false);
            // The email is filled in before the text watchers are attached, so setting it does not
            // fire them and Next stays disabled until a password is typed.
            mEditEmailNPwd.setText(mEmail);
            mEditEmailNPwd.setTextColor(JR.colorData("JoypleGrayText"));
        }

        mEditEmailNPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Next is disabled only when both fields are empty. For example, clearing the new
                // password while the confirmation still holds text keeps Next enabled.
                if (TextUtils.isEmpty(s.toString())) {
                    if (mEditPassword.getText().toString().length() == 0) {
                        mBtnNext.setEnabled(false);
                        mBtnDisableNext.setVisibility(View.VISIBLE);
                    } else {
                        mBtnNext.setEnabled(true);
                        mBtnDisableNext.setVisibility(View.GONE);
                    }
                } else {
                    mBtnNext.setEnabled(true);
                    mBtnDisableNext.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        mEditPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Here the rule depends on the mode. In the verify step, an empty password field
                // always disables Next, because the top field holds the read-only email. In change
                // mode Next stays enabled while the top field has text.
                if (TextUtils.isEmpty(s.toString())) {
                    if (mbIsRequestChangePwd) {
                        if (mEditEmailNPwd.getText().toString().length() == 0) {
                            mBtnNext.setEnabled(false);
                            mBtnDisableNext.setVisibility(View.VISIBLE);
                        } else {
                            mBtnNext.setEnabled(true);
                            mBtnDisableNext.setVisibility(View.GONE);
                        }
                    } else {
                        mBtnNext.setEnabled(false);
                        mBtnDisableNext.setVisibility(View.VISIBLE);
                    }
                } else {
                    mBtnNext.setEnabled(true);
                    mBtnDisableNext.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        mBtnNext.setOnClickListener(onClickListener);
        // Starts disabled; mBtnDisableNext is not touched here, so its initial visibility comes
        // from the layout.
        mBtnNext.setEnabled(false);
    }

    /**
     * Checks one password field, showing messages in the given error label. An empty value keeps
     * the field as is. A value rejected by JoypleUtil.isValidatePassword has its field cleared. In
     * both failure cases the field gets focus and the keyboard is hidden. On success the label is
     * blanked and hidden again.
     */
    private boolean isValidatePassword(LocalTextView txtError, EditText editText, String password) {
        if (TextUtils.isEmpty(password)) {
            txtError.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_common_emptypw_label_title"));
            txtError.setVisibility(View.VISIBLE);
            editText.requestFocus();
            hideSoftKeyboard(editText);

            return false;
        } else if (!JoypleUtil.isValidatePassword(password)) {
            txtError.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_common_invalidpw_label_title"));
            txtError.setVisibility(View.VISIBLE);
            editText.setText("");
            editText.requestFocus();
            hideSoftKeyboard(editText);
            return false;
        } else {
            txtError.setLocalText("");
            txtError.setVisibility(View.INVISIBLE);
        }

        return true;
    }

    /**
     * Compares the confirmation with the new password exactly, case included. The callers run it
     * only after both values have passed isValidatePassword. An empty confirmation shows the
     * empty-password message. A mismatch, such as "abc123!" against "abc124!", shows the
     * different-password message and clears only the confirmation field.
     */
    private boolean isValidatePwdConfirm(String pwd, String confirm) {
        if (TextUtils.isEmpty(confirm)) {
            mTxtPasswordErr.setVisibility(View.VISIBLE);
            mTxtPasswordErr.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_common_emptypw_label_title"));
            mEditPassword.requestFocus();
            hideSoftKeyboard(mEditPassword);

            return false;
        } else if (!pwd.equals(confirm)) {
            mTxtPasswordErr.setVisibility(View.VISIBLE);
            mTxtPasswordErr.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_login_differpw_label_title"));
            mEditPassword.setText("");
            mEditPassword.requestFocus();
            hideSoftKeyboard(mEditPassword);

            return false;
        } else {
            mTxtPasswordErr.setLocalText("");
            mTxtPasswordErr.setVisibility(View.INVISIBLE);
        }

        return true;
    }

    /**
     * Verify step: a spinner is shown while the server checks the current password, and it is
     * hidden as soon as the callback runs, whatever the outcome.
     */
    private void requestCheckPassword(final String pwd) {
        JoypleLoadingManager.GetInstance().showProgress(getActivity(), true);
        Profile.requestCheckPassword(getActivity(), pwd, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                JoypleLoadingManager.GetInstance().hideProgress(getActivity(), true);

                if (!result.isSuccess()) {
                    // On failure the password is cleared and refocused. Error code -114 shows the
                    // different-password message; any other code shows the generic error.
                    mEditPassword.setText("");
                    mEditPassword.requestFocus();

                    if (result.getErrorCode() == -114) {
                        mTxtPasswordErr.setVisibility(View.VISIBLE);
                        mTxtPasswordErr.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_login_differpw_label_title"));
                    } else {
                        mTxtPasswordErr.setVisibility(View.VISIBLE);
                        mTxtPasswordErr.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_main_default_error"));
                    }

                    return;
                }

                // On success a fresh instance is built in change mode, carrying over the email,
                // and it replaces this one through fragmentAware.
                JoypleChangePasswordFragment fragment = new JoypleChangePasswordFragment();
                Bundle args = new Bundle();
                args.putBoolean(JoypleChangePasswordFragment.REQUEST_CHANGE_PWD, true);
                args.putString(JoypleChangePasswordFragment.EMAIL_ACCOUNT, mEmail);
                fragment.setArguments(args);
                fragment.setFragmentType(FragmentType.JOYPLE_CHANGE_PASSWORD_CONFIRM);
                fragmentAware.fragmentSwitch(fragment);
            }
        });
    }

    /**
     * Change step: newPwd is the confirmation value, which the callers have already checked equals
     * the top field.
     */
    private void requestEditPassword(final String newPwd) {
        JoypleLoadingManager.GetInstance().showProgress(getActivity(), true);
        Profile.requestEditPassword(getActivity(), newPwd, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                JoypleLoadingManager.GetInstance().hideProgress(getActivity(), true);

                if (!result.isSuccess()) {
                    // On failure both fields are cleared and the top field refocused, so the user
                    // re-enters the pair. Error code -124 shows the invalid-password message under
                    // the top field; other codes open an error dialog.
                    mEditEmailNPwd.setText("");
                    mEditPassword.setText("");
                    mEditEmailNPwd.requestFocus();

                    if (result.getErrorCode() == -124) {
                        mTxtEmailNPwdErr.setVisibility(View.VISIBLE);
                        mTxtEmailNPwdErr.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_common_invalidpw_label_title"));
                    } else {
                        AsyncErrorDialog dialog = new AsyncErrorDialog(getActivity(), LanguageDataAdapter.GetInstance().getLocalizeString("ui_main_default_error"));
                        dialog.show();
                    }

                    return;
                }

                // Reset credential
                JoypleAuthService.GetInstance().logout(getActivity(), new IJoypleResultCallback<Void>() {
                    @Override
                    public void onResult(JoypleResult<Void> result) {
                        JoypleAuthService.GetInstance().loginWithEmail(getActivity(), mEmail, newPwd, new IJoypleResultCallback<Void>() {
                            @Override
                            public void onResult(JoypleResult<Void> result) {
                                JoypleLoadingManager.GetInstance().hideProgress(getActivity(), true);

                                if (!result.isSuccess()) {
                                    AsyncErrorDialog dialog = new AsyncErrorDialog(getActivity(), LanguageDataAdapter.GetInstance().getLocalizeString("ui_main_default_error"));
                                    dialog.show();

                                    return;
                                }

                                // Leaves this screen only after the re-login succeeds; if it
                                // fails, the error dialog is shown and the fragment stays.
                                back();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Keyboard actions mirror the Next button. Returning true consumes the action so focus stays
     * on a field that failed a check, while returning false lets the default handling go on, such
     * as moving to the next field.
     */
    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            int id = view.getId();

            // The Next action on the top field checks only that field's new password in change
            // mode, so errors appear before the user reaches the confirmation.
            if (id == mEditEmailNPwd.getId() && actionId == EditorInfo.IME_ACTION_NEXT) {
                String newPwd = mEditEmailNPwd.getText().toString();

                if (mbIsRequestChangePwd) {
                    if (!isValidatePassword(mTxtEmailNPwdErr, mEditEmailNPwd, newPwd)) {
                        return true;
                    }
                } else {
                    if (!isValidatePassword(mTxtPasswordErr, mEditPassword, newPwd)) {
                        return true;
                    }
                }

                return false;
            }

            if (id == mEditPassword.getId() && actionId == EditorInfo.IME_ACTION_DONE) {
                // Done on the lower field runs the same checks and request as the Next button;
                // each branch below matches onClickListener.
                String newPwd = mEditEmailNPwd.getText().toString();
                String confirm = mEditPassword.getText().toString();

                if (mbIsRequestChangePwd) {
                    // The short-circuit || stops at the first failing check, so only one error is
                    // raised per attempt: the new password, then the confirmation's format, then
                    // whether the two match.
                    if (!isValidatePassword(mTxtEmailNPwdErr, mEditEmailNPwd, newPwd) ||
                        !isValidatePassword(mTxtPasswordErr, mEditPassword, confirm) ||
                        !isValidatePwdConfirm(newPwd, confirm)) {
                        return true;
                    }

                    requestEditPassword(confirm);
                } else {
                    // In the verify step only the lower field matters; the top field holds the
                    // email and is not checked.
                    if (!isValidatePassword(mTxtPasswordErr, mEditPassword, confirm)) {
                        return true;
                    }

                    requestCheckPassword(confirm);
                }
            }

            return false;
        }
    };

    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Each focus change also re-enables scrolling on the scroll view, whichever field it
            // concerns.
            int visible = hasFocus ? View.VISIBLE : View.GONE;
            mScrollView.setScrollingEnabled(true);
            int viewId = view.getId();

            // Fields are matched by view id, so the underline follows focus for each of the two
            // edit fields and ignores any other view.
            if (viewId == mEditEmailNPwd.getId()) {
                mLineEmailNPwd.setVisibility(visible);
            } else if (viewId == mEditPassword.getId()) {
                mLinePassword.setVisibility(visible);
            }
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener is attached only to mBtnNext, but it still checks the id before acting.
            if (v.getId() == mBtnNext.getId()) {
                String newPwd = mEditEmailNPwd.getText().toString();
                String confirm = mEditPassword.getText().toString();

                // Change mode checks the new password, the confirmation and whether they match,
                // then sends the confirmation, which by then equals the new password.
                if (mbIsRequestChangePwd) {
                    if (!isValidatePassword(mTxtEmailNPwdErr, mEditEmailNPwd, newPwd) ||
                        !isValidatePassword(mTxtPasswordErr, mEditPassword, confirm) ||
                        !isValidatePwdConfirm(newPwd, confirm)) {
                        return;
                    }

                    requestEditPassword(confirm);
                } else {
                    // In the verify step the lower field holds the current password, and it is
                    // sent for checking once it passes local validation.
                    if (!isValidatePassword(mTxtPasswordErr, mEditPassword, confirm)) {
                        return;
                    }

                    requestCheckPassword(confirm);
                }
            }
        }
    };
}
