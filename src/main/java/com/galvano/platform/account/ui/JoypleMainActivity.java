/*
 * onCreate sets the background and presets result 15012, then shows either the email login form or
 * the screen named by FRAGMENT_TYPE. Screens move through fragmentSwitch and fragmentPushBack via
 * FragmentAware, and the back key follows the same path. mLoginView is set only when the activity
 * started on the login form; fragmentPushBack relies on that to decide whether the form can
 * reappear.
 */
package com.galvano.platform.account.ui;

import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;

import com.galvano.platform.account.JoypleAuthService;
import com.galvano.platform.account.api.ui.Application;
import com.galvano.platform.account.ui.common.BaseFragment;
import com.galvano.platform.account.ui.common.FragmentType;
import com.galvano.platform.account.ui.common.JoypleActivity;
import com.galvano.platform.account.ui.fragment.JoypleChangePasswordFragment;
import com.galvano.platform.account.ui.fragment.JoypleDeleteAccountFragment;
import com.galvano.platform.account.ui.fragment.JoypleFindPasswordFragment;
import com.galvano.platform.account.ui.fragment.JoypleRegisterNEnrollFragment;
import com.galvano.platform.account.ui.view.JoypleEmailLoginView;
import com.galvano.platform.common.JoypleLoadingManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JR;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;

/**
 * The account activity Application.main starts. Its first screen is the one the extra
 * FRAGMENT_TYPE names (a FragmentType name), or the email login form without it; the screens
 * switched to from there go on a back stack. It ends with RESULT_OK after an email login, with
 * the code a screen sets when its flow is done (15011 joined, 15010 email added, 15004
 * withdrawn), or with 15012 when the user leaves.
 */
public class JoypleMainActivity extends JoypleActivity implements BaseFragment.FragmentAware {

    public static final String FRAGMENT_TYPE = "joyple_fragment_type";
    public static final int RESULT_USER_CANCELED = 15012;

    private View mLoginLayout;
    private JoypleEmailLoginView mLoginView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(JR.layout("activity_joyple_main"));
        // Prefers image bytes passed in the intent over the static Application.backgroundImage.
        // decodeByteArray returns null on undecodable bytes, and then no background is set.
        byte[] image = getIntent().getByteArrayExtra(Application.JOYPLE_BLUR_IMAGE);
        Bitmap background = image != null ? BitmapFactory.decodeByteArray(image, 0, image.length) : Application.backgroundImage;
        if (background != null) {
            getWindow().setBackgroundDrawable(new BitmapDrawable(getResources(), background));
        }
        // Preset before anything else, so leaving by back or finish without a completed flow
        // reports a cancel. Later setResult calls overwrite it.
        setResult(RESULT_USER_CANCELED);

        mLoginLayout = findViewById(JR.id("joyple_main_login_layout"));
        // valueOf throws IllegalArgumentException for an unknown name.
        String type = getIntent().getStringExtra(FRAGMENT_TYPE);
        if (type == null) {
            showEmailLogin();
        } else {
            mLoginLayout.setVisibility(View.GONE);
            // Added without a back stack entry, so pressing back on this first screen finds depth
            // 0 and finishes the activity.
            getFragmentManager().beginTransaction().add(JR.id("joyple_main_fragment_container"), createFragment(FragmentType.valueOf(type))).commit();
        }
    }

    private BaseFragment createFragment(FragmentType type) {
        switch (type) {
            case JOYPLE_REGISTER:
                return new JoypleRegisterNEnrollFragment();
            case JOYPLE_ENROLL:
                // Enrol reuses the register fragment, marked JOYPLE_ENROLL as both its type and
                // its main type.
                JoypleRegisterNEnrollFragment enroll = new JoypleRegisterNEnrollFragment();
                enroll.setFragmentType(FragmentType.JOYPLE_ENROLL);
                enroll.setMainFragmentType(FragmentType.JOYPLE_ENROLL);
                return enroll;
            case JOYPLE_FIND_PASSWORD:
                return new JoypleFindPasswordFragment();
            case JOYPLE_CHANGE_PASSWORD:
                Bundle args = new Bundle();
                // The change-password screen gets the stored login email as its argument.
                args.putString(JoypleChangePasswordFragment.EMAIL_ACCOUNT, JoypleSharedPreferenceManager.getLoginEmail(this));
                JoypleChangePasswordFragment changePassword = new JoypleChangePasswordFragment();
                changePassword.setArguments(args);
                return changePassword;
            case JOYPLE_DELETE_ACCOUNT:
                return new JoypleDeleteAccountFragment();
            default:
                // Any FragmentType without a case here cannot be a first screen.
                throw new IllegalArgumentException("no first screen " + type);
        }
    }

    private void showEmailLogin() {
        mLoginView = new JoypleEmailLoginView(this, new JoypleEmailLoginView.JoypleEmailLisener() {
            @Override
            public void onClick(JoypleEmailLoginView.JoypleEmailClickEvent event) {
                // Every other click event opens find-password.
                if (event == JoypleEmailLoginView.JoypleEmailClickEvent.REGISTER_N_ENROLL) {
                    fragmentSwitch(new JoypleRegisterNEnrollFragment());
                } else {
                    fragmentSwitch(new JoypleFindPasswordFragment());
                }
            }

            @Override
            public void result(String email, String password) {
                JoypleLoadingManager.GetInstance().showProgress(JoypleMainActivity.this, false);
                JoypleAuthService.GetInstance().loginWithEmail(JoypleMainActivity.this, email, password, new IJoypleResultCallback<Void>() {
                    @Override
                    public void onResult(JoypleResult<Void> result) {
                        JoypleLoadingManager.GetInstance().hideProgress(JoypleMainActivity.this, false);
                        if (!result.isSuccess()) {
                            // On failure the form stays and shows the error code; the result stays
                            // 15012.
                            mLoginView.setResultInfo(result.getErrorCode());
                            return;
                        }
                        // Replaces the preset 15012 so the caller sees a completed login.
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }
        });
        mLoginView.init(mLoginLayout);
        mLoginView.onClickEmail();
    }

    @Override
    public void fragmentSwitch(BaseFragment fragment) {
        // The form is hidden rather than removed, so fragmentPushBack can show it again. replace
        // with addToBackStack lets back undo the switch.
        mLoginLayout.setVisibility(View.GONE);
        getFragmentManager().beginTransaction().replace(JR.id("joyple_main_fragment_container"), fragment).addToBackStack(null).commit();
    }

    @Override
    public void fragmentPushBack() {
        FragmentManager fragmentManager = getFragmentManager();
        // Depth is read before popping, because popBackStack runs later and would not change the
        // count at once.
        int depth = fragmentManager.getBackStackEntryCount();
        if (depth == 0) {
            // Nothing to pop: the activity ends with whatever result was last set, 15012 by
            // default.
            finish();
            return;
        }
        fragmentManager.popBackStack();
        // For example, login form, then register (depth 1), then back: the pop returns to the
        // form, so the layout is shown again. When the activity started on a named screen,
        // mLoginView is null and the form stays hidden.
        if (depth == 1 && mLoginView != null) {
            mLoginLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is routed through fragmentPushBack instead of super, so the login layout reappears
        // and the empty-stack case finishes the activity.
        fragmentPushBack();
    }
}
