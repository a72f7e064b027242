/*
 * Builds the policy dialog's views in onCreate from the policy list, one check box or one text
 * line per policy. It keeps the agree button's enabled state in step with the check boxes.
 * mCheckBoxes is filled in the same order as mPolicyInfos, so index i in one matches index i in
 * the other in updateAgreeButton and getAgreedPolicies. Pressing agree dismisses the dialog and
 * hands the chosen policies to the OnAgreedListener.
 */
package com.galvano.platform.common.policy;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.database.LanguageDataAdapter;
import com.galvano.platform.common.policy.model.JoyplePolicyInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The policy screen: the policies under a title and an agree button. With a check box per policy
 * (click-wrap) the button is enabled once every required policy is checked and agrees to the
 * checked ones; without check boxes it agrees to all listed policies. It cannot be cancelled.
 */
class JoyplePolicyDialog extends Dialog {

    interface OnAgreedListener {
        void onAgreed(List<JoyplePolicyInfo> agreedPolicies);
    }

    /**
     * The list is used as passed in; the index pairing with mCheckBoxes relies on it not changing
     * after onCreate.
     */
    private final List<JoyplePolicyInfo> mPolicyInfos;
    private final boolean mCheckEach;
    private final OnAgreedListener mListener;
    /**
     * Filled only when mCheckEach is set and empty otherwise, which leaves updateAgreeButton with
     * nothing to disable.
     */
    private final List<CheckBox> mCheckBoxes = new ArrayList<>();
    private Button mBtnAgree;

    JoyplePolicyDialog(Context context, List<JoyplePolicyInfo> policyInfos, boolean checkEach, OnAgreedListener listener) {
        super(context);
        mPolicyInfos = policyInfos;
        mCheckEach = checkEach;
        mListener = listener;
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because Android rejects window features that are
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(JR.layout("joyple_policy_dialog"));

        TextView txtTitle = findViewById(JR.id("joyple_policy_title_txt"));
        txtTitle.setText(localize("ui_policy_title"));

        LinearLayout layoutList = findViewById(JR.id("joyple_policy_list_layout"));
        for (JoyplePolicyInfo policyInfo : mPolicyInfos) {
            // For example, a required policy titled Terms shows as "Terms" followed by a space and
            // the localized required label.
            String text = policyInfo.getTitle() + " " + localize(policyInfo.isRequired() ? "ui_policy_required" : "ui_policy_optional");
            if (mCheckEach) {
                CheckBox checkBox = new CheckBox(getContext());
                checkBox.setText(text);
                // Every toggle rechecks all the boxes, so the button follows both checking and
                // unchecking.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        updateAgreeButton();
                    }
                });
                mCheckBoxes.add(checkBox);
                layoutList.addView(checkBox);
            } else {
                TextView txtPolicy = new TextView(getContext());
                txtPolicy.setText(text);
                layoutList.addView(txtPolicy);
            }
        }

        mBtnAgree = findViewById(JR.id("joyple_policy_agree_btn"));
        mBtnAgree.setText(localize("ui_policy_agree_btn_title"));
        mBtnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so the listener's work, a
                // server update, happens with the dialog already gone.
                dismiss();
                mListener.onAgreed(getAgreedPolicies());
            }
        });
        // Sets the starting state: with check boxes and at least one required policy the button
        // starts disabled; otherwise it starts enabled.
        updateAgreeButton();
    }

    private void updateAgreeButton() {
        boolean enabled = true;
        // The loop walks the check boxes rather than the policies, so without boxes it does
        // nothing; with policies [required, optional] and only the optional box checked, enabled
        // stays false.
        for (int i = 0; i < mCheckBoxes.size(); i++) {
            if (mPolicyInfos.get(i).isRequired() && !mCheckBoxes.get(i).isChecked()) {
                enabled = false;
            }
        }
        mBtnAgree.setEnabled(enabled);
    }

    private List<JoyplePolicyInfo> getAgreedPolicies() {
        List<JoyplePolicyInfo> agreedPolicies = new ArrayList<>();
        for (int i = 0; i < mPolicyInfos.size(); i++) {
            // Without check boxes every policy counts as agreed; mCheckBoxes.get(i) is evaluated
            // only when mCheckEach is set, and in that case both lists have the same size.
            if (!mCheckEach || mCheckBoxes.get(i).isChecked()) {
                agreedPolicies.add(mPolicyInfos.get(i));
            }
        }
        return agreedPolicies;
    }

    /**
     * Text comes from LanguageDataAdapter's table by key, not from Android string resources.
     */
    private static String localize(String key) {
        return LanguageDataAdapter.GetInstance().getLocalizeString(key);
    }
}
