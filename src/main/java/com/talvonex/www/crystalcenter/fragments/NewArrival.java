/*
 * Lists the sub-categories of parent category "1" in a ListView and opens ItemsListActivity for
 * the row that is tapped. onViewCreated shows the spinner with a 7-second timeout and requests the
 * cached page-1 JSON. GetCache_db shows that cache when it has entries and then calls getData,
 * which fetches page 1 and, when the result has entries, refreshes the list and rewrites the
 * cache. loadMore appends further pages to the same list. The activity captured in onAttach is
 * used for every network, resource and Intent call, so those calls depend on the fragment being
 * attached.
 */
package com.talvonex.www.crystalcenter.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvonex.www.crystalcenter.R;
import com.talvonex.www.crystalcenter.adapters.CategoriesAdapter;
import com.talvonex.www.crystalcenter.connection.CallsConstants;
import com.talvonex.www.crystalcenter.connection.RetrofitClient;
import com.talvonex.www.crystalcenter.database.ApiHelper;
import com.talvonex.www.crystalcenter.database.DataBaseAble;
import com.talvonex.www.crystalcenter.models.CategoriesItems;
import com.talvonex.www.crystalcenter.utils.Connectivity;
import com.talvonex.www.crystalcenter.utils.GlobalConstants;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewArrival extends Fragment implements DataBaseAble, AdapterView.OnItemClickListener {
    private ListView listview;
    /**
     * Set in onAttach, which runs before onViewCreated, so it is available when the view is wired
     * up.
     */
    private Activity activity;
    private CategoriesItems items, newleyItems;
    private CategoriesAdapter adapter;
    private int currentPage = 1;
    private ProgressBar progressBar;
    private boolean relatedLoading;
    private Type listType;
    private ApiHelper apiHelper;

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
        // The inflated layout must contain the listview and progressBar ids that onViewCreated
        // looks up.
        return inflater.inflate(R.layout.dining, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        apiHelper = new ApiHelper(activity);

        listview = (ListView) view.findViewById(R.id.listview);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);


        progressBar.getIndeterminateDrawable().setColorFilter(activity.getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
        progressBar.setVisibility(View.VISIBLE);
        // If nothing hides the spinner sooner, the runnable hides it after 7000 ms.
        handler.postDelayed(runnable, 7000);

        // This key matches the one getData writes, so the next visit reads the last page 1 that
        // had entries.
        GlobalConstants.db.GetCache(CallsConstants.BASE_URL + "Category/GetSubCategories?parentCategoryId=1&pageNumber=1", 0, this, apiHelper.App, apiHelper.Cache);

        listview.setOnItemClickListener(this);
    }


    private void getData() {
        // No connectivity check is made before sending; a failed call does nothing here and leaves
        // the spinner to the timeout.
        RetrofitClient.getInstance(activity).getAPIWorker().getSubCategories("1", 1, GlobalConstants.UserLanguageValue).enqueue(new Callback<CategoriesItems>() {
            @Override
            public void onResponse(Call<CategoriesItems> call, Response<CategoriesItems> response) {

                // The pending timeout is removed first so that it cannot later hide a spinner
                // shown again by loadMore.
                handler.removeCallbacks(runnable);
                progressBar.setVisibility(View.GONE);
                if (response.body() != null) {
                    items = response.body();

                    // An empty or null list keeps whatever the cache already put on screen and
                    // leaves the stored entry as it was.
                    if (items.getCategoryModel() != null && items.getCategoryModel().size() > 0) {
                        setAdapterList();

                        Gson gson = new Gson();
                        String data = gson.toJson(response.body());

                        // Only page 1 is cached; pages added by loadMore are not written.
                        GlobalConstants.db.SetCache(CallsConstants.BASE_URL + "Category/GetSubCategories?parentCategoryId=1&pageNumber=1", data, 0, null, apiHelper.App, apiHelper.Cache);
                    }

                }
            }

            @Override
            public void onFailure(Call<CategoriesItems> call, Throwable t) {
            }
        });
    }

    private void setAdapterList() {
        // The adapter is created once over items' list with this fragment passed in; later loads
        // hand the new list to restart instead of replacing the adapter.
        if (adapter == null) {
            adapter = new CategoriesAdapter(activity, R.layout.categories_items, items.getCategoryModel(), NewArrival.this);
            listview.setAdapter(adapter);
        } else {
            adapter.restart(items.getCategoryModel());
        }
    }


    @Override
    public void GetCache_db(String url, String data, int flag) {
        // data is null when the key has no entry, and then only the network request runs.
        if (data != null) {
            listType = new TypeToken<CategoriesItems>() {
            }.getType();

            // Parses the JSON stored by getData, so cached and live data have the same shape.
            items = GlobalConstants.gson.fromJson(data, listType);

            if (items.getCategoryModel() != null && items.getCategoryModel().size() > 0) {
                setAdapterList();
            }
            getData();
        } else {
            getData();
        }

    }

    @Override
    public void SetCache_db(String url, int flag) {

    }

    @Override
    public void GetApp_db(String url, String data, int flag) {

    }

    @Override
    public void SetApp_db(String url, int flag) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * position indexes items' list, which is the list the adapter was given or restarted with, so
     * rows and entries match.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (items.getCategoryModel() != null) {
            Intent myIntent = new Intent(activity, ItemsListActivity.class);
            // The "Title" and "Id" extras are the ones ItemsListActivity reads in getIntentData;
            // example: tapping the third row sends the name and id of element 2.
            myIntent.putExtra("Title", items.getCategoryModel().get(position).getName());
            myIntent.putExtra("Id", items.getCategoryModel().get(position).getId());

            activity.startActivity(myIntent);
        }
    }

    /**
     * Clears the support Fragment's child fragment manager through reflection once the fragment is detached.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        try {
            // If the field is not found or cannot be set, the checked exception is rethrown
            // unchecked from onDetach.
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
        // Guards against overlapping requests. The flag stays set after an empty page, which ends
        // paging for this fragment; a failure or no connection clears it and steps the page back.
        if (relatedLoading) return;

        relatedLoading = true;
        // Example: from 1 this requests page 2; a failure or no connection returns it to 1, so the
        // next call asks for page 2 again.
        currentPage = currentPage + 1;
        if (Connectivity.isConnected(activity)) {
            progressBar.setVisibility(View.VISIBLE);
            // Every shown spinner gets its own 7-second timeout, which a response then cancels.
            handler.postDelayed(runnable, 7000);
            RetrofitClient.getInstance(activity).getAPIWorker().getSubCategories("1", currentPage, GlobalConstants.UserLanguageValue).enqueue(new Callback<CategoriesItems>() {
                @Override
                public void onResponse(Call<CategoriesItems> call, Response<CategoriesItems> response) {
                    handler.removeCallbacks(runnable);
                    if (response.body() != null) {

                        newleyItems = response.body();

                        if (newleyItems != null) {
                            if (newleyItems.getCategoryModel() != null && newleyItems.getCategoryModel().size() >= 1) {
                                relatedLoading = false;
                                // Appending keeps earlier pages in the same list the adapter uses,
                                // and setAdapterList restarts it with the combined list.
                                items.getCategoryModel().addAll(newleyItems.getCategoryModel());
                                if (items.getCategoryModel() != null && items.getCategoryModel().size() > 0) {
                                    setAdapterList();
                                }
                            } else {
                                // The flag stays set, so later calls return at the guard.
                                relatedLoading = true;
                            }
                            progressBar.setVisibility(View.GONE);
                        }
                    } else {
                        // A response without a body is handled as a failure: the spinner is
                        // hidden, the flag cleared and the page stepped back.
                        onFailure(call, null);
                    }
                }

                @Override
                public void onFailure(Call<CategoriesItems> call, Throwable t) {
                    progressBar.setVisibility(View.GONE);
                    relatedLoading = false;
                    currentPage = currentPage - 1;
                }
            });
        } else {
            relatedLoading = false;
            currentPage = currentPage - 1;
        }
    }
}
