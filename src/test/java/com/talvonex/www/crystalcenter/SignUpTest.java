/*
 * Drives the sign-up screens under Robolectric. The intro's exit depends on who opened it. SignUp
 * checks the phone field, asks the user to confirm the number in international form and only then
 * calls the server, and the result decides between opening VerifyActivity, marking the field or
 * showing a toast. Picking a country in CountriesActivity and handing it back to SignUp through a
 * new intent is covered, and so is opening the privacy policy. The submit helper types a number,
 * presses the button and returns the dialog that appears.
 */
package com.talvonex.www.crystalcenter;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talvonex.www.crystalcenter.appintro.AppIntro;
import com.talvonex.www.crystalcenter.utils.GlobalConstants;
import com.talvonex.www.crystalcenter.utils.UtilityHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignUpTest extends AppTest {

    @Before
    public void language() {
        // Set before each test because several asserts compare toast text against literal English
        // strings.
        GlobalConstants.UserLanguage = "en";
    }

    @Test
    public void theIntroFromSplashLeadsToSignUpAndFromAboutUsJustCloses() throws Exception {
        start(Splash.class, null);
        // The intent that Splash started is handed to AppIntro, so the intro sees the "From" extra
        // that Splash set.
        AppIntro intro = start(AppIntro.class, waitForStarted());
        click(intro, R.id.introButton);
        assertStarted(shadowOf(app).getNextStartedActivity(), SignUp.class);
        assertTrue(intro.isFinishing());

        // Opened with From set to "AboutUs", the intro only finishes and starts nothing.
        intro = start(AppIntro.class, new Intent(app, AppIntro.class).putExtra("From", "AboutUs"));
        click(intro, R.id.introButton);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void aConfirmedNumberGetsACodeAndOpensVerify() throws Exception {
        SignUp signUp = start(SignUp.class, null);
        // With no country picked, the screen shows Jordan; the server check below expects Jordan's
        // id, 113.
        assertEquals("Jordan", text(signUp, R.id.CountryEdit));
        MaterialDialog dialog = submit(signUp, "0791110001");
        // Trace: "0791110001" is shown as 962791110001, with the leading 0 gone and the calling
        // code 962 in front.
        assertEquals(string(R.string.AreMobileNumber_st) + "\n962791110001?", dialogText(dialog));
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Intent next = waitForStarted();
        assertStarted(next, VerifyActivity.class);
        assertEquals("962791110001", next.getStringExtra("userPhone"));
        assertTrue(signUp.isFinishing());
        // The server keeps numbers with a leading "+", while the app shows and passes them without
        // one.
        assertEquals(113, server.user("+962791110001").countryId);
        assertNotNull(server.codeFor("+962791110001"));
        // The temporary session token must be in memory and also saved to preferences.
        assertEquals(GlobalConstants.TempSessionToken, UtilityHelper.getPref("TempSessionToken", app));
    }

    @Test
    public void theNumberChecksRunInOrder() throws Exception {
        SignUp signUp = start(SignUp.class, null);
        EditText phone = signUp.findViewById(R.id.PhoneEdit);
        // Each pair is an input and the error it must give, in the order the checks run. An empty
        // field gives no error and no dialog, a letter is reported before any length rule, the
        // 13-digit number is too long and the 7-character "0791110" is too short.
        String[][] cases = {{"", null}, {"79111a002", string(R.string.WrongNumbercontainscharacter_st)},
                {"7911100021234", string(R.string.WrongNumberTooLong_st)}, {"0791110", string(R.string.WrongNumberTooShort_st)}};
        for (String[] c : cases) {
            phone.setText(c[0]);
            click(signUp, R.id.button);
            assertNull(c[0], latestDialog());
            assertEquals(c[0], c[1], phone.getError() == null ? null : phone.getError().toString());
        }
        // The "+", "00" and "0" forms of the same number must all be confirmed as 962791110002.
        for (String number : new String[]{"+791110002", "000791110002", "0791110002"}) {
            MaterialDialog dialog = submit(signUp, number);
            assertTrue(number, dialogText(dialog).endsWith("\n962791110002?"));
            // NEGATIVE closes the confirmation without sending anything, so the loop can submit
            // again.
            dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        }
        phone.setText("791110002");
        // The keyboard's Done action opens the same confirmation as the button.
        phone.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertNotNull(latestDialog());
        // The dialog is left unanswered, so after a second of scheduler time the server still has
        // no such user and no screen has started.
        advance(1000);
        assertNull(server.user("+962791110002"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void offlineShowsTheNoConnectionDialogAndSendsNothing() throws Exception {
        // Going offline before the screen starts means the send finds no connection.
        offline();
        SignUp signUp = start(SignUp.class, null);
        MaterialDialog dialog = submit(signUp, "791110003");
        assertEquals(string(R.string.NoConnection_st), dialog.getTitleView().getText().toString());
        assertNull(server.user("+962791110003"));
    }

    @Test
    public void aRefusedNumberMarksTheField() throws Exception {
        // The controller is built by hand so that newIntent can deliver CountryId 999 to the same
        // SignUp, and the server then refuses the number.
        ActivityController<SignUp> controller = Robolectric.buildActivity(SignUp.class).setup();
        controller.newIntent(new Intent(app, SignUp.class).putExtra("CountryId", "999").putExtra("CallingCode", "1").putExtra("CountryName", "Nowhere"));
        SignUp signUp = controller.get();
        submit(signUp, "791110004").getActionButton(DialogAction.POSITIVE).performClick();
        EditText phone = signUp.findViewById(R.id.PhoneEdit);
        waitFor(() -> phone.getError() != null);
        // A refusal marks the phone field instead of showing a toast, and the screen stays open.
        assertEquals(string(R.string.PleaseMobileNumber_st), phone.getError().toString());
        assertFalse(signUp.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aNetworkFailureShowsAToast() throws Exception {
        // The request cannot get an answer here, so the app falls back to its generic toast and
        // opens nothing.
        callAt(REFUSED);
        SignUp signUp = start(SignUp.class, null);
        submit(signUp, "791110005").getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> "Something went wrong Please Try Later".equals(toast()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void anErrorStatusClosesTheLoaderWithAToast() throws Exception {
        callAt(noBody());
        SignUp signUp = start(SignUp.class, null);
        submit(signUp, "791110008").getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> "Something went wrong Please Try Later".equals(toast()));
        // Besides the toast, the loading dialog must be gone.
        assertNull(latestDialog());
    }

    @Test
    public void noAnswerIn15SecondsShowsAToast() throws Exception {
        SignUp signUp = start(SignUp.class, null);
        MaterialDialog dialog = submit(signUp, "791110007");
        // The server runs every route inside synchronized(this), so holding its lock here holds
        // back the answer while the scheduler moves on. At 14,900 ms there is no toast yet, and
        // 100 ms more reaches the 15-second timeout toast. Once the lock is released the late
        // answer still arrives and opens VerifyActivity.
        synchronized (server) {
            dialog.getActionButton(DialogAction.POSITIVE).performClick();
            advance(14900);
            assertNull(toast());
            advance(100);
            assertEquals("Something went wrong please try again later", toast());
        }
        assertStarted(waitForStarted(), VerifyActivity.class);
    }

    @Test
    public void aPickedCountryComesBackToSignUp() throws Exception {
        // The controller is kept so that newIntent can later hand the picked country to this same
        // SignUp.
        ActivityController<SignUp> controller = Robolectric.buildActivity(SignUp.class).setup();
        SignUp signUp = controller.get();
        // Both the code field and the country field open CountriesActivity.
        click(signUp, R.id.CodeEdit);
        assertStarted(shadowOf(app).getNextStartedActivity(), CountriesActivity.class);
        click(signUp, R.id.CountryEdit);
        CountriesActivity countries = start(CountriesActivity.class, shadowOf(app).getNextStartedActivity());
        ListView list = countries.findViewById(R.id.searchList);
        // The list fills only after the server's eight countries arrive.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 8);
        EditText search = countries.findViewById(R.id.searchEdit);
        search.setText("zzz");
        assertEquals(0, list.getAdapter().getCount());
        search.setText("");
        assertEquals(8, list.getAdapter().getCount());
        // The filter ignores case: "LEB" leaves Lebanon alone.
        search.setText("LEB");
        assertEquals(1, list.getAdapter().getCount());
        // Picking a row starts SignUp again with the choice and finishes the list.
        list.performItemClick(null, 0, 0);
        Intent back = shadowOf(app).getNextStartedActivity();
        assertStarted(back, SignUp.class);
        assertTrue(countries.isFinishing());

        controller.newIntent(back);
        assertEquals("Lebanon", text(signUp, R.id.CountryEdit));
        assertEquals("+961", text(signUp, R.id.CodeEdit));
        // "71110006" under +961 is sent as +96171110006, and the server records Lebanon's id, 121.
        submit(signUp, "71110006").getActionButton(DialogAction.POSITIVE).performClick();
        waitForStarted();
        assertEquals(121, server.user("+96171110006").countryId);
    }

    @Test
    public void offlineCountriesStayEmptyAndTheArrowCloses() throws Exception {
        offline();
        CountriesActivity countries = start(CountriesActivity.class, null);
        advance(1000);
        ListView list = countries.findViewById(R.id.searchList);
        // Offline, the list may have no adapter or an empty one, and both pass.
        assertTrue(list.getAdapter() == null || list.getAdapter().getCount() == 0);
        android.view.ViewGroup toolbar = countries.findViewById(R.id.toolbar);
        // The toolbar's up arrow has no id, so it is found as the toolbar's ImageButton child.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton)
                toolbar.getChildAt(i).performClick();
        assertTrue(countries.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aFailedCountryRequestHidesTheSpinnerWithAToast() throws Exception {
        callAt(REFUSED);
        CountriesActivity countries = start(CountriesActivity.class, null);
        waitFor(() -> "Something went wrong please try again later".equals(toast()));
        // On failure, besides the toast, the spinner must be hidden.
        assertEquals(android.view.View.GONE, countries.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void thePrivacyPolicyOpensInAWebView() throws Exception {
        SignUp signUp = start(SignUp.class, null);
        click(signUp, R.id.PrivacyPolicy);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertStarted(next, SignUpRecourse.class);
        // The default given is true, so the assert passes only if the extra is present and false.
        assertFalse(next.getBooleanExtra("IsTerms", true));
        SignUpRecourse page = start(SignUpRecourse.class, next);
        assertEquals("https://app-host.example/CrystalCenter.WebAPI/Privacy_Policy.html",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    /**
     * Fails with the typed number as the message when no dialog appears, whether a confirmation or
     * the no-connection dialog was expected.
     */
    private MaterialDialog submit(SignUp signUp, String number) {
        ((EditText) signUp.findViewById(R.id.PhoneEdit)).setText(number);
        click(signUp, R.id.button);
        MaterialDialog dialog = latestDialog();
        assertNotNull(number, dialog);
        return dialog;
    }
}
