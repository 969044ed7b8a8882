/*
 * Collects a user's name, email and date of birth, checks them locally, then signs in with two
 * chained network calls before opening the main screen. The date field is rewritten on every edit
 * by a text watcher that keeps it in an MM/DD/YYYY shape, using letters as placeholders for digits
 * not yet typed. A valid form leads to a token request (code 1). Its success starts a settings
 * request (code 2), and that result is parsed and handed on. Both requests report back through the
 * same success and error callbacks, told apart by request code.
 */
package com.zalvavia.intouch.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvavia.intouch.InTouchApp;
import com.zalvavia.intouch.R;
import com.zalvavia.intouch.constant.AppConstant;
import com.zalvavia.intouch.constant.WebServiceConstant;
import com.zalvavia.intouch.listener.VolleyCallsBack;
import com.zalvavia.intouch.model.SettingResp;
import com.zalvavia.intouch.network.VolleyServerCom;
import com.zalvavia.intouch.util.AppUtil;
import com.zalvavia.intouch.util.LogUtil;
import com.zalvavia.intouch.util.ParseUtil;
import com.zalvavia.intouch.util.ProgressDialogUtil;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Calendar;
import java.util.HashMap;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener, VolleyCallsBack, View.OnLongClickListener {
    private Button login_btn;
    private ProgressDialogUtil progressDialog;
    private EditText email, name, dob;
    private RelativeLayout bottomView;
    private TextView termsOfUse, privacy, versionCopyright;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
        setUpViews();
    }

    private void initViews() {
        login_btn = findViewById(R.id.btn_login);
        email = findViewById(R.id.login_email);
        name = findViewById(R.id.login_name);
        dob = findViewById(R.id.login_dob);
        bottomView = findViewById(R.id.bottom_view);
        termsOfUse = findViewById(R.id.login_terms_of_use);
        privacy = findViewById(R.id.login_privacy);
        versionCopyright = findViewById(R.id.version_copyright_text);
    }

    private void setUpViews() {
        login_btn.setOnClickListener(this);
        dob.addTextChangedListener(dobMask());
        bottomView.setOnLongClickListener(this);
        termsOfUse.setOnClickListener(this);
        privacy.setOnClickListener(this);
        versionCopyright.setText(AppUtil.getVersionAndCopyRightText());
    }

    /**
     * The watcher keeps the last text it wrote in current, and only the digits of the text are
     * used. Typing 0 into an empty field gives 0M/DD/YYYY with the cursor at 1. Typing 3 next
     * gives 03/DD/YYYY with the cursor at 3, past the slash.
     */
    private TextWatcher dobMask() {
        return new TextWatcher() {
            String current = "";
            String mmddyyyy = "MMDDYYYY";
            Calendar cal = Calendar.getInstance();

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // setText below fires this callback again; because the new text then equals
                // current, the guard stops the watcher from reformatting its own output without
                // end.
                if (!s.toString().equals(current)) {
                    // The pattern keeps only digits, so the placeholder letters and slashes of the
                    // earlier text are dropped as well.
                    String clean = s.toString().replaceAll("[^\\d.]|\\.", "");
                    String cleanC = current.replaceAll("[^\\d.]|\\.", "");
                    int cl = clean.length();
                    // The cursor sits after the last digit, plus one for each slash already
                    // passed: one slash at 2 or 3 digits, two slashes at 4 or more, so 8 digits
                    // give position 10.
                    int sel = cl;
                    for (int i = 2; i <= cl && i < 6; i += 2) {
                        sel++;
                    }
                    //Fix for pressing delete next to a forward slash
                    if (clean.equals(cleanC)) sel--;
                    // Short input is padded from the matching position of the placeholder, so
                    // clean always holds exactly eight characters before the slashes are inserted.
                    if (clean.length() < 8) {
                        clean = clean + mmddyyyy.substring(clean.length());
                    } else {
                        //This part makes sure that when we finish entering numbers
                        //the date is correct, fixing it otherwise
                        int day = Integer.parseInt(clean.substring(2, 4));
                        int mon = Integer.parseInt(clean.substring(0, 2));
                        // Example: 13452020 gives month 13, clamped to 12, day 45 and year 2020;
                        // December 2020 has 31 days, so the result is 12/31/2020.
                        int year = Integer.parseInt(clean.substring(4, 8));
                        if (mon < 1) {
                            mon = 1;
                        } else if (mon > 12) {
                            mon = 12;
                        }
                        cal.set(Calendar.MONTH, mon - 1);

                        // Keeping the year within 1900 to 2100 means %02d always prints four
                        // digits for it, so the formatted string stays eight characters long for
                        // the substring calls below.
                        if (year < 1900) {
                            year = 1900;
                        } else if (year > 2100) {
                            year = 2100;
                        }
                        cal.set(Calendar.YEAR, year);
                        // ^ first set year for the line below to work correctly
                        //with leap years - otherwise, date e.g. 29/02/2012
                        //would be automatically corrected to 28/02/2012
                        if (day > cal.getActualMaximum(Calendar.DATE))
                            day = cal.getActualMaximum(Calendar.DATE);
                        // The parts are written in month, day, year order, the same order they
                        // were read from clean.
                        clean = String.format("%02d%02d%02d", mon, day, year);
                    }
                    clean = String.format("%s/%s/%s", clean.substring(0, 2),
                            clean.substring(2, 4),
                            clean.substring(4, 8));
                    sel = sel < 0 ? 0 : sel;
                    current = clean;
                    dob.setText(current);
                    // The cursor is capped at the text length, which is 10 here, so setSelection
                    // is never given a position past the end.
                    dob.setSelection(sel < current.length() ? sel : current.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    @Override
    public void onClick(View view) {
        // Login starts only after every field passes validateViews; an invalid field gets an error
        // shown on it instead.
        if (view.getId() == R.id.btn_login) {
            if (validateViews())
                hitLoginAPI();
        }
        else if (view.getId() == R.id.login_terms_of_use) {
            startTermsAndPrivacyActivity("https://www.google.com.pk");
        }
        else if (view.getId() == R.id.login_privacy) {
            startTermsAndPrivacyActivity("https://www.yahoo.com");
        }
    }

    private void startTermsAndPrivacyActivity(String url) {
        startActivity(new Intent(this, TermsAndPrivacyActivity.class)
                .putExtra(AppConstant.WEB_URL, url));
    }

    /**
     * Fields are checked in order: name, email, then date. The first failure sets an error on that
     * field, focuses it and returns false, so only one error is shown at a time.
     */
    private boolean validateViews() {
        try {
            if (name.getText().toString().trim().length() == 0) {
                name.setError("Name is empty");
                name.requestFocus();
                return false;
            }
            if (email.getText().toString().trim().length() == 0) {
                email.setError("Email is empty");
                email.requestFocus();
                return false;
            }
            if (dob.getText().toString().trim().length() == 0) {
                dob.setError("Date of birth is empty");
                dob.requestFocus();
                return false;
            }

            // Each of the ten positions is compared with a placeholder letter or a slash. Text
            // shorter than ten characters makes charAt throw, and the catch below handles that as
            // an invalid date.
            if (dob.getText().toString().charAt(0) == 'D'
                    || dob.getText().toString().charAt(1) == 'D'
                    || dob.getText().toString().charAt(2) != '/'
                    || dob.getText().toString().charAt(3) == 'M'
                    || dob.getText().toString().charAt(4) == 'M'
                    || dob.getText().toString().charAt(5) != '/'
                    || dob.getText().toString().charAt(6) == 'Y'
                    || dob.getText().toString().charAt(7) == 'Y'
                    || dob.getText().toString().charAt(8) == 'Y'
                    || dob.getText().toString().charAt(9) == 'Y'
            ) {
                dob.setError("Invalid date of birth");
                dob.requestFocus();
                return false;
            }
            String[] array = dob.getText().toString().split("/");
            // Month and day upper limits, day 0, and a year later than the current year fail.
            if (Integer.parseInt(array[0]) > 12
                    || Integer.parseInt(array[1]) > 31
                    || Integer.parseInt(array[1]) < 1
                    || Integer.parseInt(array[2]) > Calendar.getInstance().get(Calendar.YEAR)) {
                dob.setError("Invalid date of birth");
                dob.requestFocus();
                return false;
            }
        } catch (Exception e) {
            // A parse or index failure clears the date field, so the watcher refills it with
            // placeholders on the next edit.
            dob.setText("");
            dob.setError("Invalid date of birth");
            dob.requestFocus();
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Sends the sign-in form as request code 1; onVolleySuccess chains the settings call from it.
     * The email is trimmed and lower-cased before it is sent, and the date is sent in its masked
     * MM/DD/YYYY form.
     */
    private void hitLoginAPI() {
        progressDialog = new ProgressDialogUtil(this);
        progressDialog.show();
        String deviceToken = FirebaseInstanceId.getInstance().getToken();
        HashMap<String, String> map = new HashMap<>();
        map.put("username", email.getText().toString().trim().toLowerCase());
        map.put("LastName", name.getText().toString().trim());
        map.put("DOB", dob.getText().toString().trim());
        map.put("grant_type", "password");
        map.put("granttype", "password");
        map.put("password", "123");
        map.put("mobilelogin", "true");
        map.put("scope", AppConstant.SCOPE);
        map.put("DeviceID", deviceToken);
        map.put("DeviceType", "android");
        new VolleyServerCom(this, this).accessTokenRequest(WebServiceConstant.ACCESS_TOKEN_URL, map, 1);
    }

    /**
     * Request code 2 is handled in onVolleySuccess, which parses the settings and moves to the
     * next screen.
     */
    private void hitSettingAPI() {
        progressDialog = new ProgressDialogUtil(this);
        progressDialog.show();
        new VolleyServerCom(this, this).GETRequest(WebServiceConstant.SETTINGS_URL, "settings", 2);
    }

    @Override
    public void onVolleySuccess(String response, int requestCode) {
        // Each request creates its own dialog, so the one stopped here belongs to the request that
        // just finished, before the next one may be opened.
        progressDialog.stop();
        if (requestCode == 1) {
            LogUtil.i(response);
            hitSettingAPI();
        }
        else if (requestCode == 2) {
            LogUtil.i(response);
            // The parsed settings are passed on to MainActivity, which expects them under
            // SETTINGS_KEY.
            gotoNextScreen((SettingResp) ParseUtil.fromJson(response, SettingResp.class));
        }
    }

    @Override
    public void onVolleyError(String error, int requestCode) {
        // The alert is shown for both request codes, so a failed settings call also leaves the
        // user on this screen.
        AppUtil.showAlert(this, AppUtil.getError(error));
        progressDialog.stop();
    }


    /**
     * The trimmed name is stored under LAST_NAME before leaving. finish() then takes this screen
     * off the back stack, so Back from the main screen does not return here.
     */
    private void gotoNextScreen(SettingResp settingResp) {
        InTouchApp.preferencesManager.setStringValue(AppConstant.LAST_NAME, name.getText().toString().trim());
        startActivity(new Intent(this, MainActivity.class).putExtra(AppConstant.SETTINGS_KEY, settingResp));
        finish();
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_view:
                break;
            case R.id.login_terms_of_use:
                break;
            case R.id.login_privacy:
                break;
        }
        return true;
    }
}
