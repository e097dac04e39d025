/*
 * Shows every vehicle of the signed-in account as a typed icon on a map and fills a details panel
 * when a marker is tapped. onCreate binds the views and asks for the map asynchronously.
 * onMapReady configures the map, installs the map-type toggle, runs the first fetch and starts a
 * self-reposting handler loop. The loop refetches only while the live-track toggle is on, and
 * onDestroy stops it. Each fetch goes through processResponse, which redraws all markers tagged
 * with their VPosition and fits the camera to them. onMarkerClick reads that tag and looks up the
 * driver in the persistent Realm.
 */
package com.teltetia.nuevas.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.teltetia.nuevas.R;
import com.wang.avi.AVLoadingIndicatorView;

import commons.Commons;
import commons.NetworkResponseHandler;
import commons.NetworkService;

import data.Driver;
import data.VPosition;

import io.realm.Realm;
import io.realm.RealmResults;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupMapActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

    private GoogleMap map;
    private Toolbar toolbar;
    private Context context;
    private LinearLayout ll_map_type, ll_live_track;
    private TextView txt_map_type;
    /**
     * Created during construction on the main thread, so liveRunnable and every fetch it starts
     * run on the UI thread.
     */
    private Handler livetrackhandler = new Handler();
    /**
     * isSatelliteMap names the type the next tap switches to, so it starts true while the map
     * starts as normal; live tracking starts off.
     */
    private boolean isSatelliteMap = true, isLiveTrackStarted = false, cameraAdjusted = false;
    private AVLoadingIndicatorView avi;
    private TextView lbl_driver_name, lbl_driver_phone, lbl_speed, lbl_odo, lbl_vehicle_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_map);
        context = this;

        ll_map_type = (LinearLayout) findViewById(R.id.ll_map_type);
        ll_live_track = (LinearLayout) findViewById(R.id.ll_live_track);
        txt_map_type = (TextView) findViewById(R.id.txt_map_type);
        avi = (AVLoadingIndicatorView) findViewById(R.id.avi);

        avi.hide();

        /* marker info display */
        lbl_driver_name = (TextView) findViewById(R.id.lbl_driver_name);
        lbl_driver_phone = (TextView) findViewById(R.id.lbl_phone_no);
        lbl_speed = (TextView) findViewById(R.id.lbl_speed);
        lbl_odo = (TextView) findViewById(R.id.lbl_odo);
        lbl_vehicle_name = (TextView) findViewById(R.id.txt_vehicle_name);
        /* end of marker info */
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(context.getResources().getString(R.string.title_activity_group_map));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);

        // The map field stays null until onMapReady, so nothing that touches it may run before
        // that callback.
        mapFragment.getMapAsync(this);

        // Toggles live tracking and its button background
        ll_live_track.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag and the background change here; no fetch happens on the tap, and
                // the next runnable tick picks up the new state.
                isLiveTrackStarted = !isLiveTrackStarted;
                if (isLiveTrackStarted) {
                    ll_live_track.setBackground(ContextCompat.getDrawable(GroupMapActivity.this, R.drawable.rounded_box_3_blue));
                } else {
                    ll_live_track.setBackground(ContextCompat.getDrawable(GroupMapActivity.this, R.drawable.rounded_box_3_gray));
                }
            }
        });


    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        map.getUiSettings().setZoomControlsEnabled(true);
        map.getUiSettings().setCompassEnabled(true);
        map.getUiSettings().setZoomGesturesEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(true);
        // The zoom clamp of 7 to 17 also bounds the bounds-fitting in processResponse: a single
        // vehicle stops at 17, and widely spread vehicles stop at 7 even if some fall off screen.
        map.setMaxZoomPreference(17.0f);
        map.setMinZoomPreference(7.0f);
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.setOnMarkerClickListener(this);
        // The map-type click listener is installed only here, so a tap can never reach
        // switchMapType while the map is still null.
        setMapTypeAction();

        // The first fetch runs whether or not live tracking is on, and the first repeat comes one
        // refresh interval later.
        fetchGoupMap();
        livetrackhandler.postDelayed(liveRunnable, Commons.GROUP_LIVE_TRACK_REFRESH_RATE);
    }


    private Runnable liveRunnable = new Runnable() {

        @Override
        public void run() {
            // The runnable reposts itself even when tracking is off, so switching the toggle on
            // later takes effect without restarting the loop.
            if (isLiveTrackStarted) {
                fetchGoupMap();
            }
            livetrackhandler.postDelayed(this, Commons.GROUP_LIVE_TRACK_REFRESH_RATE);
        }
    };

    private void setMapTypeAction() {
        ll_map_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchMapType();
            }
        });
    }


    /**
     * Example: on the first tap isSatelliteMap is true, so the map becomes satellite, the label
     * reads "Satellite Map" and the flag turns false; the next tap restores the normal map.
     */
    private void switchMapType() {
        if (isSatelliteMap) {
            map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            txt_map_type.setText("Satellite Map");
        } else {
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            txt_map_type.setText("Normal Map");
        }
        isSatelliteMap = !isSatelliteMap;
    }

    private void fetchGoupMap() {
        avi.smoothToShow();
        NetworkService ns = new NetworkService();
        ns.groupmap(Commons.user.getAccIdStr(), "1", new NetworkResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                // The spinner is hidden on both success and failure, so it never stays up after a
                // fetch ends.
                avi.smoothToHide();
                processResponse(response);
            }

            @Override
            public void onFailure() {
                avi.smoothToHide();
            }
        });

    }


    private void processResponse(JSONObject response) {
        try {
            Log.d("GRPMAP", response.toString());
            // A server error comes back as a first element carrying a "Success" key. An empty
            // array makes getJSONObject(0) throw, which the catch below absorbs, leaving the old
            // markers in place.
            JSONArray jsonArray = response.getJSONArray("response");
            JSONObject currentVehicle = jsonArray.getJSONObject(0);
            if (currentVehicle.has("Success")) {
                String errorMsg = currentVehicle.getString("Message");
                avi.smoothToHide();
                Toast.makeText(this, "Error :" + errorMsg, Toast.LENGTH_SHORT).show();
            } else {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                // Clearing first stops each refresh from stacking duplicate markers and drops the
                // tags of the previous round.
                map.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    VPosition vehicle = new VPosition(jsonArray.getJSONObject(i));
                    // Coordinates arrive as strings. If one fails to parse, the loop ends in the
                    // catch, and markers added before it stay on the map.
                    LatLng currentVehicleLocation = new LatLng(Double.parseDouble(vehicle.getLatitude()), Double.parseDouble(vehicle.getLongitude()));
                    builder.include(currentVehicleLocation);
                    createVehicleMarker(vehicle, currentVehicleLocation);
                    // The bounds grow with each vehicle and the camera is re-aimed on every pass,
                    // so only the last animation, over all vehicles with 100 px padding, decides
                    // the final view.
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 100);
                    map.animateCamera(cu);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    private void createVehicleMarker(VPosition vehicle, LatLng latLng) {
        BitmapDescriptor ico = getVehicleIcon(vehicle);
        Marker pointer = map.addMarker(new MarkerOptions()
                .position(latLng)
                .icon(ico)
                .title(vehicle.getVehicleName()));
        // The z-index of 50 lifts these markers above ones at the default of 0. The tag carries
        // the VPosition that onMarkerClick reads back.
        pointer.setZIndex(50.0f);
        pointer.setTag(vehicle);
    }


    /**
     * Matching ignores case, and any type not listed keeps the yellow car default. CONTAINER
     * shares the truck icon, and the police types reuse the car or bike icons.
     */
    private BitmapDescriptor getVehicleIcon(VPosition vehicle) {
        BitmapDescriptor ico = BitmapDescriptorFactory.fromResource(R.drawable.ic_yellow_car_to);

        if (vehicle.getVehicleType().equalsIgnoreCase("CAR")) {
            ico = BitmapDescriptorFactory.fromResource(R.drawable.car_top);
        } else if (vehicle.getVehicleType().equalsIgnoreCase("BUS")) {
            ico = BitmapDescriptorFactory.fromResource(R.drawable.bus_top);
        } else if (vehicle.getVehicleType().equalsIgnoreCase("Android")) {
            ico = BitmapDescriptorFactory.fromResource(R.drawable.ic_xandroid);
        } else if (vehicle.getVehicleType().equalsIgnoreCase("SCHOOL_BUS")) {
            ico = BitmapDescriptorFactory.fromResource(R.drawable.schoolbus_top);
        } else if (vehicle.getVehicleType().equalsIgnoreCase("TRUCK")) {
            ico = BitmapDescriptorFactory.fromResource(R.drawable.truck_top);
        } else if (vehicle.getVehicleType().equalsIgnoreCase("CONTAINER")) {
            ico = BitmapDescriptorFactory.fromResource(R.drawable.truck_top);
        } else if (vehicle.getVehicleType().equalsIgnoreCase("TAXI")) {
            ico = BitmapDescriptorFactory.fromResource(R.drawable.taxi_top);
        } else if (vehicle.getVehicleType().equalsIgnoreCase("BIKE")) {
            ico = BitmapDescriptorFactory.fromResource(R.drawable.bike_top);
        } else if (vehicle.getVehicleType().equalsIgnoreCase("CRANE")) {
            ico = BitmapDescriptorFactory.fromResource(R.drawable.crane3);
        } else if (vehicle.getVehicleType().equalsIgnoreCase("JCB")) {
            ico = BitmapDescriptorFactory.fromResource(R.drawable.jcb);
        } else if (vehicle.getVehicleType().equalsIgnoreCase("POCLAND")) {
            ico = BitmapDescriptorFactory.fromResource(R.drawable.pokland);
        } else if (vehicle.getVehicleType().equalsIgnoreCase("AMBULANCE")) {
            ico = BitmapDescriptorFactory.fromResource(R.drawable.ambulance_top);
        } else if (vehicle.getVehicleType().equalsIgnoreCase("POLICE_ACP")) {
            ico = BitmapDescriptorFactory.fromResource(R.drawable.car_top);
        } else if (vehicle.getVehicleType().equalsIgnoreCase("POLICE_BIKE")) {
            ico = BitmapDescriptorFactory.fromResource(R.drawable.bike_top);
        } else if (vehicle.getVehicleType().equalsIgnoreCase("POLICE_CRMOBILE")) {
            ico = BitmapDescriptorFactory.fromResource(R.drawable.car_top);
        } else if (vehicle.getVehicleType().equalsIgnoreCase("POLICE_DAMINI")) {
            ico = BitmapDescriptorFactory.fromResource(R.drawable.bike_top);
        } else if (vehicle.getVehicleType().equalsIgnoreCase("POLICE_DCP")) {
            ico = BitmapDescriptorFactory.fromResource(R.drawable.car_top);
        } else if (vehicle.getVehicleType().equalsIgnoreCase("POLICE_HEAD")) {
            ico = BitmapDescriptorFactory.fromResource(R.drawable.car_top);
        } else if (vehicle.getVehicleType().equalsIgnoreCase("POLICE_MOBILE")) {
            ico = BitmapDescriptorFactory.fromResource(R.drawable.car_top);
        }

        return ico;
    }


    @Override
    public boolean onMarkerClick(Marker marker) {
        // The null check skips any marker that was not created by createVehicleMarker with a
        // VPosition tag.
        VPosition currentVehicle = (VPosition) marker.getTag();
        if (currentVehicle != null) {
            lbl_odo.setText(currentVehicle.getDistance());
            lbl_speed.setText(currentVehicle.getSpeed());
            lbl_vehicle_name.setVisibility(View.VISIBLE);
            lbl_vehicle_name.setText(currentVehicle.getVehicleName());

            Realm realm = Commons.getPersistentRealmInstance();
            // The driver is matched where vehicleNo equals the vehicle name, and only the first
            // match is shown.
            RealmResults<Driver> driverResult = realm.where(Driver.class).equalTo("vehicleNo", currentVehicle.getVehicleName()).findAll();
            if (driverResult.size() > 0) {
                final Driver driver = driverResult.get(0);
                lbl_driver_name.setText(driver.getName());
                lbl_driver_phone.setText(driver.getPhone());
                lbl_driver_phone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri call = Uri.parse("tel:" + driver.getPhone());
                        // ACTION_DIAL opens the dialer with the number filled in and does not
                        // place the call itself.
                        Intent callIntent = new Intent(Intent.ACTION_DIAL, call);
                        startActivity(callIntent);
                    }
                });
            } else {
                lbl_driver_name.setText("Driver: N/A");
                lbl_driver_phone.setText("--");
                // The listener is removed so a tap on "--" cannot dial the driver of a previously
                // selected vehicle.
                lbl_driver_phone.setOnClickListener(null);
            }
        }
        // Returning true consumes the click, so the map skips its default camera move and info
        // window.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, the runnable would keep reposting itself and fetching after the activity
        // is gone.
        livetrackhandler.removeCallbacks(liveRunnable);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar's up arrow simply closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
