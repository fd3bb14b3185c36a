package com.talvonex.www.crystalcenter;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.mikepenz.materialdrawer.Drawer;
import com.talvonex.www.crystalcenter.appintro.AppIntro;
import com.talvonex.www.crystalcenter.connection.RetrofitNoAuthentication;
import com.talvonex.www.crystalcenter.connection.api.NoAuthenticationAPI;
import com.talvonex.www.crystalcenter.models.VerifyMobileNumber;
import com.talvonex.www.crystalcenter.utils.CustomExceptionHandler;
import com.talvonex.www.crystalcenter.utils.Dialogs;
import com.talvonex.www.crystalcenter.utils.DrawerInit;
import com.talvonex.www.crystalcenter.utils.GlobalConstants;
import com.talvonex.www.crystalcenter.utils.UtilityHelper;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AboutUs extends BaseActivity {
    private Drawer drawer;
    private PackageInfo pInfo;
    /**
     * Keeps "Default" when the package lookup throws, because versionName is read only after a
     * successful lookup.
     */
    private String versionST = "Default";
    private ImageView logoCakeShop, pointsInfo;
    private TextView description, copyRight, version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before getPackageInfo, which writes to the version TextView that initControls
        // looks up.
        initUI();
        UtilityHelper.getTokens(AboutUs.this);
        getPackageInfo();//version
        // When online, the reveal waits for the answer, so a succeeded description fades in with
        // its text already set. Offline, or when the request fails, it shows only the layout's text.
        if (Dialogs.isConnectedDialog(AboutUs.this, false))
            RetrofitNoAuthentication.getClient().create(NoAuthenticationAPI.class).getSystemResource("1", GlobalConstants.UserLanguageValue).enqueue(new Callback<VerifyMobileNumber>() {
                @Override
                public void onResponse(Call<VerifyMobileNumber> call,
                                       Response<VerifyMobileNumber> response) {
                    if (response.body() != null) {
                        VerifyMobileNumber items = response.body();
                        if ((items != null) && (items.getIsSucceeded())) {
                            description.setText(items.getData() + "");
                        }
                    }
                    // Reached on both the success and the unsuccessful-body paths, so the views
                    // hidden in initUI are always revealed once.
                    animateControls();
                }

                @Override
                public void onFailure(Call<VerifyMobileNumber> call, Throwable t) {
                    animateControls();
                }
            });
        else {
            animateControls();
        }
    }

    /**
     * Looks up this app's own package with no extra flags and builds the label; a versionName of
     * 2.1 gives "( <Version_st text> 2.1 )". If the lookup throws, the label keeps its layout
     * text.
     */
    private void getPackageInfo() {
        try {
            pInfo = AboutUs.this.getPackageManager().getPackageInfo(AboutUs.this.getPackageName(), 0);
            versionST = pInfo.versionName;
            version.setText("( " + getResources().getString(R.string.Version_st) + " " + versionST + " )");
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    private void initUI() {
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);//transition
        // Sets the handler for every thread in the process, not just this screen; each activity
        // here installs its own, so whichever ran onCreate last is in effect.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(AboutUs.this, AboutUs.class, "AboutUs"));
        setContentView(R.layout.activity_about_us);
        // The order matters: findViewById needs the layout from setContentView, and initToolBar
        // needs materialMenu from initDrawableMenu because it uses it as the navigation icon.
        initControls();
        initDrawableMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.BURGER);
        initToolBar(getResources(), R.string.AboutCake_st, null);
        // The returned drawer is stored, because back() and onResume read this field.
        drawer = new DrawerInit(drawer, 7).initDrawer(AboutUs.this, toolbar);
        pointsInfo.setVisibility(View.VISIBLE);
        // These four start invisible so that animateControls can fade them in; pointsInfo is shown
        // at once.
        logoCakeShop.setVisibility(View.INVISIBLE);
        copyRight.setVisibility(View.INVISIBLE);
        version.setVisibility(View.INVISIBLE);
        description.setVisibility(View.INVISIBLE);
        // Lets a long description scroll inside its own TextView.
        description.setMovementMethod(new ScrollingMovementMethod());
        Picasso.get().load(R.drawable.splash_logo).into(logoCakeShop);
        pointsInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutUs.this, AppIntro.class);
                intent.putExtra("From", "AboutUs");
                startActivity(intent);
            }
        });
    }

    private void initControls() {
        toolbar = findViewById(R.id.toolbar);
        pointsInfo = findViewById(R.id.pointsInfo);
        logoCakeShop = findViewById(R.id.logoCakeShop);
        copyRight = findViewById(R.id.copyRight);
        version = findViewById(R.id.version);
        description = findViewById(R.id.description);
    }

    private void animateControls() {
        logoCakeShop.postDelayed(new Runnable() {
            @Override
            public void run() {
                logoCakeShop.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInDown).playOn(logoCakeShop);
            }
        }, 500);
        description.postDelayed(new Runnable() {
            @Override
            public void run() {
                description.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(description);
            }
        }, 500);
        version.postDelayed(new Runnable() {
            @Override
            public void run() {
                version.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).playOn(version);
            }
        }, 1000);
        copyRight.postDelayed(new Runnable() {
            @Override
            public void run() {
                copyRight.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.BounceInDown).playOn(copyRight);
            }
        }, 1000);
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * A back press with the drawer open only closes the drawer; a second press leaves the screen.
     */
    public void back() {
        if (drawer != null && drawer.isDrawerOpen()) {
            drawer.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-marks this screen's drawer entry with fireOnClick false, so no navigation is
        // triggered when returning here.
        if (drawer != null)
            drawer.setSelection(7, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);//transition
    }
}
