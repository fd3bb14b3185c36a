/*
 * Collects a new user's name, gender, birth date and marital status, plus spouse birthday and
 * anniversary when married, and posts them as JSON to the profile update endpoint. initUI binds
 * the views, fills both spinners and wires the listeners. The spinner listeners keep GenderId and
 * StatusId in step with the selection, and the three date fields share one date dialog whose
 * target is chosen by dateField. Pressing Save runs validateControls, builds the body with
 * setProfileEntity, and sends it while a loading dialog and a 15-second timeout runnable are
 * pending. On a successful reply the profile is marked complete in preferences and the user moves
 * on to ReferralCode.
 */
package com.talvonex.www.crystalcenter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.talvonex.www.crystalcenter.connection.RetrofitClient;
import com.talvonex.www.crystalcenter.models.ResendSMS;
import com.talvonex.www.crystalcenter.utils.CustomExceptionHandler;
import com.talvonex.www.crystalcenter.utils.Dialogs;
import com.talvonex.www.crystalcenter.utils.GlobalConstants;
import com.talvonex.www.crystalcenter.utils.UiConstants;
import com.talvonex.www.crystalcenter.utils.UtilityHelper;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.util.Calendar;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CompleteProfile extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {
    static final int DATE_DIALOG_ID = 0;
    private EditText FirstName, LastName, birthday, SpouseBirthday, anniversaryBirthday;
    private Button buttonSave;
    private MaterialSpinner GenderSpinner, StatusSpinner;
    /**
     * An empty string means nothing is selected, and validateControls rejects either id while it
     * is empty. Gender "1"/"2" and status "1" (single) / "2" (married) are set from the spinner
     * positions.
     */
    private String GenderId = "", StatusId = "";
    private MaterialDialog loading;
    private Handler handler = new Handler();
    private ScrollView scrollview;
    private LinearLayout anniversaryLayout, SpouseLayout;
    /**
     * dateField holds 0, 1 or 2 to choose which field onDateSet fills; each date field's click
     * listener writes it.
     */
    private int mYear, mMonth, mDay, dateField;
    /**
     * Timeout fallback posted when a request starts: if neither Retrofit callback has removed it
     * after 15 seconds, it closes the loading dialog and asks the user to retry. The null check
     * skips it when no dialog was created.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (loading != null) {
                loading.dismiss();
                UtilityHelper.showToast(CompleteProfile.this, "Something went wrong please try again later");
            }
        }
    };
    /**
     * Read once when the activity object is created, so the dialog's initial date is the date at
     * that moment.
     */
    Calendar now = Calendar.getInstance();
    /**
     * One date dialog serves all three date fields. It opens on today's date, and dateField
     * records which field receives the result.
     */
    DatePickerDialog dpd = DatePickerDialog.newInstance(this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Calendar months are zero-based, so one is added, and no zero padding is applied: 5 March
        // 1990 arrives as (1990, 2, 5) and becomes "1990-3-5".
        String date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
        // dateField is set by the field's click listener just before the dialog opens. 0 is
        // birthday, 1 is spouse, and any other value is anniversary.
        if (dateField == 0)
            birthday.setText(date);
        else if (dateField == 1) {
            SpouseBirthday.setText(date);
        } else {
            anniversaryBirthday.setText(date);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
        UtilityHelper.getTokens(this);
        // get the current date
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
    }

    private void initUI() {
        // Keeps the keyboard closed when the screen opens, even though initControls requests focus
        // on FirstName.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The default handler is process-wide, so this replaces whichever handler another screen
        // installed earlier.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this, CompleteProfile.class, "CompleteProfile"));
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        // The layout must be set before initControls looks views up, and initControls must run
        // before the spinner and listener setup that uses those fields.
        setContentView(R.layout.complete_profile);
        initControls();
        initGenderSpinner();
        initStatusSpinner();
        setEventsListner();
        // Spouse and anniversary fields start hidden and appear only when the status spinner
        // selects Married.
        anniversaryLayout.setVisibility(View.GONE);
        SpouseLayout.setVisibility(View.GONE);
    }

    // SetEventListner
    private void setEventsListner() {
        final Calendar c = Calendar.getInstance();
        dpd.setVersion(DatePickerDialog.Version.VERSION_1);
        // The maximum is taken when the listeners are set, so no date after today can be picked.
        dpd.setMaxDate(c);
        dpd.setAccentColor(Color.parseColor("#243D22"));
        birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before showing the dialog so onDateSet knows which field to fill; all three
                // fields show the same dialog under the same tag.
                dateField = 0;
                dpd.show(getFragmentManager(), "Dialog");
            }
        });

        SpouseBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateField = 1;
                dpd.show(getFragmentManager(), "Dialog");
            }
        });

        anniversaryBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateField = 2;
                dpd.show(getFragmentManager(), "Dialog");
            }
        });
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A failed validation just returns, so nothing is sent and no loading dialog
                // appears.
                if (validateControls()) {

                    RequestBody requestBody = setProfileEntity();

                    // The request goes out only when this connectivity check returns true.
                    if (Dialogs.isConnectedDialog(CompleteProfile.this, false)) {
                        loading = Dialogs.initLoadingDialog(CompleteProfile.this);
                        loading.show();
                        // The timeout is armed before the call is enqueued so it covers the whole
                        // request; each callback removes it before doing anything else.
                        handler.postDelayed(runnable, 15000); // 15 seconds
                        // The JSON body travels with the access token and language value held in
                        // GlobalConstants.
                        RetrofitClient.getInstance(CompleteProfile.this).getAPIWorker().updateProfile(requestBody, GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue).enqueue(new Callback<ResendSMS>() {
                            @Override
                            public void onResponse(Call<ResendSMS> call, Response<ResendSMS> response) {
                                handler.removeCallbacks(runnable);
                                if (loading != null) {
                                    loading.dismiss();
                                }
                                // A null body, as on an error response, only dismisses the dialog
                                // and shows no message.
                                if (response.body() != null) {

                                    ResendSMS resendSMS = response.body();

                                    if (resendSMS != null) {
                                        if (resendSMS.getIsSucceeded()) {
                                            //Completed the Profiel of the user
                                            UtilityHelper.putPref("isCompleted", "true", CompleteProfile.this);
                                            Intent intent = new Intent(CompleteProfile.this, ReferralCode.class);
                                            startActivity(intent);
                                            finish();
                                        } else {
                                            Toast.makeText(CompleteProfile.this, "Please Complete the Required Fields", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<ResendSMS> call, Throwable t) {
                                if (loading != null) {
                                    loading.dismiss();
                                }
                                handler.removeCallbacks(runnable);
                                Toast.makeText(CompleteProfile.this, "Something went wrong please try again later", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }

                }
            }
        });
    }

    /**
     * Builds the JSON body from trimmed field text and the selected ids; empty fields are sent as
     * empty strings. Spouse and anniversary values are sent even when their layouts are hidden, so
     * text typed while Married was selected still goes along with Single. CountryId is a fixed
     * value. A JSONException yields null.
     */
    private RequestBody setProfileEntity() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("FirstName", FirstName.getText().toString().trim());
            jsonObject.put("LastName", LastName.getText().toString().trim());
            jsonObject.put("BirthDate", birthday.getText().toString().trim());
            jsonObject.put("WifeBirthdate", SpouseBirthday.getText().toString().trim());
            jsonObject.put("AnniversaryDate", anniversaryBirthday.getText().toString().trim());
            jsonObject.put("MaritalStatusId", StatusId);
            jsonObject.put("Gender", GenderId);
            jsonObject.put("CountryId", "113");
            return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        } catch (JSONException e) {
            return null;
        }
    }

    // Validate Controls
    private boolean validateControls() {
        // Checks controls in order (gender, first name, last name, birthday, status, then the
        // married-only dates) and stops at the first failure, shaking that control and usually
        // scrolling to it. Returns true only when every check passes.
        FirstName.clearFocus();
        LastName.clearFocus();

        if (GenderId.matches("")) {
            YoYo.with(Techniques.Shake).playOn(GenderSpinner);
            focusOnView(GenderSpinner);
            return false;
        }

        // Names need at least three characters after trimming: "Al" fails and "Ali" passes.
        if (FirstName.getText().toString().trim().length() < 3) {
            YoYo.with(Techniques.Shake).playOn(FirstName);
            focusOnView(FirstName);
            FirstName.requestFocus();
            UtilityHelper.showToast(CompleteProfile.this, getResources().getString(R.string.minumumChar_st));
            return false;
        }

        if (LastName.getText().toString().trim().length() < 3) {
            YoYo.with(Techniques.Shake).playOn(LastName);
            focusOnView(LastName);
            LastName.requestFocus();
            UtilityHelper.showToast(CompleteProfile.this, getResources().getString(R.string.minumumChar_st));
            return false;
        }

        if (birthday.getText().toString().trim().length() < 1) {
            YoYo.with(Techniques.Shake).playOn(birthday);
            focusOnView(birthday);
            return false;
        }
        if (StatusId.matches("")) {
            YoYo.with(Techniques.Shake).playOn(StatusSpinner);
            focusOnView(StatusSpinner);
            return false;
        }
        // For married users the two optional dates go together: one filled while the other is
        // empty fails and shakes the empty one, while both empty or both filled passes. These two
        // cases shake without scrolling.
        if (StatusId.equals("2")) {
            if ((SpouseBirthday.getText().toString().trim().length() > 1) && (anniversaryBirthday.getText().toString().trim().length() < 1)) {
                YoYo.with(Techniques.Shake).playOn(anniversaryBirthday);
                return false;
            }
            if ((anniversaryBirthday.getText().toString().trim().length() > 1) && (SpouseBirthday.getText().toString().trim().length() < 1)) {
                YoYo.with(Techniques.Shake).playOn(SpouseBirthday);
                return false;
            }
        }

        return true;
    }

    //method focus on view
    private final void focusOnView(final View view) {
        // Posting to a new Handler on the main thread runs the scroll after the current event
        // finishes, then scrolls to the vertical offset of the view's bottom edge.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                scrollview.smoothScrollTo(0, view.getBottom());
            }
        });
    }

    private void initStatusSpinner() {
        ArrayAdapter<String> adapter;
        // Labels follow GlobalConstants.UserLanguage: Arabic for "ar", English otherwise,
        // including when it is null. Only the labels change, and each position maps to the same id
        // in both languages.
        if (GlobalConstants.UserLanguage != null && GlobalConstants.UserLanguage.equals("ar")) {
            String[] stringSet = {"أعزب", "متزوج"};
            adapter = new ArrayAdapter<>(this, R.layout.spinner_item, stringSet);
        } else {
            String[] stringSet = new String[]{"Single", "Married"};
            adapter = new ArrayAdapter<>(this, R.layout.spinner_item, stringSet);
        }
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        StatusSpinner.setAdapter(adapter);
        StatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 sets status "1" and hides the married-only fields; position 1 sets
                // "2" and shows them. Hiding them does not clear their text. Position -1 clears
                // the id.
                if (position == 0) {
                    StatusId = "1";
                    anniversaryLayout.setVisibility(View.GONE);
                    SpouseLayout.setVisibility(View.GONE);
                } else if (position == 1) {
                    StatusId = "2";
                    anniversaryLayout.setVisibility(View.VISIBLE);
                    SpouseLayout.setVisibility(View.VISIBLE);
                } else if (position == -1) {
                    StatusId = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                StatusId = "";
            }
        });
    }

    private void initGenderSpinner() {
        ArrayAdapter<String> adapter;
        if (GlobalConstants.UserLanguage != null && GlobalConstants.UserLanguage.equals("ar")) {
            String[] stringSet = {"ذكر", "أنثى"};
            adapter = new ArrayAdapter<>(this, R.layout.spinner_item, stringSet);
        } else {
            String[] stringSet = new String[]{"Male", "Female"};
            adapter = new ArrayAdapter<>(this, R.layout.spinner_item, stringSet);
        }
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        GenderSpinner.setAdapter(adapter);
        GenderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 gives "1" and position 1 gives "2"; position -1 or no selection
                // clears the id, which validateControls rejects.
                if (position == 0) {
                    GenderId = "1";

                } else if (position == 1) {
                    GenderId = "2";
                } else if (position == -1) {
                    GenderId = "";
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
                GenderId = "";
            }
        });
    }

    // Init Controls
    private void initControls() {
        scrollview = (ScrollView) findViewById(R.id.scrollview);
        GenderSpinner = (MaterialSpinner) findViewById(R.id.GenderSpinner);
        StatusSpinner = (MaterialSpinner) findViewById(R.id.StatusSpinner);
        FirstName = (EditText) findViewById(R.id.FirstName);
        LastName = (EditText) findViewById(R.id.LastName);
        birthday = (EditText) findViewById(R.id.birthday);
        buttonSave = (Button) findViewById(R.id.buttonSave);
        anniversaryLayout = (LinearLayout) findViewById(R.id.anniversaryLayout);
        SpouseLayout = (LinearLayout) findViewById(R.id.SpouseLayout);
        SpouseBirthday = (EditText) findViewById(R.id.SpouseBirthday);
        anniversaryBirthday = (EditText) findViewById(R.id.anniversaryBirthday);
        UtilityHelper.tintWidget(FirstName, UiConstants.Colors.colorWhite);
        UtilityHelper.tintWidget(LastName, UiConstants.Colors.colorWhite);
        UtilityHelper.tintWidget(birthday, UiConstants.Colors.colorWhite);
        UtilityHelper.tintWidget(SpouseBirthday, UiConstants.Colors.colorWhite);
        UtilityHelper.tintWidget(anniversaryBirthday, UiConstants.Colors.colorWhite);
        UtilityHelper.tintWidget(GenderSpinner, UiConstants.Colors.colorWhite);
        UtilityHelper.tintWidget(StatusSpinner, UiConstants.Colors.colorWhite);
        // Focus starts on the first name field while initUI keeps the keyboard hidden until the
        // user taps.
        FirstName.requestFocus();
    }

    @Override
    public void onBackPressed() {
        // Back never calls super, so the default back behavior does not leave this screen;
        // Dialogs.cantBackDialog handles the press instead.
        Dialogs.cantBackDialog(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Applies the fade animation to the transition away from this screen.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
}
