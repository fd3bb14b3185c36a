/*
 * Lists the user's notifications page by page. getData fetches page 1 when a session token and a
 * connection are present, and loadMore appends later pages to the same list. Each page's creation
 * dates are rewritten by setCorrectTimeZone before setAdapterList shows them. The unread ids of
 * that page are then reported to the server by sendReadNotification. The adapter is created once
 * and restarted with the grown list afterwards.
 */
package com.talvonex.www.crystalcenter;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.talvonex.www.crystalcenter.adapters.NotificationAdapter;
import com.talvonex.www.crystalcenter.connection.RetrofitClient;
import com.talvonex.www.crystalcenter.models.NotificationItems;
import com.talvonex.www.crystalcenter.models.ResendSMS;
import com.talvonex.www.crystalcenter.utils.CustomExceptionHandler;
import com.talvonex.www.crystalcenter.utils.Dialogs;
import com.talvonex.www.crystalcenter.utils.GlobalConstants;
import com.talvonex.www.crystalcenter.utils.UiConstants;
import com.talvonex.www.crystalcenter.utils.UtilityHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Notifications extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView listView;
    private ProgressBar progressBar;
    private LinearLayout emptyLinearLayout;
    private TextView emptyTextView;
    private NotificationAdapter adapter;
    /**
     * items holds all loaded notifications in page order. newleyItems is the latest page from
     * loadMore, merged into items after its dates are converted.
     */
    private NotificationItems items, newleyItems;
    /**
     * The last page requested. getData reads it while it is still 1, and loadMore moves it
     * forward.
     */
    private int page = 1;
    private boolean relatedLoading;
    /**
     * Rebuilt from empty by each sendReadNotification call as a comma-separated list of ids.
     */
    private String readNotifications = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initUI();

        // Called before getData, whose requests read GlobalConstants.AccessToken.
        UtilityHelper.getTokens(Notifications.this);
        listView.setOnItemClickListener(this);
        getData();
    }

    private void getData() {
        // Without a session token or a connection, nothing is fetched and no spinner is shown.
        if (GlobalConstants.SessionToken != null) {
            if (Dialogs.isConnectedDialog(Notifications.this, false)) {
                progressBar.setVisibility(View.VISIBLE);
                RetrofitClient.getInstance(Notifications.this).getAPIWorker().getUserNotifications(page, GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue).enqueue(new Callback<NotificationItems>() {
                    @Override
                    public void onResponse(Call<NotificationItems> call, Response<NotificationItems> response) {
                        if (response.body() != null) {
                            items = response.body();

                            if (items != null) {
                                // For an empty or missing list only the spinner is hidden, and the
                                // empty view's visibility is not changed here.
                                if (items.getNotificationList() != null && items.getNotificationList().size() > 0) {
                                    // The dates are overwritten in place, so each page is
                                    // converted exactly once, before the adapter receives it.
                                    setCorrectTimeZone(items);
                                    emptyLinearLayout.setVisibility(View.GONE);
                                    setAdapterList();
                                    progressBar.setVisibility(View.GONE);
                                    // Runs after the page is shown and marks that page's unread
                                    // items as read on the server.
                                    sendReadNotification(items.getNotificationList());
                                }
                                else
                                    progressBar.setVisibility(View.GONE);
                            }
                        }
                        else
                            onFailure(call, null);
                    }

                    @Override
                    public void onFailure(Call<NotificationItems> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    private void setAdapterList() {
        if (adapter == null) {
            adapter = new NotificationAdapter(Notifications.this, R.layout.notification_item, items.getNotificationList(), Notifications.this);
            listView.setAdapter(adapter);
            // The slide-in animation plays only when the adapter is first created, not when later
            // pages arrive.
            YoYo.with(Techniques.SlideInDown).playOn(listView);
        }
        else
            adapter.restart(items.getNotificationList());
    }

    private void initUI() {
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        // Replaces the process-wide handler for uncaught exceptions on every thread, each time
        // this screen is created.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(Notifications.this, Notifications.class, "Notifications"));
        // The layout must be set before initControls looks up its views.
        setContentView(R.layout.activity_notifications);

        initControls();
        initDrawableMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), R.string.Notifications_st, null);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        emptyLinearLayout.setBackgroundResource(R.drawable.empty_noti_icon);
        emptyTextView.setText(getResources().getString(R.string.NotificationEmpty_st));
        progressBar.getIndeterminateDrawable().setColorFilter(UiConstants.Colors.colorContact, PorterDuff.Mode.MULTIPLY);
    }

    private void initControls() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        listView = (ListView) findViewById(R.id.notificationlistview);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        emptyLinearLayout = (LinearLayout) findViewById(R.id.backgroundEmpty);
        emptyTextView = (TextView) findViewById(R.id.textEmpty);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    public void loadMore() {
        // relatedLoading blocks overlapping requests. It is cleared when a page returns items or
        // can't be had, so only an empty page stops all further paging.
        if (relatedLoading)
            return;

        relatedLoading = true;
        // The page number advances before the request is sent, and steps back if it fails.
        page += 1;
        // Unlike getData, this makes no connection check. An offline request lands in Retrofit's
        // onFailure, which restores the page number.
        progressBar.setVisibility(View.VISIBLE);

        RetrofitClient.getInstance(Notifications.this).getAPIWorker().getUserNotifications(page, GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue).enqueue(new Callback<NotificationItems>() {
            @Override
            public void onResponse(Call<NotificationItems> call, Response<NotificationItems> response) {
                if (response.body() != null) {
                    newleyItems = response.body();

                    if (newleyItems != null) {
                        if (newleyItems.getNotificationList() != null && newleyItems.getNotificationList().size() >= 1) {
                            relatedLoading = false;
                            setCorrectTimeZone(newleyItems);
                            items.getNotificationList().addAll(newleyItems.getNotificationList());
                            setAdapterList();
                            // Only the new page's items are passed, so ids from earlier pages are
                            // not reported again.
                            sendReadNotification(newleyItems.getNotificationList());
                        }
                        else {
                            // An empty page keeps the flag set, which ends paging, and page stays
                            // on that empty page.
                            relatedLoading = true;
                        }
                        // Reached after both branches, so the spinner is hidden whether or not the
                        // page had items.
                        progressBar.setVisibility(View.GONE);
                    }
                }
                else
                    onFailure(call, null);
            }

            @Override
            public void onFailure(Call<NotificationItems> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                relatedLoading = false;
                page -= 1;
            }
        });
    }

    /**
     * Collects the ids of items whose getIsReaded is false into one comma-separated string and
     * sends them in a single updateNotificationStatus call. Each id is prefixed with a comma and
     * the first comma is cut off, so unread ids 4 and 9 give ",4,9" and then "4,9". Both the reply
     * and a failure are ignored.
     */
    private void sendReadNotification(List<NotificationItems.NotificationList> list) {
        readNotifications = "";

        for (int i = 0; i < list.size(); i++) {
            if (!list.get(i).getIsReaded())
                readNotifications += "," + list.get(i).getId();
        }

        // Any non-empty id adds at least two characters, so a length over 1 means one or more
        // unread items. With none, no request is sent.
        if (readNotifications.length() > 1) {
            readNotifications = readNotifications.substring(1, readNotifications.length());

            RetrofitClient.getInstance(Notifications.this).getAPIWorker().updateNotificationStatus(readNotifications, GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue).enqueue(new Callback<ResendSMS>() {
                @Override
                public void onResponse(Call<ResendSMS> call, Response<ResendSMS> response) {

                }

                @Override
                public void onFailure(Call<ResendSMS> call, Throwable t) {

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
     * Rewrites each notification's creation date in place, using the same steps as the rewards
     * screen: 'T' becomes a space, the text is parsed in the device zone, the zone's offset at
     * that instant is added, and the result goes to UtilityHelper.convertDate. An unparsable date
     * becomes the current time.
     */
    private void setCorrectTimeZone(NotificationItems items) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.getDefault());
        TimeZone timeZone = TimeZone.getDefault();
        String creationDate;
        long dateInMillis = 0;

        if (items.getNotificationList() != null && items.getNotificationList().size() > 0) {
            for (int i = 0; i < items.getNotificationList().size(); i++) {
                creationDate = items.getNotificationList().get(i).getCreationDate().replace("T", " ");
                try {
                    dateInMillis = simpleDateFormat.parse(creationDate.trim()).getTime();
                    // The offset is taken at the creation date, whole: +5:30 adds 5.5 hours.
                    int GMToffset = timeZone.getOffset(dateInMillis);
                    dateInMillis += GMToffset;
                } catch (ParseException e) {
                    dateInMillis = System.currentTimeMillis();
                }
                // The output pattern is the one used for parsing, so converted dates keep the
                // 24-hour layout without the 'T'.
                creationDate = UtilityHelper.convertDate(String.valueOf(dateInMillis), "yyyy-MM-dd kk:mm:ss");
                items.getNotificationList().get(i).setCreationDate(creationDate);
            }
        }
    }

}
