/*
 * Robolectric tests of the login screen. They cover a full sign-in against the survey server that
 * Harness starts, the offline path, the date-of-birth input mask, and the order in which fields
 * are checked.
 */
package com.zalvavia.intouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvavia.intouch.constant.AppConstant;
import com.zalvavia.intouch.ui.activity.LoginActivity;
import com.zalvavia.intouch.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Test
    public void loginGetsTokenThenSettingsAndOpensHome() throws Exception {
        // signIn types the fields, presses login and waits until the next activity starts, so by
        // now the token and settings calls have answered.
        MainActivity main = Harness.signIn("Doe");
        // The name typed at login is what is stored under LAST_NAME.
        assertEquals("Doe", InTouchApp.preferencesManager.getStringValue(AppConstant.LAST_NAME));
        // The welcome views exist only once the home fragment is shown, so the test waits for them
        // before reading their text.
        Harness.idleUntil(() -> main.findViewById(R.id.welcome_name) != null);
        assertEquals("Welcome Doe", ((TextView) main.findViewById(R.id.welcome_name)).getText().toString());
        assertTrue(((TextView) main.findViewById(R.id.welcome_long_text)).getText().toString().startsWith("Please photograph"));
    }

    @Test
    public void loginErrorShowsAnAlert() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, AppUtil.isConnected is false. send then reports the error before
        // returning, so the alert exists right after the click without running the looper.
        shadowOf(cm).setActiveNetworkInfo(null);
        Harness.type(login, R.id.login_name, "Doe");
        Harness.type(login, R.id.login_email, "doe@example.com");
        Harness.type(login, R.id.login_dob, "03151980");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(AppConstant.INTERNET_DISCONNECT, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // No activity was started, so a failed login leaves the user on this screen.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void dateOfBirthMaskFormatsAndClampsTheDate() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText dob = login.findViewById(R.id.login_dob);
        // Typed digits fill the MM/DD/YYYY template from the left, and the places not yet typed
        // show their letters, so "031" becomes "03/1D/YYYY".
        dob.setText("031");
        assertEquals("03/1D/YYYY", dob.getText().toString());
        // Month 13 is clamped to 12.
        dob.setText("13312023");
        assertEquals("12/31/2023", dob.getText().toString());
        // Day 30 in February 2012 is clamped to 29 because 2012 is a leap year.
        dob.setText("02302012");
        assertEquals("02/29/2012", dob.getText().toString());
        // Month 00 and day 00 both become 01, and the year 1800 is raised to 1900.
        dob.setText("00011800");
        assertEquals("01/01/1900", dob.getText().toString());
    }

    @Test
    public void loginChecksEachFieldInTurn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText name = login.findViewById(R.id.login_name);
        EditText email = login.findViewById(R.id.login_email);
        EditText dob = login.findViewById(R.id.login_dob);
        // Each press reports only the first failing field, so the test fills the fields one at a
        // time to reach each message.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("Name is empty", name.getError().toString());
        name.setText("Doe");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("Email is empty", email.getError().toString());
        email.setText("doe@example.com");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("Date of birth is empty", dob.getError().toString());
        // Four digits leave the date incomplete, which counts as invalid.
        dob.setText("0315");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("Invalid date of birth", dob.getError().toString());
        // A complete date in the year 2100 is also rejected.
        dob.setText("03152100");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("Invalid date of birth", dob.getError().toString());
        // No check above passed, so no activity was opened.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }
}
