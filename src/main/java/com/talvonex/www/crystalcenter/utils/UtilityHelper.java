/*
 * Static helpers for the default SharedPreferences, the in-memory tokens in GlobalConstants,
 * logout, toasts, tinting, date formatting and e-mail checks. getTokens copies the stored tokens
 * into GlobalConstants, and Logout clears both places before sending the app back to Splash.
 */
package com.talvonex.www.crystalcenter.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewCompat;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.talvonex.www.crystalcenter.Splash;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UtilityHelper {

    public static String getPref(String key, Context context) {
        // Returns null when the key was never stored or has been removed.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }

    public static void putPref(String key, String value, Context context) {
        // apply writes to disk in the background, but getPref sees the new value straight away.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static void removePref(String key, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(key).apply();
    }

    public static void getTokens(Context context) {
        GlobalConstants.AccessToken = getPref("AccessToken", context);
        GlobalConstants.SessionToken = getPref("SessionToken", context);
    }

    /**
     * Called from OkHttp threads too, so the restart is posted to the main thread. The activity
     * may already be finished, so only its application context is used.
     */
    public static void Logout(Activity activity) {
        final Context context = activity.getApplicationContext();
        GlobalConstants.AccessToken = null;
        GlobalConstants.SessionToken = null;
        GlobalConstants.TempSessionToken = null;
        removePref("AccessToken", context);
        removePref("SessionToken", context);
        removePref("TempSessionToken", context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, Splash.class);
                // NEW_TASK is required when starting from an application context, and CLEAR_TASK
                // removes every screen of the old task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            }
        });
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void tintWidget(View view, int color) {
        ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(color));
    }

    public static void ChangeIconColor(ImageView target, Drawable icon, int color) {
        // mutate keeps the tint from spreading to other users of the same drawable resource;
        // SRC_IN keeps the icon's shape and replaces its colour.
        icon = icon.mutate();
        icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        target.setImageDrawable(icon);
    }

    public static String convertDate(String dateInMilliseconds, String dateFormat) {
        // Parses the string as epoch milliseconds and formats it in the device's default zone and
        // locale: "0" with "yyyy-MM-dd" gives 1970-01-01 in a UTC zone. A non-numeric string
        // throws NumberFormatException.
        return new SimpleDateFormat(dateFormat).format(new Date(Long.parseLong(dateInMilliseconds)));
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static boolean isEmailValid(String email) {
        // Uses Android's built-in address pattern, and the whole string must match it.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
