package com.talvonex.www.crystalcenter;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.PicassoProvider;
import com.talvonex.www.crystalcenter.connection.CallsConstants;
import com.talvonex.www.crystalcenter.connection.RetrofitClient;
import com.talvonex.www.crystalcenter.utils.GlobalConstants;
import com.talvonex.www.crystalcenter.utils.UtilityHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stubhost.LoyaltyServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test as a fresh start of the app's process against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** A base URL where every call fails: nothing listens on port 1. */
    protected static final String REFUSED = "http://127.0.0.1:1/WebAPI/api/";

    protected static LoyaltyServer server;
    protected Application app;

    @Before
    public void startProcess() throws Exception {
        if (server == null) {
            server = new LoyaltyServer();
            server.start(0);
        }
        CallsConstants.BASE_URL = server.baseUrl();
        server.latestVersion = 13;
        server.forceUpdate = false;
        server.lastDateToUpdate = null;
        server.accessTokenSeconds = 3600;
        server.checkInRepeatSeconds = 3600;
        server.pageSize = 10;
        GlobalConstants.AccessToken = null;
        GlobalConstants.SessionToken = null;
        GlobalConstants.TempSessionToken = null;
        GlobalConstants.UserLanguage = null;
        GlobalConstants.UserLanguageValue = null;
        GlobalConstants.UserTear = 0;
        GlobalConstants.openAppCount = 0;
        Field instance = RetrofitClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        // Android creates the manifest's content providers at start; Robolectric leaves that to the host.
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
    }

    /** Lets calls still on their way end in this test rather than in the next one's start. */
    @After
    public void finishCalls() throws Exception {
        // OkHttp names a thread after the URL it is calling for as long as the call runs.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("OkHttp http")));
    }

    /** From now on the app calls this base URL; {@link #REFUSED}, or {@link #noBody()}. */
    protected void callAt(String baseUrl) throws Exception {
        CallsConstants.BASE_URL = baseUrl;
        Field instance = RetrofitClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** A base URL under the server where every call is answered 404 with no body. */
    protected String noBody() {
        return server.baseUrl() + "none/";
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        if (intent == null)
            intent = new Intent(app, type);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until the condition holds; the app's clock keeps pace with real time. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            advance(25);
            if (condition.call())
                return;
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in time");
    }

    /** Lets the app's own clock run, for its delayed steps. */
    protected void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected Intent waitForStarted() throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    protected void assertStarted(Intent intent, Class<?> type) {
        assertTrue("started " + intent, intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName()));
    }

    protected String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected MaterialDialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof MaterialDialog && dialog.isShowing() ? (MaterialDialog) dialog : null;
    }

    protected String dialogText(MaterialDialog dialog) {
        return dialog.getContentView() == null ? "" : dialog.getContentView().getText().toString();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected String string(int id) {
        return app.getString(id);
    }

    /** Takes the network away and returns it, for {@link #online(NetworkInfo)}. */
    protected NetworkInfo offline() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        return network;
    }

    protected void online(NetworkInfo network) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(network);
    }

    /** Signs a member up through the server as the app does, and stores the session as the app keeps it. */
    protected String signIn(String mobile, boolean completeProfile) throws Exception {
        JSONObject verify = call("POST", "Profile/VerifyMobileNumber", null,
                new JSONObject().put("MobileNumber", mobile).put("CountryId", "113").put("DeviceId", "device").toString());
        String temp = verify.getString("Data");
        OkHttpClient client = new OkHttpClient();
        JSONObject login = new JSONObject(client.newCall(new Request.Builder()
                .url(server.baseUrl() + "Profile/CheckValidationCode?verificationCode=" + server.codeFor(mobile))
                .header("TempSessionToken", temp)
                .post(RequestBody.create(null, new byte[0])).build()).execute().body().string());
        String access = "bearer " + login.getString("AccessToken");
        if (completeProfile && !login.getBoolean("IsCompleted"))
            call("PUT", "Profile/UpdateProfile", access, new JSONObject().put("FirstName", "Lina").put("LastName", "Haddad")
                    .put("BirthDate", "1990-5-12").put("Gender", "2").put("MaritalStatusId", "1").put("CountryId", "113").toString());
        UtilityHelper.putPref("SessionToken", login.getString("SessionToken"), app);
        UtilityHelper.putPref("AccessToken", access, app);
        UtilityHelper.putPref("isCompleted", "" + completeProfile, app);
        UtilityHelper.putPref("UserLanguage", "en", app);
        UtilityHelper.putPref("playerId", "player", app);
        return access;
    }

    protected JSONObject call(String method, String path, String authorization, String json) throws Exception {
        Request.Builder request = new Request.Builder().url(server.baseUrl() + path);
        if (authorization != null)
            request.header("Authorization", authorization);
        request.method(method, json == null ? null : RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json));
        return new JSONObject(new OkHttpClient().newCall(request.build()).execute().body().string());
    }
}
