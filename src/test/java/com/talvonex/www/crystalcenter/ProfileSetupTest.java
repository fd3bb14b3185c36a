/*
 * Covers the first-run profile and referral screens. CompleteProfile is filled through its
 * spinners, text fields and date picker, and ReferralCode submits a friend's code. Each test
 * checks the stub server's stored user, the toast or dialog shown, and the next started activity.
 * The helpers drive the widgets as a user would, then advance the clock so posted listeners run.
 * Two tests hold the server's monitor while advancing the clock past a time limit, so the timeout
 * toast is asserted before release and the late outcome after it.
 */
package com.talvonex.www.crystalcenter;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.talvonex.www.crystalcenter.utils.UtilityHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import stubhost.LoyaltyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileSetupTest extends AppTest {

    @Test
    public void aValidProfileIsSavedAndLeadsToTheReferralCode() throws Exception {
        signIn("+962793330001", false);
        CompleteProfile profile = start(CompleteProfile.class, null);
        // The padded last name is stored trimmed, and gender row 2 is stored as 2.
        fill(profile, 2, "Lina", " Haddad ", true);
        select(profile, R.id.StatusSpinner, 2);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.SpouseLayout).getVisibility());
        // Picker months start at 0, so month 8 is September and the server gets 1988-09-30;
        // likewise 4 and 5 become May and June.
        date(profile, R.id.SpouseBirthday, 1988, 8, 30);
        date(profile, R.id.anniversaryBirthday, 2015, 5, 20);
        click(profile, R.id.buttonSave);
        assertStarted(waitForStarted(), ReferralCode.class);
        assertTrue(profile.isFinishing());
        // The completion flag is stored as the string "true".
        assertEquals("true", UtilityHelper.getPref("isCompleted", app));
        LoyaltyServer.User user = server.user("+962793330001");
        assertEquals("Haddad", user.lastName);
        assertEquals(2, user.gender);
        assertEquals(2, user.maritalStatus);
        assertEquals(LocalDate.of(1990, 5, 12), user.birthDate);
        assertEquals(LocalDate.of(1988, 9, 30), user.wifeBirthdate);
        assertEquals(LocalDate.of(2015, 6, 20), user.anniversaryDate);
        assertEquals(113, user.countryId);
    }

    @Test
    public void onlyTheFirstFailingCheckSpeaksAndNothingIsSent() throws Exception {
        signIn("+962793330002", false);
        CompleteProfile profile = start(CompleteProfile.class, null);
        // Gender row 0 refuses the save with no toast, even though the first name is also too
        // short, so only the gender check has any effect.
        fill(profile, 0, "Al", "Haddad", false);
        assertNothingSent(profile, null);
        fill(profile, 1, "Al", "Haddad", false);
        assertNothingSent(profile, string(R.string.minumumChar_st));
        // Surrounding spaces don't count: "  Ha  " still fails the minimum length.
        fill(profile, 1, "Lina", "  Ha  ", false);
        assertNothingSent(profile, string(R.string.minumumChar_st));
        // Each save from here lacks one thing in turn (the birthday, the status, the anniversary,
        // then the spouse birthday) and is refused with no toast.
        fill(profile, 1, "Lina", "Haddad", false);
        assertNothingSent(profile, null);
        date(profile, R.id.birthday, 1990, 4, 12);
        assertNothingSent(profile, null);
        select(profile, R.id.StatusSpinner, 2);
        date(profile, R.id.SpouseBirthday, 1988, 8, 30);
        assertNothingSent(profile, null);
        ((EditText) profile.findViewById(R.id.SpouseBirthday)).setText("");
        date(profile, R.id.anniversaryBirthday, 2015, 5, 20);
        assertNothingSent(profile, null);

        // Offline with both spouse dates cleared, the save shows the no-connection dialog, and a
        // second later the server still holds no first name.
        offline();
        ((EditText) profile.findViewById(R.id.anniversaryBirthday)).setText("");
        click(profile, R.id.buttonSave);
        assertEquals(string(R.string.NoConnection_st), latestDialog().getTitleView().getText().toString());
        advance(1000);
        assertNull(server.user("+962793330002").firstName);
    }

    @Test
    public void noAnswerIn15SecondsShowsAToast() throws Exception {
        signIn("+962793330010", false);
        CompleteProfile profile = start(CompleteProfile.class, null);
        fill(profile, 1, "Omar", "Saleh", true);
        select(profile, R.id.StatusSpinner, 1);
        // The monitor is held across the click and 15 seconds of clock, so the timeout toast is
        // checked first; once it is released, the late answer still opens ReferralCode.
        synchronized (server) {
            click(profile, R.id.buttonSave);
            advance(15000);
            assertEquals("Something went wrong please try again later", toast());
        }
        assertStarted(waitForStarted(), ReferralCode.class);
    }

    @Test
    public void backOnTheProfileAsksWhetherToLeaveTheApp() throws Exception {
        signIn("+962793330003", false);
        CompleteProfile profile = start(CompleteProfile.class, null);
        profile.onBackPressed();
        assertEquals(string(R.string.ExitApp_st), dialogText(latestDialog()));
        assertFalse(profile.isFinishing());
    }

    @Test
    public void aFriendsCodeLinksTheReferrerAndOpensMaster() throws Exception {
        signIn("+962793330004", true);
        String friend = server.user("+962793330004").code;
        signIn("+962793330005", true);
        ReferralCode referral = start(ReferralCode.class, null);
        EditText field = referral.findViewById(R.id.ReferralEdit);
        // The field upper-cases what is typed, so a lower-case copy of the friend's code reads
        // back as the stored code.
        field.setText(friend.toLowerCase());
        assertEquals(friend, field.getText().toString());
        click(referral, R.id.ReferralButton);
        Intent next = waitForStarted();
        assertStarted(next, Master.class);
        // Master receives an openAppCount extra whose value is its own key.
        assertEquals("openAppCount", next.getStringExtra("openAppCount"));
        assertEquals(friend, server.user("+962793330005").referrer.code);
    }

    @Test
    public void codeChecksAndRefusalsShowTheirMessages() throws Exception {
        String access = signIn("+962793330006", true);
        String own = server.user("+962793330006").code;
        ReferralCode referral = start(ReferralCode.class, null);
        EditText field = referral.findViewById(R.id.ReferralEdit);
        TextInputLayout input = referral.findViewById(R.id.ReferralInput);
        // An empty field does nothing: no dialog and no toast.
        click(referral, R.id.ReferralButton);
        assertNull(latestDialog());
        assertNull(toast());
        // Four characters are too few and produce a toast rather than a field error.
        field.setText("AB12");
        click(referral, R.id.ReferralButton);
        assertEquals(string(R.string.minumumCharReferral_st), toast());
        assertNull(latestDialog());
        // An unknown code and the user's own code each set an error on the input layout, clear the
        // field and enable the button again.
        String[][] cases = {{"000000", string(R.string.Wrongreferralcode_st)}, {own, string(R.string.Youcantapplyyourownreferralcode_st)}};
        for (String[] c : cases) {
            field.setText(c[0]);
            click(referral, R.id.ReferralButton);
            waitFor(() -> input.getError() != null && input.getError().toString().equals(c[1]));
            assertEquals("", field.getText().toString());
            assertTrue(referral.findViewById(R.id.ReferralButton).isEnabled());
        }
        // A second user applies the first one's code directly through the API. Entering it again
        // on screen gives the already-applied error and starts nothing, and the code's owner gains
        // no referrer.
        signIn("+962793330007", true);
        call("PUT", "Profile/AddReferralCode?referralId=" + own, UtilityHelper.getPref("AccessToken", app), "");
        referral = start(ReferralCode.class, null);
        TextInputLayout again = referral.findViewById(R.id.ReferralInput);
        ((EditText) referral.findViewById(R.id.ReferralEdit)).setText(own);
        click(referral, R.id.ReferralButton);
        waitFor(() -> again.getError() != null && again.getError().toString().equals(string(R.string.Youalreadyappliedareferralcode_st)));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(server.user("+962793330006").referrer);
    }

    @Test
    public void aFailedReferralRequestShowsAToast() throws Exception {
        signIn("+962793330011", true);
        // With calls refused, the request fails with a toast, the button is enabled again and the
        // screen stays.
        callAt(REFUSED);
        ReferralCode referral = start(ReferralCode.class, null);
        ((EditText) referral.findViewById(R.id.ReferralEdit)).setText("LH7Q2K");
        click(referral, R.id.ReferralButton);
        waitFor(() -> "Server Internal Error Please Try Later".equals(toast()));
        assertTrue(referral.findViewById(R.id.ReferralButton).isEnabled());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void noReferralAnswerIn9SecondsShowsAToast() throws Exception {
        signIn("+962793330013", true);
        String friend = server.user("+962793330013").code;
        signIn("+962793330012", true);
        ReferralCode referral = start(ReferralCode.class, null);
        ((EditText) referral.findViewById(R.id.ReferralEdit)).setText(friend);
        synchronized (server) {
            click(referral, R.id.ReferralButton);
            // The button stays disabled while the request is pending; after 9 seconds under the
            // held monitor a toast appears, and the late answer still opens Master.
            assertFalse(referral.findViewById(R.id.ReferralButton).isEnabled());
            advance(9000);
            assertEquals("Something went wrong please try again later", toast());
        }
        assertStarted(waitForStarted(), Master.class);
    }

    @Test
    public void offlineIsCheckedFirst() throws Exception {
        signIn("+962793330008", true);
        // The connection is checked before the empty field, which online produces nothing at all.
        offline();
        ReferralCode referral = start(ReferralCode.class, null);
        click(referral, R.id.ReferralButton);
        assertEquals(string(R.string.NoConnection_st), latestDialog().getTitleView().getText().toString());
    }

    @Test
    public void skipAndBackBothOpenMaster() throws Exception {
        signIn("+962793330009", true);
        ReferralCode referral = start(ReferralCode.class, null);
        // Skip and Back each start Master with the openAppCount extra and finish this screen.
        click(referral, R.id.SkipTxt);
        assertEquals("openAppCount", shadowOf(app).getNextStartedActivity().getStringExtra("openAppCount"));
        assertTrue(referral.isFinishing());
        referral = start(ReferralCode.class, null);
        referral.onBackPressed();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertStarted(next, Master.class);
        assertEquals("openAppCount", next.getStringExtra("openAppCount"));
        assertTrue(referral.isFinishing());
    }

    /**
     * Always ends by putting the status back to row 0, so callers pick a status afterwards; the
     * birthday, when asked for, is 1990-05-12.
     */
    private void fill(CompleteProfile profile, int gender, String first, String last, boolean birthday) {
        select(profile, R.id.GenderSpinner, gender);
        ((EditText) profile.findViewById(R.id.FirstName)).setText(first);
        ((EditText) profile.findViewById(R.id.LastName)).setText(last);
        if (birthday)
            date(profile, R.id.birthday, 1990, 4, 12);
        select(profile, R.id.StatusSpinner, 0);
    }

    private void select(CompleteProfile profile, int spinner, int row) {
        ((Spinner) profile.findViewById(spinner)).setSelection(row);
        // A spinner selection is delivered later, so the clock is moved on for its listener to
        // run.
        advance(100);
    }

    /** Taps the date field and sets the date in the picker it opens. */
    private void date(CompleteProfile profile, int field, int year, int month, int day) {
        click(profile, field);
        // The click must have added the picker fragment; onDateSet is then called on it directly
        // with a zero-based month, as the picker would do.
        assertTrue(profile.dpd.isAdded());
        profile.onDateSet(profile.dpd, year, month, day);
        profile.dpd.dismiss();
        advance(100);
    }

    private void assertNothingSent(CompleteProfile profile, String toast) {
        // Clears earlier toasts so only one from this click is seen. A null expected toast means
        // none may appear, and no dialog or started activity is allowed.
        ShadowToast.reset();
        click(profile, R.id.buttonSave);
        assertEquals(toast, toast());
        assertNull(latestDialog());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
