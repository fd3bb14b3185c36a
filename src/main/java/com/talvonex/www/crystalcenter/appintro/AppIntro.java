/*
 * Shows the intro layout with a single button whose action depends on the From extra, read once at
 * creation.
 */
package com.talvonex.www.crystalcenter.appintro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.talvonex.www.crystalcenter.R;
import com.talvonex.www.crystalcenter.SignUp;

/**
 * Intro page. Opened from Splash ("From" = "Splash") it continues to SignUp; from AboutUs it
 * just closes.
 */
public class AppIntro extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_intro);
        // Calling equals on the literal needs no null check; a missing extra counts as not from
        // Splash.
        final boolean fromSplash = "Splash".equals(getIntent().getStringExtra("From"));
        findViewById(R.id.introButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fromSplash)
                    startActivity(new Intent(AppIntro.this, SignUp.class));
                // Finishing in both cases keeps the intro off the back stack, so pressing back
                // from SignUp does not return here.
                finish();
            }
        });
    }
}
