/*
 * Shows one branch's details: name, description, opening hours, address, an image pager, and map
 * and call buttons. The title and id come from the launching intent. The id keys a local cache
 * entry, whose contents arrive in GetCache_db. That callback renders any cached copy and then
 * always calls getData for a network refresh. A successful response re-renders the screen and
 * writes its JSON back under the same URL key. The items field is the single model read by setUI,
 * the click listeners and the pager adapter, so each new response changes what they all show.
 */
package com.talvonex.www.crystalcenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvonex.www.crystalcenter.connection.CallsConstants;
import com.talvonex.www.crystalcenter.connection.RetrofitNoAuthentication;
import com.talvonex.www.crystalcenter.connection.api.NoAuthenticationAPI;
import com.talvonex.www.crystalcenter.database.ApiHelper;
import com.talvonex.www.crystalcenter.database.DataBaseAble;
import com.talvonex.www.crystalcenter.database.DataBaseAdapter;
import com.talvonex.www.crystalcenter.models.BranchesDetailsItems;
import com.talvonex.www.crystalcenter.utils.CustomExceptionHandler;
import com.talvonex.www.crystalcenter.utils.Dialogs;
import com.talvonex.www.crystalcenter.utils.GlobalConstants;
import com.talvonex.www.crystalcenter.utils.UtilityHelper;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BranchDetails extends BaseActivity implements DataBaseAble {
    private BranchesDetailsItems items;
    private TextView txtTitle, txtDescription, OpeningText, AddressText;
    private ImageView LocationImage, CallImage, leftArrow, rightArrow;
    private String Title, id;
    private Type listType;
    private ProgressBar progressBar;
    private ViewPager mViewPager;

    private ApiHelper apiHelper;

    private CustomPagerAdapter mCustomPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before initUI because initToolBar uses Title; the extras must carry "Title" and
        // "id".
        getIntentData();
        UtilityHelper.getTokens(BranchDetails.this);
        initUI();
        apiHelper = new ApiHelper(this);
        // The key is the full request URL with the branch id, the same string that getData stores
        // under, so the two must stay identical. The answer comes back through GetCache_db, and
        // that callback is the only place getData is started.
        GlobalConstants.db.GetCache(CallsConstants.BASE_URL + "Branch/GetBranchDetails?branchId=" + id, 0, BranchDetails.this,apiHelper.App,apiHelper.Cache);
        setEvents();
    }

    private void getData() {
        if (Dialogs.isConnectedDialog(BranchDetails.this, false))
            RetrofitNoAuthentication.getClient().create(NoAuthenticationAPI.class).getBranchDetails(id, GlobalConstants.UserLanguageValue).enqueue(new Callback<BranchesDetailsItems>() {
                @Override
                public void onResponse(Call<BranchesDetailsItems> call,
                                       Response<BranchesDetailsItems> response) {
                    if (response.body() != null) {
                        progressBar.setVisibility(View.GONE);
                        items = response.body();
                        if (items != null) {
                            // false shows the map and call icons at once, with no fade, because a
                            // cached render may already be on screen.
                            setUI(false);
                            String data = new Gson().toJson(response.body());
                            // Stores the serialized response so the next visit can render from
                            // cache before the network answers.
                            GlobalConstants.db.SetCache(CallsConstants.BASE_URL + "Branch/GetBranchDetails?branchId=" + id, data, 0, BranchDetails.this,apiHelper.App,apiHelper.Cache);
                        }
                    } else
                        onFailure(call, null);
                }

                @Override
                public void onFailure(Call<BranchesDetailsItems> call, Throwable t) {
                    progressBar.setVisibility(View.GONE);
                    UtilityHelper.showToast(BranchDetails.this, "Something went wrong please try again later");
                }
            });
        else
            progressBar.setVisibility(View.GONE);
    }

    private void setEvents() {
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ViewPager clamps indexes past either end, so tapping at the last page stays
                // there; with no adapter the tap does nothing.
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
            }
        });
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
            }
        });
    }

    private void initUI() {
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);//transition
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(BranchDetails.this, BranchDetails.class, "BranchDetails"));
        setContentView(R.layout.activity_branch_details);
        initControls();
        initDrawableMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        initToolBar(getResources(), 0, Title);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Icons stay hidden until setUI has data for their listeners; the arrows stay gone until
        // there are at least two images.
        LocationImage.setVisibility(View.INVISIBLE);
        CallImage.setVisibility(View.INVISIBLE);
        rightArrow.setVisibility(View.GONE);
        leftArrow.setVisibility(View.GONE);
        // For Arabic the two drawables are swapped between the buttons, but leftArrow still steps
        // back one page and rightArrow steps forward.
        if (GlobalConstants.UserLanguage != null && GlobalConstants.UserLanguage.equals("ar")) {
            UtilityHelper.ChangeIconColor(leftArrow, getResources().getDrawable(R.drawable.right_arrow), Color.WHITE);
            UtilityHelper.ChangeIconColor(rightArrow, getResources().getDrawable(R.drawable.left_arrow), Color.WHITE);
        } else {
            UtilityHelper.ChangeIconColor(leftArrow, getResources().getDrawable(R.drawable.left_arrow), Color.WHITE);
            UtilityHelper.ChangeIconColor(rightArrow, getResources().getDrawable(R.drawable.right_arrow), Color.WHITE);
        }

        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimaryDark),
                PorterDuff.Mode.MULTIPLY);
        listType = new TypeToken<BranchesDetailsItems>() {
        }.getType();
        // Spinner stays until the request is answered or fails, or is hidden at once when offline.
        progressBar.setVisibility(View.VISIBLE);
    }

    private void initControls() {
        toolbar = findViewById(R.id.toolbar);
        LocationImage = findViewById(R.id.LocationImage);
        CallImage = findViewById(R.id.CallImage);
        txtTitle = findViewById(R.id.txtTitle);
        txtDescription = findViewById(R.id.txtDescription);
        OpeningText = findViewById(R.id.OpeningText);
        AddressText = findViewById(R.id.AddressText);
        mViewPager = findViewById(R.id.pager);
        rightArrow = findViewById(R.id.rightArrow);
        leftArrow = findViewById(R.id.leftArrow);
        progressBar = findViewById(R.id.progressBar);
    }

    private void getIntentData() {
        Intent i = getIntent();
        Title = i.getExtras().getString("Title");
        id = i.getExtras().getString("id");
    }

    private void setUI(boolean delay) {
        // An adapter is attached only when there is at least one image; otherwise the pager is
        // cleared.
        if (items.getBranchImageModel() != null && items.getBranchImageModel().size() > 0) {
            mCustomPagerAdapter = new CustomPagerAdapter(this);
            mViewPager.setAdapter(mCustomPagerAdapter);
        } else
            mViewPager.setAdapter(null);
        // Arrows appear only for two or more images, since with a single page there is nothing to
        // step to.
        if (items.getBranchImageModel() != null && items.getBranchImageModel().size() > 1) {
            rightArrow.setVisibility(View.VISIBLE);
            leftArrow.setVisibility(View.VISIBLE);

        }
        txtTitle.setText(items.getName());
        txtDescription.setVisibility(View.VISIBLE);
        txtDescription.setText(items.getDescription());
        OpeningText.setText(items.getOpeningHours());
        AddressText.setText(items.getAddress());
        // The listeners read items when tapped, so after a refresh they use the newest coordinates
        // and number.
        LocationImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String geoUri = "http://maps.google.com/maps?q=loc:%s,%s (%s)";
                geoUri = String.format(Locale.ENGLISH, geoUri, items.getLatitude(), items.getLongitude(), items.getName());
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(geoUri));
                startActivity(intent);
            }
        });
        CallImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (items.getMobile() != null) {
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call; a null mobile makes the tap do nothing.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + items.getMobile()));
                    startActivity(callIntent);
                }
            }
        });

        // delay is true only for the cached render, so the icons fade in after 500 ms; a network
        // render shows them directly.
        if (delay) {
            LocationImage.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LocationImage.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.FadeInRight).playOn(LocationImage);
                }
            }, 500);
            CallImage.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CallImage.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.FadeInLeft).playOn(CallImage);
                }
            }, 500);
        } else {
            CallImage.setVisibility(View.VISIBLE);
            LocationImage.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);//transition

    }

    @Override
    public void GetCache_db(String url, String data, int type) {
        if (data != null) {
            listType = new TypeToken<BranchesDetailsItems>() {
            }.getType();
            items = GlobalConstants.gson.fromJson(data, listType);
            setUI(true);
            getData();
        } else {
            getData();
        }
    }

    @Override
    public void SetCache_db(String url, int type) {
    }

    @Override
    public void GetApp_db(String url, String data, int type) {

    }

    @Override
    public void SetApp_db(String url, int type) {

    }


    /**
     * Inner class that reads the outer items, so each page index maps to the same index in the
     * branch's image list.
     */
    class CustomPagerAdapter extends PagerAdapter {

        Context mContext;
        LayoutInflater mLayoutInflater;
        ImageView imageView;
        ProgressBar progressBar;

        public CustomPagerAdapter(Context context) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            // Only built when the image list is non-empty.
            return items.getBranchImageModel().size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison
            // matches a page to its view; pager_item's root must be a RelativeLayout or this cast
            // throws.
            return view == ((RelativeLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = mLayoutInflater.inflate(R.layout.pager_item, container, false);

            // These fields are overwritten for each page, so they only ever refer to the most
            // recently created page.
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimaryDark),
                    PorterDuff.Mode.MULTIPLY);
            // Picasso loads the image at this position and resizes it to 350 by 350 pixels before
            // showing it.
            Picasso.get().load(items.getBranchImageModel().get(position).getImageUrl()).resize(350, 350).into(imageView);

            // The page has to be added to the container here; inflating with attach false does not
            // add it.
            container.addView(itemView);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added and returned as the key.
            container.removeView((RelativeLayout) object);
        }
    }
}
