package com.talvonex.www.crystalcenter;

import android.app.Activity;
import android.content.Intent;

import com.talvonex.www.crystalcenter.utils.GlobalConstants;
import com.talvonex.www.crystalcenter.utils.UtilityHelper;

import org.junit.Before;

import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

/** A fresh signed-in member per test, with the language Master sets before any drawer screen opens. */
public abstract class MemberTest extends AppTest {

    private static final AtomicInteger next = new AtomicInteger((int) (System.nanoTime() % 1000000));
    protected String mobile, access;

    @Before
    public void signInMember() throws Exception {
        mobile = newMobile();
        access = signIn(mobile, true);
        GlobalConstants.UserLanguage = "en";
        GlobalConstants.UserLanguageValue = "2";
    }

    protected String newMobile() {
        return "+96278" + (1000000 + next.incrementAndGet() % 9000000);
    }

    /** Opens a screen as Master does, once it has stored the tier: taps the bell or a Home tile, starts what it sends. */
    protected <T extends Activity> T openFromMaster(Class<T> type, int viewId) throws Exception {
        Master master = start(Master.class, null);
        waitFor(() -> UtilityHelper.getPref("UserTear", app) != null);
        click(master, viewId);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertStarted(next, type);
        return start(type, next);
    }
}
