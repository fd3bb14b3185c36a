/*
 * Shows the products of one category, chosen by the launching Intent, as a two-column staggered
 * grid, filled from the cache first. onCreate shows the spinner, arms a 7-second timeout and asks
 * the shared database for the cached page-1 JSON. GetCache_db paints that cache when it has items
 * and calls getData in both of its branches. getData fetches page 1 and, when the result has
 * items, replaces the grid and rewrites the cache under the same URL key. loadMore appends later
 * pages to the same list, guarded by relatedLoading and currentPage, and every request path shares
 * the handler, runnable and progressBar.
 */
package com.talvonex.www.crystalcenter.fragments;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvonex.www.crystalcenter.BaseActivity;
import com.talvonex.www.crystalcenter.R;
import com.talvonex.www.crystalcenter.adapters.SolventRecyclerViewAdapter;
import com.talvonex.www.crystalcenter.connection.CallsConstants;
import com.talvonex.www.crystalcenter.connection.RetrofitNoAuthentication;
import com.talvonex.www.crystalcenter.connection.api.NoAuthenticationAPI;
import com.talvonex.www.crystalcenter.database.ApiHelper;
import com.talvonex.www.crystalcenter.database.DataBaseAble;
import com.talvonex.www.crystalcenter.models.ProductsItems;
import com.talvonex.www.crystalcenter.utils.Connectivity;
import com.talvonex.www.crystalcenter.utils.CustomExceptionHandler;
import com.talvonex.www.crystalcenter.utils.Dialogs;
import com.talvonex.www.crystalcenter.utils.GlobalConstants;
import com.talvonex.www.crystalcenter.utils.UtilityHelper;

import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ItemsListActivity extends BaseActivity implements DataBaseAble {
    private RecyclerView recyclerView;
    private SolventRecyclerViewAdapter rcAdapter;
    private StaggeredGridLayoutManager gaggeredGridLayoutManager;
    private String Title;
    /**
     * items holds the list the adapter shows; newleyItems holds only the latest page from loadMore
     * until it is appended to items.
     */
    private ProductsItems items, newleyItems;
    /**
     * Category id from the "Id" extra, or 1 when the extra is absent; it is used both in the cache
     * key and in every request.
     */
    private int id;
    private ProgressBar progressBar;
    private boolean relatedLoading;
    private Type listType;
    private ApiHelper apiHelper;
    /**
     * Number of the last page asked for; it starts at 1 because page 1 comes from getData, so the
     * first loadMore asks for page 2.
     */
    private int currentPage = 1;

    private Handler handler = new Handler();
    /**
     * Hides the spinner 7 seconds after it is shown. getData's onFailure does nothing, so this is
     * what clears the spinner when the first page fails.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initUI, because the toolbar title is read from Title, and before the
        // cache key below is built from id.
        getIntentData();
        initUI();
        UtilityHelper.getTokens(this);

        apiHelper = new ApiHelper(this);

        listType = new TypeToken<ProductsItems>() {
        }.getType();



        progressBar.setVisibility(View.VISIBLE);
        // If no response hides the spinner first, the runnable hides it after 7000 ms.
        handler.postDelayed(runnable, 7000);



        // The key is the page-1 URL with this category's id, the same key getData writes, so a
        // second visit to the same category finds the earlier response; this activity is passed as
        // the DataBaseAble receiver whose GetCache_db takes the result.
        GlobalConstants.db.GetCache(CallsConstants.BASE_URL + "Category/GetCategoryItems?categoryId=" + id + "&pageNumber=1", 0, this, apiHelper.App, apiHelper.Cache);
        // getData is started here as well as from GetCache_db; each response with items replaces
        // items and restarts the adapter, so the last one to arrive is what stays on screen.
        getData();


    }


    private void getIntentData() {
        Intent intent = getIntent();
        id = intent.getIntExtra("Id", 1);
        Title = intent.getStringExtra("Title");
    }

    private void getData() {
        // When isConnectedDialog returns false nothing is sent and the spinner is left for the
        // runnable to hide.
        if (Dialogs.isConnectedDialog(this, false))
            RetrofitNoAuthentication.getClient().create(NoAuthenticationAPI.class).getCategoryItems(id, 1, GlobalConstants.UserLanguageValue).enqueue(new Callback<ProductsItems>() {
                @Override
                public void onResponse(Call<ProductsItems> call, Response<ProductsItems> response) {
                    // Removing the pending timeout first stops it from later hiding a spinner that
                    // loadMore has shown again.
                    handler.removeCallbacks(runnable);
                    progressBar.setVisibility(View.GONE);
                    if (response.body() != null) {
                        items = response.body();

                        // A null or empty list leaves any grid already painted from the cache on
                        // screen and keeps the old cache entry.
                        if (items.getProductItems() != null && items.getProductItems().size() > 0) {
                            setAdapterList();

                            Gson gson = new Gson();
                            String data = gson.toJson(response.body());

                            // Only page 1 is ever written to the cache; pages added by loadMore
                            // are not stored.
                            GlobalConstants.db.SetCache(CallsConstants.BASE_URL + "Category/GetCategoryItems?categoryId=" + id + "&pageNumber=1", data, 0, null, apiHelper.App, apiHelper.Cache);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ProductsItems> call, Throwable t) {
                }
            });
    }

    private void initUI() {
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        // Sets the handler for the whole process, not just for this screen.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this, ItemsListActivity.class, "ItemsListActivity"));

        setContentView(R.layout.activity_gallery);

        initControls();
        initDrawableMenu();

        // The menu icon is set to the back arrow, and the navigation click below finishes the
        // activity instead of opening a menu.
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);

        initToolBar(getResources(), 0, Title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    private void initControls() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // MULTIPLY with white keeps the drawable's own colours while tinting it.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);

    }


    private void setAdapterList() {

        recyclerView.setHasFixedSize(true);

        // The first call creates the 2-span vertical layout manager and the adapter over items'
        // list; later calls pass the current list to restart, so the layout manager is set only
        // once.
        if (rcAdapter == null) {
            gaggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(gaggeredGridLayoutManager);

            rcAdapter = new SolventRecyclerViewAdapter(ItemsListActivity.this, items.getProductItems(), ItemsListActivity.this);
            recyclerView.setAdapter(rcAdapter);
        } else
            rcAdapter.restart(items.getProductItems());
    }

    @Override
    public void SetApp_db(String url, int flag) {

    }

    @Override
    public void GetApp_db(String url, String data, int flag) {

    }

    @Override
    public void SetCache_db(String url, int flag) {

    }

    @Override
    public void GetCache_db(String url, String data, int flag) {


        // data is null when nothing is cached under the key, and then only the network load runs.
        if (data != null) {
            listType = new TypeToken<ProductsItems>() {
            }.getType();

            // Parses the JSON that getData stored, so the cached page has the same shape as a live
            // response.
            items = GlobalConstants.gson.fromJson(data, listType);

            if (items.getProductItems() != null && items.getProductItems().size() > 0) {
                setAdapterList();
            }
            getData();
        } else {
            getData();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        this.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }


    /**
     * Example: with currentPage at 1, a call moves it to 2 and requests page 2; if that fails, it
     * drops back to 1 and the next call asks for page 2 again.
     */
    public void loadMore() {
        // Prevents overlapping page requests. The flag is cleared when a page returns at least one
        // item, or, with the page stepped back, when the request fails or cannot be sent. After an
        // empty page, later calls return here.
        if (relatedLoading) return;

        relatedLoading = true;
        currentPage = currentPage + 1;
        if (Connectivity.isConnected(ItemsListActivity.this)) {
            progressBar.setVisibility(View.VISIBLE);
            handler.postDelayed(runnable, 7000);
            RetrofitNoAuthentication.getClient().create(NoAuthenticationAPI.class).getCategoryItems(id, currentPage, GlobalConstants.UserLanguageValue).enqueue(new Callback<ProductsItems>() {
                @Override
                public void onResponse(Call<ProductsItems> call, Response<ProductsItems> response) {
                    handler.removeCallbacks(runnable);
                    if (response.body() != null) {

                        newleyItems = response.body();

                        if (newleyItems.getProductItems() != null && newleyItems.getProductItems().size() >= 1) {
                            relatedLoading = false;
                            // Appending to items' own list keeps the earlier pages, and
                            // setAdapterList then restarts the adapter with the combined list.
                            items.getProductItems().addAll(newleyItems.getProductItems());
                            if (items.getProductItems() != null && items.getProductItems().size() > 0) {
                                setAdapterList();
                            }
                        } else {
                            // Leaving the flag set makes every later loadMore return at once, so
                            // an empty page is taken as the end of the category.
                            relatedLoading = true;
                        }
                        progressBar.setVisibility(View.GONE);
                    } else {
                        // A response with no body goes through onFailure with a null throwable,
                        // which hides the spinner, clears the flag and steps the page back.
                        onFailure(call, null);
                    }
                }

                @Override
                public void onFailure(Call<ProductsItems> call, Throwable t) {
                    progressBar.setVisibility(View.GONE);
                    relatedLoading = false;
                    currentPage = currentPage - 1;
                }
            });
        } else {
            // With no connection nothing is sent, so the increment above is undone and a later
            // call can retry the same page.
            relatedLoading = false;
            currentPage = currentPage - 1;
        }
    }

}
