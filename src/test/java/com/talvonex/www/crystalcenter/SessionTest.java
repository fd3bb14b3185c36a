/*
 * Tests how the app keeps a signed-in session: an uncaught exception relaunches Splash with the
 * crashing screen's name and stack trace, an expired access token is replaced and the profile call
 * repeated, a refused refresh clears both tokens from preferences and from GlobalConstants and
 * returns to Splash, and the profile screen shows the last copy it fetched while offline. Each
 * test signs in a different mobile number.
 */
package com.talvonex.www.crystalcenter;

import android.content.Intent;
import android.net.NetworkInfo;

import com.talvonex.www.crystalcenter.utils.GlobalConstants;
import com.talvonex.www.crystalcenter.utils.UtilityHelper;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SessionTest extends AppTest {

    @Test
    public void aCrashRestartsAtSplashWithTheReport() throws Exception {
        // The default handler is saved and put back in finally, because the test fires the handler
        // the app installed, and leaving it set would carry into later tests in the same JVM.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            signIn("+962793000001", true);
            start(ConnectWithUs.class, null);
            // Calling the handler directly on the test thread imitates a crash without throwing,
            // so the test keeps running and can read the relaunch intent.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertStarted(intent, Splash.class);
            assertEquals("ConnectWithUs", intent.getStringExtra("ClassName"));
            // Only the start of the trace is checked: its first line is the exception's toString,
            // while the frames below it depend on the test runner.
            assertTrue(intent.getStringExtra("StackTrace").startsWith("java.lang.IllegalStateException: boom"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheCallRetried() throws Exception {
        signIn("+962793000002", true);
        // "bearer expired" is not a token the server issued, so the first profile call fails and
        // the first name can only appear after the app gets a new token.
        UtilityHelper.putPref("AccessToken", "bearer expired", app);
        ProfileActivity profile = start(ProfileActivity.class, null);
        waitFor(() -> "Lina".equals(text(profile, R.id.FirstName)));
        String token = UtilityHelper.getPref("AccessToken", app);
        assertNotEquals("bearer expired", token);
        assertEquals(token, GlobalConstants.AccessToken);
        // The new token is shown to be live by calling the server directly with it.
        assertTrue(call("GET", "Profile/GetProfileData", token, null).getBoolean("IsSucceeded"));
    }

    @Test
    public void aRefusedRefreshLogsOut() throws Exception {
        signIn("+962793000003", true);
        UtilityHelper.putPref("AccessToken", "bearer expired", app);
        // "ended" is not a session the server knows, so the refresh is refused.
        UtilityHelper.putPref("SessionToken", "ended", app);
        start(Master.class, null);
        assertStarted(waitForStarted(), Splash.class);
        assertNull(UtilityHelper.getPref("AccessToken", app));
        assertNull(UtilityHelper.getPref("SessionToken", app));
        assertNull(GlobalConstants.AccessToken);
        assertNull(GlobalConstants.SessionToken);
    }

    @Test
    public void theProfileCacheStartsEmptyAndKeepsTheLatestCopy() throws Exception {
        String access = signIn("+962793000004", true);
        // The network info that offline() returns is kept so that online() can restore it.
        NetworkInfo network = offline();
        // With no connection and nothing cached yet, the first-name field stays empty.
        assertEquals("", text(start(ProfileActivity.class, null), R.id.FirstName));
        online(network);
        ProfileActivity first = start(ProfileActivity.class, null);
        waitFor(() -> "Lina".equals(text(first, R.id.FirstName)));
        // The update goes straight to the server, not through the screen, so "Rami" can only reach
        // the cache through a fresh fetch.
        call("PUT", "Profile/UpdateProfile", access, new JSONObject().put("FirstName", "Rami").put("LastName", "Haddad")
                .put("BirthDate", "1990-5-12").put("Gender", "1").put("MaritalStatusId", "1").put("CountryId", "113").toString());
        ProfileActivity second = start(ProfileActivity.class, null);
        waitFor(() -> "Rami".equals(text(second, R.id.FirstName)));
        offline();
        // Offline again, the screen shows the second fetch and not the first, so each successful
        // load overwrites the cache.
        assertEquals("Rami", text(start(ProfileActivity.class, null), R.id.FirstName));
    }
}
