/*
 * Checks where Splash sends the user. On first launch it saves the device language and opens the
 * intro. A saved session goes to Master or CompleteProfile depending on the saved profile flag,
 * and a newer server version shows an update dialog first. The update tests vary the server's
 * latest version, force flag and deadline, then check the dialog text and whether the app goes on
 * or closes. A crash report passed in the launch intent is sent to the server.
 */
package com.talvonex.www.crystalcenter;

import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talvonex.www.crystalcenter.appintro.AppIntro;
import com.talvonex.www.crystalcenter.utils.UtilityHelper;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashTest extends AppTest {

    @Test
    public void firstLaunchSavesTheLanguageAndGoesToTheIntro() throws Exception {
        start(Splash.class, null);
        Intent next = waitForStarted();
        assertStarted(next, AppIntro.class);
        assertEquals("Splash", next.getStringExtra("From"));
        assertEquals("en", UtilityHelper.getPref("UserLanguage", app));
    }

    @Test
    @Config(qualifiers = "ar")
    public void anArabicDeviceChoosesArabic() throws Exception {
        // Besides the "ar" resource qualifier, the JVM default locale is switched to Arabic, then
        // set back to English for later tests.
        java.util.Locale.setDefault(new java.util.Locale("ar"));
        start(Splash.class, null);
        assertEquals("ar", UtilityHelper.getPref("UserLanguage", app));
        java.util.Locale.setDefault(java.util.Locale.ENGLISH);
    }

    @Test
    public void aSessionRoutesByTheProfileFlag() throws Exception {
        UtilityHelper.putPref("SessionToken", "session", app);
        UtilityHelper.putPref("isCompleted", "true", app);
        start(Splash.class, null);
        Intent next = waitForStarted();
        assertStarted(next, Master.class);
        // Master gets an openAppCount extra from Splash.
        assertTrue(next.hasExtra("openAppCount"));

        UtilityHelper.putPref("isCompleted", "false", app);
        start(Splash.class, null);
        assertStarted(waitForStarted(), CompleteProfile.class);
    }

    @Test
    public void anOptionalUpdateLetsTheUserGoOn() throws Exception {
        // Version 14 is one the app treats as newer than its own, so the update dialog appears.
        server.latestVersion = 14;
        Splash splash = start(Splash.class, null);
        MaterialDialog dialog = waitForDialog();
        assertEquals(string(R.string.ForceUpdateDesc2_st), dialogText(dialog));
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertStarted(waitForStarted(), AppIntro.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aForcedUpdateBeforeItsDeadlineShowsTheDateAndGoesOn() throws Exception {
        server.latestVersion = 14;
        server.forceUpdate = true;
        server.lastDateToUpdate = "2099-01-31T00:00:00";
        start(Splash.class, null);
        MaterialDialog dialog = waitForDialog();
        // Before the deadline the text is the forced-update description followed by the date; only
        // the day "31" is checked, not the date's full format.
        assertTrue(dialogText(dialog), dialogText(dialog).startsWith(string(R.string.ForceUpdateDesc_st) + " "));
        assertTrue(dialogText(dialog).contains("31"));
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertStarted(waitForStarted(), AppIntro.class);
    }

    @Test
    public void aForcedUpdatePastItsDeadlineOrWithoutOneClosesTheApp() throws Exception {
        server.latestVersion = 14;
        server.forceUpdate = true;
        // A past deadline and a missing one both give the plain update text, yet the negative
        // button closes the app: after 3 seconds Splash is finishing and nothing has started.
        for (String deadline : new String[]{"2020-01-31T00:00:00", null}) {
            server.lastDateToUpdate = deadline;
            Splash splash = start(Splash.class, null);
            MaterialDialog dialog = waitForDialog();
            assertEquals(string(R.string.ForceUpdateDesc2_st), dialogText(dialog));
            dialog.getActionButton(DialogAction.NEGATIVE).performClick();
            advance(3000);
            assertTrue(splash.isFinishing());
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }

    @Test
    public void updateOpensTheStore() throws Exception {
        server.latestVersion = 14;
        start(Splash.class, null);
        waitForDialog().getActionButton(DialogAction.POSITIVE).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store is opened with ACTION_VIEW and a URI that carries id=<package name>.
        assertTrue(store.getDataString().contains("id=" + app.getPackageName()));
    }

    @Test
    public void offlineSkipsTheVersionCheck() throws Exception {
        server.latestVersion = 14;
        offline();
        start(Splash.class, null);
        // Offline, no version check runs: after 2.5 seconds the intro starts and no dialog was
        // shown.
        advance(2500);
        assertStarted(shadowOf(app).getNextStartedActivity(), AppIntro.class);
        assertNull(latestDialog());
    }

    @Test
    public void aCrashReportReachesTheServer() throws Exception {
        int before = server.crashReports().size();
        Intent intent = new Intent(app, Splash.class).putExtra("ClassName", "MyPoints").putExtra("StackTrace", "java.lang.NullPointerException");
        start(Splash.class, intent);
        waitFor(() -> server.crashReports().size() > before);
        // Matched exactly as the server received it, trailing space included.
        assertEquals("MyPoints ", server.crashReports().get(before).get("ClassName"));
    }

    private MaterialDialog waitForDialog() throws Exception {
        waitFor(() -> latestDialog() != null);
        return latestDialog();
    }
}
