/*
 * Static helpers shared by the screens: the version line, logout, a one-button alert, pulling a
 * readable message out of a server error, a connectivity check and dp-to-pixel conversion.
 */
package com.zalvavia.intouch.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalvavia.intouch.BuildConfig;
import com.zalvavia.intouch.InTouchApp;
import com.zalvavia.intouch.ui.activity.LoginActivity;

import org.json.JSONObject;

import java.util.Calendar;

/**
 * Small helpers that the screens share.
 */
public class AppUtil {
    public static String getVersionAndCopyRightText() {
        // The year is read from the device clock at each call, so the text changes with the
        // device's date.
        return "Version " + BuildConfig.VERSION_NAME + " \u00A9 " + Calendar.getInstance().get(Calendar.YEAR) + " InTouch";
    }

    /**
     * Clears the stored session and shows the login screen alone.
     */
    public static void logoutUser(Activity activity) {
        // Removes every key, the access token included, so any authorized call made afterwards
        // sends an empty bearer value.
        InTouchApp.preferencesManager.clear();
        // NEW_TASK with CLEAR_TASK empties the task before login starts, so Back cannot return to
        // the signed-in screens.
        activity.startActivity(new Intent(activity, LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        activity.finish();
    }

    public static void showAlert(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * The message inside a server's JSON error (OAuth's error_description, else message or error),
     * else the text itself.
     */
    public static String getError(String error) {
        try {
            JSONObject json = new JSONObject(error);
            // The first non-empty key in this order wins. For
            // {"error":"a","error_description":"b"} the result is "b".
            for (String key : new String[]{"error_description", "message", "error"}) {
                if (json.optString(key).length() > 0) return json.getString(key);
            }
        } catch (Exception e) {
            // Text that is not JSON, or null, lands here. It is logged and returned as it is.
            LogUtil.e(String.valueOf(error));
        }
        return error;
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // Reports false when the service is unavailable or there is no active network.
        return info != null && info.isConnected();
    }

    public static float convertDpToPixel(float dp, Context context) {
        // For example, 10 dp on a 480 dpi screen gives 10 × 480 / 160 = 30 px.
        return dp * context.getResources().getDisplayMetrics().densityDpi / 160f;
    }
}
