/*
 * Collects a country and a phone number, normalises the number, asks the user to confirm it, and
 * then sends the device and number to the server to start verification. The country has a default
 * set in onCreate and is replaced in onNewIntent when CountriesActivity returns a choice.
 * validateNumber builds userPhoneString from the dial code and the digits. showDialog's Yes button
 * reads or fetches the push player id, posts the JSON from setMobileEntity and arms a 15-second
 * timeout. A successful response stores the temporary session token in GlobalConstants and
 * preferences and opens VerifyActivity; other outcomes dismiss the loading dialog and report an
 * error.
 */
package com.talvonex.www.crystalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.talvonex.www.crystalcenter.connection.RetrofitClient;
import com.talvonex.www.crystalcenter.models.VerifyMobileNumber;
import com.talvonex.www.crystalcenter.utils.CustomExceptionHandler;
import com.talvonex.www.crystalcenter.utils.Dialogs;
import com.talvonex.www.crystalcenter.utils.GlobalConstants;
import com.talvonex.www.crystalcenter.utils.UiConstants;
import com.talvonex.www.crystalcenter.utils.UtilityHelper;
import com.onesignal.OSPermissionSubscriptionState;
import com.onesignal.OneSignal;
import com.squareup.picasso.Picasso;

import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignUp extends AppCompatActivity {
    private EditText PhoneEdit;
    private EditText CodeEdit;
    private EditText CountryEdit;
    private Button button;
    private TextInputLayout CountryInput;
    private ImageView logo;
    private MaterialDialog loading;
    private VerifyMobileNumber verifyMobileNumber;
    private TextView PrivacyPolicy;
    private Handler handler = new Handler();
    /**
     * Timeout for the verify request, posted 15 seconds after sending and removed by both
     * callbacks. If it fires when no loading dialog exists, it closes the screen instead of
     * showing a toast.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (loading != null) {
                loading.dismiss();
                UtilityHelper.showToast(SignUp.this, "Something went wrong please try again later");
            } else
                finish();

        }
    };
    //device information
    private String DeviceName;
    private String DeviceID;
    private String DeviceEmail;
    private String DevicePlatform;
    /**
     * Push player id. It is cached in preferences under "playerId" after the first lookup, so
     * later attempts reuse the cached value.
     */
    private String playerId = "";
    /**
     * Set by validateNumber to the dial code plus the national digits with no "+". It is shown in
     * the confirm dialog and sent with a "+" put back.
     */
    private String userPhoneString;
    /**
     * validateNumber stops if this is empty. It gets a default in onCreate and is replaced in
     * onNewIntent.
     */
    private String CountryId = "";
    private String LanguageId;
    private String CallingCode;
    private String CountryName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs before the connectivity check, so field errors show even when
                // offline.
                if (!validateNumber())
                    return;
                if (Dialogs.isConnectedDialog(SignUp.this, false))
                    showDialog();
            }
        });
        // The country field and the dial-code field open the same picker. This screen reads the
        // picked country in onNewIntent, not in onActivityResult.
        CountryEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SignUp.this, CountriesActivity.class);
                startActivity(intent);
            }
        });
        /**
         * Submit the number on enter or done
         */
        PhoneEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Reacts to a hardware Enter key-down or the keyboard's Done action. Returning
                // false keeps the keyboard's default handling.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    button.performClick();
                }
                return false;
            }
        });
        // The device fields must be filled before any request body is built in showDialog.
        getRecourses();
        CodeEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SignUp.this, CountriesActivity.class);
                startActivity(intent);
            }
        });
        PrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SignUp.this, SignUpRecourse.class);
                intent.putExtra("IsTerms", false);
                startActivity(intent);

            }
        });
        // Both branches preselect the same country, with dial code +962 and id "113"; only the
        // display name depends on the language.
        if (GlobalConstants.UserLanguage.equals("ar")) {
            CountryEdit.setText("الاردن");
            CodeEdit.setText("+962");
            this.CountryId = "113";
        } else {
            CountryEdit.setText("Jordan");
            CodeEdit.setText("+962");
            this.CountryId = "113";
        }
    }

    private void showDialog() {
        String message = getResources().getString(R.string.AreMobileNumber_st) + "\n" + userPhoneString + "?";
        new MaterialDialog.Builder(this)
                .title(R.string.MobileNumber_st)
                .content(message)
                .contentColor(UiConstants.Colors.colorBlack)
                .titleColor(UiConstants.Colors.colorBlack)
                .positiveColor(UiConstants.Colors.colorBlack)
                .negativeColor(UiConstants.Colors.colorBlack)
                .positiveText(R.string.Yes_st)
                .negativeText(R.string.No_st)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // A null from getPref means no id is cached yet. The id is then read from
                        // OneSignal's subscription state and stored for later attempts.
                        playerId = UtilityHelper.getPref("playerId", SignUp.this);
                        if (playerId == null) {
                            OSPermissionSubscriptionState status = OneSignal.getPermissionSubscriptionState();
                            playerId = status.getSubscriptionStatus().getUserId();
                            UtilityHelper.putPref("playerId", playerId, SignUp.this);
                        }
                        // Built from fields set by getRecourses and validateNumber, so both must
                        // have run first.
                        RequestBody body = setMobileEntity(playerId);
                        RetrofitClient.getInstance(SignUp.this).getAPIWorker().postVerifyMobileNumber(body, GlobalConstants.UserLanguageValue).enqueue(new Callback<VerifyMobileNumber>() {
                            @Override
                            public void onResponse(Call<VerifyMobileNumber> call, Response<VerifyMobileNumber> response) {
                                handler.removeCallbacks(runnable);
                                if (response.body() != null) {
                                    verifyMobileNumber = response.body();
                                    // On success the response data is the temporary session token.
                                    // It is kept in memory and in preferences before
                                    // VerifyActivity opens, and this screen is finished.
                                    if (verifyMobileNumber.getIsSucceeded()) {
                                        GlobalConstants.TempSessionToken = verifyMobileNumber.getData();
                                        UtilityHelper.putPref("TempSessionToken", GlobalConstants.TempSessionToken, SignUp.this);
                                        if (loading != null)
                                            loading.dismiss();
                                        Intent intent = new Intent(SignUp.this, VerifyActivity.class);
                                        intent.putExtra("userPhone", userPhoneString);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        if (loading != null)
                                            loading.dismiss();
                                        YoYo.with(Techniques.Shake).playOn(PhoneEdit);
                                        PhoneEdit.setError(getResources().getString(R.string.PleaseMobileNumber_st));
                                    }
                                } else {
                                    if (loading != null)
                                        loading.dismiss();
                                    UtilityHelper.showToast(SignUp.this, "Something went wrong Please Try Later");
                                }
                            }

                            @Override
                            public void onFailure(Call<VerifyMobileNumber> call, Throwable t) {
                                handler.removeCallbacks(runnable);
                                if (loading != null)
                                    loading.dismiss();
                                UtilityHelper.showToast(SignUp.this, "Something went wrong Please Try Later");
                            }
                        });
                        // Retrofit delivers callbacks on the main thread after this method
                        // returns, so the dialog and timeout set up here exist before either
                        // callback can dismiss them.
                        loading = Dialogs.initLoadingDialog(SignUp.this);
                        loading.show();
                        handler.postDelayed(runnable, 15000);
                    }
                })
                .cancelable(false)
                .show();
    }

    /**
     * Builds the JSON body and puts the "+" back on the number, so "962791234567" becomes
     * "+962791234567". It returns null only if a put throws JSONException.
     */
    private RequestBody setMobileEntity(String NotificationToken) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("MobileNumber", "+" + userPhoneString);
            jsonObject.put("DeviceId", DeviceID);
            jsonObject.put("DevicePlatform", DevicePlatform);
            jsonObject.put("DeviceName", DeviceName);
            jsonObject.put("DeviceEmail", DeviceEmail);
            jsonObject.put("Language", LanguageId);
            jsonObject.put("NotificationToken", NotificationToken);
            jsonObject.put("CountryId", CountryId);
            MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
            return RequestBody.create(mediaType, jsonObject.toString());
        } catch (JSONException e) {
        }
        return null;
    }

    /**
     * Validate The PhoneNumber
     */
    private boolean validateNumber() {
        // On success, userPhoneString holds the dial code followed by the national digits, with no
        // "+". Example: dial code "+962" and input "+79123456" give "79123456" after the "+" rule,
        // which passes the length checks and becomes "96279123456".
        userPhoneString = "";
        PhoneEdit.setError(null);
        CountryInput.setError(null);
        userPhoneString = PhoneEdit.getText().toString().trim();
        if (CountryId.matches("")) {
            YoYo.with(Techniques.Shake).playOn(CountryEdit);
            CountryInput.setError(getResources().getString(R.string.PleaseselectCountry_st));
            return false;
        }
        // Strips a leading "00", then one leading "0", then every "+", in that order. Example:
        // "0791234567" becomes "791234567".
        if (userPhoneString.length() > 2 && userPhoneString.startsWith("00")) {
            userPhoneString = userPhoneString.replaceFirst("00", "");
        }
        if (userPhoneString.length() > 1 && userPhoneString.startsWith("0")) {
            userPhoneString = userPhoneString.replaceFirst("0", "");
        }
        if (userPhoneString.length() > 1 && userPhoneString.startsWith("+")) {
            userPhoneString = userPhoneString.replace("+", "");
        }
        // The checks run in this order: empty, not a number, longer than 12, shorter than 8. The
        // length limits apply to the national part before the dial code is added.
        if (userPhoneString.matches("")) {
            YoYo.with(Techniques.Shake).playOn(PhoneEdit);
            return false;
        } else if (!isLong(userPhoneString)) {
            PhoneEdit.setError(getResources().getString(R.string.WrongNumbercontainscharacter_st));
            return false;
        } else if (userPhoneString.length() > 12) {
            YoYo.with(Techniques.Shake).playOn(PhoneEdit);
            PhoneEdit.setError(getResources().getString(R.string.WrongNumberTooLong_st));
            return false;
        } else if (userPhoneString.length() < 8) {
            YoYo.with(Techniques.Shake).playOn(PhoneEdit);
            PhoneEdit.setError(getResources().getString(R.string.WrongNumberTooShort_st));
            return false;
        } else {
            // The dial code is added only after every check has passed, and its "+" is removed
            // with the rest.
            userPhoneString = CodeEdit.getText().toString() + userPhoneString;
            if (userPhoneString.length() > 1 && userPhoneString.startsWith("+")) {
                userPhoneString = userPhoneString.replace("+", "");
            }
        }
        return true;
    }

    /**
     * Init UI stuff
     */
    private void initUI() {
        // Sets the default uncaught-exception handler for the whole process before the layout is
        // inflated.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this, SignUp.class, "SignUp"));
        setContentView(R.layout.sign_up);
        initControls();
        animateControl();

    }

    /**
     * Animate XML elements
     */
    private void animateControl() {
        // Hides the logo, field and button, then after 400 ms shows each one with its own fade-in;
        // all three start at the same moment.
        logo.setVisibility(View.INVISIBLE);
        PhoneEdit.setVisibility(View.INVISIBLE);
        button.setVisibility(View.INVISIBLE);
        PhoneEdit.setVisibility(View.INVISIBLE);
        Picasso.get().load(R.drawable.splash_logo).resize(365, 512).into(logo);
        //Animate logo after 400 ms
        logo.postDelayed(new Runnable() {
            @Override
            public void run() {
                logo.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInDown).playOn(logo);
            }
        }, 400);
        PhoneEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                PhoneEdit.setVisibility(View.VISIBLE);
                PhoneEdit.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInLeft).playOn(PhoneEdit);
            }
        }, 400);
        button.postDelayed(new Runnable() {
            @Override
            public void run() {
                button.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInRight).playOn(button);

            }
        }, 400);
    }

    /**
     * init XML elements
     */
    private void initControls() {
        logo = (ImageView) findViewById(R.id.logo);
        PhoneEdit = (EditText) findViewById(R.id.PhoneEdit);
        CodeEdit = (EditText) findViewById(R.id.CodeEdit);
        CountryEdit = (EditText) findViewById(R.id.CountryEdit);
        CountryInput = (TextInputLayout) findViewById(R.id.CountryInput);
        button = (Button) findViewById(R.id.button);
        PrivacyPolicy = (TextView) findViewById(R.id.PrivacyPolicy);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        CountryInput.setError(null);
        // Expects the extras CountryId, CallingCode and CountryName. CallingCode arrives without a
        // "+", so one is added for display, and validateNumber removes it again.
        CountryId = intent.getExtras().getString("CountryId");
        CallingCode = intent.getExtras().getString("CallingCode");
        CountryName = intent.getExtras().getString("CountryName");
        CountryEdit.setText(CountryName);
        CodeEdit.setText("+" + CallingCode);
        // Moves the cursor to the end of the phone text after the country changes.
        PhoneEdit.setSelection(PhoneEdit.getText().toString().length());
    }

    /**
     * To check if the string is long
     */
    public static boolean isLong(String input) {
        // Accepts whatever Long.parseLong accepts, meaning up to 19 digits with an optional
        // leading sign. It rejects letters and other symbols in the phone field.
        try {
            Long.parseLong(input);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private void getRecourses() {
        DeviceName = UtilityHelper.getDeviceName();
        // The system ANDROID_ID is used as the device id.
        DeviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        DeviceEmail = "DeviceEmail";
        DevicePlatform = "2";
        // The language code comes from the device locale: "1" for Arabic and "2" for every other
        // language. It is separate from GlobalConstants.UserLanguage, which onCreate uses.
        if (Locale.getDefault().getLanguage().equals("ar"))
            LanguageId = "1";
        else
            LanguageId = "2";
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);

    }
}
