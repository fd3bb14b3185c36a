/*
 * Builds a MaterialDrawer with nine items whose identifiers are indices into names and screens,
 * preselects the current screen's id, and starts the matching activity when an item is tapped. The
 * two arrays must keep the same length and order: index 4 is both the Branches_st label and the
 * Branches screen. Tapping the current screen's item starts nothing.
 */
package com.talvonex.www.crystalcenter.utils;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.talvonex.www.crystalcenter.AboutUs;
import com.talvonex.www.crystalcenter.Branches;
import com.talvonex.www.crystalcenter.ChangeLanguageSettings;
import com.talvonex.www.crystalcenter.ConnectWithUs;
import com.talvonex.www.crystalcenter.ContactUs;
import com.talvonex.www.crystalcenter.GalleryActivity;
import com.talvonex.www.crystalcenter.InviteFriends;
import com.talvonex.www.crystalcenter.Master;
import com.talvonex.www.crystalcenter.ProfileActivity;
import com.talvonex.www.crystalcenter.R;

/**
 * Builds the side menu; item identifiers are the screen ids 0-8 that each screen reselects.
 */
public class DrawerInit {

    private static final int[] names = {R.string.Home_st, R.string.MyProfile_st, R.string.InviteFriends_st,
            R.string.Gallery_st, R.string.Branches_st, R.string.ContactUs_st, R.string.ConnectWithUs_st,
            R.string.AboutCake_st, R.string.Language_st};
    private static final Class<?>[] screens = {Master.class, ProfileActivity.class, InviteFriends.class,
            GalleryActivity.class, Branches.class, ContactUs.class, ConnectWithUs.class, AboutUs.class,
            ChangeLanguageSettings.class};

    private Drawer drawer;
    /**
     * Id of the screen hosting the drawer; tapping this id starts nothing.
     */
    private int selectedId;

    public DrawerInit(Drawer drawer, int selectedId) {
        this.drawer = drawer;
        this.selectedId = selectedId;
    }

    public Drawer initDrawer(final Activity activity, Toolbar toolbar) {
        DrawerBuilder builder = new DrawerBuilder()
                .withActivity(activity)
                .withToolbar(toolbar)
                // The toolbar keeps the screen's own menu icon; a tap on it still toggles the drawer.
                .withActionBarDrawerToggle(false);
        for (int i = 0; i < names.length; i++) {
            // The identifier is the loop index, which the click handler later uses to index
            // screens.
            builder.addDrawerItems(new PrimaryDrawerItem().withIdentifier(i).withName(names[i]));
        }
        drawer = builder
                .withSelectedItem(selectedId)
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        // Identifiers were set from ints in the loop, so narrowing the long back
                        // to an int loses nothing.
                        int id = (int) drawerItem.getIdentifier();
                        if (id != selectedId) {
                            Intent intent = new Intent(activity, screens[id]);
                            // Home goes back to Master: if Master is already in the task,
                            // CLEAR_TOP finishes the screens above it and SINGLE_TOP reuses that
                            // instance instead of creating a new one.
                            if (id == 0) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            }
                            activity.startActivity(intent);
                        }
                        // Returning false leaves the click to the library's default handling,
                        // which closes the drawer.
                        return false;
                    }
                })
                .build();
        // The drawer built here replaces the one passed to the constructor.
        return drawer;
    }
}
