/*
 * Covers the terms link on the login screen, the back key inside the terms web view, and logging
 * out from home and from the session-expired dialog. assertLoggedOut is shared with QuestionsTest:
 * it reads the activity that MainActivity started last, so it has to be called right after the
 * logout click.
 */
package com.zalvavia.intouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalvavia.intouch.ui.activity.LoginActivity;
import com.zalvavia.intouch.ui.activity.MainActivity;
import com.zalvavia.intouch.ui.activity.TermsAndPrivacyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    static void assertLoggedOut(MainActivity main) {
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The exact equality means the login screen starts a fresh task that replaces the old one,
        // with no other flags set, so back can't return to the survey screens.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertTrue(main.isFinishing());
        // The stored last name has to be read back empty once logged out.
        assertEquals("", InTouchApp.preferencesManager.getStringValue("last_name"));
    }

    @Test
    public void termsOpenInTheWebViewAndBackStepsThroughItsHistory() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_terms_of_use).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        // The terms activity is built from the intent the click started, so whatever the login
        // screen put into it reaches the terms screen.
        TermsAndPrivacyActivity terms = Robolectric.buildActivity(TermsAndPrivacyActivity.class, intent).setup().get();
        WebView web = terms.findViewById(R.id.web_view);
        assertEquals("https://www.google.com.pk", shadowOf(web).getLastLoadedUrl());
        // Two history entries give the web view a page to go back to; onKeyDown returning true
        // means the back key was consumed by a single goBack call.
        shadowOf(web).pushEntryToHistory("https://www.google.com.pk");
        shadowOf(web).pushEntryToHistory("https://www.google.com.pk/next");
        assertTrue(terms.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }

    @Test
    public void logoutFromHomeShowsTheLoginScreenAlone() throws Exception {
        MainActivity main = Harness.signIn("Doe");
        Harness.idleUntil(() -> Harness.shown(main) != null);
        main.findViewById(R.id.logout_btn).performClick();
        assertLoggedOut(main);
    }

    @Test
    public void startSurveyErrorOffersLogout() throws Exception {
        MainActivity main = Harness.signIn("Doe");
        // With this access token, starting the survey fails and shows the session-expired dialog
        // that the test expects.
        InTouchApp.preferencesManager.setStringValue("access_token", "expired");
        Harness.idleUntil(() -> Harness.shown(main) != null);
        main.findViewById(R.id.start_btn).performClick();
        Harness.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Your session has expired, please log in again.", dialog.getContentView().getText().toString());
        // The dialog's positive button has to lead to the same logout as the home screen's button.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertLoggedOut(main);
    }
}
