/*
 * Splash screen that picks the first real screen of the app, runs a server version check and sends
 * a crash report it may have been given. onCreate reports any crash passed in the launch intent,
 * builds the animated logo view, loads the stored tokens and language, and applies the locale.
 * When online it asks the server for the required version code; the response either opens an
 * update dialog or calls pathToGo, and an 8-second delayed runnable calls pathToGo if no response
 * has handled it. pathToGo posts one of three navigation runnables on the shared handler. Each of
 * them starts the next activity and finishes this one.
 */
package com.talvonex.www.crystalcenter;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.talvonex.www.crystalcenter.appintro.AppIntro;
import com.talvonex.www.crystalcenter.connection.RetrofitNoAuthentication;
import com.talvonex.www.crystalcenter.connection.api.NoAuthenticationAPI;
import com.talvonex.www.crystalcenter.models.ApplicationVersion;
import com.talvonex.www.crystalcenter.models.ResendSMS;
import com.talvonex.www.crystalcenter.utils.Connectivity;
import com.talvonex.www.crystalcenter.utils.GlobalConstants;
import com.talvonex.www.crystalcenter.utils.UiConstants;
import com.talvonex.www.crystalcenter.utils.UtilityHelper;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Splash extends AppCompatActivity {

    /**
     * Filled from the launch intent's extras by sendStackTrace and read only by setErrorEntity.
     */
    private String ClassName;
    private String StackTrace;
    private ImageView logo;
    /**
     * Created while the activity is constructed, so posted runnables run on the UI thread. It is
     * shared by every delayed navigation, which lets the version response and pathToGo cancel each
     * other's pending posts.
     */
    private final Handler handler = new Handler();
    /**
     * Stored profile flag read in onCreate; pathToGo treats only the exact string "true" as a
     * completed profile.
     */
    private String isCompleted = null;
    private String version = "Deafult";
    /**
     * Stays 0 if the package lookup fails, so the version request then sends "0".
     */
    private int versionCode = 0;
    private PackageInfo pInfo;
    /**
     * Server response kept so that forceUpdate can read its force flag and deadline.
     */
    private ApplicationVersion versionItems;
    /**
     * Starts true and is cleared after the first non-null version response, so a later call to
     * getAppVersion sends no second request.
     */
    private boolean isUpdate = true;


    /**
     * Target for a signed-in user with a completed profile. Finishing the splash keeps it off the
     * back stack.
     */
    private Runnable masterRunnable = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(Splash.this, Master.class);
            intent.putExtra("openAppCount", "openAppCount");
            startActivity(intent);
            Splash.this.finish();

        }
    };

    /**
     * Target when no session token is loaded. The "From" extra tells the intro screen where it was
     * opened from.
     */
    private Runnable signUpRunnable = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(Splash.this, AppIntro.class);
            intent.putExtra("From", "Splash");
            startActivity(intent);
            Splash.this.finish();
        }
    };

    /**
     * Target for a signed-in user whose stored profile flag is not "true".
     */
    private Runnable completeProfileRunnable = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(Splash.this, CompleteProfile.class);
            startActivity(intent);
            Splash.this.finish();

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before any other setup and does not depend on connectivity. Its result is ignored.
        sendStackTrace(getIntent());

        setUI();
        UtilityHelper.getTokens(this);
        GlobalConstants.UserLanguage = UtilityHelper.getPref("UserLanguage", Splash.this);
        // Read once here. pathToGo uses this value even if the preference changes later.
        isCompleted = UtilityHelper.getPref("isCompleted", this);
        GlobalConstants.UserDevicePlatform = "2";


        // After this call UserLanguage is set, either from the preference or from the device
        // default.
        setLanguage();

        // Online, navigation waits for the version response or the 8-second fallback. Offline, it
        // is scheduled at once with the usual 2-second delay.
        if (Connectivity.isConnected(this)) {
            getAppVersion();
        } else {
            pathToGo();
        }

        // Maps "ar" to "1" and any other language to "2"; the value goes with later server
        // requests.
        if (GlobalConstants.UserLanguage != null) {
            if (GlobalConstants.UserLanguage.equals("ar"))
                GlobalConstants.UserLanguageValue = "1";
            else
                GlobalConstants.UserLanguageValue = "2";
        }
    }

    private void sendStackTrace(Intent intent) {
        ClassName = intent.getStringExtra("ClassName");
        StackTrace = intent.getStringExtra("StackTrace");

        // A report is sent only when both extras are present, so a normal launch sends nothing.
        if (ClassName != null && StackTrace != null) {
            RequestBody errorEntity = setErrorEntity();
            // Fire-and-forget call: the response and any failure are both ignored.
            RetrofitNoAuthentication.getClient().create(NoAuthenticationAPI.class).postException(errorEntity, GlobalConstants.UserLanguageValue).enqueue(new Callback<ResendSMS>() {
                @Override
                public void onResponse(Call<ResendSMS> call, Response<ResendSMS> response) {

                }

                @Override
                public void onFailure(Call<ResendSMS> call, Throwable t) {

                }
            });
        }
    }

    private RequestBody setErrorEntity() {
        RequestBody errorEntity = null;
        try {

            JSONObject errorObject = new JSONObject();
            // A trailing space is added to each value before it is put in the JSON object.
            errorObject.put("ClassName", ClassName + " ");
            errorObject.put("StackTrace", StackTrace + " ");
            errorObject.put("Platform", "2");
            errorObject.put("ApplicationVersion", "1.0.8");

            // Sends the JSON text as a UTF-8 JSON request body.
            errorEntity = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), errorObject.toString());

        } catch (JSONException ignored) {
        }

        // Returns null if building the JSON threw a JSONException.
        return errorEntity;
    }

    private void getAppVersion() {
        if (isUpdate) {
            try {
                // Reads this app's own version name and code from the package manager. Any failure
                // keeps the defaults.
                pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                version = pInfo.versionName;
                versionCode = pInfo.versionCode;
            } catch (Exception ignored) {
            }
            // The installed version code is sent as a string. The reply is handled on the main
            // thread by Retrofit's Android callback handling.
            RetrofitNoAuthentication.getClient().create(NoAuthenticationAPI.class).getApplicationVersion("1", "" + versionCode, GlobalConstants.UserLanguageValue).enqueue(new Callback<ApplicationVersion>() {
                @Override
                public void onResponse(Call<ApplicationVersion> call, Response<ApplicationVersion> response) {
                    if (response.body() != null) {
                        versionItems = response.body();
                        if (versionItems != null) {

                            // Clears the fallback and any navigation already posted, so only the
                            // path chosen below can run.
                            handler.removeCallbacks(runnable);
                            handler.removeCallbacks(masterRunnable);
                            handler.removeCallbacks(completeProfileRunnable);
                            handler.removeCallbacks(signUpRunnable);

                            isUpdate = false;

                            Log.e("version", versionItems.getVersionNumber() + " !");

                            if (versionItems.getVersionNumber() != null) {
                                // The server number is parsed as an int and compared with the
                                // installed code. For example, installed 7 and server "9" open
                                // forceUpdate, while 9 and "9" go on to pathToGo.
                                if (versionCode < Integer.parseInt(versionItems.getVersionNumber())) {
                                    forceUpdate();
                                } else {
                                    pathToGo();
                                }
                            } else {
                                pathToGo();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<ApplicationVersion> call, Throwable t) {

                }
            });
        }
        // Posted on every call, even after the version check is done, and removed again by
        // pathToGo or by a handled response.
        handler.postDelayed(runnable, 8000);
    }

    private void setUI() {
        // Window features must be requested before content is added, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);

        setContentView(R.layout.splash);

        logo = findViewById(R.id.image1);
        // Picasso loads the logo drawable scaled to 512x512 pixels.
        Picasso.get().load(R.drawable.logo_cafe)
                .resize(512, 512)
                .into(logo);

        // Hidden so it cannot be seen before the delayed fade-in below.
        logo.setVisibility(View.INVISIBLE);

        // After 400 ms the logo is shown and plays a 1.5-second fade-up animation.
        logo.postDelayed(new Runnable() {
            @Override
            public void run() {
                logo.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp)
                        .duration(1500)
                        .playOn(logo);
            }
        }, 400);
    }

    private void setLanguage() {
        // With no stored choice, Arabic is used only if the device language is "ar"; any other
        // device language falls back to English.
        if (GlobalConstants.UserLanguage == null) {

            if (Locale.getDefault().getLanguage().equals("ar")) {

                GlobalConstants.UserLanguage = "ar";
                Locale locale = new Locale("ar");
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                // Updates the app's resources so later string lookups use the chosen locale.
                getResources().updateConfiguration(config, null);

            } else {
                GlobalConstants.UserLanguage = "en";
                Locale locale = new Locale("en");
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getResources().updateConfiguration(config, null);
            }
        } else {
            Locale locale = new Locale(GlobalConstants.UserLanguage);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getResources().updateConfiguration(config, null);
        }
        // Saved so the next launch takes the stored-language branch.
        UtilityHelper.putPref("UserLanguage", GlobalConstants.UserLanguage, this);
    }

    private void pathToGo() {
        // A non-null session token counts as signed in; the profile flag then chooses between the
        // main screen and profile completion.
        if (GlobalConstants.SessionToken != null) {
            if (isCompleted != null && isCompleted.equals("true")) {
                // Each branch waits 2 seconds and cancels the 8-second fallback, so the fallback
                // cannot schedule a second navigation.
                handler.postDelayed(masterRunnable, 2000);
                handler.removeCallbacks(runnable);
            } else {
                handler.postDelayed(completeProfileRunnable, 2000);
                handler.removeCallbacks(runnable);
            }
        } else {
            handler.postDelayed(signUpRunnable, 2000);
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * disable back button
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * keep the fade transition when pausing
     */
    @Override
    protected void onPause() {
        super.onPause();
        // The fade animation is applied again when the splash leaves the screen.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    private void forceUpdate() {
        // A forced update can have a deadline or none. A non-forced update shows a dialog whose
        // cancel button still continues into the app.
        if (versionItems.getForceUpdate()) {


            if (versionItems.getLastDateToUpdate()!=null){


                // The server's ISO-style timestamp "yyyy-MM-ddTHH:mm:ss" becomes "yyyy-MM-dd
                // HH:mm:ss" so the first pattern can parse it.
                String lastDate = versionItems.getLastDateToUpdate().replace("T", " ");
                SimpleDateFormat formatterHo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                SimpleDateFormat formatterDo = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

                try {
                    Date date = formatterHo.parse(lastDate);
                    // SimpleDateFormat.parse(String) ignores trailing text, so this reads only the
                    // day. That day, formatted in the device's date style, is what the dialog text
                    // shows.
                    Date date2 = formatterDo.parse(lastDate);
                    java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(this);
                    String ff = getResources().getString(R.string.ForceUpdateDesc_st) + " " + dateFormat.format(date2);
                    // Once the deadline has passed, the dialog shows the generic message and
                    // cancel closes the app. Before it, the deadline is shown and cancel
                    // continues.
                    if (System.currentTimeMillis() > date.getTime()) {

                        // Not cancelable, so only the two buttons can close it.
                        new MaterialDialog.Builder(this)
                                .title(R.string.ForceUpdateTitle_st)
                                .content(R.string.ForceUpdateDesc2_st)
                                .contentColor(UiConstants.Colors.colorBlack)
                                .titleColor(UiConstants.Colors.colorBlack)
                                .positiveColor(UiConstants.Colors.colorBlack)
                                .negativeColor(UiConstants.Colors.colorBlack)
                                .positiveText(R.string.Update_st)
                                .negativeText(R.string.cancel_st)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        dialog.dismiss();
                                        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                                        try {
                                            // Tries the Play Store app first. If no activity
                                            // handles the market URI, the store's web page is
                                            // opened in a browser instead.
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                        } catch (android.content.ActivityNotFoundException anfe) {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                        }
                                        // The splash finishes after the store opens, so returning
                                        // does not lead into the app.
                                        Splash.this.finish();
                                    }

                                    @Override
                                    public void onNegative(MaterialDialog dialog) {
                                        super.onNegative(dialog);
                                        dialog.dismiss();
                                        // Cancelling after the deadline ends the app, because no
                                        // navigation is scheduled.
                                        Splash.this.finish();

                                    }
                                })
                                .cancelable(false)
                                .show();

                    } else {

                        // Within the grace period the user may postpone the update.
                        new MaterialDialog.Builder(this)
                                .title(R.string.ForceUpdateTitle_st)
                                .content(ff)
                                .contentColor(UiConstants.Colors.colorBlack)
                                .titleColor(UiConstants.Colors.colorBlack)
                                .positiveColor(UiConstants.Colors.colorBlack)
                                .negativeColor(UiConstants.Colors.colorBlack)
                                .positiveText(R.string.Update_st)
                                .negativeText(R.string.cancel_st)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        dialog.dismiss();
                                        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                                        try {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                        } catch (android.content.ActivityNotFoundException anfe) {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                        }
                                        Splash.this.finish();
                                    }

                                    @Override
                                    public void onNegative(MaterialDialog dialog) {
                                        super.onNegative(dialog);
                                        dialog.dismiss();
                                        // Postponing resumes normal navigation through pathToGo.
                                        pathToGo();
                                    }
                                })
                                .cancelable(false)
                                .show();

                    }
                } catch (ParseException e1) {
                }
            }else {
                // A forced update with no deadline: cancel closes the app, like a passed deadline.
                new MaterialDialog.Builder(this)
                        .title(R.string.ForceUpdateTitle_st)
                        .content(R.string.ForceUpdateDesc2_st)
                        .contentColor(UiConstants.Colors.colorBlack)
                        .titleColor(UiConstants.Colors.colorBlack)
                        .positiveColor(UiConstants.Colors.colorBlack)
                        .negativeColor(UiConstants.Colors.colorBlack)
                        .positiveText(R.string.Update_st)
                        .negativeText(R.string.cancel_st)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                dialog.dismiss();
                                final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                } catch (android.content.ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                }
                                Splash.this.finish();
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                super.onNegative(dialog);
                                dialog.dismiss();
                                // Closes the splash without scheduling any screen.
                                Splash.this.finish();
                            }
                        })
                        .cancelable(false)
                        .show();
            }

        } else {


            // Optional update: both buttons close the dialog, but only Update leaves for the
            // store.
            new MaterialDialog.Builder(this)
                    .title(R.string.ForceUpdateTitle_st)
                    .content(R.string.ForceUpdateDesc2_st)
                    .contentColor(UiConstants.Colors.colorBlack)
                    .titleColor(UiConstants.Colors.colorBlack)
                    .positiveColor(UiConstants.Colors.colorBlack)
                    .negativeColor(UiConstants.Colors.colorBlack)
                    .positiveText(R.string.Update_st)
                    .negativeText(R.string.cancel_st)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            dialog.dismiss();
                            final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (android.content.ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                            Splash.this.finish();
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                            dialog.dismiss();
                            // Cancel continues into the app as if no update were available.
                            pathToGo();
                        }
                    })
                    .cancelable(false)
                    .show();


        }


    }


    /**
     * Fallback posted by getAppVersion with an 8-second delay. It is an instance field, so it
     * exists before onCreate runs even though it is declared last.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            pathToGo();
        }
    };
}
