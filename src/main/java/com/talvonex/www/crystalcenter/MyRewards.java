/*
 * Shows the user's rewards as a paged list. onCreate fetches page 1 through the shared Retrofit
 * client, and loadMore fetches later pages and appends them to the same list. Each fetched page
 * has its expiry dates rewritten into display text by setCorrectTimeZone before setAdapterList
 * hands the list to the RewardsAdapter. A spinner covers each request, and a 7-second Handler
 * timeout hides it if no reply has come. Tapping a qualifying reward image opens a full-screen
 * preview, which a tap on it or the back key closes.
 */
package com.talvonex.www.crystalcenter;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.talvonex.www.crystalcenter.adapters.RewardsAdapter;
import com.talvonex.www.crystalcenter.connection.RetrofitClient;
import com.talvonex.www.crystalcenter.models.RewardItems;
import com.talvonex.www.crystalcenter.utils.BitmapBorderTransformation;
import com.talvonex.www.crystalcenter.utils.Connectivity;
import com.talvonex.www.crystalcenter.utils.CustomExceptionHandler;
import com.talvonex.www.crystalcenter.utils.Dialogs;
import com.talvonex.www.crystalcenter.utils.GlobalConstants;
import com.talvonex.www.crystalcenter.utils.UiConstants;
import com.talvonex.www.crystalcenter.utils.UtilityHelper;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registered with the adapter as its OnCustomListClicked listener, so OnClickRewardImage receives
 * a row position.
 */
public class MyRewards extends BaseActivity implements RewardsAdapter.OnCustomListClicked {

    private ImageView bigImage;
    private RelativeLayout bigRelative;
    private ProgressBar bigProgressBar, progressBar;
    private LinearLayout emptyLinearLayout;
    private TextView emptyTextView;
    private ListView listview;
    private RewardsAdapter adapter;
    /**
     * items holds every loaded reward in page order. newleyItems is only the latest page from
     * loadMore, merged into items once its dates are converted.
     */
    private RewardItems items, newleyItems;
    /**
     * The last page requested. onCreate always fetches page 1, so the first loadMore asks for page
     * 2.
     */
    private int currentPage = 1;
    private boolean relatedLoading;
    /**
     * Created during activity construction on the main thread, so it posts there. The runnable
     * only hides the spinner and does not cancel the request, so a late reply still fills the
     * list.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
        // Called before the request, which reads GlobalConstants.AccessToken.
        UtilityHelper.getTokens(MyRewards.this);
        // Without a connection no request is made, no spinner is shown and the list stays empty.
        if (Dialogs.isConnectedDialog(MyRewards.this, false)) {
            progressBar.setVisibility(View.VISIBLE);
            handler.postDelayed(runnable, 7000);
            RetrofitClient.getInstance(MyRewards.this).getAPIWorker().getRewards(1, GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue).enqueue(new Callback<RewardItems>() {
                @Override
                public void onResponse(Call<RewardItems> call, Response<RewardItems> response) {
                    // Cancels the pending timeout so it can't later hide a spinner shown by
                    // loadMore.
                    handler.removeCallbacks(runnable);

                    if (response.body() != null) {
                        items = response.body();

                        if (items != null) {
                            if (items.getRewardModel() != null && items.getRewardModel().size() > 0) {
                                emptyLinearLayout.setVisibility(View.GONE);
                                // setCorrectTimeZone overwrites each expiry date in place, so it
                                // runs once on each freshly fetched page before the adapter sees
                                // it.
                                setCorrectTimeZone(items);
                                setAdapterList();
                            }
                            else {
                                // An empty or missing reward list shows the empty view instead of
                                // the list, and the spinner must be hidden here because
                                // setAdapterList is not reached.
                                emptyLinearLayout.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    } else onFailure(call, null);
                }

                @Override
                public void onFailure(Call<RewardItems> call, Throwable t) {
                    handler.removeCallbacks(runnable);
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    private void initUI() {
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        // Replaces the process-wide handler for uncaught exceptions on every thread, each time
        // this screen is created.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(MyRewards.this, MyRewards.class, "MyRewards"));
        // The layout must be set before initControls looks up its views, or findViewById returns
        // null.
        setContentView(R.layout.activity_rewards_list);
        initControls();
        initDrawableMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), R.string.MyRewards_st, null);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The divider fades from transparent at both ends to green in the middle and is drawn 2
        // pixels tall.
        int[] colors = {Color.TRANSPARENT, Color.parseColor("#42b972"), Color.TRANSPARENT};
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
        listview.setDivider(drawable);
        listview.setDividerHeight(2);
        emptyLinearLayout.setBackgroundResource(R.drawable.empti_reward);
        emptyTextView.setText(getResources().getString(R.string.RewardsEmpty_st));
    }

    private void initControls() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        listview = (ListView) findViewById(R.id.listview);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(UiConstants.Colors.colorContact, PorterDuff.Mode.MULTIPLY);
        emptyLinearLayout = (LinearLayout) findViewById(R.id.backgroundEmpty);
        emptyTextView = (TextView) findViewById(R.id.textEmpty);
        bigImage = (ImageView) findViewById(R.id.bigImage);
        bigRelative = (RelativeLayout) findViewById(R.id.bigRelative);
        bigProgressBar = (ProgressBar) findViewById(R.id.bigProgressBar);
        bigProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
        // Tapping the preview area closes the enlarged image together with its spinner.
        bigRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bigProgressBar.setVisibility(View.GONE);
                bigRelative.setVisibility(View.GONE);
                bigImage.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        back();
    }

    private void back() {
        // Back first closes an open preview, and only when none is shown does it leave the screen.
        if (bigImage.getVisibility() == View.VISIBLE) {
            bigImage.setVisibility(View.GONE);
            bigRelative.setVisibility(View.GONE);
        }
        else
            super.onBackPressed();
    }

    @Override
    public void OnClickRewardImage(int position) {
        // Resets the preview first, so a tap on a reward that doesn't qualify leaves nothing open.
        bigProgressBar.setVisibility(View.GONE);
        bigImage.setVisibility(View.GONE);
        bigRelative.setVisibility(View.GONE);

        // Only rewards with an image URL that are neither taken nor expired open the preview.
        // position indexes items' reward list, the same list given to the adapter on creation and
        // on each restart.
        if (items.getRewardModel().get(position).getImageUrl() != null && !items.getRewardModel().get(position).getHasTaken() && !items.getRewardModel().get(position).getIsExpired()) {
            bigProgressBar.setVisibility(View.VISIBLE);
            bigImage.setVisibility(View.VISIBLE);
            bigRelative.setVisibility(View.VISIBLE);

            // Picasso shows no_image while loading, resizes the image to 350 by 350 and then
            // applies the border transformation before it goes into bigImage.
            Picasso.get().load(items.getRewardModel().get(position).getImageUrl()).placeholder(R.drawable.no_image).error(R.drawable.no_image).resize(350, 350).transform(new BitmapBorderTransformation(2, 30, Color.parseColor("#a40a10"))).into(bigImage, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    bigProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    // A failed load closes the whole preview rather than leaving the error image
                    // on screen.
                    bigProgressBar.setVisibility(View.GONE);
                    bigImage.setVisibility(View.GONE);
                    bigRelative.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    /**
     * Rewrites each reward's expiry date in place. 'T' becomes a space, the text is parsed in the
     * device zone, that zone's offset at the parsed instant is added, and the millis go as a
     * string to UtilityHelper.convertDate. An unparsable date is replaced by the current time, so
     * it shows as now instead of stopping the loop.
     */
    private void setCorrectTimeZone(RewardItems items) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.getDefault());
        TimeZone timeZone = TimeZone.getDefault();
        String expiryDate;
        long dateInMillis = 0;

        if (items.getRewardModel() != null && items.getRewardModel().size() > 0) {
            for (int i = 0; i < items.getRewardModel().size(); i++) {
                expiryDate = items.getRewardModel().get(i).getExpiryDate().replace("T", " ");
                try {
                    dateInMillis = simpleDateFormat.parse(expiryDate.trim()).getTime();
                    // The offset is taken at the expiry date, whole: +5:30 adds 5.5 hours.
                    int GMToffset = timeZone.getOffset(dateInMillis);
                    dateInMillis += GMToffset;
                } catch (ParseException e) {
                    dateInMillis = System.currentTimeMillis();
                }
                // The pattern passed is 12-hour with an AM/PM marker, so in SimpleDateFormat terms
                // 14:05 reads as 02:05 PM.
                expiryDate = UtilityHelper.convertDate(String.valueOf(dateInMillis), "yyyy-MM-dd hh:mm aa");
                items.getRewardModel().get(i).setExpiryDate(expiryDate);
            }
        }
    }

    /**
     * Shared by the first load and loadMore. The adapter is created once, and later calls hand it
     * the grown list through restart. The listener is set again on each call.
     */
    private void setAdapterList() {
        progressBar.setVisibility(View.GONE);

        if (adapter == null) {
            adapter = new RewardsAdapter(MyRewards.this, R.layout.rewards_items, items.getRewardModel(), MyRewards.this);
            listview.setAdapter(adapter);
        }
        else
            adapter.restart(items.getRewardModel());

        adapter.setListener(this);
    }

    public void loadMore() {
        // relatedLoading blocks overlapping requests. It is cleared when a page returns items or
        // can't be had, so only an empty page stops all further paging.
        if (relatedLoading)
            return;

        relatedLoading = true;
        // The page number advances before the request is sent, and steps back if none is sent or
        // it fails.
        currentPage += 1;

        // Checked with Connectivity, not with the Dialogs check used in onCreate. When offline,
        // the flag and the page number are restored in the else branch.
        if (Connectivity.isConnected(MyRewards.this)) {
            progressBar.setVisibility(View.VISIBLE);
            handler.postDelayed(runnable, 7000);
            RetrofitClient.getInstance(MyRewards.this).getAPIWorker().getRewards(currentPage, GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue).enqueue(new Callback<RewardItems>() {
                @Override
                public void onResponse(Call<RewardItems> call, Response<RewardItems> response) {
                    handler.removeCallbacks(runnable);

                    if (response.body() != null) {
                        newleyItems = response.body();

                        if (newleyItems != null) {
                            // A page with items reopens paging, gets its dates converted and is
                            // appended after the rewards already loaded.
                            if (newleyItems.getRewardModel() != null && newleyItems.getRewardModel().size() >= 1) {
                                relatedLoading = false;
                                setCorrectTimeZone(newleyItems);
                                items.getRewardModel().addAll(newleyItems.getRewardModel());
                                setAdapterList();
                            }
                            else {
                                // An empty page keeps the flag set, so every later loadMore
                                // returns at once, and currentPage stays on that empty page.
                                relatedLoading = true;
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    } else onFailure(call, null);
                }

                @Override
                public void onFailure(Call<RewardItems> call, Throwable t) {
                    handler.removeCallbacks(runnable);
                    progressBar.setVisibility(View.GONE);
                    relatedLoading = false;
                    // Steps back so that the next call asks for the same page again.
                    currentPage -= 1;
                }
            });
        }
        else {
            relatedLoading = false;
            currentPage -= 1;
        }
    }

}
