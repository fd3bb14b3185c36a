/*
 * Tests the drawer screens as the member signed in by MemberTest, whose mobile number they read.
 * Each test checks what a screen sends to the server, what it stores in preferences and which
 * intents it starts, on both success and failure. Contact us validates its fields before sending
 * and clears them after a sent message; about us and the language settings must also behave
 * sensibly when their call is refused or answered with no body.
 */
package com.talvonex.www.crystalcenter;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;

import com.talvonex.www.crystalcenter.appintro.AppIntro;
import com.talvonex.www.crystalcenter.utils.UtilityHelper;

import org.junit.After;
import org.junit.Test;

import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DrawerScreensTest extends MemberTest {

    /**
     * Sets the default locale back to English after every test, so a language change cannot carry
     * into the next one.
     */
    @After
    public void englishAgain() {
        Locale.setDefault(Locale.ENGLISH);
    }

    @Test
    public void contactUsCallOpensTheDialerWithTheContactNumber() throws Exception {
        ContactUs contact = start(ContactUs.class, null);
        final Intent[] dial = new Intent[1];
        // The click is repeated on each poll until an intent is started, so the test does not
        // depend on when the screen is ready.
        waitFor(() -> {
            contact.findViewById(R.id.CallImage).performClick();
            return (dial[0] = shadowOf(app).getNextStartedActivity()) != null;
        });
        assertEquals(Intent.ACTION_DIAL, dial[0].getAction());
        assertEquals("tel:+96264600000", dial[0].getDataString());
    }

    @Test
    public void contactUsSendsTheMessageAndClearsTheForm() throws Exception {
        ContactUs contact = start(ContactUs.class, null);
        EditText email = contact.findViewById(R.id.emailEdit), message = contact.findViewById(R.id.messageEdit);
        // The spaces show the address is trimmed before it is sent.
        email.setText(" lina@example.com ");
        message.setText("Do you resize rings?");
        // The index the new message will take, so the check reads this test's message and not an
        // earlier one.
        int before = server.contactMessages().size();
        click(contact, R.id.sendButton);
        waitFor(() -> latestDialog() != null && latestDialog().getTitleView().getText().toString().equals(string(R.string.contactUsSend_st)));
        assertEquals(string(R.string.thanksWeWillContact_st), dialogText(latestDialog()));
        Map<String, String> stored = server.contactMessages().get(before);
        assertEquals("lina@example.com", stored.get("Email"));
        assertEquals("Do you resize rings?", stored.get("Message"));
        // The server stores the signed-in member's number with the message.
        assertEquals(mobile, stored.get("MobileNumber"));
        assertEquals("", email.getText().toString());
        assertEquals("", message.getText().toString());
    }

    @Test
    public void contactUsChecksTheEmailAndMessageFirst() throws Exception {
        ContactUs contact = start(ContactUs.class, null);
        EditText email = contact.findViewById(R.id.emailEdit), message = contact.findViewById(R.id.messageEdit);
        TextInputLayout emailInput = contact.findViewById(R.id.emailInput), messageInput = contact.findViewById(R.id.messageInput);
        message.setText("Hello");
        click(contact, R.id.sendButton);
        assertEquals(string(R.string.pleaseAddEmail_st), emailInput.getError().toString());
        email.setText("lina@example");
        click(contact, R.id.sendButton);
        // An address without a domain suffix is rejected and the field emptied.
        assertEquals(string(R.string.pleaseAddValidEmail_st), emailInput.getError().toString());
        assertEquals("", email.getText().toString());
        email.setText("lina@example.com");
        // A message of spaces counts as empty, while the now valid email clears its error.
        message.setText("   ");
        click(contact, R.id.sendButton);
        assertNull(emailInput.getError());
        assertEquals(string(R.string.pleaseAddaMessage_st), messageInput.getError().toString());
        assertEquals("", message.getText().toString());
        // No dialog, since nothing was sent.
        assertNull(latestDialog());
        // Offline with valid fields, the no-connection dialog shows and the message is kept for
        // another try.
        offline();
        message.setText("Hello");
        click(contact, R.id.sendButton);
        assertEquals(string(R.string.NoConnectionDesc_st), dialogText(latestDialog()));
        assertEquals("Hello", message.getText().toString());
    }

    @Test
    public void connectWithUsOpensTheBrowserAndTheWebsiteImage() throws Exception {
        ConnectWithUs connect = start(ConnectWithUs.class, null);
        for (int id : new int[]{R.id.instagram, R.id.facebook}) {
            click(connect, id);
            Intent browse = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browse.getAction());
            // Both social buttons open an https page in the browser.
            assertTrue(browse.getDataString().startsWith("https://www."));
        }
        // The website button shows a large image, and a tap on its overlay hides it again.
        click(connect, R.id.website);
        assertEquals(View.VISIBLE, connect.findViewById(R.id.bigImage).getVisibility());
        click(connect, R.id.bigRelative);
        assertEquals(View.GONE, connect.findViewById(R.id.bigRelative).getVisibility());
    }

    @Test
    public void aboutUsShowsTheServerDescriptionAndVersion() throws Exception {
        AboutUs about = start(AboutUs.class, null);
        waitFor(() -> text(about, R.id.description).startsWith("Jewellery stores across Jordan."));
        // The version label is built as "( ", the localised word, the version name, then " )".
        assertEquals("( " + string(R.string.Version_st) + " 1.0.8 )", text(about, R.id.version));
        advance(1000);
        assertEquals(View.VISIBLE, about.findViewById(R.id.description).getVisibility());
        // The points info opens the intro and marks where it came from.
        click(about, R.id.pointsInfo);
        Intent intro = shadowOf(app).getNextStartedActivity();
        assertStarted(intro, AppIntro.class);
        assertEquals("AboutUs", intro.getStringExtra("From"));
    }

    @Test
    public void aboutUsShowsItsControlsWhenTheDescriptionFails() throws Exception {
        // A refused call and a 404 with no body must each still reveal the version and the
        // description.
        for (String url : new String[]{REFUSED, noBody()}) {
            callAt(url);
            AboutUs about = start(AboutUs.class, null);
            waitFor(() -> about.findViewById(R.id.version).getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, about.findViewById(R.id.description).getVisibility());
        }
    }

    @Test
    public void inviteFriendsSharesTheTextWithMyCode() throws Exception {
        // The code the server gave this member, which the screen must show and store.
        String code = server.user(mobile).code;
        InviteFriends invite = start(InviteFriends.class, null);
        waitFor(() -> text(invite, R.id.UserCode).equals(code));
        assertEquals(code, UtilityHelper.getPref("UserCode", app));
        String expected = "Join the loyalty programme and get bonus points with my code: \n\"" + code + "\"";
        final Intent[] chooser = new Intent[1];
        // Clicks are repeated until the shared text includes the code, since the code arrives
        // asynchronously.
        waitFor(() -> {
            click(invite, R.id.sendButton);
            chooser[0] = shadowOf(app).getNextStartedActivity();
            return expected.equals(((Intent) chooser[0].getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        });
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        assertEquals("Share Via", chooser[0].getStringExtra(Intent.EXTRA_TITLE));

        // With a code already stored, a fresh screen shows it straight away, without a wait.
        UtilityHelper.putPref("UserCode", "STORED", app);
        assertEquals("STORED", text(start(InviteFriends.class, null), R.id.UserCode));
    }

    @Test
    public void arabicUpdatesTheServerAndReopensMasterInArabic() throws Exception {
        ChangeLanguageSettings settings = start(ChangeLanguageSettings.class, null);
        click(settings, R.id.ArabicButton);
        Intent master = waitForStarted();
        assertStarted(master, Master.class);
        // CLEAR_TOP so the reopened Master replaces the screens above it.
        assertTrue((master.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("ar", UtilityHelper.getPref("UserLanguage", app));
        // The server records 1 after the Arabic choice, while the failed change below keeps it at
        // 2.
        assertEquals(1, server.user(mobile).language);
        // Master opened from that intent loads its strings in Arabic.
        assertEquals("الرئيسية", start(Master.class, master).getString(R.string.Home_st));
    }

    @Test
    public void aFailedLanguageChangeClosesAfterFiveSecondsUnchanged() throws Exception {
        callAt(REFUSED);
        ChangeLanguageSettings settings = start(ChangeLanguageSettings.class, null);
        click(settings, R.id.ArabicButton);
        // At 4.9 s the screen is still open and by 5.1 s it is finishing, so it closes at five
        // seconds.
        advance(4900);
        assertFalse(settings.isFinishing());
        advance(200);
        assertTrue(settings.isFinishing());
        // The preference and the server keep English, and nothing else is started.
        assertEquals("en", UtilityHelper.getPref("UserLanguage", app));
        assertEquals(2, server.user(mobile).language);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
