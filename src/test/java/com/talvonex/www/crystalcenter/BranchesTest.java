package com.talvonex.www.crystalcenter;

import android.content.Intent;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BranchesTest extends AppTest {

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
        waitFor(() -> map(branches) != null);
        GoogleMap map = map(branches);
        for (String name : new String[]{"Abdoun", "Sweifieh", "Mecca Street", "Irbid", "Aqaba"})
            assertTrue(name, map.clickMarker(name));
        assertTrue(map.clickMarker("Sweifieh"));
        assertEquals(View.VISIBLE, branches.findViewById(R.id.branchCard).getVisibility());
        click(branches, R.id.branchImage);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertStarted(intent, BranchDetails.class);
        assertEquals("Sweifieh", intent.getStringExtra("Title"));
        assertEquals("2", intent.getStringExtra("id"));
    }

    @Test
    public void theDetailsShowTheBranchAndOpenMapsAndTheDialer() throws Exception {
        BranchDetails details = details("1", "Abdoun");
        waitFor(() -> text(details, R.id.txtTitle).equals("Abdoun"));
        assertEquals("Our flagship store.", text(details, R.id.txtDescription));
        assertEquals("10:00 - 22:00", text(details, R.id.OpeningText));
        assertEquals("Abdoun Circle, Amman", text(details, R.id.AddressText));
        assertEquals(View.VISIBLE, details.findViewById(R.id.rightArrow).getVisibility());
        click(details, R.id.LocationImage);
        Intent maps = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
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
    public void offlineTheDetailsShowTheCachedCopy() throws Exception {
        BranchDetails online = details("3", "Mecca Street");
        waitFor(() -> text(online, R.id.AddressText).equals("Mecca Street, Amman"));
        offline();
        BranchDetails details = details("3", "Mecca Street");
        advance(1000);
        assertEquals(string(R.string.NoConnection_st), latestDialog().getTitleView().getText().toString());
        assertEquals("Easy parking beside the store.", text(details, R.id.txtDescription));
        assertEquals("Mecca Street, Amman", text(details, R.id.AddressText));
    }
}
