/*
 * Collects a four-digit SMS code from four single-character fields, sends it with the temporary
 * session token and language to the validation endpoint, and routes the user onward based on the
 * reply. onCreate builds the views through initUI, wires the verify, wrong-number and resend
 * clicks, starts the resend countdown and chains focus between the fields. A verify click shows a
 * loading dialog and posts a nine-second timeout runnable on the shared handler. PostResolver
 * removes that runnable on any reply or failure before handling the result. The countdown runs on
 * a Timer whose ticks hop to the UI thread, decrement the shared time field, and re-enable
 * resending through stopTime.
 */
package com.talvonex.www.crystalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.talvonex.www.crystalcenter.connection.RetrofitClient;
import com.talvonex.www.crystalcenter.models.CheckValidationCode;
import com.talvonex.www.crystalcenter.models.ResendSMS;
import com.talvonex.www.crystalcenter.utils.CustomExceptionHandler;
import com.talvonex.www.crystalcenter.utils.Dialogs;
import com.talvonex.www.crystalcenter.utils.GlobalConstants;
import com.talvonex.www.crystalcenter.utils.UiConstants;
import com.talvonex.www.crystalcenter.utils.UtilityHelper;
import com.squareup.picasso.Picasso;

import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VerifyActivity extends AppCompatActivity {

    private TextView desc;
    private Button verifyButton;
    private EditText EditText1;
    private EditText EditText2;
    private EditText EditText3;
    private EditText EditText4;
    private LinearLayout numbersLayout;
    private ImageView logo;
    private Button resendButton;
    private TextView wrong;
    /**
     * Phone number read from the launching intent's "userPhone" extra; it is shown in the
     * wrong-number link and in its confirmation dialog.
     */
    private String userPhone;
    private TextView seconds;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Built with no Looper argument while the activity is constructed on the main thread, so the
     * timeout runnable runs there and PostResolver can cancel it with removeCallbacks.
     */
    private Handler handler = new Handler();
    /**
     * Last parsed validation reply; it is only written and read inside PostResolver.onResponse.
     */
    private CheckValidationCode checkValidationCode;
    /**
     * Dialog for the current request, replaced on each verify click; the timeout, a reply or a
     * failure dismisses it, whichever reaches it first.
     */
    private MaterialDialog loading;
    // Dismisses the loading dialog when the verification request takes too long
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (loading != null) {
                loading.dismiss();
                UtilityHelper.showToast(VerifyActivity.this, "Something went wrong please try again later");
            }

        }
    };

    /**
     * One callback instance is reused for every validation request, so each reply clears the same
     * timeout runnable.
     */
    private PostResolver postResolver = new PostResolver();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userPhone = getIntent().getStringExtra("userPhone");
        // Must run before the listeners below, because it inflates the layout and assigns every
        // view field they use.
        initUI();
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (Dialogs.isConnectedDialog(VerifyActivity.this, false)) {
                    // Each field must hold exactly one non-space character after trimming; with
                    // "4", "7", "", "1" the third check fails, so the row shakes and nothing is
                    // sent.
                    if (EditText1.getText().toString().trim().length() == 1 &&
                            EditText2.getText().toString().trim().length() == 1 &&
                            EditText3.getText().toString().trim().length() == 1 &&
                            EditText4.getText().toString().trim().length() == 1) {
                        // Joined in field order, so fields holding 4, 7, 0 and 1 give the code
                        // "4701".
                        String code = EditText1.getText().toString().trim() + EditText2.getText().toString().trim() +
                                EditText3.getText().toString().trim() + EditText4.getText().toString().trim();
                        loading = Dialogs.initLoadingDialog(VerifyActivity.this);
                        loading.show();
                        // If neither a reply nor a failure arrives within 9000 ms, the runnable
                        // dismisses the dialog and shows a toast; otherwise PostResolver removes
                        // it first.
                        handler.postDelayed(runnable, 9000);
                        // The result arrives asynchronously in postResolver; the session token and
                        // language come from GlobalConstants.
                        RetrofitClient.getInstance(VerifyActivity.this).getAPIWorker().getValidationCode(code, GlobalConstants.TempSessionToken, GlobalConstants.UserLanguageValue).enqueue(postResolver);
                    } else {
                        YoYo.with(Techniques.Shake).playOn(numbersLayout);
                    }
                }
            }
        });

        wrong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                showWrongNumberDialog();
            }
        });
        // Label is the wrong-number string, a space, then the phone number.
        wrong.setText(getResources().getString(R.string.WrongMobileNumber_st) + " " + userPhone);
        // Starts the first countdown at once, so resending stays disabled for about the first
        // minute on this screen.
        updateTime();
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (Dialogs.isConnectedDialog(VerifyActivity.this, false)) {
                    // The countdown is restarted before the request goes out, which disables the
                    // button again until the timer ends.
                    updateTime();
                    getNewSMS();
                }
            }
        });
        moveCourser();
        // Focus goes to the first box only after the watchers are installed.
        EditText1.requestFocus();
    }

    /**
     * Reveals the description and the verify button after 400 ms each, undoing the INVISIBLE state
     * set in initUI, and fades them in.
     */
    private void animateControls() {
        desc.postDelayed(new Runnable() {
            @Override
            public void run() {
                desc.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInDown)
                        .playOn(desc);
            }
        }, 400);
        verifyButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                verifyButton.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInRight)
                        .playOn(verifyButton);
            }
        }, 400);
    }

    /**
     * Moves focus forward when a box gets a character and back when it is emptied, so the four
     * boxes type and delete like one field. The first box only moves forward and the last only
     * moves back; clearing the third box, for example, sends focus to the second.
     */
    private void moveCourser() {
        EditText1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                int length = EditText1.getText().length();
                if (length >= 1) {
                    EditText2.requestFocus();
                }
            }
        });
        EditText2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                int length = EditText2.getText().length();
                if (length >= 1) {
                    EditText3.requestFocus();
                } else if (length == 0) {
                    EditText1.requestFocus();
                }
            }
        });
        EditText3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                int length = EditText3.getText().length();
                if (length >= 1) {
                    EditText4.requestFocus();
                } else if (length == 0) {
                    EditText2.requestFocus();
                }
            }
        });
        EditText4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                int length = EditText4.getText().length();
                if (length == 0) {
                    EditText3.requestFocus();
                }
            }
        });
    }

    /**
     * Asks the server to resend the code for the temporary session; the response body is ignored
     * and a failure is only logged.
     */
    private void getNewSMS() {
        RetrofitClient.getInstance(VerifyActivity.this).getAPIWorker().resendSMS(GlobalConstants.TempSessionToken, GlobalConstants.UserLanguageValue).enqueue(new Callback<ResendSMS>() {
            @Override
            public void onResponse(Call<ResendSMS> call, Response<ResendSMS> response) {
            }

            @Override
            public void onFailure(Call<ResendSMS> call, Throwable t) {
                Log.e("onFailure", t.getMessage() + " !");
            }
        });
    }

    private void initUI() {
        this.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        // The default handler applies to every thread in the process, including the Timer thread
        // used by the countdown.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this, VerifyActivity.class, "VerifyActivity"));
        setContentView(R.layout.verify_activity);
        desc = (TextView) findViewById(R.id.desc);
        EditText1 = (EditText) findViewById(R.id.EditText1);
        EditText2 = (EditText) findViewById(R.id.EditText2);
        EditText3 = (EditText) findViewById(R.id.EditText3);
        EditText4 = (EditText) findViewById(R.id.EditText4);
        numbersLayout = (LinearLayout) findViewById(R.id.numbersLayout);
        logo = (ImageView) findViewById(R.id.logo);
        verifyButton = (Button) findViewById(R.id.verifyButton);
        resendButton = (Button) findViewById(R.id.resendButton);
        wrong = (TextView) findViewById(R.id.wrong);
        seconds = (TextView) findViewById(R.id.seconds);
        // Both views start hidden so that animateControls can fade them in.
        desc.setVisibility(View.INVISIBLE);
        verifyButton.setVisibility(View.INVISIBLE);
        Picasso.get().load(R.drawable.splash_logo).resize(365, 512).into(logo);
        verifyButton.getBackground().setAlpha(255);
        animateControls();
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so the back key never closes this screen; Dialogs.cantBackDialog is
        // shown instead.
        Dialogs.cantBackDialog(this);
    }

    /**
     * Shown after a rejected code; because cancelable is false, only the OK button closes it.
     */
    private void showWrongVerificationDialog() {
        new MaterialDialog.Builder(this)
                .content(R.string.WrongcodeDialog_st)
                .contentColor(UiConstants.Colors.colorAccent)
                .titleColor(UiConstants.Colors.colorAccent)
                .positiveColor(UiConstants.Colors.colorAccent)
                .negativeColor(UiConstants.Colors.colorAccent)
                .positiveText(R.string.oK_st)
                .cancelable(false)
                .show();
    }

    /**
     * Asks whether the shown number is wrong; on Yes it drops the stored temporary session token
     * and returns to SignUp, and on No the dialog just closes.
     */
    private void showWrongNumberDialog() {
        String message = getResources().getString(R.string.UpdateMobile_st) + " " + "\n" + userPhone;
        new MaterialDialog.Builder(this)
                .title(R.string.WrongMobileNumber_st)
                .content(message)
                .contentColor(UiConstants.Colors.colorAccent)
                .titleColor(UiConstants.Colors.colorAccent)
                .positiveColor(UiConstants.Colors.colorAccent)
                .negativeColor(UiConstants.Colors.colorAccent)
                .positiveText(R.string.Yes_st)
                .negativeText(R.string.No_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        UtilityHelper.removePref("TempSessionToken", VerifyActivity.this);
                        Intent i = new Intent(VerifyActivity.this, SignUp.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        // CLEAR_TOP closes the activities above an existing SignUp in the task,
                        // including this one; finish() also removes this screen when no SignUp
                        // instance exists.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        finish();
                    }
                })
                .cancelable(false)
                .show();
    }

    /**
     * Disables resend at half opacity and ticks every 1000 ms, starting immediately, on a fresh
     * Timer. Views can only change on the UI thread, so each tick posts there. With time at 60,
     * the first tick shows 59, and the tick that brings it to 1 calls stopTime, so the label
     * counts from 59 down to 2 over about a minute.
     */
    private void updateTime() {
        seconds.setVisibility(View.VISIBLE);
        resendButton.setEnabled(false);
        resendButton.getBackground().setAlpha(125);
        timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        time = time - 1;
                        if (time <= 1) {
                            stopTime();
                        } else {
                            seconds.setText("00:" + time);
                        }
                    }
                });
            }
        };
        timer = new Timer();
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Re-enables resend at full opacity, cancels the timer and hides the label. It resets time to
     * 60 so the next updateTime counts a full minute again.
     */
    private void stopTime() {
        YoYo.with(Techniques.Shake)
                .playOn(resendButton);
        resendButton.setEnabled(true);
        resendButton.getBackground().setAlpha(255);
        timer.cancel();
        seconds.setText("00:00");
        seconds.setVisibility(View.INVISIBLE);
        time = 60;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Applies the same fade transition when the screen is left.
        this.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer thread so no further ticks post to this finished activity.
        timer.cancel();
    }

    /**
     * Handles the validation reply. On success it stores the tokens both globally and in
     * preferences, drops the temporary token and routes by the completion and referral flags. On
     * rejection it shakes the row, clears the boxes and shows a dialog. In Retrofit a non-2xx
     * response has a null body, which leads to the final toast branch.
     */
    class PostResolver implements Callback<CheckValidationCode> {

        @Override
        public void onResponse(Call<CheckValidationCode> call, Response<CheckValidationCode> response) {
            handler.removeCallbacks(runnable);
            if (response.body() != null) {
                checkValidationCode = response.body();
                if (checkValidationCode != null) {
                    if (checkValidationCode.getIsSucceeded()) {
                        GlobalConstants.SessionToken = checkValidationCode.getSessionToken();
                        // The access token is kept with a "bearer " prefix, both in
                        // GlobalConstants and in preferences.
                        GlobalConstants.AccessToken = "bearer " + checkValidationCode.getAccessToken();
                        UtilityHelper.putPref("AccessToken", GlobalConstants.AccessToken, VerifyActivity.this);
                        UtilityHelper.putPref("SessionToken", GlobalConstants.SessionToken, VerifyActivity.this);
                        UtilityHelper.removePref("TempSessionToken", VerifyActivity.this);
                        // Saved as the string "true" or "false" by concatenating the boolean with
                        // an empty string.
                        UtilityHelper.putPref("isCompleted", checkValidationCode.getIsCompleted() + "", VerifyActivity.this);
                        if (checkValidationCode.getUserCode() != null) {
                            UtilityHelper.putPref("UserCode", checkValidationCode.getUserCode(), VerifyActivity.this);
                        }
                        // A completed profile with a referral goes to Master with the openAppCount
                        // extra, and one without a referral goes to ReferralCode. An incomplete
                        // profile goes to CompleteProfile, whatever its referral flag. Each branch
                        // finishes this activity so that back does not return here.
                        if (checkValidationCode.getIsCompleted() && checkValidationCode.getHasReferral()) {
                            Intent intent = new Intent(VerifyActivity.this, Master.class);
                            intent.putExtra("openAppCount", "openAppCount");
                            startActivity(intent);
                            finish();
                        } else if (checkValidationCode.getIsCompleted() && !checkValidationCode.getHasReferral()) {
                            Intent i = new Intent(VerifyActivity.this, ReferralCode.class);
                            startActivity(i);
                            finish();
                        } else {
                            Intent i = new Intent(VerifyActivity.this, CompleteProfile.class);
                            startActivity(i);
                            finish();
                        }
                    } else {
                        YoYo.with(Techniques.Shake)
                                .playOn(numbersLayout);
                        EditText1.setText("");
                        EditText2.setText("");
                        EditText3.setText("");
                        EditText4.setText("");
                        // Clearing the boxes fires the watchers, which leave focus on the third
                        // box (second clears to first, third to second, fourth to third), so focus
                        // is moved back to the first box here.
                        EditText1.requestFocus();
                        showWrongVerificationDialog();
                    }
                    // The dialog is dismissed here for a body, and below for none, because the
                    // timeout was already removed.
                    if (loading != null && loading.isShowing()) {
                        loading.dismiss();
                    }
                }
            } else if (loading != null) {
                loading.dismiss();
                UtilityHelper.showToast(VerifyActivity.this, "Something went wrong please try again later");
            }
        }

        @Override
        public void onFailure(Call<CheckValidationCode> call, Throwable t) {
            // Covers network and parsing failures; the timeout is removed first so that its toast
            // is not shown a second time.
            handler.removeCallbacks(runnable);
            if (loading != null) {
                loading.dismiss();
                UtilityHelper.showToast(VerifyActivity.this, "Something went wrong please try again later");
            }
        }
    }

    /**
     * Seconds left in the resend countdown, shared by the timer ticks and stopTime; it only
     * changes on the UI thread.
     */
    int time = 60;
}
