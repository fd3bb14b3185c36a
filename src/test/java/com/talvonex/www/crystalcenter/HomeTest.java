/*
 * Drives the Home fragment inside a started Master activity under Robolectric, and checks its
 * tiles and its check-in flow against the stub loyalty server. Each test signs in a new number
 * through master(), places a last known GPS fix with at(), taps the check-in tile, then waits for
 * either the branch list or the check-in dialog. Assertions read the dialog's lines, the list rows
 * and the visits the server stored for that number. The server's check-in radius is saved before
 * every test and restored after it, so a test that widens it leaves no change behind.
 */
package com.talvonex.www.crystalcenter;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.talvonex.www.crystalcenter.fragments.Home;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {

    /**
     * Static, so each call of master() in a run signs in a different number: the first gives
     * +962783100000, the next +962783100001.
     */
    private static int users;
    private String mobile;
    private Master master;
    /**
     * Radius the server had before the test, saved by keepRadius and written back by
     * restoreRadius, because some tests set it to 3 km.
     */
    private double radius;

    @Before
    public void keepRadius() {
        radius = server.checkInRadiusKm;
    }

    @After
    public void restoreRadius() {
        server.checkInRadiusKm = radius;
    }

    /**
     * Signs in a new member and, when asked, grants fine location before the activity exists, so a
     * check-in needs no permission prompt; it then starts Master and advances 1300 ms before tests
     * use Home.home.
     */
    private Master master(boolean granted) throws Exception {
        mobile = "+962783" + (100000 + users++);
        signIn(mobile, true);
        if (granted)
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        master = start(Master.class, null);
        advance(1300);
        return master;
    }

    private void at(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /**
     * Clicks a view in the current Home fragment's layout, then advances the clock 100 ms before
     * returning.
     */
    private void tap(int id) {
        Home.home.getView().findViewById(id).performClick();
        advance(100);
    }

    private ListView list() {
        return Home.home.getView().findViewById(R.id.listview);
    }

    private boolean listShown() {
        return Home.home.getView().findViewById(R.id.branchesLayout).getVisibility() == View.VISIBLE;
    }

    /**
     * Returns the newest dialog only when it is showing and holds a Description view, so any other
     * dialog, or a dismissed check-in dialog, counts as none.
     */
    private Dialog checkInDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.Description) != null ? dialog : null;
    }

    private String dialogLine(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private int visits() {
        return server.user(mobile).visits.size();
    }

    /**
     * Inflates a fresh row for the position with no recycled view, so the text comes from the
     * adapter's data, not from what is on screen.
     */
    private String row(int position) {
        ListView list = list();
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void tilesOpenPointsRewardsAndTheTour() throws Exception {
        master(true);
        tap(R.id.pointsImage);
        assertStarted(shadowOf(app).getNextStartedActivity(), MyPoints.class);
        tap(R.id.giftsImage);
        assertStarted(shadowOf(app).getNextStartedActivity(), MyRewards.class);
        tap(R.id.virtualImage);
        Intent tour = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tour.getAction());
        assertEquals("http://virtualtour.example/", tour.getDataString());
    }

    @Test
    public void oneBranchInRangeChecksInAtOnce() throws Exception {
        master(true);
        // This fix lies within the default radius of exactly one branch, which the server calls
        // Abdoun with id 1, so no list appears and the check-in is sent at once.
        at(31.9515, 35.8827);
        tap(R.id.checkInImage);
        waitFor(() -> checkInDialog() != null);
        Dialog dialog = checkInDialog();
        assertEquals(string(R.string.TanksForVisiting_st), dialogLine(dialog, R.id.Description));
        assertEquals("Abdoun", dialogLine(dialog, R.id.Title));
        assertEquals(1, server.user(mobile).visits.get(server.user(mobile).visits.size() - 1).branchId);
        // The thanks dialog closes by itself within 3000 ms, with no click.
        advance(3000);
        assertFalse(dialog.isShowing());
        assertFalse(listShown());
    }

    @Test
    public void severalInRangeListThemAndARefusalKeepsTheList() throws Exception {
        // A 3 km radius puts two branches in range of the fix below, so a list is shown instead of
        // an immediate check-in.
        server.checkInRadiusKm = 3;
        master(true);
        at(31.9525, 35.8790);
        tap(R.id.checkInImage);
        waitFor(this::listShown);
        assertEquals(2, list().getCount());
        assertEquals("Sweifieh", row(1));
        int before = visits();
        list().performItemClick(null, 1, 1);
        waitFor(() -> checkInDialog() != null);
        assertEquals("Sweifieh", dialogLine(checkInDialog(), R.id.Title));
        assertFalse(listShown());
        assertEquals(before + 1, visits());
        advance(3000);

        // A second check-in at the same branch is refused: the visit count stays the same, no
        // dialog appears, and the list remains so another branch can be picked.
        tap(R.id.checkInImage);
        waitFor(this::listShown);
        list().performItemClick(null, 1, 1);
        // The list is enabled again once the refused request has finished; the extra 500 ms shows
        // that no dialog follows late.
        waitFor(() -> list().isEnabled());
        advance(500);
        assertTrue(listShown());
        assertNull(checkInDialog());
        assertEquals(before + 1, visits());

        // Back first hides the list without leaving; only the second back finishes Master.
        master.onBackPressed();
        assertFalse(listShown());
        assertFalse(master.isFinishing());
        master.onBackPressed();
        assertTrue(master.isFinishing());
    }

    @Test
    public void withoutAFixEveryBranchIsOfferedAndALaterFixChecksIn() throws Exception {
        // No fix is set, so every branch is offered; row 4 holds Aqaba, whose id the server
        // records as 5.
        master(true);
        tap(R.id.checkInImage);
        waitFor(this::listShown);
        assertEquals(5, list().getCount());
        assertEquals("Aqaba", row(4));
        list().performItemClick(null, 4, 4);
        waitFor(() -> checkInDialog() != null);
        assertEquals("Aqaba", dialogLine(checkInDialog(), R.id.Title));
        assertEquals(5, server.user(mobile).visits.get(visits() - 1).branchId);
        advance(3000);
        // Once a fix exists, the same tile skips the list and checks in at Abdoun directly.
        at(31.9515, 35.8827);
        tap(R.id.checkInImage);
        waitFor(() -> checkInDialog() != null);
        assertEquals("Abdoun", dialogLine(checkInDialog(), R.id.Title));
    }

    @Test
    public void theListShowsTheLatestLookup() throws Exception {
        server.checkInRadiusKm = 3;
        master(true);
        at(31.9525, 35.8790);
        // Alternates a fix (2 rows), no fix (5 rows) and a fix again, checking after an extra 1500
        // ms that each list shows the rows of its own tap and not those of an earlier lookup.
        for (int count : new int[]{2, 5, 2}) {
            if (count == 5)
                shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
            else
                at(31.9525, 35.8790);
            tap(R.id.checkInImage);
            waitFor(this::listShown);
            advance(1500);
            assertEquals(count, list().getCount());
            master.onBackPressed();
        }
    }

    @Test
    public void noneInRangeSuggestsTheNearestBranch() throws Exception {
        master(true);
        // No branch lies within the default radius of this fix, so the dialog suggests the nearest
        // one, Irbid.
        at(32.5656, 35.85);
        tap(R.id.checkInImage);
        waitFor(() -> checkInDialog() != null);
        Dialog dialog = checkInDialog();
        assertEquals(string(R.string.PleaseVisit_st), dialogLine(dialog, R.id.Description));
        assertEquals("Irbid", dialogLine(dialog, R.id.Title));
        int shown = ShadowDialog.getShownDialogs().size();
        // A tap while the suggestion is showing opens no second dialog.
        tap(R.id.checkInImage);
        advance(2000);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());

        tap(R.id.checkInImage);
        // A fresh suggestion dialog must appear; its OK opens BranchDetails with the branch name
        // and the branch id as a string.
        waitFor(() -> checkInDialog() != null && checkInDialog() != dialog);
        checkInDialog().findViewById(R.id.OK).performClick();
        Intent details = shadowOf(app).getNextStartedActivity();
        assertStarted(details, BranchDetails.class);
        assertEquals("Irbid", details.getStringExtra("Title"));
        assertEquals("4", details.getStringExtra("id"));
    }

    @Test
    public void theLocationPermissionIsAskedFor() throws Exception {
        // No permission is granted, so tapping check-in asks for it instead of looking up
        // branches.
        master(false);
        at(31.9515, 35.8827);
        int before = visits();
        tap(R.id.checkInImage);
        // A denial shows the constant's name as a toast and sends no visit.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, answer(PackageManager.PERMISSION_DENIED));
        assertEquals("PERMISSION_DENIED", toast());
        advance(1000);
        assertEquals(before, visits());

        tap(R.id.checkInImage);
        // The permission is granted on the app before the answer is delivered, so the granted
        // result agrees with what the app then checks.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        answer(PackageManager.PERMISSION_GRANTED);
        waitFor(() -> visits() == before + 1);
    }

    /** The system's permission dialog answers, as the host would deliver it. */
    private String answer(int result) {
        // Takes the most recent request, so a tap must have asked for permission before this runs.
        ShadowActivity.PermissionsRequest request = shadowOf(master).getLastRequestedPermission();
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        // Delivers the result through the activity-result path under the requestPermissions
        // prefix, which Activity routes to onRequestPermissionsResult; only one result value is
        // sent, matching a single-permission request.
        shadowOf(master).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, data);
        return request.requestedPermissions[0];
    }

    @Test
    public void locationOffAsksToOpenTheSettings() throws Exception {
        master(true);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With both GPS and network providers off, the tap asks to open the location settings
        // before any lookup.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        tap(R.id.checkInImage);
        assertEquals(string(R.string.GPSSettings_st), latestDialog().getTitleView().getText().toString());
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void offlineSendsNothing() throws Exception {
        master(true);
        at(31.9515, 35.8827);
        // Offline, the tap shows the no-connection dialog, and no visit reaches the server even
        // after 3000 ms.
        offline();
        int before = visits();
        tap(R.id.checkInImage);
        assertEquals(string(R.string.NoConnection_st), latestDialog().getTitleView().getText().toString());
        advance(3000);
        assertEquals(before, visits());
        assertNull(checkInDialog());
    }

    @Test
    public void aFailedLookupAsksToTryAgain() throws Exception {
        master(true);
        at(31.9515, 35.8827);
        // Runs the same check against two failing addresses, noBody() and REFUSED.
        for (String url : new String[]{noBody(), REFUSED}) {
            callAt(url);
            // Clears earlier toasts, so the wait below can only match a toast from this tap.
            ShadowToast.reset();
            tap(R.id.checkInImage);
            waitFor(() -> "Something Went Wrong Please Try Again".equals(toast()));
            advance(1200);
            // After the failure the check-in tile is enabled again, so the member can retry.
            assertTrue(Home.home.getView().findViewById(R.id.checkInImage).isEnabled());
        }
    }
}
