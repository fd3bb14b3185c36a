/*
 * Shows a paged list of category items in a list view, loading it first from cache and then from
 * the network. On view creation it asks the shared db object for the cached page-one response and
 * passes itself as the callback. GetCache_db renders any cached JSON and then calls getData, which
 * fetches page one, refreshes the list and writes the new JSON back under the same URL key.
 * loadMore appends further pages, guarded by the relatedLoading flag and the currentPage counter.
 * A delayed runnable hides the progress bar if no response arrives within 7 seconds, and each
 * response cancels it.
 */
package com.talvonex.www.crystalcenter.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.talvonex.www.crystalcenter.R;
import com.talvonex.www.crystalcenter.adapters.BrandsAdapter;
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

public class Brands extends Fragment implements DataBaseAble {

    /**
     * Last page number requested; it starts at 1 because getData loads page one, and loadMore
     * steps it back when a request fails or cannot be sent.
     */
    private int currentPage = 1;
    private ProgressBar progressBar;
    private ListView listview;
    /**
     * Most recent page returned to loadMore; its items are appended into items.
     */
    private ProductsItems newleyItems;
    private Activity activity;
    private Type listType;
    /**
     * Full data behind the list; loadMore appends to its product list in place, so it assumes this
     * was already set from cache or getData.
     */
    private ProductsItems items;
    /**
     * Created on the first setAdapterList call, then reused for every later refresh.
     */
    private BrandsAdapter adapter;
    private ApiHelper apiHelper;

    private Handler handler = new Handler();
    /**
     * Timeout that hides the progress bar; it is posted with each request and removed when a
     * response arrives, so it only fires when the server is slow or the request fails.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {

            if (progressBar != null)
                progressBar.setVisibility(View.GONE);

        }
    };
    /**
     * True while a loadMore request is outstanding; after an empty page it stays true, so later
     * loadMore calls return at once.
     */
    private boolean relatedLoading;
    private Intent myIntent;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dining, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The activity captured in onAttach supplies the context here, since onAttach runs before
        // the view is created.
        apiHelper = new ApiHelper(activity);
        listview = (ListView) view.findViewById(R.id.listview);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(activity.getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);

        progressBar.setVisibility(View.VISIBLE);
        handler.postDelayed(runnable, 7000);// hide the progress bar after a 7000 millisecond timeout

        // getData is called only from GetCache_db, so the network fetch starts only after this
        // lookup reports back through that callback.
        GlobalConstants.db.GetCache(CallsConstants.BASE_URL + "Category/GetBrandCategories?brandId=" + 1 + "&pageNumber=" + 1, 0, Brands.this,apiHelper.App,apiHelper.Cache);

    }

    /**
     * Fetches page one of category 3 in the user's language; on success it hides the progress bar,
     * shows the list and caches the response JSON.
     */
    private void getData() {

        RetrofitNoAuthentication.getClient().create(NoAuthenticationAPI.class)
                .getCategoryItems(3, 1, GlobalConstants.UserLanguageValue)
                .enqueue(new Callback<ProductsItems>() {
                    @Override
                    public void onResponse(Call<ProductsItems> call, Response<ProductsItems> response) {

                        Log.e("Body", new Gson().toJson(response.body()));

                        // The response arrived, so the 7-second timeout is no longer needed.
                        handler.removeCallbacks(runnable);

                        progressBar.setVisibility(View.GONE);
                        // A null body, as Retrofit gives for an HTTP error status, leaves any
                        // cached list on screen unchanged.
                        if (response.body() != null) {
                            items = response.body();

                            if (items.getProductItems() != null) {

                                setAdapterList();

                                String json_string = new Gson().toJson(response.body());

                                // Stores the fresh JSON under the same key string that
                                // onViewCreated looks up, so the next visit can render it before
                                // the network answers.
                                GlobalConstants.db.SetCache(CallsConstants.BASE_URL + "Category/GetBrandCategories?brandId=" + 1 + "&pageNumber=" + 1, json_string, 0,null,apiHelper.App,apiHelper.Cache);
                            }

                        }
                    }

                    // Failure leaves the list as it is; the pending runnable still hides the
                    // progress bar after 7 seconds.
                    @Override
                    public void onFailure(Call<ProductsItems> call, Throwable t) {
                    }
                });

    }

    /**
     * The first call builds the adapter around the current product list and attaches it; later
     * calls pass the list to adapter.restart instead of replacing the adapter.
     */
    private void setAdapterList() {

        if (adapter == null) {
            adapter = new BrandsAdapter(activity, R.layout.brands_items, items.getProductItems(), Brands.this);
            listview.setAdapter(adapter);
        } else {

            adapter.restart(items.getProductItems());
        }

    }



    /**
     * Non-null cached data is parsed as ProductsItems JSON. Either way getData then runs,
     * so cached items show first and the fresh response replaces them.
     */
    @Override
    public void GetCache_db(String url, String data, int flag) {

        if (data != null) {

            try {

                // A TypeToken for a non-generic type resolves to the plain ProductsItems class.
                listType = new TypeToken<ProductsItems>() {
                }.getType();
                items = GlobalConstants.gson.fromJson(data, listType);
                setAdapterList();
            } catch (Exception e) {

                // A parse failure is only logged; the network fetch below still runs.
                Log.e("Exception", e.toString() + " !");
            }

            getData();
        } else {

            getData();
        }

    }

    /**
     * The app-store and cache-write callbacks are not used by this fragment, so they are left
     * empty.
     */
    @Override
    public void GetApp_db(String url, String data, int flag) {

    }

    @Override
    public void SetApp_db(String url, int flag) {

    }

    @Override
    public void SetCache_db(String url, int flag) {

    }

    /**
     * Stores the activity used as context by onViewCreated, setAdapterList and loadMore.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // reset the support library's child fragment manager so it is not reused after detach
        try {
            // If the field is missing or cannot be written, the reflection error is rethrown
            // unchecked, so detach fails.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Requests the next page of category 3 and appends its items. For example, after page 1 the
     * first call asks for page 2; if that fails, currentPage goes back to 1, so the next call asks
     * for page 2 again.
     */
    public void loadMore() {

        // Blocks overlapping page requests. The flag is cleared when a non-empty page arrives, or,
        // with the page stepped back, when the request fails or cannot be sent.
        if (relatedLoading) {
            return;
        }
        relatedLoading = true;
        currentPage += 1;
        // Offline, no request is sent and the else branch undoes both the flag and the page
        // increment.
        if (Connectivity.isConnected(activity)) {
            progressBar.setVisibility(View.VISIBLE);

            handler.postDelayed(runnable, 7000);// hide the progress bar after a 7000 millisecond timeout


            RetrofitNoAuthentication.getClient().create(NoAuthenticationAPI.class)
                    .getCategoryItems(3, currentPage, GlobalConstants.UserLanguageValue)
                    .enqueue(new Callback<ProductsItems>() {
                        @Override
                        public void onResponse(Call<ProductsItems> call, Response<ProductsItems> response) {

                            Log.e("response", new GsonBuilder().setPrettyPrinting()
                                    .create().toJson(response.body()));

                            handler.removeCallbacks(runnable);

                            if (response.body() != null) {
                                newleyItems = response.body();
                                // Only a non-empty page is appended; an empty one keeps
                                // relatedLoading true and does not step the page back.
                                if (newleyItems.getProductItems() != null && newleyItems.getProductItems().size() >= 1) {

                                    relatedLoading = false;
                                    // Appends to the current list in place, then setAdapterList
                                    // passes it to the adapter; this throws if items was never
                                    // set.
                                    items.getProductItems().addAll(newleyItems.getProductItems());
                                    setAdapterList();

                                } else {
                                    relatedLoading = true;
                                }

                            } else {
                                // A null body is handled as a failure, which hides the progress
                                // bar, clears the flag and steps the page back.
                                onFailure(call, null);
                            }
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailure(Call<ProductsItems> call, Throwable t) {
                            progressBar.setVisibility(View.GONE);
                            relatedLoading = false;
                            currentPage -= 1;
                        }
                    });
        } else {
            relatedLoading = false;
            currentPage -= 1;
        }
    }

}
