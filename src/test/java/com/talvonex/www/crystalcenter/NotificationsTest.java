/*
 * Robolectric tests of the Notifications screen for a fresh member from MemberTest: paging through
 * the list, marking pages read, the empty and signed-out cases, and recovery after failed
 * requests. Check-ins through the server API create the notifications. unread() asks the server
 * for its count, to see what the screen marked read.
 */
package com.talvonex.www.crystalcenter;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talvonex.www.crystalcenter.utils.UtilityHelper;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class NotificationsTest extends MemberTest {

    @Test
    public void readsMyNotificationsPageByPageAndMarksThemRead() throws Exception {
        // With no repeat window all 11 check-ins count, so with the member's first notice 12 are
        // unread.
        server.checkInRepeatSeconds = 0;
        for (int i = 0; i < 11; i++)
            call("POST", "Branch/CheckInUser?branchId=1", access, "{}");
        assertEquals("12", unread());
        Notifications notifications = openFromMaster(Notifications.class, R.id.notification);
        ListView list = notifications.findViewById(R.id.notificationlistview);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(View.GONE, notifications.findViewById(R.id.backgroundEmpty).getVisibility());
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("Thanks for visiting", text(newest, R.id.title));
        assertEquals("You earned 10 points at Abdoun.", text(newest, R.id.body));
        assertTrue(text(newest, R.id.time), text(newest, R.id.time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // Showing the first page leaves 2 unread, so that page held 10 notices and marked them
        // read.
        waitFor(() -> unread().equals("2"));

        // Selecting the last row triggers the next page; once it loads, all 12 are listed with the
        // oldest last, and none remain unread.
        list.setSelection(list.getCount() - 1);
        waitFor(() -> list.getAdapter().getCount() == 12);
        View oldest = list.getAdapter().getView(11, null, list);
        assertEquals("New reward", text(oldest, R.id.title));
        assertEquals("Welcome gift is waiting for you.", text(oldest, R.id.body));
        waitFor(() -> unread().equals("0"));
    }

    @Test
    public void noneShowsTheEmptyViewAndNoSessionLoadsNothing() throws Exception {
        server.user(mobile).notifications.clear();
        Notifications notifications = start(Notifications.class, null);
        waitFor(() -> notifications.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, notifications.findViewById(R.id.backgroundEmpty).getVisibility());
        assertEquals(string(R.string.NotificationEmpty_st), text(notifications, R.id.textEmpty));

        call("POST", "Branch/CheckInUser?branchId=1", access, "{}");
        // Without a session token the screen stops the spinner at once, sets no adapter and marks
        // nothing read, so the unread count stays 1.
        UtilityHelper.removePref("SessionToken", app);
        Notifications signedOut = start(Notifications.class, null);
        assertEquals(View.GONE, signedOut.findViewById(R.id.progressBar).getVisibility());
        assertNull(((ListView) signedOut.findViewById(R.id.notificationlistview)).getAdapter());
        assertEquals("1", unread());
    }

    @Test
    public void aFailedFirstPageStopsTheSpinnerAndAFailedPageIsAskedForAgain() throws Exception {
        call("POST", "Branch/CheckInUser?branchId=1", access, "{}");
        // The first page fails both by a refused connection and by an empty response, and each
        // time the spinner still stops.
        for (String url : new String[]{REFUSED, noBody()}) {
            callAt(url);
            Notifications failed = start(Notifications.class, null);
            waitFor(() -> failed.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        }
        callAt(server.baseUrl());
        // One item per page, so the second notice needs a loadMore.
        server.pageSize = 1;
        Notifications notifications;
        // The screen is started and calls are repointed to REFUSED while the server's monitor is
        // held; the first page still arrives from the real address, and later page requests fail.
        synchronized (server) {
            notifications = start(Notifications.class, null);
            callAt(REFUSED);
        }
        ListView list = notifications.findViewById(R.id.notificationlistview);
        for (String url : new String[]{REFUSED, noBody()}) {
            callAt(url);
            waitFor(() -> list.getAdapter() != null);
            finishCalls();
            // Each failed loadMore stops the spinner and adds nothing; the final one, against the
            // real server, brings the second notice.
            notifications.loadMore();
            waitFor(() -> notifications.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        }
        callAt(server.baseUrl());
        finishCalls();
        notifications.loadMore();
        waitFor(() -> list.getAdapter().getCount() == 2);
        // The page fetched after two failures is the one that was missing, New reward at position
        // 1.
        assertEquals("New reward", text(list.getAdapter().getView(1, null, list), R.id.title));
    }

    private String unread() throws Exception {
        return call("GET", "Notification/GetNumberofUnreadNotification", access, null).getString("Data");
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
