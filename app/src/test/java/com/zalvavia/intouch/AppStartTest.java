/*
 * Robolectric test that the launcher intent opens the login screen, that this screen shows the
 * version line, and that the application's onCreate has set up the database helper, preferences
 * and job manager.
 */
package com.zalvavia.intouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;


import com.zalvavia.intouch.ui.activity.LoginActivity;
import com.zalvavia.intouch.util.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherOpensLoginWithTheAppsServices() {
        // The cast works because the manifest names InTouchApp. Robolectric has already run its
        // onCreate, so the static fields are filled.
        InTouchApp app = (InTouchApp) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        // setup drives create, start and resume, so the layout is inflated before its views are
        // looked up.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertEquals(AppUtil.getVersionAndCopyRightText(),
                ((TextView) login.findViewById(R.id.version_copyright_text)).getText().toString());
        assertTrue(AppUtil.getVersionAndCopyRightText().contains(BuildConfig.VERSION_NAME));
        assertNotNull(InTouchApp.dbHelper.getImageDao());
        assertNotNull(InTouchApp.preferencesManager);
        assertNotNull(app.getJobManager());
    }
}
