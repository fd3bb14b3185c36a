/*
 * Shows a contact screen with the app logo and icons for Instagram, Facebook and a website image,
 * inside the shared toolbar and navigation drawer. initUI sets up the layout, toolbar and drawer
 * and hides the logo and the three icons; animateControls then reveals them one after another, and
 * setEvents wires the taps. The drawer is built with item 6, which onResume selects again, and
 * back closes an open drawer before leaving.
 */
package com.talvonex.www.crystalcenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.mikepenz.materialdrawer.Drawer;
import com.talvonex.www.crystalcenter.utils.CustomExceptionHandler;
import com.talvonex.www.crystalcenter.utils.DrawerInit;
import com.squareup.picasso.Picasso;

public class ConnectWithUs extends BaseActivity {
    private Drawer drawer;
    private ImageView website, logoApp, bigImage, facebook, instagram;
    private RelativeLayout bigRelative;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
        setEvents();
    }
    private void initUI() {
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this, ConnectWithUs.class, "ConnectWithUs"));
        // initControls assigns toolbar, and initDrawer receives it, so the layout, control lookup,
        // toolbar and drawer steps must keep this order.
        setContentView(R.layout.activity_connect_with_us);
        initControls();
        initDrawableMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.BURGER);
        initToolBar(getResources(), R.string.ConnectWithUs_st, null);
        drawer = new DrawerInit(drawer, 6).initDrawer(this, toolbar);
        // The icons start invisible rather than gone, so they keep their layout space while they
        // wait to fade in.
        website.setVisibility(View.INVISIBLE);
        facebook.setVisibility(View.INVISIBLE);
        instagram.setVisibility(View.INVISIBLE);
        logoApp.setVisibility(View.INVISIBLE);
        // The logo image loads while the view is still hidden, so it is in place when the delayed
        // fade-in shows it.
        Picasso.get().load(R.drawable.splash_logo).into(logoApp);
        animateControls();
    }

    private void initControls() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        logoApp=(ImageView)findViewById(R.id.logoApp);
        facebook=(ImageView)findViewById(R.id.facebook) ;
        instagram=(ImageView)findViewById(R.id.instagram);
        website=(ImageView)findViewById(R.id.website);
        bigRelative =(RelativeLayout)findViewById(R.id.bigRelative) ;
        bigImage = (ImageView)findViewById(R.id.bigImage);
    }
    private void animateControls() {
        // Delays count from this call: the logo appears at 500 ms, the website and Facebook icons
        // together at 750 ms, and Instagram at 1100 ms. Each runnable makes its view visible
        // before animating it, because the animation does not change visibility.
        logoApp.postDelayed(new Runnable() {
            @Override
            public void run() {
                logoApp.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInDown).playOn(logoApp);
            }
        }, 500);
        website.postDelayed(new Runnable() {
            @Override
            public void run() {
                website.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInLeft).playOn(website);
            }
        }, 750);
        facebook.postDelayed(new Runnable() {
            @Override
            public void run() {
                facebook.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInRight).playOn(facebook);
            }
        }, 750);
        instagram.postDelayed(new Runnable() {
            @Override
            public void run() {
                instagram.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).playOn(instagram);
            }
        }, 1100);
    }

    private void setEvents() {
        instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               // Opens the link in whatever app handles ACTION_VIEW for it; if no installed app
               // can, startActivity throws ActivityNotFoundException.
               Intent intent=new Intent(android.content.Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.instagram.com/example_store/"));
                startActivity(intent);
            }
        });
        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(android.content.Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.facebook.com/ExampleStore/"));
                startActivity(intent);
            }
        });
        website.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The website icon shows the overlay with the large image instead of opening a
               // link; tapping the overlay (bigRelative) hides both again.
               bigRelative.setVisibility(View.VISIBLE);
                bigImage.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.RubberBand).duration(1500).playOn(bigImage);
            }
        });
        bigRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bigRelative.setVisibility(View.GONE);
                bigImage.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        back();
    }
    public void back() {
        // The first back press closes an open drawer; only a back press while the drawer is closed
        // leaves the screen.
        if (drawer != null && drawer.isDrawerOpen()) {
            drawer.closeDrawer();
        } else
            super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (drawer != null)
            drawer.setSelection(6L, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Applies the fade animation to the transition away from this screen.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
}
