/*
 * Shows products of a fixed category in a two-column staggered grid, filled from the cache first.
 * onViewCreated shows the spinner with a 7-second timeout and requests cached JSON under one fixed
 * URL key. GetCache_db parses and shows that data and then calls getData, which requests category
 * 16, page 1. When that result has items, getData refreshes the grid, rewrites the same cache key
 * and attaches a scroll listener to the RecyclerView. loadMore asks for category 16 from page 2
 * onwards and appends to the same list; the handler, runnable and progressBar are shared by all
 * requests.
 */
package com.talvonex.www.crystalcenter.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvonex.www.crystalcenter.R;
import com.talvonex.www.crystalcenter.adapters.SolventRecyclerViewAdapter;
import com.talvonex.www.crystalcenter.connection.CallsConstants;
import com.talvonex.www.crystalcenter.connection.RetrofitNoAuthentication;
import com.talvonex.www.crystalcenter.connection.api.NoAuthenticationAPI;
import com.talvonex.www.crystalcenter.database.ApiHelper;
import com.talvonex.www.crystalcenter.database.DataBaseAble;
import com.talvonex.www.crystalcenter.models.ProductsItems;
import com.talvonex.www.crystalcenter.utils.Connectivity;
import com.talvonex.www.crystalcenter.utils.GlobalConstants;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Offers extends Fragment implements DataBaseAble {
    private RecyclerView recyclerView;
    private SolventRecyclerViewAdapter rcAdapter;
    private StaggeredGridLayoutManager gaggeredGridLayoutManager;
    /**
     * items is the list the adapter shows; newleyItems is only the latest page from loadMore,
     * before it is appended.
     */
    private ProductsItems items, newleyItems;


    private Activity activity;
    private ProgressBar progressBar;
    private boolean relatedLoading;
    private Type listType;
    private int currentPage = 1;
    private ApiHelper apiHelper;
    private Intent myIntent;
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must provide the recyclerView and progressBar ids used in onViewCreated.
        return inflater.inflate(R.layout.cakes, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // activity is already set because onAttach runs before onViewCreated.
        apiHelper = new ApiHelper(activity);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);


        progressBar.getIndeterminateDrawable().setColorFilter(activity.getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
        progressBar.setVisibility(View.VISIBLE);
        // If no response hides the spinner sooner, the runnable hides it after 7000 ms.
        handler.postDelayed(runnable, 7000);


        // The same key string is written by getData, so this read returns what the last page-1
        // response with items stored.
        GlobalConstants.db.GetCache(CallsConstants.BASE_URL + "Category/GetCategoryItems?categoryId=1&pageNumber=1", 0, this, apiHelper.App, apiHelper.Cache);
    }


    private void getData() {
        // No connectivity check is made here; a failed call does nothing and leaves the spinner to
        // the timeout.
        RetrofitNoAuthentication.getClient().create(NoAuthenticationAPI.class).getCategoryItems(16, 1, GlobalConstants.UserLanguageValue).enqueue(new Callback<ProductsItems>() {
            @Override
            public void onResponse(Call<ProductsItems> call, Response<ProductsItems> response) {
                // Cancelling the timeout first keeps it from hiding a spinner that loadMore shows
                // later.
                handler.removeCallbacks(runnable);
                progressBar.setVisibility(View.GONE);
                if (response.body() != null) {
                    items = response.body();

                    // An empty or null list keeps what the cache showed and leaves the stored
                    // entry unchanged.
                    if (items.getProductItems() != null && items.getProductItems().size() > 0) {
                        setAdapterList();

                        Gson gson = new Gson();
                        String data = gson.toJson(response.body());

                        // Only page 1 is cached; pages from loadMore are not written.
                        GlobalConstants.db.SetCache(CallsConstants.BASE_URL + "Category/GetCategoryItems?categoryId=1&pageNumber=1", data, 0, null, apiHelper.App, apiHelper.Cache);
                    }
                }
            }

            @Override
            public void onFailure(Call<ProductsItems> call, Throwable t) {
            }
        });

        // The listener is added each time getData runs.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                StaggeredGridLayoutManager manager = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager());
                // invalidateSpanAssignments makes the staggered layout drop the span positions it
                // has stored, so items are laid out again after scrolling; the cast needs the
                // layout manager that setAdapterList installs.
                manager.invalidateSpanAssignments();
            }
        });
    }


    private void setAdapterList() {
        // The first call installs the 2-span vertical layout and creates the adapter over items'
        // list; later calls only pass the list to restart.
        if (rcAdapter == null) {
            gaggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(gaggeredGridLayoutManager);

            rcAdapter = new SolventRecyclerViewAdapter(activity, items.getProductItems(), null, null, false, Offers.this);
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
        // data is null when the key has no entry, and then only the network request runs.
        if (data != null) {
            listType = new TypeToken<ProductsItems>() {
            }.getType();

            items = GlobalConstants.gson.fromJson(data, listType);
            // Here the cached list goes to setAdapterList without first checking that it has
            // items.
            setAdapterList();
            getData();
        } else {
            getData();
        }

    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }


    /**
     * Clears the support Fragment's child fragment manager through reflection once the fragment is detached.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public void loadMore() {
        // Blocks concurrent page loads. The flag is cleared after a non-empty page, or, with the
        // page stepped back, after a failure or no connection; an empty page stops further loading.
        if (relatedLoading) return;

        relatedLoading = true;
        // Example: from 1 this requests page 2; a failure or no connection sets it back to 1, so
        // the next call retries page 2.
        currentPage = currentPage + 1;
        if (Connectivity.isConnected(activity)) {
            progressBar.setVisibility(View.VISIBLE);
            handler.postDelayed(runnable, 7000);
            RetrofitNoAuthentication.getClient().create(NoAuthenticationAPI.class).getCategoryItems(16, currentPage, GlobalConstants.UserLanguageValue).enqueue(new Callback<ProductsItems>() {
                @Override
                public void onResponse(Call<ProductsItems> call, Response<ProductsItems> response) {
                    handler.removeCallbacks(runnable);
                    if (response.body() != null) {

                        newleyItems = response.body();

                        if (newleyItems != null) {
                            if (newleyItems.getProductItems() != null && newleyItems.getProductItems().size() >= 1) {
                                relatedLoading = false;
                                // Appending to items' list keeps earlier pages, and setAdapterList
                                // restarts the adapter with the combined list.
                                items.getProductItems().addAll(newleyItems.getProductItems());
                                setAdapterList();
                            } else {
                                // The flag stays set after an empty page, so later calls stop at
                                // the guard.
                                relatedLoading = true;
                            }
                            progressBar.setVisibility(View.GONE);
                        }
                    } else {
                        // A response without a body takes the failure path: spinner hidden, flag
                        // cleared, page stepped back.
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
            // Nothing was sent, so the increment is undone and the flag cleared for a later retry.
            relatedLoading = false;
            currentPage = currentPage - 1;
        }
    }
}
