/*
 * Static MaterialDialog helpers: an offline notice that also returns the connection state, a
 * non-cancelable loading spinner and an exit confirmation.
 */
package com.talvonex.www.crystalcenter.utils;

import android.app.Activity;
import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.talvonex.www.crystalcenter.R;

public class Dialogs {

    /**
     * Shows a "no connection" dialog when offline. No caller shows what the flag means, so it has
     * no effect.
     */
    public static boolean isConnectedDialog(Context context, boolean flag) {
        boolean connected = Connectivity.isConnected(context);
        if (!connected) {
            new MaterialDialog.Builder(context)
                    .title(R.string.NoConnection_st)
                    .content(R.string.NoConnectionDesc_st)
                    .positiveText(R.string.oK_st)
                    .show();
        }
        // Returns the state whether or not the dialog was shown, so callers can use the result as
        // a guard before a network call.
        return connected;
    }

    /**
     * Built but not shown; the caller shows and dismisses it. progress(true, 0) makes it
     * indeterminate, and cancelable(false) stops back presses or outside taps from closing it.
     */
    public static MaterialDialog initLoadingDialog(Context context) {
        return new MaterialDialog.Builder(context)
                .content(R.string.Loading_st)
                .progress(true, 0)
                .cancelable(false)
                .build();
    }

    public static void cantBackDialog(final Activity activity) {
        new MaterialDialog.Builder(activity)
                .content(R.string.ExitApp_st)
                .positiveText(R.string.Yes_st)
                .negativeText(R.string.No_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // finishAffinity closes this activity and the ones below it in the task
                        // that share its affinity. Choosing No only dismisses the dialog.
                        activity.finishAffinity();
                    }
                })
                .show();
    }
}
