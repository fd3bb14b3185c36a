/*
 * Lets the user pick a country during sign-up: it loads the country list from an endpoint that
 * needs no authentication, lists the names, filters them as the user types, and on a tap sends the
 * chosen country to SignUp and closes. items holds the server response, and names copies its
 * country names in the same order, index for index. The click handler depends on that order to map
 * a tapped name back to its country. searchNames holds the filtered subset behind a second
 * adapter, and whichever adapter was set last is the one the list shows.
 */
package com.talvonex.www.crystalcenter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.talvonex.www.crystalcenter.connection.RetrofitNoAuthentication;
import com.talvonex.www.crystalcenter.connection.api.NoAuthenticationAPI;
import com.talvonex.www.crystalcenter.models.CountriesItems;
import com.talvonex.www.crystalcenter.utils.CustomExceptionHandler;
import com.talvonex.www.crystalcenter.utils.Dialogs;
import com.talvonex.www.crystalcenter.utils.GlobalConstants;
import com.talvonex.www.crystalcenter.utils.UiConstants;
import com.talvonex.www.crystalcenter.utils.UtilityHelper;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CountriesActivity extends AppCompatActivity {
    private ListView listView;
    private Toolbar toolbar;
    private EditText searchEdit;
    private MaterialMenuDrawable materialMenu;
    private ProgressBar progressBar;
    private ArrayAdapter<String> adapter,searchAdapter;
    private ArrayList<String> names= new ArrayList<>(),searchNames = new ArrayList<>();
    private CountriesItems items;
    private Intent myIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
        getAllCountries();
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (searchEdit.getText().toString()!=null){
                    // An empty search box puts the full list back; any other text shows the
                    // filtered list.
                    if (searchEdit.getText().toString().length()==0){
                        setAdapterList();
                    }else if (!searchEdit.getText().toString().matches("")){
                        searchList(searchEdit.getText().toString());
                    }
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped text is looked up in names because, while a search is active,
                // position refers to the filtered list. Example: typing "jor" shows Jordan at
                // position 0, but its entry in items is found at its index in the full list.
                String countryName = parent.getAdapter().getItem(position).toString();
                for (int i=0;i<names.size();i++){
                    if (names.get(i).equals(countryName)){
                        myIntent = new Intent(CountriesActivity.this,SignUp.class);
                        // REORDER_TO_FRONT brings an existing SignUp instance to the front instead
                        // of stacking a new one. finish then removes this picker from the back
                        // stack.
                        myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        // The "" + turns the numeric id into a String extra.
                        myIntent.putExtra("CountryId",""+items.getCountriesList().get(i).getId());
                        myIntent.putExtra("CallingCode",items.getCountriesList().get(i).getCallingCode());
                        myIntent.putExtra("CountryName",items.getCountriesList().get(i).getName());
                        startActivity(myIntent);
                        finish();
                    }
                }

            }
        });
    }

    private void getAllCountries() {
        // The spinner is tinted with the app's dark primary color.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.MULTIPLY);
        // The fetch runs only when the connection check passes; otherwise the spinner stays hidden
        // and the list stays empty.
        if(Dialogs.isConnectedDialog(this,false)){
            progressBar.setVisibility(View.VISIBLE);
            NoAuthenticationAPI noAuthenticationAPI = RetrofitNoAuthentication.getClient().create(NoAuthenticationAPI.class);
            noAuthenticationAPI.getCountries(GlobalConstants.UserLanguageValue).enqueue(new Callback<CountriesItems>() {
                @Override
                public void onResponse(Call<CountriesItems> call, Response<CountriesItems> response) {
                    if(response.body()!=null){
                        // A null body keeps any earlier items. setAdapterList still runs and does
                        // nothing if items is null.
                        items = response.body();
                    }
                    setAdapterList();
                    progressBar.setVisibility(View.GONE);
                }
                @Override
                public void onFailure(Call<CountriesItems> call, Throwable t) {
                    // On failure the spinner is hidden, the list is left as it was and a toast
                    // says so.
                    Log.e("onFailure","onFailure");
                    progressBar.setVisibility(View.GONE);
                    UtilityHelper.showToast(CountriesActivity.this, "Something went wrong please try again later");
                }
            });
        }
    }

    /**
     * names is refilled in place, and it is the list that backs adapter, so notifyDataSetChanged
     * is enough to refresh it. Setting the adapter again switches the list back from
     * searchAdapter.
     */
    private void setAdapterList() {
        if(items!=null && items.getCountriesList()!=null){
            if(names!=null){
                names.clear();
            }
            for(int i = 0 ; i< items.getCountriesList().size(); i++){
                names.add(items.getCountriesList().get(i).getName());

            }
            if(adapter==null){
                // The adapter uses names directly as its data, so later changes to names show up
                // after notifyDataSetChanged.
                adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, android.R.id.text1,names);
                listView.setAdapter(adapter);
            }else{
                adapter.notifyDataSetChanged();
                listView.setAdapter(adapter);
            }
        }
    }

    private void initUI() {
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this,CountriesActivity.class,
                "CountriesActivity"));
        setContentView(R.layout.activity_countries);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        searchEdit = (EditText)findViewById(R.id.searchEdit);
        listView = (ListView)findViewById(R.id.searchList);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        materialMenu = new MaterialMenuDrawable(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(materialMenu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        // Only "ar" turns on right-to-left for the menu icon and only "en" turns it off; any other
        // value leaves the drawable's default.
        if(GlobalConstants.UserLanguage!=null){
            if(GlobalConstants.UserLanguage.equals("ar")){
                materialMenu.setRTLEnabled(true);
            }else if(GlobalConstants.UserLanguage.equals("en")){
                materialMenu.setRTLEnabled(false);
            }
        }
        // Each divider is a 1-pixel line that fades from transparent at both ends to the countries
        // color in the middle.
        int[] colors = {Color.TRANSPARENT, UiConstants.Colors.colorCountries, Color.TRANSPARENT};
        listView.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors));
        listView.setDividerHeight(1);
    }

    /**
     * Filters the names by a case-insensitive substring match. Example: "UNI" matches "United
     * Kingdom" and "Tunisia". It reads names[i] for each country index, so names must already have
     * been filled from the same items. That is guaranteed because setAdapterList runs as soon as
     * items is assigned.
     */
    private void searchList(String stringToSearch){
        if(items!=null && items.getCountriesList()!=null){
            if(searchNames!=null){
                searchNames.clear();
            }
            for(int i = 0 ; i< items.getCountriesList().size(); i++){
                {
                    if (names.get(i).toLowerCase().contains(stringToSearch.toLowerCase()))
                    {
                        searchNames.add(items.getCountriesList().get(i).getName());
                    }
                }
            }
            // searchNames is cleared and refilled in place, so the same adapter can be reused and
            // only needs notifyDataSetChanged.
            if(searchAdapter==null){
                searchAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, android.R.id.text1,searchNames);
                listView.setAdapter(searchAdapter);
            }else{
                searchAdapter.notifyDataSetChanged();
                listView.setAdapter(searchAdapter);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sets the fade animation for leaving this screen as well.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
}
