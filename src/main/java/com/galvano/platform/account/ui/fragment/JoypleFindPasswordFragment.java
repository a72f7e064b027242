/*
 * Collects an email address, validates it and requests a temporary password, then swaps in a
 * second instance of this fragment that shows the sent message. onCreateView binds the views and
 * labels and calls init(). init() uses fragmentType to show either the input area or the finished
 * area, and wires the listeners. Next stays disabled, with a separate disabled-look view shown,
 * until the text watcher sees a valid address. Next or the keyboard's done action runs
 * isValidateEmail and then callPasswordFindAPI. That call's callback either maps an error code to
 * a message or switches to the finished instance, where Next goes back.
 */
package com.galvano.platform.account.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvano.platform.account.JoypleAuthService;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.ui.common.BaseFragment;
import com.galvano.platform.account.ui.common.FragmentType;
import com.galvano.platform.account.ui.custom.BackPressEditText;
import com.galvano.platform.account.ui.custom.LocalTextView;
import com.galvano.platform.common.JoypleLoadingManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.utils.AsyncErrorDialog;
import com.galvano.platform.common.utils.JoypleUtil;

public class JoypleFindPasswordFragment extends BaseFragment {

	private BackPressEditText mEditEmail;
	private View mLineEmail;
	private LocalTextView mTxtEmail;
	private LocalTextView mTxtEmailError;
	/**
	 * Shown whenever mBtnNext is disabled and hidden whenever it is enabled; init() and the text
	 * watcher keep the two in step.
	 */
	private RelativeLayout mBtnNext;
	private RelativeLayout mBtnDisaleNext;
	private LocalTextView mTxtCustomer;
	private RelativeLayout mLayoutSendArea;
	private RelativeLayout mLayoutFinish;

	/**
	 * Every instance starts in the input state; the finished state comes only from setFragmentType
	 * before the fragment is shown.
	 */
	public JoypleFindPasswordFragment() {
		super();
		fragmentType = FragmentType.JOYPLE_FIND_PASSWORD;
		layoutId = JR.layout("fragment_joyple_find_password");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		if(rootView == null) {
			finish();
			return null;
		}

		mLayoutSendArea 		= (RelativeLayout)rootView.findViewById(JR.id("joyple_find_password_contents_send_area"));
		mLayoutFinish 			= (RelativeLayout)rootView.findViewById(JR.id("joyple_find_send_finish"));
		
		mBtnNext 				= (RelativeLayout) rootView.findViewById(JR.id("joyple_find_password_next_btn"));
		mBtnDisaleNext 			= (RelativeLayout) rootView.findViewById(JR.id("joyple_find_password_next_disable_btn"));

		mEditEmail 				= (BackPressEditText)rootView.findViewById(JR.id("joyple_find_password_email_edit"));
		mEditEmail.setHint(LanguageDataAdapter.GetInstance().getLocalizeString("ui_register_enter_your_email_address"));
		mLineEmail 				= rootView.findViewById(JR.id("joyple_find_password_email_edit_focus_line"));
		
		mTxtEmail 				= (LocalTextView)rootView.findViewById(JR.id("joyple_find_password_email_text"));
		mTxtEmail.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_register_email_account"));

		mTxtEmailError 			= (LocalTextView)rootView.findViewById(JR.id("joyple_find_password_email_error_text"));
		mTxtCustomer 			= (LocalTextView)rootView.findViewById(JR.id("joyple_find_password_customer_btn"));
		mTxtCustomer.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_see_more_game_customer_support"));

		((LocalTextView)rootView.findViewById(JR.id("joyple_find_password_guide_text"))).setLocalText(
				LanguageDataAdapter.GetInstance().getLocalizeString("ui_forgot_passsword_temporary_password_send"));
		((LocalTextView)rootView.findViewById(JR.id("joyple_find_password_next_text"))).setLocalText(
				LanguageDataAdapter.GetInstance().getLocalizeString("ui_button_title_next"));
		
		((LocalTextView)rootView.findViewById(JR.id("joyple_find_send_finish_text"))).setLocalText(
				LanguageDataAdapter.GetInstance().getLocalizeString("ui_forgot_passsword_temporary_password_sent"));
		init();

		return rootView;
	}



	private void init() {
		mTxtEmailError.setVisibility(View.GONE);
		SpannableString spanString = new SpannableString(mTxtCustomer.getText());     
		spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
		mTxtCustomer.setLocalText(spanString);
		
		mBtnNext.setOnClickListener(onClickListener);	
		mTxtCustomer.setOnClickListener(onClickListener);

		// This is read during onCreateView, so a type set after construction but before display
		// decides the visible area. In the finished state Next is enabled at once because it only
		// navigates back.
		if(fragmentType == FragmentType.JOYPLE_FIND_PASSWROD_FINISHED) {
			mLayoutSendArea.setVisibility(View.GONE);
			mLayoutFinish.setVisibility(View.VISIBLE);
			mBtnNext.setEnabled(true);	
			mBtnDisaleNext.setVisibility(View.GONE);	
		} else {
			mLayoutSendArea.setVisibility(View.VISIBLE);
			mLayoutFinish.setVisibility(View.GONE);
			mBtnNext.setEnabled(false);
			mBtnDisaleNext.setVisibility(View.VISIBLE);	
		}
		
		mTxtCustomer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mTxtCustomer.setTextColor(JR.colorData("JoypleOrangeText"));
					break;
					
				case MotionEvent.ACTION_MOVE:
					break;
					
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					mTxtCustomer.setTextColor(JR.colorData("JoypleWhiteText"));
					break;
				}

				return false;
			}
		});
		
		mEditEmail.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String strEmail = s.toString();
				
				// Rechecked on every text change. An empty field fails the TextUtils check before
				// the address check runs, so Next stays disabled.
				if(!TextUtils.isEmpty(strEmail) && JoypleUtil.isValidateEmailAddress(strEmail) ) {
					mBtnNext.setEnabled(true);
					mBtnDisaleNext.setVisibility(View.GONE);
				} else {
					mBtnNext.setEnabled(false);
					mBtnDisaleNext.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});

		mEditEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// If validation fails, the method returns true and consumes the done action. A
				// valid address sends the request and returns false, so the default handling still
				// applies.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					String email = mEditEmail.getText().toString();
					if(!isValidateEmail(email)) {
						return true;
					}
					callPasswordFindAPI(email);
				}
				return false;
			}
		});
		
		mEditEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				 
				// With focus, the underline appears and the title turns orange; without focus, the
				// line is hidden and the title turns gray.
				int showLine 		= (hasFocus == true) ? View.VISIBLE : View.GONE;
				int titleTextColor 	= (hasFocus == true) ? JR.colorData("JoypleOrangeText") : JR.colorData("JoypleGrayText");

				mLineEmail.setVisibility(showLine);
				mTxtEmail.setTextColor(titleTextColor);
			}
		});
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			int id = v.getId();

			if(id == mBtnNext.getId()) {
				// In the finished instance, Next returns to the previous screen instead of sending
				// another request.
				if(fragmentType == FragmentType.JOYPLE_FIND_PASSWROD_FINISHED) {
					
					back();
					return;
				}

				String email = mEditEmail.getText().toString();
				if(!isValidateEmail(email)) {
					return;
				}
				callPasswordFindAPI(email);

			} else if(id == mTxtCustomer.getId()) {
				// Opens customer support with three empty strings and a callback that ignores its
				// result.
				JoypleAuthService.GetInstance().showCustomerServiceByUI(getActivity(), "", "", "", new IJoypleResultCallback<Void>() {
					@Override
					public void onResult(JoypleResult<Void> result) {
					}
				});
			}
		}
	};

	/**
	 * Shows the first failing rule in the error label. Empty input keeps the field as it is, while
	 * an invalid address also clears it. Both cases refocus the field and hide the keyboard. On
	 * success the label is hidden, which removes a message left from an earlier attempt.
	 */
	private boolean isValidateEmail(String email) {
		if(TextUtils.isEmpty(email)) {
			mTxtEmailError.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_common_emptyemail_label_title"));
			mTxtEmailError.setVisibility(View.VISIBLE);
			mEditEmail.requestFocus();
			hideSoftKeyboard(mEditEmail);

			return false;
		}
		
		if(!JoypleUtil.isValidateEmailAddress(email)) {
			
			mTxtEmailError.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_common_invalidemail_label_title"));
			mTxtEmailError.setVisibility(View.VISIBLE);
			mEditEmail.setText("");
			mEditEmail.requestFocus();
			hideSoftKeyboard(mEditEmail);

			return false;
		}
		mTxtEmailError.setVisibility(View.GONE);

		return true;
	}
		
	private void callPasswordFindAPI(String email) {

		hideSoftKeyboard(mEditEmail);

		// The callback hides this indicator before it handles either outcome.
		JoypleLoadingManager.GetInstance().showProgress(getActivity(), true);

		Profile.requestFindPassword(activity, email, new IJoypleResultCallback<Void>() {
			@Override
			public void onResult(JoypleResult<Void> result) {
				JoypleLoadingManager.GetInstance().hideProgress(getActivity(), true);
				if(!result.isSuccess()) { 
					faileRequestFindPassword(result.getErrorCode());
					return;
				}

				// On success a new instance is marked finished and handed to fragmentAware to
				// replace this one; its init() then shows the sent message.
				JoypleFindPasswordFragment fragment = new JoypleFindPasswordFragment();
				fragment.setFragmentType(FragmentType.JOYPLE_FIND_PASSWROD_FINISHED);
				fragmentAware.fragmentSwitch(fragment);
			}
		});
	}

	/**
	 * Clears and refocuses the field, then picks a message by code. -100, -115 and -127 put their
	 * own text in the inline error label; -115 reuses the invalid-address text from local
	 * validation. -141 shows a dialog with its own text, and any other code shows a dialog with a
	 * generic retry message.
	 */
	private void faileRequestFindPassword(int errorCode) {
		mEditEmail.setText("");
		mEditEmail.requestFocus();

		if(errorCode == -100) {  
			mTxtEmailError.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_findpw_notexist_label_title"));
			mTxtEmailError.setVisibility(View.VISIBLE);
			
		} else if(errorCode == -115) { 
			mTxtEmailError.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_common_invalidemail_label_title"));
			mTxtEmailError.setVisibility(View.VISIBLE);
			
		} else if(errorCode == -127) { 
			mTxtEmailError.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("errorui_findpw_withdraw_label_title"));
			mTxtEmailError.setVisibility(View.VISIBLE);
			
		} else if(errorCode == -141) { 
			String message = LanguageDataAdapter.GetInstance().getLocalizeString("errorui_findpw_notcert_label_title");
			new AsyncErrorDialog(getActivity(), message).show();
			
		} else {
			String message = LanguageDataAdapter.GetInstance().getLocalizeString("alert_common_errortry_label_title");
			new AsyncErrorDialog(getActivity(), message).show();  
		}
	}
}
