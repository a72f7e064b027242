/*
 * Shows the signed-in user's key with a copy button, and offers a delete button that withdraws the
 * account. onCreateView binds the views and their localized labels, then init() fills in the key
 * and the description and attaches a shared click listener. A touch listener gives the copy button
 * its pressed color. Copy puts the key on the clipboard. Delete shows a progress indicator and
 * calls the withdraw service: on success it sets a result on the host activity and finishes it,
 * and on failure it shows an error dialog.
 */
package com.galvano.platform.account.ui.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galvano.platform.account.JoypleAuthService;
import com.galvano.platform.account.api.Profile;
import com.galvano.platform.account.ui.common.BaseFragment;
import com.galvano.platform.account.ui.common.FragmentType;
import com.galvano.platform.account.ui.custom.LocalTextView;
import com.galvano.platform.common.JoypleLoadingManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.utils.AsyncErrorDialog;
import com.galvano.platform.common.utils.MessageUtils;
import com.galvano.platform.common.utils.ObjectUtils;

public class JoypleDeleteAccountFragment  extends BaseFragment {

	private LocalTextView mTxtUserKeyLab;
	private LocalTextView mTxtUserKey;
	private LocalTextView mTxtUserKeyCopy;
	private LocalTextView mTxtDelete;
	private LocalTextView mTxtDesc;
	
	private RelativeLayout mBtnUserKeyCopy;
	private RelativeLayout mBtnDelete;


	/**
	 * The type and layout id are set here so they are in place before onCreateView hands control
	 * to BaseFragment.
	 */
	public JoypleDeleteAccountFragment() {
		super();
		fragmentType = FragmentType.JOYPLE_DELETE_ACCOUNT;
		layoutId = JR.layout("fragment_joyple_delete_account");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// With no root view from the base class, the fragment finishes and returns null instead of
		// looking up child views on a null root.
		if(rootView == null) {
			finish();
			return null;
		}

		mBtnUserKeyCopy 	= (RelativeLayout) rootView.findViewById(JR.id("joyple_delete_account_userkey_btn"));
		mBtnDelete 			= (RelativeLayout) rootView.findViewById(JR.id("joyple_delete_account_delete_btn"));
		
		mTxtUserKey			= (LocalTextView) rootView.findViewById(JR.id("joyple_delete_account_userkey_text"));
		mTxtDesc			= (LocalTextView) rootView.findViewById(JR.id("joyple_delete_account_desc_text"));
		mTxtUserKeyCopy  	= (LocalTextView) rootView.findViewById(JR.id("joyple_delete_account_userkey_copy_text"));
		// This label must be set before init() reads it back with getText() to build the
		// underlined copy.
		mTxtUserKeyCopy.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_profile_copy"));
		mTxtUserKeyLab    	= (LocalTextView)rootView.findViewById(JR.id("joyple_delete_account_number_label"));
		mTxtUserKeyLab.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_profile_userkey_label_title"));
		mTxtDelete			= (LocalTextView)rootView.findViewById(JR.id("joyple_txt_delete"));
		mTxtDelete.setLocalText(LanguageDataAdapter.GetInstance().getLocalizeString("ui_profile_delete"));
		
		// init() uses every field bound above, so it must run after all the findViewById calls.
		init();

		return rootView;
	}
	
	private void init() {

		// Stays empty, so the key field shows blank text, when there is no local user or
		// ObjectUtils reports it empty.
		String localUserKey = "";
		if(!ObjectUtils.isEmpty(Profile.getLocalUser())) {  
			localUserKey 	= Profile.getLocalUser().getUserKey();
		}
		mTxtUserKey.setLocalText(localUserKey);
		SpannableString spanString = new SpannableString(mTxtUserKeyCopy.getText());     
		spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
		mTxtUserKeyCopy.setLocalText(spanString);

		String strDesc1 = LanguageDataAdapter.GetInstance().getLocalizeString("ui_possible_contact_custmer_support");
		String strDesc2 = LanguageDataAdapter.GetInstance().getLocalizeString("errorui_if_you_unregister_need_wait_seven_days");
		// Produces two bullet lines separated by a blank line, e.g. "* A\n\n* B".
		mTxtDesc.setLocalText("* "+strDesc1+"\n\n"+"* "+strDesc2);
		
		mBtnUserKeyCopy.setOnClickListener(onClickListener);
		mBtnDelete.setOnClickListener(onClickListener);

		// Returning false leaves the touch unconsumed, so the click listener still fires after the
		// color change.
		mBtnUserKeyCopy.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mTxtUserKeyCopy.setTextColor(JR.colorData("JoypleOrangeText"));
					break;
					
				case MotionEvent.ACTION_MOVE:
					break;
					
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					mTxtUserKeyCopy.setTextColor(JR.colorData("JoypleWhiteText"));
					break;
				}

				return false;
			}
		});
	}
	
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			int id = v.getId();
			
			// Both buttons share this listener, so the branch is picked by comparing view ids.
			if(id == mBtnUserKeyCopy.getId()) {
				// Copy does nothing without a signed-in user, which matches the blank key that
				// init() shows.
				if(Profile.getLocalUser() == null) { 
					return;
				}

				String localUserKey = Profile.getLocalUser().getUserKey();

				ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("Joyple UserKey Copy", localUserKey);
				clipboard.setPrimaryClip(clip);
				
				MessageUtils.toast(getActivity(), LanguageDataAdapter.GetInstance().getLocalizeString("ui_profile_copy"));

				
			} else if( id == mBtnDelete.getId()) {
				// The callback hides this indicator first, on both success and failure.
				JoypleLoadingManager.GetInstance().showProgress(getActivity(), true);
				JoypleAuthService.GetInstance().withdraw(getActivity(), new IJoypleResultCallback<Void>() {
					@Override
					public void onResult(JoypleResult<Void> result) {
						JoypleLoadingManager.GetInstance().hideProgress(getActivity(), true);
						// On failure the screen stays open with only a dialog, so the user can try
						// again.
						if(!result.isSuccess()) {
							
							new AsyncErrorDialog(getActivity(), LanguageDataAdapter.GetInstance().getLocalizeString("joyple_alert_server_status")).show();  
							return;
						}
						
						// result code reported to the calling activity after a successful withdrawal
						getActivity().setResult(15004);
						getActivity().finish();
					}
				});
			}
		}
	};

}
