/*
 * Shows a screen for editing the user's profile, filled in from the launching intent's extras, and
 * sends the edits to the server as JSON. getActivityIntent must run before initUI builds the
 * views, and both must run before onCreate writes the extras into the views. StatusId and GenderId
 * are shared between the spinner listeners, validateControls and setProfileEntity. The three date
 * fields share one date picker; dateField records which field gets the picked date. Saving runs
 * validateControls, then setProfileEntity, then an updateProfile call. A delayed runnable acts as
 * a ten second timeout, and the call's callbacks cancel it.
 */
package com.talvonex.www.crystalcenter;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.talvonex.www.crystalcenter.connection.RetrofitClient;
import com.talvonex.www.crystalcenter.models.ResendSMS;
import com.talvonex.www.crystalcenter.utils.CustomExceptionHandler;
import com.talvonex.www.crystalcenter.utils.Dialogs;
import com.talvonex.www.crystalcenter.utils.GlobalConstants;
import com.talvonex.www.crystalcenter.utils.UiConstants;
import com.talvonex.www.crystalcenter.utils.UtilityHelper;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.util.Calendar;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditProfile extends BaseActivity {

    private EditText FirstName, LastName, SpouseBirthday, anniversaryBirthday, birthday;
    private MaterialSpinner GenderSpinner, StatusSpinner;
    /**
     * An empty string means no choice yet. validateControls rejects a save while either is empty.
     * The spinner listeners set them to "1" or "2".
     */
    private String StatusId = "", GenderId = "";
    /**
     * These hold the raw intent extras. BirthdateST also carries the value sent as BirthDate, and
     * validateControls may overwrite it.
     */
    private String GenderST, FirstNameST, LastNameST, BirthdateST, CountryST, StatusST, SpouseBirthDateST, AnniversaryBirthDateST, intentCountryId;
    private Button buttonSave;
    private LinearLayout anniversaryLayout, SpouseLayout, MaritalStatusLayout, birthdateLayout;
    static final int DATE_DIALOG_ID = 0;
    /**
     * These are the date picker's starting or last picked values, with the month 0-based as
     * Calendar gives it. updateDisplay leaves mMonth one higher after it runs.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private ScrollView scrollview;
    private MaterialDialog loading;
    private Handler handler = new Handler();
    /**
     * 0 targets birthday, 1 targets SpouseBirthday and any other value targets
     * anniversaryBirthday. A click listener sets it just before showing the shared dialog.
     */
    private int dateField;
    /**
     * This is the timeout posted ten seconds after a save starts. The save path assigns loading
     * before posting it, so in that path it takes the dismiss-and-toast branch. The request is not
     * cancelled, so a late response can still finish the screen.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (loading != null) {
                loading.dismiss();
                UtilityHelper.showToast(EditProfile.this, "Something went wrong please try again later");

            } else {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivityIntent();
        initUI();
        UtilityHelper.getTokens(EditProfile.this);
        setEventsListner();

        FirstName.setText(FirstNameST);
        LastName.setText(LastNameST);


        // Status "1" shows the spouse and anniversary fields empty and editable. Index 1 here
        // stands for the first entry (Single), one above the listener position 0 that maps to
        // StatusId "1". If the status is neither "1" nor "2", StatusId stays empty and the user
        // must pick one before saving.
        if (StatusST.equals("1"))
        {
            MaritalStatusLayout.setVisibility(View.VISIBLE);
            anniversaryLayout.setVisibility(View.VISIBLE);
            SpouseLayout.setVisibility(View.VISIBLE);
            StatusSpinner.setSelection(1);
            StatusSpinner.setEnabled(true);
            SpouseBirthday.setText("");
            anniversaryBirthday.setText("");
            SpouseBirthday.setEnabled(true);
            anniversaryBirthday.setEnabled(true);

            StatusId="1";
        }
         else if (StatusST.equals("2"))
        {
            StatusId="2";
            // For a married user whose spouse birthday is already known, all marital fields are
            // hidden but still filled. The save then resends the stored values unchanged, and the
            // married check in validateControls still passes because SpouseBirthday is not empty.
            if (!SpouseBirthDateST.matches(""))
            {
                MaritalStatusLayout.setVisibility(View.GONE);
                anniversaryLayout.setVisibility(View.GONE);
                SpouseLayout.setVisibility(View.GONE);
                SpouseBirthday.setText(SpouseBirthDateST+"");
                anniversaryBirthday.setText(AnniversaryBirthDateST+"");


            }
            else {
                MaritalStatusLayout.setVisibility(View.VISIBLE);
                anniversaryLayout.setVisibility(View.VISIBLE);
                SpouseLayout.setVisibility(View.VISIBLE);
                StatusSpinner.setSelection(2);
                StatusSpinner.setEnabled(false);
                SpouseBirthday.setText("");
                anniversaryBirthday.setText("");
                SpouseBirthday.setEnabled(true);
                anniversaryBirthday.setEnabled(true);
            }

        }

        if (GenderST.equals("1"))
        {
            GenderSpinner.setSelection(1);
        }
        else if (GenderST.equals("2"))
        {
            GenderSpinner.setSelection(2);
        }

        // The birthday field is shown only when the extra is the literal text "null", meaning no
        // birthdate was stored. Otherwise the field stays hidden and the original BirthdateST is
        // sent unchanged.
        if (BirthdateST!=null && BirthdateST.equals("null"))
        {
            birthdateLayout.setVisibility(View.VISIBLE);
        }
        else {
            birthdateLayout.setVisibility(View.GONE);
        }
        // The picker opens on today's date until the user picks one.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

    }


    // updates the date in the TextView
    private void updateDisplay() {
        // The month is incremented to turn Calendar's 0-based month into a 1-based one. For
        // example, monthOfYear 2 and day 5 give a string ending in "-3-5", with no zero padding.
        // onDateSet overwrites mMonth before each call, so the increment does not pile up.
        String date = new StringBuilder()
                .append(mYear).append("-")
                .append(++mMonth).append("-")
                .append(mDay).toString();
        // dateField 0 is the birthday field, 1 is the spouse birthday field, and any other value is
        // the anniversary field.
        if (dateField==0)
        {
         birthday.setText(date);

        }
        else  if (dateField==1)
        {
            SpouseBirthday.setText(date);

        }
        else
        {
            anniversaryBirthday.setText(date);
        }
    }

    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    // Stores the picked date, then writes it into whichever field dateField names.
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                    updateDisplay();
                }
            };

    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {
        // The maximum date is set to now, so no future date can be picked for any of the three
        // fields.
        final Calendar c = Calendar.getInstance();

        // showDialog keeps the dialog it creates for an id, so this runs only on the first
        // request. Later openings keep the starting date from that first creation.
        switch (id) {
            case DATE_DIALOG_ID:
                DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                        AlertDialog.THEME_HOLO_LIGHT, mDateSetListener,
                        mYear, mMonth, mDay);

                datePickerDialog.getDatePicker().setMaxDate(c.getTimeInMillis());

                return datePickerDialog;
        }
        return null;
    }


    private void getActivityIntent() {
        Intent intent = getIntent();
        GenderST = intent.getStringExtra("Gender");
        FirstNameST = intent.getStringExtra("FirstName");
        LastNameST = intent.getStringExtra("LastName");
        BirthdateST = intent.getStringExtra("Birthdate");
        CountryST = intent.getStringExtra("Country");
        StatusST = intent.getStringExtra("Status");
        SpouseBirthDateST = intent.getStringExtra("SpouseBirthDate");
        AnniversaryBirthDateST = intent.getStringExtra("AnniversaryBirthDate");
        intentCountryId = intent.getStringExtra("CountryId");
    }


    private void setEventsListner() {
        birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dateField is set before showing the dialog so that onDateSet routes the picked
                // date to this field.
                dateField=0;
                showDialog(DATE_DIALOG_ID);
            }
        });
        SpouseBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateField=1;
                showDialog(DATE_DIALOG_ID);
            }
        });

        anniversaryBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateField=2;
                showDialog(DATE_DIALOG_ID);
            }
        });
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateControls must run before setProfileEntity, because it copies a newly
                // entered birthday into BirthdateST, which is the value the body sends.
                if (validateControls()) {
                    RequestBody req = setProfileEntity();
                    if (Dialogs.isConnectedDialog(EditProfile.this, false)) {
                        loading=   Dialogs.initLoadingDialog(EditProfile.this);
                        loading.show();
                        // Arms the ten second timeout. Both callbacks remove it, so it fires only
                        // if neither callback has run within 1000 * 10 = 10000 ms.
                        handler.postDelayed(runnable, 1000 * 10);
                        RetrofitClient.getInstance(EditProfile.this).getAPIWorker()
                                .updateProfile(req, GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue)
                                .enqueue(new Callback<ResendSMS>() {
                                    @Override
                                    public void onResponse(Call<ResendSMS> call, Response<ResendSMS> response) {
                                        handler.removeCallbacks(runnable);
                                        if (loading != null)
                                            loading.dismiss();
                                        // A response with no body just dismisses the loading
                                        // dialog, and the screen stays open with no message.
                                        if (response.body() != null)
                                            if (response.body().getIsSucceeded()) {
                                                finish();
                                            } else {
                                            Toast.makeText(EditProfile.this,
                                                    "Please Complete the Required Fields", Toast.LENGTH_SHORT)
                                                    .show();
                                            }
                                    }

                                    @Override
                                    public void onFailure(Call<ResendSMS> call, Throwable t) {
                                        if (loading != null)
                                            loading.dismiss();
                                        handler.removeCallbacks(runnable);
                                       Toast.makeText(EditProfile.this,
                                               "Something went wrong please try again later", Toast.LENGTH_SHORT)
                                               .show();
                                    }
                                });

                    }
                }
            }
        });
    }


    private RequestBody setProfileEntity() {

        try {
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("FirstName", FirstName.getText().toString().trim());
            jsonParams.put("LastName", LastName.getText().toString().trim());
            // BirthDate comes from BirthdateST rather than the birthday view, so a hidden birthday
            // field sends the value from the intent.
            jsonParams.put("BirthDate", BirthdateST);
            jsonParams.put("WifeBirthdate", SpouseBirthday.getText().toString().trim());
            jsonParams.put("AnniversaryDate", anniversaryBirthday.getText().toString().trim());
            jsonParams.put("MaritalStatusId", StatusId);
            jsonParams.put("Gender", GenderId);
            jsonParams.put("CountryId", intentCountryId);

            // If building the JSON throws, this returns null instead, and that null is passed on
            // as the request body.
            return RequestBody.create(MediaType.parse("application/json; charset=utf-8"),jsonParams.toString());

        } catch (JSONException e) {
            return null;
        }

    }


    /**
     * Checks the fields in a fixed order and stops at the first failure, shaking that widget. The
     * order is: names, birthday if shown, gender, status, then the married dates. Only the name
     * failures show a toast.
     */
    private boolean validateControls() {
        FirstName.clearFocus();
        LastName.clearFocus();

        // Names need at least three characters after trimming. For example, " Al " trims to "Al"
        // (length 2) and fails.
        if (FirstName.getText().toString().trim().length() < 3) {
            YoYo.with(Techniques.Shake).playOn(FirstName);
            focusOnView(FirstName);
            FirstName.requestFocus();
            UtilityHelper.showToast(EditProfile.this, getResources().getString(R.string.minumumChar_st));
            return false;
        } else if (LastName.getText().toString().trim().length() < 3) {
            YoYo.with(Techniques.Shake).playOn(LastName);
            focusOnView(LastName);
            LastName.requestFocus();
            UtilityHelper.showToast(EditProfile.this, getResources().getString(R.string.minumumChar_st));
            return false;
        }
        if (birthdateLayout.getVisibility() == View.VISIBLE)
        {
              if (birthday.getText().toString().trim().length() < 1) {
                YoYo.with(Techniques.Shake).playOn(birthday);
                focusOnView(birthday);
                birthday.requestFocus();
                return false;
            }
              else
              {
                  // The field stays shown, so every later save on this screen checks it again
                  // and sends its current value.
                  BirthdateST=birthday.getText().toString();
              }
        }
        // GenderId and StatusId stay empty until a spinner listener sets them, or are cleared
        // again by onNothingSelected.
        if (GenderId.matches("")) {
            YoYo.with(Techniques.Shake).playOn(GenderSpinner);
            focusOnView(GenderSpinner);

            return false;
        } else if (StatusId.matches("")) {
            YoYo.with(Techniques.Shake).playOn(StatusSpinner);
            focusOnView(StatusSpinner);
            return false;
        }
       else if (StatusId.equals("2"))
        {

            if (SpouseBirthday.getText().toString().trim().length() < 1) {
                YoYo.with(Techniques.Shake).playOn(SpouseBirthday);
                return false;
            } else if (anniversaryBirthday.getText().toString().trim().length() < 1) {
                YoYo.with(Techniques.Shake).playOn(anniversaryBirthday);
                return false;
            }
        }
        return true;
    }


    private final void focusOnView(final View myView) {
        // The scroll is posted rather than run at once, so it happens after any pending layout of
        // the views.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                scrollview.smoothScrollTo(0, myView.getTop());
            }
        });
    }

    private void initUI() {
        // setContentView must come before initConrols, and the views must be bound before the
        // spinners, the toolbar title and the navigation listener are set up on them.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(EditProfile.this, EditProfile.class, "EditProfile"));
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        setContentView(R.layout.activity_edit__profile);
        initConrols();
        initStatusSpinner();
        initGenderSpinner();
        initDrawableMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), R.string.Edityourprofile_st, null);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The labels depend on the user language, but the positions stay the same. Position 0 is
     * Single and position 1 is Married, in either language.
     */
    private void initStatusSpinner() {
        ArrayAdapter<CharSequence> dataAdapter;
        if (GlobalConstants.UserLanguage.equals("ar")) {
            dataAdapter = new ArrayAdapter<CharSequence>(EditProfile.this, R.layout.spinner_item,new String[] { "أعزب", "متزوج" });

        } else {
            dataAdapter = new ArrayAdapter<CharSequence>(EditProfile.this, R.layout.spinner_item,new String[] { "Single", "Married" });
        }
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        StatusSpinner.setAdapter(dataAdapter);
        StatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The listener also hides or shows the spouse and anniversary fields. So picking
                // Single after Married hides dates that are still filled in, and a save still
                // sends them.
                if (position == 0) {
                    StatusId = "1";
                    anniversaryLayout.setVisibility(View.GONE);
                    SpouseLayout.setVisibility(View.GONE);
                } else if (position == 1) {
                    StatusId = "2";
                    anniversaryLayout.setVisibility(View.VISIBLE);
                    SpouseLayout.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                StatusId = "";
            }
        });
    }

    /**
     * Position 0 maps to "1" and position 1 to "2", in either language. Position -1, like
     * onNothingSelected, clears the choice so validation fails.
     */
    private void initGenderSpinner() {
        ArrayAdapter<CharSequence> dataAdapter;
        if (GlobalConstants.UserLanguage.equals("ar")) {
            dataAdapter = new ArrayAdapter<CharSequence>(EditProfile.this, R.layout.spinner_item,new String[] { "ذكر", "أنثى" });

        } else {
            dataAdapter = new ArrayAdapter<CharSequence>(EditProfile.this, R.layout.spinner_item,new String[] { "Male", "Female" });
        }
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        GenderSpinner.setAdapter(dataAdapter);
        GenderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    GenderId = "1";
                } else if (position == 1) {
                    GenderId = "2";
                }
                else if (position == -1)
                {
                    GenderId = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                GenderId = "";
            }
        });
    }


    /**
     * Binds every view field used elsewhere. Any view referenced before this runs would still be
     * null.
     */
    private void initConrols() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        FirstName = (EditText) findViewById(R.id.FirstName);
        LastName = (EditText) findViewById(R.id.LastName);
        SpouseBirthday = (EditText) findViewById(R.id.SpouseBirthday);
        anniversaryBirthday = (EditText) findViewById(R.id.anniversaryBirthday);
        GenderSpinner = (MaterialSpinner) findViewById(R.id.GenderSpinner);
        StatusSpinner = (MaterialSpinner) findViewById(R.id.StatusSpinner);
        MaritalStatusLayout = (LinearLayout) findViewById(R.id.MaritalStatusLayout);
        anniversaryLayout = (LinearLayout) findViewById(R.id.anniversaryLayout);
        SpouseLayout = (LinearLayout) findViewById(R.id.SpouseLayout);
        buttonSave = (Button) findViewById(R.id.buttonSave);
        scrollview = (ScrollView) findViewById(R.id.scrollview);
        birthdateLayout = (LinearLayout) findViewById(R.id.birthdateLayout);
        birthday = (EditText) findViewById(R.id.birthday);

        UtilityHelper.tintWidget(FirstName, UiConstants.Colors.colorWhite);
        UtilityHelper.tintWidget(LastName, UiConstants.Colors.colorWhite);
        UtilityHelper.tintWidget(SpouseBirthday, UiConstants.Colors.colorWhite);
        UtilityHelper.tintWidget(anniversaryBirthday, UiConstants.Colors.colorWhite);
        UtilityHelper.tintWidget(birthday, UiConstants.Colors.colorWhite);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Applies the same fade animation on leaving as on entering.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
}
