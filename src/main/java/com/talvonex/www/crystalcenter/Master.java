/*
 * Hosts the app's main screen: a four-page tabbed pager, a toolbar with a side drawer, and a bell
 * icon with an unread-count badge. onCreate applies the saved language, builds the views, restores
 * or fetches the access token, and acts on push-notification extras. It then sets up the pager,
 * reads the app-open counter, fetches the user tier and registers the push player id. State is
 * shared through GlobalConstants and stored preferences. The static master field points at this
 * activity only while it is in the foreground.
 */
package com.talvonex.www.crystalcenter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ToxicBakery.viewpager.transforms.RotateUpTransformer;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.mikepenz.materialdrawer.Drawer;
import com.talvonex.www.crystalcenter.connection.CallsConstants;
import com.talvonex.www.crystalcenter.connection.RetrofitClient;
import com.talvonex.www.crystalcenter.connection.api.ApiInterface;
import com.talvonex.www.crystalcenter.database.ApiHelper;
import com.talvonex.www.crystalcenter.database.DataBaseAble;
import com.talvonex.www.crystalcenter.fragments.Brands;
import com.talvonex.www.crystalcenter.fragments.Home;
import com.talvonex.www.crystalcenter.fragments.NewArrival;
import com.talvonex.www.crystalcenter.fragments.Offers;
import com.talvonex.www.crystalcenter.models.DataResponse;
import com.talvonex.www.crystalcenter.models.VerifyMobileNumber;
import com.talvonex.www.crystalcenter.utils.BadgeView;
import com.talvonex.www.crystalcenter.utils.DrawerInit;
import com.talvonex.www.crystalcenter.utils.GlobalConstants;
import com.talvonex.www.crystalcenter.utils.UiConstants;
import com.talvonex.www.crystalcenter.utils.UtilityHelper;
import com.onesignal.OSPermissionSubscriptionState;
import com.onesignal.OSSubscriptionObserver;
import com.onesignal.OSSubscriptionStateChanges;
import com.onesignal.OneSignal;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Master extends BaseActivity implements DataBaseAble {
    /**
     * Set in onCreate and onResume, and cleared in onPause, onDestroy and when back() leaves the
     * screen, so it is null whenever this activity is not in the foreground.
     */
    public static Master master;
    public ViewPager viewPager;
    public TabLayout viewPagerTab;
    private View homeTabView;
    private View brandsTabView;
    private View newArrivalTabView;
    private View offersTabView;
    private Drawer drawer;
    private ImageView imgNotifications;
    private ImageView HeaderLogo;
    private BadgeView badgeViewNotification;
    /**
     * Unread count shown on the badge; reset to 0 when the bell is tapped and before each new
     * count from the server is applied.
     */
    private int numberNotification = 0;
    /**
     * One callback instance, reused for every unread-count request made from onResume.
     */
    private GetNotificationNumberResolver getNotificationNumberResolver = new GetNotificationNumberResolver();
    /**
     * Filled from the launching intent's "GCM", "GCMID" and "GCMBody" extras; gcm selects the
     * action in gcmIntentHandler.
     */
    private String gcm = "";
    private String gcmId = "";
    private String gcmBody;
    private Intent myIntent;
    private RatingBar ratingBar;
    private EditText FeedBackEdit;
    private TextInputLayout FeedBackTxtInput;
    /**
     * Branch id from a RateUs notification, kept by showRateUsDialog so setRateUsEntity can put it
     * in the request when Send is pressed.
     */
    private String BranchId;
    private TextView rateUsDesc;
    private LinearLayout RateUsContainer;
    private ApiHelper apiHelper;
    private Handler mHandler;
    /**
     * Kept so onDestroy can unregister an observer that has not yet seen a user id.
     */
    private OSSubscriptionObserver subscriptionObserver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before initUI so the layouts inflated by setContentView use the chosen locale.
        setAppLanguage();
        initUI();
        // Loads stored tokens into GlobalConstants; a new access token is requested only if none
        // was restored. That request is asynchronous, so later calls here read whatever
        // AccessToken holds at that moment.
        UtilityHelper.getTokens(this);
        if (GlobalConstants.AccessToken == null) {
            getAccessToken();
        }
        // Runs before the pager is built; it may start another activity or schedule the rate-us
        // dialog.
        gcmIntentHandler(getIntent());
        initViewPager();
        master = this;
        apiHelper = new ApiHelper(this);
        // Only launches whose intent carries the "openAppCount" extra read the stored open
        // counter; the value comes back through GetApp_db.
        if (getIntent().hasExtra("openAppCount"))
            GlobalConstants.db.GetApp("openAppCount", 0, this, apiHelper.App, apiHelper.Cache);
        // The tier request reads UserLanguageValue before the mapping just below assigns it for
        // this launch.
        getUserTear();
        // Maps the language code to the value sent with API calls: "ar" gives "1", any other code
        // gives "2". A null code leaves the previous value in place.
        if (GlobalConstants.UserLanguage != null) {
            if (GlobalConstants.UserLanguage.equals("ar"))
                GlobalConstants.UserLanguageValue = "1";
            else
                GlobalConstants.UserLanguageValue = "2";
        }

        // Push registration is attempted only while no player id is stored, so once one is saved
        // later launches skip it.
        if(UtilityHelper.getPref("playerId", this) == null)
            getNotificationToken();
    }

    /**
     * Get New Access Token with Constant Session Token
     */
    private void getAccessToken() {
        // Exchanges the session token for an access token. On a successful response with a body,
        // it stores "bearer " plus the returned data in GlobalConstants and in preferences.
        // Failures and unsuccessful responses leave AccessToken unchanged.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(CallsConstants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ApiInterface service = retrofit.create(ApiInterface.class);
        service.getNewAccessToken(GlobalConstants.SessionToken).enqueue(new Callback<DataResponse>() {
            @Override
            public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // For example, returned data "abc" becomes "bearer abc", the form that
                        // later API calls pass as their token argument.
                        GlobalConstants.AccessToken = "bearer " + response.body().getData();
                        UtilityHelper.putPref("AccessToken", GlobalConstants.AccessToken, Master.this);
                    }
                }
            }

            @Override
            public void onFailure(Call<DataResponse> call, Throwable t) {
            }
        });
    }

    /**
     * Obtains the push player id from OneSignal. If permission is enabled and an id already
     * exists, it stores and uploads the id at once. Otherwise it registers an observer that waits
     * for a non-null id. Both observer bodies store the id, upload it and then unregister
     * themselves, so each registration handles one id.
     */
    private void getNotificationToken() {
        final OSPermissionSubscriptionState status = OneSignal.getPermissionSubscriptionState();
        if (!status.getPermissionStatus().getEnabled()) {
            OneSignal.addSubscriptionObserver(subscriptionObserver = new OSSubscriptionObserver() {
                @Override
                public void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges) {
                    String userId = stateChanges.getTo().getUserId();
                    if (userId != null) {
                        UtilityHelper.putPref("playerId", userId, Master.this);
                        updateNotificationToken(userId);
                        // Removing the observer after the first non-null id prevents the id from
                        // being stored and uploaded again on later subscription changes.
                        OneSignal.removeSubscriptionObserver(this);
                    }
                }
            });
            return;
        }
        String userId = status.getSubscriptionStatus().getUserId();
        status.getSubscriptionStatus().getPushToken();
        if (userId != null) {
            UtilityHelper.putPref("playerId", userId, this);
            updateNotificationToken(userId);
        } else {
            OneSignal.addSubscriptionObserver(subscriptionObserver = new OSSubscriptionObserver() {
                @Override
                public void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges) {
                    String userId = stateChanges.getTo().getUserId();
                    if (userId != null) {
                        UtilityHelper.putPref("playerId", userId, Master.this);
                        updateNotificationToken(userId);
                        OneSignal.removeSubscriptionObserver(this);
                    }
                }
            });
        }

    }

    /**
     * Sends the player id with the access token and language value; both the response and a
     * failure are ignored. Because playerId is saved before this call, later launches do not
     * repeat the upload.
     */
    private void updateNotificationToken(String token) {
        RetrofitClient.getInstance(this).getAPIWorker().putUpdateNotiToken(token, GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue).enqueue(new Callback<DataResponse>() {
            @Override
            public void onFailure(Call<DataResponse> call, Throwable t) {

            }

            @Override
            public void onResponse(Call<DataResponse> call, Response<DataResponse> response) {

            }
        });
    }

    /**
     * Fetches the user's tier. Only a body marked as succeeded is used: its data is parsed as an
     * integer and saved to GlobalConstants.UserTear and to the "UserTear" preference. For example,
     * data "2" gives tier 2 and the stored string "2". Data that is not numeric makes
     * Integer.parseInt throw inside the callback.
     */
    private void getUserTear() {
        RetrofitClient.getInstance(this).getAPIWorker().getProfileCurrentTier(GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue).enqueue(new Callback<VerifyMobileNumber>() {
            @Override
            public void onFailure(Call<VerifyMobileNumber> call, Throwable t) {

            }

            @Override
            public void onResponse(Call<VerifyMobileNumber> call, Response<VerifyMobileNumber> response) {
                if (response.body() != null) {
                    VerifyMobileNumber responseObject = response.body();
                    if (responseObject != null && responseObject.getIsSucceeded()) {
                        GlobalConstants.UserTear = Integer.parseInt(responseObject.getData());
                        UtilityHelper.putPref("UserTear", "" + GlobalConstants.UserTear, Master.this);
                    }

                }
            }
        });
    }

    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // With four pages, a limit of 4 keeps every page alive once it has been created.
        viewPager.setOffscreenPageLimit(4);
        // The adapter must be attached before setupWithViewPager, which creates one tab per
        // adapter page.
        setupViewPager(viewPager);
        viewPagerTab = (TabLayout) findViewById(R.id.tabs);
        homeTabView = getLayoutInflater().inflate(R.layout.home_tab, null);
        brandsTabView = getLayoutInflater().inflate(R.layout.dining_tab, null);
        newArrivalTabView = getLayoutInflater().inflate(R.layout.offers_tab, null);
        offersTabView = getLayoutInflater().inflate(R.layout.branches_tab, null);
        // Posted so the tabs are built after the current message finishes. getTabAt(0..3) then
        // return the four tabs created from the adapter; a fifth page would need its own
        // setCustomView line.
        viewPagerTab.post(new Runnable() {
            @Override
            public void run() {
                viewPagerTab.setupWithViewPager(viewPager);
                viewPagerTab.getTabAt(0).setCustomView(homeTabView);
                viewPagerTab.getTabAt(1).setCustomView(brandsTabView);
                viewPagerTab.getTabAt(2).setCustomView(newArrivalTabView);
                viewPagerTab.getTabAt(3).setCustomView(offersTabView);
            }
        });
    }

    /**
     * The order of addFragment calls fixes the page indices: 0 Home, 1 Brands, 2 NewArrival, 3
     * Offers. back() relies on index 0 being Home.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new Home(), "Home");
        adapter.addFragment(new Brands(), "Brands");
        adapter.addFragment(new NewArrival(), "NewArrival");
        adapter.addFragment(new Offers(), "Offers");
        viewPager.setAdapter(adapter);
        // The true argument makes the pager draw pages in reverse order while the rotate-up
        // transform runs.
        viewPager.setPageTransformer(true, new RotateUpTransformer());
    }

    /**
     * setContentView must come before any findViewById. initDrawableMenu runs before materialMenu
     * is used, and the drawer built by DrawerInit is kept for back() and onResume.
     */
    private void initUI() {
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        setContentView(R.layout.activity_master);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        imgNotifications = (ImageView) findViewById(R.id.notification);
        HeaderLogo = (ImageView) findViewById(R.id.HeaderLogo);
        HeaderLogo.setVisibility(View.VISIBLE);
        // Loads the logo resource into the header at 280 by 90 pixels.
        Picasso.get().load(R.drawable.logo_words).resize(280, 90).into(HeaderLogo);
        initDrawableMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.BURGER);
        initToolBar(getResources(), 0, "");
        drawer = new DrawerInit(drawer, 0).initDrawer(this, toolbar);
        imgNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the bell clears the badge locally before the screen opens.
                // REORDER_TO_FRONT brings an existing Notifications activity forward instead of
                // stacking a new one.
                numberNotification = 0;
                if (badgeViewNotification != null) {
                    badgeViewNotification.hide(false);
                    badgeViewNotification.setVisibility(View.GONE);
                }
                Intent myintent = new Intent(Master.this, Notifications.class);
                myintent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(myintent);
            }
        });
    }

    /**
     * Reads the "UserLanguage" preference into GlobalConstants. Only "ar" and "en" change the
     * default locale and resource configuration; a null or other value leaves the current
     * configuration as it is.
     */
    private void setAppLanguage() {
        GlobalConstants.UserLanguage = UtilityHelper.getPref("UserLanguage", this);
        if (GlobalConstants.UserLanguage != null) {
            if (GlobalConstants.UserLanguage.equals("ar")) {
                Locale locale = new Locale("ar");
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getResources().updateConfiguration(config, null);
            } else if (GlobalConstants.UserLanguage.equals("en")) {
                Locale locale = new Locale("en");
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getResources().updateConfiguration(config, null);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        System.gc();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        // Cleared while the activity is covered; onResume sets it again.
        master = null;
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Handles back in order. An open drawer is closed first. On any tab other than the first, the
     * pager returns to tab 0 and the tab indicator is synced. On the first tab, the Home
     * fragment's static instance gets the press through hideList(). Only when that returns false
     * is master cleared and the default back action run.
     */
    public void back() {
        if (drawer != null && drawer.isDrawerOpen())
            drawer.closeDrawer();
        else if (viewPager != null && viewPager.getCurrentItem() != 0) {
            materialMenu.animateIconState(MaterialMenuDrawable.IconState.X);
            viewPager.setCurrentItem(0);
            viewPagerTab.setScrollPosition(0, 0f, true);
        } else {
            if (Home.home.hideList())
                return;
            else {
                master = null;
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        System.gc();
        // Resets the drawer selection to identifier 0; false means no item click is fired.
        if (drawer != null)
            drawer.setSelection(0L, false);
        // Reloads tokens if the session token is missing. The unread-count request is made only
        // when a session token exists, and runs on every resume, so the badge is refreshed each
        // time the screen returns.
        if (GlobalConstants.SessionToken == null)
            UtilityHelper.getTokens(this);
        if (GlobalConstants.SessionToken != null) {
            RetrofitClient.getInstance(this).getAPIWorker().getUnreadNotificationNumber(GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue).enqueue(getNotificationNumberResolver);
        }
        master = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        master = null;
        // Unregisters a pending subscription observer so it does not call back into this destroyed
        // activity.
        OneSignal.removeSubscriptionObserver(subscriptionObserver);
    }

    /**
     * Acts on the launching intent's "GCM" extra. "RateUs" shows the rating dialog after 1000 ms,
     * using "GCMID" as the branch id and "GCMBody" as the message. "Rewards" opens MyRewards.
     * "Notification" shows a Title/Body dialog when a "Body" extra exists, and otherwise opens
     * Notifications. A missing or other value does nothing.
     */
    private void gcmIntentHandler(Intent intent) {
        gcm = intent.getStringExtra("GCM");
        gcmId = intent.getStringExtra("GCMID");
        gcmBody = intent.getStringExtra("GCMBody");
        if (gcm != null) {
            if (gcm.equals("RateUs")) {
                mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showRateUsDialog(gcmId, gcmBody);
                    }
                }, 1000);
            } else if (gcm.equals("Rewards")) {
                myIntent = new Intent(this, MyRewards.class);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(myIntent);
            } else if (gcm.equals("Notification")) {
                if (intent.hasExtra("Body")) {
                    showSystemAdmainDialog(intent.getStringExtra("Title"), intent.getStringExtra("Body"));
                } else {
                    myIntent = new Intent(this, Notifications.class);
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(myIntent);
                }
            }
        }
    }

    /**
     * Shows a message dialog in the accent colour. It cannot be cancelled by tapping outside, so
     * the user must press OK, which only closes it.
     */
    private void showSystemAdmainDialog(String title, String message) {
        new MaterialDialog.Builder(this)
                .title(title)
                .content(message)
                .contentColor(UiConstants.Colors.colorAccent).titleColor(UiConstants.Colors.colorAccent).positiveColor(UiConstants.Colors.colorAccent)
                .positiveText(R.string.oK_st).callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog materialDialog) {

            }
        }).cancelable(false)
                .show();
    }


    /**
     * Stores the branch id, then builds and shows a non-cancellable rating dialog. Send posts the
     * rating built by setRateUsEntity. A thank-you toast appears for any HTTP response, whatever
     * its content, and failures are silent. The rating widgets are bound after show() because
     * setRateUsEntity reads them when Send is pressed.
     */
    public void showRateUsDialog(String bId, String message) {
        BranchId = bId;
        MaterialDialog rateUsDialog = new MaterialDialog.Builder(this)
                .title(R.string.RateUs_st)
                .customView(R.layout.rate_us_dialog, true)
                .positiveText(R.string.Send_st)
                .negativeText(R.string.cancel_st)
                .positiveColorRes(R.color.colorPrimaryDark)
                .negativeColorRes(R.color.colorPrimaryDark)
                .titleGravity(GravityEnum.CENTER)
                .titleColorRes(R.color.white)
                .btnSelector(R.drawable.dialog_selecteor)
                .cancelable(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        RequestBody rateUsBody = setRateUsEntity();
                        RetrofitClient.getInstance(Master.this).getAPIWorker().rateBranch(rateUsBody, GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue).enqueue(new Callback<VerifyMobileNumber>() {
                            @Override
                            public void onFailure(Call<VerifyMobileNumber> call, Throwable t) {

                            }

                            @Override
                            public void onResponse(Call<VerifyMobileNumber> call, Response<VerifyMobileNumber> response) {
                                UtilityHelper.showToast(Master.this, getResources().getString(R.string.ThankyouforratingUs_st));
                            }
                        });
                    }
                })
                .build();
        // The window background and animation are set before show() so the dialog opens with them.
        rateUsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Master.this.getResources().getColor(R.color.rateUsColor)));
        rateUsDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        rateUsDialog.show();
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 750 ms when the dialog appears, which requires the VIBRATE permission.
        v.vibrate(750);
        View view = rateUsDialog.getCustomView();
        if (view != null) {
            FeedBackEdit = (EditText) view.findViewById(R.id.FeedBackEdit);
            ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
            FeedBackTxtInput = (TextInputLayout) view.findViewById(R.id.FeedBackTxtInput);
            RateUsContainer = (LinearLayout) view.findViewById(R.id.RateUsContainer);
            rateUsDesc = (TextView) view.findViewById(R.id.rateUsDesc);
            // The description is the notification message followed by a newline and the fixed
            // localized prompt.
            rateUsDesc.setText(message + "\n" + getResources().getString(R.string.rateUsDesc_st));
            // Tapping the dialog's container clears focus from the feedback field and hides the
            // keyboard. A fresh View stands in when nothing has focus so getWindowToken is not
            // called on null.
            RateUsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FeedBackEdit.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    View currentFocus = getCurrentFocus();
                    if (currentFocus == null)
                        currentFocus = new View(Master.this);
                    imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }
            });
        }

    }

    /**
     * Builds a JSON body with "BranchId", "RateValue" and "FeedBack", all as strings. The rating
     * is a float, so four stars becomes "4.0", and the feedback is trimmed. If a JSONException
     * occurs, null is returned.
     */
    private RequestBody setRateUsEntity() {
        RequestBody body = null;
        try {
            JSONObject json = new JSONObject();
            json.put("BranchId", BranchId);
            json.put("RateValue", ratingBar.getRating() + "");
            json.put("FeedBack", FeedBackEdit.getText().toString().trim());
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            body = RequestBody.create(JSON, json.toString());
        } catch (JSONException e) {
        }
        return body;
    }

    /**
     * Keeps two parallel lists in step through addFragment, so index i in both refers to the same
     * page. getItem returns the fragment created in setupViewPager rather than building a new one.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        /**
         * POSITION_NONE tells the pager to recreate every page whenever the adapter reports a data
         * change.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Applies the unread count returned on resume.
     */
    private class GetNotificationNumberResolver implements Callback<VerifyMobileNumber> {

        @Override
        public void onFailure(Call<VerifyMobileNumber> call, Throwable t) {
        }

        @Override
        public void onResponse(Call<VerifyMobileNumber> call, Response<VerifyMobileNumber> response) {
            // A 401 signs the user out and skips the badge update.
            if (response.code() == 401) {
                UtilityHelper.Logout(Master.this);
                return;
            }
            // Any older badge is hidden first, so a zero count or an empty body leaves no badge.
            numberNotification = 0;
            if (badgeViewNotification != null) {
                badgeViewNotification.hide(false);
                badgeViewNotification.setVisibility(View.GONE);
            }
            if (response.body() != null) {
                VerifyMobileNumber responseObject = response.body();
                if (responseObject != null) {
                    // The data is parsed as an integer. For example, "3" attaches a new badge
                    // reading "3" to the bell, while "0" leaves it hidden. Non-numeric data makes
                    // parseInt throw.
                    numberNotification = Integer.parseInt(responseObject.getData());
                    if (numberNotification > 0) {
                        badgeViewNotification = new BadgeView(Master.this, imgNotifications);
                        badgeViewNotification.setText(numberNotification + "");
                        badgeViewNotification.show(true);
                        badgeViewNotification.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Counts launches that carry the "openAppCount" extra. When nothing is stored, the count
     * starts at 5 and 6 is saved. The next three launches read 6, 7 and then 8. Reading 8 resets
     * the count to 0, shows the rate-app dialog and saves 1. After that, the dialog appears on
     * every eighth counted launch.
     */
    @Override
    public void GetApp_db(String key, String value, int dbCode) {
        if (value != null) {
            GlobalConstants.openAppCount = Integer.parseInt(value);
            if (GlobalConstants.openAppCount >= 8) {
                GlobalConstants.openAppCount = 0;
                showRateAppDialog();
            }
        } else
            GlobalConstants.openAppCount = 5;
        GlobalConstants.openAppCount++;
        GlobalConstants.db.SetApp("openAppCount", "" + GlobalConstants.openAppCount, 0, this, apiHelper.App, apiHelper.Cache);
    }

    /**
     * Shows a non-cancellable dialog with three choices, each of which dismisses it. "Rate it now"
     * opens the store's app page through the market: scheme and falls back to the store's web page
     * when no activity handles that scheme. "No thanks" and "Remind me" only close the dialog, so
     * the next prompt depends only on the counter in GetApp_db.
     */
    public void showRateAppDialog() {
        final MaterialDialog rateAppDialog = new MaterialDialog.Builder(this)
                .title(R.string.RateAppTitle_st)
                .customView(R.layout.rate_app_dialog, true)
                .titleGravity(GravityEnum.CENTER)
                .titleColorRes(R.color.colorAccent)
                .cancelable(false)
                .build();
        rateAppDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        rateAppDialog.show();
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(750);
        View view = rateAppDialog.getCustomView();
        if (view != null) {
            TextView rateItNow = (TextView) view.findViewById(R.id.rateItNow);
            TextView rateNoThanks = (TextView) view.findViewById(R.id.ratenothanks);
            TextView rateRemindMe = (TextView) view.findViewById(R.id.rateremindme);
            rateItNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rateAppDialog.dismiss();
                    String appPackageName = getPackageName();
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                }
            });
            rateNoThanks.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rateAppDialog.dismiss();
                }
            });
            rateRemindMe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rateAppDialog.dismiss();

                }
            });
        }

    }

    /**
     * Required by DataBaseAble; this activity only reads the open counter through GetApp_db, so
     * the other callbacks do nothing.
     */
    @Override
    public void SetApp_db(String key, int dbCode) {
    }

    @Override
    public void GetCache_db(String key, String value, int dbCode) {
    }

    @Override
    public void SetCache_db(String key, int dbCode) {
    }
}
