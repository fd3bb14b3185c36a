/*
 * Runs the home screen's location-based branch check-in and shows four animated tiles: gifts,
 * points, check-in and a virtual-tour link. Tapping check-in gets location permission, reads GPS
 * coordinates and asks the server for the closest branches. GetLocationResolver then does one of
 * three things: it checks in directly when exactly one branch is in range, shows a list of
 * branches, or opens a dialog suggesting the nearest out-of-range branch. A list tap goes through
 * SendBranchToServer, which posts the check-in and shows a self-closing thank-you dialog on
 * success. branchesLocation holds the last server response, and adapterAllUsed records which list
 * is on screen. The two must agree, because a tapped position is looked up in the list that
 * adapterAllUsed names.
 */
package com.talvonex.www.crystalcenter.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.reflect.TypeToken;
import com.talvonex.www.crystalcenter.BranchDetails;
import com.talvonex.www.crystalcenter.MyPoints;
import com.talvonex.www.crystalcenter.MyRewards;
import com.talvonex.www.crystalcenter.R;
import com.talvonex.www.crystalcenter.adapters.CheckInAdapter;
import com.talvonex.www.crystalcenter.adapters.CheckInAllBranchesAdapter;
import com.talvonex.www.crystalcenter.connection.RetrofitClient;
import com.talvonex.www.crystalcenter.models.BranchesLocation;
import com.talvonex.www.crystalcenter.models.ResendSMS;
import com.talvonex.www.crystalcenter.utils.Dialogs;
import com.talvonex.www.crystalcenter.utils.GPSTracker;
import com.talvonex.www.crystalcenter.utils.GlobalConstants;
import com.talvonex.www.crystalcenter.utils.UtilityHelper;

import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Home extends Fragment {

    private ImageView giftsImage, checkInImage, pointsImage, virtualImage;
    private TextView giftsTxt, checkInTxt, pointsTxt, virtualTxt;
    private LinearLayout branchesLayout;
    private ListView listview;
    private Activity activity;
    private CheckInAdapter adapter;
    private CheckInAllBranchesAdapter adapterAll;
    /**
     * One callback instance is reused for every closest-branches request, and each response it
     * handles overwrites branchesLocation.
     */
    private GetLocationResolver getLocationResolver = new GetLocationResolver();
    /**
     * True while the list shows all branches and false while it shows in-range branches.
     * SendBranchToServer reads it to decide which list a tapped position indexes.
     */
    private boolean adapterAllUsed = false;
    /**
     * Holds the dialog most recently built by showNearestBranch or showThanksBranch. startCheckIn
     * ignores taps while it is showing.
     */
    private Dialog dialog;
    private TextView Title, Description, OK, Cancel;
    private RelativeLayout backgroundCheck;
    private LinearLayout EventsDialog;
    /**
     * Last non-null response body from the closest-branches call. It is null until the first
     * response arrives, and the adapters and SendBranchToServer dereference it.
     */
    private BranchesLocation branchesLocation;
    private Type listTypeLocation;
    /**
     * Ties the permission request in startCheckIn to the matching branch in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE = 17;
    private String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
    private GPSTracker gps;
    /**
     * Static reference to the latest instance, assigned in onViewCreated once its views are bound
     * and listeners set.
     */
    public static Home home;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching, since the fragment framework adds the returned
        // view to the container itself.
        return inflater.inflate(R.layout.home3, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setup runs only while the fragment is attached, because the listeners and animations use
        // the activity stored in onAttach.
        if (isAdded()) {
            initUI(view);
            listTypeLocation = new TypeToken<BranchesLocation>() {
            }.getType();
            setEvents();
            // Assigned last, so code reaching the fragment through this field finds the views
            // already bound.
            home = this;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Wires the tile and list listeners. Each one uses the activity captured in onAttach to start
     * screens or requests.
     */
    private void setEvents() {

        pointsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, MyPoints.class);
                // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing MyPoints instance forward
                // instead of stacking a new one; the gifts tile does the same for MyRewards.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });

        giftsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, MyRewards.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Disabling the list first blocks a second tap from sending a second check-in.
                // Both the success and failure callbacks in SendBranchToServer turn it back on.
                listview.setEnabled(false);
                SendBranchToServer(position);
            }
        });

        checkInImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startCheckIn();
            }
        });

        virtualImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_VIEW with an http URI hands the tour page to whatever app on the device
                // handles web links.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri data = Uri.parse("http://virtualtour.example/");
                intent.setData(data);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * A tap while a dialog is showing is ignored. Runtime location permission exists only from API
     * 23, so SDK_INT > 22 selects those versions; earlier versions go straight to
     * getCurrentLocation.
     */
    private void startCheckIn() {
        if ((dialog == null || !dialog.isShowing())) {
            if (Build.VERSION.SDK_INT > 22) {
                if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // The answer comes back asynchronously in onRequestPermissionsResult, which
                    // starts getCurrentLocation on a grant.
                    requestPermissions(permissions, REQUEST_CODE);
                } else {
                    getCurrentLocation();
                }
            } else {
                getCurrentLocation();
            }
        }
    }

    /**
     * Both resolver callbacks call this first. It fades the check-in tile back in at 750 ms after
     * getCurrentLocation faded it out, then dims and disables the tiles at 1000 ms. Paths that
     * restore the tiles post setControlsEnabled(true) at 1100 ms so that it lands after this
     * disable; a shorter delay would be undone by it.
     */
    private void animateCheckIn() {
        checkInImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                YoYo.with(Techniques.FadeIn).playOn(checkInImage);
            }
        }, 750);
        checkInTxt.postDelayed(new Runnable() {
            @Override
            public void run() {
                YoYo.with(Techniques.FadeIn).playOn(checkInTxt);
            }
        }, 750);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setControlsEnabled(false);
            }
        }, 1000);
    }

    /**
     * Binds the views, then hides every tile and label so that animateControlos can reveal them in
     * a staggered order.
     */
    private void initUI(View view) {
        giftsImage = (ImageView) view.findViewById(R.id.giftsImage);
        checkInImage = (ImageView) view.findViewById(R.id.checkInImage);
        pointsImage = (ImageView) view.findViewById(R.id.pointsImage);
        giftsTxt = (TextView) view.findViewById(R.id.giftsTxt);
        checkInTxt = (TextView) view.findViewById(R.id.checkInTxt);
        pointsTxt = (TextView) view.findViewById(R.id.pointsTxt);
        listview = (ListView) view.findViewById(R.id.listview);
        branchesLayout = (LinearLayout) view.findViewById(R.id.branchesLayout);

        virtualImage = (ImageView) view.findViewById(R.id.virtualImage);
        virtualTxt = (TextView) view.findViewById(R.id.virtualTxt);

        // setControlsEnabled dereferences each tile's background, so the layout must give the
        // check-in, gifts and points images a background drawable.
        setControlsEnabled(true);


        // The branch list panel stays hidden until a resolver path with a list makes it visible.
        branchesLayout.setVisibility(View.INVISIBLE);

        giftsImage.setVisibility(View.INVISIBLE);
        checkInImage.setVisibility(View.INVISIBLE);
        pointsImage.setVisibility(View.INVISIBLE);
        giftsTxt.setVisibility(View.INVISIBLE);
        checkInTxt.setVisibility(View.INVISIBLE);
        pointsTxt.setVisibility(View.INVISIBLE);
        virtualImage.setVisibility(View.INVISIBLE);
        virtualTxt.setVisibility(View.INVISIBLE);

        animateControlos();
    }

    /**
     * Each view is made visible inside its runnable, because initUI left it INVISIBLE. Icons
     * appear at 500 ms and labels at 1200 ms, so each label fades in 700 ms after its icon.
     * view.postDelayed runs the runnables on the UI thread.
     */
    private void animateControlos() {

        giftsImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                giftsImage.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInLeft).playOn(giftsImage);
            }
        }, 500);
        pointsImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                pointsImage.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInRight).playOn(pointsImage);
            }
        }, 500);
        checkInImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkInImage.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(checkInImage);
            }
        }, 500);
        virtualImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                virtualImage.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInDown).playOn(virtualImage);
            }
        }, 500);

        giftsTxt.postDelayed(new Runnable() {
            @Override
            public void run() {
                giftsTxt.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInLeft).playOn(giftsTxt);
            }
        }, 1200);
        pointsTxt.postDelayed(new Runnable() {
            @Override
            public void run() {
                pointsTxt.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInRight).playOn(pointsTxt);
            }
        }, 1200);
        checkInTxt.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkInTxt.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInUp).playOn(checkInTxt);
            }
        }, 1200);
        virtualTxt.postDelayed(new Runnable() {
            @Override
            public void run() {
                virtualTxt.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeInDown).playOn(virtualTxt);
            }
        }, 1200);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for intents, dialogs, the Retrofit client and permission checks. onAttach runs
        // before onViewCreated, so the field is set before initUI and setEvents use it.
        this.activity = activity;
    }

    /**
     * The first call creates the adapter. Later calls reuse it with the new in-range list. It is
     * attached each time, since the list may be showing the full-list adapter.
     */
    private void setAdapterList() {
        // Cleared before attaching, so positions tapped in this list are resolved against the
        // in-range branches.
        adapterAllUsed = false;
        if (adapter == null) {
            adapter = new CheckInAdapter(activity, R.layout.home_branches_items, branchesLocation.getBranches().getWithinTheRangeBranches());
        } else {
            adapter.restart(branchesLocation.getBranches().getWithinTheRangeBranches());
        }
        listview.setAdapter(adapter);
    }

    /**
     * Counterpart of setAdapterList for the full branch list. It builds its adapter once, restarts
     * it with fresh data on later calls, and sets adapterAllUsed so that taps index
     * getAllBranches.
     */
    private void setAllBranchesAdapterList() {
        adapterAllUsed = true;
        if (adapterAll == null) {
            adapterAll = new CheckInAllBranchesAdapter(activity, R.layout.home_branches_items, branchesLocation.getBranches().getAllBranches());
        } else {
            adapterAll.restart(branchesLocation.getBranches().getAllBranches());
        }
        listview.setAdapter(adapterAll);
    }

    // Handles the closest-branches lookup: checks in directly, lists branches, or suggests the nearest one.
    class GetLocationResolver implements Callback<BranchesLocation> {

        @Override
        public void onResponse(Call<BranchesLocation> call, final Response<BranchesLocation> response) {
            // A response with no body, such as an error status, is routed to onFailure with a null
            // Throwable, so the user sees the failure toast. onFailure never reads the Throwable.
            if (response.body() == null) {
                onFailure(call, null);
                return;
            }
            animateCheckIn();

            if (response.body() != null) {
                branchesLocation = response.body();

                if (branchesLocation != null) {
                    // A non-null all-branches list takes precedence, and the in-range list is then
                    // ignored. Without it, one in-range branch checks in directly, several are
                    // listed, and a null in-range list leads to the nearest-branch dialog. An
                    // empty in-range list matches neither size test, so only animateCheckIn's
                    // changes apply and the tiles stay dimmed.
                    if (branchesLocation.getBranches().getAllBranches() == null) {
                        if (branchesLocation.getBranches().getWithinTheRangeBranches() != null) {
                            if (branchesLocation.getBranches().getWithinTheRangeBranches().size() == 1) {
                                // Reset so that SendBranchToServer(0) reads the single in-range
                                // branch, not an all-branches list left over from an earlier
                                // response.
                                adapterAllUsed = false;
                                SendBranchToServer(0);
                                // 1100 ms follows animateCheckIn's 1000 ms disable, so the tiles
                                // come back enabled after the automatic check-in starts.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        setControlsEnabled(true);
                                    }
                                }, 1100);
                                // The gifts and points tiles are still spinning from
                                // animateLoading. Hiding them, clearing the animation with
                                // setAnimation(null) and fading them in after 750 ms replaces the
                                // spinner with the normal tile.
                                giftsImage.setVisibility(View.INVISIBLE);
                                giftsImage.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        giftsImage.setAnimation(null);
                                        giftsImage.setVisibility(View.VISIBLE);
                                        YoYo.with(Techniques.FadeInLeft).playOn(giftsImage);
                                    }
                                }, 750);
                                pointsImage.setVisibility(View.INVISIBLE);
                                pointsImage.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        pointsImage.setAnimation(null);
                                        pointsImage.setVisibility(View.VISIBLE);
                                        YoYo.with(Techniques.FadeInRight).playOn(pointsImage);
                                    }
                                }, 750);
                            } else if (branchesLocation.getBranches().getWithinTheRangeBranches().size() > 1) {
                                // No re-enable is posted on this path, so the tiles stay dimmed
                                // until a check-in succeeds or hideList closes the panel.
                                setAdapterList();
                                branchesLayout.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        branchesLayout.setVisibility(View.VISIBLE);
                                        YoYo.with(Techniques.FadeInUp).playOn(branchesLayout);
                                    }
                                }, 100);
                                giftsImage.setVisibility(View.INVISIBLE);
                                giftsImage.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        giftsImage.setAnimation(null);
                                        giftsImage.setVisibility(View.VISIBLE);
                                        YoYo.with(Techniques.FadeInLeft).playOn(giftsImage);
                                    }
                                }, 750);
                                pointsImage.setVisibility(View.INVISIBLE);
                                pointsImage.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        pointsImage.setAnimation(null);
                                        pointsImage.setVisibility(View.VISIBLE);
                                        YoYo.with(Techniques.FadeInRight).playOn(pointsImage);
                                    }
                                }, 750);
                            }
                        } else {
                            // Nothing is in range, so the tiles are restored on the same 1100 ms
                            // schedule as a failure, and the user is offered the nearest branch
                            // instead.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setControlsEnabled(true);
                                }
                            }, 1100);
                            giftsImage.setVisibility(View.INVISIBLE);
                            giftsImage.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    giftsImage.setAnimation(null);
                                    giftsImage.setVisibility(View.VISIBLE);
                                    YoYo.with(Techniques.FadeInLeft).playOn(giftsImage);
                                }
                            }, 750);
                            pointsImage.setVisibility(View.INVISIBLE);
                            pointsImage.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    pointsImage.setAnimation(null);
                                    pointsImage.setVisibility(View.VISIBLE);
                                    YoYo.with(Techniques.FadeInRight).playOn(pointsImage);
                                }
                            }, 750);
                            // This path requires getOutSideTheRangeBranch to be non-null.
                            // Appending "" turns the numeric id into the string extra that
                            // showNearestBranch passes on.
                            showNearestBranch(branchesLocation.getBranches().getOutSideTheRangeBranch().getId()+"",branchesLocation.getBranches().getOutSideTheRangeBranch().getName());
                        }

                    } else {
                        // As on the multi-branch path, the tiles stay disabled until a check-in
                        // succeeds or hideList runs.
                        setAllBranchesAdapterList();
                        branchesLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                branchesLayout.setVisibility(View.VISIBLE);
                                YoYo.with(Techniques.FadeInUp).playOn(branchesLayout);
                            }
                        }, 100);

                        giftsImage.setVisibility(View.INVISIBLE);
                        giftsImage.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                giftsImage.setAnimation(null);
                                giftsImage.setVisibility(View.VISIBLE);
                                YoYo.with(Techniques.FadeInLeft).playOn(giftsImage);
                            }
                        }, 750);
                        pointsImage.setVisibility(View.INVISIBLE);
                        pointsImage.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pointsImage.setAnimation(null);
                                pointsImage.setVisibility(View.VISIBLE);
                                YoYo.with(Techniques.FadeInRight).playOn(pointsImage);
                            }
                        }, 750);
                    }
                }
            }
        }

        /**
         * A network or parsing failure, or an error status without a body, restores the tiles
         * exactly like the no-range path, then tells the user to retry.
         */
        @Override
        public void onFailure(Call<BranchesLocation> call, Throwable t) {
            // A failure runs the same sequence as the no-range path: fade in at 750 ms, disable at
            // 1000 ms, enable at 1100 ms. It adds a toast instead of a dialog.
            animateCheckIn();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setControlsEnabled(true);
                }
            }, 1100);
            giftsImage.setVisibility(View.INVISIBLE);
            giftsImage.postDelayed(new Runnable() {
                @Override
                public void run() {
                    giftsImage.setAnimation(null);
                    giftsImage.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.FadeInLeft).playOn(giftsImage);
                }
            }, 750);
            pointsImage.setVisibility(View.INVISIBLE);
            pointsImage.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pointsImage.setAnimation(null);
                    pointsImage.setVisibility(View.VISIBLE);
                    YoYo.with(Techniques.FadeInRight).playOn(pointsImage);
                }
            }, 750);
            UtilityHelper.showToast(activity, "Something Went Wrong Please Try Again");
        }
    }

    /**
     * The position is resolved against the list named by adapterAllUsed. The branch id is sent as
     * a decimal string along with the stored access token and language value.
     */
    private void SendBranchToServer(final int position) {

        int branchId = 0;
        if (adapterAllUsed) {
            branchId = (branchesLocation.getBranches().getAllBranches()).get(position).getId();
        } else {
            BranchesLocation.WithinTheRangeBranch currentBranch = (branchesLocation.getBranches().getWithinTheRangeBranches()).get(position);
            branchId = currentBranch.getId();
        }
        RetrofitClient.getInstance(activity)
                .getAPIWorker()
                .postCheckInUser(branchId + "", GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue)
                .enqueue(new Callback<ResendSMS>() {
                    @Override
                    public void onResponse(Call<ResendSMS> call, Response<ResendSMS> response) {
                        // Only a body whose success flag is true hides the list, re-enables the
                        // tiles and thanks the user. Any other body just re-enables the list with
                        // no message.
                        if (response.body() != null) {
                            ResendSMS sms = response.body();
                            if (sms != null && sms.getIsSucceeded()) {
                                branchesLayout.setVisibility(View.INVISIBLE);
                                setControlsEnabled(true);
                                if (adapterAllUsed) {
                                    // The branch name is looked up again by position when the
                                    // response arrives, so branchesLocation and adapterAllUsed
                                    // must not change while the request is in flight.
                                    showThanksBranch((branchesLocation.getBranches().getAllBranches()).get(position).getName());
                                } else {
                                    showThanksBranch((branchesLocation.getBranches().getWithinTheRangeBranches()).get(position).getName());
                                }
                            }
                        }
                        // The list is re-enabled on every response, so a rejected check-in can be
                        // retried from the same list.
                        listview.setEnabled(true);
                    }

                    @Override
                    public void onFailure(Call<ResendSMS> call, Throwable t) {
                        listview.setEnabled(true);
                    }
                });
    }


    /**
     * Changes only the check-in, gifts and points tiles; the virtual-tour tile stays clickable.
     * When disabled, the background alpha drops from 255 to 100 (about 39%). The labels become
     * #80FFFFFF, which is white at alpha 0x80 = 128, about 50%.
     */
    private void setControlsEnabled(boolean isEnabled) {
        if (isEnabled) {
            checkInImage.setEnabled(true);
            checkInImage.getBackground().setAlpha(255);
            checkInTxt.setTextColor(Color.parseColor("#FFFFFF"));
            giftsImage.setEnabled(true);
            giftsImage.getBackground().setAlpha(255);
            giftsTxt.setTextColor(Color.parseColor("#FFFFFF"));
            pointsImage.setEnabled(true);
            pointsImage.getBackground().setAlpha(255);
            pointsTxt.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            checkInImage.setEnabled(false);
            checkInImage.getBackground().setAlpha(100);
            checkInTxt.setTextColor(Color.parseColor("#80FFFFFF"));
            giftsImage.setEnabled(false);
            giftsImage.getBackground().setAlpha(100);
            giftsTxt.setTextColor(Color.parseColor("#80FFFFFF"));
            pointsImage.setEnabled(false);
            pointsImage.getBackground().setAlpha(100);
            pointsTxt.setTextColor(Color.parseColor("#80FFFFFF"));
        }
    }

    /**
     * Spins the view around its own centre from 0 to 360 degrees every 1500 ms. The linear
     * interpolator keeps the speed even across turns, and INFINITE repeats until the resolver
     * clears the animation with setAnimation(null).
     */
    private void animateLoading(View view) {
        RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(1500);
        view.startAnimation(anim);
    }

    /**
     * Returns true only when it closed a visible branch panel, so the caller can treat the event
     * as handled. Closing the panel also re-enables the tiles that the list paths left disabled.
     */
    public boolean hideList() {
        if (branchesLayout.getVisibility() == View.VISIBLE) {
            branchesLayout.setVisibility(View.INVISIBLE);
            setControlsEnabled(true);
            return true;
        } else {
            return false;
        }
    }

    private void getCurrentLocation() {
        // A new tracker is built on each check-in, so the coordinates are read fresh every time.
        gps = new GPSTracker(activity);
        if (gps.canGetLocation()) {
            double latitude = gps.getLatitude();
            double longitude = gps.getLongitude();
            // The request goes out only when Dialogs.isConnectedDialog returns true. Otherwise
            // nothing is dimmed or spun, and the tiles stay as they were.
            if (Dialogs.isConnectedDialog(activity, false)) {
                // The check-in tile fades out and gifts and points start spinning as a loading
                // indicator. The resolver callbacks undo both. Coordinates go out as strings made
                // by concatenation, so a latitude of 30.05 is sent as "30.05".
                YoYo.with(Techniques.FadeOut).playOn(checkInImage);
                YoYo.with(Techniques.FadeOut).playOn(checkInTxt);
                animateLoading(giftsImage);
                animateLoading(pointsImage);
                RetrofitClient.getInstance(activity)
                        .getAPIWorker()
                        .getClosestBranches(latitude + "", longitude + "", GlobalConstants.AccessToken, GlobalConstants.UserLanguageValue)
                        .enqueue(getLocationResolver);
            }
        } else {
            // Without a location source, the tracker shows its settings prompt instead of sending
            // a request.
            gps.showSettingsAlert(activity);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE) {
            // Only one permission is requested, so index 0 holds its result. The length check
            // handles an empty result array, which is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getCurrentLocation();
            } else {
                Toast.makeText(activity, "PERMISSION_DENIED", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the out-of-range suggestion dialog. OK closes it and opens BranchDetails for the
     * suggested branch, and Cancel only closes it.
     */
    public void showNearestBranch(final String id, final String Name) {

        // Stored in the field, so startCheckIn can see that a dialog is already showing.
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.checkin_dialogs);
        if (dialog != null) {
            Title = (TextView) dialog.findViewById(R.id.Title);
            Description = (TextView) dialog.findViewById(R.id.Description);
            OK = (TextView) dialog.findViewById(R.id.OK);
            Cancel = (TextView) dialog.findViewById(R.id.cancel);
            backgroundCheck = (RelativeLayout) dialog.findViewById(R.id.backgroundCheck);
            EventsDialog = (LinearLayout)dialog.findViewById(R.id.EventsDialog);
            // Only "ar" and "en" select a background image; any other language, or null, keeps the
            // layout's default background.
            if (GlobalConstants.UserLanguage != null){
                if(GlobalConstants.UserLanguage.equals("ar")){
                    backgroundCheck.setBackgroundResource(R.drawable.checkin_ar);
                }else if(GlobalConstants.UserLanguage.equals("en")){
                    backgroundCheck.setBackgroundResource(R.drawable.checkin_en);
                }
            }
            // EventsDialog is visible here and hidden in showThanksBranch. Apart from the text,
            // this is the only difference between the two dialogs built from checkin_dialogs.
            EventsDialog.setVisibility(View.VISIBLE);
            Description.setText(activity.getResources().getString(R.string.PleaseVisit_st));
            Title.setText(Name);
            Cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            OK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    Intent intent = new Intent(activity, BranchDetails.class);
                    // The extra keys "Title" and "id" must match the keys BranchDetails reads. The
                    // id arrives here already converted to a string.
                    intent.putExtra("Title", Name);
                    intent.putExtra("id", id);
                    activity.startActivity(intent);
                }
            });
            dialog.show();
        }

    }

    /**
     * Shows a thank-you dialog with the branch name on the shared layout, with EventsDialog
     * hidden, and closes it automatically after a delay.
     */
    public void showThanksBranch(final String Name) {

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.checkin_dialogs);
        if (dialog != null) {
            Title = (TextView) dialog.findViewById(R.id.Title);
            Description = (TextView) dialog.findViewById(R.id.Description);
            OK = (TextView) dialog.findViewById(R.id.OK);
            Cancel = (TextView) dialog.findViewById(R.id.cancel);
            backgroundCheck = (RelativeLayout) dialog.findViewById(R.id.backgroundCheck);
            EventsDialog = (LinearLayout)dialog.findViewById(R.id.EventsDialog);
            if (GlobalConstants.UserLanguage != null){
                if(GlobalConstants.UserLanguage.equals("ar")){
                    backgroundCheck.setBackgroundResource(R.drawable.checkin_ar);
                }else if(GlobalConstants.UserLanguage.equals("en")){
                    backgroundCheck.setBackgroundResource(R.drawable.checkin_en);
                }
            }
            EventsDialog.setVisibility(View.GONE);
            Description.setText(activity.getResources().getString(R.string.TanksForVisiting_st));
            Title.setText(Name);

            dialog.show();

        }
        // A new Handler posts on the calling thread, here the main thread, since it runs inside a
        // Retrofit response. The runnable reads the dialog field when it fires 3000 ms later, so
        // it dismisses whichever dialog the field holds at that moment.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 3000);

    }

}
