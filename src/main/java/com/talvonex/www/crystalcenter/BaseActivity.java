/*
 * Base activity for screens with a toolbar whose navigation icon is a thin white animated menu
 * drawable. Subclasses assign toolbar and call initDrawableMenu, in that order, before
 * initToolBar.
 */
package com.talvonex.www.crystalcenter;

import android.content.res.Resources;
import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.balysv.materialmenu.MaterialMenuDrawable;

public class BaseActivity extends AppCompatActivity {
    protected Toolbar toolbar;
    protected MaterialMenuDrawable materialMenu;

    public void initDrawableMenu() {
        materialMenu = new MaterialMenuDrawable(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
    }

    /**
     * A non-zero ID sets the title from that string resource and ignores Title. An ID of 0 uses
     * Title when it is non-null, and otherwise leaves the title unchanged.
     */
    public void initToolBar(Resources res, int ID, String Title) {
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(materialMenu);
        if (ID == 0) {
            if (Title != null) {
                if (getSupportActionBar() != null)
                    getSupportActionBar().setTitle(Title);
            }
        } else if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(res.getString(ID));
    }
}
