package com.talrivex.magnifier.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.talrivex.magnifier.R;

/**
 * The one "loading" indicator of the app, shown while a request runs. Showing it again replaces
 * the one on screen; dismissing is harmless when none shows.
 */
public class ProgressDialog {

    /**
     * Only one indicator exists at a time. It is held until dismissProgressDialog clears it.
     */
    private static Dialog sDialog;

    /**
     * Shows the indicator; the back key closes it.
     */
    public static void showProgressDialog(Context context) {
        showProgressDialog(context, true);
    }

    public static void showProgressDialog(Context context, boolean cancelable) {
        // The previous indicator is closed first, even when the new context cannot show one.
        dismissProgressDialog();
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        Dialog dialog = new Dialog(context, R.style.ProgressDialog);
        dialog.setContentView(R.layout.progress_hud);
        dialog.setCancelable(cancelable);
        // Touches outside never close it; only the back key does, when cancelable.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        sDialog = dialog;
    }

    public static void dismissProgressDialog() {
        if (sDialog != null) {
            try {
                if (sDialog.isShowing()) {
                    sDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                // its window went with a destroyed screen
                e.printStackTrace();
            }
            // The reference is cleared even when dismiss threw, so the next call starts fresh.
            sDialog = null;
        }
    }
}
