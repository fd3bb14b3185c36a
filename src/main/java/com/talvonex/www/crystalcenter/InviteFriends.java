/*
 * Shows the user's invite code and shares it with a fixed invite text. onCreate builds the UI with
 * its controls hidden, reads the token with getTokens, then getUserData fetches or reads the code.
 * animateControls reveals the controls. In parallel, system resource "2" is fetched into
 * inviteText. Both values are set by asynchronous callbacks, and the share button reads whatever
 * each holds at the moment it is clicked.
 */
package com.talvonex.www.crystalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.mikepenz.materialdrawer.Drawer;
import com.talvonex.www.crystalcenter.connection.RetrofitClient;
import com.talvonex.www.crystalcenter.connection.RetrofitNoAuthentication;
import com.talvonex.www.crystalcenter.connection.api.NoAuthenticationAPI;
import com.talvonex.www.crystalcenter.models.VerifyMobileNumber;
import com.talvonex.www.crystalcenter.utils.Connectivity;
import com.talvonex.www.crystalcenter.utils.CustomExceptionHandler;
import com.talvonex.www.crystalcenter.utils.Dialogs;
import com.talvonex.www.crystalcenter.utils.DrawerInit;
import com.talvonex.www.crystalcenter.utils.GlobalConstants;
import com.talvonex.www.crystalcenter.utils.UtilityHelper;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Response;

public class InviteFriends extends BaseActivity {
    private ImageView logoCakeShop;
    private TextView UserCode,description;
    /**
     * Both strings start empty, so sharing works before either response arrives, but with missing
     * parts.
     */
    private String userCodeSt="";
    private String inviteText="";
    private Button sendButton;
    private Drawer drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
        UtilityHelper.getTokens(this);
        getUserData();
        // Offline, inviteText stays empty and the shared message carries only the code.
        if (Connectivity.isConnected(this)){
            RetrofitNoAuthentication.getClient().create(NoAuthenticationAPI.class)
                    .getSystemResource("2",GlobalConstants.UserLanguageValue)
                    .enqueue(new retrofit2.Callback<VerifyMobileNumber>() {
                        @Override
                        public void onResponse(Call<VerifyMobileNumber> call, Response<VerifyMobileNumber> response) {
                            if (response.body()!=null){
                                VerifyMobileNumber systemResource=response.body();
                                // Only a succeeded response replaces inviteText. Any other outcome
                                // keeps the previous value.
                                if (systemResource.getIsSucceeded()){
                                    inviteText=systemResource.getData();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<VerifyMobileNumber> call, Throwable t) {

                        }
                    });
        }
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // With inviteText "Join us" and code "AB12", the shared text is Join us, a space,
                // a line break, then "AB12" in double quotes.
                sharingIntent.putExtra(Intent.EXTRA_TEXT,inviteText+" \n\""+userCodeSt+"\"");
                startActivity(Intent.createChooser(sharingIntent, "Share Via"));
            }
        });
    }

    /**
     * Uses the stored code when there is one; otherwise it requests the code, stores it with
     * putPref, and only then reveals the controls (with an empty code when the request fails).
     */
    private void getUserData() {
        userCodeSt=UtilityHelper.getPref("UserCode",this);
        // A stored literal "null" counts as no code, the same as a missing preference.
        if (userCodeSt==null || userCodeSt.equals("null")){
            if (Dialogs.isConnectedDialog(this,false)){
                // GlobalConstants.AccessToken must already be loaded, which is why getTokens runs
                // before getUserData in onCreate.
                RetrofitClient.getInstance(this).getAPIWorker().getUserCode(GlobalConstants.AccessToken,GlobalConstants.UserLanguageValue).enqueue(new retrofit2.Callback<VerifyMobileNumber>() {
                    @Override
                    public void onResponse(Call<VerifyMobileNumber> call, Response<VerifyMobileNumber> response) {
                        if (response.body() != null) {
                            VerifyMobileNumber userCodeResponse = response.body();
                            if (userCodeResponse.getIsSucceeded()) {
                                userCodeSt = userCodeResponse.getData();
                                UtilityHelper.putPref("UserCode",userCodeSt,InviteFriends.this);
                                UserCode.setText(userCodeSt);
                            }
                        }
                        // Controls are revealed whether or not a code came back. A failed request
                        // leaves the code text unset.
                        animateControls();
                    }
                    @Override
                    public void onFailure(Call<VerifyMobileNumber> call, Throwable t) {
                        animateControls();
                    }
                });
            }else {
                animateControls();
            }
        }else {
            UserCode.setText(userCodeSt);
            animateControls();
        }
    }

    private void initUI() {
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this, InviteFriends.class, "InviteFriends"));
        setContentView(R.layout.activity_invite_friends);
        initControls();
        initDrawableMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.BURGER);
        initToolBar(getResources(), R.string.InviteFriends_st, null);
        drawer = new DrawerInit(drawer, 2).initDrawer(this, toolbar);

        // These start INVISIBLE, not GONE, so the layout keeps their space and nothing shifts when
        // they fade in.
        logoCakeShop.setVisibility(View.INVISIBLE);
        UserCode.setVisibility(View.INVISIBLE);
        sendButton.setVisibility(View.INVISIBLE);
        description.setVisibility(View.INVISIBLE);
        Picasso.get().load(R.drawable.splash_logo).into(logoCakeShop);
    }

    private void initControls() {
        toolbar = findViewById(R.id.toolbar);
        logoCakeShop=(ImageView)findViewById(R.id.logoCakeShop);
        UserCode=(TextView) findViewById(R.id.UserCode);
        description=(TextView) findViewById(R.id.description);
        sendButton = findViewById(R.id.sendButton);
    }

    /**
     * The logo and code appear after 500 ms, and the button and description after 1000 ms. Each
     * view is made visible just before its YoYo animation plays.
     */
    private void animateControls() {
        logoCakeShop.postDelayed(new Runnable() {
            @Override
            public void run() {
                logoCakeShop.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInDown).playOn(logoCakeShop);
            }
        },500);
        UserCode.postDelayed(new Runnable() {
            @Override
            public void run() {
                UserCode.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(UserCode);
            }
        },500);
        sendButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendButton.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).playOn(sendButton);
            }
        },1000);
        description.postDelayed(new Runnable() {
            @Override
            public void run() {
                description.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).playOn(description);
            }
        },1000);
    }

    @Override public void onBackPressed() {
        back();
    }

    public void back() {
        if (drawer != null && drawer.isDrawerOpen()) {
            drawer.closeDrawer();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (drawer != null) {
            // 2 matches the drawer index given to DrawerInit for this screen.
            drawer.setSelection(2L, false);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
}
