/*
 * Exercises the profile screen and its editor against the stub server. ProfileActivity loads the
 * member's profile in the background, shows a cached copy first, and hands the values to
 * EditProfile as string extras. EditProfile checks its fields and saves back to the server. Tests
 * seed the server's user, poll with waitFor until loaded text appears, and read results from the
 * server's stored user. openEditor waits for the profile to load before the edit click, so the
 * captured intent carries loaded values.
 */
package com.talvonex.www.crystalcenter;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;

import stubhost.LoyaltyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends MemberTest {

    @Test
    public void showsMyProfileFromTheServerAndHandsItToTheEditor() throws Exception {
        LoyaltyServer.User user = server.user(mobile);
        // Married with both spouse dates, so the spouse section is shown and passed on to the
        // editor.
        user.maritalStatus = 2;
        user.wifeBirthdate = LocalDate.of(1988, 9, 30);
        user.anniversaryDate = LocalDate.of(2015, 6, 20);
        ProfileActivity profile = start(ProfileActivity.class, null);
        waitFor(() -> text(profile, R.id.FirstName).equals("Lina"));
        assertEquals("Haddad", text(profile, R.id.LastName));
        assertEquals(mobile, text(profile, R.id.PhoneText));
        assertEquals(string(R.string.Female_st), text(profile, R.id.GenderText));
        assertEquals("1990-05-12", text(profile, R.id.birthdateText));
        assertEquals("Jordan", text(profile, R.id.countryText));
        assertEquals(string(R.string.Married_st), text(profile, R.id.statusText));
        assertEquals("1988-09-30", text(profile, R.id.SpouseBirthday));
        assertEquals("2015-06-20", text(profile, R.id.anniversaryBirthday));
        // The spouse section becomes visible only after a delay, hence the 800 ms advance.
        advance(800);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.SpouseLayout).getVisibility());

        click(profile, R.id.editProfile);
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertStarted(edit, EditProfile.class);
        // Every value is passed as a string. The birthdate keeps a date-time form while the spouse
        // dates are plain dates, and each assert names its key so a failure says which extra
        // differs.
        String[][] extras = {{"Gender", "2"}, {"FirstName", "Lina"}, {"LastName", "Haddad"}, {"Birthdate", "1990-05-12T00:00:00"},
                {"Country", "Jordan"}, {"CountryId", "113"}, {"Status", "2"}, {"SpouseBirthDate", "1988-09-30"}, {"AnniversaryBirthDate", "2015-06-20"}};
        for (String[] extra : extras)
            assertEquals(extra[0], extra[1], edit.getStringExtra(extra[0]));
    }

    @Test
    public void theCachedCopyShowsFirstAndAloneWhenOffline() throws Exception {
        ProfileActivity first = start(ProfileActivity.class, null);
        waitFor(() -> text(first, R.id.FirstName).equals("Lina"));
        // The server's name changes after the first load so the cached and fresh copies can be
        // told apart.
        server.user(mobile).firstName = "Rania";
        final String[] onCreate = new String[1];
        // Reads the name right after onCreate, before any answer can arrive, so it must still be
        // the cached Lina.
        app.registerActivityLifecycleCallbacks(new Callbacks() {
            @Override
            public void onActivityPostCreated(Activity activity, Bundle state) {
                onCreate[0] = text(activity, R.id.FirstName);
            }
        });
        ProfileActivity second = start(ProfileActivity.class, null);
        assertEquals("Lina", onCreate[0]);
        waitFor(() -> text(second, R.id.FirstName).equals("Rania"));

        // Offline, the screen shows the latest cached name together with the no-connection dialog.
        offline();
        ProfileActivity third = start(ProfileActivity.class, null);
        assertEquals("Rania", text(third, R.id.FirstName));
        assertEquals(string(R.string.NoConnectionDesc_st), dialogText(latestDialog()));
    }

    @Test
    public void missingGenderStatusAndBirthdateOpenTheEditor() throws Exception {
        // A newly signed-in number with none of these set shows placeholder labels, and each label
        // opens the editor.
        signIn(newMobile(), false);
        ProfileActivity profile = start(ProfileActivity.class, null);
        waitFor(() -> text(profile, R.id.GenderText).equals(string(R.string.Gender_st)));
        assertEquals(string(R.string.Status_st), text(profile, R.id.statusText));
        assertEquals(string(R.string.Birthdate_st), text(profile, R.id.birthdateText));
        for (int id : new int[]{R.id.GenderText, R.id.statusText, R.id.birthdateText}) {
            click(profile, id);
            Intent edit = shadowOf(app).getNextStartedActivity();
            assertStarted(edit, EditProfile.class);
            // With no birthdate, the extra is the literal text "null".
            assertEquals("null", edit.getStringExtra("Birthdate"));
        }
    }

    @Test
    public void savingUpdatesTheServerClosesTheEditorAndRefreshesTheProfile() throws Exception {
        LoyaltyServer.User user = server.user(mobile);
        user.maritalStatus = 2;
        user.wifeBirthdate = LocalDate.of(1988, 9, 30);
        user.anniversaryDate = LocalDate.of(2015, 6, 20);
        // Built with a controller so the profile can be paused while the editor works and resumed
        // afterwards, which is when it reloads.
        ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class).setup();
        EditProfile edit = openEditor(profile.get());
        profile.pause();
        ((EditText) edit.findViewById(R.id.FirstName)).setText("Rania");
        click(edit, R.id.buttonSave);
        waitFor(edit::isFinishing);
        // Only the first name was changed; the other fields reach the server unchanged.
        assertEquals("Rania", user.firstName);
        assertEquals(LocalDate.of(1990, 5, 12), user.birthDate);
        assertEquals(2, user.gender);
        assertEquals(LocalDate.of(2015, 6, 20), user.anniversaryDate);
        profile.resume();
        waitFor(() -> text(profile.get(), R.id.FirstName).equals("Rania"));
    }

    @Test
    public void theEditorRefusesShortNamesAndMissingFields() throws Exception {
        String other = newMobile();
        signIn(other, false);
        EditProfile edit = openEditor(start(ProfileActivity.class, null));
        EditText first = edit.findViewById(R.id.FirstName);
        // A member without a birthdate gets the birthdate field in the editor.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.birthdateLayout).getVisibility());
        first.setText("Al");
        refused(edit);
        assertEquals(string(R.string.minumumChar_st), toast());
        first.setText("Rania");
        ((EditText) edit.findViewById(R.id.LastName)).setText("Saleh");
        // Each refused() call below is made after filling one more field and is still refused
        // silently, until a married status has both spouse dates; unpadded dates such as
        // "2014-1-2" are accepted and stored as 2014-01-02.
        refused(edit);
        ((EditText) edit.findViewById(R.id.birthday)).setText("1992-3-4");
        refused(edit);
        select(edit, R.id.GenderSpinner, 1);
        refused(edit);
        select(edit, R.id.StatusSpinner, 2);
        refused(edit);
        ((EditText) edit.findViewById(R.id.SpouseBirthday)).setText("1990-1-2");
        refused(edit);
        ((EditText) edit.findViewById(R.id.anniversaryBirthday)).setText("2014-1-2");
        click(edit, R.id.buttonSave);
        waitFor(edit::isFinishing);
        assertEquals(LocalDate.of(2014, 1, 2), server.user(other).anniversaryDate);
    }

    @Test
    public void aBirthdayChangedAfterARefusedSaveIsTheOneSent() throws Exception {
        String other = newMobile();
        signIn(other, false);
        EditProfile edit = openEditor(start(ProfileActivity.class, null));
        ((EditText) edit.findViewById(R.id.FirstName)).setText("Rania");
        ((EditText) edit.findViewById(R.id.LastName)).setText("Saleh");
        EditText birthday = edit.findViewById(R.id.birthday);
        birthday.setText("1992-3-4");
        // The first birthday is refused along with the rest; the value sent must be the one in the
        // field at the final save, 1993-04-05.
        refused(edit);
        birthday.setText("");
        select(edit, R.id.GenderSpinner, 1);
        select(edit, R.id.StatusSpinner, 1);
        refused(edit);
        birthday.setText("1993-4-5");
        click(edit, R.id.buttonSave);
        waitFor(edit::isFinishing);
        assertEquals(LocalDate.of(1993, 4, 5), server.user(other).birthDate);
    }

    @Test
    public void anAnswerWithoutBodyOrAFailureHidesTheSpinner() throws Exception {
        // An answer without a body must still hide the loading spinner; a refused reload on resume
        // then shows a toast and leaves the spinner hidden.
        callAt(noBody());
        ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class).setup();
        View spinner = profile.get().findViewById(R.id.progressBar);
        waitFor(() -> spinner.getVisibility() == View.GONE);
        callAt(REFUSED);
        profile.pause().resume();
        waitFor(() -> "Something went wrong please try again later".equals(toast()));
        assertEquals(View.GONE, spinner.getVisibility());
    }

    @Test
    public void aRefusedOrOfflineSaveKeepsTheEditorOpen() throws Exception {
        ProfileActivity profile = start(ProfileActivity.class, null);
        waitFor(() -> text(profile, R.id.FirstName).equals("Lina"));
        click(profile, R.id.editProfile);
        // The captured intent's CountryId is replaced with 1 before the editor opens, and this
        // save is refused with a toast that keeps the editor open.
        Intent intent = shadowOf(app).getNextStartedActivity().putExtra("CountryId", "1");
        EditProfile edit = start(EditProfile.class, intent);
        ((EditText) edit.findViewById(R.id.FirstName)).setText("Rania");
        click(edit, R.id.buttonSave);
        waitFor(() -> "Please Complete the Required Fields".equals(toast()));
        assertFalse(edit.isFinishing());
        // Offline, the save shows the no-connection dialog; the server's first name stays Lina
        // because neither save went through.
        offline();
        click(edit, R.id.buttonSave);
        assertEquals(string(R.string.NoConnectionDesc_st), dialogText(latestDialog()));
        assertEquals("Lina", server.user(mobile).firstName);
    }

    private EditProfile openEditor(ProfileActivity profile) throws Exception {
        // Waits for loaded data so the edit click passes loaded values in its extras.
        waitFor(() -> !text(profile, R.id.FirstName).isEmpty());
        click(profile, R.id.editProfile);
        return start(EditProfile.class, shadowOf(app).getNextStartedActivity());
    }

    /** A refused save shows no loading dialog and keeps the editor open. */
    private void refused(EditProfile edit) {
        click(edit, R.id.buttonSave);
        assertNull(latestDialog());
        assertFalse(edit.isFinishing());
    }

    private void select(Activity activity, int id, int position) {
        ((Spinner) activity.findViewById(id)).setSelection(position);
        // Lets the spinner's selection listener run.
        advance(50);
    }

    /**
     * Empty implementations, so a test can override just onActivityPostCreated.
     */
    private static class Callbacks implements Application.ActivityLifecycleCallbacks {
        public void onActivityCreated(Activity a, Bundle b) {}
        public void onActivityStarted(Activity a) {}
        public void onActivityResumed(Activity a) {}
        public void onActivityPaused(Activity a) {}
        public void onActivityStopped(Activity a) {}
        public void onActivitySaveInstanceState(Activity a, Bundle b) {}
        public void onActivityDestroyed(Activity a) {}
    }
}
