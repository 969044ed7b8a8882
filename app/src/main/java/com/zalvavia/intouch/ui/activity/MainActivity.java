/*
 * Hosts the signed-in screen. It reads the settings passed in its intent extras and shows a home
 * fragment built from them. Without extras it closes itself and opens the login screen instead. A
 * shared app flag is set to true in onCreate and back to false in onDestroy, and the Back button
 * does nothing here.
 */
package com.zalvavia.intouch.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zalvavia.intouch.InTouchApp;
import com.zalvavia.intouch.R;
import com.zalvavia.intouch.constant.AppConstant;
import com.zalvavia.intouch.model.SettingResp;
import com.zalvavia.intouch.ui.activity.fragment.HomeFragment;
import com.zalvavia.intouch.util.AppUtil;

public class MainActivity extends AppCompatActivity implements View.OnLongClickListener {

    private TextView versionCopyright;
    public RelativeLayout bottomView;
    private SettingResp settingResp;

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        InTouchApp.APP_IN_FOREGROUND_OR_BACKGROUND = true;
        if (getIntent().getExtras() != null) {
            settingResp = (SettingResp) getIntent().getExtras().getSerializable(AppConstant.SETTINGS_KEY);
            launchNewFragment(HomeFragment.newInstance(settingResp));
        }
        else {
            // finish() does not end onCreate, so initViews and setUpViews below still run after
            // the login screen is started.
            finish();
            startActivity(new Intent(this, LoginActivity.class));
        }
        initViews();
        setUpViews();
    }

    private void initViews() {
        versionCopyright = findViewById(R.id.version_copyright_text);
        bottomView = findViewById(R.id.bottom_view);
    }

    private void setUpViews() {
        versionCopyright.setText(AppUtil.getVersionAndCopyRightText());
        bottomView.setOnLongClickListener(this);
    }

    /**
     * Replaces whatever is in the container and tags the fragment with its class name. Each call
     * also adds a back-stack entry. commitAllowingStateLoss lets the commit go through even after
     * the activity state has been saved.
     */
    public void launchNewFragment(Fragment targetFragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.side_in_left, R.anim.side_out_left);
        fragmentTransaction.replace(R.id.fragment_container, targetFragment, targetFragment.getClass().getName());
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_view:
                break;
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        InTouchApp.APP_IN_FOREGROUND_OR_BACKGROUND = false;
    }
}
