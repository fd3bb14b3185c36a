/*
 * Checks the points, points-schema, rewards and notifications screens under Robolectric against a
 * stub loyalty server. Each test seeds that server's per-user history, rewards or page size before
 * opening a screen. It then polls with waitFor until background loading has filled the views, and
 * reads list rows by asking the adapter for a fresh view at a position instead of scrolling.
 * History rows are built through the server's PointsRow constructor by reflection. Some tests use
 * callAt to point calls at a refused or bodiless address, or hold the server's monitor, to make
 * pages fail or stay unanswered.
 */
package com.talvonex.www.crystalcenter;

import android.app.Activity;
import android.content.Intent;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talvonex.www.crystalcenter.utils.UtilityHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.TimeZone;

import stubhost.LoyaltyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PointsTest extends MemberTest {

    @Test
    public void showsMyBalanceTierAndPagedHistory() throws Exception {
        LoyaltyServer.User user = server.user(mobile);
        // Four seeded rows besides the check-ins below: 40 with trigger 2 three days ago (later
        // shown as "- 40" and counted as redeemed), 15 with trigger 11 and no source, 200 at Irbid
        // still valid for a year, and 30 earned 400 days ago.
        row(user, 40, 2, "Sweifieh", 3, 0);
        row(user, 15, 11, null, 2, 0);
        row(user, 200, 1, "Irbid", 4, 365);
        // A validDays of -35 puts the expiry 400 - 35 = 365 days after creation, which is 35 days
        // ago, so these 30 points are the expired figure and stay out of the balance.
        row(user, 30, 1, "Aqaba", 400, -35);
        // Zero lets the ten back-to-back check-ins all be recorded, which the visit count of 10
        // relies on.
        server.checkInRepeatSeconds = 0;
        for (int i = 0; i < 10; i++)
            call("POST", "Branch/CheckInUser?branchId=1", access, "{}");
        MyPoints points = openFromMaster(MyPoints.class, R.id.pointsImage);
        // The header figures and the history adapter load separately in the background, so the
        // test waits for both before asserting.
        waitFor(() -> !text(points, R.id.PointsNumber).isEmpty() && rows(points) != null);
        // 245 = 200 + ten check-ins of 10 (the newest row shows "+ 10") - 40 - 15; the expired 30
        // is not counted.
        assertEquals("245", text(points, R.id.PointsNumber));
        assertEquals("10", text(points, R.id.VisitsNumber));
        assertEquals("40", text(points, R.id.RedeemNumber));
        assertEquals("30", text(points, R.id.ExpiredNumber));
        assertEquals(string(R.string.TierTow_st), text(points, R.id.TopTierText));

        // Rows come newest first, so position 0 is one of today's check-ins at branch 1, shown as
        // Abdoun.
        View first = row(points, 0);
        assertEquals("+ 10", text(first, R.id.PointsNumber));
        assertEquals(" " + string(R.string.Points2_st), text(first, R.id.PointsDescription));
        assertEquals(string(R.string.Branch_st) + " Abdoun", text(first, R.id.SourceName));
        assertTrue(text(first, R.id.Date).matches("\\d{4}-\\d\\d-\\d\\d") && text(first, R.id.Time).matches("\\d\\d:\\d\\d [AP]M"));
        // A check-in row carries an expiry, so its expiry block is shown with a date.
        assertEquals(View.VISIBLE, first.findViewById(R.id.ExpierdLayout).getVisibility());
        assertTrue(text(first, R.id.DateExpierd).matches("\\d{4}-\\d\\d-\\d\\d"));
        ListView list = points.findViewById(R.id.listview);
        // Selecting the last row asks for the next page; 14 rows are the ten check-ins plus the
        // four seeded ones.
        list.setSelection(list.getCount() - 1);
        waitFor(() -> rows(points).getCount() == 14);
        // Positions 10 and 11 are the seeded rows two and three days old. The trigger-11 row has a
        // null source, so its source text is empty, and its null expiry hides the expiry block.
        assertEquals("- 15", text(row(points, 10), R.id.PointsNumber));
        assertEquals("", text(row(points, 10), R.id.SourceName));
        assertEquals(View.GONE, row(points, 10).findViewById(R.id.ExpierdLayout).getVisibility());
        assertEquals("- 40", text(row(points, 11), R.id.PointsNumber));
        assertEquals(string(R.string.Branch_st) + " Sweifieh", text(row(points, 11), R.id.SourceName));
    }

    @Test
    public void anEmptyHistoryShowsNoRowsAndOfflineShowsTheDialog() throws Exception {
        // With UserTear stored as 3, the tier label reads tier three even though the history is
        // empty.
        UtilityHelper.putPref("UserTear", "3", app);
        MyPoints points = start(MyPoints.class, null);
        waitFor(() -> text(points, R.id.PointsNumber).equals("0"));
        assertEquals(string(R.string.TierThree_st), text(points, R.id.TopTierText));
        // Half a second later there is still no adapter, because an empty history never installs
        // one, so rows() returns null.
        advance(500);
        assertNull(rows(points));
        // Offline, reopening the screen shows the no-connection dialog straight away, with no
        // waiting.
        offline();
        start(MyPoints.class, null);
        assertEquals(string(R.string.NoConnectionDesc_st), dialogText(latestDialog()));
    }

    @Test
    public void theTierLogoAndTextOpenThePointsSchema() throws Exception {
        MyPoints points = start(MyPoints.class, null);
        // Each click starts one activity, and getNextStartedActivity takes it off the queue, so
        // the second pass checks the logo on its own.
        for (int id : new int[]{R.id.TopTierText, R.id.TopTierLogo}) {
            click(points, id);
            assertStarted(shadowOf(app).getNextStartedActivity(), PointsSchema.class);
        }
        PointsSchema schema = start(PointsSchema.class, null);
        String percent = " " + string(R.string.Percentage_st);
        // The three rates load in the background; waiting on the first is enough before reading
        // the others.
        waitFor(() -> text(schema, R.id.SilverPointsText).equals("5" + percent));
        assertEquals("10" + percent, text(schema, R.id.GoldenPointsText));
        assertEquals("15" + percent, text(schema, R.id.PlatinumPointsText));
    }

    @Test
    public void showsMyRewardsGreysUsedOnesAndEnlargesActiveImages() throws Exception {
        LoyaltyServer.User user = server.user(mobile);
        row(user, 600, 1, "Abdoun", 1, 300);
        call("POST", "Branch/CheckInUser?branchId=1", access, "{}");
        // One of the user's rewards is marked taken and another's expires field is set to
        // yesterday through reflection, leaving a single active row.
        user.rewards.get(0).taken = true;
        Field expires = LoyaltyServer.Reward.class.getDeclaredField("expires");
        expires.setAccessible(true);
        expires.set(user.rewards.get(1), Instant.now().minus(1, ChronoUnit.DAYS));
        MyRewards rewards = openFromMaster(MyRewards.class, R.id.giftsImage);
        ListView list = rewards.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null);
        // Taken and expired rewards are still listed: three rows, with only position 0 in the
        // accent colour and the other two grey.
        assertEquals(3, list.getAdapter().getCount());
        View active = list.getAdapter().getView(0, null, list);
        assertEquals("Platinum voucher", text(active, R.id.TitleReward));
        assertEquals("25 JOD off a purchase of 150 JOD or more.", text(active, R.id.RewardDescription));
        // The validity text starts with the "valid until" string and a year beginning with 20.
        assertTrue(text(active, R.id.Date).startsWith(string(R.string.validUntil_st) + " 20"));
        int accent = app.getResources().getColor(R.color.colorAccent), gray = app.getResources().getColor(R.color.gray);
        assertEquals(accent, ((TextView) active.findViewById(R.id.TitleReward)).getCurrentTextColor());
        for (int i = 1; i < 3; i++)
            assertEquals(gray, ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.TitleReward)).getCurrentTextColor());

        View overlay = rewards.findViewById(R.id.bigRelative);
        // Tapping the image of a greyed reward does not open the enlarged view.
        list.getAdapter().getView(2, null, list).findViewById(R.id.RewardImage).performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        // Tapping an active reward's image opens the overlay once its large-image spinner has
        // gone, and tapping the overlay closes it again.
        active.findViewById(R.id.RewardImage).performClick();
        waitFor(() -> rewards.findViewById(R.id.bigProgressBar).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        overlay.performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        // With the overlay open, Back closes the overlay and leaves the activity running.
        active.findViewById(R.id.RewardImage).performClick();
        rewards.onBackPressed();
        assertEquals(View.GONE, overlay.getVisibility());
        assertFalse(rewards.isFinishing());
    }

    @Test
    public void noRewardsShowsTheEmptyView() throws Exception {
        server.user(mobile).rewards.clear();
        MyRewards rewards = start(MyRewards.class, null);
        waitFor(() -> rewards.findViewById(R.id.backgroundEmpty).getVisibility() == View.VISIBLE);
        assertEquals(string(R.string.RewardsEmpty_st), text(rewards, R.id.textEmpty));
    }

    @Test
    public void earlierPagesOfRewardsAndNotificationsKeepTheirDates() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The default time zone is JVM-wide state, so it is fixed to Asia/Amman here and restored
        // in finally.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Amman"));
        try {
            row(server.user(mobile), 600, 1, "Abdoun", 1, 300);
            call("POST", "Branch/CheckInUser?branchId=1", access, "{}");
            String reward = firstDate(MyRewards.class, R.id.listview, R.id.Date);
            String notification = firstDate(Notifications.class, R.id.notificationlistview, R.id.time);
            // With one row per page, the same first row must arrive over several pages and keep
            // the date it had when loaded in a single page.
            server.pageSize = 1;
            assertEquals(reward, firstDate(MyRewards.class, R.id.listview, R.id.Date));
            assertEquals(notification, firstDate(Notifications.class, R.id.notificationlistview, R.id.time));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aFailedFirstPageOfRewardsStopsTheSpinnerAndAPageThatFailsOrIsNotSentIsAskedForAgain() throws Exception {
        row(server.user(mobile), 600, 1, "Abdoun", 1, 300);
        call("POST", "Branch/CheckInUser?branchId=1", access, "{}");
        // Both a refused connection and an answer without a body must leave the first-page spinner
        // hidden.
        for (String url : new String[]{REFUSED, noBody()}) {
            callAt(url);
            MyRewards failed = start(MyRewards.class, null);
            waitFor(() -> failed.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        }
        callAt(server.baseUrl());
        // One row per page, so each loadMore asks for exactly one more reward.
        server.pageSize = 1;
        MyRewards rewards;
        // The screen is started while the server's monitor is held, and the address is switched to
        // REFUSED before release, so the page requests that follow meet failing addresses.
        synchronized (server) {
            rewards = start(MyRewards.class, null);
            callAt(REFUSED);
        }
        ListView list = rewards.findViewById(R.id.listview);
        // Each round fails one page request, first by refusal and then by an empty answer, and
        // expects the paging spinner to be hidden again.
        for (String url : new String[]{REFUSED, noBody()}) {
            callAt(url);
            waitFor(() -> list.getAdapter() != null);
            finishCalls();
            rewards.loadMore();
            waitFor(() -> rewards.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        }
        // loadMore while offline, then back online at the real address: the final loadMore must
        // fetch the pages that failed, bringing the list to all three rewards.
        NetworkInfo network = offline();
        rewards.loadMore();
        online(network);
        callAt(server.baseUrl());
        finishCalls();
        rewards.loadMore();
        waitFor(() -> list.getAdapter().getCount() == 3);
    }

    /** The first row's date once at least three rows have loaded, on one page or on several. */
    private String firstDate(Class<? extends Activity> screen, int listId, int dateId) throws Exception {
        ListView list = start(screen, null).findViewById(listId);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 3);
        // A fresh view for position 0 gives the date the adapter binds, whichever page brought
        // that row.
        return text(list.getAdapter().getView(0, null, list), dateId);
    }

    private ListAdapter rows(MyPoints points) {
        ListView list = points.findViewById(R.id.listview);
        // The cast relies on ListView having wrapped its adapter in a HeaderViewListAdapter, which
        // it does once a header or footer is added. Unwrapping it makes positions count data rows
        // only, and null means no page has been shown yet.
        return list.getAdapter() == null ? null : ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private View row(MyPoints points, int position) {
        // Builds a detached view for the position, so a row can be read without being on screen.
        return rows(points).getView(position, null, points.findViewById(R.id.listview));
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Adds a history row the server keeps, dated days ago and valid for validDays more (0 = no expiry). */
    private void row(LoyaltyServer.User user, int points, int trigger, String source, int daysAgo, int validDays) throws Exception {
        // PointsRow's constructor is not accessible, so it is looked up and opened through
        // reflection.
        Constructor<LoyaltyServer.PointsRow> make = LoyaltyServer.PointsRow.class.getDeclaredConstructor(int.class, int.class, String.class, Instant.class, Instant.class);
        make.setAccessible(true);
        Instant created = Instant.now().minus(daysAgo, ChronoUnit.DAYS);
        // The expiry is daysAgo + validDays after creation, i.e. validDays from now: daysAgo 4
        // with validDays 365 ends 365 days ahead. A validDays of 0 stores null, meaning no expiry.
        user.history.add(make.newInstance(points, trigger, source, created, validDays == 0 ? null : created.plus(daysAgo + validDays, ChronoUnit.DAYS)));
    }
}
