/*
 * Checks the branch map and the branch details screen against the loyalty server, and, for data
 * the seed does not hold, against a small HTTP server inside the test that answers every path with
 * one JSON string. Each test opens activities through the base class, then polls with waitFor
 * until the asynchronous calls show up in views, toasts or started intents. A test can change the
 * canned answer between two openings of the same screen to model fresher server data for a branch
 * already cached. stopCanned shuts the canned server down after every test that started one.
 */
package com.talvonex.www.crystalcenter;

import android.content.Intent;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BranchesTest extends AppTest {

    /**
     * Set only by callCanned, so it stays null in tests that use the seeded server, which is why
     * stopCanned checks it.
     */
    private HttpServer canned;
    /**
     * Volatile because the server's handler thread reads answer while the test thread writes it;
     * it is read on each request, so changing it between screens changes the next reply.
     */
    private volatile String answer;
    private volatile int answered;

    /** From now on every call is answered with {@link #answer}, for server data the seed does not hold. */
    private void callCanned() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress when
        // building the base URL.
        canned = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        canned.createContext("/", exchange -> {
            // The Content-Length sent is the UTF-8 byte count, not the character count, so answers
            // with non-ASCII text are not cut short.
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            // Counted only after the body is written and the exchange closed, so answered > 0
            // means at least one full reply went out.
            answered++;
        });
        canned.start();
        // Keeps the /WebAPI/api/ prefix so the app's relative paths resolve as on the real server;
        // callAt also drops the cached Retrofit client so the new port is used.
        callAt("http://127.0.0.1:" + canned.getAddress().getPort() + "/WebAPI/api/");
    }

    @After
    public void stopCanned() {
        if (canned != null)
            canned.stop(0);
    }

    /**
     * Reads the activity's private map field; the tests take null as the map not yet set up, and
     * the empty-list test expects it to stay null.
     */
    private static GoogleMap map(Branches branches) throws Exception {
        Field map = Branches.class.getDeclaredField("map");
        map.setAccessible(true);
        return (GoogleMap) map.get(branches);
    }

    private BranchDetails details(String id, String title) {
        return start(BranchDetails.class, new Intent(app, BranchDetails.class).putExtra("Title", title).putExtra("id", id));
    }

    @Test
    public void aMarkerShowsItsBranchCardAndTheImageOpensTheDetails() throws Exception {
        Branches branches = start(Branches.class, null);
        // The map field is filled asynchronously, so markers can only be clicked after this wait.
        waitFor(() -> map(branches) != null);
        GoogleMap map = map(branches);
        for (String name : new String[]{"Abdoun", "Sweifieh", "Mecca Street", "Irbid", "Aqaba"})
            assertTrue(name, map.clickMarker(name));
        // Sweifieh is clicked last so its card is the one on screen when the image is tapped.
        assertTrue(map.clickMarker("Sweifieh"));
        assertEquals(View.VISIBLE, branches.findViewById(R.id.branchCard).getVisibility());
        click(branches, R.id.branchImage);
        // The click already ran the main looper, so the details intent is there without waiting.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertStarted(intent, BranchDetails.class);
        assertEquals("Sweifieh", intent.getStringExtra("Title"));
        // The id travels as a string extra, "2" for Sweifieh in the seed.
        assertEquals("2", intent.getStringExtra("id"));
    }

    @Test
    public void anEmptyBranchListLeavesTheMapEmpty() throws Exception {
        callCanned();
        answer = "{\"IsSucceeded\":true,\"BranchModel\":[],\"TotalNumberofResult\":0}";
        Branches empty = start(Branches.class, null);
        waitFor(() -> answered > 0);
        // Waits for OkHttp to finish and then runs the main looper, so the reply has been handled
        // before the checks.
        finishCalls();
        advance(100);
        // An empty but successful list leaves the map unset and shows no toast, so it is not
        // treated as a failure.
        assertNull(map(empty));
        assertNull(toast());
    }

    @Test
    public void theDetailsShowTheBranchAndOpenMapsAndTheDialer() throws Exception {
        BranchDetails details = details("1", "Abdoun");
        waitFor(() -> text(details, R.id.txtTitle).equals("Abdoun"));
        assertEquals("Our flagship store.", text(details, R.id.txtDescription));
        assertEquals("10:00 - 22:00", text(details, R.id.OpeningText));
        assertEquals("Abdoun Circle, Amman", text(details, R.id.AddressText));
        // Branch 1 shows the right arrow and branch 2 hides it, per the seeded data of each.
        assertEquals(View.VISIBLE, details.findViewById(R.id.rightArrow).getVisibility());
        click(details, R.id.LocationImage);
        Intent maps = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // Only the prefix is checked because the branch name follows the coordinates.
        assertTrue(maps.getDataString(), maps.getDataString().startsWith("http://maps.google.com/maps?q=loc:31.9515,35.8827"));
        click(details, R.id.CallImage);
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+96264600001", dial.getDataString());

        BranchDetails single = details("2", "Sweifieh");
        waitFor(() -> text(single, R.id.txtTitle).equals("Sweifieh"));
        assertEquals(View.GONE, single.findViewById(R.id.rightArrow).getVisibility());
    }

    @Test
    public void freshDetailsWithoutImagesReplaceTheCachedOnesAndAPercentInTheNameReachesMaps() throws Exception {
        callCanned();
        String branch = "{\"IsSucceeded\":true,\"Name\":\"%s\",\"Latitude\":31.9,\"Longitude\":35.8,\"BranchImageModel\":%s}";
        // Two images on an unreachable port are cached for branch 1 with this first reply.
        answer = String.format(branch, "Abdoun", "[{\"ImageUrl\":\"http://127.0.0.1:1/a.png\"},{\"ImageUrl\":\"http://127.0.0.1:1/b.png\"}]");
        BranchDetails cached = details("1", "Abdoun");
        waitFor(() -> text(cached, R.id.txtTitle).equals("Abdoun"));
        // Same id, new name and no images: the title change proves the fresh reply replaced the
        // cached copy.
        answer = String.format(branch, "100% Gold", "[]");
        BranchDetails details = details("1", "Abdoun");
        waitFor(() -> text(details, R.id.txtTitle).equals("100% Gold"));
        advance(1000);
        click(details, R.id.LocationImage);
        // The percent sign arrives unescaped, so the name reaches the maps intent exactly as sent.
        assertEquals("http://maps.google.com/maps?q=loc:31.9,35.8 (100% Gold)", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void aFailedDetailsRequestHidesTheSpinnerAndSaysSo() throws Exception {
        // A refused connection and a 404 with no body must both give the same toast and hide the
        // spinner.
        for (String url : new String[]{REFUSED, noBody()}) {
            callAt(url);
            // Cleared so the previous pass's toast cannot satisfy this pass's wait.
            ShadowToast.reset();
            BranchDetails details = details("4", "Irbid");
            waitFor(() -> "Something went wrong please try again later".equals(toast()));
            assertEquals(View.GONE, details.findViewById(R.id.progressBar).getVisibility());
        }
    }

    @Test
    public void offlineTheDetailsShowTheCachedCopy() throws Exception {
        BranchDetails online = details("3", "Mecca Street");
        waitFor(() -> text(online, R.id.AddressText).equals("Mecca Street, Amman"));
        // Only the active network is removed; the server still runs, so the screen's own
        // connectivity check decides what it shows.
        offline();
        BranchDetails details = details("3", "Mecca Street");
        advance(1000);
        // Offline, the no-connection dialog appears while the views still fill from the copy
        // cached by the first opening.
        assertEquals(string(R.string.NoConnection_st), latestDialog().getTitleView().getText().toString());
        assertEquals("Easy parking beside the store.", text(details, R.id.txtDescription));
        assertEquals("Mecca Street, Amman", text(details, R.id.AddressText));
    }
}
