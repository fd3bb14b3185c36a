/*
 * Shows category 2's products in a paged grid. onCreate shows the progress bar with a 7-second
 * hide fallback, asks the cache store for page 1, and also calls getData. The cache answer arrives
 * through GetCache_db, which shows any cached list and calls getData again. items is the one list
 * both paths fill. setAdapterList builds the adapter on its first call and refreshes it after
 * that. currentPage and relatedLoading carry paging state between loadMore calls and the page-1
 * response.
 */
package com.talvonex.www.crystalcenter;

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
import com.mikepenz.materialdrawer.Drawer;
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
import com.talvonex.www.crystalcenter.utils.DrawerInit;
import com.talvonex.www.crystalcenter.utils.GlobalConstants;
import com.talvonex.www.crystalcenter.utils.UtilityHelper;

import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Shows the items of category 2 in a two-column staggered grid: the cached first page appears at
 * once, then the network copy replaces it unless later pages came first, and loadMore appends
 * later pages.
 */
public class GalleryActivity extends BaseActivity implements DataBaseAble {
    /**
     * items is the list on screen, and loadMore appends each new page to its product list.
     * newleyItems holds only the most recent page fetched.
     */
    private ProductsItems items,newleyItems;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager gaggeredGridLayoutManager;
    private SolventRecyclerViewAdapter rcAdapter;
    /**
     * This is the last page requested. loadMore raises it before sending and lowers it again when
     * the page can't be had, so it stays at 1 until a second page is asked for.
     */
    private int currentPage = 1;
    private boolean relatedLoading;
    private Handler handler=new Handler();
    private ApiHelper apiHelper;
    // Hides the progress bar if loading takes too long
    private Runnable runnable=new Runnable() {
        @Override
        public void run() {
            if (progressBar!=null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    };
    private Type listType;
    private Drawer drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
        UtilityHelper.getTokens(this);
        apiHelper=new ApiHelper(this);
        // Gson needs this type to parse cached JSON back into ProductsItems.
        listType=new TypeToken<ProductsItems>() {}.getType();
        progressBar.setVisibility(View.VISIBLE);
        // Every network response removes this runnable. If no response comes, the bar is still
        // hidden after 7000 ms.
        handler.postDelayed(runnable,7000);
        // The answer comes back through GetCache_db. The key must match the one getData passes to
        // SetCache, or cached data would never be found.
        GlobalConstants.db.GetCache(CallsConstants.BASE_URL+"Category/GetCategoryItems?categoryId=2&pageNumber=1",0,this,apiHelper.App,apiHelper.Cache);
        getData();
    }

    /**
     * Fetches page 1 only. On success it replaces the list, unless loadMore has already appended
     * later pages, and rewrites the cache; offline or on failure, any cached list stays on screen.
     */
    private void getData() {
        // When offline nothing is sent, so only the delayed runnable hides the progress bar.
        if (Dialogs.isConnectedDialog(this,false)) {
            RetrofitNoAuthentication.getClient().create(NoAuthenticationAPI.class).getCategoryItems(2, 1, GlobalConstants.UserLanguageValue).enqueue(new retrofit2.Callback<ProductsItems>() {
                @Override
                public void onResponse(Call<ProductsItems> call, Response<ProductsItems> response) {
                    handler.removeCallbacks(runnable);
                    progressBar.setVisibility(View.GONE);
                    if (response.body() != null) {
                        // A late answer keeps the later pages that loadMore has already appended.
                        if (currentPage == 1 || items.getProductItems().size() <= response.body().getProductItems().size())
                            items=response.body();
                        if (items != null) {
                            setAdapterList();
                            // The response body is cached, not items, so the cache holds page 1
                            // alone even when items was kept.
                            String dataSt=new Gson().toJson(response.body());
                            GlobalConstants.db.SetCache(CallsConstants.BASE_URL+"Category/GetCategoryItems?categoryId=2&pageNumber=1",dataSt,0,null,apiHelper.App,apiHelper.Cache);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ProductsItems> call, Throwable t) {

                }
            });
        }
    }

    private void initUI() {
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this, GalleryActivity.class, "GalleryActivity"));
        setContentView(R.layout.activity_gallery);
        initControls();
        initDrawableMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.BURGER);
        initToolBar(getResources(), R.string.Gallery_st, null);
        drawer = new DrawerInit(drawer, 3).initDrawer(this, toolbar);
    }

    private void initControls() {
        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.recyclerView);
        progressBar=findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimaryDark), android.graphics.PorterDuff.Mode.MULTIPLY);
    }



    /**
     * items must be non-null here, because both branches read its product list.
     */
    private void setAdapterList() {
        recyclerView.setHasFixedSize(true);
        if (rcAdapter== null) {
            // Two vertical columns. The layout manager and adapter are created once; later calls
            // only hand the adapter the current list.
            gaggeredGridLayoutManager = new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(gaggeredGridLayoutManager);
            rcAdapter = new SolventRecyclerViewAdapter(GalleryActivity.this, items.getProductItems(), null, this, true,null);
            recyclerView.setAdapter(rcAdapter);
        }else {
            rcAdapter.restart(items.getProductItems());
        }

    }

    @Override public void GetApp_db(String Url, String Value, int id) {

    }

    /**
     * A non-null Value is the cached page-1 JSON, parsed and shown before getData asks the
     * network. A null Value means nothing is cached, so only the network request runs.
     */
    @Override public void GetCache_db(String Url, String Value, int id) {
      if (Value!=null){
          listType = new TypeToken<ProductsItems>() {}.getType();
          items=GlobalConstants.gson.fromJson(Value,listType);
          setAdapterList();
          getData();
      }
      else getData();
    }

    @Override public void SetApp_db(String Url, int id) {

    }

    @Override public void SetCache_db(String Url, int id) {

    }

    /**
     * relatedLoading keeps page requests from overlapping: it is cleared when a non-empty page
     * arrives, or with the page number stepped back when the page can't be had.
     */
    public void loadMore() {
        if (relatedLoading){return;}
        relatedLoading = true;
        // The page number is raised before the request, so the call asks for the next page. The
        // failure paths lower it back.
        currentPage = currentPage + 1;
        if (Connectivity.isConnected(this)){
            progressBar.setVisibility(View.VISIBLE);
            handler.postDelayed(runnable,7000);
            RetrofitNoAuthentication.getClient().create(NoAuthenticationAPI.class).getCategoryItems(2, currentPage, GlobalConstants.UserLanguageValue).enqueue(new retrofit2.Callback<ProductsItems>() {
                @Override
                public void onResponse(Call<ProductsItems> call, Response<ProductsItems> response) {
                    handler.removeCallbacks(runnable);
                     if (response.body() != null) {
                         newleyItems=response.body();

                        if (newleyItems != null) {
                            // An empty or missing product list leaves relatedLoading true. Every
                            // later loadMore then returns at once, which stops paging after the
                            // last page.
                            if (newleyItems.getProductItems()!=null &&newleyItems.getProductItems().size()>=1 ) {
                                relatedLoading=false;
                                // New products go onto the end of items' own list, then
                                // setAdapterList refreshes the adapter.
                                items.getProductItems().addAll(newleyItems.getProductItems());
                                setAdapterList();
                            }else relatedLoading=true;
                            progressBar.setVisibility(View.GONE);

                        }
                    } else onFailure(call, null);

                }

                @Override
                public void onFailure(Call<ProductsItems> call, Throwable t) {
                    handler.removeCallbacks(runnable);
                    progressBar.setVisibility(View.GONE);
                    relatedLoading = false;
                    // Stepping back means the next loadMore asks for this same page again.
                    currentPage = currentPage - 1;
                }
            });
        } else {
            // Offline: nothing is sent, so the page number is undone at once.
            relatedLoading = false;
            currentPage = currentPage - 1;
        }
    }

    @Override
    public void onBackPressed() {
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
            // 3 is the same drawer index passed to DrawerInit, so this screen's entry stays marked
            // after returning.
            drawer.setSelection(3L, false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The fade pair runs for the transition away from this screen as well as the one into it.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

}
