/*
 * Shows the end-of-survey screen: a greeting with the stored last name, the thank-you message from
 * the settings passed in the arguments, and a logout button.
 */
package com.zalvavia.intouch.ui.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zalvavia.intouch.InTouchApp;
import com.zalvavia.intouch.R;
import com.zalvavia.intouch.constant.AppConstant;
import com.zalvavia.intouch.model.SettingResp;
import com.zalvavia.intouch.util.AppUtil;

/**
 * @name ThankYouFragment
 * @description It is called at the completion of a survey session of the user.
 */

public class ThankYouFragment extends BaseFragment implements View.OnClickListener {

    private TextView thankYouName;
    private TextView thankYouLongText;
    private SettingResp settingResp;
    private Button logoutBtn;

    /**
     * Settings are passed under SETTINGS_KEY, which onCreate reads back. setUpViews needs them for
     * the thank-you message.
     */
    public static ThankYouFragment newInstance(SettingResp settingResp) {
        ThankYouFragment thankYouFragment = new ThankYouFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(AppConstant.SETTINGS_KEY, settingResp);
        thankYouFragment.setArguments(bundle);
        return thankYouFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // onCreate runs before onCreateView, so settingResp is set by the time setUpViews
            // reads it.
            settingResp = (SettingResp) getArguments().getSerializable(AppConstant.SETTINGS_KEY);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A new view is inflated on each call, so the name and message are read again from
        // preferences and settings every time.
        View view = inflater.inflate(R.layout.fragment_thankyou, container, false);
        initViews(view);
        setUpViews();
        return view;
    }

    private void initViews(View view) {
        thankYouName = view.findViewById(R.id.thankyou_name);
        thankYouLongText = view.findViewById(R.id.thankyou_long_text);
        logoutBtn = view.findViewById(R.id.logout_btn);
        // The fragment is its own click listener, and onClick reacts only to the logout button id.
        logoutBtn.setOnClickListener(this);
    }

    private void setUpViews() {
        // The greeting uses the stored LAST_NAME preference.
        String name = InTouchApp.preferencesManager.getStringValue(AppConstant.LAST_NAME);
        thankYouName.setText("Thank you " + name);
        thankYouLongText.setText(settingResp.getThankyouMessage());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.logout_btn) {
            // Logout is handed to AppUtil.logoutUser with the hosting activity.
            AppUtil.logoutUser(getActivity());
        }
    }
}
