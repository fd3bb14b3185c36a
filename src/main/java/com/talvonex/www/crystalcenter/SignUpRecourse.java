/*
 * Shows the privacy policy page in a WebView under a toolbar whose arrow icon closes the screen.
 * initUI binds the views, builds the arrow drawable and mirrors it for Arabic, and sets the
 * toolbar title. Only after that does onCreate load the page.
 */
package com.talvonex.www.crystalcenter;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.talvonex.www.crystalcenter.utils.CustomExceptionHandler;
import com.talvonex.www.crystalcenter.utils.GlobalConstants;
import com.talvonex.www.crystalcenter.utils.UiConstants;

public class SignUpRecourse extends AppCompatActivity {

    private Toolbar toolbar;
    private WebView webView;
    private MaterialMenuDrawable materialMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
        // Loaded after initUI, because webView is only bound there.
        webView.loadUrl("https://app-host.example/CrystalCenter.WebAPI/Privacy_Policy.html");
    }

    private void initUI() {
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this, SignUpRecourse.class, "SignUpRecourse"));
        setContentView(R.layout.activity_sign_up_recourse);
        initControls();
        //init meterial icons
        materialMenu = new MaterialMenuDrawable(this, UiConstants.Colors.colorWhite, MaterialMenuDrawable.Stroke.THIN);
        // A null language, or any value other than "ar" and "en", leaves the drawable's default
        // direction.
        if (GlobalConstants.UserLanguage != null) {
            if (GlobalConstants.UserLanguage.equals("ar"))
                materialMenu.setRTLEnabled(true);
            else if (GlobalConstants.UserLanguage.equals("en"))
                materialMenu.setRTLEnabled(false);
        }
        // The arrow state makes the navigation icon a back arrow, and the listener below finishes
        // the activity when it is tapped.
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        //init materialDesign stuff
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(materialMenu);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.PrivacyPolicy_st));
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initControls() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        webView = (WebView) findViewById(R.id.webView);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Applies the fade animation pair again as the screen is left.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
}
