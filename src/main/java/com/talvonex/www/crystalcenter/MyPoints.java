/*
 * Shows the signed-in user's loyalty summary (balance, visits, redeemed and expired points, tier)
 * in a list header, with a paged balance history below it. onCreate binds the views, then, when
 * connected, sends two independent requests. The loyalty request fills the header numbers and
 * applies tier styling through setUserTear. The history request for page 1 goes to GetResolver,
 * which rewrites dates and builds the adapter. loadMore fetches later pages through
 * GetLoadMoreResolver, guarded by relatedLoading and currentPage, and appends them to the shared
 * items list. startColor and endColor link tier styling to the adapter.
 */
package com.talvonex.www.crystalcenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.talvonex.www.crystalcenter.adapters.MyPointsAdapter;
import com.talvonex.www.crystalcenter.connection.RetrofitClient;
import com.talvonex.www.crystalcenter.models.MyPointsItems;
import com.talvonex.www.crystalcenter.models.UserLoyaltyItems;
import com.talvonex.www.crystalcenter.utils.Connectivity;
import com.talvonex.www.crystalcenter.utils.CustomExceptionHandler;
import com.talvonex.www.crystalcenter.utils.Dialogs;
import com.talvonex.www.crystalcenter.utils.GlobalConstants;
import com.talvonex.www.crystalcenter.utils.UiConstants;
import com.talvonex.www.crystalcenter.utils.UtilityHelper;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyPoints extends AppCompatActivity {

    private Toolbar toolbar;
    private ListView listview;
    private ProgressBar progressBar;

    private TextView HistoryLabel;
    private TextView RedeemedLabel;
    private TextView ExpieridLabel;
    private TextView PointsLabel;
    private TextView VisitsLabel;
    private ImageView pointsImage;
    private ImageView expiredImage;
    private ImageView visitsImage;
    private ImageView redeemedImage;
    private ImageView historyImage;

    private TextView VisitsNumber;
    private TextView PointsNumber;
    private TextView RedeemNumber;
    private TextView ExpiredNumber;

    private ImageView TopTierLogo;
    private TextView TopTierText;

    /**
     * Gradient colors chosen by setUserTear and passed to the adapter. They stay 0 until a tier
     * case of 1 to 3 runs, and setAdapterList treats startColor 0 as "tier styling not applied
     * yet".
     */
    private int startColor, endColor;

    private Type listType;
    private MaterialMenuDrawable materialMenu;

    private MyPointsAdapter adapter;
    /**
     * History from the first page. Load-more pages are appended to its list, so it holds every
     * page fetched so far.
     */
    private MyPointsItems items;
    /**
     * Latest page from load more. It is only read to copy its entries into items.
     */
    private MyPointsItems newleyItems;

    private UserLoyaltyItems userLoyaltyItems;

    // Load more variables
    private GetResolver getResolver = new GetResolver();
    /**
     * Last page requested. It starts at 1 to match the first history call in onCreate, and
     * loadMore advances it before sending.
     */
    private int currentPage = 1;
    private GetLoadMoreResolver getLoadMoreResolver = new GetLoadMoreResolver();
    /**
     * When true, loadMore returns at once. This stops overlapping page requests and stops requests
     * after an empty page.
     */
    private boolean relatedLoading;
    /**
     * Visit counter kept as a string preference and updated on every onCreate.
     */
    private int MyPointsNumber = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UtilityHelper.getTokens(this);
        // Must run before the requests and listeners below, because their callbacks write into the
        // views that initUI binds.
        initUI();

        // When this check fails, no request is sent, and the header numbers and history keep their
        // layout defaults.
        if (Dialogs.isConnectedDialog(this, true)) {
            progressBar.setVisibility(View.VISIBLE);

            // Both requests are in flight at once and may finish in either order. Each one hides
            // progressBar when it completes, so the first to finish hides it.
            RetrofitClient.getInstance(this).getAPIWorker().getUserLoyaltyData(GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue)
                    .enqueue(new Callback<UserLoyaltyItems>() {
                        @Override
                        public void onResponse(Call<UserLoyaltyItems> call, Response<UserLoyaltyItems> response) {
                            // A null body is handled as a failed call, which also hides
                            // progressBar.
                            if (response.body() != null) {
                                userLoyaltyItems = response.body();

                                if (userLoyaltyItems != null) {
                                    // Hidden for any non-null body, even when the result is not
                                    // succeeded. In that case the numbers keep their layout text
                                    // and no tier styling is applied.
                                    progressBar.setVisibility(View.GONE);

                                    if (userLoyaltyItems.getIsSucceeded()) {

                                        PointsNumber.setText(String.valueOf(userLoyaltyItems.getBalance()));
                                        VisitsNumber.setText(String.valueOf(userLoyaltyItems.getNumberOfVisits()));

                                        RedeemNumber.setText(String.valueOf(userLoyaltyItems.getRedeemedPoints()));
                                        ExpiredNumber.setText(String.valueOf(userLoyaltyItems.getExpiredPoints()));

                                        // Runs after the numbers are set, so the gradient shaders
                                        // from setTextColors apply to the values just written.
                                        setUserTear();
                                    }
                                }
                            } else onFailure(call, null);
                        }

                        @Override
                        public void onFailure(Call<UserLoyaltyItems> call, Throwable t) {
                            // Only the spinner is hidden. No retry is made, and the header keeps
                            // its layout defaults.
                            progressBar.setVisibility(View.GONE);
                        }
                    });

            // Page 1 matches currentPage's initial value, so the first loadMore asks for page 2.
            RetrofitClient.getInstance(this).getAPIWorker().getUserBalanceHistory(1, GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue).enqueue(getResolver);
        }

        // The logo and the tier text open the same screen. REORDER_TO_FRONT brings an existing
        // instance of that activity forward instead of stacking a new one.
        TopTierLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyPoints.this, PointsSchema.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });

        TopTierText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyPoints.this, PointsSchema.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });

        // getPref yields null when no value has been stored, and the counter then starts at 0. A
        // stored value that is not an integer makes parseInt throw NumberFormatException.
        String MyPointsNumberString = UtilityHelper.getPref("MyPointsNumber", this);
        if (MyPointsNumberString != null) {
            MyPointsNumber = Integer.parseInt(MyPointsNumberString);
        } else {
            MyPointsNumber = 0;
        }

        Log.e("nom", MyPointsNumber + " !");

        // Writes the next counter value. The 0/1 branch and the final branch both store n+1, so
        // only 8 is special. For example, 0 becomes 1, 1 becomes 2, 7 becomes 8, and 8 wraps back
        // to 2, so after the first two visits the value cycles through 2 to 8.
        if (MyPointsNumber == 0 || MyPointsNumber == 1) {
            UtilityHelper.putPref("MyPointsNumber", MyPointsNumber + 1 + "", this);
        } else if (MyPointsNumber == 8) {
            UtilityHelper.putPref("MyPointsNumber", 2 + "", this);
        } else {
            UtilityHelper.putPref("MyPointsNumber", (MyPointsNumber + 1) + "", this);
        }
    }

    /**
     * A stored "UserTear" preference overrides GlobalConstants.UserTear before the switch. Any
     * tier other than 1, 2 or 3 matches no case, leaving colors, icons and tier text as they were.
     */
    private void setUserTear() {
        String userTearPref = UtilityHelper.getPref("UserTear", this);
        if (userTearPref != null) {
            GlobalConstants.UserTear = Integer.parseInt(userTearPref);
        }

        switch (GlobalConstants.UserTear) {
            case 1:

                // Tier 1 colors. Each case picks its own start color, and all three fade to the
                // same end color.
                startColor = Color.parseColor("#C0C0C0");
                endColor = Color.parseColor("#585555"); //585555

                // This also puts the label shader on TopTierText, which is then replaced below by
                // a gradient sized to TopTierText's own text.
                setTextColors(startColor, endColor);

                // Each tier loads its own set of five header icons. All three tiers load
                // splash_logo into TopTierLogo.
                Picasso.get().load(R.drawable.my_points_icon).into(pointsImage);
                Picasso.get().load(R.drawable.expired_icon).into(expiredImage);
                Picasso.get().load(R.drawable.visit_icon).into(visitsImage);
                Picasso.get().load(R.drawable.redeemed_icon).into(redeemedImage);
                Picasso.get().load(R.drawable.history_icon).into(historyImage);
                Picasso.get().load(R.drawable.splash_logo).into(TopTierLogo);

                TopTierText.setText(getResources().getText(R.string.TierOne_st));

                // A vertical gradient from y=0 to one text-size height. With a 48px text size, the
                // start color sits at the top, the end color is reached at 48px, and CLAMP keeps
                // the end color below that.
                Shader textShader = new LinearGradient(0, 0, 0, TopTierText.getPaint().getTextSize(), new int[]{startColor, endColor}, new float[]{0, 1}, Shader.TileMode.CLAMP);

                TopTierText.getPaint().setShader(textShader);
                break;

            case 2:

                // Tier 2 uses the same steps as tier 1, with its own start color, icon set and
                // tier string.
                startColor = Color.parseColor("#DAA520");
                endColor = Color.parseColor("#585555"); //585555

                setTextColors(startColor, endColor);

                Picasso.get().load(R.drawable.my_point_icon_purple).into(pointsImage);
                Picasso.get().load(R.drawable.expierd_icon_purple).into(expiredImage);
                Picasso.get().load(R.drawable.visits_icon_purple).into(visitsImage);
                Picasso.get().load(R.drawable.redeemed_icon_purple).into(redeemedImage);
                Picasso.get().load(R.drawable.history_icon_purple).into(historyImage);
                Picasso.get().load(R.drawable.splash_logo).into(TopTierLogo);

                TopTierText.setText(getResources().getText(R.string.TierTow_st));

                Shader textShader2 = new LinearGradient(0, 0, 0, TopTierText.getPaint().getTextSize(), new int[]{startColor, endColor}, new float[]{0, 1}, Shader.TileMode.CLAMP);

                TopTierText.getPaint().setShader(textShader2);
                break;

            case 3:

                // Tier 3 uses the same steps again, with its own start color, icon set and tier
                // string.
                startColor = Color.parseColor("#d10a0a");
                endColor = Color.parseColor("#585555");

                setTextColors(startColor, endColor);

                Picasso.get().load(R.drawable.my_points__icon_blue).into(pointsImage);
                Picasso.get().load(R.drawable.expierd_icon_blue).into(expiredImage);
                Picasso.get().load(R.drawable.visits_icon_blue).into(visitsImage);
                Picasso.get().load(R.drawable.redeemed_icon_blue).into(redeemedImage);
                Picasso.get().load(R.drawable.history_icon_blue).into(historyImage);
                Picasso.get().load(R.drawable.splash_logo).into(TopTierLogo);

                TopTierText.setText(getResources().getText(R.string.TierThree_st));

                Shader textShader3 = new LinearGradient(0, 0, 0, TopTierText.getPaint().getTextSize(), new int[]{startColor, endColor}, new float[]{0, 1}, Shader.TileMode.CLAMP);

                TopTierText.getPaint().setShader(textShader3);
                break;
        }
    }

    /**
     * Builds two shaders. The number gradient takes its height from PointsNumber's text size and
     * is shared by all four number views. The label gradient takes its height from RedeemedLabel
     * and is shared by the labels and TopTierText, so any label with a different text size gets a
     * gradient that ends at RedeemedLabel's height.
     */
    private void setTextColors(int startColor, int endColor) {

        LinearGradient numberShader = new LinearGradient(0f, 0f, 0f, PointsNumber.getPaint().getTextSize(), new int[]{startColor, endColor}, new float[]{0, 1}, Shader.TileMode.CLAMP);

        PointsNumber.getPaint().setShader(numberShader);
        VisitsNumber.getPaint().setShader(numberShader);
        RedeemNumber.getPaint().setShader(numberShader);
        ExpiredNumber.getPaint().setShader(numberShader);

        LinearGradient labelShader = new LinearGradient(0f, 0f, 0f, RedeemedLabel.getPaint().getTextSize(), new int[]{startColor, endColor}, new float[]{0, 1}, Shader.TileMode.CLAMP);

        HistoryLabel.getPaint().setShader(labelShader);
        RedeemedLabel.getPaint().setShader(labelShader);
        ExpieridLabel.getPaint().setShader(labelShader);
        PointsLabel.getPaint().setShader(labelShader);
        VisitsLabel.getPaint().setShader(labelShader);
        TopTierText.getPaint().setShader(labelShader);
    }

    /**
     * The order matters. setContentView must precede initControls, whose findViewById calls need
     * the inflated layout, and the toolbar must be bound before setSupportActionBar.
     */
    private void initUI() {
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);

        // Sets the handler as the process-wide default for uncaught exceptions, replaced again on
        // every creation of this activity.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this, MyPoints.class, "MyPoints"));

        setContentView(R.layout.activity_my_points);
        initControls();


        // The navigation icon is drawn as an arrow, and tapping it finishes the activity.
        materialMenu = new MaterialMenuDrawable(this, Color.parseColor("#b7b7bc"), MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(materialMenu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.MyPoints_st));
        }

        // Only "ar" and "en" change the drawable's direction. Any other language, or null, leaves
        // its default.
        if (GlobalConstants.UserLanguage != null) {
            if (GlobalConstants.UserLanguage.equals("ar")) {
                materialMenu.setRTLEnabled(true);
            } else if (GlobalConstants.UserLanguage.equals("en")) {
                materialMenu.setRTLEnabled(false);
            }
        }

    }

    /**
     * The header is inflated separately and added to the list, so the summary scrolls with the
     * history rows. That is why its views are found through myPointsHeader and not through the
     * activity.
     */
    private void initControls() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        listview = (ListView) findViewById(R.id.listview);

        progressBar = findViewById(R.id.progressBar);
        // Tints the indeterminate spinner by multiplying its pixels with the contact color.
        progressBar.getIndeterminateDrawable().setColorFilter(UiConstants.Colors.colorContact, PorterDuff.Mode.MULTIPLY);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View myPointsHeader = inflater.inflate(R.layout.my_points_header, null, false);

        // Added before any setAdapter call, which older Android releases require for header views.
        listview.addHeaderView(myPointsHeader);

        HistoryLabel = myPointsHeader.findViewById(R.id.HistoryLabel);
        RedeemedLabel = myPointsHeader.findViewById(R.id.RedeemedLabel);
        ExpieridLabel = myPointsHeader.findViewById(R.id.ExpieridLabel);
        PointsLabel = myPointsHeader.findViewById(R.id.PointsLabel);
        VisitsLabel = myPointsHeader.findViewById(R.id.VisitsLabel);
        pointsImage = myPointsHeader.findViewById(R.id.pointsImage);
        expiredImage = myPointsHeader.findViewById(R.id.expiredImage);
        visitsImage = myPointsHeader.findViewById(R.id.visitsImage);
        redeemedImage = myPointsHeader.findViewById(R.id.redeemedImage);
        historyImage = myPointsHeader.findViewById(R.id.historyImage);

        VisitsNumber = myPointsHeader.findViewById(R.id.VisitsNumber);
        PointsNumber = myPointsHeader.findViewById(R.id.PointsNumber);
        RedeemNumber = myPointsHeader.findViewById(R.id.RedeemNumber);
        ExpiredNumber = myPointsHeader.findViewById(R.id.ExpiredNumber);

        TopTierLogo = myPointsHeader.findViewById(R.id.TopTierLogo);
        TopTierText = myPointsHeader.findViewById(R.id.TopTierText);


    }

    /**
     * Converts each entry's creation time. The string is parsed as if it were in the device zone,
     * then the zone offset at that instant is added, so for a +3h zone a parsed 10:00:00 gains
     * 10,800,000 ms. The millis are passed to convertDate with a 12-hour output pattern. Entries
     * are changed in place, and the same object is returned.
     */
    private MyPointsItems setCorrectTimeZone(MyPointsItems items) {
        // "kk" reads hours 1 to 24, and the space matches the space that replaces 'T' below.
        String inputPattern = "yyyy-MM-dd" + " " + "kk:mm:ss";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.getDefault());

        long time;
        TimeZone tz = TimeZone.getDefault();

        if (items.getUserBalanceHistoryModel() != null && items.getUserBalanceHistoryModel().size() > 0) {
            for (int i = 0; i < items.getUserBalanceHistoryModel().size(); i++) {
                String date = items.getUserBalanceHistoryModel().get(i).getCreationDate().replace("T", " ");
                long CorrectTime;

                try {
                    // parse(String) reads from the start and ignores trailing text, so fractional
                    // seconds or a zone suffix after "ss" do not cause a ParseException.
                    time = inputFormat.parse(date.trim()).getTime(); // return time in millis

                    // Calculate difference in milliseconds, at the event time
                    int offsetInMills = tz.getOffset(time);

                    // Add Difference to the event time
                    CorrectTime = time + offsetInMills;

                } catch (ParseException e) {
                    // Unparseable dates fall back to the current time
                    CorrectTime = System.currentTimeMillis();
                }

                // convertDate receives the millis as a decimal string. The formatted result
                // overwrites the original field.
                date = UtilityHelper.convertDate(String.valueOf(CorrectTime), "yyyy-MM-dd" + " " + "hh:mm" + " " + "aa");

                items.getUserBalanceHistoryModel().get(i).setCreationDate(date);
            }
        }
        return items;
    }

    /**
     * Applies the same conversion to expiry dates. Entries whose expiry is null are skipped and
     * stay null.
     */
    private MyPointsItems setCorrectExpiredTimeZone(MyPointsItems items) {
        String inputPattern = "yyyy-MM-dd" + " " + "kk:mm:ss";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.getDefault());

        long time;
        TimeZone tz = TimeZone.getDefault();

        if (items.getUserBalanceHistoryModel() != null && items.getUserBalanceHistoryModel().size() > 0) {
            for (int i = 0; i < items.getUserBalanceHistoryModel().size(); i++) {
                if (items.getUserBalanceHistoryModel().get(i).getExpiryDate() != null) {

                    String ExpiryDate = items.getUserBalanceHistoryModel().get(i).getExpiryDate().replace("T", " ");
                    long CorrectTime;

                    try {
                        time = inputFormat.parse(ExpiryDate.trim()).getTime(); // return time in millis

                        // Calculate difference in milliseconds, at the event time
                        int offsetInMills = tz.getOffset(time);

                        // Add Difference to the event time
                        CorrectTime = time + offsetInMills;

                    } catch (ParseException e) {
                        // Unparseable dates fall back to the current time
                        CorrectTime = System.currentTimeMillis();
                    }

                    ExpiryDate = UtilityHelper.convertDate(String.valueOf(CorrectTime), "yyyy-MM-dd" + " " + "hh:mm" + " " + "aa");

                    items.getUserBalanceHistoryModel().get(i).setExpiryDate(ExpiryDate);
                }
            }
        }
        return items;
    }

    /**
     * The first call creates the adapter. Later calls hand the accumulated list to restart. When
     * startColor is still 0 (history arrived before the loyalty response styled the header),
     * setUserTear runs first from the stored tier, so the adapter gets colors; if that tier is not
     * 1 to 3, zeros are passed.
     */
    private void setAdapterList() {
        progressBar.setVisibility(View.GONE);

        if (adapter == null) {
            if (startColor != 0) {
                adapter = new MyPointsAdapter(this, R.layout.my_points_history_items, items.getUserBalanceHistoryModel(), this, startColor, endColor);
                listview.setAdapter(adapter);
            } else {
                setUserTear();

                adapter = new MyPointsAdapter(this, R.layout.my_points_history_items, items.getUserBalanceHistoryModel(), this, startColor, endColor);
                listview.setAdapter(adapter);
            }
        } else {
            // Receives items' list, which load-more pages have been appended to, so the adapter
            // sees every page fetched so far.
            adapter.restart(items.getUserBalanceHistoryModel());
        }
    }

    /**
     * Handles page 1. It stores the response in items, converts its dates and builds the adapter,
     * and on an empty or null list it clears the list's adapter.
     */
    private class GetResolver implements Callback<MyPointsItems> {
        @Override
        public void onResponse(Call<MyPointsItems> call, Response<MyPointsItems> response) {
            if (response.body() != null) {
                items = response.body();

                if (items != null) {

                    // The dates are converted before setAdapterList, so the adapter only ever
                    // receives already formatted strings.
                    if (items.getUserBalanceHistoryModel() != null && items.getUserBalanceHistoryModel().size() > 0) {

                        items = setCorrectTimeZone(items);
                        items = setCorrectExpiredTimeZone(items);

                        setAdapterList();
                    } else {
                        listview.setAdapter(null);
                    }
                }
            } else onFailure(call, null);
        }

        @Override
        public void onFailure(Call<MyPointsItems> call, Throwable t) {
            // A null body is routed here as well, and only the spinner is hidden.
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Advances the page before sending. For example, with currentPage 1, page 2 is requested. If
     * the device is offline, no request is sent and both guard and page are restored, leaving
     * currentPage at 1.
     */
    public void loadMore() {
        if (relatedLoading) {
            return;
        }

        relatedLoading = true;
        currentPage++;

        // Unlike onCreate, this check shows no dialog, so a load-more attempt while offline gives
        // no visible sign.
        if (Connectivity.isConnected(this)) {
            RetrofitClient.getInstance(this).getAPIWorker().getUserBalanceHistory(currentPage, GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue).enqueue(getLoadMoreResolver);
        } else {
            relatedLoading = false;
            currentPage--;
        }
    }

    /**
     * Handles pages after the first. Non-empty pages are date-converted and appended to items.
     */
    private class GetLoadMoreResolver implements Callback<MyPointsItems> {
        @Override
        public void onResponse(Call<MyPointsItems> call, Response<MyPointsItems> response) {
            if (response.body() != null) {
                newleyItems = response.body();

                if (newleyItems != null) {

                    // relatedLoading is cleared when a non-empty page arrives, or with the page
                    // stepped back when a page fails or can't be sent. An empty page sets it true,
                    // so loadMore returns early from then on.
                    if (newleyItems.getUserBalanceHistoryModel() != null && newleyItems.getUserBalanceHistoryModel().size() >= 1) {
                        relatedLoading = false;

                        newleyItems = setCorrectTimeZone(newleyItems);
                        newleyItems = setCorrectExpiredTimeZone(newleyItems);

                        // Appends into the first page's list object, so the adapter created from
                        // that list receives the new rows through restart.
                        items.getUserBalanceHistoryModel().addAll(newleyItems.getUserBalanceHistoryModel());
                        setAdapterList();
                    } else {
                        relatedLoading = true;
                    }
                }
            } else onFailure(call, null);
        }

        /**
         * Steps the page back, so the next loadMore asks for the same page again. For example, a
         * failed page 3 leaves currentPage at 2.
         */
        @Override
        public void onFailure(Call<MyPointsItems> call, Throwable t) {
            relatedLoading = false;
            currentPage--;
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }


    /**
     * Delegates straight to the default back behavior, which finishes this activity.
     */
    private void back() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Applies the same fade transition when leaving as initUI applies on entry.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
}
