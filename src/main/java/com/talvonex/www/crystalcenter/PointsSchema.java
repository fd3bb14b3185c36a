/*
 * Shows the percentage each of three tiers earns, fetched from an unauthenticated API call.
 * onCreate first builds the screen through initUI (layout, view lookups, toolbar, right-to-left
 * menu icon and tier gradient colors), then reads the stored tier into GlobalConstants.UserTear.
 * If the connection check passes, it queues a request in the user's language, and a non-empty
 * reply goes to setUserTear, which fills the texts and paints them with vertical gradients. The
 * gradient colors must already be set by initUI when setUserTear runs, because the shaders read
 * them.
 */
package com.talvonex.www.crystalcenter;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.talvonex.www.crystalcenter.connection.RetrofitNoAuthentication;
import com.talvonex.www.crystalcenter.connection.api.NoAuthenticationAPI;
import com.talvonex.www.crystalcenter.models.PointSchemaItems;
import com.talvonex.www.crystalcenter.utils.CustomExceptionHandler;
import com.talvonex.www.crystalcenter.utils.Dialogs;
import com.talvonex.www.crystalcenter.utils.GlobalConstants;
import com.talvonex.www.crystalcenter.utils.UiConstants;
import com.talvonex.www.crystalcenter.utils.UtilityHelper;

import retrofit2.Call;
import retrofit2.Response;

public class PointsSchema extends AppCompatActivity {

    // region #Controls
    private ImageView TopTierLogo;
    private TextView SilverText;
    private TextView SilverPointsText;
    private TextView GoldenText;
    private TextView GoldenPointsText;
    private TextView PlatinumText;
    private TextView PlatinumPointsText;
    // endregion

    private Toolbar toolbar;
    private MaterialMenuDrawable materialMenu;

    //colors
    private Shader silverTextShader;
    private Shader goldenTextShader;
    private Shader platinumTextShader;
    private int SilverStartColor;
    private int SilverEndColor;
    private int GoldenStartColor;
    private int GoldenEndColor;
    private int PlatinumStartColor;
    private int PlatinumEndColor;

    private PointSchemaItems items;
    private double percentage;
    String desc = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UtilityHelper.getTokens(this);

        // region #Initialize
        initUI();
        // endregion

        // get tear type number
        String tear = UtilityHelper.getPref("UserTear", this);
        // The stored preference must be an integer string; a null value leaves
        // GlobalConstants.UserTear as it was.
        if (tear != null)
            GlobalConstants.UserTear = Integer.parseInt(tear);

        // The request is only sent when this check returns true; otherwise the tier views keep
        // whatever the layout gives them.
        if (Dialogs.isConnectedDialog(this, false)) {
            Call<PointSchemaItems> call = RetrofitNoAuthentication.getClient().create(NoAuthenticationAPI.class).getTierConversionValues(GlobalConstants.UserLanguageValue);
            call.enqueue(new retrofit2.Callback<PointSchemaItems>() {
                @Override
                public void onResponse(Call<PointSchemaItems> call, Response<PointSchemaItems> response) {
                    // On Android, Retrofit delivers this callback on the main thread, so
                    // setUserTear can touch views directly.
                    if (response.body() != null) {
                        items = response.body();
                        if (items != null) {
                            if (items.getPointsSchemaModel() != null && items.getPointsSchemaModel().size() > 0) {
                                setUserTear();
                            }
                        }
                    }
                }

                // A failed request is dropped without feedback, and the screen keeps its layout
                // defaults.
                @Override
                public void onFailure(Call<PointSchemaItems> call, Throwable t) {
                }
            });
        }
    }

    private void initUI() {
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        // Handle crashes
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this, PointsSchema.class,
                "PointsSchema"));

        // The layout has to be set before initControls, because findViewById only finds views in
        // the current content view.
        setContentView(R.layout.activity_points_schema);

        // region #Instantiations
        initControls();
        // endregion

        // region #MaterialDesign Menu
        materialMenu = new MaterialMenuDrawable(this, UiConstants.Colors.colorWhite, MaterialMenuDrawable.Stroke.THIN);
        // The ARROW state draws the navigation icon as a back arrow, which matches the click
        // handler below that closes the screen.
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        // endregion




        // region #ToolBar
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(materialMenu);
        // Tapping the navigation icon finishes the activity, just as the back key does.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.PointsSchema_st));
        }
        // endregion



        // region #Set language
        if (GlobalConstants.UserLanguage != null) {
            // Arabic mirrors the menu icon and English turns mirroring off; any other value leaves
            // the drawable's default.
            if (GlobalConstants.UserLanguage.equals("ar")) {
                materialMenu.setRTLEnabled(true);
            } else if (GlobalConstants.UserLanguage.equals("en")) {
                materialMenu.setRTLEnabled(false);
            }
        }
        // endregion

        // region #Tier gradient colors
        SilverStartColor = Color.parseColor("#C0C0C0");
        // Each tier fades from its own color into the same dark end color, so the three differ
        // only at the top of the text.
        SilverEndColor = Color.parseColor("#585555");
        GoldenStartColor = Color.parseColor("#DAA520");
        GoldenEndColor = Color.parseColor("#585555");
        PlatinumStartColor = Color.parseColor("#d10a0a");
        PlatinumEndColor = Color.parseColor("#585555");
        // endregion
    }

    private void initControls() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // region # Instantiations
        TopTierLogo = (ImageView) findViewById(R.id.TopTierLogo);
        SilverPointsText = (TextView) findViewById(R.id.SilverPointsText);
        SilverText = (TextView) findViewById(R.id.SilverText);
        GoldenPointsText = (TextView) findViewById(R.id.GoldenPointsText);
        GoldenText = (TextView) findViewById(R.id.GoldenText);
        PlatinumText = (TextView) findViewById(R.id.PlatinumText);
        PlatinumPointsText = (TextView) findViewById(R.id.PlatinumPointsText);
        // endregion
    }

    /**
     * Reads entries 0, 1 and 2 of the schema list, in silver, golden, platinum order, so the reply
     * needs at least three items.
     */
    private void setUserTear() {
        desc = getResources().getString(R.string.Percentage_st);

        // The fraction is scaled to a percent, and the int cast truncates: 0.057 becomes 5.7 and
        // shows as "5 " plus the suffix. Float error can also drop a point, since 0.29 * 100 gives
        // 28.999999999999996, shown as 28.
        percentage = (items.getPointsSchemaModel().get(0).getPersentValue() * 100);
        SilverPointsText.setText((int)percentage + " " + desc);
        percentage = (items.getPointsSchemaModel().get(1).getPersentValue() * 100);
        GoldenPointsText.setText( (int)percentage + " " + desc);
        percentage = (items.getPointsSchemaModel().get(2).getPersentValue() * 100);
        PlatinumPointsText.setText((int)percentage + " " + desc);
        SilverText.setText(getResources().getText(R.string.TierOne_st));
        GoldenText.setText(getResources().getText(R.string.TierTow_st));
        PlatinumText.setText(getResources().getText(R.string.TierThree_st));

        // Apply Colors And Shaders

        // region # Paint Points text
        Shader SilverPointsPaint = new LinearGradient(0, 0, 0, SilverPointsText.getPaint().getTextSize(), new int[]{SilverStartColor, SilverEndColor},
                new float[]{0, 1}, Shader.TileMode.CLAMP);
        // Each gradient runs vertically from y = 0 to y = text size. With a 48 px text size, the
        // start color sits at the top and the end color at 48 px, and CLAMP holds the end colors
        // beyond that range.
        Shader GoldenPointsPaint = new LinearGradient(0, 0, 0, GoldenPointsText.getPaint().getTextSize(), new int[]{GoldenStartColor, GoldenEndColor},
                new float[]{0, 1}, Shader.TileMode.CLAMP);
        Shader PlatinumPointsPaint = new LinearGradient(0, 0, 0, PlatinumPointsText.getPaint().getTextSize(), new int[]{PlatinumStartColor, PlatinumEndColor},
                new float[]{0, 1}, Shader.TileMode.CLAMP);
        // endregion

        // region # Paint tier names
        silverTextShader = new LinearGradient(0, 0, 0, SilverText.getPaint().getTextSize(), new int[]{SilverStartColor, SilverEndColor},
                new float[]{0, 1}, Shader.TileMode.CLAMP);
        goldenTextShader = new LinearGradient(0, 0, 0, GoldenText.getPaint().getTextSize(), new int[]{GoldenStartColor, GoldenEndColor},
                new float[]{0, 1}, Shader.TileMode.CLAMP);
        platinumTextShader = new LinearGradient(0, 0, 0, PlatinumText.getPaint().getTextSize(), new int[]{PlatinumStartColor, PlatinumEndColor},
                new float[]{0, 1}, Shader.TileMode.CLAMP);
        // endregion

        SilverText.getPaint().setShader(silverTextShader);
        // A shader set on the paint replaces the text color when the text is drawn, so the texts
        // take the gradient.
        SilverPointsText.getPaint().setShader(SilverPointsPaint);
        GoldenText.getPaint().setShader(goldenTextShader);
        GoldenPointsText.getPaint().setShader(GoldenPointsPaint);
        PlatinumText.getPaint().setShader(platinumTextShader);
        PlatinumPointsText.getPaint().setShader(PlatinumPointsPaint);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Repeats the fade animation used on entry, so leaving the screen also fades.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    @Override
    public void onBackPressed() {
        // Back presses go through back(), which only calls the default handling.
        back();
    }

    private void back() {
        super.onBackPressed();
    }
}
