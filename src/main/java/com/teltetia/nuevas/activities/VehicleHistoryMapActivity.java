/*
 * Shows one vehicle on a Google map in two modes: playback of its route over a chosen date range,
 * and live tracking that polls the server for its latest fix. onCreate reads the intent and asks
 * for the map; onMapReady then builds the UI and attaches every listener, so controls do nothing
 * until the map exists. History loads and live polls both fill the parallel lists latLngList and
 * positionList, which are read at the same index as a pair. A single carMarker is moved by
 * AnimRunnable frames on animHandler. Playback ticks on handler via runnable, and live polls chain
 * on livetrackhandler via liveRunnable and reCallLiveAfter. SCREEN_TYPE (1 history, 2 live),
 * plybackStatus and liveTrackStarted decide which of these loops keep reposting.
 */
package com.teltetia.nuevas.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RoundCap;
import com.google.gson.Gson;
import com.google.maps.android.SphericalUtil;
import com.teltetia.nuevas.R;
import com.wang.avi.AVLoadingIndicatorView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import commons.Animations;
import commons.Commons;
import commons.NetworkResponseHandler;
import commons.NetworkService;

import data.Driver;
import data.VPosition;
import data.Vehicle;

import io.realm.RealmResults;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity and callback target in one: the map fragment, both date-time pickers and every view
 * listener report back here, so the fields below are shared by all of them on the main thread.
 */
public class VehicleHistoryMapActivity extends AppCompatActivity
        implements OnMapReadyCallback, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    /**
     * Assigned only in onMapReady; the listeners and network callbacks that use it are attached
     * from there or later.
     */
    private GoogleMap map;
    /**
     * Coordinates of each fix, index-aligned with positionList. fetchHistory,
     * liveTrackingFirstCall and onResume replace both lists as a pair rather than editing them.
     */
    private ArrayList<LatLng> latLngList;
    private ArrayList<VPosition> positionList;

    /**
     * History route drawn twice, polyline2 at width 12 in blue_bg and polyline at width 8 in
     * blue_fg; clearAll removes both.
     */
    private Polyline polyline, polyline2;

    Handler handlerMaxSpeed = new Handler();
    private Runnable runnableMaxSpeed;
    /**
     * These three strings come from the intent and are overwritten from Commons.filteredList on
     * each spinner selection; they decide whether the live button shows and whether live tracking
     * is refused.
     */
    String vehicleStatus;
    String vehicleId;
    String ignitionStatus;
    String idealTime;

    private Context context;

    /**
     * Divisor of the history step delay: 4000 / playSpeed ms, so 1.0 gives 4000 ms per point and
     * the 5.0 set on Play gives 800 ms.
     */
    private double playSpeed = 1.0;
    /**
     * Separate handlers for playback ticks, marker frames and live polls, so
     * removeCallbacksAndMessages(null) on livetrackhandler cannot drop a playback tick or an
     * animation frame.
     */
    Handler handler = new Handler();
    Handler animHandler = new Handler();
    Handler livetrackhandler = new Handler();
    /**
     * Index of the fix the marker is at or leaving, from 0 to size - 1 of latLngList; seek, Play
     * and each tick move it.
     */
    private int playIndex = 0;

    /**
     * Gates the playback loop: runnable and AnimRunnable repost only while STARTED, and
     * animateVehicleToNextPosition sets NOT_STARTED at the last point.
     */
    private PlayBackStatus plybackStatus = PlayBackStatus.NOT_STARTED;
    /**
     * Gates live tracking: liveRunnable polls only while true, and AnimRunnable keeps animating
     * while true whatever the playback state.
     */
    private boolean liveTrackStarted = true;

    private AnimRunnable animRunnable;

    /**
     * 1 selects history playback and 2 live tracking; read from the "type" extra, default 1.
     */
    private int SCREEN_TYPE = 1;

    private RelativeLayout topbar;
    /**
     * Chosen range, kept alongside the txtFromDate and txtToDate labels; fetchHistory sends the
     * label text, not these Dates.
     */
    private Date fromDate, toDate;
    private LinearLayout linearLayoutSpeed;

    private TextView txtMapType, lbl_driver_name, lbl_driver_phone, lbl_speed, lbl_odo, txtFromDate, txtToDate;
    private LinearLayout ll_btn_live, ll_btn_history, ll_playback, ll_spinner_wrapper, ll_date_holder, ll_top_bar;
    private LinearLayout ll_map_type;
    private AppCompatButton btnGo;
    private AppCompatImageButton btnPlay, btnFromDate, btnToDate;
    private SeekBar seek_play;
    private Spinner spSelectVehicle;
    private AVLoadingIndicatorView avi;
    private ImageButton btnImgSlideUp, btnImgSlideDown;
    private Toolbar toolbar;

    /**
     * Pattern of server timestamps: month name, day, year, then 12-hour time with milliseconds and
     * an AM/PM marker. GetDisplayDateTime and the live delay in getRealPlaySpeed parse with it.
     */
    private SimpleDateFormat serverDateFormat1 = new SimpleDateFormat("MMM dd yyyy hh:mm:ss:SSSa", Locale.getDefault());
    private SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd MMM yyyy, h:mm a", Locale.getDefault());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.basic_demo);
        context = VehicleHistoryMapActivity.this;

        // The screen mode and the vehicle's state come from the launching intent; the status
        // strings are used without a null check below.
        SCREEN_TYPE = getIntent().getIntExtra("type", 1);
        vehicleId = getIntent().getStringExtra("vehicleid");
        vehicleStatus = getIntent().getStringExtra("vehicleStatus");
        ignitionStatus = getIntent().getStringExtra("ignitionStatus");
        idealTime = getIntent().getStringExtra("idealTime");

        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady runs later on the main thread; UI setup and listeners are left to it because
        // they need the map.
        mapFragment.getMapAsync(this);


        topbar = (RelativeLayout) findViewById(R.id.top_bar_holder);
        ll_top_bar = (LinearLayout) findViewById(R.id.ll_top_bar);
        lbl_driver_name = (TextView) findViewById(R.id.lbl_driver_name);
        lbl_driver_phone = (TextView) findViewById(R.id.lbl_phone_no);
        lbl_speed = (TextView) findViewById(R.id.lbl_speed);
        lbl_odo = (TextView) findViewById(R.id.lbl_odo);
        ll_map_type = (LinearLayout) findViewById(R.id.ll_map_type);
        ll_btn_live = (LinearLayout) findViewById(R.id.ll_btn_live);
        ll_btn_history = (LinearLayout) findViewById(R.id.ll_btn_history);
        ll_playback = (LinearLayout) findViewById(R.id.ll_playback);
        ll_date_holder = (LinearLayout) findViewById(R.id.ll_date_holder);
        ll_spinner_wrapper = (LinearLayout) findViewById(R.id.ll_spinner_wrapper);
        linearLayoutSpeed = (LinearLayout) findViewById(R.id.lin_layout_speed);
        btnFromDate = (AppCompatImageButton) findViewById(R.id.btn_from_date);
        btnToDate = (AppCompatImageButton) findViewById(R.id.btn_to_date);
        btnGo = (AppCompatButton) findViewById(R.id.btn_go);
        avi = (AVLoadingIndicatorView) findViewById(R.id.avi);
        btnPlay = (AppCompatImageButton) findViewById(R.id.btn_play);
        spSelectVehicle = (Spinner) findViewById(R.id.sp_select_vehicle);
        seek_play = (SeekBar) findViewById(R.id.seek_play);
        txtFromDate = (TextView) findViewById(R.id.txt_date_from);
        txtToDate = (TextView) findViewById(R.id.txt_date_to);
        txtMapType = (TextView) findViewById(R.id.txt_map_type);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(context.getResources().getString(R.string.title_activity_vehicle_map));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // One background thread, shut down nowhere in this class.
        threadPoolExecutor = Executors.newSingleThreadExecutor();

        // An "In Active" vehicle hides the live button; INVISIBLE keeps its space, so the row
        // keeps its layout.
        if (vehicleStatus.equalsIgnoreCase("In Active")) {
            ll_btn_live.setVisibility(View.INVISIBLE);
        } else {
            ll_btn_live.setVisibility(View.VISIBLE);
        }

        Log.d("Status = ", vehicleStatus + " " + ignitionStatus + idealTime);
    }

    /**
     * Stops both modes by flag alone: a pending liveRunnable then runs and does nothing, and
     * runnable stops reposting. map.clear() also removes carMarker from the map, but the field is
     * left set, so callers null it themselves.
     */
    private void clearAll() {
        liveTrackStarted = false;
        plybackStatus = PlayBackStatus.NOT_STARTED;

        // Polylines are removed before map.clear() and the fields nulled, so nothing keeps a
        // handle to a route that is gone.
        if (polyline != null) {
            polyline.remove();
        }
        if (polyline2 != null) {
            polyline2.remove();
        }
        polyline = null;
        polyline2 = null;

        if (map != null) {
            map.clear();
        }
    }

    /**
     * Puts playback back to the route's start, as a new route or vehicle needs.
     */
    private void resetPlayback() {
        playIndex = 0;
        // Progress 0 keeps the bar in step with playIndex 0 under the mapping in updateSeekBar and
        // onStopTrackingTouch.
        seek_play.setProgress(0);
        plybackStatus = PlayBackStatus.NOT_STARTED;
        btnPlay.setImageResource(R.drawable.ic_play_arrow);
    }

    /**
     * Only live tracking is paused here; a running history playback keeps its handler loop through
     * the pause.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Clearing liveTrackStarted turns the next pending liveRunnable into a no-op, which ends
        // the poll chain because only livetrackcall schedules the next poll. livetrackpaused marks
        // that onResume must restart it.
        if (liveTrackStarted) {
            Log.d("onpause", "Pausing live track");
            liveTrackStarted = false;
            livetrackpaused = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (livetrackpaused) {
            Log.d("onpause", "unpause live track");
            // Empty lists make getRealPlaySpeed return the refresh rate plus 100 until two fixes
            // exist, and send the first new fix down livetrackcall's append path.
            latLngList = new ArrayList<>();
            positionList = new ArrayList<>();
            livetrackpaused = false;
            liveTrackStarted = true;
            // The old marker, if a fix has come yet, is removed so updateLiveTrackStatus
            // recreates it at the first new fix.
            if (carMarker != null) {
                carMarker.remove();
            }
            carMarker = null;
            // Polls at once, using the follow-up request rather than liveTrackingFirstCall. The
            // poll still pending from before the pause is dropped, so one poll chain runs.
            livetrackhandler.removeCallbacks(liveRunnable);
            livetrackhandler.postDelayed(liveRunnable, 0);
        }
    }

    /**
     * Called once from onMapReady, after the spinner is set up.
     */
    private void setEventListeners() {

        ll_btn_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to history only reshows its controls; the route is loaded when Go is
                // pressed or a vehicle is picked, and the false liveTrackStarted ends any live
                // poll chain at its next tick.
                SCREEN_TYPE = 1;
                resetPlayback();
                setFunctionSpecificUI();

                liveTrackStarted = false;
                ll_btn_history.setBackground(ContextCompat.getDrawable(VehicleHistoryMapActivity.this, R.drawable.rounded_box_3_blue));
                ll_btn_live.setBackground(ContextCompat.getDrawable(VehicleHistoryMapActivity.this, R.drawable.rounded_box_3_gray));
            }
        });

        ll_btn_live.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Live tracking is refused only when the idle text contains "Idle" and ignition is
                // off together; either alone still allows it.
                if (idealTime.contains("Idle") && ignitionStatus.equalsIgnoreCase("Ignition Off")) {
                    Toast.makeText(context, "Vehicle is Idle", Toast.LENGTH_LONG).show();
                } else {
                    map.clear();
                    SCREEN_TYPE = 2;
                    plybackStatus = PlayBackStatus.NOT_STARTED;
                    if (SCREEN_TYPE == 1) {
                        clearAll();
                    }

                    setFunctionSpecificUI();
                    ll_btn_history.setBackground(ContextCompat.getDrawable(VehicleHistoryMapActivity.this, R.drawable.rounded_box_3_gray));
                    ll_btn_live.setBackground(ContextCompat.getDrawable(VehicleHistoryMapActivity.this, R.drawable.rounded_box_3_blue));

                    liveTrackStarted = true;
                    if (carMarker != null) {
                        carMarker.remove();
                        carMarker = null;
                    }

                    // The first call is asynchronous, and positionList may still hold history, so
                    // the first poll follows the plain refresh rate.
                    liveTrackingFirstCall();
                    // Drops any poll already queued, including one from a previous live session,
                    // so a single chain starts from the post below.
                    livetrackhandler.removeCallbacksAndMessages(null);
                    livetrackhandler.postDelayed(liveRunnable, Commons.LIVE_TRACK_REFRESH_RATE);
                }
            }

        });
        // The slide buttons collapse and expand the top bar; exactly one of the pair is visible,
        // and slide-down starts hidden because the bar starts expanded.
        btnImgSlideUp = (ImageButton) findViewById(R.id.img_slide_up);
        btnImgSlideUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animations.collapse(topbar);
                btnImgSlideDown.setVisibility(View.VISIBLE);
                btnImgSlideUp.setVisibility(View.GONE);
            }
        });
        btnImgSlideDown = (ImageButton) findViewById(R.id.img_slide_down);
        btnImgSlideDown.setVisibility(View.GONE);
        btnImgSlideDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animations.expand(topbar);
                btnImgSlideDown.setVisibility(View.GONE);
                btnImgSlideUp.setVisibility(View.VISIBLE);
            }
        });


        btnFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records which date the coming onDateSet and onTimeSet calls apply to; the picker
                // opens on today.
                clickedButon = Commons.DateButtons.from.val();

                Calendar now = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        VehicleHistoryMapActivity.this, now.get(Calendar.YEAR), now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH)
                );
                dpd.show(getFragmentManager(), "Datepickerdialog");

            }
        });

        btnToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedButon = Commons.DateButtons.to.val();

                Calendar now = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        VehicleHistoryMapActivity.this, now.get(Calendar.YEAR), now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH)
                );
                dpd.show(getFragmentManager(), "Datepickerdialog");
            }
        });

        btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is rewound before the request, so playIndex and the seek bar do not
                // point into a route that is about to be replaced.
                resetPlayback();
                fetchHistory();
            }
        });

        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // playSpeed 5.0 makes each step 800 ms. A fresh start rewinds playIndex here; the
                // status is set to STARTED before startPlaybackThread, so that method skips its
                // NOT_STARTED branch, and a resumed playback continues from the current index.
                if (plybackStatus == PlayBackStatus.NOT_STARTED || plybackStatus == PlayBackStatus.PAUSED) {
                    // Nothing plays until a history load has filled the lists.
                    if (positionList == null || positionList.isEmpty()) {
                        return;
                    }
                    if (plybackStatus == PlayBackStatus.NOT_STARTED) {
                        playIndex = 0;
                    }
                    plybackStatus = PlayBackStatus.STARTED;
                    playSpeed = 5.0;
                    if (carMarker != null) {
                        carMarker.remove();
                    }
                    // The marker is redrawn at the point playback goes on from.
                    VPosition objPosition = positionList.get(playIndex);
                    Log.d("VPosition### = ", new Gson().toJson(objPosition));
                    BitmapDescriptor bitmapDescriptor = getVehicleIcon(objPosition);
                    carMarker = map.addMarker(new MarkerOptions().position(latLngList.get(playIndex)).icon(bitmapDescriptor).title(
                            GetDisplayDateTime(objPosition)));
                    carMarker.setZIndex(50f);
                    carMarker.setFlat(true);
                    startPlaybackThread();
                    btnPlay.setImageResource(R.drawable.ic_pause_new);
                } else if (plybackStatus == PlayBackStatus.STARTED) {
                    plybackStatus = PlayBackStatus.PAUSED;
                    btnPlay.setImageResource(R.drawable.ic_play_arrow);
                }
            }
        });

        seek_play.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing the bar pauses and jumps: playIndex = progress × size / 100 − 1. With
                // 200 points, progress 50 gives 99; progress 0 gives −1, clamped to 0; progress
                // 100 gives 199, the last index, where the step call below ends playback.
                // Otherwise the marker moves one point on from the new index, and because the
                // state is PAUSED, AnimRunnable draws only its first frame.
                plybackStatus = PlayBackStatus.PAUSED;
                btnPlay.setImageResource(R.drawable.ic_play_arrow);
                int totalSize = latLngList.size();
                playIndex = ((seekBar.getProgress() * totalSize) / 100) - 1;
                if (playIndex == -1) {
                    playIndex = 0;
                }
                animateVehicleToNextPosition();
            }
        });
    }

    /**
     * History shows the date and playback rows and gives the spinner half the row (weight 0.5);
     * live hides them and gives it weight 1. Width 0 with a weight lets LinearLayout share the
     * space by weight.
     */
    private void setFunctionSpecificUI() {
        float weight = 0.5f;

        if (SCREEN_TYPE == 1) { // history
            ll_top_bar.setVisibility(View.VISIBLE);
            ll_playback.setVisibility(View.VISIBLE);
            ll_date_holder.setVisibility(View.VISIBLE);
            weight = 0.5f;
        } else if (SCREEN_TYPE == 2) { // live tracking
            ll_top_bar.setVisibility(View.GONE);
            ll_playback.setVisibility(View.GONE);
            ll_date_holder.setVisibility(View.GONE);
            weight = 1f;
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, weight);
        ll_spinner_wrapper.setLayoutParams(layoutParams);
    }

    /**
     * Runs once from onMapReady for the intent's vehicle, so these driver and odometer labels
     * follow that vehicle. The driver is the first Realm Driver whose vehicleNo equals the
     * vehicle's name.
     */
    private void setInitialData() {
        Vehicle objSelectedVehicle = Commons.getVehicleForID(vehicleId);
        lbl_odo.setText(objSelectedVehicle.getOdometer());
        RealmResults<Driver> objResult = Commons.getPersistentRealmInstance().where(Driver.class)
                .equalTo("vehicleNo", objSelectedVehicle.getVehicleName()).findAll();
        if (objResult.size() > 0) {
            final Driver driver = objResult.get(0);
            lbl_driver_name.setText(driver.getName());
            lbl_driver_phone.setText(driver.getPhone());
            lbl_driver_phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL opens the dialer with the number filled in; the user still
                    // places the call.
                    Uri number = Uri.parse("tel:" + driver.getPhone());
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                    startActivity(callIntent);
                }
            });
        } else {
            lbl_driver_name.setText("Driver: N/A");
            lbl_driver_phone.setText("--");
        }
    }


    /**
     * One step of the live poll chain. It does no scheduling itself; livetrackcall's callbacks
     * post the next step through reCallLiveAfter.
     */
    private Runnable liveRunnable = new Runnable() {
        @Override
        public void run() {
            if (liveTrackStarted) {
                livetrackcall();
            }
        }
    };

    /**
     * One playback tick: moves the marker one point on, then reposts itself after getRealPlaySpeed
     * only while STARTED, so pausing or reaching the end lets the chain lapse.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            animateVehicleToNextPosition();
            if (plybackStatus == PlayBackStatus.STARTED) {
                handler.postDelayed(this, getRealPlaySpeed());
            }
        }
    };

    /**
     * Adapter rows come from Commons.getVehicleNames. The selected position indexes both
     * Commons.filteredList and Commons.getVehicleIDAtIndex, so both must be in the same order as
     * those names.
     */
    private void setVehicleSpinner() {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(VehicleHistoryMapActivity.this,
                R.layout.custom_spinner_item, Commons.getVehicleNames());
        dataAdapter.setDropDownViewResource(R.layout.custom_spinner_item);
        spSelectVehicle.setAdapter(dataAdapter);

        spSelectVehicle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The old vehicle's marker and map objects go first; the code below then loads
                // data for the new one into a cleared map.
                plybackStatus = PlayBackStatus.NOT_STARTED;

                if (carMarker != null) {
                    carMarker.remove();
                }
                carMarker = null;

                clearAll();

                // Both mode buttons turn gray, though SCREEN_TYPE stays as it was and decides what
                // loads below.
                ll_btn_history.setBackground(ContextCompat.getDrawable(VehicleHistoryMapActivity.this,
                        R.drawable.rounded_box_3_gray));
                ll_btn_live.setBackground(ContextCompat.getDrawable(VehicleHistoryMapActivity.this,
                        R.drawable.rounded_box_3_gray));
                vehicleStatus = Commons.filteredList.get(position).getStatus();
                ignitionStatus = Commons.filteredList.get(position).getIgnition();
                idealTime = Commons.filteredList.get(position).getLstRunIdletime();
                Log.d("Status = ", vehicleStatus + " " + ignitionStatus + idealTime);
                vehicleId = Commons.getVehicleIDAtIndex(position);

                if (vehicleStatus.equalsIgnoreCase("In Active")) {
                    ll_btn_live.setVisibility(View.INVISIBLE);
                } else {
                    ll_btn_live.setVisibility(View.VISIBLE);
                }

                Log.d("VHMP", "selected vehicle " + vehicleId);
                map.clear();
                // History mode reloads history for the new vehicle. Live mode fetches a first fix
                // and tracks the new vehicle from there.
                if (SCREEN_TYPE == 1) {
                    resetPlayback();
                    fetchHistory();
                } else if (SCREEN_TYPE == 2) {
                    liveTrackingFirstCall();
                    liveTrackStarted = true;
                    livetrackhandler.removeCallbacksAndMessages(null);
                    livetrackhandler.postDelayed(liveRunnable, Commons.LIVE_TRACK_REFRESH_RATE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Selecting the intent's vehicle makes the spinner report a selection through
        // onItemSelected, which performs the first history load or live fetch.
        int defaultVehicleIndex = Commons.getIndexForVehicleID(vehicleId);
        spSelectVehicle.setSelection(defaultVehicleIndex);
    }

    /**
     * Gives each given button the btn_bg background color; setActive below uses blue_bg.
     */
    private void setInActive(AppCompatImageButton... args) {
        for (AppCompatImageButton button : args) {
            button.setBackgroundColor(ContextCompat.getColor(this, R.color.btn_bg));
        }
    }

    private void setActive(AppCompatImageButton... args) {
        for (AppCompatImageButton button : args) {
            button.setBackgroundColor(ContextCompat.getColor(this, R.color.blue_bg));
        }
    }

    /**
     * NOT_STARTED: no playback, or it reached the end, so Play starts from 0. STARTED: ticks
     * repost. PAUSED: Play resumes at playIndex.
     */
    private enum PlayBackStatus {
        NOT_STARTED, STARTED, PAUSED
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both flags end the handler loops at their next tick; queued callbacks are not removed
        // here.
        plybackStatus = PlayBackStatus.NOT_STARTED;
        clearAll();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    /**
     * Default range is today from 00:00:01 to now. The labels set here are what fetchHistory
     * sends, so their text format is what the server receives.
     */
    private void setFromAndToDate() {
        Calendar calToDate = Calendar.getInstance();
        toDate = calToDate.getTime();

        Calendar calFrom = Calendar.getInstance();
        calFrom.set(calToDate.get(Calendar.YEAR), calToDate.get(Calendar.MONTH),
                calToDate.get(Calendar.DAY_OF_MONTH),
                0, 0, 1);
        fromDate = calFrom.getTime();

        Commons.setDateTextToButton(txtFromDate, fromDate);
        Commons.setDateTextToButton(txtToDate, toDate);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        VehicleHistoryMapActivity.this.map = map;

        map.getUiSettings().setZoomControlsEnabled(true);
        map.getUiSettings().setCompassEnabled(true);
        map.getUiSettings().setZoomGesturesEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(true);
        map.setMaxZoomPreference(17.0f);
        map.setMinZoomPreference(7.0f);
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        setMapTypeAction();

        setFunctionSpecificUI();
        setFromAndToDate();
        setVehicleSpinner();
        setInitialData();
        setEventListeners();
    }

    private void setMapTypeAction() {
        ll_map_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchMapType();
            }
        });
    }

    /**
     * Cycles NORMAL, SATELLITE, TERRAIN, HYBRID and back to NORMAL on each tap, then applies the
     * type and updates the label, as in "Satellite Map".
     */
    private void switchMapType() {
        if (currentMapType == GoogleMapTypes.NORMAL) {
            currentMapType = GoogleMapTypes.SATELLITE;
        } else if (currentMapType == GoogleMapTypes.SATELLITE) {
            currentMapType = GoogleMapTypes.TERRAIN;
        } else if (currentMapType == GoogleMapTypes.TERRAIN) {
            currentMapType = GoogleMapTypes.HYBRID;
        } else if (currentMapType == GoogleMapTypes.HYBRID) {
            currentMapType = GoogleMapTypes.NORMAL;
        }

        map.setMapType(currentMapType.val());
        txtMapType.setText(currentMapType.identifier() + " Map");
    }

    /**
     * val() values 1 to 4 equal GoogleMap's MAP_TYPE_NORMAL, SATELLITE, TERRAIN and HYBRID
     * constants, so they pass straight to setMapType; identifier() gives the label word.
     */
    private enum GoogleMapTypes {
        NORMAL(1), SATELLITE(2), TERRAIN(3), HYBRID(4);
        private final int value;

        GoogleMapTypes(int val) {
            this.value = val;
        }

        public int val() {
            return value;
        }

        public String identifier() {
            String s = "Normal";
            if (value == 1) {
                s = "Normal";
            } else if (value == 2) {
                s = "Satellite";
            } else if (value == 3) {
                s = "Terrain";
            } else if (value == 4) {
                s = "Hybrid";
            }
            return s;
        }
    }
    /**
     * Starts NORMAL to match setMapType(MAP_TYPE_NORMAL) in onMapReady.
     */
    private GoogleMapTypes currentMapType = GoogleMapTypes.NORMAL;


    /**
     * True only between an onPause that stopped live tracking and the onResume that restarts it.
     */
    private boolean livetrackpaused = false;
    private int highSpeedStatus = 0;
    /**
     * The one moving vehicle marker, shared by playback and live tracking. Code that wants a fresh
     * one removes it and sets it to null, and createCarMarker or updateLiveTrackStatus rebuilds it
     * at the newest fix.
     */
    private Marker carMarker;

    /**
     * Requests a first live fix with type "2". It schedules no poll itself; callers post
     * liveRunnable. On success both lists are replaced by single-entry lists, so the first
     * livetrackcall appends without its duplicate check.
     */
    private void liveTrackingFirstCall() {
        avi.smoothToShow();
        avi.bringToFront();
        new NetworkService().livetrack(Commons.user.getAccIdStr(), vehicleId, "2", new NetworkResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                avi.smoothToHide();
                Log.d("lvtrk-frst", response.toString());
                latLngList = new ArrayList<LatLng>();
                positionList = new ArrayList<VPosition>();

                try {
                    JSONObject jsonResponse = response.getJSONArray("response").getJSONObject(0);
                    // A response object carrying a "Success" key is treated as an error, and its
                    // "Message" is shown; a fix object has no such key.
                    if (jsonResponse.has("Success")) {
                        String message = jsonResponse.getString("Message");
                        avi.smoothToHide();
                        Toast.makeText(VehicleHistoryMapActivity.this, "Error :" + message, Toast.LENGTH_SHORT).show();
                    } else {
                        VPosition objPosition = new VPosition(jsonResponse);
                        // Latitude and longitude arrive as strings; a NumberFormatException from
                        // parsing falls to the catch below and shows the generic toast.
                        LatLng latlng = new LatLng(Double.parseDouble(objPosition.getLatitude()),
                                Double.parseDouble(objPosition.getLongitude()));
                        positionList.add(objPosition);
                        latLngList.add(latlng);
                        updateLiveTrackStatus();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(VehicleHistoryMapActivity.this, "There was a problem fetching details", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure() {
                Toast.makeText(VehicleHistoryMapActivity.this, "There was a problem fetching details", Toast.LENGTH_SHORT).show();
                avi.smoothToHide();
            }
        });
    }

    /**
     * Live polling follows the fixes' own timing: the delay is getRealPlaySpeed() − 100 ms. If the
     * last two fixes are 400 ms apart, getRealPlaySpeed gives the refresh rate R, so the next poll
     * comes R − 100 ms later.
     */
    private void reCallLiveAfter() {
        long time = getRealPlaySpeed() - 100;
        Log.d("liveRunnable", "calling this after : " + time);
        // Replaces any poll already pending, so at most one is ever waiting.
        livetrackhandler.removeCallbacks(liveRunnable);
        livetrackhandler.postDelayed(liveRunnable, time);
    }

    /**
     * Follow-up live poll with type "3". Every outcome ends in reCallLiveAfter, so the chain stops
     * only when liveTrackStarted is false at the next liveRunnable.
     */
    private void livetrackcall() {
        new NetworkService().livetrack(Commons.user.getAccIdStr(), vehicleId, "3", new NetworkResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                Log.v("LVTRK", response.toString());
                try {
                    JSONObject jsonResponse = response.getJSONArray("response").getJSONObject(0);
                    if (jsonResponse.has("Success")) {
                        String message = jsonResponse.getString("Message");
                        Toast.makeText(VehicleHistoryMapActivity.this, "Error :" + message, Toast.LENGTH_SHORT).show();
                        reCallLiveAfter();
                    } else {
                        VPosition objPosition = new VPosition(jsonResponse);
                        LatLng latlng = new LatLng(Double.parseDouble(objPosition.getLatitude()),
                                Double.parseDouble(objPosition.getLongitude()));

                        // With two or more fixes stored, a fix at the same coordinates as the last
                        // is dropped, so a parked vehicle does not grow the lists. With 0 or 1
                        // stored, every fix is appended, duplicates included.
                        if (latLngList != null && latLngList.size() > 1) {
                            LatLng latlngOld = latLngList.get(latLngList.size() - 1);
                            if (latlngOld.latitude != latlng.latitude || latlngOld.longitude != latlng.longitude) {
                                positionList.add(objPosition);
                                latLngList.add(latlng);
                            }
                        } else {
                            if (positionList == null) {
                                positionList = new ArrayList<>();
                            }
                            if (latLngList == null) {
                                latLngList = new ArrayList<>();
                            }
                            positionList.add(objPosition);
                            latLngList.add(latlng);
                        }
                        // Called even when the fix was dropped; it then works from the last stored
                        // fix.
                        updateLiveTrackStatus();
                        // An error object, an exception or onFailure schedules the next poll too,
                        // so one failed poll does not end live tracking.
                        reCallLiveAfter();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(VehicleHistoryMapActivity.this, "There was a problem fetching details", Toast.LENGTH_SHORT).show();
                    reCallLiveAfter();
                }
            }

            @Override
            public void onFailure() {
                Toast.makeText(VehicleHistoryMapActivity.this, "There was a problem fetching details", Toast.LENGTH_SHORT).show();
                reCallLiveAfter();
            }
        });
    }

    /**
     * Empty or missing lists make Play a no-op here. The first tick is posted one step delay
     * later, so the marker first moves after 800 ms at playSpeed 5.0.
     */
    private void startPlaybackThread() {
        if (latLngList == null) {
            return;
        }
        if (latLngList.size() == 0) {
            return;
        }
        if (plybackStatus == PlayBackStatus.NOT_STARTED) {
            playIndex = 0;
            createCarMarker();
        }
        plybackStatus = PlayBackStatus.STARTED;
        handler.postDelayed(runnable, getRealPlaySpeed());
    }

    /**
     * Returns the delay in ms before the next playback step or live poll. In history mode it is
     * 4000 / playSpeed; playSpeed 5.0 gives 800.
     */
    private long getRealPlaySpeed() {
        if (SCREEN_TYPE == 1) {
            return (long) (4000 / playSpeed);
        } else if (SCREEN_TYPE == 2) {
            // live tracking: delay follows the gap between the last two server timestamps
            if (positionList != null && positionList.size() > 1) {
                // Live delay is the gap between the two newest fixes' server timestamps. A gap
                // under 1000 ms, including a negative one when timestamps run backwards, becomes
                // the refresh rate R; a gap from 1000 ms up to R has R added. With R at 10000, a
                // 5000 ms gap gives 15000, so this branch never returns less than R.
                int size = positionList.size();
                VPosition first = positionList.get(size - 1);
                VPosition second = positionList.get(size - 2);
                String newTime = first.getDatetime();
                String oldTime = second.getDatetime();
                Log.d("TIMES", "oldTime = " + newTime);
                Log.d("TIMES", "newTime = " + oldTime);
                try {
                    if (oldTime != null && oldTime.length() > 0 && newTime != null && newTime.length() > 0) {
                        Date d1 = serverDateFormat1.parse(oldTime);
                        Date d2 = serverDateFormat1.parse(newTime);
                        long diff = d2.getTime() - d1.getTime();
                        if (diff < 1000) {
                            diff = Commons.LIVE_TRACK_REFRESH_RATE;
                        }
                        if (diff < Commons.LIVE_TRACK_REFRESH_RATE) {
                            diff += Commons.LIVE_TRACK_REFRESH_RATE;
                        }
                        Log.d("RealSpeed", "ACT - DIFFERENCE = " + diff);
                        return diff;
                    } else {
                        Log.d("RealSpeed", "error in times : " + newTime + " //// " + oldTime);
                        return Commons.LIVE_TRACK_REFRESH_RATE;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return Commons.LIVE_TRACK_REFRESH_RATE;
                }
            } else {
                Log.d("RealSpeed", "FIRST = 30000");
                // With fewer than two fixes there is no gap to measure, so R + 100 is used;
                // reCallLiveAfter subtracts the 100 again.
                return Commons.LIVE_TRACK_REFRESH_RATE + 100;
            }
        }
        // Any SCREEN_TYPE other than 1 or 2 uses the history formula.
        return (long) (4000 / playSpeed);
    }

    /**
     * Places a new marker at the newest fix; both lists must be non-empty, or get(size − 1)
     * throws. Z-index 50 keeps it above the stop and flag markers, which have the default z-index.
     * A flat marker lies on the map, so setRotation sets its heading relative to north.
     */
    private void createCarMarker() {
        if (carMarker != null) {
            carMarker.remove();
            carMarker = null;
        }
        VPosition objPosition = positionList.get(positionList.size() - 1);
        Log.d("VPosition### = ", new Gson().toJson(objPosition));
        BitmapDescriptor bitmapDescriptor = getVehicleIcon(objPosition);

        carMarker = map.addMarker(new MarkerOptions().position(latLngList.get(latLngList.size() - 1))
                .icon(bitmapDescriptor).title(GetDisplayDateTime(objPosition)));
        carMarker.setZIndex(50f);
        carMarker.setFlat(true);
    }


    /**
     * Icon by vehicle type, compared case-insensitively; any type not listed keeps the yellow car
     * default, and several types share one drawable.
     */
    private BitmapDescriptor getVehicleIcon(VPosition objPosition) {
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_yellow_car_to);
        if (objPosition.getVehicleType().equalsIgnoreCase("CAR")) {
            bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.car_top);
        } else if (objPosition.getVehicleType().equalsIgnoreCase("BUS")) {
            bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.bus_top);
        } else if (objPosition.getVehicleType().equalsIgnoreCase("Android")) {
            bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_xandroid);
        } else if (objPosition.getVehicleType().equalsIgnoreCase("SCHOOL_BUS")) {
            bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.schoolbus_top);
        } else if (objPosition.getVehicleType().equalsIgnoreCase("TRUCK")) {
            bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.truck_top);
        } else if (objPosition.getVehicleType().equalsIgnoreCase("CONTAINER")) {
            bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.truck_top);
        } else if (objPosition.getVehicleType().equalsIgnoreCase("TAXI")) {
            bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.taxi_top);
        } else if (objPosition.getVehicleType().equalsIgnoreCase("BIKE")) {
            bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.bike_top);
        } else if (objPosition.getVehicleType().equalsIgnoreCase("CRANE")) {
            bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.crane3);
        } else if (objPosition.getVehicleType().equalsIgnoreCase("JCB")) {
            bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.jcb);
        } else if (objPosition.getVehicleType().equalsIgnoreCase("POCLAND")) {
            bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.pokland);
        } else if (objPosition.getVehicleType().equalsIgnoreCase("AMBULANCE")) {
            bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.ambulance_top);
        } else if (objPosition.getVehicleType().equalsIgnoreCase("POLICE_ACP")) {
            bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.car_top);
        } else if (objPosition.getVehicleType().equalsIgnoreCase("POLICE_BIKE")) {
            bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.bike_top);
        } else if (objPosition.getVehicleType().equalsIgnoreCase("POLICE_CRMOBILE")) {
            bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.car_top);
        } else if (objPosition.getVehicleType().equalsIgnoreCase("POLICE_DAMINI")) {
            bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.bike_top);
        } else if (objPosition.getVehicleType().equalsIgnoreCase("POLICE_DCP")) {
            bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.car_top);
        } else if (objPosition.getVehicleType().equalsIgnoreCase("POLICE_HEAD")) {
            bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.car_top);
        } else if (objPosition.getVehicleType().equalsIgnoreCase("POLICE_MOBILE")) {
            bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.car_top);
        }
        return bitmapDescriptor;
    }

    /**
     * Maps playIndex to 0–100 as (playIndex + 1) × 100 / size, the inverse of the seek mapping:
     * with 200 points, index 99 gives 50, and progress 50 maps back to 99. It runs before
     * playIndex is incremented, so the bar shows the point being left.
     */
    private void updateSeekBar() {
        int totalSize = latLngList.size();
        int progress = ((playIndex + 1) * 100) / totalSize;
        seek_play.setProgress(progress);
    }

    /**
     * The end check comes first, so playIndex + 1 below always stays in range. Setting NOT_STARTED
     * at the last point stops runnable from reposting and makes the next Play start from 0.
     */
    private void animateVehicleToNextPosition() {
        if (playIndex == latLngList.size() - 1) {
            plybackStatus = PlayBackStatus.NOT_STARTED;
            return;
        }
        if (plybackStatus == PlayBackStatus.NOT_STARTED) {
            return;
        }

        if (carMarker == null) {
            return;
        }

        if (latLngList == null) {
            return;
        }

        // Both points are read before the increment; the marker slides from the current index to
        // the next.
        LatLng oldPosition = latLngList.get(playIndex);
        LatLng newPosition = latLngList.get(playIndex + 1);

        updateSeekBar();
        playIndex++;
        Log.d("play", "index=" + playIndex + "; speed="+getRealPlaySpeed());

        // computeHeading gives degrees clockwise from north, from −180 to 180, applied directly as
        // the flat marker's rotation.
        double bearing = SphericalUtil.computeHeading(oldPosition, newPosition);
        VPosition objPosition = positionList.get(playIndex);
        carMarker.setRotation((float) bearing);
        carMarker.setTitle(objPosition.getVehicleName());
        carMarker.setSnippet(GetDisplayDateTime(objPosition));
        // Calling showInfoWindow on a shown window redraws it with the new title and snippet; a
        // closed window stays closed.
        if (carMarker.isInfoWindowShown()) {
            carMarker.showInfoWindow();
        }
        lbl_speed.setText(objPosition.getSpeed());
        SmoothAnimate(newPosition);
        // The camera re-centers on the target at its current zoom while AnimRunnable slides the
        // marker there.
        map.animateCamera(CameraUpdateFactory.newLatLng(newPosition));
    }

    /**
     * Reformats a server timestamp for display; if it does not parse, the raw string is returned,
     * so titles are never blank for a bad format.
     */
    private String GetDisplayDateTime(VPosition objPosition) {
        Log.d("DateTime = ", objPosition.getDatetime());
        try {
            Date serverTime = serverDateFormat1.parse(objPosition.getDatetime());
            return displayDateFormat.format(serverTime);
        } catch (Exception e) {
            e.printStackTrace();
            return objPosition.getDatetime();
        }
    }

    /**
     * Cancels the previous animation's pending frame so two animations never move the marker at
     * once; the new one starts from wherever the marker is now.
     */
    private void SmoothAnimate(LatLng finalPosition) {
        if (animRunnable != null) {
            animHandler.removeCallbacks(animRunnable);
        }
        animRunnable = new AnimRunnable(finalPosition);
        animHandler.post(animRunnable);
    }

    /**
     * Slides carMarker in a straight line between coordinates. Its field initializers run at
     * construction, capturing the marker's position, the start time and getRealPlaySpeed(), so one
     * slide lasts as long as one playback step or live poll interval.
     */
    private class AnimRunnable implements Runnable {
        private LatLng finalPosition;
        final LatLng startPosition = carMarker.getPosition();
        final long start = SystemClock.uptimeMillis();
        final Interpolator interpolator = new AccelerateDecelerateInterpolator();
        long elapsed;
        final float durationInMs = getRealPlaySpeed();
        float t;

        public AnimRunnable(LatLng finalPosition) {
            this.finalPosition = finalPosition;
        }


        @Override
        public void run() {
            elapsed = SystemClock.uptimeMillis() - start;
            // t is the elapsed fraction of the duration: with 800 ms, a frame at 400 ms gives t =
            // 0.5, the midpoint of the two coordinates.
            t = elapsed / durationInMs;
            if (startPosition == null || finalPosition == null) {
                return;
            }
            LatLng latlng = new LatLng(startPosition.latitude * (1 - t) + finalPosition.latitude * t,
                    startPosition.longitude * (1 - t) + finalPosition.longitude * t);

            if (carMarker != null) {
                carMarker.setPosition(latlng);
            }
            // Frames come about every 16 ms until t reaches 1, and continue only while live
            // tracking is on or playback is STARTED; a pause freezes the marker partway.
            if (t < 1) {
                if (liveTrackStarted) {
                    animHandler.postDelayed(this, 16);
                } else {
                    if (plybackStatus == PlayBackStatus.STARTED) {
                        animHandler.postDelayed(this, 16);
                    }
                }
            }
        }
    }

    /**
     * Moves the live marker to the newest fix, creating it there first when missing. The odometer
     * and speed labels change only when both values are present.
     */
    private void updateLiveTrackStatus() {
        if (carMarker == null) {
            createCarMarker();
        }
        LatLng latLngNew = latLngList.get(latLngList.size() - 1);
        VPosition objPosition = positionList.get(positionList.size() - 1);
        Log.d("ODO = ", objPosition.getTodaysODO());
        Log.d("SPEED = ", objPosition.getSpeed());
        if (objPosition.getTodaysODO() != null && objPosition.getSpeed() != null) {
            lbl_odo.setText(objPosition.getTodaysODO());
            lbl_speed.setText(objPosition.getSpeed());
        }
        // The heading runs from the marker's current spot to the new fix. The new heading is
        // applied only when the old rotation is 0 or | |bearing| − |oldRot| | < 180. Old 170 and
        // bearing −175 give |175 − 170| = 5, so the marker turns.
        double bearing = SphericalUtil.computeHeading(carMarker.getPosition(), latLngNew);
        double oldRot = carMarker.getRotation();
        double diff = Math.abs(Math.abs(bearing) - Math.abs(oldRot));
        Log.d("bearing", oldRot + " vs " + bearing + " : " + diff);
        if (oldRot == 0 || diff < 180) {
            carMarker.setRotation((float) bearing);
        }

        // A lone fix is placed directly; later fixes animate only when they differ from the
        // previous one, so an unmoved vehicle is not re-animated.
        if (latLngList.size() == 1) {
            carMarker.setPosition(latLngNew);
        } else if (latLngList.size() > 1) {
            LatLng latlngOld = latLngList.get(latLngList.size() - 2);
            if (latlngOld.latitude != latLngNew.latitude || latlngOld.longitude != latLngNew.longitude) {
                SmoothAnimate(latLngNew);
            }
        }

        // The bounds span the marker's current spot and the new fix, with 100 px padding, so the
        // camera frames the coming move. When both are one point, the zoom is held at the max
        // preference of 17.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(carMarker.getPosition());
        builder.include(latLngNew);

        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 100);
        map.animateCamera(cameraUpdate);

        if (avi != null && avi.isShown()) {
            avi.smoothToHide();
        }
    }

    private ExecutorService threadPoolExecutor;

    /**
     * Requests history with type "3" for the label range. On success it rebuilds the lists in
     * response order, marks stops, puts flags at the first and last points, draws the route, fits
     * the camera to every raw point and places the marker at the last fix. An empty response array
     * throws at latLngList.get(0), which the catch turns into the failure toast.
     */
    private void fetchHistory() {
        avi.smoothToShow();
        avi.bringToFront();

        Log.d("Para = ", Commons.user.getAccIdStr() + " " + vehicleId + " "
                + txtFromDate.getText().toString() + " " + txtToDate.getText().toString());

        new NetworkService().gethistory(Commons.user.getAccIdStr(), "3", vehicleId,
                txtFromDate.getText().toString(), txtToDate.getText().toString(),
                new NetworkResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    avi.smoothToHide();
                    Log.v("BMD", response.toString());
                    // Clears all earlier markers and routes; the old carMarker goes with them,
                    // which is why the field is only nulled further down.
                    map.clear();
                    JSONArray jsonArray = response.getJSONArray("response");
                    positionList = new ArrayList<>();
                    latLngList = new ArrayList<>();

                    Paint paint = new Paint();
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(Color.WHITE);
                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setTextSize(convertToPixels(VehicleHistoryMapActivity.this, 11));

                    LatLngBounds.Builder builder = new LatLngBounds.Builder();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jO = jsonArray.getJSONObject(i);
                        VPosition objPosition = new VPosition(jO);
                        Log.d("objPosition = ", new Gson().toJson(objPosition));

                        positionList.add(objPosition);
                        LatLng point = new LatLng(
                                Double.parseDouble(objPosition.getLatitude()),
                                Double.parseDouble(objPosition.getLongitude())
                        );
                        latLngList.add(point);
                        Log.d("SPD", objPosition.getSpeed());
                        // A point counts as a stop when its speed text is exactly "0.00 km/h", "0"
                        // or "0.0", ignoring case; a stop marker is added at each one.
                        if (objPosition.getSpeed().equalsIgnoreCase("0.00 km/h")
                                || objPosition.getSpeed().equalsIgnoreCase("0")
                                || objPosition.getSpeed().equalsIgnoreCase("0.0")) {
                            map.addMarker(new MarkerOptions()
                                    .position(point)
                                    .flat(true)
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_red_dot_stoppage))
                                    .title("Stoppage:" + objPosition.getDatetime()));
                        }

                        builder.include(point);
                    }

                    // Index of the last raw point, which gets the red "End" flag; the green
                    // "Start" flag goes on index 0.
                    int markerCount = jsonArray.length() - 1;

                    map.addMarker(new MarkerOptions()
                            .position(latLngList.get(0))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_flag_green)).title("Start"));
                    map.addMarker(new MarkerOptions()
                            .position(latLngList.get(markerCount))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_flag_red)).title("End"));


                    // Flags, stop markers and camera bounds use the raw points; the lists are
                    // replaced only after that, and the route, playback and marker use the
                    // replacements.
                    latLngList = Commons.getAltLatLngList(latLngList);
                    positionList = Commons.getAltPositionList(positionList);

                    // The array passed is one shorter than the list, so toArray allocates a
                    // right-sized array and every point is drawn.
                    polyline2 = map.addPolyline(new PolylineOptions()
                            .color(ContextCompat.getColor(VehicleHistoryMapActivity.this, R.color.blue_bg))
                            .clickable(false)
                            .startCap(new RoundCap())
                            .endCap(new RoundCap())
                            .add(latLngList.toArray(new LatLng[latLngList.size() - 1])));
                    polyline2.setJointType(JointType.ROUND);
                    polyline2.setWidth(12.f);

                    polyline = map.addPolyline(new PolylineOptions()
                            .color(ContextCompat.getColor(VehicleHistoryMapActivity.this, R.color.blue_fg))
                            .clickable(false)
                            .startCap(new RoundCap())
                            .endCap(new RoundCap())
                            .add(latLngList.toArray(new LatLng[latLngList.size() - 1])));
                    polyline.setJointType(JointType.ROUND);
                    polyline.setWidth(8.f);

                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 100);
                    map.animateCamera(cameraUpdate);

                    // The old marker was already removed by map.clear(), so the field is dropped
                    // rather than removed again.
                    carMarker = null;
                    createCarMarker();


                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(VehicleHistoryMapActivity.this, "Failed getting vehicle history", Toast.LENGTH_SHORT).show();
                    avi.smoothToHide();
                }
            }

            @Override
            public void onFailure() {
                Toast.makeText(VehicleHistoryMapActivity.this, "Failed getting vehicle history", Toast.LENGTH_SHORT).show();
                avi.smoothToHide();
            }
        });
    }

    /**
     * Converts dp to pixels with the display density, adding 0.5 to round to the nearest pixel: 11
     * dp at density 1.5 is 16.5 + 0.5 = 17.
     */
    public static int convertToPixels(Context context, int nDP) {
        final float conversionScale = context.getResources().getDisplayMetrics().density;

        return (int) ((nDP * conversionScale) + 0.5f);

    }

    /**
     * Holds Commons.DateButtons.from.val() or to.val(); set by the date buttons and read by
     * onDateSet and onTimeSet.
     */
    private int clickedButon;

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {

        Calendar cal = Calendar.getInstance();
        cal.set(year, month, day, 0, 0);

        if (clickedButon == Commons.DateButtons.from.val()) {
            fromDate = cal.getTime();
            TimePickerDialog tpd = TimePickerDialog.newInstance(this, 0, 0, 0, true);
            tpd.show(getFragmentManager(), "TimePickerDialog");
        } else if (clickedButon == Commons.DateButtons.to.val()) {
            toDate = cal.getTime();
            TimePickerDialog tpd = TimePickerDialog.newInstance(this, 23, 59, 00, true);
            tpd.show(getFragmentManager(), "TimePickerDialog");
        }
    }

    @Override
    public void onTimeSet(TimePickerDialog timePickerDialog, int hr, int min, int sec) {

        Calendar cal = Calendar.getInstance();

        if (clickedButon == Commons.DateButtons.from.val()) {
            cal.setTime(fromDate);
            cal.set(Calendar.HOUR, hr);
            cal.set(Calendar.MINUTE, min);
            fromDate = cal.getTime();
            Commons.setDateTextToButton(txtFromDate, fromDate);
        } else if (clickedButon == Commons.DateButtons.to.val()) {
            cal.setTime(toDate);
            cal.set(Calendar.HOUR, hr);
            cal.set(Calendar.MINUTE, min);
            toDate = cal.getTime();
            Commons.setDateTextToButton(txtToDate, toDate);
        }

    }

    /**
     * Adds a flat marker with the given bitmap at the first point, zooms the camera to level 10
     * there, and hands the marker to animateMarker.
     */
    public static void setAnimation(GoogleMap myMap, final List<LatLng> directionPoint, Bitmap bmp) {

        Marker marker = myMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(bmp))
                .position(directionPoint.get(0))
                .flat(true));
        myMap.animateCamera(CameraUpdateFactory.newLatLngZoom(directionPoint.get(0), 10f));

        animateMarker(myMap, marker, directionPoint, false);
    }

    /**
     * Steps the marker through directionPoint one point per frame, about every 16 ms, not by
     * elapsed time; 100 points are reached in about 100 frames. After the last point it stays put
     * until 30000 ms have passed, then its visibility is set from hideMarker.
     */
    private static void animateMarker(GoogleMap myMap, final Marker marker, final List<LatLng> directionPoint,
                                      final boolean hideMarker) {

        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        myMap.getProjection();
        final long duration = 30000;

        final Interpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {
            int i = 0;

            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                float t = interpolator.getInterpolation((float) elapsed
                        / duration);
                // Frames after the list ends still count i up but move nothing, so the marker
                // rests on the last point.
                if (i < directionPoint.size()) {
                    marker.setPosition(directionPoint.get(i));
                }
                i++;


                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);

                } else {
                    if (hideMarker) {
                        marker.setVisible(false);
                    } else {
                        marker.setVisible(true);
                    }
                }
            }
        });
    }
}
