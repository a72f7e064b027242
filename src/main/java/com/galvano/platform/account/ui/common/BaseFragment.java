package com.galvano.platform.account.ui.common;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A screen of the account activity: inflates layoutId into rootView, and reaches its host
 * (a JoypleActivity that is a FragmentAware) to switch screens, go back, finish and handle the
 * keyboard.
 */
public class BaseFragment extends Fragment {

    /**
     * The host's screen stack.
     */
    public interface FragmentAware {
        /** Shows the fragment; back returns to the current screen. */
        void fragmentSwitch(BaseFragment fragment);

        /** Goes back one screen; from the first one, closes the activity. */
        void fragmentPushBack();
    }

    protected FragmentType fragmentType;
    protected int layoutId;
    protected View rootView;
    protected Activity activity;
    protected FragmentAware fragmentAware;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        fragmentAware = (FragmentAware) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = layoutId == 0 ? null : inflater.inflate(layoutId, container, false);
        return rootView;
    }

    public void setFragmentType(FragmentType fragmentType) {
        this.fragmentType = fragmentType;
    }

    protected void finish() {
        getActivity().finish();
    }

    protected void back() {
        fragmentAware.fragmentPushBack();
    }

    protected void setMainVisibility(int visibility) {
        rootView.setVisibility(visibility);
    }

    protected void hideSoftKeyboard(View view) {
        ((JoypleActivity) getActivity()).hideSoftKeyboard(view);
    }

    protected void showSoftkeyboard(View view) {
        ((JoypleActivity) getActivity()).showSoftkeyboard(view);
    }
}
