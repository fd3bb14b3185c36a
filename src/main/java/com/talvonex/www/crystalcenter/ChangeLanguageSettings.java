/*
 * Lets the user switch the app between Arabic and English. When a connection is available, each
 * button shows a loading dialog, posts a five-second timeout runnable and sends the chosen
 * language code to the server. A reply with a body cancels the timeout, stores the new code in
 * GlobalConstants and calls setLanguage, which changes the locale, saves the preference and
 * returns to Master. If no usable reply arrives in time, the runnable dismisses the dialog and
 * closes the screen. initUI sets up the side drawer and the delayed fade-in of both buttons.
 */
package com.talvonex.www.crystalcenter;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.afollestad.materialdialogs.MaterialDialog;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.mikepenz.materialdrawer.Drawer;
import com.talvonex.www.crystalcenter.connection.RetrofitClient;
import com.talvonex.www.crystalcenter.models.ResendSMS;
import com.talvonex.www.crystalcenter.utils.CustomExceptionHandler;
import com.talvonex.www.crystalcenter.utils.Dialogs;
import com.talvonex.www.crystalcenter.utils.DrawerInit;
import com.talvonex.www.crystalcenter.utils.GlobalConstants;
import com.talvonex.www.crystalcenter.utils.UtilityHelper;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangeLanguageSettings extends BaseActivity {

    private Drawer drawer;
    private Button ArabicButton, EnglishButton;
    /**
     * Created on each button press. The timeout runnable and setLanguage dismiss whichever dialog
     * was shown last.
     */
    private MaterialDialog loading ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initUI();

        UtilityHelper.getTokens(this);

        setEvents();
    }

    private void initUI() {
        // The fade transition here and in onPause gives the screen matching entry and exit
        // animations.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        // Replaces the handler for the whole process, not just this screen, so from here on an
        // uncaught exception on any thread goes to CustomExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this, ChangeLanguageSettings.class, "ChangeLanguageSettings"));
        setContentView(R.layout.activity_change_language_settings);

        initControls();

        //Initialize Side Menu
        initDrawableMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.BURGER);

        initToolBar(getResources(), R.string.Language_st, null);

        // Drawer entry 8 matches the one selected again in onResume.
        drawer = new DrawerInit(drawer, 8).initDrawer(this, toolbar);

        //Make Controls Invisible
        ArabicButton.setVisibility(View.INVISIBLE);
        // The buttons start invisible but keep their layout space, so the later fade-in does not
        // shift anything.
        EnglishButton.setVisibility(View.INVISIBLE);

        //Animate Controls
        animateControls();
    }

    private void initControls() {
        // Find Controls ..
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        ArabicButton = (Button) findViewById(R.id.ArabicButton);
        EnglishButton = (Button) findViewById(R.id.EnglishButton);
    }

    private void animateControls() {
        // Both buttons appear after the same 750 ms delay and slide in from opposite sides.
        ArabicButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                ArabicButton.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInLeft).playOn(ArabicButton);
            }
        }, 750);
        EnglishButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                EnglishButton.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInRight).playOn(EnglishButton);
            }
        }, 750);
    }

    private void setEvents() {
        ArabicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent unless the connectivity check returns true.
                if (Dialogs.isConnectedDialog(ChangeLanguageSettings.this ,false) ==  true) {
                    loading = Dialogs.initLoadingDialog(ChangeLanguageSettings.this);
                    loading.show();
                    // The timeout is posted before the request, so a slow or failed call still
                    // ends the screen after five seconds.
                    handler.postDelayed(runnable, 5 * 1000);
                    // Sends "1" as the new language, together with the access token and the
                    // language currently in use.
                    RetrofitClient.getInstance(ChangeLanguageSettings.this).
                            getAPIWorker().
                            updateLanguage("1", GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue).enqueue(new Callback<ResendSMS>() {
                                @Override
                                public void onResponse(Call<ResendSMS> call, Response<ResendSMS> response) {
                                    // An error status leaves the timeout posted, so the screen
                                    // closes after five seconds with the language unchanged.
                                    if (response.body() == null)
                                        return;
                                    handler.removeCallbacks(runnable);
                                    GlobalConstants.UserLanguageValue = "1" ;
                                    setLanguage("ar");
                                }

                                @Override
                                public void onFailure(Call<ResendSMS> call, Throwable t) {
                                    // Only logs the error. The posted timeout is what dismisses
                                    // the dialog and finishes the activity.
                                    Log.e("onFailure", t.getMessage() + " !");
                                }
                            });
                }
            }
        });

        EnglishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as the Arabic button, except that "2" is sent and "en" is applied.
                if (Dialogs.isConnectedDialog(ChangeLanguageSettings.this ,false) ==  true) {
                    loading = Dialogs.initLoadingDialog(ChangeLanguageSettings.this);
                    loading.show();
                    handler.postDelayed(runnable, 5 * 1000);
                    RetrofitClient.getInstance(ChangeLanguageSettings.this).
                            getAPIWorker().
                            updateLanguage("2", GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue).enqueue(new Callback<ResendSMS>() {
                                @Override
                                public void onResponse(Call<ResendSMS> call, Response<ResendSMS> response) {
                                    if (response.body() == null)
                                        return;
                                    // Cancelling the timeout first keeps it from finishing the
                                    // screen while setLanguage moves to Master.
                                    handler.removeCallbacks(runnable);
                                    GlobalConstants.UserLanguageValue = "2" ;
                                    setLanguage("en");
                                }

                                @Override
                                public void onFailure(Call<ResendSMS> call, Throwable t) {
                                    Log.e("onFailure", t.getMessage() + " !");
                                }
                            });
                }
            }
        });
    }

    /**
     * Created along with the activity on the main thread, so the posted timeout runs on the main
     * looper.
     */
    private Handler handler = new Handler();
    /**
     * Both branches finish the activity, and the dialog is dismissed first when one exists.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (loading != null) {
                loading.dismiss();
                finish();
            } else {
                finish();
            }
        }
    };

    private void setLanguage(String languageCode) {
        if(loading!=null){
            loading.dismiss();
        }
        // Sets the default locale, then pushes a fresh Configuration holding only that locale into
        // this activity's resources, so strings resolve in the new language.
        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, null);
        // Saves the code as a preference and also keeps it in GlobalConstants for the running
        // process.
        UtilityHelper.putPref("UserLanguage", languageCode, this);
        GlobalConstants.UserLanguage = languageCode;

        //Return to Master
        Intent intent = new Intent(this, Master.class);
        // setFlags replaces any flags, then addFlags ORs in CLEAR_TOP, so both are set. With
        // CLEAR_TOP, if Master is already in the task, every activity above it, this screen
        // included, is closed.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        back();
    }

    public void back() {
        if (drawer != null && drawer.isDrawerOpen()) {
            drawer.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (drawer != null) {
            // Selects entry 8 again without firing its click action.
            drawer.setSelection(8L, false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Applies the fade when leaving the screen as well.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
}
