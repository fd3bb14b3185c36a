/*
 * Shows the signed-in user's profile, filling it first from a locally cached copy and then from a
 * fresh server request whose body is written back to that cache. Both paths end in setUi, which
 * turns the shared items field into label text and then runs animateControls to reveal views that
 * initUI hid. The edit icon forwards the current profile values to EditProfile through intent
 * extras. onResume refetches on every resume after the first, so edits made on that screen appear
 * on return.
 */
package com.talvonex.www.crystalcenter;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mikepenz.materialdrawer.Drawer;
import com.talvonex.www.crystalcenter.connection.CallsConstants;
import com.talvonex.www.crystalcenter.connection.RetrofitClient;
import com.talvonex.www.crystalcenter.database.ApiHelper;
import com.talvonex.www.crystalcenter.database.DataBaseAble;
import com.talvonex.www.crystalcenter.models.ProfileItems;
import com.talvonex.www.crystalcenter.utils.CustomExceptionHandler;
import com.talvonex.www.crystalcenter.utils.Dialogs;
import com.talvonex.www.crystalcenter.utils.DrawerInit;
import com.talvonex.www.crystalcenter.utils.GlobalConstants;
import com.talvonex.www.crystalcenter.utils.UtilityHelper;

import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own DataBaseAble receiver, so cache reads come back through GetCache_db on this
 * instance.
 */
public class ProfileActivity extends BaseActivity implements DataBaseAble {

    private TextView GenderText, FirstName, LastName, birthdateText, countryText, statusText, SpouseBirthdaytext, anniversaryBirthdayText, PhoneText;
    private ImageView GenderImage, NameImage, BirthDateImage, CountryImage, StatusImage, PhoneImage;
    private LinearLayout anniversaryLayout, SpouseLayout;
    /**
     * False until the first onResume, which directly follows onCreate; lets onResume skip a second
     * request on launch.
     */
    private boolean resumeHasRun = false;
    private ProgressBar progressBar;
    /**
     * Null until either the network response or the cache supplies a profile; the edit click does
     * nothing while it stays null.
     */
    private ProfileItems items;
    private ApiHelper apiHelper;
    private ImageView editProfile;

    /**
     * Gson type for ProfileItems, built in GetCache_db before parsing cached JSON.
     */
    private Type listType;
    private Drawer drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Must run before anything touches the view fields, since every one of them is assigned
        // inside initUI.
        initUI();
        UtilityHelper.getTokens(this);

        apiHelper = new ApiHelper(this);
        // Asks for the cached profile stored under the request URL with id 0, so stored data can
        // be shown before or without the network reply.
        GlobalConstants.db.GetCache(CallsConstants.BASE_URL + "Profile/GetProfileData", 0, this, apiHelper.App, apiHelper.Cache);

        // The false argument is passed to the connectivity check; when it reports no connection,
        // only cached data is used.
        if (Dialogs.isConnectedDialog(this, false)) {
            progressBar.setVisibility(View.VISIBLE);
            RetrofitClient.getInstance(this).getAPIWorker().getProfileData(GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue)
                    .enqueue(new Callback<ProfileItems>() {
                        @Override
                        public void onResponse(Call<ProfileItems> call, Response<ProfileItems> response) {
                            // Hidden first so the spinner stops even when the body is null and the
                            // method returns early.
                            progressBar.setVisibility(View.GONE);
                            if (response.body() == null)
                                return;
                            items = response.body();
                            setUi();

                            // Re-serializes the parsed body rather than the raw reply, so the
                            // cached JSON is exactly what GetCache_db later parses back into
                            // ProfileItems.
                            String response_json = new Gson().toJson(response.body());
                            GlobalConstants.db.SetCache(CallsConstants.BASE_URL + "Profile/GetProfileData", response_json, 0, ProfileActivity.this, apiHelper.App, apiHelper.Cache);

                        }

                        @Override
                        public void onFailure(Call<ProfileItems> call, Throwable t) {
                            progressBar.setVisibility(View.GONE);
                            // Failure leaves whatever the cache already drew on screen; only a
                            // toast is shown.
                            UtilityHelper.showToast(ProfileActivity.this, "Something went wrong please try again later");
                        }
                    });
        } else {
            // Offline branch reads the same cache key again and keeps the spinner hidden.
            GlobalConstants.db.GetCache(CallsConstants.BASE_URL + "Profile/GetProfileData", 0, this, apiHelper.App, apiHelper.Cache);
            progressBar.setVisibility(View.GONE);
        }

        editProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps until a profile has loaded from either source.
                if (items != null) {
                    Intent intent = new Intent(ProfileActivity.this, EditProfile.class);
                    // REORDER_TO_FRONT brings an EditProfile already in the task to the front
                    // instead of stacking a new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    // The "" + prefix turns every value into a string; a null getter result
                    // becomes the literal text "null", and numeric types such as gender 2 become
                    // "2".
                    intent.putExtra("Gender", "" + items.getGenderType());
                    intent.putExtra("FirstName", "" + items.getFirstName());
                    intent.putExtra("LastName", "" + items.getLastName());
                    intent.putExtra("Birthdate", "" + items.getBirthDate());
                    intent.putExtra("Country", "" + items.getCountryName());
                    intent.putExtra("CountryId", "" + items.getCountryId());
                    intent.putExtra("Status", "" + items.getMeritalStatusType());


                    // These two come from the labels, not the model, so they carry the trimmed
                    // yyyy-MM-dd text that setUi wrote, or the layout defaults when setUi never
                    // filled them.
                    intent.putExtra("SpouseBirthDate", "" + SpouseBirthdaytext.getText());
                    intent.putExtra("AnniversaryBirthDate", "" + anniversaryBirthdayText.getText());
                    startActivity(intent);
                }
            }
        });
    }

    private void initUI() {
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        // Replaces the default handler for every thread in the process, not just this screen, and
        // is set before the layout is inflated.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this, ProfileActivity.class, "ProfileActivity"));
        setContentView(R.layout.activity_profile);

        // Assigns the inherited toolbar field, so it must precede initToolBar and DrawerInit,
        // which both read toolbar.
        initControls();
        initDrawableMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.BURGER);
        initToolBar(this.getResources(), R.string.MyProfile_st, null);
        // Passes 1 as the drawer position, the same identifier that onResume reselects.
        drawer = new DrawerInit(drawer, 1).initDrawer(this, toolbar);
        editProfile.setVisibility(View.VISIBLE);
        // Tints the spinner's indeterminate drawable with the dark primary colour using MULTIPLY.
        progressBar.getIndeterminateDrawable().setColorFilter(this.getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);

        setInvisibility();

    }

    /**
     * Uses INVISIBLE rather than GONE so the hidden labels keep their space and the layout does
     * not shift when animateControls reveals them.
     */
    private void setInvisibility() {
        GenderText.setVisibility(View.INVISIBLE);
        FirstName.setVisibility(View.INVISIBLE);
        LastName.setVisibility(View.INVISIBLE);
        birthdateText.setVisibility(View.INVISIBLE);
        countryText.setVisibility(View.INVISIBLE);
        statusText.setVisibility(View.INVISIBLE);
        PhoneText.setVisibility(View.INVISIBLE);

        PhoneImage.setVisibility(View.INVISIBLE);
        GenderImage.setVisibility(View.INVISIBLE);
        NameImage.setVisibility(View.INVISIBLE);
        BirthDateImage.setVisibility(View.INVISIBLE);
        CountryImage.setVisibility(View.INVISIBLE);
        StatusImage.setVisibility(View.INVISIBLE);
    }

    private void initControls() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        editProfile = (ImageView) findViewById(R.id.editProfile);
        anniversaryLayout = (LinearLayout) findViewById(R.id.anniversaryLayout);
        SpouseLayout = (LinearLayout) findViewById(R.id.SpouseLayout);

        GenderText = (TextView) findViewById(R.id.GenderText);
        FirstName = (TextView) findViewById(R.id.FirstName);
        LastName = (TextView) findViewById(R.id.LastName);
        birthdateText = (TextView) findViewById(R.id.birthdateText);
        countryText = (TextView) findViewById(R.id.countryText);
        statusText = (TextView) findViewById(R.id.statusText);
        SpouseBirthdaytext = (TextView) findViewById(R.id.SpouseBirthday);
        anniversaryBirthdayText = (TextView) findViewById(R.id.anniversaryBirthday);
        PhoneText = (TextView) findViewById(R.id.PhoneText);


        PhoneImage = (ImageView) findViewById(R.id.PhoneImage);
        GenderImage = (ImageView) findViewById(R.id.GenderImage);
        NameImage = (ImageView) findViewById(R.id.NameImage);
        BirthDateImage = (ImageView) findViewById(R.id.BirthDateImage);
        CountryImage = (ImageView) findViewById(R.id.CountryImage);
        StatusImage = (ImageView) findViewById(R.id.StatusImage);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);


    }

    /**
     * Requires items to be non-null; both callers set it just before the call. Any status or
     * gender code it does not match leaves that label as the layout or a previous call left it.
     */
    private void setUi() {

        // Status 1 (single) hides both spouse rows, since there is no spouse or anniversary to
        // show.
        if (items.getMeritalStatusType() == 1) {
            anniversaryLayout.setVisibility(View.GONE);
            SpouseLayout.setVisibility(View.GONE);

            statusText.setText(this.getResources().getString(R.string.Single_st));

        } else if (items.getMeritalStatusType() == 2) {
            statusText.setText(this.getResources().getString(R.string.Married_st));


            // Dates arrive as ISO-like strings, and the part before the first "T" is kept:
            // "1990-05-12T00:00:00" becomes "1990-05-12". A string without "T" makes indexOf
            // return -1 and substring throws.
            if ((items.getWifeBirthdate()) != null) {
                String birth = items.getWifeBirthdate().substring(0, items.getWifeBirthdate().indexOf("T"));
                // The anniversary date has no null check of its own, so it must be non-null
                // whenever the spouse birthdate is.
                String anniversary = items.getAnniversaryDate().substring(0, items.getAnniversaryDate().indexOf("T"));
                SpouseBirthdaytext.setText("" + birth);
                anniversaryBirthdayText.setText("" + anniversary);
            } else {
                anniversaryLayout.setVisibility(View.GONE);
                SpouseLayout.setVisibility(View.GONE);

            }
        } else if (items.getMeritalStatusType() == 0) {
            anniversaryLayout.setVisibility(View.GONE);
            SpouseLayout.setVisibility(View.GONE);
            statusText.setText(this.getResources().getString(R.string.Status_st));
            statusText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editProfile.performClick();
                }
            });
        }

        // Gender 1 is male, 2 female; any other value shows a prompt that, like the status prompt,
        // opens the editor when tapped.
        if (items.getGenderType() == 1) {
            GenderText.setText(this.getResources().getString(R.string.Male_st));
        } else if (items.getGenderType() == 2) {
            GenderText.setText(this.getResources().getString(R.string.Female_st));
        } else {
            GenderText.setText(this.getResources().getString(R.string.Gender_st));
            GenderText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editProfile.performClick();
                }
            });
        }


        FirstName.setText("" + items.getFirstName());
        LastName.setText("" + items.getLastName());
        PhoneText.setText("" + items.getMobileNumber());

        // A length over 1 is required before trimming, so null, empty and one-character dates all
        // fall back to the tappable prompt.
        if (items.getBirthDate() != null && items.getBirthDate().length() > 1) {
            String birth = items.getBirthDate().substring(0, items.getBirthDate().indexOf("T"));
            birthdateText.setText(birth);
        } else {
            birthdateText.setText(this.getResources().getString(R.string.Birthdate_st));
            birthdateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editProfile.performClick();
                }
            });
        }

        countryText.setText(items.getCountryName());
        // Reveals the labels only after their text is set, so they never fade in with stale or
        // empty values.
        animateControls();

    }

    /**
     * Staggers the reveal: icons at 250 ms, text labels at 500 ms and spouse rows at 700 ms. Each
     * view both becomes VISIBLE and plays its YoYo animation inside its own delayed runnable.
     */
    private void animateControls() {
        GenderImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                GenderImage.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).playOn(GenderImage);
            }
        }, 250);
        NameImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                NameImage.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).playOn(NameImage);
            }
        }, 250);
        BirthDateImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                BirthDateImage.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).playOn(BirthDateImage);
            }
        }, 250);
        CountryImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                CountryImage.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).playOn(CountryImage);
            }
        }, 250);
        StatusImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                StatusImage.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).playOn(StatusImage);
            }
        }, 250);
        PhoneImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                PhoneImage.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).playOn(PhoneImage);
            }
        }, 250);


        GenderText.postDelayed(new Runnable() {
            @Override
            public void run() {
                GenderText.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInDown).playOn(GenderText);
            }
        }, 500);
        FirstName.postDelayed(new Runnable() {
            @Override
            public void run() {
                FirstName.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInLeft).playOn(FirstName);
            }
        }, 500);
        LastName.postDelayed(new Runnable() {
            @Override
            public void run() {
                LastName.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInRight).playOn(LastName);
            }
        }, 500);
        birthdateText.postDelayed(new Runnable() {
            @Override
            public void run() {
                birthdateText.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).playOn(birthdateText);
            }
        }, 500);
        countryText.postDelayed(new Runnable() {
            @Override
            public void run() {
                countryText.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).playOn(countryText);
            }
        }, 500);
        statusText.postDelayed(new Runnable() {
            @Override
            public void run() {
                statusText.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(statusText);
            }
        }, 500);
        PhoneText.postDelayed(new Runnable() {
            @Override
            public void run() {
                PhoneText.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInDown).playOn(PhoneText);
            }
        }, 500);
        // Same condition under which setUi filled the spouse rows; in every other case setUi
        // already set them GONE and they stay hidden.
        if (items.getMeritalStatusType() == 2 && items.getWifeBirthdate() != null) {
            anniversaryLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    anniversaryLayout.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.FadeInDown).playOn(anniversaryLayout);
                }
            }, 700);
            SpouseLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SpouseLayout.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.FadeInDown).playOn(SpouseLayout);
                }
            }, 700);
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Back first closes an open drawer; only when no drawer is open does the activity handle back
     * normally.
     */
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
        // The first resume follows onCreate, which already requests the profile.
        if (!resumeHasRun) {
            resumeHasRun = true;
            return;
        }

        // Later resumes, such as returning from EditProfile, reload the profile so saved edits
        // appear; the callback mirrors the one in onCreate, including writing the cache.
        if (Dialogs.isConnectedDialog(this, false)) {
            progressBar.setVisibility(View.VISIBLE);
            RetrofitClient.getInstance(this).getAPIWorker().getProfileData(GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue)
                    .enqueue(new Callback<ProfileItems>() {
                        @Override
                        public void onResponse(Call<ProfileItems> call, Response<ProfileItems> response) {
                            progressBar.setVisibility(View.GONE);
                            if (response.body() == null)
                                return;
                            items = response.body();
                            setUi();

                            String response_json = new Gson().toJson(response.body());
                            GlobalConstants.db.SetCache(CallsConstants.BASE_URL + "Profile/GetProfileData", response_json, 0, ProfileActivity.this, apiHelper.App, apiHelper.Cache);

                        }

                        @Override
                        public void onFailure(Call<ProfileItems> call, Throwable t) {
                            progressBar.setVisibility(View.GONE);
                            UtilityHelper.showToast(ProfileActivity.this, "Something went wrong please try again later");
                        }
                    });
        } else {
            // Unlike onCreate, the offline branch here does not reread the cache, so the screen
            // keeps what it last showed.
            progressBar.setVisibility(View.GONE);
        }
        if (drawer != null) {
            // Reselects drawer item 1 with the false argument, so the selection is restored
            // without triggering that item's navigation again.
            drawer.setSelection(1L, false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Applies the same fade pair used on entry to the transition away from this screen.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }


    /**
     * Receives cached JSON for the profile URL; a null response, as when nothing has been stored
     * yet, leaves the screen untouched.
     */
    @Override
    public void GetCache_db(String url, String response, int id_) {
        if (response != null) {

            listType = new TypeToken<ProfileItems>() {
            }.getType();
            // A later network response replaces this parsed copy and redraws the labels over it.
            items = GlobalConstants.gson.fromJson(response, listType);
            setUi();
        }
    }

    /**
     * Left empty: the activity reads only the cache and does not act on app values or on
     * confirmations of its own SetCache writes.
     */
    @Override
    public void GetApp_db(String key, String value, int id_) {

    }

    @Override
    public void SetApp_db(String key, int id_) {

    }

    @Override
    public void SetCache_db(String url, int id_) {

    }
}
