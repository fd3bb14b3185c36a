/*
 * Tests VerifyActivity's four-box code screen. The open helper recreates the state SignUp leaves
 * once the server has accepted a number and then starts the screen, and the enter helper types a
 * code into the boxes and presses verify. The right code saves the session and routes by profile
 * and referral. A partial code or no connection sends nothing, and a wrong code clears the boxes.
 * The timeout, error status, resend countdown, wrong-number link and back button are checked too.
 * Codes are read from the server, since no SMS is sent.
 */
package com.talvonex.www.crystalcenter;

import android.content.Intent;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talvonex.www.crystalcenter.utils.GlobalConstants;
import com.talvonex.www.crystalcenter.utils.UtilityHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VerifyTest extends AppTest {

    /**
     * BOXES[i] receives character i of the four-digit code.
     */
    private static final int[] BOXES = {R.id.EditText1, R.id.EditText2, R.id.EditText3, R.id.EditText4};

    @Before
    public void codesLast() {
        // Reset before each test because the resend test lowers it; the server reads it each time
        // it issues a code.
        server.codeSeconds = 300;
    }

    @Test
    public void theRightCodeStoresTheSessionAndRoutesByProfile() throws Exception {
        VerifyActivity verify = open("+962792220001");
        // A new number has no profile yet, so the right code leads to CompleteProfile.
        Intent next = enter(verify, server.codeFor("+962792220001"));
        assertStarted(next, CompleteProfile.class);
        assertTrue(verify.isFinishing());
        assertEquals("false", UtilityHelper.getPref("isCompleted", app));
        assertEquals(server.user("+962792220001").code, UtilityHelper.getPref("UserCode", app));
        assertNull(UtilityHelper.getPref("TempSessionToken", app));
        String access = UtilityHelper.getPref("AccessToken", app);
        // The access token is saved with the "bearer " prefix that the server's Authorization
        // check expects.
        assertTrue(access.startsWith("bearer "));
        assertTrue(call("GET", "Profile/GetUserCode", access, null).getBoolean("IsSucceeded"));

        access = signIn("+962792220002", true);
        // This number's profile is complete but it has no referral, so verifying leads to
        // ReferralCode.
        assertStarted(enter(open("+962792220002"), server.codeFor("+962792220002")), ReferralCode.class);
        assertEquals("true", UtilityHelper.getPref("isCompleted", app));

        // Once the first user's code is applied as a referral, verifying the same number goes to
        // Master.
        call("PUT", "Profile/AddReferralCode?referralId=" + server.user("+962792220001").code, access, "");
        next = enter(open("+962792220002"), server.codeFor("+962792220002"));
        assertStarted(next, Master.class);
        assertEquals("openAppCount", next.getStringExtra("openAppCount"));
    }

    @Test
    public void anEmptyBoxOrNoConnectionSendsNothing() throws Exception {
        VerifyActivity verify = open("+962792220003");
        String code = server.codeFor("+962792220003");
        // Only three boxes are filled, so verify shows no dialog and sends nothing.
        for (int i = 0; i < 3; i++)
            ((EditText) verify.findViewById(BOXES[i])).setText(code.substring(i, i + 1));
        click(verify, R.id.verifyButton);
        assertNull(latestDialog());
        offline();
        ((EditText) verify.findViewById(R.id.EditText4)).setText(code.substring(3));
        click(verify, R.id.verifyButton);
        assertEquals(string(R.string.NoConnection_st), latestDialog().getTitleView().getText().toString());
        advance(1000);
        // A successful check would remove the pending code on the server, so finding the same code
        // shows that no call got through.
        assertEquals(code, server.codeFor("+962792220003"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aWrongCodeClearsTheBoxesAndSaysSo() throws Exception {
        VerifyActivity verify = open("+962792220004");
        // The wrong code is the right one plus 1, wrapped and zero-padded: 9999 becomes "0000" and
        // 0042 becomes "0043".
        String wrong = String.format("%04d", (Integer.parseInt(server.codeFor("+962792220004")) + 1) % 10000);
        for (int i = 0; i < 4; i++)
            ((EditText) verify.findViewById(BOXES[i])).setText(wrong.substring(i, i + 1));
        click(verify, R.id.verifyButton);
        waitFor(() -> latestDialog() != null && dialogText(latestDialog()).equals(string(R.string.WrongcodeDialog_st)));
        for (int box : BOXES)
            assertEquals("", text(verify, box));
        // After the boxes are cleared, focus returns to the first box.
        assertTrue(verify.findViewById(R.id.EditText1).hasFocus());
        assertNull(shadowOf(app).getNextStartedActivity());
        // A wrong code leaves the pending code on the server.
        assertNotNull(server.codeFor("+962792220004"));
    }

    @Test
    public void noAnswerIn9SecondsShowsAToast() throws Exception {
        VerifyActivity verify = open("+962792220008");
        // Holding the server's lock holds back its answer: after 9,000 ms the timeout toast shows
        // and the loader is closed. The late answer still opens CompleteProfile once the lock is
        // released.
        synchronized (server) {
            for (int i = 0; i < 4; i++)
                ((EditText) verify.findViewById(BOXES[i])).setText(server.codeFor("+962792220008").substring(i, i + 1));
            click(verify, R.id.verifyButton);
            advance(9000);
            assertEquals("Something went wrong please try again later", toast());
            assertNull(latestDialog());
        }
        assertStarted(waitForStarted(), CompleteProfile.class);
    }

    @Test
    public void anErrorStatusClosesTheLoaderWithAToast() throws Exception {
        VerifyActivity verify = open("+962792220009");
        String code = server.codeFor("+962792220009");
        callAt(noBody());
        for (int i = 0; i < 4; i++)
            ((EditText) verify.findViewById(BOXES[i])).setText(code.substring(i, i + 1));
        click(verify, R.id.verifyButton);
        waitFor(() -> "Something went wrong please try again later".equals(toast()));
        assertNull(latestDialog());
    }

    @Test
    public void resendWorksAfterTheCountdownAndTheServerIssuesANewCode() throws Exception {
        // With zero seconds the first code expires at once; 300 is set again so the resent code
        // stays valid, and the final check proves the new code is accepted.
        server.codeSeconds = 0;
        VerifyActivity verify = open("+962792220005");
        server.codeSeconds = 300;
        assertFalse(verify.findViewById(R.id.resendButton).isEnabled());
        waitFor(() -> text(verify, R.id.seconds).equals("00:59"));
        // Setting the screen's time to 3 cuts the countdown short, so the resend button enables
        // without waiting a minute.
        verify.time = 3;
        waitFor(() -> verify.findViewById(R.id.resendButton).isEnabled());
        click(verify, R.id.resendButton);
        assertFalse(verify.findViewById(R.id.resendButton).isEnabled());
        waitFor(() -> text(verify, R.id.seconds).equals("00:59"));
        waitFor(() -> accepted(server.codeFor("+962792220005")));
    }

    @Test
    public void theWrongNumberLinkGoesBackToSignUp() throws Exception {
        VerifyActivity verify = open("+962792220006");
        // The link shows the number without its leading "+".
        assertEquals(string(R.string.WrongMobileNumber_st) + " 962792220006", text(verify, R.id.wrong));
        click(verify, R.id.wrong);
        latestDialog().getActionButton(DialogAction.NEGATIVE).performClick();
        assertNull(latestDialog());
        assertFalse(verify.isFinishing());
        click(verify, R.id.wrong);
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertStarted(next, SignUp.class);
        // SignUp is opened with CLEAR_TOP, and the temporary token is cleared.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertNull(UtilityHelper.getPref("TempSessionToken", app));
        assertTrue(verify.isFinishing());
    }

    @Test
    public void backAsksWhetherToLeaveTheApp() throws Exception {
        VerifyActivity verify = open("+962792220007");
        verify.onBackPressed();
        MaterialDialog dialog = latestDialog();
        assertEquals(string(R.string.ExitApp_st), dialogText(dialog));
        assertFalse(verify.isFinishing());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(verify.isFinishing());
    }

    /** Leaves the state SignUp leaves after the server accepted the number, and opens the screen. */
    private VerifyActivity open(String mobile) throws Exception {
        JSONObject answer = call("POST", "Profile/VerifyMobileNumber", null,
                new JSONObject().put("MobileNumber", mobile).put("CountryId", "113").put("DeviceId", "device").toString());
        // The answer's Data field is the temporary session token, which VerifyActivity sends with
        // each check.
        GlobalConstants.TempSessionToken = answer.getString("Data");
        UtilityHelper.putPref("TempSessionToken", GlobalConstants.TempSessionToken, app);
        // The screen expects the number without its leading "+".
        return start(VerifyActivity.class, new Intent(app, VerifyActivity.class).putExtra("userPhone", mobile.substring(1)));
    }

    private boolean accepted(String code) throws Exception {
        // Posts the code straight to the server with the temporary token and an empty body,
        // without the app. A true answer also consumes the pending code, so codeFor then gives
        // null.
        okhttp3.Request request = new okhttp3.Request.Builder().url(server.baseUrl() + "Profile/CheckValidationCode?verificationCode=" + code)
                .header("TempSessionToken", GlobalConstants.TempSessionToken).post(okhttp3.RequestBody.create(null, new byte[0])).build();
        return new JSONObject(new okhttp3.OkHttpClient().newCall(request).execute().body().string()).getBoolean("IsSucceeded");
    }

    /**
     * Types one digit per box in BOXES order, presses verify and returns the next started activity
     * once one appears.
     */
    private Intent enter(VerifyActivity verify, String code) throws Exception {
        for (int i = 0; i < 4; i++)
            ((EditText) verify.findViewById(BOXES[i])).setText(code.substring(i, i + 1));
        click(verify, R.id.verifyButton);
        return waitForStarted();
    }
}
