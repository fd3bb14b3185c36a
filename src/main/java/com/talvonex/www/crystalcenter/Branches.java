/*
 * Shows the branches on a Google map and lets the user open one of them. onCreate sets up the
 * layout, side drawer and MapView, then requests the branch list. A non-empty reply is stored in
 * items, and setUpMap then gets the map asynchronously, centres it on the first branch and adds
 * one marker per branch, tagged with its index. onMarkerClick turns a marker's tag back into that
 * index, shows the branch image and stores the index in position, which the image's click listener
 * reads to open BranchDetails. Lifecycle callbacks are forwarded to the MapView.
 */
package com.talvonex.www.crystalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mikepenz.materialdrawer.Drawer;
import com.talvonex.www.crystalcenter.connection.RetrofitNoAuthentication;
import com.talvonex.www.crystalcenter.connection.api.NoAuthenticationAPI;
import com.talvonex.www.crystalcenter.models.BranchesListItems;
import com.talvonex.www.crystalcenter.utils.DrawerInit;
import com.talvonex.www.crystalcenter.utils.GlobalConstants;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Branches extends BaseActivity implements GoogleMap.OnMarkerClickListener {

    private CardView branchCard ;
    private ImageView branchImage ;

    private Drawer drawer ;

    private MapView mapView ;
    /**
     * Set in onMapReady, and stays null until the branch list has arrived and the map is ready.
     */
    private GoogleMap map ;

    /**
     * Response body from getBranches. onMapReady and onMarkerClick both index into its branch
     * list, so it must be set before setUpMap runs.
     */
    private BranchesListItems items;

    /**
     * Index of the branch picked by the last marker click. The image's click listener reads it
     * when tapped, so it reflects the most recent selection.
     */
    private int position = 0 ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.branches);

        branchCard = (CardView)findViewById(R.id.branchCard);
        branchImage = (ImageView)findViewById(R.id.branchImage);

        // Both stay hidden until onMarkerClick finds the branch for a clicked marker.
        branchCard.setVisibility(View.GONE);
        branchImage.setVisibility(View.GONE);

        mapView = (MapView) findViewById(R.id.map) ;

        // Find Controls ..
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        //Initialize Side Menu
        initDrawableMenu();
        materialMenu.setIconState(MaterialMenuDrawable.IconState.BURGER);

        initToolBar(getResources(),R.string.Branches_st,null);

        // Drawer entry 4 is the one this screen selects again in onResume.
        drawer = new DrawerInit(drawer, 4).initDrawer(Branches.this, toolbar);

        // MapView needs the activity's lifecycle calls, and this one must come before getMapAsync,
        // which the network callback triggers later in setUpMap.
        mapView.onCreate(savedInstanceState);


        // Requests the branch list in the current user language. A reply whose list is empty stops
        // here, with no map set up and no message shown.
        RetrofitNoAuthentication.getClient()
                .create(NoAuthenticationAPI.class)
                .getBranches(1, GlobalConstants.UserLanguageValue)
                .enqueue(new Callback<BranchesListItems>() {
            @Override
            public void onResponse(Call<BranchesListItems> call, Response<BranchesListItems> response) {
                // The map is set up only once a body with branches arrives, so items holds at least
                // one branch whenever onMapReady runs.
                if (response.body() == null)
                    onFailure(call, null);
                else if (!response.body().getBranchModel().isEmpty()){
                    items = response.body();
                    setUpMap();
                }
            }

            @Override
            public void onFailure(Call<BranchesListItems> call, Throwable t) {
                // Also called directly from onResponse with a null throwable when the body is
                // missing, so t must not be dereferenced here.
                Toast.makeText(Branches.this, "Something went wrong please try again later", Toast.LENGTH_SHORT).show();
            }
        });


    }

    private void setUpMap(){
        // Gets to GoogleMap from the MapView and does initialization stuff
        try {
            // A failure here is only logged, and the availability check below still decides
            // whether the map is requested.
            MapsInitializer.initialize(this);
        } catch (Exception e) {
            Log.e("Address Map", "Could not initialize google play", e);
        }

        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);

        // Only SUCCESS requests the map. Every other status only shows a toast, which leaves the
        // screen without markers.
        switch (status) {
            case ConnectionResult.SUCCESS:
                if(mapView != null) {
                    mapView.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {
                            map = googleMap;
                            map.setOnMarkerClickListener(Branches.this);
                            UiSettings uiSettings = map.getUiSettings();
                            uiSettings.setMyLocationButtonEnabled(false);
                            // Centres on the first branch at zoom 15. The check in onResponse
                            // guarantees that index 0 exists.
                            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(items.getBranchModel().get(0).getLatitude(),items.getBranchModel().get(0).getLongitude()), 15);
                            map.animateCamera(cameraUpdate);

                            // Each marker's tag is its branch index i, boxed as an Integer, which
                            // onMarkerClick casts back to look the branch up.
                            for (int i = 0 ; i < items.getTotalNumberofResult() ; i++){
                                map.addMarker(new MarkerOptions().position(new LatLng(items.getBranchModel().get(i).getLatitude(),items.getBranchModel().get(i).getLongitude())).title(items.getBranchModel().get(i).getName())).setTag(i);
                            }
                        }
                    });
                }
                break;
            case ConnectionResult.SERVICE_MISSING:
                Toast.makeText(this, "SERVICE MISSING", Toast.LENGTH_SHORT).show();
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                Toast.makeText(this, "UPDATE REQUIRED", Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(this, String.valueOf(GooglePlayServicesUtil.isGooglePlayServicesAvailable(this)), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onBackPressed() {
        back();
    }

    public void back(){
        // Back closes an open drawer first, and only a closed drawer lets the activity handle back
        // normally.
        if(drawer != null && drawer.isDrawerOpen()){
            drawer.closeDrawer();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        // Forwards resume to the MapView so the map keeps rendering after the screen returns.
        mapView.onResume();
        super.onResume();
        if(drawer != null){
            // Selects entry 4 again without firing its click action, so returning to this screen
            // keeps it highlighted.
            drawer.setSelection(4L, false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // MapView lifecycle forwarding. Skipping this or onLowMemory leaves the map's resources
        // unreleased.
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Hides the card first, so a marker whose tag matches no index leaves nothing shown.
        branchCard.setVisibility(View.GONE);
        branchImage.setVisibility(View.GONE);

        int index = (Integer) marker.getTag();

        // Scans the indices for the tag. When none match, position is left at the last index
        // checked.
        for (int i = 0 ; i < items.getTotalNumberofResult() ; i ++){
            position = i ;
            if (index == position){
                branchCard.setVisibility(View.VISIBLE);
                branchImage.setVisibility(View.VISIBLE);

                // The image is scaled to 1024 by 1024 before it is placed in the view.
                Picasso.get().load(items.getBranchModel().get(position).getImageUrl())
                        .resize(1024, 1024)
                        .into(branchImage);
                branchImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Branches.this, BranchDetails.class);
                        intent.putExtra("Title", items.getBranchModel().get(position).getName());
                        // The branch id is converted to a String before being passed, with the
                        // branch name as Title.
                        intent.putExtra("id" , items.getBranchModel().get(position).getId()+"");
                        startActivity(intent);
                    }
                });
                break;
            }
        }

        // Returning false lets the map's default marker handling run as well, which moves the
        // camera and shows the title set in setUpMap.
        return false;
    }
}
