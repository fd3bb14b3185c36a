/*
 * Lets the user enter a referral code or skip it, and every exit from the screen opens Master with
 * the same "openAppCount" extra. A tap on the button checks connectivity, removes all whitespace
 * and runs validateCode. It then shows a loading dialog, arms a 9-second timeout on the shared
 * handler and sends the code with the stored access token and language value. Whichever callback
 * arrives cancels that timeout and dismisses the dialog. Success moves on to Master, while server
 * error codes 9, 10 and 11 clear the field and show a matching message under it; skip and the back
 * key take the same route to Master.
 */
package com.talvonex.www.crystalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.talvonex.www.crystalcenter.connection.CallsConstants;
import com.talvonex.www.crystalcenter.connection.RetrofitClient;
import com.talvonex.www.crystalcenter.models.ResendSMS;
import com.talvonex.www.crystalcenter.utils.CustomExceptionHandler;
import com.talvonex.www.crystalcenter.utils.Dialogs;
import com.talvonex.www.crystalcenter.utils.GlobalConstants;
import com.talvonex.www.crystalcenter.utils.UtilityHelper;

import java.net.MalformedURLException;
import java.net.URL;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReferralCode extends AppCompatActivity {
    private TextView description;
    private EditText ReferralEdit;
    private TextInputLayout ReferralInput;
    private Button ReferralButton;
    private TextView SkipTxt;
    private String enteredReferral;
    private Handler handler = new Handler();
    /**
     * Timeout for the referral request. It is posted 9 seconds after the request starts and
     * removed by both callbacks, so it only runs if no callback has arrived by then; it then
     * dismisses the loading dialog and shows a generic toast.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if(loading!=null)
            {
                loading.dismiss();
                UtilityHelper.showToast(ReferralCode.this, "Something went wrong please try again later");
            }
        }
    };
    /**
     * Created again on every submit; the timeout and both callbacks dismiss whichever instance is
     * current.
     */
    private MaterialDialog loading;
    /**
     * Holds the code from the first entry of the response's error list; only the values 9, 10 and
     * 11 change the screen.
     */
    private  int errorValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the listeners are attached, because it inflates the layout and binds the
        // views used below.
        initUI();
        UtilityHelper.getTokens(this);
        ReferralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Dialogs.isConnectedDialog(ReferralCode.this, false)) {
                    // Disabled while a request is pending. Each false return in validateCode
                    // re-enables it, and so do both callbacks.
                    ReferralButton.setEnabled(false);
                    // Removes all whitespace, not just the ends, so "AB 12" becomes "AB12" before
                    // validation.
                    enteredReferral = ReferralEdit.getText().toString().replaceAll("\\s+", "");
                    if (!validateCode())
                        return;
                    ReferralInput.setError(null);
                    loading = Dialogs.initLoadingDialog(ReferralCode.this);
                    loading.show();
                    // Posted only after the dialog exists, so the timeout always has a dialog to
                    // dismiss.
                    handler.postDelayed(runnable, 9000);
                    enteredReferral = enteredReferral.replaceAll("\\s+", "");
                    RetrofitClient.getInstance(ReferralCode.this).getAPIWorker().putReferralCode(enteredReferral, GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue).enqueue(new Callback<ResendSMS>() {
                        @Override
                        public void onResponse(Call<ResendSMS> call, Response<ResendSMS> response) {
                            handler.removeCallbacks(runnable);
                            if (loading != null && loading.isShowing())
                                loading.dismiss();
                            ReferralButton.setEnabled(true);
                            // Retrofit gives a null body for non-2xx responses; then nothing else
                            // happens here beyond the dialog already being dismissed and the
                            // button re-enabled.
                            if (response.body() != null) {
                                ResendSMS resendSMS = response.body();
                                if (resendSMS.getIsSucceeded()) {
                                    // Success leaves the screen for good: finish() drops it from
                                    // the back stack, so back will not return here.
                                    Intent intent = new Intent(ReferralCode.this, Master.class);
                                    //openAppCount
                                    intent.putExtra("openAppCount", "openAppCount");
                                    startActivity(intent);
                                    finish();
                                } else  {
                                    errorValue = resendSMS.getErrors().get(0).getErrorCode();
                                    Log.e("errorValue",errorValue+"!");

                                        // Each known code shakes the field, clears it and sets a
                                        // different error string under it. Any other code leaves
                                        // the screen as it is, apart from the dismissed dialog.
                                        if(errorValue==9){
                                            //Wrongreferralcode_st
                                            YoYo.with(Techniques.Shake).playOn(ReferralEdit);
                                            ReferralEdit.setText("");
                                            ReferralInput.setError(getResources().getString(R.string.Wrongreferralcode_st));
                                        }else  if(errorValue==10){
                                            //Youalreadyappliedareferralcode_st
                                            YoYo.with(Techniques.Shake).playOn(ReferralEdit);
                                            ReferralEdit.setText("");
                                            ReferralInput.setError(getResources().getString(R.string.Youalreadyappliedareferralcode_st));
                                        }else  if(errorValue==11){
                                            YoYo.with(Techniques.Shake).playOn(ReferralEdit);
                                            ReferralEdit.setText("");
                                            ReferralInput.setError(getResources().getString(R.string.Youcantapplyyourownreferralcode_st));
                                        }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResendSMS> call, Throwable t) {
                            // Network or conversion failure. The timeout is removed so that no
                            // second message follows this toast.
                            Log.e("onFailure", t.getMessage() + " !");
                            ReferralButton.setEnabled(true);
                            handler.removeCallbacks(runnable);
                            if (loading != null )
                                loading.dismiss();
                            Toast.makeText(ReferralCode.this, "Server Internal Error Please Try Later", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        // Skipping sends no request and goes straight to Master with the same extra as success.
        SkipTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReferralCode.this, Master.class);
                //openAppCount
                intent.putExtra("openAppCount", "openAppCount");
                startActivity(intent);
                finish();
            }
        });
    }
    /**
     * Returns true only when the code has at least six characters and, appended to the referral
     * endpoint, forms a URL that java.net.URL accepts; the URL object itself is discarded.
     * Combined with the six-character input filter, a code that passes has exactly six characters.
     */
    private boolean validateCode() {
        // An empty entry only shakes the field, with no toast or error text.
        if (enteredReferral.length() < 1) {
            YoYo.with(Techniques.Shake).playOn(ReferralEdit);
            ReferralButton.setEnabled(true);
            return false;
        }
        if (enteredReferral.length() < 6) {
            YoYo.with(Techniques.Shake).playOn(ReferralEdit);
            UtilityHelper.showToast(ReferralCode.this, getResources().getString(R.string.minumumCharReferral_st));
            ReferralButton.setEnabled(true);
            return false;
        }
        try {
            URL url = new URL(CallsConstants.BASE_URL + "Profile/AddReferralCode?referralId=" +enteredReferral);
        } catch (MalformedURLException e) {
            // A code that URL rejects is shown with the same message as a wrong code reported by
            // the server.
            ReferralEdit.setText("");
            ReferralInput.setError(getResources().getString(R.string.Wrongreferralcode_st));
            YoYo.with(Techniques.Shake).playOn(ReferralEdit);
            ReferralButton.setEnabled(true);
            return false;
        }
        return true;
    }


    private void initUI() {
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this, ReferralCode.class, "ReferralCode"));
        setContentView(R.layout.activity_referral_code);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        initControls();
        // AllCaps upper-cases letters as they are typed, and LengthFilter caps the field at six
        // characters.
        ReferralEdit.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(6)});

    }

    private void initControls() {
        description = (TextView) findViewById(R.id.description);
        SkipTxt = (TextView) findViewById(R.id.SkipTxt);
        ReferralButton = (Button) findViewById(R.id.ReferralButton);
        ReferralEdit = (EditText) findViewById(R.id.ReferralEdit);
        ReferralInput = (TextInputLayout) findViewById(R.id.ReferralInput);
    }
    @Override
    public void onBackPressed() {
        back();
    }
    /**
     * Shared exit used by the back key, with the same destination and extra as skip and success.
     */
    public void back(){
        Intent intent = new Intent(ReferralCode.this, Master.class);
        //openAppCount
        intent.putExtra("openAppCount", "openAppCount");
        startActivity(intent);
        finish();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Applies the fade animation pair again as the screen is left.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
}
