package com.zalvavia.intouch.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A "please wait" dialog that the screens show while a call or a delayed step runs.
 */
public class ProgressDialogUtil {
    private final ProgressDialog dialog;

    public ProgressDialogUtil(Context context) {
        dialog = new ProgressDialog(context);
        dialog.setMessage("Please wait...");
        dialog.setCancelable(false);
    }

    public void show() {
        dialog.show();
    }

    public void stop() {
        if (dialog.isShowing()) dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
